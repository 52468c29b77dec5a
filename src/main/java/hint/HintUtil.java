package hint;

import android.util.Log;

import com.calnonia.util.ToastUtil;

public class HintUtil {

    public static void showError(String message) {
        ToastUtil.showToast(message);
    }

    /**
     * Records a tagged tip in the log; it is not shown to the user.
     */
    public static void showTip(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
