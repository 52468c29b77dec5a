/*
 * Combines the overlay contract with Selectable into a single type and adds no members.
 */
package app.sticker;

import selection.Selectable;

public interface Sticker extends Overlay2, Selectable {
}
