// Stand-in for DialogV3's dismiss listener (com.kongzue.dialog, repackaged here as
// listener.OnTipDismissListener; the library is not served).
package listener;

public interface OnTipDismissListener {
    void onDismiss();
}
