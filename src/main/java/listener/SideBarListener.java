package listener;

/**
 * Touches on the letter side bar. The bar reports the letter under the finger with its position
 * and height, and when touching starts or ends. Listeners implement the spelling they use; the
 * others pass on to it.
 */
public interface SideBarListener {

    /** The letter under the finger, its index on the bar and the y of its centre. */
    default void onTouchingLetterChanged(String letter, int position, float y) {
        onSideLetterChanged(letter, position, y);
    }

    default void onSideLetterChanged(String letter, int position, float y) {
    }

    /** touching is true while a finger is on the bar. */
    default void onTouchStateChanged(String letter, boolean touching) {
        onTouchingLetterChanged(letter, touching);
    }

    default void onTouchingLetterChanged(String letter, boolean touching) {
    }
}
