/*
 * Runs a two-step OAuth authorization-code login. launchLogin starts the external auth via
 * AppInstallUtil, and onEvent receives the code from an EventBus Intent. requestAccessToken and
 * requestUserInfo then chain through onSuccess, since this object is its own RequestListener. The
 * stage field tells onSuccess which reply it holds, and accessToken and openId carry data from the
 * first reply to the second. Any HTTP failure reports failure for type 11, and release must be
 * called to undo the constructor's EventBus registration.
 */
package app.login.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import platform.AppInstallUtil;
import app.config.ServerUrls;
import app.login.AuthTypeCodes;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.util.StringUtils;
import http.DefaultRequestParams;
import http.RequestListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WxLoginHandler extends AuthTypeCodes implements RequestListener {

    /**
     * Set to 11 while awaiting the token reply and 12 while awaiting user info. It starts at 0,
     * which onSuccess ignores.
     */
    private int stage;
    private String accessToken;
    private String openId;


    public WxLoginHandler(Context context, LoginCallback callback) {
        super(context, callback);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onFailure(Object tag, HTTPException e) {
        callback.onLoginFailed(11);
    }

    @Override
    public void launchLogin() {
        AppInstallUtil.startWxAuth(context);
    }

    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    public void requestAccessToken(String code, RequestListener l) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.setString("appid", ServerUrls.wxAppId);
        params.setString("secret", ServerUrls.wxAppSecret);
        params.setString("code", code);
        params.setString("grant_type", "authorization_code");
        HttpClient.request("https://api.weixin.qq.com/sns/oauth2/access_token", params, l);
    }

    public void requestUserInfo(String accessToken, String openId, RequestListener l) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.setString("openid", openId);
        params.setString("access_token", accessToken);
        HttpClient.request("https://api.weixin.qq.com/sns/userinfo", params, l);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Intent event) {
        // Only this action is handled, and a null or empty code starts nothing.
        if (event != null && "com.tixa.plugin.login.thirdLogin_WX".equals(event.getAction())) {
            Bundle bundle = event.getBundleExtra("key_auth_data");
            String code = bundle.getString("_wxapi_sendauth_resp_token");
            if (StringUtils.isNotEmpty(code)) {
                // The stage is set before the request so onSuccess reads its reply as the token
                // response.
                stage = 11;
                requestAccessToken(code, this);
            }
        }
    }

    @Override
    public void onSuccess(Object tag, final String response) {
        // Logs only the length of the reply, not its content.
        Log.v("TAG", "response length == " + (response == null ? 0 : response.length()));
        try {
            switch (stage) {
                case 11://access token
                    JSONObject json = new JSONObject(response);
                    // optString returns defaults for missing keys instead of throwing, so parsing
                    // goes on to the user info request.
                    accessToken = json.optString("access_token");
                    String refreshToken = json.optString("refresh_token");

                    openId = json.optString("openid");
                    // The stage moves to 12 before requestUserInfo so that reply is read as user
                    // info.
                    stage = 12;
                    onTokenReceived(openId, accessToken, 11);
                    this.requestUserInfo(accessToken, openId, this);
                    break;
                case 12:
                    if (StringUtils.isNotEmpty(response)) {
                        JSONObject wxJson = new JSONObject(response);
                        // A reply without errcode yields 0 and counts as success, and any non-zero
                        // code is failure. An empty response reports neither.
                        long errCode = wxJson.optLong("errcode");
                        if (errCode == 0) {
                            onUserInfoReceived(openId, response, 11);
                            callback.onLoginSuccess(openId, 11);
                        } else {
                            callback.onLoginFailed(11);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
