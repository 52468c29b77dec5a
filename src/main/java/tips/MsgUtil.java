/*
 * Static message helpers: log writes a debug line under the tag, and showMessage, showTip and
 * showToast all show the text as a toast through ToastUtil, with showToast ignoring its context.
 */
package tips;

import android.content.Context;
import android.util.Log;

import com.calnonia.util.ToastUtil;

public class MsgUtil {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void showMessage(String message) {
        ToastUtil.showToast(message);
    }

    public static void showTip(String message) {
        ToastUtil.showToast(message);
    }

    public static void showToast(Context context, String message) {
        ToastUtil.showToast(message);
    }
}
