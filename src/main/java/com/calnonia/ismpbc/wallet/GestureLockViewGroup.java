/*
 * Draws a 3x3 grid of circles and tracks a finger touching them. Each point can be chosen once per
 * gesture, and lines join the points in order. When the finger lifts, finishGesture turns the
 * chosen ids into a digit string. In edit mode, the first drawing of at least four points is
 * stored and later drawings are compared with it. Otherwise the string is compared with the
 * answer, and each miss uses up one try, with the listener told the error count and when the tries
 * are gone.
 */
package com.calnonia.ismpbc.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 3x3 gesture lock. The chosen points are numbered 0 to 8, row by row; a gesture is the string of
 * their numbers. In edit mode a gesture of at least four points is drawn twice and must match;
 * otherwise it is checked against the answer, with a limited number of tries.
 */
public class GestureLockViewGroup extends View {

    public interface GestureLockListener {
        // Edit mode: the second drawing matched the first; verify mode: the drawing matched the answer.
        void onGestureEvent(boolean isSuccess);

        /**
         * Called on each miss once the remaining tries reach zero or fewer.
         */
        void onUnmatchedExceedBoundary();

        /**
         * errorTime is the number of misses so far, tryLimit minus the tries left.
         */
        void onGestureError(int errorTime);

        // Edit mode: the first drawing was long enough.
        void onFirstInputFinished(boolean matched);
    }

    private static final int COUNT = 3;
    private static final int MIN_POINTS = 4;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ArrayList<Integer> chosen = new ArrayList<Integer>();
    private float touchX;
    private float touchY;
    private boolean editMode;
    private String answer = "";
    /**
     * This stays null until an edit-mode first drawing is long enough, and it stays set
     * afterwards.
     */
    private String firstInput;
    private String chooseStr = "";
    private int tryLimit = 5;
    /**
     * Tries left; it is reset only by setUnMatchExceedBoundary.
     */
    private int mTryTimes = 5;
    private GestureLockListener listener;

    public GestureLockViewGroup(Context context) {
        super(context);
        init();
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        circlePaint.setColor(0xFFCCCCCC);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(0xFF3C8CFF);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setColor(0xFF3C8CFF);
    }

    public void setOnGestureLockViewListener(GestureLockListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Switching the mode discards any stored first drawing.
        firstInput = null;
    }

    public void setAnswer(String answer) {
        this.answer = answer == null ? "" : answer;
    }

    public void setUnMatchExceedBoundary(int times) {
        tryLimit = times;
        mTryTimes = times;
    }

    public int getmTryTimes() {
        return mTryTimes;
    }

    // The last completed gesture.
    public String getChooseStr() {
        return chooseStr;
    }

    private float cellSize() {
        // Cells are square and sized on the shorter side, so the grid stays square.
        return Math.min(getWidth(), getHeight()) / (float) COUNT;
    }

    private float centerX(int id) {
        // The grid is centred. For example, at 900x1200, the cell is 300 and id 4 (column 1, row
        // 1) lands at x 450 and y 450 + 150 = 600.
        return (id % COUNT + 0.5f) * cellSize() + (getWidth() - cellSize() * COUNT) / 2f;
    }

    private float centerY(int id) {
        return (id / COUNT + 0.5f) * cellSize() + (getHeight() - cellSize() * COUNT) / 2f;
    }

    private int hit(float x, float y) {
        // The hit radius is a third of a cell, larger than the drawn ring of a quarter cell. The
        // circles cannot overlap, so at most one id matches.
        float radius = cellSize() / 3f;
        for (int id = 0; id < COUNT * COUNT; id++) {
            float dx = x - centerX(id);
            float dy = y - centerY(id);
            if (dx * dx + dy * dy <= radius * radius) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Called with each newly chosen point.
     */
    protected void onPointChosen(int id) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch falls through to the move handling so that the point under the first
                // touch is chosen too.
                chosen.clear();
                // fall through
            case MotionEvent.ACTION_MOVE:
                int id = hit(touchX, touchY);
                // Repeated visits are ignored, so each point appears at most once in a gesture.
                if (id >= 0 && !chosen.contains(id)) {
                    chosen.add(id);
                    onPointChosen(id);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishGesture();
                break;
        }
        invalidate();
        // Returning true keeps the view receiving the move and up events.
        return true;
    }

    private void finishGesture() {
        // A touch that chose no point ends without using a try or calling the listener.
        if (chosen.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int id : chosen) {
            sb.append(id);
        }
        String gesture = sb.toString();
        chosen.clear();
        if (editMode) {
            if (firstInput == null) {
                // Ids are single digits, so the length equals the number of points.
                boolean longEnough = gesture.length() >= MIN_POINTS;
                if (longEnough) {
                    firstInput = gesture;
                }
                if (listener != null) {
                    listener.onFirstInputFinished(longEnough);
                }
            } else {
                // A miss keeps firstInput, and so does a match, so later drawings are compared
                // with the same first drawing.
                boolean matched = firstInput.equals(gesture);
                if (matched) {
                    chooseStr = gesture;
                }
                if (listener != null) {
                    listener.onGestureEvent(matched);
                }
            }
            return;
        }
        chooseStr = gesture;
        boolean matched = answer.equals(gesture);
        if (!matched) {
            // Tries drop even without a listener. With a limit of 5, the third miss leaves 2 and
            // reports error 3; the fifth and any later miss also report the boundary.
            mTryTimes--;
        }
        if (listener != null) {
            listener.onGestureEvent(matched);
            if (!matched) {
                listener.onGestureError(tryLimit - mTryTimes);
                if (mTryTimes <= 0) {
                    listener.onUnmatchedExceedBoundary();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = cellSize() / 4f;
        for (int id = 0; id < COUNT * COUNT; id++) {
            canvas.drawCircle(centerX(id), centerY(id), radius, circlePaint);
            if (chosen.contains(id)) {
                canvas.drawCircle(centerX(id), centerY(id), radius / 3f, selectedPaint);
            }
        }
        // Each consecutive pair of chosen points is joined, then a line runs from the last point
        // to the current finger position.
        for (int i = 1; i < chosen.size(); i++) {
            canvas.drawLine(centerX(chosen.get(i - 1)), centerY(chosen.get(i - 1)),
                    centerX(chosen.get(i)), centerY(chosen.get(i)), linePaint);
        }
        if (!chosen.isEmpty()) {
            int last = chosen.get(chosen.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }
}
