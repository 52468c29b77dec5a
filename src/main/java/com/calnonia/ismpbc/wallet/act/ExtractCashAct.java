/*
 * Withdrawal screen. It sets up the title bar, shows a balance hint with a tappable 全部提现 link that
 * fills the amount field, and opens PayPwdPopup when the withdraw button is tapped. bindViews must
 * bind et_withdraw and balanceHint before calling showBalanceHint, since the span's click handler
 * and the text setup use them.
 */
package com.calnonia.ismpbc.wallet.act;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.PayPwdPopup;

public class ExtractCashAct extends BaseActivity implements View.OnClickListener {

    private Topbar topbar;
    private TextView balanceHint;
    private EditText et_withdraw;
    private TextView withdrawButton;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_extract_cash;
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        LinearLayout ll_account = (LinearLayout) findView(R.id.ll_account);
        TextView tv_account_title = (TextView) findView(R.id.tv_account_title);
        et_withdraw = (EditText) findView(R.id.et_withdraw);
        balanceHint = (TextView) findView(R.id.tv_remaining_balance);
        withdrawButton = (TextView) findView(R.id.tv_withdraw);
        withdrawButton.setOnClickListener(this);

        topbar.setTitle("提现");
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

        showBalanceHint();
    }

    /**
     * The span covers the phrase found with indexOf, plus its 4 characters. For "钱包余额¥3200，全部提现"
     * the phrase starts at index 10, so the span runs from 10 to 14, the end of the text.
     */
    public void showBalanceHint() {
        String moneys = "钱包余额¥3200，";
        String repayWallet = "全部提现" + "";

        String hintString = moneys + repayWallet;
        try {
            SpannableString hint = new SpannableString(hintString);
            hint.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Fills the same amount that the hint text shows and puts the cursor at the
                    // end, so further typing goes after it.
                    et_withdraw.setText("3200");
                    Editable text = et_withdraw.getText();
                    et_withdraw.setSelection(text.length());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_bg_color_24c6d1));
                    // Keeps the link colored but without the default underline.
                    ds.setUnderlineText(false);
                }
            }, hintString.indexOf("全部提现"), hintString.indexOf("全部提现") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod highlights a tapped span; a transparent highlight hides that
            // flash.
            balanceHint.setHighlightColor(getResources().getColor(R.color.transparent));
            // Without a movement method the TextView does not pass taps to the ClickableSpan.
            balanceHint.setMovementMethod(LinkMovementMethod.getInstance());
            balanceHint.setText(hint);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the span fails, the same text is shown without the link.
            balanceHint.setText(hintString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_withdraw:
                // Every withdraw tap creates a new PayPwdPopup; the amount field is not read here.
                new PayPwdPopup(self).showInActivity(self);
                break;
        }
    }
}
