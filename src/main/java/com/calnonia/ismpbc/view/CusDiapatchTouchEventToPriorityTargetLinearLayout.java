package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;

/**
 * Once a gesture starts on the priority view, every following event of that gesture goes straight
 * to it instead of through normal child dispatch.
 */
public class CusDiapatchTouchEventToPriorityTargetLinearLayout extends LinearLayout {
    private View touchPriorityView;
    private boolean isPriorityTouching = false;

    public CusDiapatchTouchEventToPriorityTargetLinearLayout(Context context) {
        super(context);
    }

    public CusDiapatchTouchEventToPriorityTargetLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusDiapatchTouchEventToPriorityTargetLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // the first check : if the target view is touched, set the isPriorityTouching true and let the targetView to consume the other TouchEvents.
        if (touchPriorityView != null && ev.getAction() == MotionEvent.ACTION_DOWN && touchPriorityView.getVisibility() == View.VISIBLE && AbsViewHolderAdapter.isMotionEventInBounds(ev, touchPriorityView)) {
            isPriorityTouching = true;
        }
        // the second check : if targetView is touching, transfer the TouchEvent to targetView, without super.dispatchTouchEvent().
        if (isPriorityTouching) {
            // onTouchEvent is called directly, so the event keeps this layout's coordinates and
            // the priority view's own children are not dispatched to.
            touchPriorityView.onTouchEvent(ev);
            // The flag clears only on UP or CANCEL, so a gesture without either keeps routing
            // here.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                isPriorityTouching = false;
            }
            // Returning true keeps this layout receiving the rest of the gesture.
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setTouchEventPriorityView(View touchPriorityView) {
        // Null stops new DOWN events from starting priority routing.
        this.touchPriorityView = touchPriorityView;
    }

}
