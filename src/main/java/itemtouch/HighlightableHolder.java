package itemtouch;

/**
 * A list cell that looks different while it is picked up for dragging. Cells implement the
 * spelling they use (highlight / setHighlightBackground / setGrayBackground, and back); the
 * others pass on to it.
 */
public interface HighlightableHolder {

    /** The cell was picked up. */
    default void onItemSelected() {
        highlight();
    }

    default void highlight() {
        setHighlightBackground();
    }

    default void setHighlightBackground() {
        setGrayBackground();
    }

    default void setGrayBackground() {
    }

    /** The cell was put down. */
    default void onItemClear() {
        clearHighlight();
    }

    default void clearHighlight() {
        setNormalBackground();
    }

    default void setNormalBackground() {
        setWhiteBackground();
    }

    default void setWhiteBackground() {
    }
}
