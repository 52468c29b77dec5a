package dialog;

/**
 * A dialog or popup the application keeps one of at a time.
 */
public interface LoadingDialog {
    void show();

    void dismiss();

    boolean isShowing();
}
