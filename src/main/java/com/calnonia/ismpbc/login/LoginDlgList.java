/*
 * Third-party and express login entry screen. Taps on the register and login buttons go to
 * onClick, which either opens mobile registration or calls handleExpressLogin to pick a login or
 * info screen from saved preferences. A successful external authorization arrives in
 * onAuthSuccess, which stores authToken and authType; thirdPartyLogin then shows loadingDialog and
 * calls AccountApi.oauthLogin. The response goes to handleLoginResult, which saves the account and
 * opens the main screen. The two agreement labels are clickable spans that show bundled asset text
 * in alert dialogs.
 */
package com.calnonia.ismpbc.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ProgressDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import statusbar.StatusBarHelper;
import analytics.Analytics;
import http.ApiCallback;
import app.account2.AccountApi;
import x4.UiUtils;
import app.login.AuthTypeCodes;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements AuthCallback, so external authorization results come back through onAuthSuccess and
 * onAuthFailed.
 */
public class LoginDlgList extends BaseActivity implements View.OnClickListener, AuthTypeCodes.AuthCallback {

    private TextView regText;
    private TextView loginText;
    private TextView loginGoText;
    private TextView agreeText;

    private LXauthBottomLayout authLayout;
    private TextView agreePrivacyText;
    private ProgressDialog loadingDialog;

    /**
     * Written only by onAuthSuccess and read later by thirdPartyLogin and handleLoginResult, so a
     * login request always uses the most recent successful authorization.
     */
    private int authType;
    private String authToken;

    /**
     * Static, so the value is shared by every instance and stays set after this activity is
     * destroyed; readIntentArgs overwrites it on each launch that has a bundle.
     */
    public static String clearTopActivityKey;

    /**
     * Assigns every view field and routes the three buttons to onClick; it runs from bindViews
     * before the agreement setup methods, which need agreeText and agreePrivacyText assigned.
     */
    private void initViews() {
        // findViewById
        regText = (TextView) findView(R.id.tv_reg);
        loginText = (TextView) findView(R.id.tv_login);
        loginGoText = (TextView) findView(R.id.tv_login_go);
        agreeText = (TextView) findView(R.id.tv_agree);
        agreePrivacyText = (TextView) findView(R.id.tv_agree_privacy);
        // The layout is inflated from XML; in this class it is only used in onDestroy, where
        // release is called on it.
        authLayout=(LXauthBottomLayout)findView(R.id.login_reg_auth_layout);
        regText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        loginGoText.setOnClickListener(this);
        initEvents();
        initData();
    }

    private void initTopBar(View view){
        TopBarForMultiFunc mTitleBar = view.findViewById(R.id.topbar);
        ImmersionBar.setTitleBar(this,mTitleBar);
        mTitleBar.setTitleList("登录");
        mTitleBar.hideBackButton();
        mTitleBar.layoutScrollForButtons();
        mTitleBar.showRightIcon(R.drawable.close_square_black);
        mTitleBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {
            }

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onButtonClick(int buttonId) {
                // 关闭按钮
                if (buttonId == 99) {
                    LoginDlgList.this.finish();
                }
            }

            @Override
            public void onTitleClick(int index) {
            }
        });
    }
    @Override
    protected void initStatusBar() {
        StatusBarHelper.setColor(this, getResources().getColor(R.color.public_bg_color_f8f8f8),0);
    }

    @Override
    protected void bindViews(View view) {
        initTopBar(view);
        initViews();
        setupServiceAgreement();
        setupPrivacyAgreement();

        // An optional "msg" extra from the launching intent is shown once as a toast, after the
        // views are bound.
        String msg=getIntent().getStringExtra("msg");
        if(StringUtil.isNotEmpty(msg)==true)
        {
            ToastUtil.showToast(msg);
        }
    }

    private void initEvents(){
    }
    private void initData() {

    }

    @Override
    public void onAuthSuccess(String dataToken, int type) {
        // An empty or null token counts as a failure even though the callback reports success; a
        // progress dialog left from an earlier attempt is dismissed first.
        if (StringUtil.isEmpty(dataToken)) {
            // 根据数据源判断：如果dataToken不存在，则是失败
            if (loadingDialog != null) loadingDialog.dismiss();
            UiUtils.showToast(self, "获取授权信息失败");
        } else {
            authToken = dataToken;
            authType = type;
            // authToken and authType must be assigned before this call, because thirdPartyLogin
            // reads them rather than taking parameters.
            thirdPartyLogin();
        }
    }

    @Override
    public void onAuthFailed(int codeType) {
        Toast.makeText(self, "授权失败", Toast.LENGTH_SHORT).show();
    }
    /**
     * Sizes the buffer from available(), reads once and decodes as UTF-8; any exception is printed
     * and the method returns "", so the agreement dialog then opens with no text.
     */
    public String readAssetText(String fileName) {
        String content = "";
        try {
            //Return an AssetManager instance for your application's package
            InputStream is = getResources().getAssets().open(fileName);
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
           content  = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
    public void setupServiceAgreement() {

        String agree_service_text = "请阅读并同意" + "《示例平台服务使用协议》" + "";
        try {
            SpannableString ss = new SpannableString(agree_service_text);
            // The span runs from indexOf of the bracketed title to that index plus 12, the title's
            // length: the prefix has six characters, so the link covers characters 6 to 18, which
            // is exactly the title.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_txt_color_6a70f8));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    showServiceTerms();

                }

            }, agree_service_text.indexOf("《示例平台服务使用协议》"), agree_service_text.indexOf("《示例平台服务使用协议》") + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreeText.setHighlightColor(this.getResources().getColor(
                    R.color.transparent)); // 取消点击背景
            // LinkMovementMethod is what passes taps to the ClickableSpan; without it onClick
            // would never fire.
            agreeText.setMovementMethod(LinkMovementMethod.getInstance());

            agreeText.setText(ss);

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the label still shows the full text, but with no link.
            agreeText.setText(agree_service_text);
        }
    }
    public void setupPrivacyAgreement() {

        String agree_privacy_text = "" + "、《用户隐私协议》" + "";
        try {
            SpannableString ss = new SpannableString(agree_privacy_text);
            // The string is only the nine-character marker, so the span covers indices 0 to 9,
            // which is the whole label including the leading separator.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_txt_color_6a70f8));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    showPrivacyPolicy();

                }

            }, agree_privacy_text.indexOf("、《用户隐私协议》"), agree_privacy_text.indexOf("、《用户隐私协议》") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreePrivacyText.setHighlightColor(this.getResources().getColor(
                    R.color.transparent)); // 取消点击背景
            agreePrivacyText.setMovementMethod(LinkMovementMethod.getInstance());

            agreePrivacyText.setText(ss);

        } catch (Exception e) {
            e.printStackTrace();
            agreePrivacyText.setText(agree_privacy_text);
        }
    }

    @Override
    public boolean isTransitionEnabled() {
        return false;
    }

    /**
     * Shows a blocking progress dialog, reads the provider's profile for the stored token and
     * type, and sends it with the token to the server; both response callbacks dismiss the dialog
     * before doing anything else.
     */
    private void thirdPartyLogin() {
        loadingDialog = new ProgressDialog(self, "正在登录");
        loadingDialog.show();

        HashMap<String, String> userInfo = AuthTypeCodes.getThirdUserInfo(self, authToken, authType);

        String thirdLogo = userInfo.get("thirdLogo");
        String thirdName = userInfo.get("thirdName");
        String thirdGender = userInfo.get("thirdGender");

        UiUtils.log("login", "thirdLogo = " + thirdLogo + ",thirdName=" + thirdName + ",thirdGender=" + thirdGender);

        // Maps the provider's gender text to a code: "男" gives 1, "女" gives 2, and anything else,
        // including null, gives 0.
        int gender = "男".equals(thirdGender) ? 1 : ("女".equals(thirdGender) ? 2 : 0);

        // The two empty strings fill positional arguments of oauthLogin.
        AccountApi.oauthLogin(authToken, authType, "", "", thirdLogo, thirdName, gender, new ApiCallback() {
            @Override
            public void onFailure(Object sender, HTTPException e) {
                if (loadingDialog != null) loadingDialog.dismiss();
                UiUtils.showNetworkError(self);
            }

            @Override
            public void onSuccess(Object sender, String json) {
                if (loadingDialog != null) loadingDialog.dismiss();
                handleLoginResult(json);
            }
        });
    }

    private void handleLoginResult(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            obj.optLong("code");
            // optBoolean returns false when "ok" is missing, so a response without that field is
            // treated as a rejection and its msg is shown.
            boolean ok = obj.optBoolean("ok");
            String msg = obj.optString("msg");

            if (ok) {
                // Saves the session under the third-party token and auth type, with an empty
                // password, then opens the main screen and closes this one.
                AccountApi.saveLoginAccount(self, authToken, "", obj, authType);
                AccountApi.enterMainActivityDefault(self);
                self.finish();
            } else {
                UiUtils.showToast(self, msg);
            }
        } catch (Exception e) {
            // Reached when the response body is not valid JSON.
            UiUtils.showToast(self, "未知错误");
        }
    }

    /**
     * 显示服务协议弹窗
     */
    private void showServiceTerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        String content = readAssetText("terms_of_service.txt");
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 显示隐私政策弹窗
     */
    private void showPrivacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        String content = readAssetText("terms_of_service_privacy.txt");
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 处理一键登录逻辑
     */
    private void handleExpressLogin() {
        // Reads the saved mobile and password, then reads a flag stored under a file name built
        // from "EDIT_NAME_ISLOGIN" plus the phone; with no saved phone the name is just
        // "EDIT_NAME_ISLOGIN".
        String phone = SharedPrefUtils.getStringPrefOrDefault(self, "MOBILE", "MOBILE_KEY", "");
        String password = SharedPrefUtils.getStringPrefOrDefault(self, "PASSWORD", "PASSWORD_KEY", "");
        boolean isLogin = SharedPrefUtils.getBooleanFromFile(self, "EDIT_NAME_ISLOGIN" + phone, "EDIT_NAME_ISLOGIN_KEY");

        // If the flag is set or either credential is missing, the normal login screen opens. Only
        // when both credentials are present and the flag is false does the info screen open,
        // prefilled with them. For example, phone "138..." with a password and the flag false goes
        // to RegQC3InfoActivity.
        if (isLogin || StringUtil.isEmpty(phone) || StringUtil.isEmpty(password)) {
            startActivity(new Intent(self, LoginDlg.class));
            Analytics.getInstance().onEvent("clk_mine_mobileLogin");
        } else if (!isLogin && StringUtil.isNotEmpty(phone) && StringUtil.isNotEmpty(password)) {
            Intent intent = new Intent(self, RegQC3InfoActivity.class);
            intent.putExtra("intent_arg_reg_mobile", phone);
            intent.putExtra("intent_arg_reg_password", password);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_reg) {
            Analytics.getInstance().trackClick(self, "clk_login_register");
            AccountApi.startRegMobileActivity(self);
            Analytics.getInstance().onEvent("clk_mine_reg");

        } else if (id == R.id.tv_login) {
            Analytics.getInstance().trackClick(self, "clk_login_express");
            // tv_login and tv_login_go share the same analytics tag and the same express-login
            // path.
            handleExpressLogin();
        }else if(id==R.id.tv_login_go)
        {
            Analytics.getInstance().trackClick(self, "clk_login_express");
            handleExpressLogin();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_login_with_list;
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        super.readIntentArgs(intent);
        if (intent != null) {
            // The value is read from getIntent() rather than from the bundle argument, and only
            // when that bundle is non-null.
            clearTopActivityKey = getIntent().getStringExtra("BUNDLE_KEY_CLEAR_TOP_ACTIVITY");
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed only while it is showing, so a window is not left attached to
        // the destroyed activity; authLayout is released before super.onDestroy.
        if(loadingDialog!=null&& loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            loadingDialog=null;
        }
        if(authLayout!=null)
        {
            authLayout.release();
        }
        super.onDestroy();
    }
}
