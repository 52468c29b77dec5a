/*
 * Serves as the payment settings menu, routing each row to a wallet screen through
 * WalletNavigator. The change-password row leads to current-password verification, the
 * forget-password row to SMS verification, and the FAQ row to the FAQ screen. The real-name and
 * ll_alipay_account rows only show a dialog.
 */
package com.calnonia.ismpbc.wallet.act;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletNavigator;
import com.calnonia.ismpbc.wallet.WalletPrefs;

public class WalletPaySettingAct extends BaseActivity implements View.OnClickListener {


    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_pay_setting;
    }

    @Override
    protected void bindViews(View rootView) {

        Topbar topbar = (Topbar) findView(R.id.topbar);

        topbar.setTitle("\u652f\u4ed8\u7ba1\u7406");

        View realNamaAuthView = findView(R.id.ll_real_name_authentication);
        realNamaAuthView.setOnClickListener(this);
        View changePayPasswordView = findView(R.id.ll_change_pay_password);
        changePayPasswordView.setOnClickListener(this);
        View forgetPayPasswordView = findView(R.id.ll_forget_pay_password);
        forgetPayPasswordView.setOnClickListener(this);
        View aliPayAccountView = findView(R.id.ll_alipay_account);
        aliPayAccountView.setOnClickListener(this);
        View pay2FAQView = findView(R.id.ll_pay_to_faq);
        pay2FAQView.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id. Both the real-name and ll_alipay_account rows show the
     * same dialog without opening any screen. Ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_real_name_authentication:
                WalletPrefs.showMessageDialog(self, "", "\u6682\u672a\u5f00\u901a!", "\u786e\u8ba4");
                break;
            case R.id.ll_change_pay_password:
                WalletNavigator.openModifyPaymentPwd(self);
                break;
            case R.id.ll_forget_pay_password:
                WalletNavigator.openFindPassword(self);
                break;
            case R.id.ll_alipay_account:
                WalletPrefs.showMessageDialog(self, "", "\u6682\u672a\u5f00\u901a!", "\u786e\u8ba4");
                break;
            case R.id.ll_pay_to_faq:
                WalletNavigator.openFaq(self);
                break;
        }
    }

}
