/*
 * Extends the side index with a "*" entry that can be put at the top of its letter list or taken
 * out again. The show and hide methods change the inherited letters list and redraw only when it
 * actually changed. The star and item variants, and refresh, all go through the same two methods
 * or invalidate.
 */
package com.calnonia.core.widget.view.sidebar;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.core.widget.view.SideBar;

/**
 * Side index that can also show "*" on top, for the often contacted people listed first.
 */
public class QuickSideBarView extends SideBar {

    /**
     * The entry that is inserted and removed; it is matched by equals, so only this exact string
     * counts.
     */
    public static final String OFTEN_LETTER = "*";

    public QuickSideBarView(Context context) {
        super(context);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showOftenLetter() {
        // The contains check keeps repeated calls from adding a second "*", and index 0 puts it
        // above every other letter.
        if (!letters.contains(OFTEN_LETTER)) {
            letters.add(0, OFTEN_LETTER);
            invalidate();
        }
    }

    public void hideOftenLetter() {
        // List.remove returns true only when the entry was present, so nothing is redrawn when "*"
        // was already absent.
        if (letters.remove(OFTEN_LETTER)) {
            invalidate();
        }
    }

    /**
     * Same effect as showOftenLetter.
     */
    public void showStarItem() {
        showOftenLetter();
    }

    /**
     * Same effect as hideOftenLetter.
     */
    public void hideStarItem() {
        hideOftenLetter();
    }

    /**
     * Same effect as showOftenLetter.
     */
    public void showStarLetter() {
        showOftenLetter();
    }

    /**
     * Same effect as hideOftenLetter.
     */
    public void hideStarLetter() {
        hideOftenLetter();
    }

    /** Draws the index again. */
    public void refresh() {
        // The letter list is not changed; the index is just drawn again.
        invalidate();
    }
}
