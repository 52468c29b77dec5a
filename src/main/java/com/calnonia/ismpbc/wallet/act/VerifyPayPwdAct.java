/*
 * Asks the user to re-enter the stored trade password on a custom keypad, then opens the next
 * wallet or gesture screen chosen by an integer mode. readIntentArgs sets the mode and loads the
 * stored password. bindViews then uses both to fill the hint and title and to arm the password
 * view's comparison, so readIntentArgs must run first. The system keyboard is suppressed, so input
 * only arrives through the virtual keyboard. A match opens the screen for the mode and closes this
 * one, while a mismatch clears the entry.
 */
package com.calnonia.ismpbc.wallet.act;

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
import com.calnonia.ismpbc.wallet.WalletNavigator;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.plugin.widget.view.PayPsdInputView;
import com.calnonia.plugin.widget.view.VirtualKeyboardView;

import java.lang.reflect.Method;

public class VerifyPayPwdAct extends BaseActivity implements View.OnClickListener {
    private PayPsdInputView pwdInput;
    private VirtualKeyboardView keyboard;
    private TextView descText;
    private Topbar topbar;
    /**
     * Cached by getModeTitle; a mode outside 0 to 6 leaves the previous value, which is empty at
     * first.
     */
    private String modeTitle = "";
    private String hintText = "";
    private int mode = 1;//0设置密码1修改密码
    private String storedPwd;

    /**
     * Mode 1 asks for the original password; every other mode asks for the trade password to
     * confirm identity.
     */
    private String getHintText() {
        if (mode == 1) {
            hintText = "请输入原密码";
        } else {
            hintText = "请输入交易密码，以验证身份";
        }
        return hintText;
    }

    private String getModeTitle() {
        if (mode == 0) {
            modeTitle = "设置交易密码";
        } else if (mode == 1) {
            modeTitle = "修改交易密码";
        } else if (mode == 2) {
            modeTitle = "忘记密码";
        } else if (mode == 3) {
            modeTitle = "开启手势密码";
        } else if (mode == 4) {
            modeTitle = "修改手势密码";
        } else if (mode == 5) {
            modeTitle = "忘记手势密码";
        } else if (mode == 6) {
            modeTitle = "开启指纹支付";
        }
        return modeTitle;
    }

    private void initKeyboard() {
        // Up to SDK 10 a null input type stops the view from calling up the system keyboard; newer
        // versions instead hide it for the window and switch off show-on-focus.
        if (Build.VERSION.SDK_INT <= 10) {
            pwdInput.setInputType(InputType.TYPE_NULL);
        } else {

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                // Keep the system keyboard hidden; input comes from the virtual keyboard
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                // Looked up by reflection; if the call fails the trace is printed and setup
                // carries on, so the system keyboard may still appear on focus.
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(pwdInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pwdInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyboard.show();
            }
        });
        keyboard.setInputView(pwdInput);
        keyboard.setListener(new VirtualKeyboardView.OnKeyInputListener() {
            @Override
            public void onKeyInput(String input) {
                // The listener hands over the full entered string, so the text is replaced rather
                // than appended, and the cursor is then moved to its end.
                pwdInput.setText(input);
                Editable editable = pwdInput.getText();
                pwdInput.setSelection(editable.length());
            }
        });
    }


    @Override
    protected void bindViews(View view) {
        topbar = findView(R.id.topbar);
        descText = findView(R.id.tv_desc);
        pwdInput = findView(R.id.psdView);
        keyboard = findView(R.id.virtualKeyboardView);
        descText.setText(getHintText());
        topbar.setTitle(getModeTitle());
        topbar.setButtonTypes(0, 0, 0);
        topbar.setButtonTexts("", "", "");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onBackClick(View v) {
                VerifyPayPwdAct.this.finish();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
        // storedPwd comes from readIntentArgs; the view compares the typed password against it and
        // reports a match or a mismatch.
        pwdInput.setComparePassword(storedPwd, new PayPsdInputView.PsdInputListener() {
            @Override
            public void onMatch(String password) {
                if (mode == 0) {

                } else if (mode == 1) {
                    WalletNavigator.openSetPayPwd(self, 1);
                } else if (mode == 2) {

                } else if (mode == 3) {
                    WalletNavigator.openGestureEdit(self, 3);
                } else if (mode == 4) {
                    WalletNavigator.openGestureVerify(self, 4);
                } else if (mode == 5) {
                    WalletNavigator.openGestureEdit(self, 5);
                }
                // Finishing after every match keeps back navigation from returning to this check;
                // modes without a branch above just close.
                finish();
            }

            @Override
            public void onInputFinished(String password) {

            }

            @Override
            public void onMismatch() {
                showToast("密码不正确");
                // Clearing lets the user retry from scratch, and the hint is reset for the current
                // mode.
                pwdInput.setText("");
                descText.setText(getHintText());
            }
        });
        initKeyboard();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            // Without a bundle the mode stays 1; a bundle lacking the type key yields 0, the
            // set-password mode.
            mode = bundle.getInt("type");
        }
        storedPwd = WalletPrefs.getDealPwd(self);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_set_pay_pwd;
    }

}
