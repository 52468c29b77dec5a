/*
 * Shows an error message to the user as a toast through ToastUtil.
 */
package notice;

import com.calnonia.util.ToastUtil;

public class ErrorNotice {

    public static void show(String message) {
        ToastUtil.showToast(message);
    }
}
