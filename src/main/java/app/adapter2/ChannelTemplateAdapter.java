/*
 * Feeds a grid of CustomChannelTemplate cells. Each cell is a FrameLayout with the name centred
 * and a check icon pinned to its top-end corner, built once and then reused. The icon follows
 * isSelected on every getView. getData returns the same list the adapter reads, so flags changed
 * through it show on the next refresh.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.CustomChannelTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates of a new customised channel, in a grid: each cell shows the template's name and
 * its check mark (view id select_template), which the page toggles on tap.
 */
public class ChannelTemplateAdapter extends BaseAdapter {

    private final Context context;
    private List<CustomChannelTemplate> data = new ArrayList<>();

    public ChannelTemplateAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CustomChannelTemplate> data) {
        // Null becomes an empty list, and notifyDataSetChanged redraws the grid from the new list.
        this.data = data == null ? new ArrayList<CustomChannelTemplate>() : data;
        notifyDataSetChanged();
    }

    public List<CustomChannelTemplate> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CustomChannelTemplate getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each template's own id.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell;
        TextView name;
        ImageView check;
        if (convertView == null) {
            cell = new FrameLayout(context);
            int pad = dp(10);
            cell.setPadding(pad, pad, pad, pad);
            cell.setBackgroundColor(Color.parseColor("#FFF7F7F7"));
            name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(Color.parseColor("#FF333333"));
            cell.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(48)));
            check = new ImageView(context);
            check.setId(R.id.select_template);
            cell.addView(check, new FrameLayout.LayoutParams(dp(18), dp(18), Gravity.TOP | Gravity.END));
            // The name view is kept in the tag so that reuse needs no lookup; the check view is
            // found again by its id select_template.
            cell.setTag(name);
        } else {
            cell = (FrameLayout) convertView;
            name = (TextView) cell.getTag();
            check = cell.findViewById(R.id.select_template);
        }
        CustomChannelTemplate template = data.get(position);
        name.setText(template.getName());
        check.setImageResource(template.isSelected() ? R.drawable.check_agree_on : R.drawable.check_agree_off);
        return cell;
    }

    private int dp(int dp) {
        // Converts dp to pixels with the display density, e.g. 18 dp at density 3.0 is 54 px. The
        // cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
