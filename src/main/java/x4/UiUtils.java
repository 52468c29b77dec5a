/*
 * Static helpers: showToast and showNetworkError show toasts through ToastUtil and ignore the
 * context, and log writes a debug line, with a null message logged as the text null.
 */
package x4;

import android.content.Context;
import android.util.Log;

import com.calnonia.util.ToastUtil;

public class UiUtils {

    public static void showToast(Context context, String message) {
        ToastUtil.showToast(message);
    }

    public static void showNetworkError(Context context) {
        ToastUtil.showToast("网络异常");
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
