package com.calnonia.plugin.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.calnonia.ismpbc.activity.WebViewAct;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.google.zxing.Result;

/**
 * What a scanned code leads to: an account (a bare id, or a page with showAccountId) opens the
 * person page; a group, watch-room or live page (homeId) opens the join confirmation, as a fan for
 * the follower page; any other web address opens in the web view; other text is shown.
 */
public class QrCodeHelper {

    private static volatile QrCodeHelper instance;

    public static QrCodeHelper getInstance() {
        if (instance == null) {
            synchronized (QrCodeHelper.class) {
                if (instance == null) {
                    instance = new QrCodeHelper();
                }
            }
        }
        return instance;
    }

    public static String personUrl(long accountId) {
        return QrcodeConfig.BASE_PERSON_URL + "?showAccountId=" + accountId;
    }

    public void handleScanResult(Activity activity, Result result, int limitType, boolean exists) {
        if (activity == null || result == null || TextUtils.isEmpty(result.getText())) {
            return;
        }
        String text = result.getText().trim();
        long digitsId = TextUtils.isDigitsOnly(text) ? parseId(text) : 0;
        if (digitsId > 0) {
            ActivityNavigator.openPersonPage(activity, digitsId);
            return;
        }
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Uri uri = Uri.parse(text);
            long accountId = parseId(uri.getQueryParameter("showAccountId"));
            if (accountId > 0) {
                ActivityNavigator.openPersonPage(activity, accountId);
                return;
            }
            long homeId = parseId(uri.getQueryParameter("homeId"));
            if (homeId > 0) {
                ActivityNavigator.openConfirmJoinHome(activity, homeId, text.startsWith(QrcodeConfig.BASE_FOLLOWER_URL));
                return;
            }
            Intent intent = new Intent(activity, WebViewAct.class);
            intent.putExtra("url", text);
            activity.startActivity(intent);
            return;
        }
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    private static long parseId(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
