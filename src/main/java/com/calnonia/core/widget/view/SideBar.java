/*
 * Draws a column of index letters in equal-height cells and maps the finger's y to one cell. When
 * the finger enters a new cell, it looks up the letter's first list position in the map given to
 * setIndexer or one of its aliases, scrolls a bound ListView there and reports letter, position
 * and cell centre to the listener. Lifting or cancelling clears the highlight and reports that the
 * touch ended. onDraw and onTouchEvent share touchedIndex, so the cell under the finger is drawn
 * in its own colour.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import listener.SideBarListener;

/**
 * Letter index at the side of a contact list: A to Z and "#". Touching or sliding over it tells
 * the listener the letter, the list position where that letter starts (from the index map given
 * with the data; -1 when the letter has no entry) and the y of the letter; a bound ListView
 * scrolls there by itself.
 */
public class SideBar extends View {

    protected static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Copy of LETTERS filled in init; drawing and touch mapping both follow this list, which is
     * protected and so open to subclasses.
     */
    protected final ArrayList<String> letters = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<Character, Integer> indexMap;
    private SideBarListener listener;
    private ListView listView;
    /**
     * Highlighted cell, -1 when no touch is in progress; also lets onTouchEvent report only when
     * the finger enters a different cell.
     */
    private int touchedIndex = -1;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        for (String letter : LETTERS) {
            letters.add(letter);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 sp converted to pixels with scaledDensity, so the letters follow the user's font-size
        // setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(SideBarListener listener) {
        this.listener = listener;
    }

    /** Letter to first list position; the first argument (the titles) is not used. */
    public void setIndexer(Object titles, Map<Character, Integer> indexMap) {
        // The map is held by reference, so later edits to the caller's map show up on the next
        // lookup.
        this.indexMap = indexMap;
        invalidate();
    }

    public void setIndex(Object titles, Map<Character, Integer> indexMap) {
        setIndexer(titles, indexMap);
    }

    public void setIndexData(Object titles, Map<Character, Integer> indexMap) {
        setIndexer(titles, indexMap);
    }

    public void setData(Object titles, Map<Character, Integer> indexMap) {
        setIndexer(titles, indexMap);
    }

    public void bindData(Object titles, Map<Character, Integer> indexMap) {
        setIndexer(titles, indexMap);
    }

    public void setLetters(Object titles, Map<Character, Integer> indexMap) {
        setIndexer(titles, indexMap);
    }

    public void updateLetters(Object titles, Map<Character, Integer> indexMap) {
        setIndexer(titles, indexMap);
    }

    /** The list scrolls to a touched letter's position. */
    public void bindListView(ListView listView, Map<Character, Integer> indexMap) {
        this.listView = listView;
        // Null is passed for the titles since setIndexer does not read them.
        setIndexer(null, indexMap);
    }

    /** Forgets a touch in progress. */
    public void reset() {
        touchedIndex = -1;
        invalidate();
    }

    /** The list position where the letter starts; -1 when none. */
    public int getPositionForLetter(String letter) {
        if (indexMap == null || letter == null || letter.isEmpty()) {
            return -1;
        }
        // Only the first char is looked up, so "AB" resolves like "A"; the map's keys must be the
        // same chars as the letters, e.g. '#' for the last cell.
        Integer position = indexMap.get(letter.charAt(0));
        return position == null ? -1 : position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // Equal cells, e.g. a 540 px tall view with 27 letters gives 20 px each; the baseline at
        // 0.75 of a cell puts the fourth letter (i 3) at y 75.
        float cell = getHeight() / (float) letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#6a70f8") : Color.parseColor("#666666"));
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        float cell = getHeight() / (float) letters.size();
        // y divided by cell height, then clamped, so a finger dragged past either end stays on the
        // first or last letter; e.g. with 20 px cells y 95 gives index 4 ("E") and y -30 gives -1,
        // clamped to 0.
        int index = (int) (event.getY() / cell);
        index = Math.max(0, Math.min(letters.size() - 1, index));
        String letter = letters.get(index);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Acts only when the cell changes, so a finger resting in one cell neither fires
                // repeatedly nor rescrolls the list.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    int position = getPositionForLetter(letter);
                    if (listView != null && position >= 0) {
                        // A ListView counts header rows before the adapter's rows, so their number
                        // is added to land on the letter's first row.
                        listView.setSelection(position + listView.getHeaderViewsCount());
                    }
                    if (listener != null) {
                        // The third argument is the cell's y centre in this view, e.g. 20 px cells
                        // and index 4 give 90; a letter without entries is still reported, with
                        // position -1.
                        listener.onTouchingLetterChanged(letter, position, cell * index + cell / 2f);
                        listener.onTouchStateChanged(letter, true);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the highlight; the end-of-touch report carries the letter under the
                // finger at release.
                touchedIndex = -1;
                if (listener != null) {
                    listener.onTouchStateChanged(letter, false);
                }
                invalidate();
                return true;
            default:
                // Other actions are still consumed so the view keeps receiving the rest of the
                // gesture.
                return true;
        }
    }
}
