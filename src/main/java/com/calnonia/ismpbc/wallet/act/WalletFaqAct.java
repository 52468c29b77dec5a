/*
 * Lists four wallet FAQ topics and opens the detail screen for the tapped one, passing an index
 * from 0 to 3 that the detail screen uses to choose its text.
 */
package com.calnonia.ismpbc.wallet.act;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletNavigator;

public class WalletFaqAct extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the last chosen index is shared by all instances and outlives this activity; -1
     * means nothing has been chosen yet.
     */
    private static int sSelectedIndex = -1;



    @Override
    protected void bindViews(View view) {
        Topbar topbar = findView(R.id.topbar);
        topbar.setTitle("常见问题");
        findView(R.id.ll_faq_ciliao).setOnClickListener(this);
        findView(R.id.ll_faq_ciliaocoin).setOnClickListener(this);
        findView(R.id.ll_faq_pay).setOnClickListener(this);
        findView(R.id.ll_faq_settle_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row maps to a fixed index: ciliao 0, ciliaocoin 1, pay 2, settle account 3; other
        // views are ignored.
        switch (v.getId()) {
            case R.id.ll_faq_ciliao:
                sSelectedIndex = 0;
                WalletNavigator.openFaqDetail(self, 0);
                break;
            case R.id.ll_faq_ciliaocoin:
                sSelectedIndex = 1;
                WalletNavigator.openFaqDetail(self, 1);
                break;
            case R.id.ll_faq_pay:
                sSelectedIndex = 2;
                WalletNavigator.openFaqDetail(self, 2);
                break;
            case R.id.ll_faq_settle_account:
                sSelectedIndex = 3;
                WalletNavigator.openFaqDetail(self, 3);
                break;
            default:
                break;
        }
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_faq;
    }
}
