/*
 * Feeds a grid of preset amounts. Each cell is built in code once and then reused. On every
 * getView the item string is split at its first '-' into the large amount and the smaller
 * description below it. The selected position only decides the cell's background, which a cell
 * picks up the next time getView runs for it.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of preset recharge amounts. Each item is "amount-description" (the description may be
 * missing); the cell shows the amount large and the description under it. The first amount is
 * selected until another is tapped.
 */
public class RechargeAmountAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> amounts;
    /**
     * Starts at 0, so the first amount is highlighted before any tap. The value is not checked
     * against the list size, so a position out of range highlights no cell.
     */
    private int selectedPosition = 0;

    public RechargeAmountAdapter(Context context, List<String> amounts) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.amounts = amounts == null ? new ArrayList<String>() : amounts;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return amounts.size();
    }

    @Override
    public Object getItem(int position) {
        return amounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setId(R.id.item_ll_topup);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // 10 dp of padding in pixels: at density 2.0 this is 20 px, and the int cast drops any
            // fraction.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView amountText = new TextView(context);
            amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            amountText.setTextColor(Color.BLACK);
            cell.addView(amountText);
            TextView descText = new TextView(context);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            descText.setTextColor(Color.GRAY);
            cell.addView(descText);
        }
        String item = amounts.get(position);
        // Only the first dash splits: "50-bonus-5" shows "50" over "bonus-5". With no dash the
        // whole text is the amount, and the description is set to GONE so it takes no space.
        int dash = item.indexOf('-');
        ((TextView) cell.getChildAt(0)).setText(dash >= 0 ? item.substring(0, dash) : item);
        TextView descText = (TextView) cell.getChildAt(1);
        descText.setText(dash >= 0 ? item.substring(dash + 1) : "");
        descText.setVisibility(dash >= 0 ? View.VISIBLE : View.GONE);
        // Both branches set a background, because a reused cell may still carry the highlight of
        // the position it showed before.
        if (position == selectedPosition) {
            cell.setBackgroundResource(R.drawable.cus_round_colorful_4dp);
        } else {
            cell.setBackgroundResource(R.color.white);
        }
        return cell;
    }
}
