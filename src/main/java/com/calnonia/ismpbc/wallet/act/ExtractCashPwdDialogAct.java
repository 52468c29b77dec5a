/*
 * Password entry screen driven by an in-app keyboard. The PayPsdInputView compares what is typed
 * with the deal password stored in WalletPrefs, and shows a toast on a match or a mismatch.
 * bindViews sets up that comparison, then initKeyboard stops the system keyboard, links the custom
 * keyboard to the field, and lets the keyboard's back control close the screen.
 */
package com.calnonia.ismpbc.wallet.act;

import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.plugin.widget.view.PayPsdInputView;
import com.calnonia.plugin.widget.view.VirtualKeyboardView;

import java.lang.reflect.Method;

public class ExtractCashPwdDialogAct extends BaseActivity {
    VirtualKeyboardView virtualKeyboardView;
    PayPsdInputView psdView;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_extract_cash_pwd_dialog;
    }

    @Override
    protected void bindViews(View view) {
        psdView = (PayPsdInputView) findView(R.id.psdView);
        virtualKeyboardView = (VirtualKeyboardView) findView(R.id.virtualKeyboardView);

        // The stored password is read once, at bind time; onChanged is left empty, so only the
        // match and mismatch results give feedback.
        psdView.setComparePassword(WalletPrefs.getDealPwd(self), new PayPsdInputView.PsdInputListener() {

            @Override
            public void onMatch(String psd) {
                showToast("密码相同");
            }

            @Override
            public void onMismatch() {
                showToast("两次密码输入不同");
            }

            @Override
            public void onChanged(String newText) {
            }
        });

        initKeyboard();
    }

    private void initKeyboard() {
        // 密码框获取焦点显示键盘，并禁止弹出系统自带键盘
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            psdView.setInputType(InputType.TYPE_NULL);
        } else {
            // On newer versions the window hides the soft keyboard, and
            // setShowSoftInputOnFocus(false) is called by reflection so that focusing the field
            // does not open it; if that lookup fails, the error is printed and the screen carries
            // on.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(psdView, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The keyboard's back control closes the whole screen, not just the keyboard.
        virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        psdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                virtualKeyboardView.show();
            }
        });
        // Links the keyboard to the field; each key result replaces the field's text with the
        // string the keyboard reports and moves the cursor to its end.
        virtualKeyboardView.setInputView(psdView);
        virtualKeyboardView.setListener(new VirtualKeyboardView.OnKeyInputListener() {

            @Override
            public void onKeyInput(String result) {
                psdView.setText(result);
                Editable ea = psdView.getText();
                psdView.setSelection(ea.length());
            }
        });
    }

}
