package app.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.calnonia.plugin.share.myShare.ShareContent;

import app.config.ServerUrls;

/**
 * Sends a ShareContent to a platform with the system's send intents: "Wechat" and
 * "WechatMoments" to WeChat, "QQ" and "QZone" to QQ, "ShortMessage" as an SMS; when the
 * platform's app is missing, or for any other platform, through the system chooser.
 */
public class ShareHelper {

    public static final String WECHAT = "Wechat";
    public static final String WECHAT_MOMENTS = "WechatMoments";
    public static final String QQ = "QQ";
    public static final String QZONE = "QZone";
    public static final String SHORT_MESSAGE = "ShortMessage";

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** The share page of an id: prefix + id. */
    public static final String SHARE_LINK_PREFIX = ServerUrls.hostUrl + "/fanrenlian/share/index.html?id=";
    public static final String shareUrlPrefix = ServerUrls.hostUrl + "/fanrenlian/invite-code/index.html?accountId=";
    public static final String defaultShareUrl = ServerUrls.hostUrl + "/fanrenlian/invite-code/index.html";
    public static final String defaultLink = ServerUrls.hostUrl + "/fanrenlian/download/index.html";
    public static final String defaultPicUrl = ServerUrls.hostUrl + "/fanrenlian/images/share_logo.png";
    public static final String PIC_URL = defaultPicUrl;

    /**
     * Shares the content to the platform. With silent the system chooser is never shown: when the
     * platform's app is missing, nothing is sent. Returns whether an app was started.
     */
    public static boolean share(Context context, String platform, boolean silent, ShareContent content) {
        if (context == null || content == null) {
            return false;
        }
        String text = buildText(platform, content);
        Intent intent;
        String targetPackage = null;
        if (SHORT_MESSAGE.equals(platform)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (!TextUtils.isEmpty(content.getTitle())) {
                intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
            }
            if (WECHAT.equals(platform) || WECHAT_MOMENTS.equals(platform)) {
                targetPackage = WECHAT_PACKAGE;
            } else if (QQ.equals(platform) || QZONE.equals(platform)) {
                targetPackage = QQ_PACKAGE;
            }
        }
        if (targetPackage != null && isInstalled(context, targetPackage)) {
            intent.setPackage(targetPackage);
        } else if (targetPackage != null && silent) {
            return false;
        } else if (targetPackage != null || !SHORT_MESSAGE.equals(platform)) {
            intent = Intent.createChooser(intent, content.getTitle());
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Title, text and link, one a line; WeChat gets its own link when there is one. */
    static String buildText(String platform, ShareContent content) {
        String link = content.getUrl();
        if ((WECHAT.equals(platform) || WECHAT_MOMENTS.equals(platform)) && !TextUtils.isEmpty(content.getWxUrl())) {
            link = content.getWxUrl();
        }
        StringBuilder sb = new StringBuilder();
        if (!SHORT_MESSAGE.equals(platform) && !TextUtils.isEmpty(content.getTitle())) {
            sb.append(content.getTitle());
        }
        if (!TextUtils.isEmpty(content.getContent())) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(content.getContent());
        }
        if (!TextUtils.isEmpty(link) && sb.indexOf(link) < 0) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(link);
        }
        return sb.toString();
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
