/*
 * Wraps the account endpoints of the server and keeps the local login state that goes with them.
 * Each request method fills a DefaultRequestParams and sends it through HttpClient to a URL built
 * once in the static block, and the caller's listener gets the answer. saveLoginAccountToDb marks
 * one row of the login-info provider as current, installs the response as the in-memory
 * AccountInfo, and then fetches the follow list and the account configs; logout3 undoes that local
 * state. Many requests also carry the device id and a device name from KeyboardUtil, and several
 * public methods just forward to others.
 */
package app.account2;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.http.HttpKeys;
import com.calnonia.core.model.AccountInfo;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.GroupDataUri;
import com.calnonia.ismpbc.login.LoginDlgList;
import com.calnonia.ismpbc.login.reg.RegMobileActivity;
import com.calnonia.ismpbc.util.PushRegistrar;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ChatBackgroundManager;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.CacheKeyUtil;
import app.account.BaseApplication;
import app.config.ChannelConfig;
import app.config.MsgNotifySettings;
import app.config.ServerUrls;
import http.DefaultRequestParams;
import http.RequestListener;
import http.ApiCallback;
import analytics.Analytics;
import com.calnonia.util.ToastUtil;
import app.login.AuthTypeCodes;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class without an instance.
 */
public class AccountApi {
    public static final String oauthLoginUrl;
    public static final String loginUrl;
    public static final String bindAccountUrl;
    public static final String changePasswordUrl;
    public static final String confirmBindSafeCodeUrl;
    public static final String modifyMobileUrl;
    public static final String sendBindSafeCodeUrl;
    public static final String sendModifyBindSafeCodeUrl;
    public static final String logoutUrl;
    public static final String confirmResetPwdSafeCodeUrl;
    public static final String resetPasswordUrl;
    private static final String sendResetPwdSafeCodeUrl;
    private static final String sendRegisterSafeCodeUrl;
    private static final String confirmRegisterSafeCodeUrl;
    private static final String regMobileUrl;
    private static final String checkFollowUrl;
    private static final String checkFollowDoUrl;
    private static final String sendDependLoginSafeCodeUrl;
    private static final String defendConfirmUrl;
    private static final String setAccountConfigUrl;
    private static final String getAccountConfigsUrl;
    public static final String checkMobileIdUrl;

    static {
        // Each path is appended with no leading slash, so the base must end in a slash. The
        // finished strings are fixed when the class loads, so a later change to the base does not
        // reach them.
        String baseUrl = ServerUrls.baseUrlSlash;
        oauthLoginUrl = baseUrl + "account/oauthLogin";
        loginUrl = baseUrl + "account/login";
        bindAccountUrl = baseUrl + "account/bindAccount";
        changePasswordUrl = baseUrl + "account/changePassword";
        confirmBindSafeCodeUrl = baseUrl + "account/confirmBindSafeCode";
        modifyMobileUrl = baseUrl + "account/modifyMobileNum";
        sendBindSafeCodeUrl = baseUrl + "account/sendBindSafeCode";
        sendModifyBindSafeCodeUrl = baseUrl + "account/sendModifyBindSafeCode";
        logoutUrl = baseUrl + "account/logout";
        // Paths are sent exactly as written here. Changing their spelling changes which server
        // route is called.
        confirmResetPwdSafeCodeUrl = baseUrl + "account/confirmRestPwdSafeCode";
        resetPasswordUrl = baseUrl + "account/resetPassword";
        sendResetPwdSafeCodeUrl = baseUrl + "account/sendResetPwdSafeCode";
        sendRegisterSafeCodeUrl = baseUrl + "account/sendRegisterSafeCode";
        confirmRegisterSafeCodeUrl = baseUrl + "account/confirmRegistorSafeCode";
        regMobileUrl = baseUrl + "account/regMobile";
        checkFollowUrl = baseUrl + "account/checkFollow";
        checkFollowDoUrl = baseUrl + "account/checkFollowDo";
        sendDependLoginSafeCodeUrl = baseUrl + "account/sendDependLoginSafeCode";
        defendConfirmUrl = baseUrl + "account/defendConfirm";
        setAccountConfigUrl = baseUrl + "account/setAccountConfig";
        getAccountConfigsUrl = baseUrl + "account/getAccountConfigs";
        checkMobileIdUrl = baseUrl + "account/checkMobileId";
    }

    /**
     * The verification code is sent under "code", while registration and password calls use
     * "safeCode". Each endpoint expects its own key.
     */
    public static void modifyMobile(String mobile, String code, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("code", code);
        HttpClient.post(modifyMobileUrl, params, lsn);
    }

    /**
     * Birthday travels as two strings, "year" and "monthday". Gender and a fixed clientType go as
     * ints.
     */
    public static void registerMobile(String mobile, String password, String name, int gender, String year, String Md,
                                      String logo, String inviteCode, String safeCode, boolean kefuRob, final ApiCallback listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("name", name);
        params.putString("mobile", mobile);
        params.putString("password", password);
        params.putString("year", year);
        params.putString("monthday", Md);
        params.putString("logo", logo);
        params.putInt("gender", gender);
        params.putString("inviteCode", inviteCode);
        params.putInt("clientType", 1);

        // Device lookups can throw. In that case the trace is printed and the request still goes
        // out, without mobileId or deviceName.
        try {
            params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
            // An empty device name is replaced by a fixed fallback string. getDeviceName is called
            // a second time to fetch the value that is actually sent.
            params.putString("deviceName", StringUtil.isNotEmpty(KeyboardUtil.getDeviceName(BaseApplication.getInstance())) ? KeyboardUtil.getDeviceName(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.putString("safeCode", safeCode);
        // channelId comes from ChannelConfig, and batchId is a fixed constant shared with the
        // other registration and OAuth calls.
        params.putInt("channelId", ChannelConfig.getChannelId());
        params.putString("batchId", "B1001");
        HttpClient.post(regMobileUrl, params, listener);
    }

    /**
     * Uses the same endpoint as registerMobile but also sends regCode, and sends byPort under
     * "clientVersion". No inviteCode is sent.
     */
    public static void registerMobileWithRegCode(String mobile, String password, String safeCode, String regCode, String name, int gender,
                                                 String year, String Md, String logo, int byPort, ApiCallback listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("password", password);
        params.putString("safeCode", safeCode);
        params.putString("regCode", regCode);
        params.putString("name", name);
        params.putString("year", year);
        params.putString("monthday", Md);
        params.putString("logo", logo);
        params.putInt("gender", gender);
        params.putInt("clientType", 1);
        try {
            params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(KeyboardUtil.getDeviceName(BaseApplication.getInstance())) ? KeyboardUtil.getDeviceName(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putInt("clientVersion", byPort);
        params.putInt("channelId", ChannelConfig.getChannelId());
        params.putString("batchId", "B1001");
        HttpClient.post(regMobileUrl, params, listener);
    }

    /**
     * Appending "" turns a null argument into the text "null": a null code is sent as "null", not
     * left out. getMobileId is not guarded here, so an exception from it reaches the caller and
     * nothing is sent.
     */
    public static void resetPassword(String mobile, String code, String password, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile + "");
        params.putString("safeCode", code + "");
        params.putString("password", password + "");
        params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
        HttpClient.post(resetPasswordUrl, params, lsn);
    }

    /**
     * The device-id lookup is unguarded, so if it throws the request is not posted.
     */
    public static void sendBindSafeCode(String mobile, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
        HttpClient.post(sendBindSafeCodeUrl, params, lsn);
    }

    /**
     * Posts an empty parameter set; this method adds no fields of its own.
     */
    public static void sendDependLoginSafeCode(ApiCallback lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        HttpClient.post(sendDependLoginSafeCodeUrl, params, lsn);
    }

    /**
     * Sends the current mobile together with a code already received, before a code for the new
     * binding is issued.
     */
    public static void sendModifyBindSafeCode(String mobile, String safeCode, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("safeCode", safeCode);
        HttpClient.post(sendModifyBindSafeCodeUrl, params, lsn);
    }

    public static void sendResetPwdSafeCode(String mobile, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
        HttpClient.post(sendResetPwdSafeCodeUrl, params, lsn);
    }

    /**
     * Stores one value under a prefix. getAccountConfigs reads values back under keys built as
     * prefix + "_" + user id.
     */
    public static void setAccountConfig(String prefix, String value, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("prefix", prefix);
        params.putString("value", value);
        HttpClient.post(setAccountConfigUrl, params, lsn);
    }

    /**
     * Writes four keys into the "just_login_info" preferences file; getJustLoginPassport reads the
     * passport back. After a login, name and passport are both the username and the logo is empty.
     * After logout3, the current name and logo are written.
     */
    public static void saveJustLoginInfo(Context context, int authType, String passport, String name, String logo) {
        SharedPrefUtils.putStringPref(context, "just_login_info", "just_login_user_name", name);
        SharedPrefUtils.putStringPref(context, "just_login_info", "just_login_user_logp", logo);
        SharedPrefUtils.putIntPref(context, "just_login_info", "just_login_user_auth_type", authType);
        SharedPrefUtils.putStringPref(context, "just_login_info", "just_login_user_passport", passport);
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set, so the context should be an Activity.
     */
    public static void startLoginActivity(Context context) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, LoginDlgList.class);
        context.startActivity(mIntent);
    }

    /**
     * Both extras are set to empty strings so the registration screen finds them present but
     * blank.
     */
    public static void startRegMobileActivity(Context context) {
        Intent ii = new Intent(context, RegMobileActivity.class);
        Bundle extras = new Bundle();
        extras.putString("lockedCode", "");
        extras.putString("inviteCode", "");
        ii.putExtras(extras);
        context.startActivity(ii);
    }

    /**
     * Asks for the current user's follow list and stores it through ContactHelper. Nothing happens
     * when the answer is not ok, when parsing throws, or when the request fails.
     */
    private static void loadCloudContacts(final Context context) {
        ContactHelper.requestFollowList(context, BaseApplication.getInstance().getUserId(), new RequestListener() {

            @Override
            public void onSuccess(Object responseBody, String response) {
                try {
                    JSONObject r = new JSONObject(response);
                    long code = r.optLong("code");
                    boolean ok = r.optBoolean("ok");
                    String msg = r.optString("msg");
                    // Only the "ok" flag decides whether the list is used; code and msg are read
                    // but do not affect the flow.
                    if (ok) {
                        final HashMap<Long, BaseContact> contacts = new HashMap<>();
                        final HashMap<Long, CloudContact> cloudContacts = new HashMap<>();
                        JSONArray list = JsonUtil.getValue(response, "list", JSONArray.class);
                        // A missing "list" leaves both maps empty. The empty cloud map is still
                        // saved below.
                        if (list != null && list.length() >= 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject js = list.optJSONObject(i);
                                CloudContact cloudContact = CloudContact.toCloudContact(js);
                                Contact contact = new Contact(cloudContact, null);
                                // Entries are keyed by account id, so when two entries share an
                                // id, the later one replaces the earlier.
                                contacts.put(contact.getAccountId(), contact);
                                cloudContacts.put(contact.getAccountId(), cloudContact);
                            }
                        }
                        // Saving runs on a fresh thread, outside the response callback. The map is
                        // not touched again afterwards.
                        new Thread() {
                            @Override
                            public void run() {
                                ContactHelper.saveFollowMap(context, BaseApplication.getInstance().getUserId(), cloudContacts);
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object responseBody, HTTPException error) {
            }
        });
    }

    /**
     * Accepts 6 to 18 characters, each a letter, a digit or one of @!#$%^&*.~. For example,
     * "abc123" passes, "abc12" fails as too short, and "abc 123" fails on the space. A null
     * argument throws from Pattern.matcher, and the pattern is recompiled on every call.
     */
    public static boolean isValidPassword(String src) {
        Pattern pattern1 = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,18}$");
        Matcher pm = pattern1.matcher(src);
        return pm.matches();
    }

    /**
     * Requires exactly 11 digits starting with 1: "10000000000" passes, while "+10000000000" and a
     * 10-digit number fail.
     */
    public static boolean isValidMobileNumber(String number) {
        Pattern pattern1 = Pattern.compile("^[1][0-9]{10}$");
        Matcher pm = pattern1.matcher(number);
        return pm.matches();
    }

    /**
     * Same character set as isValidPassword but 8 to 20 long: "abc12345" passes and "abc1234"
     * fails.
     */
    public static boolean isValidStrongPassword(String src) {
        Pattern pattern1 = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{8,20}$");
        Matcher pm = pattern1.matcher(src);
        return pm.matches();
    }

    /**
     * oauthExtra is sent as "oauthToken" and logp as "logo".
     */
    public static void oauthLogin(String id, int oauthType, String oauthExtra, String accountType, String logp, String name, int gender, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("oauthId", id);
        params.putInt("oauthType", oauthType);
        params.putString("oauthToken", oauthExtra);
        params.putString("accountType", accountType);
        // Unlike the other device lookups, a failure here still sends the fallback device name.
        // mobileId may be absent, or set if only the name lookup threw.
        try {
            params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(KeyboardUtil.getDeviceName(BaseApplication.getInstance())) ? KeyboardUtil.getDeviceName(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
            params.putString("deviceName", "未知设备");
        }
        params.putInt("channelId", ChannelConfig.getChannelId());
        params.putString("batchId", "B1001");
        params.putString("name", name);
        params.putString("logo", logp);
        params.putInt("gender", gender);
        HttpClient.post(oauthLoginUrl, params, lsn);
    }

    /**
     * Posts to the bind-account endpoint, not the registration one.
     */
    public static void register(Context context, String mobile, String password, String confirmPwd, String safeCode,
                                int defendFlag, String inviteCode, String lockedCode, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("password", password);
        params.putString("confirmPwd", confirmPwd);
        params.putString("safeCode", safeCode);
        // A user id of 0 means no one is logged in. Only then is the apiCode from getApiCode2
        // attached.
        if (BaseApplication.getInstance().getUserId() == 0) {
            params.putString(HttpKeys.apiCode, BaseApplication.getInstance().getApiCode2());
        }
        try {
            params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(KeyboardUtil.getDeviceName(BaseApplication.getInstance())) ? KeyboardUtil.getDeviceName(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putInt("defendFlag", defendFlag);
        params.putString("inviteCode", inviteCode);
        params.putString("lockedCode", lockedCode);
        HttpClient.post(bindAccountUrl, params, lsn);
    }

    public static void changePassword(String newPass, String confirmPass, String code, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("password", newPass);
        params.putString("confirmPwd", confirmPass);
        params.putString("safeCode", code);
        HttpClient.post(changePasswordUrl, params, lsn);
    }

    /**
     * Only the mobile is sent. checkFollowDo then sends the chosen account ids.
     */
    public static void checkFollow(String mobile, ApiCallback callback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        HttpClient.post(checkFollowUrl, params, callback);
    }

    /**
     * checkNumber is passed through unchanged as the "accountIds" field.
     */
    public static void checkFollowDo(Context context, String mobile, String checkNumber, ApiCallback callback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("accountIds", checkNumber);
        try {
            params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(KeyboardUtil.getDeviceName(BaseApplication.getInstance())) ? KeyboardUtil.getDeviceName(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.post(checkFollowDoUrl, params, callback);
    }

    /**
     * Sent as GET, unlike most calls here, and the device id is computed from the given context.
     * That lookup is unguarded.
     */
    public static void confirmRegisterSafeCode(Context context, String mobile, String safeCode, ApiCallback lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("code", safeCode);
        //计算mobileId
        params.putString("mobileId", KeyboardUtil.getMobileId(context));
        HttpClient.get(confirmRegisterSafeCodeUrl, params, lsn);
    }

    /**
     * The device id comes from the caller rather than from KeyboardUtil.
     */
    public static void checkMobileId(long accountId, String mobileId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("accountId", accountId);
        params.putString("mobileId", mobileId);
        HttpClient.post(checkMobileIdUrl, params, listener);
    }

    /**
     * Sent as GET with the tag "noNeedMobileParam". Only the two register-code senders set a tag.
     */
    public static void sendRegisterSafeCode(String mobile, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.setTag("noNeedMobileParam");
        HttpClient.get(sendRegisterSafeCodeUrl, params, lsn);
    }

    /**
     * Same request as sendRegisterSafeCode with an extra lockedCode field.
     */
    public static void sendRegisterSafeCodeWithLock(String mobile, String lockedCode, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("lockedCode", lockedCode);
        params.setTag("noNeedMobileParam");
        HttpClient.get(sendRegisterSafeCodeUrl, params, lsn);
    }

    /**
     * The code goes under "code", matching confirmResetPwdSafeCode.
     */
    public static void confirmBindSafeCode(String mobile, String safeCode, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("code", safeCode);
        HttpClient.post(confirmBindSafeCodeUrl, params, lsn);
    }

    public static void confirmResetPwdSafeCode(String mobile, String safeCode, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("code", safeCode);
        HttpClient.post(confirmResetPwdSafeCodeUrl, params, lsn);
    }

    /**
     * Carries the device id and name so the server can tie the confirmation to this device.
     */
    public static void defendConfirm(Context context, String code, ApiCallback lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("code", code);
        try {
            params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(KeyboardUtil.getDeviceName(BaseApplication.getInstance())) ? KeyboardUtil.getDeviceName(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.post(defendConfirmUrl, params, lsn);
    }

    /**
     * Passes no extras to MainActivity.
     */
    public static void enterMainActivityDefault(Context c) {
        enterMainActivity(c, null);
    }

    /**
     * A null context is logged and ignored. Otherwise data refresh starts and the login-success
     * event is posted before any screen change.
     */
    public static void enterMainActivity(final Context context, Intent passIn) {
        if (context == null) {
            Log.e("lx", "enterMainAct context is null !!!");
            return;
        }
        GroupApplication.getInstance2().refreshFriendAndFollowData();
        Intent i = new Intent("com.calnonia.action.login.success");
        // A plain Intent is posted as the EventBus event object; subscribers match on its type.
        EventBus.getDefault().post(i);

        // TextUtils.isEmpty treats both null and "" as no key, so MainActivity is started
        // directly.
        if (TextUtils.isEmpty(LoginDlgList.clearTopActivityKey)) {
            Intent intent = new Intent(context, MainActivity.class);
            if (passIn != null) {
                intent.putExtras(passIn);
            }
            ActivityNavigator.startActivity(context, intent);
        } else {
            // With a key set, MainActivity is not started. Instead, after 500 ms the tip is
            // dismissed and every activity above the keyed one is finished.
            BaseApplication.getInstance().getHandler()
                    .postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).dismissTip();
                            }
                            ActivityStack.getInstance().finishAbove(LoginDlgList.clearTopActivityKey);
                            // The key is cleared after use, so the next call takes the
                            // MainActivity branch unless a caller sets it again.
                            LoginDlgList.clearTopActivityKey = null;
                        }
                    }, 500);
        }
    }

    /**
     * prefixs is a comma-joined list of prefixes. The answer holds one key per prefix, suffixed
     * with "_" and the user id.
     */
    public static void getAccountConfigs(String prefixs, RequestListener lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("prefixs", prefixs);
        HttpClient.post(getAccountConfigsUrl, params, lsn);
    }

    /**
     * Asks for three prefixes but reads only the background and message-sound values. A failure or
     * a parse error leaves local settings as they were.
     */
    private static void loadAccountConfigs(final Context context) {
        getAccountConfigs("bgImageFlag,msgSound,unApnsFlag", new RequestListener() {

            @Override
            public void onSuccess(Object responseBody, String response) {
                try {
                    // A missing value becomes "", which is saved as the background for the (0, 0)
                    // slot.
                    String bgUrl = JsonUtil.getValue(response, "bgImageFlag_" + BaseApplication.getInstance().getUserId(), String.class);
                    if (bgUrl == null) {
                        bgUrl = "";
                    }
                    ChatBackgroundManager.getInstance().saveBackground(0, 0, bgUrl);

                    String videoName = JsonUtil.getValue(response, "msgSound_" + BaseApplication.getInstance().getUserId(), String.class);
                    if (videoName == null) {
                        videoName = "";
                    }
                    // The stored sound name is mapped to its display name before it reaches
                    // MsgNotifySettings. A missing value goes through as "".
                    videoName = SoundFileMapper.toDisplayName(videoName);
                    MsgNotifySettings.setMsgVoice(context, videoName);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object responseBody, HTTPException error) {
            }
        });
    }


    /**
     * Returns the passport saved by saveJustLoginInfo, which after saveLoginAccountToDb is the
     * username.
     */
    public static String getJustLoginPassport(Context context) {
        return SharedPrefUtils.getStringPref(context, "just_login_info", "just_login_user_passport");
    }

    /**
     * position travels as "random", and loginWithoutRandom sends "". The password is encoded by
     * CacheKeyUtil before sending.
     */
    private static DefaultRequestParams buildLoginParams(String mobile, String password, String position) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobileOrEmail", mobile);
        params.putString("random", position);
        params.putInt("branch", 2);
        //计算mobileId
        try {
            params.putString("password", CacheKeyUtil.encode(password));
            params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(KeyboardUtil.getDeviceName(BaseApplication.getInstance())) ? KeyboardUtil.getDeviceName(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            // If anything in the try throws, the plain password is put under the same key. That
            // replaces an encoded value when encode succeeded and a later device lookup threw.
            e.printStackTrace();
            params.putString("password", password);
        }
        return params;
    }

    public static void goLoginActivity(Context context) {
        goLoginActivityWithMsg(context, "");
    }

    /**
     * A null context is only logged. The message is passed as the "msg" extra; goLoginActivity
     * sends "".
     */
    public static void goLoginActivityWithMsg(Context context, String msg) {
        if (context == null) {
            ToastUtil.log("login", "goLoginActAndShowErroMsg context is null!!!");
            return;
        }
        // Every tracked activity is finished first. NEW_TASK lets the start work even from a
        // non-Activity context once the stack is empty.
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent();
        intent.setClass(context, LoginDlgList.class);
        intent.putExtra("msg", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * localDeviceId is not a device lookup; it fills the "random" field.
     */
    public static void login(String loginname, String password, String localDeviceId, RequestListener lsn) {
        DefaultRequestParams params = buildLoginParams(loginname, password, localDeviceId);
        HttpClient.post(loginUrl, params, lsn);
    }

    public static void loginWithoutRandom(String loginname, String password, RequestListener lsn) {
        login(loginname, password, "", lsn);
    }

    /**
     * Forwards with the device flag set to false.
     */
    public static int saveLoginAccount(Context context, String username, String password, JSONObject response, int authType) {
        return saveLoginAccountToDb(context, username, password, response, authType, false);
    }

    /**
     * Order matters here. First the current flag is cleared on all rows. Then the row for this
     * username is inserted or updated with current = 1, so it is the only current row. Next the
     * AccountInfo is installed, and only then can the user id be read by analytics and by the
     * follow-list request. The password goes into AccountInfo but not into the row.
     */
    public static int saveLoginAccountToDb(Context context, String username, String password, JSONObject response, int authType, boolean hasValidDivice) {
        //清空其他登录账户的current标识
        Cursor cursor = null;
        try {
            ContentValues cv = new ContentValues(1);
            cv.put("current", 0);
            context.getContentResolver().update(LoginInfoContract.getLoginInfoUri(context), cv,
                    "current =1 ", null);

            //插入新纪录或者更新旧纪录
            cursor = context.getContentResolver().query(LoginInfoContract.getLoginInfoUri(context),
                    null, "username=? ", new String[]{username}, null);
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("autologin", 1);
            values.put("savepass", 1);
            values.put("info", response.toString());
            values.put("current", 1);
            values.put("authType", authType);
            // Rows are keyed by username. A first login inserts, and later logins overwrite the
            // same row, including the full response text.
            if (cursor.getCount() == 0) {
                context.getContentResolver().insert(LoginInfoContract.getLoginInfoUri(context), values);
            } else {
                context.getContentResolver().update(LoginInfoContract.getLoginInfoUri(context), values,
                        "username=? ", new String[]{username});
            }
            // Username is saved as both passport and name; the logo is empty until logout3 writes
            // the real one.
            saveJustLoginInfo(context, authType, username, username, "");
            AccountInfo account = new AccountInfo(context, username, password, response);
            BaseApplication.getInstance().setAccountInfo(account, "LoginHandler.loginDB");

            //统计登录数据
            Analytics.getInstance().track(AuthTypeCodes.fromAuthType(authType), "" + BaseApplication.getInstance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // These requests run even if the database steps threw, and the method returns 1 in every
        // case.
        loadCloudContacts(context); // 登录后首先获取最新的联系人数据
        loadAccountConfigs(context);
        return 1;
    }

    /**
     * Push is re-initialized before the logged-in check, so it runs even when the call returns
     * early.
     */
    public static void logout3(Context context) {
        PushRegistrar.initPush(context);
        String base = "";
        int authType = 0;
        if (!BaseApplication.getInstance().isLoggedIn()) {
            ToastUtil.log("login", "LoginHandler logOut is already logout return!!!");
            return;
        }
        try {
            GroupApplication.getInstance2().getMessageCounter().logout(context);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            // The current row is read before it is reset, so its username and authType can go into
            // the just-login record. With no current row, "" and 0 are saved.
            Cursor cursor = context.getContentResolver().query(
                    LoginInfoContract.getLoginInfoUri(context), null,
                    "current=?",
                    new String[]{"1"}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                base = cursor.getString(cursor.getColumnIndex("username"));
                authType = cursor.getInt(cursor.getColumnIndex("authType"));
            }
            cursor.close();
            // Name and logo are read from the application before clearAccount erases them;
            // swapping these calls would save empty values.
            saveJustLoginInfo(context, authType, base, BaseApplication.getInstance().getName2(),
                    BaseApplication.getInstance().getLogo2());
            BaseApplication.getInstance().clearAccount();
            GroupApplication.getInstance2().onLogout();
            //退出后重置current
            ContentValues cv1 = new ContentValues(1);
            cv1.put("current", 0);
            context.getContentResolver().update(LoginInfoContract.getLoginInfoUri(context), cv1,
                    "current = 1", null);

            EventBus.getDefault().post(new Intent("com.calnonia.action.logout.success"));

            Analytics.getInstance().reset();
            GroupDataUri.clearActiveCount();
        } catch (Exception e) {
            ToastUtil.log("login", e.getMessage());
        }
    }

    /**
     * An id of 0 or below is logged and returns without calling lsn, so the listener never hears
     * back.
     */
    public static void logoutFromNet(long accountId, RequestListener lsn) {
        if (accountId <= 0) {
            ToastUtil.log("login", "logoutFromNet args invalid!!!");
            return;
        }
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("accountId", accountId);
        params.putString("mobileId", KeyboardUtil.getMobileId(BaseApplication.getInstance()));
        HttpClient.post(logoutUrl, params, lsn);
    }

    public static void login(String loginname, String password, RequestListener lsn) {
        loginWithoutRandom(loginname, password, lsn);
    }

    /**
     * Forwards to isValidMobileNumber unchanged.
     */
    public static boolean isValidMobile(String mobile) {
        return isValidMobileNumber(mobile);
    }

    /**
     * Forwards to isValidPassword, the 6-to-18 rule, not the strong one.
     */
    public static boolean isPasswordValid(String password) {
        return isValidPassword(password);
    }

    /** The SMS code of a registration. */
    public static void sendAuthCode(String mobile, ApiCallback lsn) {
        sendRegisterSafeCode(mobile, lsn);
    }

    /** The friends a login from a new device may be confirmed by (friend verification). */
    public static void getVerifyFriends(String mobile, ApiCallback lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        // The URL is built on each call rather than in the static block.
        HttpClient.post(ServerUrls.baseUrlSlash + "account/getVerifyFriends", params, lsn);
    }

    /** Confirms the login by the friends the user picked (ids joined by commas). */
    public static void verifyFriends(Context context, String mobile, String friendIds, ApiCallback lsn) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobile", mobile);
        params.putString("friendIds", friendIds);
        // friendIds is sent as given; the device id comes from the passed context.
        params.putString("mobileId", KeyboardUtil.getMobileId(context));
        HttpClient.post(ServerUrls.baseUrlSlash + "account/verifyFriends", params, lsn);
    }

    public static int saveLoginInfo(Context context, String username, String password, JSONObject response, int authType) {
        return saveLoginAccount(context, username, password, response, authType);
    }

    /**
     * Forwards hasValidDevice as well, unlike saveLoginInfo, which always sends false.
     */
    public static int saveLogin(Context context, String username, String password, JSONObject response, int authType,
                                boolean hasValidDevice) {
        return saveLoginAccountToDb(context, username, password, response, authType, hasValidDevice);
    }

    public static void onLoginSuccess(Context context) {
        enterMainActivityDefault(context);
    }

    /** After a refused or unreadable registration answer: the waiting tip goes away. */
    public static void handleRegisterFailure(BaseActivity activity) {
        // The activity must be non-null; nothing else is reset.
        activity.dismissTip();
    }

    /** Local sign-out after the account is gone on the server: back to the logged-out main screen. */
    public static void logout(Context context) {
        logout3(context);
        // Runs even when logout3 returned early because no one was logged in, so screens above
        // MainActivity are still closed.
        ActivityStack.getInstance().finishAbove(MainActivity.class.getName());
    }

    /** Registration with a registration code: the same as registerMobileWithRegCode. */
    public static void register(String mobile, String password, String safeCode, String regCode, String name, int gender,
                                String year, String Md, String logo, int byPort, ApiCallback listener) {
        registerMobileWithRegCode(mobile, password, safeCode, regCode, name, gender, year, Md, logo, byPort, listener);
    }

    /** Registration by mobile: the same as registerMobile. */
    public static void register(String mobile, String password, String name, int gender, String year, String Md,
                                String logo, String inviteCode, String safeCode, boolean kefuRob, ApiCallback listener) {
        // kefuRob is passed through to registerMobile as given.
        registerMobile(mobile, password, name, gender, year, Md, logo, inviteCode, safeCode, kefuRob, listener);
    }
}
