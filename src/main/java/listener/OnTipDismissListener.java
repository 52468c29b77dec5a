package listener;

/** Runs when a tip dialog has closed. */
public interface OnTipDismissListener {
    void onDismiss();
}
