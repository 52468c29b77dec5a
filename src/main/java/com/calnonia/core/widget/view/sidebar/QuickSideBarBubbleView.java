package com.calnonia.core.widget.view.sidebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The big letter shown beside the side index while it is touched, at the height of the touched
 * letter.
 */
public class QuickSideBarBubbleView extends TextView {

    private float offset;

    public QuickSideBarBubbleView(Context context) {
        super(context);
        init();
    }

    public QuickSideBarBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#996a70f8"));
        setBackground(bg);
    }

    public void setLetter(String letter) {
        setText(letter);
    }

    public void showLetter(String letter) {
        setLetter(letter);
    }

    /** The star of the often contacted people. */
    public void showStar() {
        setText("★");
    }

    /** Added to every y given, for a bubble whose parent starts above the index. */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    /** Centres the bubble at the y (in the index's coordinates). */
    public void setPositionY(float y) {
        setTranslationY(y + offset - getHeight() / 2f);
    }

    public void setBubbleY(float y) {
        setPositionY(y);
    }

    public void updatePosition(float y) {
        setPositionY(y);
    }
}
