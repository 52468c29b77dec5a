/*
 * Sends account and privacy setting requests to the server. Each static method builds a new
 * DefaultRequestParams, adds its arguments under the keys the endpoint expects, and passes it with
 * one of the URL constants to HttpClient.request. The caller's RequestListener gets the result.
 * The URLs are fixed when the class loads, by appending a path to ServerUrls.baseUrlSlash. No
 * state is kept between calls, so no method here enforces an order such as sending a safe code
 * before defendAccount or changePassword.
 */
package com.calnonia.imcache.helper;

import android.content.Context;

import app.config.ServerUrls;
import com.calnonia.core.http.HttpClient;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import http.DefaultRequestParams;
import http.RequestListener;

/**
 * Stateless holder of endpoint URLs and static request builders, so it is never instantiated by
 * the code shown.
 */
public class AccountSettingsApi {

    //设置语音是否转换成文字
    public static final String audioChangeFlagUrl = ServerUrls.baseUrlSlash + "account/setAudioChangeFlag";
    //设置是否允许通过手机号搜索标记
    public static final String disableMobileSearchUrl =
            ServerUrls.baseUrlSlash + "account/setDisableMobileSearch";
    // 设置禁止添加好友的来源
    public static final String disAddFriendSourceUrl =
            ServerUrls.baseUrlSlash + "account/setDisAddFriendSource";
    /**
     * This is the only endpoint under relation/ instead of account/, and both getPrivacyList and
     * getPrivacyContacts reach it.
     */
    public static final String privacyListUrl =
            ServerUrls.baseUrlSlash + "relation/getPrivacyList";
    // 发送验证码
    public static final String sendSafeCodeUrl = ServerUrls.baseUrlSlash + "account/sendDependSafeCode";
    // 设置防御状态
    public static final String defendAccountUrl = ServerUrls.baseUrlSlash + "account/defendAccount";
    // 设置撤销防御状态
    public static final String undefendAccountUrl = ServerUrls.baseUrlSlash + "account/undefendAccount";
    // 查看设备列表
    public static final String findDeviceUrl = ServerUrls.baseUrlSlash + "account/findDeviceView";
    // 删除设备
    public static final String deleteDeviceUrl = ServerUrls.baseUrlSlash + "account/deleteDevice";
    // 校验原密码
    public static final String verifyPasswordUrl = ServerUrls.baseUrlSlash + "account/verityPassword";
    // 更改密码
    public static final String changePasswordUrl = ServerUrls.baseUrlSlash + "account/changePassword";

    /*******请求******/

    //是否允许通过手机号搜索标记
    public static void setDisableMobileSearch(int sign, final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // The int is sent as its decimal text, so a sign of 1 goes out as "1".
        params.putString("disableMobileSearch", sign + "");
        HttpClient.request(disableMobileSearchUrl, params, listener);
    }

    //设置是否允许通过指定来源添加好友
    public static void setDisAddFriendSource(String type, final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // String concatenation turns a null type into the text "null" instead of leaving the field
        // out.
        params.putString("disAddFriendSource", type + "");
        HttpClient.request(disAddFriendSourceUrl, params, listener);
    }

    //设置语音是否转换成文字
    public static void setAudioChangeFlag(int audioChangeFlag, final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // Unlike the other int arguments in this class, this flag goes through putInt, not as
        // text.
        params.putInt("audioChangeFlag", audioChangeFlag);
        HttpClient.request(audioChangeFlagUrl, params, listener);
    }

    //获取隐私列表
    public static void getPrivacyList(int objectId, final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // The objectId argument travels under the key "type", not under an id key.
        params.putString("type", objectId + "");
        HttpClient.request(privacyListUrl, params, listener);
    }

    //发送验证码
    public static void sendDependSafeCode(final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // No fields are added, so the endpoint gets an empty params object.
        HttpClient.request(sendSafeCodeUrl, params, listener);
    }

    public static void defendAccount(Context c, String code, final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("code", code);
        // The device id goes under mobileId, the same key deleteDevice uses to name a device.
        params.putString("mobileId", KeyboardUtil.getDeviceId(c));
        // When KeyboardUtil returns an empty device name, the fixed fallback label is sent
        // instead, so deviceName is never empty.
        params.putString("deviceName", StringUtil.isNotEmpty(KeyboardUtil.getDeviceName(c)) ?
                KeyboardUtil.getDeviceName(c) : "未知设备");
        HttpClient.request(defendAccountUrl, params, listener);
    }

    // 撤销防御状态
    public static void undefendAccount(final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        HttpClient.request(undefendAccountUrl, params, listener);
    }

    // 设备列表
    public static void findDevice(final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        HttpClient.request(findDeviceUrl, params, listener);
    }

    // 删除设备
    public static void deleteDevice(String mobileId, final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("mobileId", mobileId);
        HttpClient.request(deleteDeviceUrl, params, listener);
    }

    // 校验旧密码
    public static void verifyPassword(String password, final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // The password is added exactly as passed, with no transformation in this method.
        params.putString("password", password);
        HttpClient.request(verifyPasswordUrl, params, listener);
    }

    //更改密码
    public static void changePassword(String newPswd, String confirmPswd, String code, final RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // Both the new password and its confirmation are sent as given, with no local comparison,
        // and the code argument goes under safeCode.
        params.putString("password", newPswd);
        params.putString("confirmPwd", confirmPswd);
        params.putString("safeCode", code);
        HttpClient.request(changePasswordUrl, params, listener);
    }

    /** The people on one privacy list (the same as getPrivacyList). */
    public static void getPrivacyContacts(int objectId, final RequestListener listener) {
        getPrivacyList(objectId, listener);
    }
}
