/*
 * Lets the user pick an attitude score from -5.0 to +5.0 on a snapping horizontal scroller and,
 * for a non-neutral score, one of five word chips. The 21 score labels are indexed by scroller
 * position, and each position maps to a group: negative for 0–9, neutral for 10, positive for
 * 11–20. A change of group cross-fades the matching frame of chips in and the old one out, using
 * 100 ms YoYo animations that are kept in a list so the next switch can stop them first.
 * currentPosition, currentGroup and selectedIndex are the shared state read by refreshSelection
 * and the public getters. setCurrentAttitude restores a saved choice without the scroll-driven
 * rules.
 */
package com.calnonia.ismpbc.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.view.discreteScrollView.DiscreteScrollView;
import com.calnonia.ismpbc.view.discreteScrollView.transform.ScaleTransformer;
import com.calnonia.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

/**
 * Acts as its own listener for scroller item changes, scroll state and chip clicks; of the
 * scroller callbacks, only the item-change and item-transform ones do any work.
 */
public class CusShowYourAttitudeView extends FrameLayout implements DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>,
        DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, View.OnClickListener {

    private View positiveFrame;
    private View negativeFrame;
    private View middleFrame;
    private TextView middleView;
    /**
     * Five chips each, added in layout order in initViews; index i of both lists is what onClick
     * matches and what selectedIndex points at.
     */
    private ArrayList<TextView> positiveViews = new ArrayList<>();
    private ArrayList<TextView> negativeViews = new ArrayList<>();
    /**
     * Animations of the switch in progress; switchAttitudeGroup stops and clears them before
     * starting new ones, so overlapping switches do not fight over the same alpha and translation.
     */
    private ArrayList<YoYo.YoYoString> animators = new ArrayList<>();

    private DiscreteScrollView scrollView;
    private AttitudeScoreAdapter adapter;
    /**
     * 21 labels in ascending order whose index is the scroller position, so index 10 is "0".
     */
    private ArrayList<String> scoreLabels = new ArrayList<>();
    /**
     * Scroller position of the chosen score and its group code as returned by groupForScore;
     * initViews seeds the position to 11.
     */
    private int currentPosition, currentGroup = 0;
    /**
     * Chip index 0–4 inside the current group; it is reset to 0 whenever scrolling moves into
     * another group.
     */
    private int selectedIndex;

    public CusShowYourAttitudeView(Context context) {
        super(context);
        initViews();
    }

    public CusShowYourAttitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusShowYourAttitudeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void onCurrentItemChanged(int position) {
        // Every reported item change goes through onScoreSelected, which ignores a repeat of the
        // stored position.
        onScoreSelected(position);
    }

    /**
     * The scroll-state callbacks are required by the listener but do nothing, so group switches
     * are driven only by item changes.
     */
    @Override
    public void onMoveStarted(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void onMoveEnded(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void onScrollSettled(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void onScrolled(float offset, int position, int positionOffsetPx, RecyclerView.ViewHolder leftViewHolder,
            RecyclerView.ViewHolder rightViewHolder) {

    }

    @Override
    public void applyItemTransform(View view, float v) {

        BaseViewHolder vh = (BaseViewHolder) scrollView.getChildViewHolder(view);
        // v is treated as the item's distance from the selected slot: saturation = max(0, (0.5 −
        // |v|) / 0.5), so v = 0 gives 1, v = ±0.25 gives 0.5, and |v| ≥ 0.5 gives 0.
        float saturation = Math.max(0, (1 - Math.abs(v) - 0.50f) / 0.50f);
        TextView scoreView = vh.getView(R.id.score);
        // Translucent glow colours follow groupForScore's split by position: 0–9 glow blue, 10
        // glows gray and 11–20 glow red.
        int red = 0x99f75f7b, blue = 0x994a81f8, gray = 0x99666666;
        int color = 0;
        if (vh.getAdapterPosition() <= 9) {
            color = blue;
        } else if (vh.getAdapterPosition() == 10) {
            color = gray;
        } else {
            color = red;
        }
        // The glow radius scales with saturation up to 13 dp, e.g. 6.5 dp at v = 0.25, and items
        // half a step or more away get no glow.
        scoreView.setShadowLayer(saturation * DimenUtils.dp2px(getContext(), 13.0f), 0, 0, color);
    }

    private void onScoreSelected(int position) {
        // Returning on an unchanged position keeps a repeated report from resetting the chip or
        // replaying animations.
        if (currentPosition == position) {
            return;
        }
        // The old group must be computed before currentPosition is overwritten.
        int oldGroup = groupForScore(currentPosition);
        int newGroup = groupForScore(position);
        currentGroup = newGroup;
        currentPosition = position;

        // Example: moving from 11 (+0.5) to 9 (-0.5) gives old group 0 and new group 2, so the
        // positive chips fade out and the negative chips fade in.
        switchAttitudeGroup(oldGroup, newGroup, true);
    }

    // 0: positive, 1: neutral, 2: negative
    private int groupForScore(int position) {
        if (position <= 9) {
            return 2;
        } else if (position <= 10) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * clickSelect true means the switch came from the scroller: same-group moves are ignored, and
     * a real group change resets the chip to index 0. With false, the caller's selectedIndex is
     * kept and the selection is repainted even when the group is unchanged; in that case no
     * animation branch matches.
     */
    private void switchAttitudeGroup(int oldGroup, int newGroup, boolean clickSelect) {
        if (oldGroup == newGroup && clickSelect) {
            return;
        }

        if (clickSelect) {
            selectedIndex = 0;
        }

        for (int i = 0; i < animators.size(); i++) {
            // stop(false) halts unfinished animations without resetting their views, so the new
            // animators start from whatever alpha and translation were reached.
            animators.get(i).stop(false);
        }
        animators.clear();

        if (oldGroup == 0 && newGroup == 1) {
            animatePositiveToNeutral();
        } else if (oldGroup == 2 && newGroup == 1) {
            animateNegativeToNeutral();
        } else if (oldGroup == 1 && newGroup == 0) {
            animateNeutralToPositive();
        } else if (oldGroup == 1 && newGroup == 2) {
            animateNeutralToNegative();
        } else if (oldGroup == 0 && newGroup == 2) {
            animatePositiveToNegative();
        } else if (oldGroup == 2 && newGroup == 0) {
            animateNegativeToPositive();
        }

        // This runs right after the animations start, so the highlight is already on the incoming
        // chips while they fade in.
        refreshSelection();
    }

    private void animatePositiveToNegative() {
        float middleX = middleView.getX();
        // Distances are measured from negative chips 0 and 1 to the middle view and reused for the
        // positive chips; abs keeps them non-negative, so the sign passed to each
        // FadeOutSlideAnimator alone sets the direction.
        float outX1 = Math.abs(negativeViews.get(0).getX() - middleX);
        float outX2 = Math.abs(negativeViews.get(1).getX() - middleX);

        YoYo.YoYoString animator = YoYo.with(new FadeOutSlideAnimator(outX1)).duration(100).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                // The frame is hidden only when the first fade-out ends, so the other outgoing
                // chips, started together with the same 100 ms duration, are not cut short.
                positiveFrame.setVisibility(View.INVISIBLE);
            }
        }).playOn(positiveViews.get(0));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(outX2)).duration(100).playOn(positiveViews.get(1));
        animators.add(animator);

        // Chips 4 and 3 mirror chips 0 and 1 with negated distances, and chip 2 below only fades
        // without sliding.
        animator = YoYo.with(new FadeOutSlideAnimator(-outX1)).duration(100).playOn(positiveViews.get(4));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(-outX2)).duration(100).playOn(positiveViews.get(3));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeOut).duration(100).playOn(positiveViews.get(2));
        animators.add(animator);

        // FadeInSlideAnimator slides each incoming chip from its current translationX back to 0,
        // undoing any offset left by an earlier fade-out of that chip.
        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                // The incoming frame is shown as its first chip starts, because none of its chips
                // can be seen while the frame is INVISIBLE.
                negativeFrame.setVisibility(View.VISIBLE);
            }
        }).playOn(negativeViews.get(0));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(negativeViews.get(1));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(negativeViews.get(4));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(negativeViews.get(3));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeIn).duration(100).playOn(negativeViews.get(2));
        animators.add(animator);

    }

    /**
     * This mirrors animatePositiveToNegative: the positive chips fade in from their leftover
     * offsets, and the negative chips slide out by the same mirrored distances.
     */
    private void animateNegativeToPositive() {
        float middleX = middleView.getX();
        float outX1 = Math.abs(negativeViews.get(0).getX() - middleX);
        float outX2 = Math.abs(negativeViews.get(1).getX() - middleX);

        YoYo.YoYoString animator = YoYo.with(new FadeInSlideAnimator()).duration(100).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                positiveFrame.setVisibility(View.VISIBLE);
            }
        }).playOn(positiveViews.get(0));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(positiveViews.get(1));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(positiveViews.get(4));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(positiveViews.get(3));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeIn).duration(100).playOn(positiveViews.get(2));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(outX1)).duration(100).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                negativeFrame.setVisibility(View.INVISIBLE);
            }
        }).playOn(negativeViews.get(0));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(outX2)).duration(100).playOn(negativeViews.get(1));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(-outX1)).duration(100).playOn(negativeViews.get(4));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(-outX2)).duration(100).playOn(negativeViews.get(3));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeOut).duration(100).playOn(negativeViews.get(2));
        animators.add(animator);
    }

    /**
     * The outgoing pattern is the same as in the group-to-group switches, with distances measured
     * from the positive chips; the single neutral label fades in without sliding.
     */
    private void animatePositiveToNeutral() {
        float middleX = middleView.getX();
        float outX1 = Math.abs(positiveViews.get(0).getX() - middleX);
        float outX2 = Math.abs(positiveViews.get(1).getX() - middleX);

        YoYo.YoYoString animator = YoYo.with(new FadeOutSlideAnimator(outX1)).duration(100).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                positiveFrame.setVisibility(View.INVISIBLE);
            }
        }).playOn(positiveViews.get(0));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(outX2)).duration(100).playOn(positiveViews.get(1));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(-outX1)).duration(100).playOn(positiveViews.get(4));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(-outX2)).duration(100).playOn(positiveViews.get(3));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeOut).duration(100).playOn(positiveViews.get(2));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeIn).duration(100).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                middleFrame.setVisibility(View.VISIBLE);
            }
        }).playOn(middleView);
        animators.add(animator);
    }

    /**
     * No distances are needed here: the incoming chips return to translationX 0 from wherever the
     * last fade-out left them, and the neutral label only fades.
     */
    private void animateNeutralToPositive() {
        YoYo.YoYoString animator = YoYo.with(new FadeInSlideAnimator()).duration(100).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                positiveFrame.setVisibility(View.VISIBLE);
            }
        }).playOn(positiveViews.get(0));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(positiveViews.get(1));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(positiveViews.get(4));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(positiveViews.get(3));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeIn).duration(100).playOn(positiveViews.get(2));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeOut).duration(100).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                // middleFrame is hidden only after its fade-out completes.
                middleFrame.setVisibility(View.INVISIBLE);
            }
        }).playOn(middleView);
        animators.add(animator);
    }

    /**
     * Same steps as animateNeutralToPositive, applied to the negative chips and frame.
     */
    private void animateNeutralToNegative() {
        YoYo.YoYoString animator = YoYo.with(new FadeInSlideAnimator()).duration(100).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                negativeFrame.setVisibility(View.VISIBLE);
            }
        }).playOn(negativeViews.get(0));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(negativeViews.get(1));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(negativeViews.get(4));
        animators.add(animator);

        animator = YoYo.with(new FadeInSlideAnimator()).duration(100).playOn(negativeViews.get(3));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeIn).duration(100).playOn(negativeViews.get(2));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeOut).duration(100).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                middleFrame.setVisibility(View.INVISIBLE);
            }
        }).playOn(middleView);
        animators.add(animator);
    }

    /**
     * The negative chips slide out by offsets measured from their own positions to the middle
     * view, while the neutral label fades in.
     */
    private void animateNegativeToNeutral() {
        float middleX = middleView.getX();
        float outX1 = Math.abs(negativeViews.get(0).getX() - middleX);
        float outX2 = Math.abs(negativeViews.get(1).getX() - middleX);

        YoYo.YoYoString animator = YoYo.with(new FadeOutSlideAnimator(outX1)).duration(100).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                negativeFrame.setVisibility(View.INVISIBLE);
            }
        }).playOn(negativeViews.get(0));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(outX2)).duration(100).playOn(negativeViews.get(1));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(-outX1)).duration(100).playOn(negativeViews.get(4));
        animators.add(animator);

        animator = YoYo.with(new FadeOutSlideAnimator(-outX2)).duration(100).playOn(negativeViews.get(3));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeOut).duration(100).playOn(negativeViews.get(2));
        animators.add(animator);

        animator = YoYo.with(Techniques.FadeIn).duration(100).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                middleFrame.setVisibility(View.VISIBLE);
            }
        }).playOn(middleView);
        animators.add(animator);
    }

    /**
     * Repaints all ten chips gray, then fills the chip at selectedIndex with its group's colour;
     * the neutral group gets no highlight. selectedIndex must be 0–4, or the list lookup throws.
     */
    private void refreshSelection() {
        for (int i = 0; i < positiveViews.size(); i++) {
            positiveViews.get(i).setBackgroundResource(R.drawable.cus_round_corner_solid_bg_gray_dbdbdb_1000dp);
        }
        for (int i = 0; i < negativeViews.size(); i++) {
            negativeViews.get(i).setBackgroundResource(R.drawable.cus_round_corner_solid_bg_gray_dbdbdb_1000dp);
        }
        if (currentGroup == 0) {
            positiveViews.get(selectedIndex).setBackgroundResource(R.drawable.cus_round_corner_solid_bg_red_f75f7b_1000dp);
        } else if (currentGroup == 2) {
            negativeViews.get(selectedIndex).setBackgroundResource(R.drawable.cus_round_corner_solid_bg_blue_4a81f8_1000dp);
        }
    }

    /**
     * Animates translationX from its current value to 0 together with alpha 0→1; reset does
     * nothing, so views keep their end state.
     */
    private class FadeInSlideAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "translationX", target.getTranslationX(), 0),
                    ObjectAnimator.ofFloat(target, "alpha", 0, 1)
            );
        }

        @Override
        public void reset(View target) {
        }
    }

    /**
     * Animates translationX from 0 to distance together with alpha 1→0; the chip stays offset and
     * transparent until a FadeInSlideAnimator brings it back.
     */
    private class FadeOutSlideAnimator extends BaseViewAnimator {
        /**
         * Signed horizontal slide in pixels; a positive value moves right.
         */
        private float distance;

        public FadeOutSlideAnimator(float distance) {
            this.distance = distance;
        }

        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "translationX", 0, distance),
                    ObjectAnimator.ofFloat(target, "alpha", 1, 0)
            );
        }

        @Override
        public void reset(View target) {

        }
    }

    /**
     * Builds the layout and the starting state: all three frames start INVISIBLE, then the
     * positive frame is shown because the initial position 11 (+0.5) falls in group 0.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_show_your_attitude, this);
        // Children may draw outside their own bounds instead of being clipped.
        setClipChildren(false);
        scrollView = findViewById(R.id.recycle_view);
        scrollView.setOffscreenItems(99);
        positiveFrame = findViewById(R.id.positive_frame);
        positiveFrame.setVisibility(View.INVISIBLE);
        negativeFrame = findViewById(R.id.negative_frame);
        negativeFrame.setVisibility(View.INVISIBLE);
        middleFrame = findViewById(R.id.middle_frame);
        middleFrame.setVisibility(View.INVISIBLE);
        middleView = findViewById(R.id.middle);
        middleView.setText(Comment.EnumScoreFlag.Neutral.getCodeStr());
        // The order here fixes the chip indices used by selectedIndex and setCurrentAttitude:
        // positive_1 is index 0, and so on up to index 4, each with the text of its score flag.
        positiveViews.add((TextView) findViewById(R.id.positive_1));
        positiveViews.get(positiveViews.size() - 1).setText(Comment.EnumScoreFlag.Agree.getCodeStr());
        positiveViews.add((TextView) findViewById(R.id.positive_2));
        positiveViews.get(positiveViews.size() - 1).setText(Comment.EnumScoreFlag.Like.getCodeStr());
        positiveViews.add((TextView) findViewById(R.id.positive_3));
        positiveViews.get(positiveViews.size() - 1).setText(Comment.EnumScoreFlag.Support.getCodeStr());
        positiveViews.add((TextView) findViewById(R.id.positive_4));
        positiveViews.get(positiveViews.size() - 1).setText(Comment.EnumScoreFlag.Believe.getCodeStr());
        positiveViews.add((TextView) findViewById(R.id.positive_5));
        positiveViews.get(positiveViews.size() - 1).setText(Comment.EnumScoreFlag.MakeSense.getCodeStr());
        negativeViews.add((TextView) findViewById(R.id.negative_1));
        negativeViews.get(negativeViews.size() - 1).setText(Comment.EnumScoreFlag.Disagree.getCodeStr());
        negativeViews.add((TextView) findViewById(R.id.negative_2));
        negativeViews.get(negativeViews.size() - 1).setText(Comment.EnumScoreFlag.Dislike.getCodeStr());
        negativeViews.add((TextView) findViewById(R.id.negative_3));
        negativeViews.get(negativeViews.size() - 1).setText(Comment.EnumScoreFlag.Oppose.getCodeStr());
        negativeViews.add((TextView) findViewById(R.id.negative_4));
        negativeViews.get(negativeViews.size() - 1).setText(Comment.EnumScoreFlag.Doubt.getCodeStr());
        negativeViews.add((TextView) findViewById(R.id.negative_5));
        negativeViews.get(negativeViews.size() - 1).setText(Comment.EnumScoreFlag.Nonsense.getCodeStr());
        // One loop covers both lists because each holds five chips.
        for (int i = 0; i < positiveViews.size(); i++) {
            positiveViews.get(i).setOnClickListener(this);
            negativeViews.get(i).setOnClickListener(this);
        }

        // The labels must stay ascending from -5.0 to +5.0 in steps of 0.5, because groupForScore
        // and applyItemTransform split by index (0–9, 10, 11–20) rather than by value.
        scoreLabels.add("-5.0");
        scoreLabels.add("-4.5");
        scoreLabels.add("-4.0");
        scoreLabels.add("-3.5");
        scoreLabels.add("-3.0");
        scoreLabels.add("-2.5");
        scoreLabels.add("-2.0");
        scoreLabels.add("-1.5");
        scoreLabels.add("-1.0");
        scoreLabels.add("-0.5");
        scoreLabels.add("0");
        scoreLabels.add("+0.5");
        scoreLabels.add("+1.0");
        scoreLabels.add("+1.5");
        scoreLabels.add("+2.0");
        scoreLabels.add("+2.5");
        scoreLabels.add("+3.0");
        scoreLabels.add("+3.5");
        scoreLabels.add("+4.0");
        scoreLabels.add("+4.5");
        scoreLabels.add("+5.0");
        adapter = new AttitudeScoreAdapter(scoreLabels);
        scrollView.setAdapter(adapter);
        scrollView.setSlideOnFling(true);
        scrollView.addOnItemChangedListener(this);
        scrollView.addScrollStateChangeListener(this);
        // The item transition time matches the 100 ms group animations.
        scrollView.setItemTransitionTimeMillis(100);
        scrollView.setSlideOnFlingThreshold(500);
        scrollView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.83f).setMaxScale(1.7f).build());
        // currentPosition is set before scrollToPosition, so if the scroller reports this item,
        // onScoreSelected finds the same position and returns.
        currentPosition = 11;
        scrollView.scrollToPosition(currentPosition);
        positiveFrame.setVisibility(View.VISIBLE);
        currentGroup = 0;
        // selectedIndex is still 0 here, so the first positive chip starts highlighted.
        refreshSelection();
    }

    @Override
    public void onClick(View v) {
        // Only the chip index is taken from the clicked view; the group stays as the scroller set
        // it, and refreshSelection paints that index in the current group's list.
        for (int i = 0; i < positiveViews.size(); i++) {
            if (v == positiveViews.get(i) || v == negativeViews.get(i)) {
                selectedIndex = i;
                refreshSelection();
                break;
            }
        }
    }

    /**
     * Shows each label as the score text, coloured by sign: positive scores red, negative scores
     * blue and zero gray.
     */
    private class AttitudeScoreAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public AttitudeScoreAdapter(List<String> data) {
            super(R.layout.item_select_attitude, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, String item) {
            final TextView scoreView = helper.getView(R.id.score);
            scoreView.setText(item);
            // Float.valueOf accepts the leading '+', so "+0.5" parses to 0.5.
            float score = Float.valueOf(item);
            if (score > 0) {
                scoreView.setTextColor(ColorUtil.getColor(CusShowYourAttitudeView.this.getContext(), R.color.public_bg_color_red_F75F7B));
            } else if (score < 0) {
                scoreView.setTextColor(ColorUtil.getColor(CusShowYourAttitudeView.this.getContext(), R.color.public_bg_color_4a82f8));
            } else {
                scoreView.setTextColor(ColorUtil.getColor(CusShowYourAttitudeView.this.getContext(), R.color.public_txt_color_666666));
            }
            scoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so a recycled holder
                    // still scrolls to the item it currently shows.
                    scrollView.smoothScrollToPosition(helper.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Returns the text of the selected chip in the current group, or the neutral label's text when
     * the group is 1.
     */
    public String getCurAttitudeStr() {
        if (currentGroup == 0) {
            return positiveViews.get(selectedIndex).getText().toString();
        } else if (currentGroup == 2) {
            return negativeViews.get(selectedIndex).getText().toString();
        } else {
            return middleView.getText().toString();
        }
    }

    /**
     * Parses the label at currentPosition, e.g. position 3 gives -3.5; any failure while reading
     * or parsing yields 0.
     */
    public float getCurScore() {
        try {
            return Float.valueOf(scoreLabels.get(currentPosition));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * score must match a label exactly: "+1.0" is found at index 12, but "1.0" is not, and with no
     * match the previous position is kept. The group comes from the sign of selectIndex, not from
     * the score, and its magnitude is a 1-based chip number, so -3 selects negative chip index 2
     * and 0 selects neutral.
     */
    public void setCurrentAttitude(String score, int selectIndex) {
        for (int i = 0; i < scoreLabels.size(); i++) {
            if (scoreLabels.get(i).equals(score)) {
                currentPosition = i;
                break;
            }
        }
        // Because the position is stored before the scroll, an item-change report for it is
        // ignored by onScoreSelected and cannot reset selectedIndex.
        scrollView.scrollToPosition(currentPosition);
        int oldGroup = currentGroup;
        // selectIndex must lie in -5..5; anything larger makes refreshSelection index past the
        // five chips.
        if (selectIndex < 0) {
            currentGroup = 2;
            selectedIndex = Math.abs(selectIndex) - 1;
        } else if (selectIndex == 0) {
            currentGroup = 1;
            selectedIndex = 0;
        } else {
            currentGroup = 0;
            selectedIndex = Math.abs(selectIndex) - 1;
        }
        // Passing false keeps the selectedIndex chosen above and repaints even when the group is
        // unchanged.
        switchAttitudeGroup(oldGroup, currentGroup, false);
    }
}
