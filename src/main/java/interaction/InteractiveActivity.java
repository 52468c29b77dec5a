package interaction;

/**
 * An activity that decides for itself whether app-wide dialogs may be shown over it.
 */
public interface InteractiveActivity {
    boolean isShowable();
}
