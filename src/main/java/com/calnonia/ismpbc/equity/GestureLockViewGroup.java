/*
 * Adapts the wallet gesture lock to a four-callback listener. Setting the listener wraps it in the
 * parent's GestureLockListener, which forwards gesture results, boundary overruns and first-input
 * results and drops error counts. The parent's chosen-point hook is overridden to report each
 * point id to the same listener, kept in a field for that purpose.
 */
package com.calnonia.ismpbc.equity;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wallet's gesture lock with the listener of the equity screens, which also hears each
 * chosen point.
 */
public class GestureLockViewGroup extends com.calnonia.ismpbc.wallet.GestureLockViewGroup {

    public interface OnGestureLockViewListener {
        void onBlockSelected(int cId);

        void onGestureEvent(boolean matched);

        void onFirstInput(boolean flag);

        void onUnmatchedExceedBoundary();
    }

    /**
     * Kept because onPointChosen needs it. It is null until a listener is set, so points chosen
     * before then are not reported.
     */
    private OnGestureLockViewListener viewListener;

    public GestureLockViewGroup(Context context) {
        super(context);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Setup mode: the gesture is drawn twice to set it.
    public void setSetupMode(boolean setupMode) {
        // Just switches the parent's edit mode.
        setEditMode(setupMode);
    }

    public void setOnGestureLockViewListener(final OnGestureLockViewListener listener) {
        this.viewListener = listener;
        setOnGestureLockViewListener(new GestureLockListener() {
            @Override
            public void onGestureEvent(boolean isSuccess) {
                listener.onGestureEvent(isSuccess);
            }

            @Override
            public void onUnmatchedExceedBoundary() {
                listener.onUnmatchedExceedBoundary();
            }

            @Override
            public void onGestureError(int errorTime) {
            }

            @Override
            public void onFirstInputFinished(boolean matched) {
                // The parent's first-input result is passed on unchanged as onFirstInput.
                listener.onFirstInput(matched);
            }
        });
    }

    @Override
    protected void onPointChosen(int id) {
        if (viewListener != null) {
            viewListener.onBlockSelected(id);
        }
    }
}
