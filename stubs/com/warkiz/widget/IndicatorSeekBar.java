// Stand-in for IndicatorSeekBar (com.warkiz.widget; the library is not served): a small working
// replacement on the platform SeekBar, with a float range min..max, built with a Builder.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    /**
     * The value is stored as one of 1000 steps of the platform SeekBar, so with min 0 and max 10
     * it moves in steps of 0.01. The library keeps its progress as a float instead.
     */
    private static final int STEPS = 1000;

    private float min;
    private float max = 100;
    private boolean progressValueFloat;
    private OnSeekChangeListener listener;

    /**
     * Only min, max, progressValueFloat, thumbDrawable, the two track colors and progress are
     * applied. The tick, thumb-text, track-size, onlyThumbDraggable and seekSmoothly settings stay
     * in the Builder unused, whereas the library draws and honors them.
     */
    IndicatorSeekBar(final Builder builder) {
        super(builder.context);
        min = builder.min;
        max = builder.max;
        progressValueFloat = builder.progressValueFloat;
        setMax(STEPS);
        if (builder.thumbDrawable != null) {
            setThumb(builder.thumbDrawable);
        }
        setProgressTintList(ColorStateList.valueOf(builder.trackProgressColor));
        setProgressBackgroundTintList(ColorStateList.valueOf(builder.trackBackgroundColor));
        setProgress(builder.progress);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    SeekParams params = new SeekParams(IndicatorSeekBar.this);
                    params.progress = getProgress();
                    params.progressFloat = getProgressFloat();
                    params.fromUser = fromUser;
                    listener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** The value in min..max. */
    public float getProgressFloat() {
        float value = min + (max - min) * super.getProgress() / STEPS;
        return progressValueFloat ? value : Math.round(value);
    }

    @Override
    public synchronized int getProgress() {
        return Math.round(min + (max - min) * super.getProgress() / STEPS);
    }

    @Override
    public synchronized void setProgress(int progress) {
        setProgress((float) progress);
    }

    public void setProgress(float progress) {
        float clamped = Math.max(min, Math.min(max, progress));
        super.setProgress(max == min ? 0 : Math.round((clamped - min) / (max - min) * STEPS));
    }

    public static class Builder {
        final Context context;
        float max = 100;
        float min;
        float progress;
        int tickCount;
        int showTickMarksType;
        Drawable thumbDrawable;
        boolean showThumbText;
        int trackProgressColor = 0xFF4285F4;
        int trackProgressSize = 2;
        int trackBackgroundColor = 0xFFD7D7D7;
        int trackBackgroundSize = 2;
        boolean onlyThumbDraggable;
        boolean seekSmoothly;
        boolean progressValueFloat;

        Builder(Context context) {
            this.context = context;
        }

        public Builder max(float max) { this.max = max; return this; }
        public Builder min(float min) { this.min = min; return this; }
        public Builder progress(float progress) { this.progress = progress; return this; }
        public Builder tickCount(int tickCount) { this.tickCount = tickCount; return this; }
        public Builder showTickMarksType(int type) { this.showTickMarksType = type; return this; }
        public Builder thumbDrawable(Drawable drawable) { this.thumbDrawable = drawable; return this; }
        public Builder showThumbText(boolean show) { this.showThumbText = show; return this; }
        public Builder trackProgressColor(int color) { this.trackProgressColor = color; return this; }
        public Builder trackProgressSize(int size) { this.trackProgressSize = size; return this; }
        public Builder trackBackgroundColor(int color) { this.trackBackgroundColor = color; return this; }
        public Builder trackBackgroundSize(int size) { this.trackBackgroundSize = size; return this; }
        public Builder onlyThumbDraggable(boolean only) { this.onlyThumbDraggable = only; return this; }
        public Builder seekSmoothly(boolean smoothly) { this.seekSmoothly = smoothly; return this; }
        public Builder progressValueFloat(boolean isFloat) { this.progressValueFloat = isFloat; return this; }

        public IndicatorSeekBar build() {
            return new IndicatorSeekBar(this);
        }
    }
}
