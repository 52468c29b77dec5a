/*
 * Collects a withdrawal. The user picks Alipay or WeChat in a radio group, enters an amount and
 * taps the withdraw button. The radio listener records the choice in payType and restyles both
 * buttons and the binding bar's title to match. submitWithdraw checks the choice, the amount text
 * and the amount against BaseApplication.getInstance().getLongitude(). It then shows a toast,
 * calls WalletNavigator.openWithdrawProgress and finishes this screen.
 */
package com.calnonia.ismpbc.wallet.act;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.account.BaseApplication;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletNavigator;
import com.calnonia.util.StringUtil;

/**
 * 提现
 */
public class WithdrawAct extends BaseActivity implements View.OnClickListener {
    private Topbar topbar;
    private RadioGroup payStyleGroup;//付款方式选择
    private RadioButton alipayButton;//支付宝
    private RadioButton wechatButton;//微信
    private CusSettingBar bindingBar;
    private EditText amountInput;//提现数量
    private TextView descText;
    private TextView withdrawButton;
    /**
     * Stays 0 until a radio button is checked, and submitWithdraw refuses to go on while it is 0.
     */
    private int payType = 0;//提现类型 1：支付宝 2：微信

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_withdraw;
    }

    @Override
    protected void bindViews(View view) {
        topbar = findView(R.id.topbar);
        payStyleGroup = findView(R.id.rb_pay_style);
        alipayButton = findView(R.id.rb_zfb);
        wechatButton = findView(R.id.rb_wx);
        bindingBar = findView(R.id.csb_binding);
        amountInput = findView(R.id.et_num);
        descText = findView(R.id.tv_desc);
        withdrawButton = findView(R.id.tv_withdraw);
        withdrawButton.setOnClickListener(this);

        topbar.setTitle("提现");
        // The right button gets a text, but onRightClick has no body; only the left button acts,
        // closing the screen.
        topbar.setButtonTexts("", "", "说明");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });
        // Shows the available amount rounded to the nearest whole number, e.g. 12.6 becomes 13,
        // while submitWithdraw compares against the unrounded value.
        descText.setText("可提现" + Math.round(BaseApplication.getInstance().getLongitude()) + "粮票");
        payStyleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Reads the checked id from the group instead of the id argument. Each branch
                // gives the chosen button the selected background with white text and the other
                // the unselected background with dark text, so after a choice only one looks
                // selected.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_zfb:
                        payType = 1;
                        alipayButton.setBackgroundResource(R.drawable.cus_recharge_selection_select_corners_bg_10dp);
                        alipayButton.setTextColor(self.getResources().getColor(R.color.white));
                        wechatButton.setBackgroundResource(R.drawable.cus_recharge_selection_unselect_corners_bg_10dp);
                        wechatButton.setTextColor(self.getResources().getColor(R.color.public_txt_color_222222));
                        bindingBar.setTitleText("绑定支付宝");
                        break;
                    case R.id.rb_wx:
                        payType = 2;
                        wechatButton.setBackgroundResource(R.drawable.cus_recharge_selection_select_corners_bg_10dp);
                        wechatButton.setTextColor(self.getResources().getColor(R.color.white));
                        alipayButton.setBackgroundResource(R.drawable.cus_recharge_selection_unselect_corners_bg_10dp);
                        alipayButton.setTextColor(self.getResources().getColor(R.color.public_txt_color_222222));
                        bindingBar.setTitleText("绑定微信");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_withdraw:
                submitWithdraw();
                break;
            default:
                break;
        }
    }

    /**
     * 提交提现请求
     */
    private void submitWithdraw() {
        // Checks run in order: payment choice, empty text, parsable number, then limit; the first
        // failure shows a message and returns.
        if (payType == 0) {
            showToast("请选择提到至哪里");
            return;
        }
        //提现金额
        String amount = amountInput.getText().toString();
        if (StringUtil.isEmpty(amount)) {
            this.showToast("请输入提现金额");
            return;
        }

        // Text that is not a number, such as ".", makes parseDouble throw NumberFormatException,
        // which is caught here and answered like an empty amount.
        double wu;
        try {
            wu = Double.parseDouble(amountInput.getText().toString());
        } catch (NumberFormatException e) {
            this.showToast("请输入提现金额");
            return;
        }
        // Only an amount strictly above the available value is refused: with 100.0 available, 100
        // passes and 100.01 is stopped.
        if (wu > BaseApplication.getInstance().getLongitude()) {
            Toast.makeText(self, "超出可提现数量", Toast.LENGTH_SHORT).show();
            return;
        }
        // The toast shows the amount rounded with Math.round, e.g. 12.5 as 13; no request is made
        // here before the progress screen opens and this one finishes.
        showToast("提现：" + Math.round(wu));
        WalletNavigator.openWithdrawProgress(self);
        finish();
    }
}
