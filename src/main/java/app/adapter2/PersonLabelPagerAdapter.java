/*
 * Shows labels as three rows of up to four on each page, reusing detached pages through a pool
 * that destroyItem fills and instantiateItem drains. Each filled row gets its slice of labels
 * along with the shared style, size and tag. The slices are fixed at indices 0–3, 4–7 and 8–11 of
 * the list. Position only decides whether empty rows collapse or keep their space.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.KeywordInfo;
import com.calnonia.ismpbc.view.CusPersonLabelView;

import java.util.ArrayList;

public class PersonLabelPagerAdapter extends PagerAdapter {

    private ArrayList<KeywordInfo> labels;
    private int style, size;
    private int pageCount;
    /**
     * Holds pages detached by destroyItem; instantiateItem reuses the first one before it inflates
     * a new layout.
     */
    private ArrayList<View> recycledViews = new ArrayList<>();
    private String tag = "";

    /**
     * The page count is kept as given and returned by getCount.
     */
    public PersonLabelPagerAdapter(Context context, ArrayList<KeywordInfo> labels, int style, int size, String tag, int pageCount) {
        this.pageCount = pageCount;
        this.labels = labels;
        this.style = style;
        this.size = size;
        this.tag = tag;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object o) {
        // Nothing is reset here; instantiateItem sets visibility again and rebinds each row it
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
            rootView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_person_label_grid_12_in_1, null);
        }
        CusPersonLabelView item1, item2, item3;
        item1 = (CusPersonLabelView) rootView.findViewById(R.id.item_1);
        item2 = (CusPersonLabelView) rootView.findViewById(R.id.item_2);
        item3 = (CusPersonLabelView) rootView.findViewById(R.id.item_3);
        item1.setVisibility(View.GONE);
        item2.setVisibility(View.GONE);
        item3.setVisibility(View.GONE);

        // Empty rows collapse on page 0 but stay INVISIBLE on later pages, so those pages keep the
        // height of a full grid.
        if (position > 0) {
            item1.setVisibility(View.INVISIBLE);
            item2.setVisibility(View.INVISIBLE);
            item3.setVisibility(View.INVISIBLE);
        }
        // A row is filled only when the list reaches into its range. For example, with 6 labels,
        // row 1 gets indices 0–3, row 2 gets 4–5, and row 3 stays hidden.
        if (labels.size() > 0) {
            item1.setVisibility(View.VISIBLE);
            ArrayList<KeywordInfo> labels_= new ArrayList<>();
            // Math.min keeps a short list from running past its end, and each row receives its own
            // new list.
            for (int i = 0; i < Math.min(4, labels.size()); i++) {
                labels_.add(labels.get(i));
            }
            item1.setLabels(labels_, style, size, tag);
        }
        if (labels.size() > 4) {
            item2.setVisibility(View.VISIBLE);
            ArrayList<KeywordInfo> labels_= new ArrayList<>();
            for (int i = 4; i < Math.min(8, labels.size()); i++) {
                labels_.add(labels.get(i));
            }
            item2.setLabels(labels_, style, size, tag);
        }
        if (labels.size() > 8) {
            item3.setVisibility(View.VISIBLE);
            ArrayList<KeywordInfo> labels_= new ArrayList<>();
            for (int i = 8; i < Math.min(12, labels.size()); i++) {
                labels_.add(labels.get(i));
            }
            item3.setLabels(labels_, style, size, tag);
        }
        // The page is attached here and returned as its own key for isViewFromObject.
        viewGroup.addView(rootView);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
