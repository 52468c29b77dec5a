/*
 * Lists FilterModel options as plain TextViews. Each getView sets padding, size, text and both
 * colours again, so a recycled view never keeps another option's highlight. The selected look
 * comes only from each item's isSelect flag. setData swaps the list without notifying, so the
 * column shows the change once its owner refreshes it.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnonia.ismpbc.model.FilterModel;

import java.util.ArrayList;
import java.util.List;

/** The options of a filter column (areas, districts, schools, sort orders); the selected one is highlighted. */
public class OptionAdapter extends BaseAdapter {

    private final Context context;
    private List<FilterModel> data = new ArrayList<>();

    public OptionAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FilterModel> data) {
        this.data = data == null ? new ArrayList<FilterModel>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FilterModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any convertView that is not a TextView is dropped and a new one is made.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp of padding: 36 px at density 3.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        FilterModel item = data.get(position);
        tv.setText(item.getTitle());
        // Text and background both depend on isSelect, and both branches set them, so there is no
        // leftover state.
        tv.setTextColor(item.isSelect() ? Color.parseColor("#FF6A70F8") : Color.parseColor("#FF333333"));
        tv.setBackgroundColor(item.isSelect() ? Color.parseColor("#FFF5F5F5") : Color.WHITE);
        return tv;
    }
}
