package m4;

import listener.OnTipDismissListener;

/**
 * Runs when a tip dialog has closed.
 */
public interface DismissCallback extends OnTipDismissListener {
}
