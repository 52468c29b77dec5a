/*
 * Shows each WalletBill as a two-line row, with its details above and its creation time below in
 * year-month-day hour:minute form. Rows are built in code on first use and refilled when reused.
 * setData replaces the list that getCount, getItem and getView all read.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.wallet.model.WalletBill;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Bill list rows: the bill's details over its creation time.
 */
public class WalletBillAdapter extends BaseAdapter {
    private final Context context;
    private List<WalletBill> data = new ArrayList<WalletBill>();
    /**
     * One formatter serves all rows. getCreateTime is passed to new Date(long), so it is taken as
     * milliseconds since the epoch.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public WalletBillAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<WalletBill> data) {
        // Null becomes an empty list, so getCount is 0 rather than throwing.
        this.data = data == null ? new ArrayList<WalletBill>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bill's own id identifies the row, not its position.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is taken to be one this method built, with the details at child 0 and the
        // time at child 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // 12 dp of padding: 24 px at density 2.0.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView details = new TextView(context);
            details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            details.setTextColor(Color.BLACK);
            row.addView(details);
            TextView time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setTextColor(Color.GRAY);
            row.addView(time);
        }
        WalletBill bill = data.get(position);
        ((TextView) row.getChildAt(0)).setText(bill.getDetails());
        ((TextView) row.getChildAt(1)).setText(timeFormat.format(new Date(bill.getCreateTime())));
        return row;
    }
}
