/*
 * Full-size overlay holding a small entrance icon that slides out to the right when it is
 * dismissed. A touch anywhere outside the icon calls hide. A click on the icon also calls hide,
 * but only when imInfo has non-zero group and discuss ids. hide runs hideEntrance(true), which
 * starts a 100 ms translationX animation registered with an AnimationController. The expanded flag
 * is static, so it is shared by every instance, and the icon is created GONE.
 */
package com.calnonia.plugin.im;

import com.calnonia.ismpbc.R;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnonia.core.controller.AnimationController;

public class CusTopicEntranceView extends RelativeLayout {
    private IM imInfo;
    private Context context;
    private View entranceView;
    private AnimationController animController;
    private int entranceWidth;
    private long animKeyOffset;
    private static boolean expanded;

    public CusTopicEntranceView(Context context) {
        super(context);
        init(context);
    }


    public CusTopicEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusTopicEntranceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Fills the parent, so dispatchTouchEvent receives touches across the whole area around
        // the icon.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        animController = new AnimationController();
        animController.setEnabled(true);
        initEntrance();
    }

    private void initEntrance() {
        // Inflated without attaching so it can be measured first, then added by addView below.
        entranceView = LayoutInflater.from(context).inflate(R.layout.cus_topic_entrance_icon_layout, this, false);
        entranceView.setVisibility(View.GONE);
        // 以较大的上限测量，得到入口视图的实际宽度
        entranceView.measure(View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST));
        // The measured width is the slide distance, so the icon moves from 0 to entranceWidth px
        // right, exactly its own width.
        entranceWidth = entranceView.getMeasuredWidth();
        entranceView.getMeasuredHeight();
        expanded = false;
        addView(entranceView);

        entranceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored when imInfo is null or either of its ids is 0.
                if(imInfo == null || imInfo.getImGroupId() == 0 || imInfo.getDiscussId() == 0){
                    return;
                }
                hide();
            }
        });
    }

    private boolean isInsideView(MotionEvent ev, View view) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Compares the event's coordinates with the child's bounds in this view's space. Edges
        // count as inside, so x equal to getRight() is still inside.
        if(x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()){
            return false;
        }else{
            return true;
        }
    }

    private void animateHide() {
        ObjectAnimator animX = ObjectAnimator.ofFloat(entranceView, "translationX",0, entranceWidth);
        animX.setDuration(100);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animX);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting GONE here and on cancel keeps the icon hidden even if the slide is cut
                // short. translationX is left at entranceWidth.
                entranceView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                entranceView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.start();
        // The last argument is imInfo's id, or 1 without imInfo, plus animKeyOffset, which this
        // class leaves at 0.
        animController.addAnimation(animSet, entranceView,
                ((imInfo == null) ? 1 : imInfo.getImId()) + animKeyOffset);
    }

    public void hide() {
        hideEntrance(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        // Every event outside the icon calls hide, moves included, and each call starts a new
        // animation. The event is still passed on to the children.
        if(!isInsideView(ev, entranceView)){
            hide();
        }
        return super.dispatchTouchEvent(ev);
    }


    public void hideEntrance(boolean isAnimate) {
        // The flag is static, so clearing it here clears it for every instance.
        expanded = false;
        if (isAnimate) {
            animateHide();
        } else {
            entranceView.setVisibility(View.GONE);
        }
    }

}
