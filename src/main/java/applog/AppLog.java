package applog;

import android.util.Log;

import com.calnonia.util.ToastUtil;

/**
 * Short toast and debug log for the subscription-account binding screens.
 */
public class AppLog {

    public static void showMessage(String message) {
        ToastUtil.showToast(message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
