/*
 * Draws a ring whose arc follows a 0 to 100 progress value. bind stores the post and starts
 * refreshProgress, which, while the post still has id 0, reads the progress stored for the current
 * user's id and reschedules itself every 300 ms as long as that transfer is active; detaching
 * cancels the pending refresh.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.account.BaseApplication;

import com.calnonia.core.controller.TransferStateManager;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

/**
 * Ring that shows the upload progress of a post still being sent (its id is 0 until the server
 * has it). The progress is read from TransferStateManager, where the uploader writes it under the
 * account id, and redrawn until it is done.
 */
public class UpLoadProgressCircleView extends View {

    private static final long REFRESH_MS = 300;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private AldeRioPostInfo post;
    private int progress;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
        }
    };

    public UpLoadProgressCircleView(Context context) {
        super(context);
        init();
    }

    public UpLoadProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFFFFFFFF);
    }

    public void bind(AldeRioPostInfo post) {
        this.post = post;
        refreshProgress();
    }

    private void refreshProgress() {
        // Dropping any queued refresh first keeps at most one pending, even when bind is called
        // while polling.
        removeCallbacks(refresher);
        // A null post or one with a nonzero id stops polling and keeps the last drawn progress.
        if (post == null || post.getId() != 0) {
            return;
        }
        long accountId = BaseApplication.getInstance().getUserId();
        // Values outside 0 to 100 are clamped, so 130 draws a full ring and -5 an empty one.
        progress = Math.max(0, Math.min(100, TransferStateManager.getInstance().getProgressById(accountId)));
        invalidate();
        if (TransferStateManager.getInstance().isActiveById(accountId)) {
            postDelayed(refresher, REFRESH_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresher);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the stroke width keeps the stroke inside the view's bounds.
        float inset = progressPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // The arc starts at the top (-90 degrees) and sweeps clockwise; progress 25 sweeps 90
        // degrees.
        canvas.drawArc(bounds, -90, 360f * progress / 100f, false, progressPaint);
    }
}
