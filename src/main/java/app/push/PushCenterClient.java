/*
 * Builds and sends push-center requests using the signed-in account's apiCode, which is read from
 * a serialized account file in app storage. connectPushCenter assembles a JSON registration body
 * with device, network and location fields and posts it to the configured push-center address.
 * checkMobileId and pushOnlineMsg post form parameters to the main server instead. The network
 * type is cached in a static field that all instances share for the life of the process.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.location.LocationHelper;

import com.calnonia.core.model.AccountInfo;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.http.HttpKeys;
import com.calnonia.util.DeviceUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.NetworkUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TelephonyUtil;

import http.DefaultRequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

//推送中心
public class PushCenterClient {
    public static final String TAG = "IPC-" + PushCenterClient.class.getSimpleName();
    // Every environment reads the push-center address from the setting (PushCenterConfig).
    public static final String PUSH_CENTER_URL = PushCenterConfig.getPushCenterUrl();

    private static final String pushBaseUrl = ServerUrls.baseUrlSlash + "account/pushOnlineMsg";
    public static final String checkMobileIdUrl = ServerUrls.baseUrlSlash + "account/checkMobileId";

    /**
     * -1 means unknown; only a non-negative result sticks, so an unknown type is looked up again
     * on the next connect.
     */
    private static int cachedNetworkType = -1;


    /**
     * Returns 0 on Wi-Fi, and 1, 2 or 3 when the telephony helper reports that same string;
     * anything else, including an empty value, gives -1.
     */
    private int getNetworkType(Context context) {
        if (NetworkUtil.isConnectedWifi(context)) {
            ToastUtil.error(TAG, "NetworkUtil.isConnectedWifi========true---");
            return 0;
        } else {
            String networkType = TelephonyUtil.getNetworkType(context);
            if (TextUtils.isEmpty(networkType)) {
                return -1;
            } else {
                if (networkType.equals("1"))
                    return 1;
                else if (networkType.equals("2"))
                    return 2;
                else if (networkType.equals("3"))
                    return 3;
            }
        }
        return -1;
    }

    public long getAccountId(Context context) {
        String filePath = context.getFilesDir().getPath() + "/";
        // The stored account record is deserialized from the files directory on each call, and
        // nothing is cached here.
        AccountInfo ai = (AccountInfo) FileUtil.readObject(filePath + "accountinfo_3");
        if (ai != null) {
            return ai.getContact().getId();
        }
        return 0;
    }

    /**
     * Returns null when no account file can be read, which makes connectPushCenter give up.
     */
    public String getApiCode(Context context) {
        String filePath = context.getFilesDir().getPath() + "/";
        AccountInfo ai = (AccountInfo) FileUtil.readObject(filePath + "accountinfo_3");
        if (ai != null) {
            return ai.getApiCode();
        }
        return null;
    }

    /**
     * 连接推送中心
     */
    public String connectPushCenter(Context context, long token) {
        try {
            JSONObject jo = new JSONObject();
            String apiCode = getApiCode(context);
            // Without an apiCode nothing is sent and the method returns null.
            if (StringUtil.isEmpty(apiCode))
                return null;
            jo.put("apiCode", apiCode);
            jo.put("appId", "1005");
            jo.put("token", token);
            jo.put("deployType", 1);
            jo.put("deviceType", 1);
            jo.put("version", "4.0.0");
            String deviceToken = SharedPrefUtils.getString(context, "thirdregid", "regid", "");
            ToastUtil.debug("IPC", "newConnectPushCenter--->thirdPushSDKRegId:" + deviceToken);
            // A missing registration id is sent as an empty string rather than left out, so the
            // key is always present.
            if (StringUtil.isNotEmpty(deviceToken)) {
                jo.put("deviceToken", deviceToken);
            } else {
                jo.put("deviceToken", "");
            }
            int osType = DeviceUtil.getOsType(context);
            ToastUtil.info(TAG, "手机品牌--->" + osType);
            jo.put("osType", osType);
            try {
                if (cachedNetworkType == -1) {
                    cachedNetworkType = getNetworkType(context);
                }
                jo.put("networkType", cachedNetworkType);
            } catch (Exception e) {
                jo.put("networkType", -1);
            }

            // If either coordinate lookup fails, both fall back to -180, which replaces any
            // longitude already put.
            try {
                jo.put("lng", LocationHelper.getLongitude(context));
                jo.put("lat", LocationHelper.getLatitude(context));
            } catch (Exception e) {
                jo.put("lng", -180);
                jo.put("lat", -180);
            }
            jo.put("privateKey", "000000");
            Map<String, String> m = new HashMap<>();
            m.put("commandId", "1001");
            m.put("sequence", "1");
            m.put("version", "4.0.0");
            m.put("encode", "UTF-8");
            m.put("encrypt", "NONE");
            m.put("compress", "false");
            ToastUtil.info(TAG, "连接推送中心--->" + jo.toString());
            String res = HttpClient.postJson(PUSH_CENTER_URL, m,
                    jo.toString());
            // checkResponse runs on the raw reply before it is returned; any exception here or
            // earlier is caught below and turns into a null result.
            HttpKeys.checkResponse(res, apiCode);
            return res;
        } catch (Exception e) {
            ToastUtil.error(TAG, "connectPushCenter.Exception--->" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public String checkMobileId(Context context) {
        DefaultRequestParams drp = new DefaultRequestParams();
        drp.putString("apiCode", getApiCode(context));
        // Unlike the apiCode, the account id comes from the application object rather than from
        // the stored account file.
        drp.putLong("accountId", BaseApplication.getInstance().getUserId());
        drp.putString("mobileId", KeyboardUtil.getMobileId(context));
        return HttpClient.post(checkMobileIdUrl, drp);
    }

    public String pushOnlineMsg(Context context) {
        DefaultRequestParams drp = new DefaultRequestParams();
        drp.putString("apiCode", getApiCode(context));
        return HttpClient.post(pushBaseUrl, drp);
    }
}
