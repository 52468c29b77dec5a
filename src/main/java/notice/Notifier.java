/*
 * Tells the user about errors and tips with toasts, and writes error text to the error log.
 */
package notice;

import android.content.Context;
import android.util.Log;

import com.calnonia.util.ToastUtil;

public class Notifier {

    /**
     * The context is not used.
     */
    public static void showError(Context context, String message) {
        ToastUtil.showToast(message);
    }

    public static void showTip(String message) {
        ToastUtil.showToast(message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
