/*
 * Splits a list of members into pages of three and binds each one to a slot of a reused three-slot
 * layout, together with the shared style and size and an optional rank. destroyItem detaches pages
 * into a pool, and instantiateItem takes from that pool before it inflates a new layout. The page
 * count is supplied by the caller.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.view.CusPersonRankView;

import java.util.ArrayList;

public class PersonRankPagerAdapter extends PagerAdapter {

    private ArrayList<AldeRioMember> members;
    /**
     * Pages detached by destroyItem; the first one is reused before any new inflation.
     */
    private ArrayList<View> recycledViews = new ArrayList<>();
    /**
     * getCount returns this as given; 5 members, for example, need 2 pages.
     */
    private int pageCount;
    private int style, size;
    private boolean showPosition = false;

    public PersonRankPagerAdapter(ArrayList<AldeRioMember> members, int style,
                                  int size, int pageCount) {
        // Ranks are shown by default unless the caller uses the five-argument form with false.
        this(members, style, size, pageCount, true);
    }

    public PersonRankPagerAdapter(ArrayList<AldeRioMember> members, int style, int size,
                                  int pageCount, boolean showPosition) {
        this.pageCount = pageCount;
        this.members = members;
        this.showPosition = showPosition;
        this.style = style;
        this.size = size;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object o) {
        // Slots are not reset here; instantiateItem resets visibility and rebinds each slot it
        // shows.
        viewGroup.removeView((View) o);
        if (o != null) {
            recycledViews.add((View) o);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        ViewGroup rootView;
        if (recycledViews != null && recycledViews.size() > 0) {
            rootView = (ViewGroup) recycledViews.remove(0);
        } else {
            rootView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_person_rank_person_grid_3_in_1, null);
        }
        CusPersonRankView item1, item2, item3;
        item1 = (CusPersonRankView) rootView.findViewById(R.id.item_1);
        item2 = (CusPersonRankView) rootView.findViewById(R.id.item_2);
        item3 = (CusPersonRankView) rootView.findViewById(R.id.item_3);
        item1.setVisibility(View.GONE);
        item2.setVisibility(View.GONE);
        item3.setVisibility(View.GONE);

        // Empty slots collapse on page 0 but keep their space on later pages, so a partly filled
        // last page keeps the layout of a full page.
        if (position > 0) {
            item1.setVisibility(View.INVISIBLE);
            item2.setVisibility(View.INVISIBLE);
            item3.setVisibility(View.INVISIBLE);
        }
        ArrayList<AldeRioMember> subMems = new ArrayList<>();
        // Slices members from position*3 to min(size, position*3+3). With 5 members, position 1
        // gives indices 3 and 4, ranked 4 and 5, and its third slot stays INVISIBLE.
        int startIndex = position * 3;
        for (int j = startIndex; j < Math.min(members.size(), (position + 1) * 3); j++) {
            subMems.add(members.get(j));
        }

        for (int i = 0; i < subMems.size(); i++) {
            if (i == 0) {
                item1.setVisibility(View.VISIBLE);
                // The rank passed is 0 when showPosition is false.
                item1.bindMember(subMems.get(i), style, size, showPosition ? startIndex + i + 1 : 0);
            }
            if (i == 1) {
                item2.setVisibility(View.VISIBLE);
                item2.bindMember(subMems.get(i), style, size, showPosition ? startIndex + i + 1 : 0);
            }
            if (i == 2) {
                item3.setVisibility(View.VISIBLE);
                item3.bindMember(subMems.get(i), style, size, showPosition ? startIndex + i + 1 : 0);
            }
        }

        // The root view is attached and returned as the key that isViewFromObject matches by
        // identity.
        viewGroup.addView(rootView);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
