package com.calnonia.core.http;

import android.content.Intent;
import android.text.TextUtils;

import app.account.BaseApplication;

import org.json.JSONObject;

/**
 * Names of the common request parameters and of the broadcasts the transport sends.
 */
public class HttpKeys {
    /** The session key every request carries once logged in. */
    public static final String API_CODE = "apiCode";
    public static final String apiCode = API_CODE;
    public static final String MOBILE = "mobile";
    public static final String CHANNEL_NAME = "channelName";
    public static final String VERSION_CODE = "versionCode";
    public static final String CLIENT_TYPE = "clientType";
    public static final String PROTOCOL_VERSION = "protocolVersion";

    /** The server no longer accepts the apiCode (extra "apiCode"). */
    public static final String ACTION_TOKEN_INVALID = "com.calnonia.action.http.token.invalid";
    /** An HTTP error status (extras "code", "url"). */
    public static final String ACTION_ERROR = "com.calnonia.action.http.error";
    public static final String ACTION_REQUEST_ERROR = "com.calnonia.action.http.request.error";
    public static final String ACTION_SERVER_NOTICE = "com.calnonia.action.http.server.notice";

    /** The server's text for a session it no longer knows. */
    public static final String TOKEN_INVALID_MSG = "token失效";

    /**
     * Looks at a response envelope: when it reports the session (apiCode) as no longer valid,
     * broadcasts {@link #ACTION_TOKEN_INVALID} with that apiCode. Returns false then.
     */
    public static boolean checkResponse(String response, String apiCode) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject jo = new JSONObject(response);
            if (!jo.optBoolean("ok", true) && jo.optString("msg").contains(TOKEN_INVALID_MSG)) {
                Intent intent = new Intent(ACTION_TOKEN_INVALID);
                intent.putExtra("apiCode", apiCode);
                BaseApplication.getInstance().sendBroadcast(intent);
                return false;
            }
        } catch (Exception e) {
            // not an envelope: nothing to check
        }
        return true;
    }

    /** The text shown for an HTTP error status; empty when none is to be shown. */
    public static String buildErrorMessage(String url, int code) {
        if (code >= 500) {
            return "服务器异常(" + code + ")";
        }
        if (code == 404) {
            return "请求的地址不存在";
        }
        return "";
    }
}
