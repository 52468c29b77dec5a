package platform;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calnonia.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.config.ServerUrls;

/** Whether the WeChat and QQ apps are on the phone, and the WeChat sign-in entry. */
public class AppInstallUtil {

    private static boolean isInstalled(Context context, String... packageNames) {
        PackageManager pm = context.getPackageManager();
        for (String name : packageNames) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public static boolean isWechatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isWechatInstalled(context);
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq", "com.tencent.tim", "com.tencent.qqlite");
    }

    /** The WeChat API of this app's id, registered. */
    public static IWXAPI createWxApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, ServerUrls.wxAppId, true);
        api.registerApp(ServerUrls.wxAppId);
        return api;
    }

    /**
     * Starts WeChat sign-in. Without WeChat on the phone the user is told so; the sign-in request
     * itself needs the WeChat SDK, which this build does not carry.
     */
    public static void startWxAuth(Context context) {
        IWXAPI api = createWxApi(context);
        if (!api.isWXAppInstalled() || !isWechatInstalled(context)) {
            ToastUtil.showToast("您还未安装微信客户端");
            return;
        }
        ToastUtil.showToast("暂不支持微信登录");
    }
}
