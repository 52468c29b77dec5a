package app.login;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Base of a third-party sign-in (auth type 2 QQ, 11 WeChat). A handler starts the other app with
 * launchLogin, keeps the token and the profile it gets back, and answers through LoginCallback.
 * The profile (thirdLogo, thirdName, thirdGender) stays readable by openId for registration.
 */
public abstract class AuthTypeCodes {

    public static final int TYPE_QQ = 2;
    public static final int TYPE_WECHAT = 11;

    private static final String PREFS = "third_auth";

    /** What a handler reports. */
    public interface LoginCallback {
        void onLoginSuccess(String openId, int authType);

        void onLoginFailed(int authType);
    }

    /** What a sign-in screen is told. */
    public interface AuthCallback {
        void onAuthSuccess(String openId, int authType);

        void onAuthFailed(int authType);
    }

    protected final Context context;
    protected final LoginCallback callback;

    protected AuthTypeCodes(Context context, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public abstract void launchLogin();

    /** Stops answering sign-in events. */
    public void release() {
    }

    public void cancel() {
        release();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    protected void onTokenReceived(String openId, String token, int authType) {
        prefs(context).edit().putString("token_" + authType + "_" + openId, token == null ? "" : token).apply();
    }

    /** Keeps logo, name and gender ("男", "女" or "") from the profile reply of the given type. */
    protected void onUserInfoReceived(String openId, String response, int authType) {
        String logo = "";
        String name = "";
        String gender = "";
        try {
            JSONObject json = new JSONObject(response);
            name = json.optString("nickname");
            if (authType == TYPE_WECHAT) {
                logo = json.optString("headimgurl");
                int sex = json.optInt("sex");
                gender = sex == 1 ? "男" : (sex == 2 ? "女" : "");
            } else {
                logo = json.optString("figureurl_qq_2", json.optString("figureurl_qq_1"));
                gender = json.optString("gender");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String key = authType + "_" + openId;
        prefs(context).edit()
                .putString("thirdLogo_" + key, logo)
                .putString("thirdName_" + key, name)
                .putString("thirdGender_" + key, gender)
                .apply();
    }

    /** The profile kept for openId: thirdLogo, thirdName and thirdGender (empty when unknown). */
    public static HashMap<String, String> getThirdUserInfo(Context context, String openId, int authType) {
        SharedPreferences sp = prefs(context);
        String key = authType + "_" + openId;
        HashMap<String, String> info = new HashMap<>();
        info.put("thirdLogo", sp.getString("thirdLogo_" + key, ""));
        info.put("thirdName", sp.getString("thirdName_" + key, ""));
        info.put("thirdGender", sp.getString("thirdGender_" + key, ""));
        return info;
    }

    /** The usage event name of a sign-in type. */
    public static String fromAuthType(int authType) {
        switch (authType) {
            case TYPE_QQ:
                return "login_qq";
            case TYPE_WECHAT:
                return "login_wechat";
            default:
                return "login_" + authType;
        }
    }
}
