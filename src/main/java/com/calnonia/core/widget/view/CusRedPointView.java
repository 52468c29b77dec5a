package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Unread badge: hidden for 0, a small dot in point mode, otherwise the count (99+ above 99) on a
 * circle, or on an oval when it has two or more digits. Subclasses change the look by giving
 * their own background drawables and text colour.
 */
public class CusRedPointView extends TextView {

    /** Mode of setCount: the number is shown. */
    public static final int MODE_COUNT = 0;
    /** Mode of setCount: only a dot is shown. */
    public static final int MODE_POINT = 1;

    protected Context context;
    private int count;
    private int backgroundColor = Color.parseColor("#ff3b30");

    public CusRedPointView(Context context) {
        super(context);
        init(context);
    }

    public CusRedPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusRedPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setSingleLine(true);
        setIncludeFontPadding(false);
        setVisibility(View.GONE);
    }

    /** Background of the dot without a number; 0 draws the default one. */
    protected int getNoCountStyleBgRes() {
        return 0;
    }

    /** Background behind a one-digit number; 0 draws the default one. */
    protected int getCircleStyleBgRes() {
        return 0;
    }

    /** Background behind a longer number; 0 draws the default one. */
    protected int getOvalStyleBgRes() {
        return 0;
    }

    protected int getTextColorInt() {
        return Color.WHITE;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void applyBackground(int res, boolean dot, boolean oval) {
        if (res != 0) {
            setBackgroundResource(res);
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(dp(9));
        if (dot) {
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setSize(dp(8), dp(8));
        } else if (!oval) {
            drawable.setShape(GradientDrawable.OVAL);
        }
        setBackground(drawable);
    }

    public int getCount() {
        return count;
    }

    /**
     * Shows count in the mode (MODE_COUNT: the number, MODE_POINT: a dot); 0 or less hides the
     * badge.
     */
    public void setCount(int count, int mode) {
        this.count = count;
        if (count <= 0) {
            setText("");
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        setTextColor(getTextColorInt());
        if (mode == MODE_POINT) {
            setText("");
            setMinWidth(dp(8));
            setMinHeight(dp(8));
            applyBackground(getNoCountStyleBgRes(), true, false);
            return;
        }
        String text = count > 99 ? "99+" : String.valueOf(count);
        setText(text);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        boolean oval = text.length() > 1;
        setPadding(oval ? dp(4) : 0, 0, oval ? dp(4) : 0, 0);
        applyBackground(oval ? getOvalStyleBgRes() : getCircleStyleBgRes(), false, oval);
    }

    public void setCurrentCount(int count) {
        setCount(count, MODE_COUNT);
    }

    public void showCount(int count, int mode) {
        setCount(count, mode);
    }

    public void setNumber(int count, int mode) {
        setCount(count, mode);
    }

    public void showRedPoint(int count, int mode) {
        setCount(count, mode);
    }

    /** The count on a badge of the colour (0 keeps the current colour). */
    public void update(int count, int color) {
        if (color != 0) {
            backgroundColor = color;
        }
        setCount(count, MODE_COUNT);
    }

    public void showPoint() {
        setCount(1, MODE_POINT);
    }

    public void hidePoint() {
        setCount(0, MODE_POINT);
    }
}
