/*
 * Horizontal five-stop depth slider: the bar's progress is mapped through a midpoint table to a
 * stop index, and selectDepth stores the matching SeekType, notifies the listener and animates the
 * old and new labels. Dragging and frame clicks both change the bar, and every seek callback
 * notifies. The bar is not rotated, its top stop sits at 3.95 on a 0-to-4 track, and depthNumber
 * turns a type into a number from 1 to 5.
 */
package com.calnonia.ismpbc.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.ismpbc.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;

import compat.ColorUtil;

public class CusPersonRelationDepthSelectorForSelectChannelPopupWindow extends FrameLayout {

    /**
     * Ordinal order is the stop order: DEPTH_1 is index 0 at progress 0 and DEPTH_5 is index 4 at
     * progress 3.95.
     */
    public enum SeekType {
        DEPTH_1,
        DEPTH_2,
        DEPTH_3,
        DEPTH_4,
        DEPTH_5
    }

    public interface OnSeekTypeChangeListener {
        void onSeekTypeChanged(SeekType seekType);
    }

    /**
     * Stop positions by index; the last one is 3.95 rather than the bar's maximum of 4, giving
     * midpoints {0, 0.5, 1.5, 2.5, 3.475}.
     */
    private static final float[] depthValues = {0f, 1f, 2f, 3f, 3.95f};
    // Thresholds halfway between neighbouring depth values
    private static float[] midpoints = new float[depthValues.length];

    private IndicatorSeekBar seekBar;
    private ViewGroup indicatorFrame;

    private ArrayList<TextView> depthLabels = new ArrayList<>();
    private ArrayList<View> depthFrames = new ArrayList<>();
    private ArrayList<CusRedPointView> redPoints = new ArrayList<>();

    /**
     * Current stop, starting at DEPTH_5 to match the bar's initial progress of 3.95.
     */
    private SeekType seekType;
    private OnSeekTypeChangeListener seekTypeListener;

    public CusPersonRelationDepthSelectorForSelectChannelPopupWindow(Context context) {
        super(context);
        seekType = SeekType.DEPTH_5;
        initViews();
    }

    public CusPersonRelationDepthSelectorForSelectChannelPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekType = SeekType.DEPTH_5;
        initViews();
    }

    public CusPersonRelationDepthSelectorForSelectChannelPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        seekType = SeekType.DEPTH_5;
        initViews();
    }

    /**
     * Returns the band index i where midpoints[i] is at most progress and progress is below
     * midpoints[i+1], else the last index. Progress 3.3 gives 3, 3.6 gives 4, and negative
     * progress also gives 4.
     */
    private int indexForProgress(float progress, int position) {
        for (int i = 0; i < midpoints.length; i++) {
            if (i == midpoints.length - 1) return i;
            if (progress >= midpoints[i] && progress < midpoints[i + 1]) return i;
        }
        return position;
    }

    private int indexFromSeekParams(SeekParams seekParams) {
        return indexForProgress(seekParams.progressFloat, seekParams.progress);
    }

    /**
     * Returns the constant with this ordinal, falling back to DEPTH_5 for indexes outside 0 to 4.
     */
    private SeekType seekTypeFromIndex(int index) {
        if (index == SeekType.DEPTH_5.ordinal()) {
            return SeekType.DEPTH_5;
        } else if (index == SeekType.DEPTH_4.ordinal()) {
            return SeekType.DEPTH_4;
        } else if (index == SeekType.DEPTH_3.ordinal()) {
            return SeekType.DEPTH_3;
        } else if (index == SeekType.DEPTH_2.ordinal()) {
            return SeekType.DEPTH_2;
        } else if (index == SeekType.DEPTH_1.ordinal()) {
            return SeekType.DEPTH_1;
        }
        return SeekType.DEPTH_5;
    }

    private void initViews() {
        // Entries 1 to 4 become 0.5, 1.5, 2.5 and 3.475; entry 0 stays 0. All instances share the
        // static array.
        for (int i = 0; i < midpoints.length; i++) {
            if (i > 0) {
                midpoints[i] = (depthValues[i] + depthValues[i - 1]) / 2f;
            }
        }

        // The layout must provide indicator_frame plus five labels, five frames and five red
        // points with these ids.
        inflate(getContext(), R.layout.layout_cus_person_relation_depth_selector_for_select_channel_popup_window, this);
        indicatorFrame = findViewById(R.id.indicator_frame);

        depthLabels.add((TextView) findViewById(R.id.selector_depth_1));
        depthLabels.add((TextView) findViewById(R.id.selector_depth_2));
        depthLabels.add((TextView) findViewById(R.id.selector_depth_3));
        depthLabels.add((TextView) findViewById(R.id.selector_depth_4));
        depthLabels.add((TextView) findViewById(R.id.selector_depth_5));

        depthFrames.add(findViewById(R.id.selector_depth_1_frame));
        depthFrames.add(findViewById(R.id.selector_depth_2_frame));
        depthFrames.add(findViewById(R.id.selector_depth_3_frame));
        depthFrames.add(findViewById(R.id.selector_depth_4_frame));
        depthFrames.add(findViewById(R.id.selector_depth_5_frame));

        redPoints.add((CusRedPointView) findViewById(R.id.selector_depth_1_red_point));
        redPoints.add((CusRedPointView) findViewById(R.id.selector_depth_2_red_point));
        redPoints.add((CusRedPointView) findViewById(R.id.selector_depth_3_red_point));
        redPoints.add((CusRedPointView) findViewById(R.id.selector_depth_4_red_point));
        redPoints.add((CusRedPointView) findViewById(R.id.selector_depth_5_red_point));

        // Slider with the custom depth thumb
        seekBar = IndicatorSeekBar.with(getContext())
                .max(4f)
                .min(0)
                .progress(depthValues[depthValues.length-1])
                .tickCount(0)
                .showTickMarksType(0)
                .thumbDrawable(ColorUtil.getDrawable(getContext(), R.drawable.relation_depth_selector_thumb))
                .showThumbText(false)
                .trackProgressColor(getResources().getColor(R.color.main_blue))
                .trackProgressSize(1)
                .trackBackgroundColor(getResources().getColor(R.color.public_gray_dcdcdc))
                .trackBackgroundSize(1)
                .onlyThumbDraggable(false)
                .seekSmoothly(true)
                .progressValueFloat(true)
                .build();

        // Added with default layout params and no rotation, so the bar runs horizontally inside
        // indicator_frame.
        indicatorFrame.addView(seekBar);

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Notification is unconditional here: this view has no quiet-scroll flag.
                selectDepth(indexFromSeekParams(seekParams), true, false);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // Highlights the DEPTH_5 label without animation and without notifying.
        selectLabel(depthLabels.get(seekType.ordinal()), false);

        for (int i = 0; i < depthFrames.size(); i++) {
            final int index = i;
            // A click only sets the bar's progress; seekType and the labels follow through
            // onSeeking.
            depthFrames.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    float progress = depthValues[index];
                    seekBar.setProgress(progress);
                }
            });
        }
    }

    /**
     * Returns ordinal plus one, so DEPTH_3 gives 3; null gives 5, the same as DEPTH_5.
     */
    public static int depthNumber(SeekType seekType) {
        if (seekType == SeekType.DEPTH_1)
            return 1;
        else if (seekType == SeekType.DEPTH_2)
            return 2;
        else if (seekType == SeekType.DEPTH_3)
            return 3;
        else if (seekType == SeekType.DEPTH_4)
            return 4;
        else if (seekType == SeekType.DEPTH_5)
            return 5;

        return 5;
    }

    /**
     * Resets the color and animates the scale back to 1 from the current scaleX, or snaps there
     * when needAnimate is false.
     */
    private void deselectLabel(TextView label, boolean needAnimate) {
        label.setTextColor(getResources().getColor(R.color.blackzi));
        if (needAnimate) {
            YoYo.with(new ScaleAnimator(label.getScaleX(), 1f))
                    .duration(300)
                    .playOn(label);
        } else {
            label.setScaleX(1f);
            label.setScaleY(1f);
        }
    }

    /**
     * Highlight color and scale 1.2, animated over 300 ms or applied at once.
     */
    private void selectLabel(TextView label, boolean needAnimate) {
        label.setTextColor(getResources().getColor(R.color.main_blue));
        if (needAnimate) {
            YoYo.with(new ScaleAnimator(label.getScaleX(), 1.2f))
                    .duration(300)
                    .playOn(label);
        } else {
            label.setScaleX(1.2f);
            label.setScaleY(1.2f);
        }
    }

    /**
     * When asked to change the bar and the bar sits on a different stop, only the bar moves and
     * state is left to the seek callback. Otherwise the new type is stored, the listener hears it
     * whenever needNotify is true even if unchanged, and labels swap only on a real change.
     */
    public void selectDepth(int index, boolean needNotify, boolean needChangeSeekBar) {
        boolean inconsistent = indexForProgress(seekBar.getProgressFloat(), seekBar.getProgress()) != index;
        if (needChangeSeekBar && inconsistent) {
            float progress = depthValues[index];
            seekBar.setProgress(progress);
        } else {
            SeekType newSeekType = seekTypeFromIndex(index);
            SeekType oldSeekType = seekType;
            seekType = newSeekType;
            if (needNotify && seekTypeListener != null) {
                seekTypeListener.onSeekTypeChanged(newSeekType);
            }
            // oldSeekType was captured before seekType was overwritten, so the right label is
            // dimmed.
            if (newSeekType != oldSeekType) {
                deselectLabel(depthLabels.get(oldSeekType.ordinal()), true);
                selectLabel(depthLabels.get(seekType.ordinal()), true);
            }
        }
    }

    public void setOnSeekTypeChangeListener(OnSeekTypeChangeListener listener) {
        seekTypeListener = listener;
    }

    /**
     * Scales both axes together so labels grow or shrink evenly.
     */
    private class ScaleAnimator extends BaseViewAnimator {
        float fromScale = 0f;
        float toScale = 0f;

        public ScaleAnimator(float fromScale, float toScale) {
            this.fromScale = fromScale;
            this.toScale = toScale;
        }

        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "scaleX", fromScale, toScale)
                    , ObjectAnimator.ofFloat(target, "scaleY", fromScale, toScale));
        }
    }
}
