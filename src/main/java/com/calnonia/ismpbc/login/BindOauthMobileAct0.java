/*
 * Serves as the first step for changing the phone number bound to an account: it shows the current
 * number and asks for the account password before going on. readIntentArgs loads phone,
 * defendFlag, oauthId, oauthType and json from the launching Intent. When phone is empty it skips
 * this screen and forwards straight to BindOauthMobileAct1 with an empty safeCode. Otherwise the
 * continue button opens a password dialog, PasswordVerifier checks the password, and
 * handleVerifyResponse forwards the safeCode returned by the server to BindOauthMobileAct1. Each
 * forward finishes this activity, so going back from the next step does not return here.
 */
package com.calnonia.ismpbc.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.LXDialog_Password;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.GroupLocalContactActivity;
import com.calnonia.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import http.RequestListener;

import app.location2.PasswordVerifier;

public class BindOauthMobileAct0 extends BaseActivity {

    /**
     * Replaced with a different title when phone is empty; whichever value is held is passed on as
     * the next step's title extra.
     */
    private String title = "修改绑定";
    private Button goonButton;
    public TextView phoneText;
    public TextView contactButton;
    public Topbar topbar;
    private String phone;
    /**
     * Read from the Intent and only relayed onward; this class never branches on it.
     */
    private int defendFlag;
    private String oauthId = "";
    private int oauthType;
    private String json = "";
    /**
     * Kept after a confirm so handleVerifyResponse can pass it to PwdAuthCodeAct when the server
     * answers with code -2.
     */
    String password = "";

    /**
     * Sends the given values, plus the defendFlag field, under the extra keys that
     * BindOauthMobileAct1.readIntentArgs reads; finish() removes this screen from the back stack.
     */
    private void openBindPhoneStep(String title, String phone, String safeCode, String oauthId, int oauthType, String json) {
        Intent intent = new Intent(self, BindOauthMobileAct1.class);
        intent.putExtra("title", title);
        intent.putExtra("phone", phone);
        intent.putExtra("safeCode", safeCode);
        intent.putExtra("defendFlag", defendFlag);
        intent.putExtra("oauthId", oauthId);
        intent.putExtra("oauthType", oauthType);
        intent.putExtra("json", json);
        startActivity(intent);
        finish();
    }

    /**
     * Held in a field so the confirm callback can read the typed text back from the same dialog
     * instance.
     */
    LXDialog_Password passwordDialog;

    private void showPasswordDialog() {
        passwordDialog = new LXDialog_Password(self, "验证原密码", "为保障你的数据安全，修改绑定前请填写原密码。");
        passwordDialog.getInputView().setVisibility(View.VISIBLE);
        passwordDialog.setCallback(new LXDialog_Password.DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                password = passwordDialog.getInputText();
                // An empty entry is rejected locally and no verification request is sent.
                if (StringUtil.isEmpty(password)) {
                    showToast("请输入密码");
                    return;
                }
                PasswordVerifier.verifyPassword(password, new RequestListener() {

                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        // Both outcomes call dismissTip first; a failed request shows the network
                        // error string, while any server reply, success or not, goes through
                        // handleVerifyResponse.
                        dismissTip();
                        showToastById(R.string.net_error);
                    }

                    @Override
                    public void onSuccess(Object tag, String rs) {
                        dismissTip();
                        handleVerifyResponse(rs);
                    }
                });
            }
        });
        passwordDialog.show();
    }

    @Override
    protected void bindViews(View rootView) {
        goonButton = (Button) findView(R.id.btn_goon);
        contactButton = (TextView) findView(R.id.btn_contact);
        topbar = (Topbar) findView(R.id.topbar);
        ImageView iv_bind = (ImageView) findView(R.id.iv_bind);
        phoneText = (TextView) findView(R.id.tv_phone);

        // Runs only after every findView above, because setupViews dereferences topbar, phoneText,
        // goonButton and contactButton.
        setupViews();
    }

    public void setupViews() {
        topbar.setTitle("手机号");
        topbar.getLine().setVisibility(View.VISIBLE);
        phoneText.setText("你的手机号:" + phone);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
        goonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();
            }
        });
        // Opens the contact screen without finishing, so returning from it lands back here.
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindOauthMobileAct0.this, GroupLocalContactActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            phone = args.getString("phone");
            defendFlag = args.getInt("defendFlag");
            oauthId = args.getString("oauthId");
            oauthType = args.getInt("oauthType");
            json = args.getString("json");
        }
        // An empty or missing phone means there is no number to change, so the password check is
        // skipped and the user goes to the bind-phone step with an empty safeCode.
        if (StringUtil.isEmpty(phone)) {
            title = "绑定手机号码";
            openBindPhoneStep(title, phone, "", oauthId, oauthType, json);
        }

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_login_find_bind_0;
    }

    /**
     * An ok true reply takes safeCode from the data object and forwards it. An ok false reply
     * shows msg, and code -2 also opens PwdAuthCodeAct with the stored password before the toast.
     * Text that is not valid JSON shows the unknown-error string.
     */
    public void handleVerifyResponse(String json) {
        JSONObject jsonReponse = null;
        try {
            jsonReponse = new JSONObject(json);
            boolean ok = jsonReponse.optBoolean("ok");
            String msg = jsonReponse.optString("msg");
            long code = jsonReponse.optLong("code");
            if (ok) {
                JSONObject jsonObject = jsonReponse.optJSONObject("data");
                String safeCode = jsonObject.optString("safeCode");
                // Uses this.json because the parameter json shadows the field and holds the
                // verification reply, not the relayed oauth data.
                openBindPhoneStep(title, phone, safeCode, oauthId, oauthType, this.json);
            } else {
                if (code == -2) {
                    Intent intent = new Intent(self, PwdAuthCodeAct.class);
                    intent.putExtra("password", password);
                    self.startActivity(intent);
                }
                showToast(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToastById(R.string.unkonw_error);
        }
    }
}
