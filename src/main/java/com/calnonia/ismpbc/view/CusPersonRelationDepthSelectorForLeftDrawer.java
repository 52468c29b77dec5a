/*
 * Vertical four-stop slider that picks a relation depth, keeps one highlighted label in step with
 * the bar, and reports the chosen SeekType to a listener. Drags, frame clicks and delayed scrolls
 * all change the bar's progress. The seek callback maps that progress to a stop index through the
 * midpoint table and hands it to selectDepth, which stores the type, notifies and animates the old
 * and new labels. The suppressSeekNotify flag is set only around the programmatic setProgress in
 * postScrollToIndex, so those quiet scrolls reach selectDepth with needNotify false. Static
 * helpers convert between SeekType, integer depth codes and stop indexes for callers.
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
import com.calnonia.ismpbc.R;
import com.calnonia.util.ScreenUtil;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;

import compat.ColorUtil;

public class CusPersonRelationDepthSelectorForLeftDrawer extends FrameLayout {

    /**
     * Declaration order matters: each constant's ordinal is its stop index, its label position and
     * its depthValues slot, so DEPTH_ALL (ordinal 3) is the top stop at progress 3.
     */
    public static enum SeekType {
        DEPTH_FOLLOW,
        DEPTH_FRIEND,
        DEPTH_LESS_THAN_5,
        DEPTH_ALL
    }

    public static interface OnSeekTypeChangeListener {
        void onSeekTypeChanged(SeekType seekType);
    }

    /**
     * Progress value of each stop, indexed by SeekType ordinal; its length sets how many midpoints
     * exist and the highest index indexForProgress can return.
     */
    private static final float[] depthValues = {0f, 1f, 2f, 3f};
    // Thresholds halfway between neighbouring depth values
    private static float[] midpoints = new float[depthValues.length];

    private IndicatorSeekBar seekBar;
    private ViewGroup indicatorFrame;

    /**
     * Labels and their clickable frames, both indexed by stop and filled in initViews in the order
     * selector_depth_1 to selector_depth_4.
     */
    private ArrayList<TextView> depthLabels = new ArrayList<>();
    private ArrayList<View> depthFrames = new ArrayList<>();

    /**
     * Currently selected stop; starts as DEPTH_ALL, which matches the bar's initial progress of 3.
     */
    private SeekType seekType;
    private OnSeekTypeChangeListener seekTypeListener;
    /**
     * True only while postScrollToIndex sets progress for a quiet scroll, so onSeeking passes
     * needNotify false during that call.
     */
    private boolean suppressSeekNotify;

    public CusPersonRelationDepthSelectorForLeftDrawer(Context context) {
        super(context);
        // Set before initViews, which highlights the label for this type.
        seekType = SeekType.DEPTH_ALL;
        initViews();
    }

    public CusPersonRelationDepthSelectorForLeftDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekType = SeekType.DEPTH_ALL;
        initViews();
    }

    public CusPersonRelationDepthSelectorForLeftDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        seekType = SeekType.DEPTH_ALL;
        initViews();
    }

    /**
     * Finds the stop whose half-open band from midpoints[i] up to midpoints[i+1] holds the
     * progress; anything not caught earlier, including values below 0, gets the last index. With
     * midpoints {0, 0.5, 1.5, 2.5}, progress 1.2 gives 1 and 2.7 gives 3. The position fallback is
     * reached only if midpoints is empty.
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
     * Returns the constant whose ordinal equals index, and DEPTH_ALL for any index outside 0 to 3.
     */
    private SeekType seekTypeFromIndex(int index) {
        if (index == SeekType.DEPTH_ALL.ordinal()) {
            return SeekType.DEPTH_ALL;
        } else if (index == SeekType.DEPTH_FOLLOW.ordinal()) {
            return SeekType.DEPTH_FOLLOW;
        } else if (index == SeekType.DEPTH_FRIEND.ordinal()) {
            return SeekType.DEPTH_FRIEND;
        } else if (index == SeekType.DEPTH_LESS_THAN_5.ordinal()) {
            return SeekType.DEPTH_LESS_THAN_5;
        }
        return SeekType.DEPTH_ALL;
    }

    private void initViews() {
        // Entry 0 keeps its default 0; later entries become 0.5, 1.5 and 2.5. The array is static,
        // so every instance rewrites the same values.
        for (int i = 0; i < midpoints.length; i++) {
            if (i > 0) {
                midpoints[i] = (depthValues[i] + depthValues[i - 1]) / 2f;
            }
        }

        // Inflates into this view itself, so every id looked up below must exist in that layout.
        inflate(getContext(), R.layout.layout_cus_person_relation_depth_selector_for_left_drawer, this);
        indicatorFrame = findViewById(R.id.indicator_frame);

        depthLabels.add((TextView) findViewById(R.id.selector_depth_1));
        depthLabels.add((TextView) findViewById(R.id.selector_depth_2));
        depthLabels.add((TextView) findViewById(R.id.selector_depth_3));
        depthLabels.add((TextView) findViewById(R.id.selector_depth_4));

        depthFrames.add(findViewById(R.id.selector_depth_1_frame));
        depthFrames.add(findViewById(R.id.selector_depth_2_frame));
        depthFrames.add(findViewById(R.id.selector_depth_3_frame));
        depthFrames.add(findViewById(R.id.selector_depth_4_frame));

        // Slider with the custom depth thumb, rotated to stand vertically
        seekBar = IndicatorSeekBar.with(getContext())
                .max(depthValues[3])
                .min(0)
                .progress(depthValues[depthValues.length - 1])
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

        // Rotating by -90 degrees turns the 150dp by 20dp bar upright, with its maximum end at the
        // top.
        seekBar.setRotation(-90);
        indicatorFrame.addView(seekBar, ScreenUtil.dp2px(getContext(), 150), ScreenUtil.dp2px(getContext(), 20));

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The listener is notified on every seek event not raised by a quiet scroll, even
                // when the stop has not changed.
                selectDepth(indexFromSeekParams(seekParams), !suppressSeekNotify, false);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // Highlights the starting label without animation; no listener is notified here.
        selectLabel(depthLabels.get(seekType.ordinal()), false);


        for (int i = 0; i < depthFrames.size(); i++) {
            final int index = i;
            // A click only moves the bar to the frame's stop; nothing here changes seekType
            // directly, so the selection relies on the bar's seek callback.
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
     * Maps an integer depth code to a stop index, the inverse of depthOf: 0 gives 3, -1 gives 0, 1
     * gives 1, 5 gives 2, and any other code falls back to 3 as 0 does.
     */
    public static int indexFromDepth(int depth) {
        if (depth == 0) return depthValues.length - 1;
        else if (depth == -1) return 0;
        else if (depth == 1) return 1;
        else if (depth == 5) return 2;
        else return depthValues.length - 1;
    }

    /**
     * Returns 1 for DEPTH_ALL, DEPTH_FOLLOW and DEPTH_FRIEND, and 0 for DEPTH_LESS_THAN_5 or null.
     */
    public static int depthFlag(SeekType seekType) {
        if (seekType == SeekType.DEPTH_ALL)
            return 1;
        else if (seekType == SeekType.DEPTH_FOLLOW)
            return 1;
        else if (seekType == SeekType.DEPTH_FRIEND)
            return 1;
        else if (seekType == SeekType.DEPTH_LESS_THAN_5)
            return 0;

        return 0;
    }

    /**
     * Integer depth code for a type; null yields 0, the same as DEPTH_ALL. For every type
     * indexFromDepth(depthOf(t)) equals t.ordinal(), e.g. DEPTH_LESS_THAN_5 gives 5, which maps
     * back to 2.
     */
    public static int depthOf(SeekType seekType) {
        if (seekType == SeekType.DEPTH_ALL)
            return 0;
        else if (seekType == SeekType.DEPTH_FOLLOW)
            return -1;
        else if (seekType == SeekType.DEPTH_FRIEND)
            return 1;
        else if (seekType == SeekType.DEPTH_LESS_THAN_5)
            return 5;

        return 0;
    }

    /**
     * Restores the default color and scale 1; the animated path starts from the label's current
     * scaleX rather than a fixed 1.2.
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
     * Mirror of deselectLabel: highlight color and scale 1.2, animated over 300 ms or applied at
     * once.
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
     * With needChangeSeekBar true and the bar on another stop, only the bar moves and state is
     * left to the seek callback; otherwise seekType is stored at once. The listener is called
     * whenever needNotify holds, even if the type did not change, while labels animate only on a
     * real change. When the bar is moved, index must be 0 to 3.
     */
    public void selectDepth(int index, boolean needNotify, boolean needChangeSeekBar) {
        // Compares the stop the bar currently sits on with the requested one.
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
            // Uses the old type saved above, since seekType has already been replaced.
            if (newSeekType != oldSeekType) {
                deselectLabel(depthLabels.get(oldSeekType.ordinal()), true);
                selectLabel(depthLabels.get(seekType.ordinal()), true);
            }
        }
    }

    /**
     * Quiet scroll after a fixed 500 ms delay.
     */
    public void scrollToIndex(int index) {
        scrollToIndexAfterDelay(index, 500);
    }

    public void scrollToIndexAfterDelay(int index, long duration) {
        postScrollToIndex(index, duration, false);
    }

    /**
     * After duration milliseconds, moves the bar to the stop, then calls selectDepth directly so
     * seekType and the labels are set even if the bar's callback does not fire. The flag is raised
     * only for the setProgress call and cleared right after, so later user drags notify again.
     */
    public void postScrollToIndex(int index, long duration, boolean needNotify) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                float progress = depthValues[index];
                suppressSeekNotify = !needNotify;
                seekBar.setProgress(progress);
                suppressSeekNotify = false;
                if (needNotify) {
                    selectDepth(index, true, false);
                } else {
                    selectDepth(index, false, false);
                }
            }
        }, duration);
    }

    public void setOnSeekTypeChangeListener(OnSeekTypeChangeListener listener) {
        seekTypeListener = listener;
    }

    /**
     * Scales X and Y together between the two factors so a label grows or shrinks evenly;
     * selectLabel and deselectLabel run it for 300 ms.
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
