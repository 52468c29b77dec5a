/*
 * Shows errors as toasts through ToastUtil and writes debug logs; String.valueOf turns a null
 * message into "null".
 */
package common;

import android.util.Log;

import com.calnonia.util.ToastUtil;

public class MessageUtil {

    public static void showError(String message) {
        ToastUtil.showToast(message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
