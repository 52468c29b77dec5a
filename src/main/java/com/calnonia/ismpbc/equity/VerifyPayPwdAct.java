/*
 * Asks for the stored pay password before a protected action and, once it matches, opens the
 * follow-on screen chosen by mode. readIntentArgs reads mode from the "type" extra and loads the
 * stored password from GestureStorage. bindViews then passes that password to PayPsdInputView as
 * the value to compare against. Input comes from the same VirtualKeyboardView setup as
 * SetPayPwdAct. A wrong entry clears the field and shows a toast, leaving the user on this screen
 * to try again.
 */
package com.calnonia.ismpbc.equity;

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

public class VerifyPayPwdAct extends BaseActivity implements View.OnClickListener {

    private Topbar topBar;
    private TextView descView;
    private PayPsdInputView passwordView;
    private VirtualKeyboardView keyboard;

    private String title="";
    private String hint="";

    private int mode = 0;

    /**
     * Must be loaded before bindViews, because setComparePasswordListener receives its value at
     * that point. Assigning a new value to this field later does not change what the view compares
     * against.
     */
    private String  storedPwd = "";

    /**
     * Same title table as SetPayPwdAct, so the title names the action being approved; for example,
     * mode 4 shows the modify-gesture title.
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
     * Mode 1 asks for the original password; every other mode uses the identity-check hint.
     */
    private String buildHint(){
        if(mode==1){
            hint ="请输入原密码";
        }else{
            hint = "请输入交易密码，以验证身份";
        }

        return hint;
    }

    private void initKeyboard() {

        // Same keyboard suppression as SetPayPwdAct: TYPE_NULL up to API level 10, otherwise
        // window-level hiding plus a reflective setShowSoftInputOnFocus(false) call whose failures
        // are only printed.
        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        if (sdkVersion <= 10) {

            passwordView.setInputType(InputType.TYPE_NULL);

        } else {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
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

        keyboard.setInputView(passwordView);
        keyboard
                .setListener(new VirtualKeyboardView.InputListener() {

                    @Override
                    public void onInput(String inputText) {
                        // Mirrors each virtual key press into the password view and keeps the
                        // cursor at the end.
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
        passwordView.setComparePasswordListener(storedPwd, new PayPsdInputView.PsdInputListener() {
            @Override
            public void onEqual(String password) {
               // Routes by mode: 1 opens SetPayPwdAct to enter the new password, 3 and 5 open
               // gesture creation, and 4 opens gesture verification. Any other mode only closes
               // this screen.
               if(mode==0){
               }else if(mode==1){
                    EquityNavigator.startSetPayPwd(self,1);
               }else if(mode==2){

               }else if(mode==3){
                  EquityNavigator.startGestureEdit(self,3);
               }else if(mode==4){
                   EquityNavigator.startGestureVerify(self,4);;
               }else if(mode==5){
                   EquityNavigator.startGestureEdit(self,5);
               }
              // Closing after starting the next screen keeps this verification step out of the
              // back stack.
              finish();
            }

            @Override
            public void onInputFinished(String password0) {

            }

            @Override
            public void onDifferent() {
                // Only the text is cleared and the compare value stays the stored password, so the
                // user can retry any number of times.
                showToast("密码不正确");
                passwordView.setText("");
                descView.setText(buildHint());
            }
        });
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
            mode = args.getInt("type");
        }
        // Read even when there are no extras, so the compare value is the password saved at the
        // time the screen opens.
        storedPwd = GestureStorage.getPayPassword(self);

    }

    @Override
    protected int getLayoutId2() {
        // Reuses the set-password layout, which provides the topbar, hint, password and keyboard
        // ids this screen looks up.
        return R.layout.equity_act_set_pay_pwd;
    }
}
