/*
 * Shows a settlement detail screen. getLayoutId2 supplies its layout, and bindViews looks up the
 * top bar and the text views for amount, status, status cause, detail, order number, creation time
 * and processing time, then titles the top bar 详情.
 */
package com.calnonia.ismpbc.wallet.act;

import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

/**
 * 结算详情
 */
public class WalletSettleAccountDetailAct extends BaseActivity {

    private Topbar topbar;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_settle_account_detail;
    }

    @Override
    protected void bindViews(View view) {
        // The text views are held only in locals, so no other method of this class can reach them.
        topbar = findView(R.id.topbar);
        TextView tv_settlement_amount = findView(R.id.tv_settlement_amount);
        TextView tv_settle_status = findView(R.id.tv_settle_status);
        TextView tv_settle_state_cause = findView(R.id.tv_settle_state_cause);
        TextView tv_settle_detail = findView(R.id.tv_settle_detail);
        TextView tv_settle_order_number = findView(R.id.tv_settle_order_number);
        TextView tv_settle_create_time = findView(R.id.tv_settle_create_time);
        TextView tv_settle_dispose_time = findView(R.id.tv_settle_dispose_time);

        topbar.setTitle("详情");
    }


}
