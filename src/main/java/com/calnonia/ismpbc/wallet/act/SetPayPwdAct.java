/*
 * Collects a transaction password twice through a PIN field fed by an on-screen keypad, and saves
 * it when both entries agree. stage records which entry is being typed and, together with mode,
 * picks the hint text. The PIN field's compare listener drives the flow. The first complete entry
 * becomes the comparison target and the field is cleared. A matching second entry is stored
 * through WalletPrefs and announced on eventBus before the screen closes. A mismatch resets both
 * the target and stage. setupKeyboard tries to keep the system keyboard away so the keypad does
 * the typing.
 */
package com.calnonia.ismpbc.wallet.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.plugin.widget.view.PayPsdInputView;
import com.calnonia.plugin.widget.view.VirtualKeyboardView;

import java.lang.reflect.Method;

/**
 * 支付密码交互页面.
 */

public class SetPayPwdAct extends BaseActivity implements View.OnClickListener {
    private Topbar topBar;
    private TextView descView;
    private PayPsdInputView payInput;
    private VirtualKeyboardView keyboard;
    private String title = "";
    private String hintText = "";
    /**
     * 0 while the first entry is typed and 1 while the confirming entry is typed; only the compare
     * listener changes it.
     */
    private int stage = 0;
    private int mode = 0;

    /**
     * Mode picks the pair of prompts and stage picks within the pair; for example, mode 1 at stage
     * 1 gives the repeat-new-password prompt. Modes above 2 share mode 1's pair.
     */
    private String buildHintText() {
        if (mode == 0) {
            hintText = stage == 0 ? "为了您的资金安全，请设置交易密码" : "请再次输入";
        } else if (mode == 1) {
            hintText = stage == 0 ? "请输入新密码" : "请再次输入新密码";
        } else if (mode == 2) {
            hintText = stage == 0 ? "请设置交易密码" : "请再次输入";
        } else {
            hintText = stage == 0 ? "请输入新密码" : "请再次输入新密码";
        }
        return hintText;
    }

    /**
     * Modes 0 to 6 each have a title. Any other value returns whatever title already holds, which
     * is empty at first.
     */
    private String buildTitle() {
        if (mode == 0) {
            title = "设置交易密码";
        } else if (mode == 1) {
            title = "修改交易密码";
        } else if (mode == 2) {
            title = "忘记密码";
        } else if (mode == 3) {
            title = "开启手势密码";
        } else if (mode == 4) {
            title = "修改手势密码";
        } else if (mode == 5) {
            title = "忘记手势密码";
        } else if (mode == 6) {
            title = "开启指纹支付";
        }
        return title;
    }

    private void setupKeyboard() {
        // On API 10 and below, the field gets TYPE_NULL so that tapping it raises no system
        // keyboard.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            payInput.setInputType(InputType.TYPE_NULL);
        } else {
            // Newer versions hide the soft keyboard at window level and turn off show-on-focus for
            // the field. That method is looked up by reflection, and any failure is only logged,
            // leaving the field's default behaviour.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(payInput, false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        payInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.show();
            }
        });

        // Each key event replaces the field text with the string the keypad supplies. The cursor
        // then moves to the end, so the caret sits after the text.
        keyboard.setInputView(payInput);
        keyboard.setListener(new VirtualKeyboardView.OnKeyInputListener() {
            @Override
            public void onKeyInput(String key) {
                payInput.setText(key);
                Editable editable = payInput.getText();
                payInput.setSelection(editable.length());
            }
        });
    }

    @Override
    protected void bindViews(View contentView) {
        topBar = (Topbar) findView(R.id.topbar);
        descView = (TextView) findView(R.id.tv_desc);
        payInput = (PayPsdInputView) findView(R.id.psdView);
        keyboard = (VirtualKeyboardView) findView(R.id.virtualKeyboardView);

        descView.setText(this.buildHintText());
        topBar.setTitle(this.buildTitle());
        topBar.setButtonIcons(0, 0, 0);
        topBar.setButtonTexts("", "", "");
        this.topBar.setmListener(new Topbar.TopbarListener() {
                                     @Override
                                     public void onRightClick(View view) {
                                     }

                                     @Override
                                     public void onTitleClick(View view) {
                                     }

                                     @Override
                                     public void onLeftClick(View view) {
                                         finish();
                                     }
                                 }
        );
        // The empty first argument is the initial comparison target; onFirstInputComplete and
        // onPasswordMismatch replace it later.
        this.payInput.initCompare("", new PayPsdInputView.PayPsdInputListener() {
            @Override
            public void onPasswordMatched(String pwd) {
                // Saving comes before the event, so receivers that read WalletPrefs find the new
                // password.
                WalletPrefs.setDealPwd(self, pwd);
                Intent intent = new Intent("com.calnonia.ismpbc.wallet.pay.success");
                eventBus.post(intent);
                finish();
            }

            @Override
            public void onFirstInputComplete(String pwd) {
                // The first entry becomes the target the second one is compared with; clearing the
                // text lets the same field take the repeat.
                payInput.setmComparePassword(pwd);
                payInput.setText("");
                stage = 1;
                descView.setText(buildHintText());
            }

            @Override
            public void onPasswordMismatch() {
                showToast("两次密码输入不同");
                // Both the target and the stage return to their starting values, so the user
                // begins again from the first entry.
                payInput.setmComparePassword("");
                payInput.setText("");
                stage = 0;
                descView.setText(buildHintText());
            }
        });
        this.setupKeyboard();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_set_pay_pwd;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
    }
}
