/*
 * Checks a drawn gesture against the pattern saved in WalletPrefs and, on success, routes onward
 * according to mode before closing. readIntentArgs loads both the mode and the stored pattern.
 * setupViews hands that pattern to the lock view as its answer, so readIntentArgs has to run
 * first. Reaching the unmatched boundary of 5 closes the screen with a toast. The forget link
 * offers another route: a dialog asks for the numeric transaction password and compares it with
 * the stored one. On a match it opens the gesture editor in mode 5.
 */
package com.calnonia.ismpbc.wallet.act;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.LXDialog_Deprecated;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.GestureLockViewGroup;
import com.calnonia.ismpbc.wallet.WalletNavigator;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.util.StringUtil;

public class GestureVerifyActivity extends BaseActivity {
    private Topbar topBar;
    private TextView descView;
    private TextView forgetView;
    private GestureLockViewGroup gestureLockView;
    /**
     * Filled from WalletPrefs in readIntentArgs and passed to the lock view as the expected
     * answer.
     */
    private String savedGesturePassword = "";
    /**
     * 4 leads to the gesture editor and 7 to the wallet home; any other value just closes after a
     * correct gesture.
     */
    private int mode = 0;
    /**
     * Recreated on each tap of the forget link; onConfirm reads its input through this field.
     */
    LXDialog_Deprecated passwordDialog;
    String inputPassword = "";

    private void setupViews() {
        topBar.setTitle("手势密码");
        topBar.setButtonIcons(0, 0, 0);
        topBar.setButtonTexts("", "", "");
        topBar.setmListener(new Topbar.TopbarListener() {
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
        });

        gestureLockView.setAnswer(savedGesturePassword);
        // Edit mode is off and an answer is set, the opposite setup to GestureEditActivity.
        gestureLockView.setEditMode(false);
        gestureLockView.setUnMatchExceedBoundary(5);
        gestureLockView.setOnGestureLockViewListener(new GestureLockViewGroup.GestureLockListener() {
            @Override
            public void onGestureEvent(boolean isSuccess) {
                if (isSuccess) {
                    // Mode 4 forwards 4 to the editor, whose title and success event then carry
                    // that value.
                    if (mode == 4) {
                        WalletNavigator.openGestureEdit(self, 4);
                    } else if (mode == 7) {
                        WalletNavigator.openHome(self);
                    }
                    finish();
                    return;
                }
                // The remaining count is read from the lock view after the failed attempt; for
                // example, a reading of 3 is appended as "3" before the closing character.
                descView.setText("手势错误，还剩" + gestureLockView.getmTryTimes() + "次");
            }

            @Override
            public void onUnmatchedExceedBoundary() {
                showToast("错误5次...");
                finish();
            }

            @Override
            public void onGestureError(int errorTime) {
            }

            @Override
            public void onFirstInputFinished(boolean matched) {
            }
        });

        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();
            }
        });
    }

    private void showPasswordDialog() {
        passwordDialog = new LXDialog_Deprecated(self, "验证交易密码", "请输入交易密码.");
        passwordDialog.getInputView().setVisibility(View.VISIBLE);
        passwordDialog.getInputView().setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordDialog.getInputView().setTransformationMethod(new PasswordTransformationMethod());
        passwordDialog.setCallback(new LXDialog_Deprecated.DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                inputPassword = passwordDialog.getInputText();
                // An empty entry stops here with a toast, and the stored password is not read.
                if (StringUtil.isEmpty(inputPassword)) {
                    showToast("请输入密码");
                    return;
                }
                String correct = WalletPrefs.getDealPwd(self);
                // Plain string equality against the value WalletPrefs returns. A match hands over
                // to the gesture editor in mode 5 and closes this screen; a mismatch only shows a
                // toast.
                if (inputPassword.equals(correct)) {
                    WalletNavigator.openGestureEdit(self, 5);
                    finish();
                    return;
                }
                showToast("密码不正确");
            }
        });
        passwordDialog.show();
    }

    @Override
    protected void bindViews(View contentView) {
        topBar = (Topbar) findView(R.id.topbar);
        descView = (TextView) findView(R.id.tv_desc);
        forgetView = (TextView) findView(R.id.tv_forget);
        gestureLockView = (GestureLockViewGroup) findView(R.id.id_gestureLockViewGroup);
        setupViews();
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("type");
        }
        // Read on every call, whether or not a saved bundle exists, so the answer reflects the
        // current preferences.
        savedGesturePassword = WalletPrefs.getGestureDetails(self);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_gesture_verify;
    }
}
