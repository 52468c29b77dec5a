/*
 * Asks the user to enter a new pay password twice and stores it once both entries match. The
 * "type" intent extra sets mode, which picks the title and hint, and step tracks whether the first
 * entry or the confirming entry is expected. A VirtualKeyboardView replaces the system keyboard
 * and writes into the PayPsdInputView, whose listener callbacks move step forward or reset it. On
 * a match the password is saved through GestureStorage, a success intent is posted on the event
 * bus, and the screen closes.
 */
package com.calnonia.ismpbc.equity;

import android.content.Intent;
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
import com.calnonia.plugin.widget.view.PayPsdInputView;

import java.lang.reflect.Method;

public class SetPayPwdAct extends BaseActivity implements View.OnClickListener {

    private Topbar topBar;
    private TextView descView;
    private PayPsdInputView passwordView;
    private VirtualKeyboardView keyboard;

    private String title="";
    private String hint="";

    /**
     * 0 while the first entry is awaited and 1 while the confirmation is awaited. buildHint reads
     * it, so step must be updated before the hint is refreshed.
     */
    private int step = 0;
    /**
     * Set from the "type" extra in readIntentArgs. If it is not read before bindViews builds the
     * title and hint, they show the mode 0 texts.
     */
    private int mode = 0;


    /**
     * A mode outside 0 to 6 matches no branch and leaves title at its previous value, which is
     * empty at first.
     */
    private String buildTitle(){
        if(mode==0){
            title ="设置交易密码";
        }else if(mode==1){
            title = "修改交易密码";
        }else if(mode==2){
            title = "忘记密码";
        }else if(mode==3){
            title = "开启手势密码";
        }else if(mode==4){
            title = "修改手势密码";
        }else if(mode==5){
            title = "忘记手势密码";
        }else if(mode==6){
            title = "开启指纹支付";
        }
        return title;
    }

    /**
     * Any mode other than 0, 1 or 2 falls to the last branch, so the gesture modes 3 to 6 show the
     * new-password hints. For example, mode 4 with step 1 yields the hint asking for the new
     * password a second time.
     */
    private String buildHint(){
        if(mode==0){
           if(step==0){
               hint="为了你的资金安全，请设置交易密码";
           }else{
               hint = "请再次输入";
           }
        }else if(mode==1){
            if(step==0){
                hint ="请输入新密码";
            }else{
                hint = "请再次输入新密码";
            }
        }else if(mode==2){
            if(step==0){
                hint ="请设置交易密码";
            }else{
                hint = "请再次输入";
            }
        }else{
            if(step==0){
                hint ="请输入新密码";
            }else{
                hint = "请再次输入新密码";
            }
        }
        return hint;
    }

    private void initKeyboard() {

        // On API level 10 and below the view's input type is set to TYPE_NULL. Later levels hide
        // the soft keyboard for the whole window and also switch off showing it on focus through
        // reflection.
        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        if (sdkVersion <= 10) {

            passwordView.setInputType(InputType.TYPE_NULL);

        } else {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                // Looked up by reflection on EditText. If the lookup or the call throws, the
                // exception is only printed and the window-level hiding set above still applies.
                Method setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus",
                        new Class[]{Boolean.TYPE});
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(passwordView, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        passwordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyboard.show();
            }
        });

        // The keyboard reads this view's current text before each key press, and onInput writes
        // the new text back with the cursor moved to the end, so the two stay in step.
        keyboard.setInputView(passwordView);
        keyboard
                .setListener(new VirtualKeyboardView.InputListener() {

                    @Override
                    public void onInput(String inputText) {
                        passwordView.setText(inputText);
                        Editable ea = passwordView.getText();
                        passwordView.setSelection(ea.length());
                    }
                });
    }

    @Override
    protected void bindViews(View mContent) {
        topBar = (Topbar) findView(R.id.topbar);
        descView = (TextView) findView(R.id.tv_desc);
        passwordView = (PayPsdInputView) findView(R.id.psdView);
        keyboard = (VirtualKeyboardView) findView(R.id.virtualKeyboardView);
        descView.setText(buildHint());
        topBar.setTitle(buildTitle());
        topBar.setRightIcons(0,0, 0);
        topBar.setRightTexts("","","");
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onCenterClick(View v) {

            }
        });
        // Starts with an empty compare password. The callbacks below set it to the first entry and
        // clear it again on a mismatch, so the view alternates between collecting a password and
        // confirming it.
        passwordView.setComparePasswordListener("", new PayPsdInputView.PsdInputListener() {
            @Override
            public void onEqual(String password) {
               // Saves the confirmed password and posts the success action on the event bus before
               // closing, so any registered screen can react to it.
               GestureStorage.savePayPassword(self, password);
               Intent intent=new Intent("com.calnonia.ismpbc.equity.set.pay.success");
               eventBus.post(intent);
               finish();
            }

            @Override
            public void onInputFinished(String password0) {
               // The first entry becomes the value the second entry must equal. The field is
               // cleared and step moves to 1, so the hint now asks for the password again.
               passwordView.setmComparePassword(password0);
               passwordView.setText("");
               step=1;
               descView.setText(buildHint());
            }

            @Override
            public void onDifferent() {
                // On a mismatch both the compare value and step are reset, so the user starts over
                // from the first entry rather than retrying only the confirmation.
                showToast("两次密码输入不同");
                passwordView.setmComparePassword("");
                passwordView.setText("");
                step=0;
                descView.setText(buildHint());
            }
        });
        // Runs after the views are bound because it uses passwordView and keyboard.
        initKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        if(args!=null){
            // getInt returns 0 when the extra is absent, which selects the set-password mode.
            mode = args.getInt("type");
        }

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.equity_act_set_pay_pwd;
    }
}
