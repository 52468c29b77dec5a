package listener;

/**
 * Runs when a tip or dialog has closed.
 */
public interface DismissListener extends OnTipDismissListener {
}
