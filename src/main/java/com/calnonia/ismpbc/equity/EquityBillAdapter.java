/*
 * Binds EquityBill items into rows of the bill list layout. The AbsViewHolderAdapter base takes
 * the row layout from getLayoutId and calls convert for each row, passing a holder that looks up
 * that row's views by id.
 */
package com.calnonia.ismpbc.equity;

import android.content.Context;
import android.widget.TextView;

import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.ismpbc.R;

public class EquityBillAdapter extends AbsViewHolderAdapter<EquityBill> {


    public EquityBillAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.equity_item_bill_list_view;
    }

    @Override
    public void convert(BaseViewHodler holder, EquityBill item) {
        TextView detailsView = (TextView) holder.getView(R.id.tv_details);
        TextView timeView = (TextView) holder.getView(R.id.tv_time);
        TextView billNumView = (TextView) holder.getView(R.id.tv_bill_num);

    }
}
