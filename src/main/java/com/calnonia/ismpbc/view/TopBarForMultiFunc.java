/*
 * Draws a configurable top bar and routes its taps to one listener. The bar has three areas: a
 * left slot (round logo, mood frame, back arrow or text button), a middle strip (title tabs, a
 * search box or a timed marquee) and a right frame of action buttons. setTitleList builds one
 * container, text view and red point per title and keeps titles, titleViews, titleRedPoints and
 * titleContainers aligned by index. It also measures itemWidths, which getItemOffset uses when
 * updateSelectedTitle slides indexAnimationFrame under the chosen title; currentTabIndex remembers
 * that title. Right buttons are RightButton subclasses made by createButton from int constants,
 * and showMarquee and resetState share four fade handles that cross-fade the marquee and the title
 * strip.
 */
package com.calnonia.ismpbc.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.widget.roundRelativeLayou.RCRelativeLayout;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.FixedMarqueeView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import app.account.BaseApplication;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements both click interfaces so one onClick can dispatch the left-slot views by identity.
 * Every constructor calls initViews, so the view fields it looks up are set by the time
 * construction returns.
 */
public class TopBarForMultiFunc extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    private View rootLayout;
    private HorizontalScrollView scrollView;
    private ImageView logoView;
    private ImageView moodView;
    private View indexAnimationFrame;
    /**
     * Holds the running indicator slide so that updateSelectedTitle can stop it before a new slide
     * starts on the same view.
     */
    private YoYo.YoYoString indexAnimator;
    private FixedMarqueeView marqueeContent;
    private View marqueeFrame;
    /**
     * The four cross-fade handles are kept only so that resetState and showMarquee can stop fades
     * that are still running. Each stays null until its first fade starts, hence the null checks
     * before every stop.
     */
    private YoYo.YoYoString marqueeFadeInAnim;
    private YoYo.YoYoString marqueeFadeOutAnim;
    private YoYo.YoYoString scrollFadeInAnim;
    private YoYo.YoYoString scrollFadeOutAnim;
    private View moodFrame;
    private ImageView arrowBackView;
    /**
     * titles, titleViews, titleRedPoints and titleContainers are cleared and refilled together in
     * setTitleList, so one index names the same tab in every list.
     */
    private ArrayList<String> titles = new ArrayList<>();;
    private ArrayList<TextView> titleViews = new ArrayList<>();
    private ArrayList<View> titleContainers = new ArrayList<>();

    private RCRelativeLayout rcLayout;
    private View rcLayoutRight2Frame;
    private ImageView logoRight2View;
    private CusRedPointView logoRedPointRight2;
    private ArrayList<CusRedPointView> titleRedPoints = new ArrayList<>();
    private View underline;
    /**
     * Pixel width of each title view, measured in setTitleList. It stays null until the first
     * title list is set, and getItemOffset then falls back to a fixed 40dp per slot.
     */
    private int[] itemWidths;

    private ArrayList<RightButton> rightButtons = new ArrayList<>();
    /**
     * Index of the highlighted title, or -1 when none is highlighted. updateSelectedTitle compares
     * the requested index with it to decide whether the indicator has to move.
     */
    private int currentTabIndex = -1;
    private TopBarListener listener;
    private View.OnLongClickListener longClickListener;
    /**
     * A color resource id, not a color value. It is resolved with getColor each time a title is
     * styled, so changing it affects only titles styled afterwards, unless setTitleColor is used.
     */
    public int titleColor = R.color.blackzi;

    /**
     * Returns the middle area to title mode: the marquee frame is hidden, the title strip is
     * shown, the marquee text is stopped and the mood icon goes back to its default drawable.
     */
    private void resetState() {
        marqueeFrame.setVisibility(GONE);
        scrollView.setVisibility(VISIBLE);
        marqueeContent.stop();
        moodView.setImageResource(R.drawable.icon_person_heart_small_0);

        if (marqueeFadeInAnim != null) {
            marqueeFadeInAnim.stop();
        }
        if (marqueeFadeOutAnim != null) {
            marqueeFadeOutAnim.stop();
        }
        if (scrollFadeInAnim != null) {
            scrollFadeInAnim.stop();
        }
        if (scrollFadeOutAnim != null) {
            scrollFadeOutAnim.stop();
        }
        // A fade-out stopped part way can leave the strip partly transparent, so alpha is restored
        // after all fades are stopped. onStateEnd reads this alpha to decide whether a fade-in is
        // still needed.
        scrollView.setAlpha(1f);
    }

    /**
     * Field initializers run after the RelativeLayout super constructor, so getContext() already
     * works here. The value is in pixels and serves both as the right margin between titles and as
     * a term in the indicator offset sum.
     */
    private int itemSpacing = ScreenUtil.dp2px(getContext(), 34);
    /**
     * Bound to the looper of the thread that builds the view. Its only use is to clear
     * clickBlocked 500 ms after an accepted mood tap.
     */
    private Handler handler = new Handler();
    private boolean clickBlocked = false;
    /**
     * Reused to measure every title in setTitleList. Its size is set to 16dp in pixels, the same
     * size the title views use.
     */
    private TextPaint titlePaint = new TextPaint();

    /**
     * Slides a view along X between two pixel values of translationX. Because translation is
     * relative to the layout position, the indicator's leftMargin from setTitleList is added on
     * top of these values.
     */
    private class TranslationAnimator extends BaseViewAnimator {

        int fromX = 0;
        int toX = 0;

        public TranslationAnimator(int fromX, int toX) {
            this.fromX = fromX;
            this.toX = toX;
        }

        @Override
        protected void prepare(View view) {
            getAnimatorAgent().playTogether
                    (
                            ObjectAnimator.ofFloat(view, "translationX", fromX, toX)
                    );
        }
    }

    /**
     * Returns the translationX that puts the indicator under the title at index. With measured
     * widths it adds width plus spacing for every earlier title, then centres a 40dp slot inside
     * the chosen title. Example at 1 px per dp, spacing 34 and widths [100, 60]: index 1 gives 100
     * + 34 = 134, plus (60 − 40) / 2 = 10, so 144. The index must lie in 0..length−1, because
     * itemWidths[index] is read directly.
     */
    private int getItemOffset(int index) {

        if (itemWidths != null) {

            int x = 0;

            for (int i = 0; i < index; i++) {
                x += (itemWidths[i] + itemSpacing);
            }

            x += (itemWidths[index] - ScreenUtil.dp2px(getContext(), 40)) / 2;

            return x;
        }

        // Before any title list exists, every slot counts as 40dp wide. At 1 px per dp and spacing
        // 34, index 2 gives 2 × (40 + 34) = 148.
        return index * (ScreenUtil.dp2px(getContext(), 40) + itemSpacing);
    }

    private void initViews() {

        // Inflating with this as the root adds the layout's children straight into this view. That
        // is why later findViewById calls on the bar reach the same views.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_topbar_for_multi_func, this);

        rootLayout = view.findViewById(R.id.multi_func_topbar_root);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_scrollview);
        logoView = (ImageView) view.findViewById(R.id.logo);
        CusRedPointView logoRedPoint = (CusRedPointView) view.findViewById(R.id.left_logo_red_point);
        moodView = (ImageView) view.findViewById(R.id.mood);
        indexAnimationFrame = view.findViewById(R.id.index_animation_frame);
        marqueeFrame = view.findViewById(R.id.marquee_frame);
        marqueeContent = (FixedMarqueeView) view.findViewById(R.id.marquee_content);
        moodFrame = view.findViewById(R.id.mood_frame);
        arrowBackView = (ImageView) view.findViewById(R.id.arrow_back);
        rcLayout = (RCRelativeLayout) view.findViewById(R.id.rc_layout);
        ViewGroup leftFrame = (ViewGroup) view.findViewById(R.id.left_frame);
        underline = view.findViewById(R.id.topbar_underline);
        // The underline starts hidden, and only showUnderline makes it visible.
        underline.setVisibility(GONE);

        rcLayoutRight2Frame = view.findViewById(R.id.rc_layout_right_2_frame);
        logoRight2View = (ImageView) view.findViewById(R.id.logo_right_2);
        logoRedPointRight2 = (CusRedPointView) view.findViewById(R.id.left_logo_red_point_right_2);

        // leftButtonText is declared below this method, but as an instance field it already exists
        // when the constructors call initViews.
        leftButtonText = (TextView) view.findViewById(R.id.left_button_text);

        // These five views report to this class's onClick. setLeftIcon later replaces the logo's
        // listener, which takes the logo out of this dispatch.
        logoView.setOnClickListener(this);
        moodFrame.setOnClickListener(this);
        arrowBackView.setOnClickListener(this);
        leftButtonText.setOnClickListener(this);
        rcLayoutRight2Frame.setOnClickListener(this);
    }

    private TextView leftButtonText;

    public TopBarForMultiFunc(Context context) {
        super(context);
        initViews();
    }

    public TopBarForMultiFunc(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopBarForMultiFunc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Returns true only when names has the same length as titles and equal strings in the same
     * order. setTitleList then skips the rebuild, which keeps the current selection. Example: with
     * current ["A", "B"], ("A", "B") gives true, and ("B", "A") gives false at index 0.
     */
    private boolean isSameTitles(String... names) {

        int size = names.length;

        if (size != titles.size()) {
            return false;
        }

        for (int i = 0; i < titles.size(); i++) {
            if (!titles.get(i).equals(names[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * The code acts on the values 0 and 1. Both style titles the same way; mode 1 also hides the
     * indicator and makes the root transparent in setMode.
     */
    private int mode = 0;
    /**
     * A bar-wide switch. While it is false, scale changes are applied at once even when the caller
     * asks for animation.
     */
    private boolean animEnabled = true;

    /**
     * The animation starts from the view's current scale, not from 1.2, so a title caught
     * mid-animation shrinks back without a jump. Using & on two booleans gives the same result as
     * && here.
     */
    private void animateScaleNormal(final View v, boolean animated) {

        if (animated & animEnabled) {
            YoYo.with(new ScaleAnimator(v.getScaleX(), 1.0f)).duration(300).playOn(v);
        } else {
            v.setScaleX(1.0f);
            v.setScaleY(1.0f);
        }
    }

    /**
     * Both axes go to 1.2, the size of the selected title. The animated path also starts from the
     * current scaleX, so repeating a selection animates from 1.2 to 1.2.
     */
    private void animateScaleUp(final View v, boolean animated) {

        if (animated & animEnabled) {
            YoYo.with(new ScaleAnimator(v.getScaleX(), 1.2f)).duration(300).playOn(v);
        } else {
            v.setScaleX(1.2f);
            v.setScaleY(1.2f);
        }
    }

    /**
     * A null icon array clears the right frame. Otherwise one button is made per type constant, in
     * the given order, and setRightButtons replaces any buttons already shown.
     */
    private void buildRightButtons(int[] warn, int... rightIcons) {

        if (rightIcons == null) {
            clearRightButtons();
            return;
        }

        RightButton[] buttons = new RightButton[rightIcons.length];

        for (int i = 0; i < rightIcons.length; i++) {
            buttons[i] = RightButton.createButton(getContext(), rightIcons[i]);
        }

        setRightButtons(buttons);
    }

    //设置左侧图片
    public void setLeftIcon(final int imageId, View.OnClickListener clickListener) {
        // The caller's listener replaces this class's handler on the logo, so onLogoClick is no
        // longer reported for it. CENTER_INSIDE scales a large image down to fit and never crops
        // it.
        rcLayout.setVisibility(View.VISIBLE);
        rcLayout.setBackgroundResource(R.color.transparent);
        logoView.setVisibility(View.VISIBLE);
        logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoView.setImageResource(imageId);
        logoView.setOnClickListener(clickListener);
    }

    public interface AttachCallback {
        void onAttach(TopBarForMultiFunc bar);
    }

    /**
     * Centres the title strip in the whole bar. After the requested layout has run, it caps the
     * strip's width so the strip cannot reach under the right buttons on either side.
     */
    public void layoutTitleWithRight() {

        // Before the first layout pass, a single title is kept invisible so it is not drawn before
        // the posted run below has sized it. That run sets it visible again.
        if (scrollView.getWidth() == 0 && titleViews.size() == 1) {
            scrollView.setVisibility(INVISIBLE);
        }

        RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

        scrollLayoutParams.leftMargin = ScreenUtil.dp2px(getContext(), 0);
        scrollLayoutParams.rightMargin = ScreenUtil.dp2px(getContext(), 0);
        // An anchor of 0 removes the LEFT_OF and RIGHT_OF rules that layoutScrollForButtons sets,
        // which leaves CENTER_IN_PARENT alone to place the strip.
        scrollLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
        scrollLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
        scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        scrollView.requestLayout();

        // Posting to the strip lets the layout requested above run first, so the widths read
        // inside are the measured ones.
        scrollView.post(new Runnable() {
            @Override
            public void run() {

                scrollView.setVisibility(VISIBLE);

                ViewGroup rightButtons = (ViewGroup) findViewById(R.id.right_button_frame);
                int rightButtonsWidth = rightButtons.getWidth();
                int scrollWidth = scrollView.getWidth();

                int margin = ScreenUtil.dp2px(getContext(), 10);
                int width = KeyboardUtil.getDisplayWidth(getContext());
                // The right frame's width is reserved on both sides because the strip is centred.
                // Example: display 1080, right frame 200, margin 30 (10dp at 3 px/dp) gives a
                // limit of 1080 − 400 − 60 = 620. A strip narrower than 620 keeps WRAP_CONTENT,
                // and the method stops here.
                if (scrollWidth < width - rightButtonsWidth * 2 - margin * 2) {
                    return;
                }

                width = KeyboardUtil.getDisplayWidth(getContext()) - rightButtonsWidth * 2 - margin * 2;

                RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                scrollLayoutParams.width = width;
                scrollView.requestLayout();

                // With a single title, both the text view and the inner frame are fixed to the
                // capped width and limited to one ellipsized line. A long title then ends in an
                // ellipsis instead of running under the buttons.
                if (titleViews.size() == 1) {
                    titleViews.get(0).setSingleLine(true);
                    titleViews.get(0).setEllipsize(TextUtils.TruncateAt.END);
                    titleViews.get(0).setMaxLines(1);
                    titleViews.get(0).getLayoutParams().width = width;
                    titleViews.get(0).requestLayout();
                    BaseApplication.getInstance().onTextStyle(titleViews.get(0), width, ScreenUtil.dp2px(getContext(), 16), ScreenUtil.dp2px(getContext(), 11), 2);

                    RelativeLayout innerFrame = (RelativeLayout) findViewById(R.id.inner_frame);
                    innerFrame.getLayoutParams().width = width;
                    innerFrame.requestLayout();
                }
            }
        });
    }

    /**
     * Lays the titles out from the left, between the left frame and the right buttons.
     * layoutScrollForButtons sets the strip's anchors at once, and the posted run left-aligns each
     * title and caps the strip width.
     */
    public void layoutTitleLeft() {

        layoutScrollForButtons();

        // A zero delay still defers the run until after the current message, so the anchors set
        // above have been laid out when the widths are read.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < titleViews.size(); i++) {

                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) titleViews.get(i).getLayoutParams();
                    p.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    p.addRule(RelativeLayout.CENTER_VERTICAL);
                    p.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    titleViews.get(i).requestLayout();
                    titleViews.get(i).setGravity(Gravity.LEFT);
                    titleViews.get(i).setPivotX(0); // a left-set title grows from its left edge, not off it
                }

                scrollView.setVisibility(VISIBLE);

                ViewGroup rightButtons = (ViewGroup) findViewById(R.id.right_button_frame);
                ViewGroup leftFrame = (ViewGroup) findViewById(R.id.left_frame);
                int rightButtonsWidth = rightButtons.getWidth();
                int leftWidth = leftFrame.getWidth();
                int scrollWidth = scrollView.getWidth();

                int margin = ScreenUtil.dp2px(getContext(), 15);
                // Unlike the centred case, the left and right widths are each subtracted only
                // once, because the strip sits between them. Example: display 1080, left 150,
                // right 200, margin 45 (15dp at 3 px/dp) gives width = 730. A strip under 730 − 90
                // = 640 is left alone; a wider one is set to 1080 − 200 − 150 − 90 = 640.
                int width = KeyboardUtil.getDisplayWidth(getContext()) - leftWidth - rightButtonsWidth;
                if (scrollWidth < width - margin * 2) {
                    return;
                }

                width = KeyboardUtil.getDisplayWidth(getContext()) - rightButtonsWidth - leftWidth - margin * 2;

                RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                scrollLayoutParams.width = width;
                scrollView.requestLayout();

                if (titleViews.size() == 1) {
                    titleViews.get(0).setSingleLine(true);
                    titleViews.get(0).setEllipsize(TextUtils.TruncateAt.END);
                    titleViews.get(0).setMaxLines(1);
                    titleViews.get(0).getLayoutParams().width = width;
                    titleViews.get(0).requestLayout();
                    BaseApplication.getInstance().onTextStyle(titleViews.get(0), width, ScreenUtil.dp2px(getContext(), 16), ScreenUtil.dp2px(getContext(), 11), 2);

                    RelativeLayout innerFrame = (RelativeLayout) findViewById(R.id.inner_frame);
                    innerFrame.getLayoutParams().width = width;
                    innerFrame.requestLayout();
                }
            }
        }, 0l);
    }

    /**
     * MATCH_PARENT combined with LEFT_OF and RIGHT_OF makes the strip fill exactly the gap between
     * left_frame and right_button_frame. The 7dp right margin and 5dp inner padding keep the
     * titles off both neighbours.
     */
    public void layoutScrollForButtons() {

        RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

        scrollLayoutParams.rightMargin = ScreenUtil.dp2px(getContext(), 7);
        scrollLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_button_frame);
        scrollLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_frame);
        scrollLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        scrollView.requestLayout();

        scrollView.setPadding(ScreenUtil.dp2px(getContext(), 5), 0, ScreenUtil.dp2px(getContext(), 5), 0);
    }

    /**
     * Puts every title back to the unselected look (default typeface, 16dp, titleColor, scale 1.0)
     * so scaleSelectedTitle can then raise just one. Modes 0 and 1 share these values; any other
     * mode leaves the titles untouched.
     */
    public void updateTitleStyle(boolean animated) {

        for (int i = 0; i < titleViews.size(); i++) {

            TextView tv = titleViews.get(i);

            if (mode == 0) {
                tv.setTypeface(Typeface.DEFAULT);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(getContext().getResources().getColor(titleColor));

                animateScaleNormal(tv, animated);

            } else if (mode == 1) {
                tv.setTypeface(Typeface.DEFAULT);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(getContext().getResources().getColor(titleColor));

                animateScaleNormal(tv, animated);
            }
        }
    }

    public void setLogoRedPoint(int size, int color) {
        // Only the red point on the right-hand logo changes. The left logo's red point is found in
        // initViews but not kept in a field.
        logoRedPointRight2.update(size, color);//右侧图片红点
    }

    /**
     * Matches by button id, so every button with that id changes and an unknown id changes
     * nothing. What disabling means depends on the class: image buttons only stop being clickable,
     * and most text buttons also fade to 30% alpha.
     */
    public void setRightButtonEnabled(int id, boolean enabled) {
        for (int i = 0; i < rightButtons.size(); i++) {
            if (rightButtons.get(i).getButtonId() == id) {
                rightButtons.get(i).setEnabled(enabled);
            }
        }
    }

    public void setRightButtonIds(int[] warn, int... rightIcons) {
        buildRightButtons(warn, rightIcons);
    }

    /**
     * Each int is a RightButton type constant, not a drawable; the icon or text comes from the
     * matching button class.
     */
    public void setRightButtons(int... rightIcons) {
        buildRightButtons(null, rightIcons);
    }

    public void showUnderline() {
        underline.setVisibility(View.VISIBLE);
    }

    public void setLogoImage(int logoImgId) {
        // 15dp is passed as half the side, so by default the logo becomes a 30dp square.
        setLogoImageWithSize(logoImgId, ScreenUtil.dp2px(getContext(), 15));
    }

    public void setLogoImageWithSize(int logoImgId, int logoSize) {
        // logoSize is half the side length: 15dp gives a 30dp square. CENTER_CROP fills that
        // square and crops any overflow.
        logoView.getLayoutParams().width = logoSize * 2;
        logoView.getLayoutParams().height = logoSize * 2;
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoView.requestLayout();
        ImageLoader2.getInstance().loadResource(getContext(), logoView, logoImgId);
    }

    public void setLogoUrl(String url) {
        setLogoUrl(url, ScreenUtil.dp2px(getContext(), 15));
    }

    /**
     * Sizes the logo the same way as setLogoImageWithSize, then loads the picture from the URL
     * after ImageUrlUtil.buildImageUrl has processed it.
     */
    public void setLogoUrl(String url, int size) {
        logoView.getLayoutParams().width = size * 2;
        logoView.getLayoutParams().height = size * 2;
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoView.requestLayout();
        ImageLoader2.getInstance().loadImage(getContext(), logoView, ImageUrlUtil.buildImageUrl(url));
    }

    /**
     * Chooses between the marquee and the title strip. The marquee starts when text is non-empty,
     * endTime has not passed and interestChange is true. Examples: text "hi", an endTime an hour
     * ahead and interestChange false make the outer test false, so titles stay but the mood icon
     * changes. The same call with interestChange true starts the marquee. Empty text or a past
     * endTime ends in resetState with the default mood icon.
     */
    public void showMarquee(String text, final long endTime, boolean interestChange) {

        if ((TextUtils.isEmpty(text) || endTime <= System.currentTimeMillis()) || interestChange) {

            // If both tests read the same millisecond and endTime equals it, the outer test is
            // already true without interestChange and this test also passes, so the marquee
            // starts.
            if (!TextUtils.isEmpty(text) && endTime >= System.currentTimeMillis()) {
                moodView.setImageResource(R.drawable.feeling_wen_icon);
                scrollView.setVisibility(GONE);
                marqueeFrame.setVisibility(VISIBLE);
                marqueeFrame.setAlpha(1f);

                // Stops fades left from an earlier marquee so they cannot override the visibility
                // and alpha just set.
                if (marqueeFadeInAnim != null) {
                    marqueeFadeInAnim.stop();
                }
                if (marqueeFadeOutAnim != null) {
                    marqueeFadeOutAnim.stop();
                }
                if (scrollFadeInAnim != null) {
                    scrollFadeInAnim.stop();
                }
                if (scrollFadeOutAnim != null) {
                    scrollFadeOutAnim.stop();
                }

                marqueeContent.setTextColor(getContext().getResources().getColor(R.color.blackzi));
                marqueeContent.setTextSize(19);
                marqueeContent.setRepeatIntervalTime(1 * 60 * 1000);
                marqueeContent.setRepeatPrepareTime(58500);
                // The listener captures this call's endTime, so every later repeat is checked
                // against it until a new showMarquee call installs another listener.
                marqueeContent.setOnStateChangeListener(new FixedMarqueeView.OnStateChangeListener() {

                    @Override
                    public void onStateStart(String text) {
                        marqueeFrame.setVisibility(VISIBLE);
                        scrollView.setVisibility(GONE);
                    }

                    @Override
                    public void onStateEnd(String text) {

                        // Skips the cross-fade when the title strip is already visible at full
                        // alpha, as it is right after resetState.
                        if (scrollView.getAlpha() == 1f && scrollView.getVisibility() == VISIBLE) {
                            return;
                        }

                        // The marquee fades out and the strip fades in over the same 1500 ms. The
                        // handles are stored so that resetState or a new marquee can stop them.
                        marqueeFadeOutAnim = YoYo.with(Techniques.FadeOut).duration(1500).playOn(marqueeFrame);
                        scrollView.setVisibility(VISIBLE);
                        scrollFadeInAnim = YoYo.with(Techniques.FadeIn).duration(1500).playOn(scrollView);
                    }

                    @Override
                    public void onStateRepeat(String text) {

                        // Once endTime has passed, the next repeat returns the bar to titles
                        // instead of showing the marquee again.
                        if (System.currentTimeMillis() > endTime) {
                            resetState();
                            return;
                        }

                        // Both views are made visible first so that the marquee can fade in while
                        // the strip fades out over 1500 ms.
                        marqueeFrame.setVisibility(VISIBLE);
                        marqueeFadeInAnim = YoYo.with(Techniques.FadeIn).duration(1500).playOn(marqueeFrame);
                        scrollView.setVisibility(VISIBLE);
                        scrollFadeOutAnim = YoYo.with(Techniques.FadeOut).duration(1500).playOn(scrollView);
                    }
                });
                marqueeContent.setContent(text);


            } else {
                resetState();
            }
        } else {
            // Valid text with no interest change keeps the titles, but after resetState sets the
            // default mood icon it is switched to the feeling_wen drawable.
            resetState();

            moodView.setImageResource(R.drawable.feeling_wen_icon);
            return;
        }

    }

    public void setMsgBadge(int count, int color) {
        // Badges the MESSAGE button. Nothing happens when no such button is present.
        setBadge(RightButton.MESSAGE, count, color);
    }

    /**
     * Every right button whose id equals buttonId gets the count and color. Each button's red
     * point comes from its own layout, found in bindView.
     */
    public void setBadge(int buttonId, int count, int color) {
        for (int i = 0; i < rightButtons.size(); i++) {
            if (rightButtons.get(i).getButtonId() == buttonId) {
                rightButtons.get(i).setRedPoint(count, color);
            }
        }
    }

    public void setRingBadge(int count, int color) {
        setBadge(RightButton.RING, count, color);
    }

    public void setTitleRedPoint(int index, int count, int color) {

        try {
            // An index outside the red-point list throws inside get. The exception is caught and
            // printed, so a stale index only logs. Indices follow the titles from the last
            // setTitleList.
            titleRedPoints.get(index).update(count, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getMoodView() {
        return moodView;
    }

    /**
     * Besides clearing the background, the root is made non-clickable so that a tap on its empty
     * area is no longer handled as a click by it.
     */
    public void makeRootTransparent() {
        rootLayout.setBackgroundResource(R.color.transparent);
        rootLayout.setClickable(false);
    }

    public void showRightIcon(int imgId) {
        rcLayoutRight2Frame.setVisibility(View.VISIBLE);
        logoRight2View.setImageResource(imgId);
    }

    /**
     * Switches the left slot to an image back button. The logo and mood frame are hidden, the
     * arrow shows imgId, and a tap on it reports LEFT_BUTTON through onClick.
     */
    public void showBackIcon(int imgId) {
        arrowBackView.setVisibility(View.VISIBLE);
        arrowBackView.setImageResource(imgId);
        logoView.setVisibility(View.GONE);
        moodFrame.setVisibility(View.GONE);
        rcLayout.setVisibility(View.VISIBLE);
        rcLayout.setBackgroundResource(R.color.transparent);
    }

    public void showArrowBack() {
        // Same as showBackIcon but keeps whatever image the arrow already has.
        arrowBackView.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
        moodFrame.setVisibility(View.GONE);
        rcLayout.setVisibility(View.VISIBLE);
        rcLayout.setBackgroundResource(R.color.transparent);
    }

    public void hideBackButton() {
        // Hides both forms of the back button. The logo and mood frame keep their current
        // visibility.
        arrowBackView.setVisibility(View.GONE);
        leftButtonText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // Copied to a local before the checks. Without a listener every tap is dropped, including
        // mood taps, which then do not start the debounce.
        final TopBarListener l = listener;
        if (l == null) {
            return;
        }

        if (v == logoView) {
            l.onLogoClick();
        }

        // A mood tap within 500 ms of the last accepted one is dropped. The first tap sets the
        // flag and the handler clears it, so a double tap gives a single onMoodClick.
        if (v == moodFrame) {

            if (clickBlocked) {
                return;
            }

            clickBlocked = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickBlocked = false;
                }
            }, 500);

            l.onMoodClick();
        }

        // The arrow and the text button both report LEFT_BUTTON (99), so the listener cannot tell
        // them apart.
        if (v == arrowBackView) {
            l.onButtonClick(LEFT_BUTTON);
        }

        if (v == leftButtonText) {
            l.onButtonClick(LEFT_BUTTON);
        }

        // The right-hand logo frame reports FULL_SCREEN_QUIT_BUTTON (100).
        if (v == rcLayoutRight2Frame) {
            l.onButtonClick(FULL_SCREEN_QUIT_BUTTON);
        }

    }

    @Override
    public boolean onLongClick(View v) {

        // Returns false, leaving the event unconsumed, when a long-click listener has been stored,
        // and true otherwise. The stored listener itself is not called here.
        if (longClickListener != null) {
            return false;
        }

        return true;
    }

    public interface ButtonListener {
        void onButtonClick(int buttonId);
    }

    /**
     * 100 and 99 lie outside the RightButton constants 0–34, so one onButtonClick can tell the
     * left-slot and right-logo taps from right-frame buttons.
     */
    public static final int FULL_SCREEN_QUIT_BUTTON = 100;
    public static final int LEFT_BUTTON = 99;

    public void showCloseButton() {
        // The close drawable shown through showBackIcon, so a tap still reports LEFT_BUTTON.
        showBackIcon(R.drawable.public_close_black);
    }

    public void showLeftButtonText(String text) {
        // Text replaces the image in the left slot, and taps report LEFT_BUTTON. The mood frame's
        // visibility is not changed here.
        rcLayout.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
        arrowBackView.setVisibility(View.GONE);
        leftButtonText.setVisibility(View.VISIBLE);
        leftButtonText.setText(text);
    }

    public void setLogoStyle(int style) {
        // Style 0 shows the logo clipped to a circle by rcLayout. Any other value hides only the
        // logo and leaves rcLayout's shape settings as they were.
        if (style == 0) {
            rcLayout.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.VISIBLE);
            rcLayout.setClipBackground(true);
            rcLayout.setRoundAsCircle(true);
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    public void selectTitle(int index) {
        // Animated selection: restyles every title, scales this one up and slides the indicator if
        // the index changed.
        updateSelectedTitle(index, true);
    }

    /**
     * Base of the right-frame buttons. A subclass supplies a layout, an id, click wiring and,
     * through bindView, its contents. The constructor inflates and binds in one step, so a new
     * button can be added to the frame straight away.
     */
    public abstract static class RightButton {
        /**
         * Static, so it holds the type passed to the most recent createButton call and is shared
         * by all buttons. The base needsLogin reads it.
         */
        protected static int buttonType;
        public static final int PLUS = 0;
        public static final int SEARCH = 1;
        public static final int RING = 2;
        public static final int MESSAGE = 3;
        public static final int NOTIFICATION_BRUSH = 4;
        public static final int SETTING = 5;
        public static final int NOTICE = 6;
        public static final int SAVE = 7;
        public static final int COMMENT = 8;
        public static final int JOINED_POSTS = 9;
        public static final int COMMENT_STAT = 10;
        public static final int FOLLOW = 11;
        public static final int MULTI_SELECT = 12;
        public static final int DONE = 13;
        public static final int MORE_MENU = 14;
        public static final int ADD = 15;
        public static final int ADD_FRIEND = 16;
        public static final int PUBLISH = 17;
        public static final int REFRESH = 18;
        public static final int MENU_LINES = 19;
        public static final int FILTER = 20;
        public static final int DELETE = 21;
        public static final int TRASH_DELETE = 22;
        public static final int SELECT = 23;
        public static final int CANCEL = 24;
        public static final int SKIP = 25;
        public static final int INVITE_CODE = 26;
        public static final int WHEEL = 27;
        public static final int MORE = 28;
        public static final int PERSON_WHEEL = 29;
        public static final int ANNOUNCE = 30;
        public static final int POST_ANNOUNCED = 31;
        public static final int SHARE = 32;
        public static final int CHAT = 33;
        public static final int SWIPE_QRCODE = 34;

        View view;

        protected Context context;

        abstract int getLayoutRes();

        abstract int getButtonId();

        abstract void setListener2(TopBarListener listener);

        abstract void setRedPoint(int size, int color);


        abstract void setEnabled(boolean b);

        /**
         * Maps a type constant to its button class; a value with no case returns null. Every value
         * from 0 to 34 has a case.
         */
        public static RightButton createButton(Context context, int type) {

            buttonType = type;

            switch (type) {
                case PLUS:
                    return PlusButton.create(context);
                case SEARCH:
                    return SearchButton.create(context);
                case RING:
                    return RingButton.create(context);
                case MESSAGE:
                    return MessageButton.create(context);
                case NOTIFICATION_BRUSH:
                    return NotificationBrushButton.create(context);
                case SETTING:
                    return SettingButton.create(context);
                case NOTICE:
                    return NoticeButton.create(context);
                case SAVE:
                    return SaveButton.create(context);
                case COMMENT:
                    return CommentButton.create(context);
                case JOINED_POSTS:
                    return JoinedPostsButton.create(context);
                case COMMENT_STAT:
                    return CommentStatButton.create(context);
                case FOLLOW:
                    return FollowButton.create(context);
                case MULTI_SELECT:
                    return MultiSelectButton.create(context);
                case DONE:
                    return DoneButton.create(context);
                case MORE_MENU:
                    return MoreMenuButton.create(context);
                case ADD:
                    return AddButton.create(context);
                case ADD_FRIEND:
                    return AddFriendButton.create(context);
                case PUBLISH:
                    return PublishButton.create(context);
                case REFRESH:
                    return RefreshButton.create(context);
                case FILTER:
                    return FilterButton.create(context);
                case MENU_LINES:
                    return MenuLinesButton.create(context);
                case DELETE:
                    return DeleteButton.create(context);
                case TRASH_DELETE:
                    return TrashButton.create(context);
                case SELECT:
                    return SelectButton.create(context);
                case CANCEL:
                    return CancelButton.create(context);
                case SKIP:
                    return SkipButton.create(context);
                case INVITE_CODE:
                    return InviteCodeButton.create(context);
                case WHEEL:
                    return WheelButton.create(context);
                case PERSON_WHEEL:
                    return PersonWheelButton.create(context);
                case MORE:
                    return MoreButton.create(context);
                case ANNOUNCE:
                    return AnnounceButton.create(context);
                case POST_ANNOUNCED:
                    return PostAnnouncedButton.create(context);
                case SHARE:
                    return ShareButton.create(context);
                case CHAT:
                    return ChatButton.create(context);
                case SWIPE_QRCODE:
                    return SwipeQrcodeButton.create(context);
                default:
                    return null;
            }
        }


        /**
         * SKIP and WHEEL in buttonType skip the login check, and any other value requires it.
         * RefreshButton and MoreMenuButton override this to always return false.
         */
        public boolean needsLogin() {

            if (buttonType == SKIP) {
                return false;
            }

            if (buttonType == WHEEL) {
                return false;
            }

            return true;

        }

        /**
         * Called from the RightButton constructor before subclass field initializers run. A field
         * assigned here must not have an initializer of its own, or the initializer would reset it
         * after bindView.
         */
        abstract void bindView(View view);


        public View getView() {
            return view;
        }

        /**
         * view and context are set before bindView, so overrides may use them. getLayoutRes and
         * bindView are subclass overrides running before the subclass constructor body. With a
         * null parent the inflated root has no layout params of its own, so setRightButtons
         * supplies them when it adds the view.
         */
        public RightButton(Context context) {
            this.context = context;
            view = LayoutInflater.from(context).inflate(getLayoutRes(), null);
            bindView(view);
        }
    }


    /**
     * One listener for every tap on the bar: titles by index, the mood frame, the logo, and button
     * ids from both the right frame and the left slot.
     */
    public interface TopBarListener extends ButtonListener {
        void onTitleClick(int index);

        void onMoodClick();

        void onLogoClick();
    }

    /**
     * Image buttons only supply an id and an icon. Inflation, click wiring, login check and red
     * point all come from ImageRightButton.
     */
    public static class PlusButton extends ImageRightButton {

        public PlusButton(Context context) {
            super(context);
        }

        public static PlusButton create(Context context) {
            return new PlusButton(context);
        }

        @Override
        public int getButtonId() {
            return PLUS;
        }


        @Override
        int getIconRes() {
            return R.drawable.topbar_icon_add;
        }
    }

    /**
     * Reports CHAT with the chat icon; like the other image buttons, its login check comes from
     * the shared buttonType.
     */
    public static class ChatButton extends ImageRightButton {

        public ChatButton(Context context) {
            super(context);
        }

        public static ChatButton create(Context context) {
            return new ChatButton(context);
        }

        @Override
        public int getButtonId() {
            return CHAT;
        }


        @Override
        int getIconRes() {
            return R.drawable.topbar_icon_chat;
        }
    }

    public static class SwipeQrcodeButton extends ImageRightButton {//扫码

        public SwipeQrcodeButton(Context context) {
            super(context);
        }

        public static SwipeQrcodeButton create(Context context) {
            return new SwipeQrcodeButton(context);
        }

        @Override
        public int getButtonId() {
            return SWIPE_QRCODE;
        }


        @Override
        int getIconRes() {
            return R.drawable.top_icon_swipe_qrcode;
        }
    }

    public static class SearchButton extends ImageRightButton {

        public SearchButton(Context context) {
            super(context);
        }

        public static SearchButton create(Context context) {
            return new SearchButton(context);
        }

        @Override
        public int getButtonId() {
            return SEARCH;
        }


        @Override
        int getIconRes() {
            return R.drawable.topbar_icon_search;
        }
    }

    public static class RingButton extends ImageRightButton {

        public RingButton(Context context) {
            super(context);
        }

        public static RingButton create(Context context) {
            return new RingButton(context);
        }

        @Override
        public int getButtonId() {
            return RING;
        }

        @Override
        int getIconRes() {
            return R.drawable.topbar_icon_ring;
        }
    }

    public static class MessageButton extends ImageRightButton {

        public MessageButton(Context context) {
            super(context);
        }

        public static MessageButton create(Context context) {
            return new MessageButton(context);
        }

        @Override
        public int getButtonId() {
            return MESSAGE;
        }

        @Override
        int getIconRes() {
            return R.drawable.topbar_icon_msg;
        }
    }

    public static class NotificationBrushButton extends ImageRightButton {

        public NotificationBrushButton(Context context) {
            super(context);
        }

        public static NotificationBrushButton create(Context context) {
            return new NotificationBrushButton(context);
        }

        @Override
        public int getButtonId() {
            return NOTIFICATION_BRUSH;
        }

        @Override
        int getIconRes() {
            return R.drawable.icon_notification_brush;
        }
    }

    public static class SettingButton extends ImageRightButton {

        public SettingButton(Context context) {
            super(context);
        }

        public static SettingButton create(Context context) {
            return new SettingButton(context);
        }

        @Override
        public int getButtonId() {
            return SETTING;
        }


        @Override
        int getIconRes() {
            return R.drawable.ic_edt_setting;
        }
    }

    public static class PublishButton extends ImageRightButton {

        public PublishButton(Context context) {
            super(context);
        }

        public static PublishButton create(Context context) {
            return new PublishButton(context);
        }

        @Override
        public int getButtonId() {
            return PUBLISH;
        }


        @Override
        int getIconRes() {
            return R.drawable.icon_publish_active;
        }
    }

    /**
     * A text button on a transparent background with 12dp blackzi text that never asks for login;
     * disabling it also fades it to 30% alpha.
     */
    public static class RefreshButton extends TextRightButton {

        public RefreshButton(Context context) {
            super(context);
        }

        public static RefreshButton create(Context context) {
            return new RefreshButton(context);
        }

        @Override
        public int getButtonId() {
            return REFRESH;
        }


        @Override
        int getBgRes() {
            return R.color.transparent;
        }

        @Override
        int getTextColor() {
            // view is already assigned when bindView calls this from the RightButton constructor,
            // so view.getContext() has a value here.
            return ColorUtil.getColor(view.getContext(), R.color.blackzi);

        }

        @Override
        String getText() {
            return "刷新";
        }

        @Override
        protected int getTextSize() {
            return 12;
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }

        @Override
        public boolean needsLogin() {
            return false;
        }

    }

    public static class MenuLinesButton extends ImageRightButton {

        public MenuLinesButton(Context context) {
            super(context);
        }

        public static MenuLinesButton create(Context context) {
            return new MenuLinesButton(context);
        }

        @Override
        public int getButtonId() {
            return MENU_LINES;
        }


        @Override
        int getIconRes() {
            return R.drawable.public_three_lines_icon;
        }
    }

    public static class FilterButton extends ImageRightButton {

        public FilterButton(Context context) {
            super(context);
        }

        public static FilterButton create(Context context) {
            return new FilterButton(context);
        }

        @Override
        public int getButtonId() {
            return FILTER;
        }


        @Override
        int getIconRes() {
            return R.drawable.public_filter_icon;
        }
    }

    /**
     * White text on the notice background. Its id is DELETE, distinct from TrashButton's
     * TRASH_DELETE.
     */
    public static class DeleteButton extends TextRightButton {

        public DeleteButton(Context context) {
            super(context);
        }

        public static DeleteButton create(Context context) {
            return new DeleteButton(context);
        }

        @Override
        public int getButtonId() {
            return DELETE;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_notice;
        }

        @Override
        int getTextColor() {
            return Color.WHITE;
        }

        @Override
        String getText() {
            return "删除";
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }
    }

    /**
     * The image version of delete; it reports TRASH_DELETE, so listeners handle it apart from
     * DeleteButton.
     */
    public static class TrashButton extends ImageRightButton {

        public TrashButton(Context context) {
            super(context);
        }

        public static TrashButton create(Context context) {
            return new TrashButton(context);
        }

        @Override
        public int getButtonId() {
            return TRASH_DELETE;
        }


        @Override
        int getIconRes() {
            return R.drawable.public_garbage_icon;
        }
    }

    /**
     * White text on the main-blue background; disabling it fades it to 30% alpha.
     */
    public static class SelectButton extends TextRightButton {

        public SelectButton(Context context) {
            super(context);
        }

        public static SelectButton create(Context context) {
            return new SelectButton(context);
        }

        @Override
        public int getButtonId() {
            return SELECT;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_main_blue;
        }

        @Override
        int getTextColor() {
            return Color.WHITE;
        }

        @Override
        String getText() {
            return "选择";
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }
    }

    /**
     * White text on the gray background, and the same 30% alpha when disabled.
     */
    public static class CancelButton extends TextRightButton {

        public CancelButton(Context context) {
            super(context);
        }

        public static CancelButton create(Context context) {
            return new CancelButton(context);
        }

        @Override
        public int getButtonId() {
            return CANCEL;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_gray;
        }

        @Override
        int getTextColor() {
            return Color.WHITE;
        }

        @Override
        String getText() {
            return "取消";
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }
    }

    /**
     * Its type, SKIP, is one of the two values the base needsLogin exempts from the login check.
     */
    public static class SkipButton extends TextRightButton {

        public SkipButton(Context context) {
            super(context);
        }

        public static SkipButton create(Context context) {
            return new SkipButton(context);
        }

        @Override
        public int getButtonId() {
            return SKIP;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_notice;
        }

        @Override
        int getTextColor() {
            return Color.WHITE;
        }

        @Override
        String getText() {
            return "跳过";
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }
    }

    public static class InviteCodeButton extends ImageRightButton {

        public InviteCodeButton(Context context) {
            super(context);
        }

        public static InviteCodeButton create(Context context) {
            return new InviteCodeButton(context);
        }

        @Override
        public int getButtonId() {
            return INVITE_CODE;
        }


        @Override
        int getIconRes() {
            return R.drawable.top_icon_invite_code;
        }
    }

    public static class WheelButton extends ImageRightButton {

        public WheelButton(Context context) {
            super(context);
        }

        public static WheelButton create(Context context) {
            return new WheelButton(context);
        }

        @Override
        public int getButtonId() {
            return WHEEL;
        }


        @Override
        int getIconRes() {
            return R.drawable.public_wheel_icon;
        }
    }

    public static class MoreButton extends ImageRightButton {

        public MoreButton(Context context) {
            super(context);
        }

        public static MoreButton create(Context context) {
            return new MoreButton(context);
        }

        @Override
        public int getButtonId() {
            return MORE;
        }


        @Override
        int getIconRes() {
            return R.drawable.public_more_icon;
        }
    }

    public static class PersonWheelButton extends ImageRightButton {

        public PersonWheelButton(Context context) {
            super(context);
        }

        public static PersonWheelButton create(Context context) {
            return new PersonWheelButton(context);
        }

        @Override
        public int getButtonId() {
            return PERSON_WHEEL;
        }


        @Override
        int getIconRes() {
            return R.drawable.public_person_wheel_icon;
        }
    }

    public static class AddButton extends ImageRightButton {

        public AddButton(Context context) {
            super(context);
        }

        public static AddButton create(Context context) {
            return new AddButton(context);
        }

        @Override
        public int getButtonId() {
            return ADD;
        }


        @Override
        int getIconRes() {
            return R.drawable.public_add_icon;
        }
    }

    public static class AddFriendButton extends ImageRightButton {

        public AddFriendButton(Context context) {
            super(context);
        }

        public static AddFriendButton create(Context context) {
            return new AddFriendButton(context);
        }

        @Override
        public int getButtonId() {
            return ADD_FRIEND;
        }


        @Override
        int getIconRes() {
            return R.drawable.topbar_add_friend;
        }
    }

    /**
     * White text on the notice background; disabling it fades it as well as stopping clicks.
     */
    public static class SaveButton extends TextRightButton {

        public SaveButton(Context context) {
            super(context);
        }

        public static SaveButton create(Context context) {
            return new SaveButton(context);
        }

        @Override
        public int getButtonId() {
            return SAVE;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_notice;
        }

        @Override
        int getTextColor() {
            return Color.WHITE;
        }

        @Override
        String getText() {
            return "保存";
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }
    }

    public static class MoreMenuButton extends ImageRightButton {

        public MoreMenuButton(Context context) {
            super(context);
        }

        public static MoreMenuButton create(Context context) {
            return new MoreMenuButton(context);
        }

        @Override
        public int getButtonId() {
            return MORE_MENU;
        }


        @Override
        int getIconRes() {
            return R.drawable.top_point_menu_normal;
        }

        /**
         * Always skips the login check, whatever type buttonType holds.
         */
        @Override
        public boolean needsLogin() {
            return false;
        }
    }

    public static class DoneButton extends TextRightButton {

        public DoneButton(Context context) {
            super(context);
        }

        public static DoneButton create(Context context) {
            return new DoneButton(context);
        }

        @Override
        public int getButtonId() {
            return DONE;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_notice;
        }

        @Override
        int getTextColor() {
            return Color.WHITE;
        }

        @Override
        String getText() {
            return "完成";
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }
    }

    public static class MultiSelectButton extends TextRightButton {

        public MultiSelectButton(Context context) {
            super(context);
        }

        public static MultiSelectButton create(Context context) {
            return new MultiSelectButton(context);
        }

        @Override
        public int getButtonId() {
            return MULTI_SELECT;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_notice;
        }

        @Override
        int getTextColor() {
            return Color.WHITE;
        }

        @Override
        String getText() {
            return "多选";
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }
    }

    /**
     * Has no setEnabled override, so disabling it only stops clicks and leaves its look unchanged.
     */
    public static class NoticeButton extends TextRightButton {

        public NoticeButton(Context context) {
            super(context);
        }

        public static NoticeButton create(Context context) {
            return new NoticeButton(context);
        }

        @Override
        public int getButtonId() {
            return NOTICE;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_notice;
        }

        @Override
        int getTextColor() {
            return Color.WHITE;
        }

        @Override
        String getText() {
            return "公告";
        }
    }

    //文字颜色+按钮
    public static class FollowButton extends TextRightButton {

        public FollowButton(Context context) {
            super(context);
        }

        public static FollowButton create(Context context) {
            return new FollowButton(context);
        }

        @Override
        public int getButtonId() {
            return FOLLOW;
        }


        @Override
        int getBgRes() {
            return R.drawable.cus_follow_state_button_bg;
        }

        @Override
        int getTextColor() {
            // Uses the context field, which the RightButton constructor assigns before bindView
            // asks for this color.
            return ColorUtil.getColor(context, R.color.main_blue);
        }

        @Override
        String getText() {
            return "+关注";
        }
    }

    public static class CommentStatButton extends ImageRightButton {

        public CommentStatButton(Context context) {
            super(context);
        }

        public static CommentStatButton create(Context context) {
            return new CommentStatButton(context);
        }

        @Override
        public int getButtonId() {
            return COMMENT_STAT;
        }


        @Override
        int getIconRes() {
            return R.drawable.icon_comment_stat;
        }
    }

    /**
     * Uses the same icon as CommentStatButton but reports COMMENT, so listeners can tell the two
     * apart.
     */
    public static class CommentButton extends ImageRightButton {

        public CommentButton(Context context) {
            super(context);
        }

        public static CommentButton create(Context context) {
            return new CommentButton(context);
        }

        @Override
        public int getButtonId() {
            return COMMENT;
        }


        @Override
        int getIconRes() {
            return R.drawable.icon_comment_stat;
        }
    }

    /**
     * Blackzi 12dp text on the notice background, faded to 30% alpha when disabled.
     */
    public static class JoinedPostsButton extends TextRightButton {

        public JoinedPostsButton(Context context) {
            super(context);
        }

        public static JoinedPostsButton create(Context context) {
            return new JoinedPostsButton(context);
        }

        @Override
        public int getButtonId() {
            return JOINED_POSTS;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_notice;
        }

        @Override
        int getTextColor() {
            return ColorUtil.getColor(view.getContext(), R.color.blackzi);

        }

        @Override
        String getText() {
            return "参与的帖子";
        }

        @Override
        protected int getTextSize() {
            return 12;
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }
    }

    /**
     * White text on the main-blue background, paired with PostAnnouncedButton, which uses the
     * notice background.
     */
    public static class AnnounceButton extends TextRightButton {

        public AnnounceButton(Context context) {
            super(context);
        }

        public static AnnounceButton create(Context context) {
            return new AnnounceButton(context);
        }

        @Override
        public int getButtonId() {
            return ANNOUNCE;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_main_blue;
        }

        @Override
        int getTextColor() {
            return Color.WHITE;
        }

        @Override
        String getText() {
            return "官宣";
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }
    }

    public static class PostAnnouncedButton extends TextRightButton {

        public PostAnnouncedButton(Context context) {
            super(context);
        }

        public static PostAnnouncedButton create(Context context) {
            return new PostAnnouncedButton(context);
        }

        @Override
        public int getButtonId() {
            return POST_ANNOUNCED;
        }


        @Override
        int getBgRes() {
            return R.drawable.bg_topbar_multi_func_right_button_notice;
        }

        @Override
        int getTextColor() {
            return Color.WHITE;
        }

        @Override
        String getText() {
            return "已官宣";
        }

        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            view.setAlpha(b ? 1f : 0.3f);
        }
    }

    public static class ShareButton extends ImageRightButton {

        public ShareButton(Context context) {
            super(context);
        }

        public static ShareButton create(Context context) {
            return new ShareButton(context);
        }

        @Override
        public int getButtonId() {
            return SHARE;
        }

        @Override
        int getIconRes() {
            return R.drawable.topbar_share;
        }
    }

    /**
     * Shared base for icon buttons. It inflates the single-image layout, sets the icon from
     * getIconRes and keeps the layout's red point for badges.
     */
    private abstract static class ImageRightButton extends RightButton {

        CusRedPointView redPoint;

        public ImageRightButton(Context context) {
            super(context);
        }

        @Override
        public void setEnabled(boolean b) {
            // Disabling only turns off clickability; the icon looks the same.
            view.setClickable(b);
        }

        @Override
        public void setListener2(final TopBarListener listener) {

            // Replaces any earlier click listener on the view, so the last listener passed wins.
            // When a login is needed and WidgetUtil.checkLoggedIn returns true, the tap stops
            // there. The cast requires the button's context to be an Activity.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {

                        if (needsLogin()) {

                            if (WidgetUtil.checkLoggedIn((Activity) view.getContext())) {
                                return;
                            }
                        }

                        listener.onButtonClick(getButtonId());
                    }
                }
            });
        }

        @Override
        public void setRedPoint(int size, int color) {
            // redPoint is set in bindView during construction, so it exists by the time badges are
            // set.
            redPoint.update(size, color);
        }

        @Override
        public void bindView(View view) {
            ImageView icon = (ImageView) view.findViewById(R.id.multi_func_button_img);
            icon.setImageResource(getIconRes());
            redPoint = (CusRedPointView) view.findViewById(R.id.multi_func_button_red_point);
        }

        abstract int getIconRes();

        @Override
        public int getLayoutRes() {
            return R.layout.layout_topbar_multi_func_right_button_single_img;
        }
    }


    /**
     * Shared base for text buttons. It inflates the single-text layout and applies the subclass's
     * text, color, optional size and background in bindView.
     */
    private abstract static class TextRightButton extends RightButton {

        CusRedPointView redPoint;

        public TextRightButton(Context context) {
            super(context);
        }

        @Override
        public void setEnabled(boolean b) {
            // Like the image base, this only toggles clickability; subclasses that also fade call
            // it through super.
            view.setClickable(b);
        }

        @Override
        public void setListener2(final TopBarListener listener) {
            // Same rules as the image buttons: a null listener leaves taps unhandled, and a true
            // result from checkLoggedIn ends the tap when a login is needed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {

                        if (needsLogin()) {

                            if (WidgetUtil.checkLoggedIn((Activity) view.getContext())) {
                                return;
                            }
                        }

                        listener.onButtonClick(getButtonId());
                    }
                }
            });
        }

        @Override
        public void setRedPoint(int size, int color) {
            redPoint.update(size, color);
        }

        @Override
        public void bindView(View view) {
            TextView text = (TextView) view.findViewById(R.id.multi_func_button_text);
            text.setText(getText());
            text.setTextColor(getTextColor());

            // A size of 0 or less keeps the size from the text layout. Subclasses return 12 to set
            // 12dp instead.
            int textSize = getTextSize();
            if (textSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }

            text.setBackgroundResource(getBgRes());
            redPoint = (CusRedPointView) view.findViewById(R.id.multi_func_button_red_point);

            // Runs last, after text, color, size and background are applied, so an override can
            // change any of them.
            onBindText(text);
        }

        protected int getTextSize() {
            return 0;
        }

        /**
         * Empty by default; subclasses may override it for extra text styling.
         */
        protected void onBindText(TextView tv) {

        }

        abstract int getBgRes();

        abstract int getTextColor();

        abstract String getText();

        @Override
        public int getLayoutRes() {
            return R.layout.layout_topbar_multi_func_right_button_single_text;
        }
    }


    public void setListener(TopBarListener listener) {
        // The listener also goes to the right buttons already shown, and setRightButtons passes it
        // to later ones, so the two calls can come in either order. Passing null makes the current
        // buttons ignore taps.
        this.listener = listener;

        for (int i = 0; i < rightButtons.size(); i++) {
            rightButtons.get(i).setListener2(listener);
        }
    }


    public void setLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setRightButtons(RightButton... buttons) {

        rightButtons.clear();

        if (buttons == null) {
            return;
        }

        // The frame's old views are removed before the new buttons are added, so buttons never
        // pile up across calls.
        ViewGroup frame = (ViewGroup) findViewById(R.id.right_button_frame);
        frame.removeAllViews();

        for (int i = 0; i < buttons.length; i++) {

            rightButtons.add(buttons[i]);

            // Wrap width and full height line the buttons up across the frame's height.
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frame.addView(buttons[i].getView(), p);

            if (listener != null) {
                buttons[i].setListener2(listener);
            }
        }

    }


    /**
     * Rebuilds the whole title strip for the given names unless they equal the current ones. Each
     * title gets a clickable container holding its text view and a red point, chained left to
     * right.
     */
    public void setTitleList(String... names) {

        if (isSameTitles(names)) {
            return;
        }

        // The indicator is hidden during the rebuild and shown again below only when there is more
        // than one title.
        indexAnimationFrame.setVisibility(View.GONE);

        titles.clear();
        titles.addAll(Arrays.asList(names));

        titleViews.clear();
        titleRedPoints.clear();
        titleContainers.clear();

        // The indicator is moved back to slot 0, matching the reset of currentTabIndex further
        // down.
        indexAnimationFrame.setTranslationX(0);

        RelativeLayout innerFrame = (RelativeLayout) findViewById(R.id.inner_frame);
        // Removes every child except the indicator frame. After a removal, i-- keeps the index on
        // the child that moved into the freed slot. Example: [t0, ind, t1] removes t0 at 0, skips
        // ind at 0, then removes t1 at 1.
        for (int i = 0; i < innerFrame.getChildCount(); i++) {
            if (innerFrame.getChildAt(i) == indexAnimationFrame) {
                continue;
            }
            innerFrame.removeViewAt(i);
            i--;
        }

        itemWidths = new int[titles.size()];

        for (int i = 0; i < titles.size(); i++) {

            String title = titles.get(i);
            if (title.length() == 3)
                itemWidths[i] = ScreenUtil.dp2px(getContext(), 60);
            else
                itemWidths[i] = ScreenUtil.dp2px(getContext(), 40);
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // Each container sits right of the previous one through ids looked up by name:
                // container i takes topbar_ext_id_(i+1) and anchors on topbar_ext_id_i.
                // getIdentifier returns 0 when no resource has that name, so such a container gets
                // no id.
                lp.addRule(RelativeLayout.RIGHT_OF, getContext().getResources().getIdentifier("topbar_ext_id_" + i, "id", getContext().getPackageName()));
            }
            relativeLayout.setLayoutParams(lp);
            relativeLayout.setId(getContext().getResources().getIdentifier("topbar_ext_id_" + (i + 1), "id", getContext().getPackageName()));

            final int index = i;
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With several titles, a tap stops when WidgetUtil.checkLoggedIn returns true.
                    // A single title goes straight to onTitleClick.
                    if (titles != null && titles.size() > 1) {
                        if (WidgetUtil.checkLoggedIn((Activity) getContext())) {
                            return;
                        }
                    }

                    if (listener != null) {
                        listener.onTitleClick(index);
                    }
                }
            });

            TextView titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            titleView.setId(getContext().getResources().getIdentifier("topbar_inner_ext_id_" + (i + 1), "id", getContext().getPackageName()));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            titleView.setTextColor(getContext().getResources().getColor(titleColor));
            titleView.setText(title);
            titlePaint.setTextSize(ScreenUtil.dp2px(getContext(), 16));
            titlePaint.setTypeface(Typeface.DEFAULT);
            // Measured text width at 16dp, times 1.2, plus 2 px; for example, 50 px of text gives
            // 62 px. The same value sizes the view below and feeds getItemOffset.
            itemWidths[i] = (int) (titlePaint.measureText(title) * 1.2f + 2);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(itemWidths[i], RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            // Only the last title has no right margin, so spacing appears only between titles.
            if (i < titles.size() - 1) {
                p.rightMargin = itemSpacing;
            }
            titleView.setLayoutParams(p);

            // In multi-title mode the first title starts in main_blue. The indicator's left margin
            // is set once, while the first title is built.
            if (names.length > 1) {
                indexAnimationFrame.setVisibility(View.VISIBLE);

                if (i == 0) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    titleView.setTextColor(getResources().getColor(R.color.main_blue));
                    p.bottomMargin = ScreenUtil.dp2px(getContext(), 0);
                    titleView.setLayoutParams(p);
                    RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) indexAnimationFrame.getLayoutParams();
                    // Example at 3 px per dp: (120 − 45) / 2 = 37 in integer division.
                    // getItemOffset's translation is added to this margin.
                    p2.leftMargin = (ScreenUtil.dp2px(getContext(), 40) - ScreenUtil.dp2px(getContext(), 15)) / 2;

                    indexAnimationFrame.requestLayout();

                }
            } else {
                // A lone title is black and centred in its container, and the indicator stays
                // hidden.
                indexAnimationFrame.setVisibility(View.GONE);

                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                titleView.setTextColor(getResources().getColor(R.color.blackzi));
                titleView.setPadding(0, 0, 0, 0);
                p.bottomMargin = ScreenUtil.dp2px(getContext(), 0);

                p.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
                titleView.setLayoutParams(p);
            }

            titleViews.add(titleView);

            // The red point is aligned to the title's top-right corner with −8dp margins, so it
            // sits just past that corner.
            CusRedPointView redPoint = new CusRedPointView(getContext());
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.topMargin = ScreenUtil.dp2px(getContext(), -8);
            lp2.rightMargin = ScreenUtil.dp2px(getContext(), -8);
            lp2.addRule(RelativeLayout.ALIGN_RIGHT, titleView.getId());
            lp2.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
            redPoint.setLayoutParams(lp2);
            titleRedPoints.add(redPoint);

            relativeLayout.addView(titleView);
            relativeLayout.addView(redPoint);

            titleContainers.add(relativeLayout);

            // Inserted at index i so that the titles stay in order ahead of the indicator frame
            // among innerFrame's children.
            innerFrame.addView(relativeLayout, i);
        }
        // Rebuilt titles start in their normal style with the first one selected. The old
        // currentTabIndex may be past the new titles, so it is reset to -1 and the indicator is
        // placed from slot 0. With no titles nothing is selected.
        currentTabIndex = -1;
        updateSelectedTitle(titles.isEmpty() ? -1 : 0, false);
    }


    /**
     * Restyles every title, scales the chosen one, and slides the indicator only when the index
     * differs from currentTabIndex. Callers must pass -1 or an index below titleViews.size().
     */
    public void updateSelectedTitle(final int index, boolean animated) {

        updateTitleStyle(animated);

        scaleSelectedTitle(index, animated);

        if (currentTabIndex != index) {

            // A previous index of -1 makes the slide start from slot 0. Example at 1 px per dp,
            // spacing 34, widths [100, 60]: moving 0 → 1 slides from (100 − 40) / 2 = 30 to 144.
            int fromX = getItemOffset(Math.max(0, currentTabIndex));
            int toX = getItemOffset(index);

            // Stopping the previous slide keeps two translations from running on the indicator at
            // once.
            if (indexAnimator != null) {
                indexAnimator.stop();
            }
            indexAnimator = YoYo.with(new TranslationAnimator(fromX, toX)).duration(300).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {

                }
            }).playOn(indexAnimationFrame);
            // Updated only when the index changes, so repeat selections restyle the titles but do
            // not move the indicator.
            currentTabIndex = index;
        }
    }

    /** Hides the marker under the selected title, as a bar with a single title needs none. */
    public void hideTitleArrow() {
        indexAnimationFrame.setVisibility(View.GONE);
    }

    public void setMode(int mode) {
        // Mode 1 hides the indicator and makes the root transparent. Passing the unchanged
        // currentTabIndex restyles the titles without moving the indicator. Setting mode 0 later
        // does not undo either change.
        this.mode = mode;

        if (mode == 1) {
            indexAnimationFrame.setVisibility(View.GONE);
            makeRootTransparent();
        }

        updateSelectedTitle(currentTabIndex, false);
    }

    public void setTitleColor(int strId) {
        // strId is a color resource id. It is resolved through ColorUtil and applied to every
        // title at once, so in multi-title mode the selected title also loses main_blue until the
        // next updateSelectedTitle.
        titleColor = strId;
        if (titleViews != null) {
            for (int i = 0; i < titleViews.size(); i++) {
                titleViews.get(i).setTextColor(ColorUtil.getColor(getContext(),strId));
            }
        }
    }

    public void setItemSpacing(int padding) {

        // The new pixel spacing affects later indicator offsets and the margin after each title
        // but the last. The indicator keeps its current place until the next selection.
        itemSpacing = padding;

        for (int i = 0; i < titleViews.size() - 1; i++) {
            View v = titleViews.get(i);
            ViewGroup.MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            p.rightMargin = padding;
            v.requestLayout();
        }
    }

    //设置中间搜索框
    public void showSearchBar(String hit, OnClickListener listener) {
        // Hides the title strip and adds a newly inflated search bar to middle_frame on each call.
        // A null or empty hint shows the default "搜索" text, and taps anywhere on the bar go to
        // listener.
        findViewById(R.id.horizontal_scrollview).setVisibility(View.GONE);
        RelativeLayout middleFrame = (RelativeLayout) findViewById(R.id.middle_frame);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_tab_search_bar, null);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentView.setLayoutParams(p);
        middleFrame.addView(contentView);
        TextView tv_searcher = (TextView) contentView.findViewById(R.id.EditText_Search);
        tv_searcher.setText(TextUtils.isEmpty(hit) ? "搜索" : hit);
        contentView.setOnClickListener(listener);
    }

    public void scaleSelectedTitle(int index, boolean animated) {

        // A negative index does nothing. Any other index must be below titleViews.size(), because
        // get is called directly.
        if (index < 0) {
            return;
        }

        if (mode == 0) {
            animateScaleUp(titleViews.get(index), animated);

        } else if (mode == 1) {
            animateScaleUp(titleViews.get(index), animated);
        }

        titleViews.get(index).requestLayout();

        // A lone title keeps titleColor when selected, while one of several turns main_blue.
        if (titleViews.size() == 1) {
            titleViews.get(index).setTextColor(getContext().getResources().getColor(titleColor));
        } else {
            titleViews.get(index).setTextColor(getContext().getResources().getColor(R.color.main_blue));
        }

    }

    public void clearRightButtons() {
        // Clears both the button list and the frame's views, so setBadge and setRightButtonEnabled
        // find nothing afterwards.
        rightButtons.clear();
        ViewGroup frame = (ViewGroup) findViewById(R.id.right_button_frame);
        frame.removeAllViews();
    }

    /**
     * Scales both axes together between two values, so a title grows or shrinks evenly around its
     * pivot.
     */
    private class ScaleAnimator extends BaseViewAnimator {

        float fromScale = 0;
        float toScale = 0;

        public ScaleAnimator(float fromScale, float toScale) {
            this.fromScale = fromScale;
            this.toScale = toScale;
        }

        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether
                    (
                            ObjectAnimator.ofFloat(target, "scaleX", fromScale, toScale),
                            ObjectAnimator.ofFloat(target, "scaleY", fromScale, toScale)
                    );
        }
    }
}
