/*
 * Adds a pull-down "second floor" panel on top of the swipe-back gesture. When the floor content
 * is scrolled to its top, dragging down inside its parent moves the floor with damped translation.
 * The floor opens once the damped pull passes DRAG_THRESHOLD and snaps back otherwise.
 * dispatchTouchEvent may re-enable interception, onInterceptTouchEvent decides whether this
 * layout, a child or the swipe-back base class owns the gesture, and onTouchEvent applies the
 * drag. The touch methods share isDragging, dragStartY, baseTranslationY and isSecondFloorShown
 * with showSecondFloor, hideSecondFloor and two frame-by-frame animators.
 * setSupportSecondFloorObject and setBottomTabHost must be called before a floor can open, since
 * the tab host is read without a null check when it opens.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TabHost;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.calnonia.plugin.pulltorefresh.library.internal.ViewCompat;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;

import app.account.BaseApplication;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * 扩展me.imid.swipebacklayout.lib.SwipeBackLayout，处理滑动返回和滑动二楼的手势冲突：
 * - 滑动二楼和向右滑动返回手势同时使用时，互相耦合
 */
public class FixedSwipeBackLayout extends SwipeBackLayout {

    /**
     * 拉出二楼的拖动阈值(100dp)
     */
    private static final int DRAG_THRESHOLD = ScreenUtil.dp2px(BaseApplication.getInstance(), 100.0F);
    /**
     * Raw finger travel that brings the damped pull up to DRAG_THRESHOLD; with 100dp at 3x density
     * (300px) this is 540px.
     */
    private static final int MAX_DRAG_RANGE = (int) (DRAG_THRESHOLD * 1.8f);

    /**
     * Must also be a View: every use casts it to View to read or set its vertical translation and
     * to find its parent.
     */
    private SupportSecondFloor secondFloor;
    private CloseFloorAnimator closeAnimator;
    private OpenFloorAnimator openAnimator;

    private View backgroundView;
    /**
     * Base vertical offset added to backgroundView's translation so the background moves together
     * with the floor.
     */
    private int floorOffset;
    private boolean enableSecondFloor = true;

    private View secondFloorParent;

    /**
     * 二楼关联的布局
     */
    private ArrayList<View> linkedViews = new ArrayList<>();
    /**
     * showAnimators and hideAnimators are paired with linkedViews by index, so each must hold at
     * least as many entries; a null entry skips that view.
     */
    private ArrayList<BaseViewAnimator> showAnimators = new ArrayList<>();
    private ArrayList<BaseViewAnimator> hideAnimators = new ArrayList<>();

    /**
     * Y where the current pull started; 0 means not yet set, and a value above 0 at release means
     * an unfinished pull that must be snapped back.
     */
    private float dragStartY = 0;
    private float downY = 0;
    /**
     * Floor translation at the moment a running close animation was grabbed, so a new pull
     * continues from there instead of jumping to 0.
     */
    private float baseTranslationY = 0;

    private boolean isDragging = false;
    private boolean isSecondFloorShown = false;

    private TabHost bottomTabHost;
    /**
     * Set from outside; while true, a downward move with the floor at its top re-enables
     * interception in dispatchTouchEvent. It is cleared on every up or cancel.
     */
    private boolean canRestoreInterceptFlag = false;

    /**
     * Last y seen while the floor sits at its top; 100000 is larger than any touch y, so the first
     * event of a gesture is never taken as a downward move.
     */
    private float lastTopY = 100000;

    public FixedSwipeBackLayout(Context context) {
        super(context);
    }

    public FixedSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Animates the floor back to translation 0 over 400ms. With haveAnim, which is used when
     * closing an opened floor, it also posts the end intent and reveals linked views with their
     * hide animators. The flag also makes CloseFloorAnimator subtract the tab host height from the
     * background offset, matching where OpenFloorAnimator left it. Without it, which is used to
     * snap back an unfinished pull, only the translation animates.
     */
    private void hideSecondFloor(SupportSecondFloor secondFloor, boolean haveAnim) {
        if (haveAnim) {
            Intent end = new Intent("FixedSwipeBackLayout_INTENT_END_SECOND_FLOOR");
            end.putExtra("VALUE_SUPPORT_SECOND_FLOOR_OBJECT", secondFloor);
            EventBus.getDefault().post(end);
            for (int i = 0; i < linkedViews.size(); i++) {
                linkedViews.get(i).setVisibility(View.VISIBLE);
                BaseViewAnimator hide = hideAnimators.get(i);
                if (hide != null) {
                    hide.setTarget(linkedViews.get(i));
                    hide.setDuration(400);
                    hide.start();
                }
            }
        }
        View sfloor = (View) secondFloor;
        // Starting from the current translation lets an interrupted pull or an opened floor close
        // smoothly from wherever it is.
        closeAnimator = new CloseFloorAnimator((int) sfloor.getTranslationY(), 0, 400, this.secondFloor, backgroundView, floorOffset, haveAnim, new FloorAnimationListener() {
            @Override
            public void onFinished() {
                // Only here is the shown flag cleared, so a close still in progress counts as
                // shown and blocks new pulls in onInterceptTouchEvent.
                isSecondFloorShown = false;
                bottomTabHost.setVisibility(View.VISIBLE);
                for (int i = 0; i < linkedViews.size(); i++) {
                    View v = linkedViews.get(i);
                    v.setVisibility(View.VISIBLE);
                }
                backgroundView.setAlpha(0);
            }

            @Override
            public void onProgress(float progress) {
                // progress is translation divided by background height; times 2.5 makes the
                // background fully opaque once the floor is 40% of that height away, e.g. progress
                // 0.2 gives alpha 0.5.
                float lerp = Math.min(1.0f, progress * 2.5f);
                backgroundView.setAlpha(lerp);
            }
        });
        sfloor.post(closeAnimator);
    }

    /**
     * Marks the floor shown and clears the drag state before animating, so the release that
     * follows in onTouchEvent sees dragStartY 0 and does not snap the floor back.
     */
    private void showSecondFloor(SupportSecondFloor secondFloor) {
        Intent start = new Intent("FixedSwipeBackLayout_INTENT_START_TO_SECOND_FLOOR");
        start.putExtra("VALUE_SUPPORT_SECOND_FLOOR_OBJECT", secondFloor);
        EventBus.getDefault().post(start);
        View sfloor = (View) secondFloor;
        this.isSecondFloorShown = true;
        dragStartY = 0;
        isDragging = false;
        for (int i = 0; i < linkedViews.size(); i++) {
            BaseViewAnimator show = showAnimators.get(i);
            if (show != null) {
                show.setTarget(linkedViews.get(i));
                show.setDuration(400);
                show.start();
            }
        }
        // The target is -floorOffset plus the tab height; the animator places the background at
        // offset minus tab height plus translation, so the background finishes at translation 0.
        openAnimator = new OpenFloorAnimator((int) sfloor.getTranslationY(), -floorOffset + bottomTabHost.getHeight(), 400, this.secondFloor, backgroundView, floorOffset, new FloorAnimationListener() {
            @Override
            public void onFinished() {
                backgroundView.setAlpha(1);
            }

            @Override
            public void onProgress(float progress) {
                float lerp = Math.min(1.0f, progress * 2.5f);
                backgroundView.setAlpha(lerp);
            }
        });
        sfloor.post(openAnimator);

    }

    /** Closes the second floor when it is open; true when it was. */
    public boolean closeSecondFloor() {
        return tryHideSecondFloor();
    }

    /**
     * 尝试隐藏二楼
     *
     * @return 二楼是否处于显示状态并开始隐藏
     */
    public boolean tryHideSecondFloor() {
        if (isSecondFloorShown) {
            hideSecondFloor(secondFloor, true);
            return true;
        }
        return false;
    }

    /**
     * 尝试隐藏二楼
     *
     * @return 二楼是否处于显示状态并开始隐藏
     */
    public boolean hideSecondFloorIfOpen() {
        if (!isSecondFloorShown) {
            return false;
        }
        hideSecondFloor(secondFloor, true);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Track the finger only while a pull could start: the floor is at its top and nothing is
        // shown or being dragged.
        if (secondFloor != null
                && !isDragging
                && !isSecondFloorShown
                && secondFloor.isScrolledToTop()) {
            // A y larger than the last one means the finger moved down; if allowed, clearing a
            // child's disallow request lets onInterceptTouchEvent run again and claim the pull.
            // Otherwise the latest y is recorded.
            if (ev.getY() > lastTopY
                    && canRestoreInterceptFlag) {
                requestDisallowInterceptTouchEvent(false);
            } else {
                lastTopY = ev.getY();
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_UP ||
                ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastTopY = 100000;
            setCanRestoreInterceptFlag(false);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any checker that wants the gesture blocks both the pull and swipe back. A checker that
        // is a View counts only when the touch is inside it, and any other checker counts
        // everywhere.
        if (!interceptCheckers.isEmpty()) {
            for (int i = 0; i < interceptCheckers.size(); i++) {
                InterceptChecker interceptChecker = interceptCheckers.get(i);

                if (interceptChecker instanceof View) {
                    // 设置了view的位置限制
                    if (RecyclerViewUtil.isInsideView(ev, (View) interceptChecker)
                            && interceptChecker.shouldIntercept()) {
                        // 位置符合且满足条件
                        return false;
                    }
                } else {
                    // 对应全局
                    if (interceptChecker.shouldIntercept()) {
                        return false;
                    }
                }
            }
        }

        if (secondFloor != null && secondFloorParent != null) {
            // #1 手势在二楼拉出时接管
            if (!isSecondFloorShown && enableSecondFloor) {
                if (isDragging) {
                    // 拦截事件
                    return true;
                }

                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!RecyclerViewUtil.isInsideView(ev, secondFloorParent)) {
                        // 不在二楼滚动容器内滚动的不拦截

                        return false;
                    }
                    // downY anchors the 20px downward slop checked on later moves.
                    downY = ev.getY();
                    // A down during the snap-back of an unfinished pull stops it and, if the floor
                    // is still displaced, resumes dragging from its current translation. During an
                    // animated close the shown flag is still true, so this branch is not reached
                    // then.
                    if (closeAnimator != null) {
                        closeAnimator.cancel();
                        baseTranslationY = ((View) secondFloor).getTranslationY();
                        if (baseTranslationY != 0) {
                            dragStartY = ev.getY();
                            isDragging = true;
                            return true;
                        }
                    }
                }
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!isDragging &&
                            !RecyclerViewUtil.isInsideView(ev, secondFloorParent)) {
                        // 不在二楼滚动容器内滚动的不拦截

                        return false;
                    }

                    // A floor that is already displaced is always taken over; otherwise the finger
                    // must be more than 20px below downY while the content is at its top, e.g.
                    // down at 400 and move to 421.
                    if (((View) secondFloor).getTranslationY() > 0) {
                        isDragging = true;
                    } else {
                        if (ev.getY() - 20 > downY) {
                            // 往下拖动
                            if (secondFloor.isScrolledToTop()) {
                                isDragging = true;
                            }
                        }
                    }
                }

                // When no pull is claimed, the base class may still take an edge swipe back.
                if (isDragging || super.onInterceptTouchEvent(ev)) {
                    // #2 手势在二楼滚动到顶部向下滑动时接管
                    // #3 手势在屏幕最左侧向右滑动时接管
                    return true;
                }
            } else {
                // #4 兼容以前的滑动
                return super.onInterceptTouchEvent(ev);
            }

        } else {
            // #5 兼容以前的滑动
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the floor is shown, touches go to swipe back only; closing goes through the hide
        // methods.
        if (isSecondFloorShown) {
            return super.onTouchEvent(ev);
        }

        if (secondFloor != null && secondFloorParent != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (!RecyclerViewUtil.isInsideView(ev, secondFloorParent)) {
                    // 不在二楼滚动容器内滚动的不拦截

                    return super.onTouchEvent(ev);
                }
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (!isDragging) {
                    // 不拦截，响应基类方法
                    return super.onTouchEvent(ev);
                }

                // Dragging above the rest position ends the pull: the floor is pinned back to 0
                // and the base class takes the remaining moves.
                if (((View) secondFloor).getTranslationY() < 0) {
                    isDragging = false;
                    ((View) secondFloor).setTranslationY(0);
                    backgroundView.setTranslationY(floorOffset + 0);
                    // 交给基类处理后续滑动
                    return super.onTouchEvent(ev);
                } else {
                    // The first move after a fresh intercept records the start y; after grabbing a
                    // closing floor, dragStartY was already set on down.
                    if (dragStartY == 0) {
                        dragStartY = ev.getY();
                    }
                    if (dragStartY > 0) {
                        // 根据在屏幕中滑过的倍数修改对二楼的拖动量，可以有阻塞控制效果
                        float distance = ev.getY() - dragStartY;
                        if (baseTranslationY + distance >= 0) {
                            // MAX_DRAG_RANGE / DRAG_THRESHOLD is integer division and gives 1 for
                            // the 1.8 ratio, so these steps reduce to fake = distance *
                            // DRAG_THRESHOLD / MAX_DRAG_RANGE. With 300 and 540, a 270px move
                            // shows as 150px.
                            float diffMultiple = MAX_DRAG_RANGE / DRAG_THRESHOLD;
                            float fakeDistance = distance * diffMultiple / MAX_DRAG_RANGE + 1 - 1;
                            fakeDistance /= diffMultiple;
                            fakeDistance = distance - fakeDistance * (MAX_DRAG_RANGE - DRAG_THRESHOLD);
                            ((View) secondFloor).setTranslationY(baseTranslationY + fakeDistance);
                            backgroundView.setTranslationY(floorOffset + baseTranslationY + fakeDistance);
                            //restore befor drag  ->  alpha 0;  all translation -> alpha 1
                            float lerp = Math.min(1.0f, ((baseTranslationY + fakeDistance) / backgroundView.getHeight()) * 2.5f);
                            backgroundView.setAlpha(lerp);
                            // The threshold checks only the damped distance, not baseTranslationY,
                            // so even a grabbed floor needs about MAX_DRAG_RANGE of travel to
                            // open.
                            if (fakeDistance > DRAG_THRESHOLD) {
                                showSecondFloor(secondFloor);
                                return false;
                            }
                        } else {
                            ((View) secondFloor).setTranslationY(0);
                            backgroundView.setTranslationY(floorOffset + 0);
                        }
                    } else {
                        ((View) secondFloor).setTranslationY(0);
                        backgroundView.setTranslationY(floorOffset + 0);
                    }
                }
            }

            // On release an unfinished pull (dragStartY above 0) snaps back to 0 without the end
            // intent or linked-view animations.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                isDragging = false;
                if (dragStartY > 0) {
                    hideSecondFloor(secondFloor, false);
                }
                dragStartY = 0;
            }

            // Every event is consumed while a floor and its parent are set and the floor is not
            // shown.
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setBottomTabHost(TabHost tabhost) {
        bottomTabHost = tabhost;
    }

    public void setCanRestoreInterceptFlag(boolean canRestoreInterceptFlag) {
        this.canRestoreInterceptFlag = canRestoreInterceptFlag;
    }

    public void setEnableSecondFloorFunction(boolean b) {
        this.enableSecondFloor = b;
    }

    /**
     * The object must be a View; its current parent becomes the container that touches must start
     * in, and null clears it, which disables the pull.
     */
    public void setSupportSecondFloorObject(SupportSecondFloor object) {
        this.secondFloor = object;
        if (object == null) {
            setSupportSecondFloorObjectParentView(null);
        } else {
            setSupportSecondFloorObjectParentView((View) ((View) object).getParent());
        }
    }

    public void setSupportSecondFloorObjectParentView(View parent) {
        this.secondFloorParent = parent;
    }

    /**
     * 二楼滑动返回拦截手势冲突的检测接口
     */
    public interface InterceptChecker {
        boolean shouldIntercept();
    }

    /**
     * Checkers are only added, never removed, and are consulted in insertion order.
     */
    private ArrayList<InterceptChecker> interceptCheckers = new ArrayList<>();

    /**
     * 添加二楼滑动返回拦截手势冲突的检测接口
     *
     * @param checker
     */
    public void addInterceptChecker(InterceptChecker checker) {
        interceptCheckers.add(checker);
    }

    /**
     * Serializable so the object can be put into the intents posted when the floor opens and
     * closes.
     */
    public interface SupportSecondFloor extends Serializable {
        enum FLOOR_TYPE {
            FLOOR_TYPE_CALENDAR, FLOOR_TYPE_WATCH_ROOM
        }

        /**
         * 是否滑动到顶部
         */
        boolean isScrolledToTop();

        /**
         * 自动滑动到顶部
         *
         * @param callback
         */
        void scrollToTop(ScrollFinishedCallback callback);

        FLOOR_TYPE getFloorType();
    }

    public interface ScrollFinishedCallback {
        void onScrollFinished();
    }

    /**
     * Runnable that reposts itself each animation frame, moving the floor from startValue to
     * endValue on a decelerating curve and moving the background by the same amount. The first run
     * only records the start time. It stops at the end value or after cancel, calling onFinished
     * if it stops on its own. Example: from 600 to 0, halfway through 400ms the curve gives 0.75,
     * so the floor sits at 150.
     */
    final class CloseFloorAnimator implements Runnable {
        private final int startValue;
        private final int endValue;
        private final Interpolator interpolator;
        private final long duration;
        private SupportSecondFloor secondFloor;
        private View backgroundView;
        private FloorAnimationListener listener;
        private int offset;

        private boolean isRunning = true;
        private long startTime = -1L;
        /**
         * Starts at -1 so the first run, which moves nothing, does not match endValue and reposts,
         * unless endValue is -1.
         */
        private int currentTranslation = -1;
        private boolean adjustForTabHost;

        public CloseFloorAnimator(int startValue, int endValue, long duration,
                                  SupportSecondFloor secondFloor, View backgroundView, int offset,
                                  boolean adjustForTabHost, FloorAnimationListener listener) {
            this.startValue = startValue;
            this.endValue = endValue;
            this.interpolator = new DecelerateInterpolator();
            this.duration = duration;
            this.listener = listener;
            this.secondFloor = secondFloor;
            this.backgroundView = backgroundView;
            this.offset = offset;
            this.adjustForTabHost = adjustForTabHost;
        }

        /**
         * After cancel no further frame runs, so onFinished is not called.
         */
        public void cancel() {
            isRunning = false;
            removeCallbacks(this);
        }

        @Override
        public void run() {
            if (startTime == -1L) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time in thousandths of the duration, clamped to 0..1000.
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                int deltaY = Math.round((startValue - endValue)
                        * interpolator.getInterpolation(normalizedTime / 1000f));
                currentTranslation = startValue - deltaY;
                ((View) secondFloor).setTranslationY(currentTranslation);
                if (adjustForTabHost) {
                    backgroundView.setTranslationY(offset - bottomTabHost.getHeight() + currentTranslation);
                } else {
                    backgroundView.setTranslationY(offset + currentTranslation);
                }
                if (listener != null) {
                    listener.onProgress((float) currentTranslation / backgroundView.getHeight());
                }
            }
            if (isRunning && endValue != currentTranslation) {
                ViewCompat.postOnAnimation(FixedSwipeBackLayout.this, this);
            } else {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }
    }

    /**
     * Same frame loop as CloseFloorAnimator, but it has no cancel and always subtracts the tab
     * host height from the background offset.
     */
    final class OpenFloorAnimator implements Runnable {
        private final int startValue;
        private final int endValue;
        private final Interpolator interpolator;
        private final long duration;
        private FloorAnimationListener listener;
        private SupportSecondFloor secondFloor;
        private View backgroundView;
        private int offset;

        private boolean isRunning = true;
        private long startTime = -1L;
        private int currentTranslation = -1;

        public OpenFloorAnimator(int startValue, int endValue, long duration,
                                 SupportSecondFloor secondFloor, View backgroundView, int offset, FloorAnimationListener listener) {
            this.startValue = startValue;
            this.endValue = endValue;
            this.interpolator = new DecelerateInterpolator();
            this.duration = duration;
            this.listener = listener;
            this.secondFloor = secondFloor;
            this.backgroundView = backgroundView;
            this.offset = offset;
        }

        @Override
        public void run() {
            if (startTime == -1L) {
                startTime = System.currentTimeMillis();
            } else {
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                int deltaY = Math.round((startValue - endValue)
                        * interpolator.getInterpolation(normalizedTime / 1000f));
                currentTranslation = startValue - deltaY;
                ((View) secondFloor).setTranslationY(currentTranslation);
                backgroundView.setTranslationY(offset - bottomTabHost.getHeight() + currentTranslation);
                if (listener != null) {
                    listener.onProgress((float) currentTranslation / backgroundView.getHeight());
                }
            }
            if (isRunning && endValue != currentTranslation) {
                ViewCompat.postOnAnimation(FixedSwipeBackLayout.this, this);
            } else {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }
    }

    /**
     * onProgress receives the floor translation divided by the background height.
     */
    interface FloorAnimationListener {
        void onFinished();

        void onProgress(float progress);

    }
}
