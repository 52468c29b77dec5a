/*
 * Lets a drag on a list card start that card's swipe by hand. Once bindTouchHelper has given it
 * the list's ItemTouchHelper and the card's holder, each move that onInterceptTouchEvent sees
 * calls startSwipe for that holder.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Root of a swipeable card: a touch on it starts the swipe of its card through the list's touch
 * helper.
 */
public class CardSwipeRootLinearLayout extends LinearLayout {

    private ItemTouchHelper touchHelper;
    private BaseViewHolder holder;

    public CardSwipeRootLinearLayout(Context context) {
        super(context);
    }

    public CardSwipeRootLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindTouchHelper(ItemTouchHelper touchHelper, BaseViewHolder holder) {
        this.touchHelper = touchHelper;
        this.holder = holder;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Until bindTouchHelper runs, moves pass through with no swipe. Only ACTION_MOVE starts a
        // swipe, so a plain tap never does. The parent's return value is kept, so children still
        // receive the gesture.
        if (event.getAction() == MotionEvent.ACTION_MOVE && touchHelper != null && holder != null) {
            touchHelper.startSwipe(holder);
        }
        return super.onInterceptTouchEvent(event);
    }
}
