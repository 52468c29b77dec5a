package prompt;

import android.content.Context;
import android.util.Log;

import com.calnonia.util.ToastUtil;

public class PromptUtil {

    public static void show(Context context, String message) {
        ToastUtil.showToast(message);
    }

    public static void showMessage(Context context, String message) {
        ToastUtil.showToast(message);
    }

    public static void showNetworkError(Context context) {
        ToastUtil.showToast("网络异常");
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
