/*
 * Feeds a settings list of GroupSetItem rows in two view types. Divider items become plain 10 dp
 * gaps. Entries become a row built in code with a title, a right-hand value, a switch, an arrow, a
 * note and a bottom hairline. The view types keep the two kinds from being recycled into each
 * other, and isEnabled makes gaps unclickable. The switch takes no touches, so its checked state
 * follows only the item and changes when the list is redrawn.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.model.GroupSetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a settings list: a gap (a divider item), or an entry with its title, an optional
 * value on the right and a note below. Type 1 entries show a switch (their checked state), type 2
 * an arrow; clicks are the list's (its item click calls the item's listener).
 */
public class GroupSetAdapter extends BaseAdapter {

    private final Context context;
    private List<GroupSetItem> items;

    public GroupSetAdapter(Context context, List<GroupSetItem> items) {
        this.context = context;
        // Null becomes an empty list. Unlike setItems, the constructor does not notify, since no
        // view can be using the adapter yet.
        this.items = items == null ? new ArrayList<GroupSetItem>() : items;
    }

    public void setItems(List<GroupSetItem> items) {
        this.items = items == null ? new ArrayList<GroupSetItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GroupSetItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 for gaps and 1 for entries, matching getItemViewType. The list then only
        // passes getView a convertView of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isLine() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Gaps report themselves disabled, so they take no clicks and no selection highlight.
        return !items.get(position).isLine();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupSetItem item = items.get(position);
        if (item.isLine()) {
            // A recycled gap is reused as it is; its height and colour are set again every time.
            View gap = convertView != null ? convertView : new View(context);
            gap.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(10)));
            gap.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
            return gap;
        }
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = holder.build(context);
        } else {
            // Because gaps use the other view type, a convertView here was built by Holder.build,
            // so its tag is a Holder.
            holder = (Holder) convertView.getTag();
        }
        holder.title.setText(item.getName());
        holder.value.setText(item.getText());
        // Empty or null text hides the value (GONE), leaving the title the row's width; the note
        // below follows the same rule.
        holder.value.setVisibility(TextUtils.isEmpty(item.getText()) ? View.GONE : View.VISIBLE);
        holder.bottom.setText(item.getBottomText());
        holder.bottom.setVisibility(TextUtils.isEmpty(item.getBottomText()) ? View.GONE : View.VISIBLE);
        // Type 1 shows the switch and type 2 the arrow; any other type shows neither. setChecked
        // runs even when the switch is hidden, so a reused row keeps no stale state.
        holder.check.setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);
        holder.check.setChecked(item.isChecked());
        holder.arrow.setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);
        holder.line.setVisibility(item.isShowLine() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private class Holder {
        TextView title;
        TextView value;
        TextView bottom;
        TextView arrow;
        CheckBox check;
        View line;

        View build(Context context) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 15 dp of padding at the sides and 14 dp at top and bottom. dp() uses the outer
            // adapter's context.
            row.setPadding(dp(15), dp(14), dp(15), dp(14));
            title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(Color.BLACK);
            // Zero width with weight 1 lets the title fill whatever space the value, switch and
            // arrow leave.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            value = new TextView(context);
            value.setTextColor(Color.GRAY);
            row.addView(value);
            check = new CheckBox(context);
            // Neither clickable nor focusable, so the touch goes to the row and the list's item
            // click fires.
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
            arrow = new TextView(context);
            arrow.setText(">");
            arrow.setTextColor(Color.LTGRAY);
            arrow.setPadding(dp(8), 0, 0, 0);
            row.addView(arrow);
            root.addView(row);
            bottom = new TextView(context);
            bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            bottom.setTextColor(Color.GRAY);
            bottom.setPadding(dp(15), 0, dp(15), dp(10));
            root.addView(bottom);
            line = new View(context);
            line.setBackgroundColor(Color.parseColor("#FFE5E5E5"));
            // A hairline 1 raw pixel high, not converted from dp.
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // The tag holds the Holder so getView can rebind a recycled row without lookups.
            root.setTag(this);
            return root;
        }
    }
}
