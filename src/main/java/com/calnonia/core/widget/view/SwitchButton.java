/*
 * Draws its own switch in place of the CompoundButton button drawable and background, so only the
 * checked state and the view's size decide its look. The listener is also kept in a field here,
 * which lets setCheckedNoEvent detach it around setChecked and put it back. The state then changes
 * and redraws without any callback.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb. Besides setChecked, it can be set
 * without telling its listener (setCheckedNoEvent, setCheckedImmediatelyNoEvent).
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setButtonDrawable(null);
        setBackground(null);
    }

    /**
     * Rounds dp to the nearest pixel, e.g. 48 dp at density 1.33 is 63.84, plus 0.5 truncates to
     * 64.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48 x 28 dp is the wanted size; resolveSize lets an exact or smaller at-most size from
        // the parent win.
        int width = resolveSize(dp(48), widthMeasureSpec);
        int height = resolveSize(dp(28), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is capped at 48 x 28 dp and, in a larger view, right-aligned and vertically
        // centred; e.g. a 200 px wide view with a 132 px track starts it at x 68.
        float w = Math.min(getWidth(), dp(48));
        float h = Math.min(getHeight(), dp(28));
        float left = getWidth() - w;
        float top = (getHeight() - h) / 2f;
        rect.set(left, top, left + w, top + h);
        paint.setColor(isChecked() ? Color.parseColor("#6a70f8") : Color.parseColor("#e5e5e5"));
        canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
        // The thumb is inset 2 dp from the track's edge; its centre sits half a track height in
        // from the left end when off and from the right end when on.
        float radius = h / 2f - dp(2);
        float cx = isChecked() ? rect.right - h / 2f : rect.left + h / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), radius, paint);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        // Also passed to the superclass so ordinary setChecked calls still notify it.
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraw, since onDraw reads isChecked.
        invalidate();
    }

    /** Sets the state without calling the listener. */
    public void setCheckedNoEvent(boolean checked) {
        OnCheckedChangeListener saved = listener;
        // Detached through super so the field keeps the listener, ready to be restored two lines
        // below.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(saved);
    }

    /** Same as setCheckedNoEvent: the switch has no animation to skip. */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        setCheckedNoEvent(checked);
    }

    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
    }
}
