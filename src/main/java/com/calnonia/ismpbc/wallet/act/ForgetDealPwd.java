/*
 * Forgotten-trade-password screen. It tells the user that a verification code was sent to the
 * account's mobile number, and on continue opens the pay-password setup screen with mode 2 and
 * closes itself.
 */
package com.calnonia.ismpbc.wallet.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.account.BaseApplication;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletNavigator;

public class ForgetDealPwd extends BaseActivity {

    private Topbar topbar;
    private TextView tv_num;
    private Button btn_goon;

    private void setupViews() {
        topbar.setTitle("忘记交易密码");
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

        // The mobile number is read from the current app contact when the screen is set up and is
        // put into %s as-is.
        tv_num.setText(String.format("重置交易密码需要验证身份，验证码已发送至手机：%s，请按提示操作。", BaseApplication.getInstance().getContact2().getMobile()));

        btn_goon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing right after starting the next screen takes this one off the back
                // stack, so back from password setup does not return here.
                WalletNavigator.openSetPayPwd(self, 2);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_forget_deal_pwd;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        tv_num = (TextView) findView(R.id.tv_num);
        btn_goon = (Button) findView(R.id.btn_goon);

        // Runs after the lookups because setupViews writes to these fields.
        setupViews();
    }
}
