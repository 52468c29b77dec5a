package feedback;

import android.content.Context;
import android.util.Log;

import com.calnonia.util.ToastUtil;

public class Feedback {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void toast(String message) {
        ToastUtil.showToast(message);
    }

    /**
     * The context is not needed: the toast is shown on the application context.
     */
    public static void toast(Context context, String message) {
        ToastUtil.showToast(message);
    }

    public static void toastMessage(String message) {
        ToastUtil.showToast(message);
    }
}
