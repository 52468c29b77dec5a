/*
 * Shows one bill's detail page: a title bar with a back button, an amount line and five
 * title/content rows. bindViews looks up every view field and then calls populateDetails, which
 * needs those fields to be set. The rows are filled from string literals written in
 * populateDetails.
 */
package com.calnonia.ismpbc.wallet.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletBillDetailView;
import com.calnonia.ismpbc.wallet.model.WalletBill;

public class BillDetailsAct extends BaseActivity {

    private Topbar                 topbar;
    private TextView               tv_num;
    private WalletBillDetailView   view_type;
    private WalletBillDetailView   view_time;
    private WalletBillDetailView   view_order_id;
    private WalletBillDetailView   view_remaining_balance;
    private WalletBillDetailView   view_details;

    /**
     * Configures the title bar with no button images or texts, and a back tap that finishes the
     * screen. It then writes a title and a content into each WalletBillDetailView row.
     */
    private void populateDetails() {
        topbar.setTitle("明细");
        topbar.setButtonImages(0, 0, 0);
        topbar.setButtonTexts("", "", "");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });

        // The newline puts the amount and its source on two lines of the same TextView.
        tv_num.setText("+ 20\n文章打赏");

        view_type.setTitle("类型");
        view_type.setContent("入账");

        view_time.setTitle("时间");
        view_time.setContent("2017-05-10 13:14:00");

        view_order_id.setTitle("交易单号");
        view_order_id.setContent("237958739831566348902967130");

        view_remaining_balance.setTitle("钱包余额");
        view_remaining_balance.setContent("7000");

        view_details.setTitle("详情");
        view_details.setContent("收到 Andy 给你的文章《高玩技能分享》打赏");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_bill_details;
    }

    /**
     * The walletBill extra is read into a local variable and goes no further.
     */
    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            WalletBill walletBill = (WalletBill) bundle.getSerializable("walletBill");
        }
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        tv_num = (TextView) findView(R.id.tv_num);
        view_type = (WalletBillDetailView) findView(R.id.view_type);
        view_time = (WalletBillDetailView) findView(R.id.view_time);
        view_order_id = (WalletBillDetailView) findView(R.id.view_order_id);
        view_remaining_balance = (WalletBillDetailView) findView(R.id.view_remaining_balance);
        view_details = (WalletBillDetailView) findView(R.id.view_details);

        // Must follow the lookups above; if it were called earlier, every field it writes to would
        // still be null.
        populateDetails();
    }

}
