/*
 * Shows a two-button horizontal toggle whose labels and fixed-ratio flag come from XML attributes.
 * Exactly one side is selected at a time: currentPosition drives updateButtonStates, which swaps
 * the backgrounds and text colors of both buttons. Tapping the unselected button moves the
 * selection and then notifies the listener, while setCurrentPosition changes it without notifying.
 * When ratioFixed is set, onMeasure derives the height from the width.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.StyleableRes;

public class CustomSelectionBar extends LinearLayout {

    private Button leftButton = null;
    private Button rightButton = null;
    private Context context;
    private String leftButtonName;
    private String rightButtonName;
    private OnCustomSelectionBarClickListener clickListener;
    /**
     * Starts on the left; the constructor paints that state.
     */
    private POSITION currentPosition = POSITION.LEFT;
    /**
     * When true, onMeasure forces height to width × 100 / 963.
     */
    private boolean ratioFixed;

    private static final int selectedColorRes = ColorRes.rich_rank_selection_bar_selected;
    private static final int unselectedColorRes = ColorRes.rich_rank_selection_bar_unselected;

    public enum POSITION {
        LEFT, RIGHT
    }

    public CustomSelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read before initButtons so the buttons get their names, and the
        // TypedArray is recycled right after.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.CustomSelectionBar);
        this.leftButtonName = typedArray.getString(StyleableRes.CustomSelectionBar_leftButtonName);
        this.rightButtonName = typedArray.getString(StyleableRes.CustomSelectionBar_rightButtonName);
        this.ratioFixed = typedArray.getBoolean(StyleableRes.CustomSelectionBar_ratioFixed, false);
        typedArray.recycle();
        setOrientation(HORIZONTAL);
        initButtons();
        setupClickListeners();
        updateButtonStates();
    }

    private void initButtons() {
        leftButton = new Button(context);
        // MATCH_PARENT width with weight 1 on both buttons splits the bar's width between them
        // equally.
        LayoutParams leftParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        leftButton.setLayoutParams(leftParams);
        leftButton.setText(leftButtonName);
        // Size 14 in dip units, so the text does not follow the user's font scale.
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        leftButton.setGravity(Gravity.CENTER);
        addView(leftButton);

        rightButton = new Button(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        rightButton.setLayoutParams(rightParams);
        rightButton.setText(rightButtonName);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        rightButton.setGravity(Gravity.CENTER);
        addView(rightButton);
    }

    private void updateButtonStates() {
        if(currentPosition == POSITION.LEFT){
            leftButton.setBackgroundResource(DrawableRes.btn_hon_slide_left_selected3);
            rightButton.setBackgroundResource(DrawableRes.btn_hon_slide_right_unselect3);
            leftButton.setTextColor(getResources().getColor(selectedColorRes));
            rightButton.setTextColor(getResources().getColor(unselectedColorRes));
        }else{
            leftButton.setBackgroundResource(DrawableRes.btn_hon_slide_left_unselect3);
            rightButton.setBackgroundResource(DrawableRes.btn_hon_slide_right_select3);
            leftButton.setTextColor(getResources().getColor(unselectedColorRes));
            rightButton.setTextColor(getResources().getColor(selectedColorRes));
        }
        // postInvalidate queues a redraw and may be called from any thread.
        this.postInvalidate();
    }

    private void setupClickListeners() {
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the side already selected does nothing and does not notify the
                // listener.
                if(currentPosition == POSITION.LEFT){
                    return;
                }
                setCurrentPosition(POSITION.LEFT);
                if(clickListener != null){
                    clickListener.onPositionSelected(currentPosition);
                }
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPosition == POSITION.RIGHT){
                    return;
                }
                setCurrentPosition(POSITION.RIGHT);
                if(clickListener != null){
                    clickListener.onPositionSelected(currentPosition);
                }
            }
        });
    }

    public POSITION getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 gives the spec's size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        // 固定宽高比 963:100
        if(ratioFixed) {
            // Example: width 963 px gives 963 / (481.5 / 50) = 100 px; width 1080 px gives 112
            // after truncation.
            float width = 963f / 2;
            float height = 100f / 2;
            childHeightSize = (int) (childWidthSize / (width / height));
        }
        // The height is passed on as EXACTLY, ratio or not, so the buttons measure against it.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCurrentPosition(POSITION value) {
        // Updates the visuals only; the listener is not called here.
        currentPosition = value;
        updateButtonStates();
    }

    public void setLeftButtonName(String value) {
        leftButtonName = value;
        leftButton.setText(value);
    }

    public void setOnCustomSelectionBarClickListener(OnCustomSelectionBarClickListener value) {
        clickListener = value;
    }

    public void setRightButtonName(String value) {
        rightButtonName = value;
        rightButton.setText(value);
    }

    public interface OnCustomSelectionBarClickListener{
        void onPositionSelected(POSITION value);
    }
}
