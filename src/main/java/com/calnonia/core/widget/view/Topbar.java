/*
 * Builds the whole bar in code at construction: three button areas from createArea, a title, a
 * hidden subtitle and a hidden bottom line, placed with RelativeLayout rules. Every click on an
 * area or on the title goes through dispatchClick, which calls each listener method named for that
 * position in a fixed order. Setters reach an area through getButtonLayout and its icon and text
 * through the ButtonHolder tag, so within one area a newly set text or icon hides the other. Most
 * public methods after the listener section forward to a few base methods, so a change of
 * behaviour belongs in those.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

/**
 * Title bar of most screens: a left button (back arrow by default), a centred title, a middle
 * button and a right button at the right edge, and a thin line at the bottom. Buttons are
 * addressed by position: 1 left, 2 title, 3 middle, 4 right. Each button area is a
 * RelativeLayout holding an icon and a text, described by a ButtonHolder kept as its tag.
 * Many callers name the same operation differently; those names are thin aliases below.
 */
public class Topbar extends RelativeLayout {

    /**
     * Position numbers shared by dispatchClick, getButtonLayout and every setter taking a
     * position; 2 has no area, only the title view.
     */
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_TITLE = 2;
    public static final int POSITION_MIDDLE = 3;
    public static final int POSITION_RIGHT = 4;

    private RelativeLayout leftArea;
    private RelativeLayout middleArea;
    private RelativeLayout rightArea;
    private TextView titleView;
    private TextView subtitleView;
    private View line;
    /**
     * A single listener; setting a new one replaces the old.
     */
    private TopbarListener mListener;
    /**
     * Read by dispatchClick, so disabled right clicks are dropped even when fired through
     * performRightClick, which the area's enabled state alone would not stop.
     */
    private boolean rightTextClickable = true;

    public Topbar(Context context) {
        super(context);
        init(context);
    }

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Topbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /** Icon and text of one button area. */
    public static class ButtonHolder {
        /**
         * Position the area was built with, the same one its click reports.
         */
        public final int position;
        public final ImageView iconView;
        public final TextView textView;

        public ButtonHolder(int position, ImageView iconView, TextView textView) {
            this.position = position;
            this.iconView = iconView;
            this.textView = textView;
        }
    }

    /**
     * Receives the clicks of the bar. Callers implement whichever names they like; all names of
     * one position are called for a click there, and the ones not overridden do nothing.
     */
    public interface TopbarListener {
        /**
         * Left (1) names, called by dispatchClick in this order for each left click.
         */
        default void onLeftClick(View v) {
        }

        default void onBackClick(View v) {
        }

        default void onLeftAreaClick(View v) {
        }

        default void onClickLeft(View v) {
        }

        default void onClickLeftButton(View v) {
        }

        default void onClickBack(View v) {
        }

        default void onBack(View v) {
        }

        default void onCancel(View v) {
        }

        default void onButton1Click(View v) {
        }

        /**
         * Title (2) names.
         */
        default void onTitleClick(View v) {
        }

        default void onClickTitle(View v) {
        }

        default void onTitleAreaClick(View v) {
        }

        default void onLogoClick(View v) {
        }

        default void onHeadClick(View v) {
        }

        /**
         * Middle (3) names, including right-sounding ones such as onRightSecondClick and
         * onRightTextClick.
         */
        default void onCenterClick(View v) {
        }

        default void onCenterAreaClick(View v) {
        }

        default void onClickCenter(View v) {
        }

        default void onMiddleClick(View v) {
        }

        default void onRightSecondClick(View v) {
        }

        default void onSecondRightClick(View v) {
        }

        default void onRightInnerClick(View v) {
        }

        default void onSecondRightButtonClick(View v) {
        }

        default void onRightTextClick(View v) {
        }

        default void onExtraClick(View v) {
        }

        default void onExtra(View v) {
        }

        default void onMore(View v) {
        }

        default void onAddClick(View v) {
        }

        default void onMenuClick(View v) {
        }

        default void onButton2Click(View v) {
        }

        /**
         * Right (4) names, skipped while the right button is disabled.
         */
        default void onRightClick(View v) {
        }

        default void onRightAreaClick(View v) {
        }

        default void onClickRight(View v) {
        }

        default void onClickRightButton(View v) {
        }

        default void onRightButtonClick(View v) {
        }

        default void onConfirm(View v) {
        }

        default void onConfirmClick(View v) {
        }

        default void onActionClick(View v) {
        }

        default void onButton3Click(View v) {
        }
    }

    /** Same as TopbarListener, under the name some screens use. */
    public interface OnTopbarClickListener extends TopbarListener {
    }

    /**
     * Order matters: the right area gets its generated id and is added before the middle area and
     * the line, whose LEFT_OF and BELOW rules refer to that id.
     */
    private void init(Context context) {
        setBackgroundColor(getResources().getColor(R.color.topbar_background));
        int height = dp(48);
        setMinimumHeight(height);

        leftArea = createArea(context, POSITION_LEFT);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(leftArea, leftParams);
        // The left area starts with the back arrow shown; the other areas start with neither icon
        // nor text.
        holder(leftArea).iconView.setImageResource(R.drawable.bg_back_black_arrow);
        holder(leftArea).iconView.setVisibility(View.VISIBLE);

        rightArea = createArea(context, POSITION_RIGHT);
        // An id is needed for the rules that refer to this area; generateViewId gives one that
        // cannot clash with resource ids.
        rightArea.setId(View.generateViewId());
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(rightArea, rightParams);

        middleArea = createArea(context, POSITION_MIDDLE);
        RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        middleParams.addRule(RelativeLayout.LEFT_OF, rightArea.getId());
        addView(middleArea, middleParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxWidth(dp(220));
        titleView.setMinWidth(dp(48)); // an empty title still takes a tap
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        // Centred on the whole bar rather than between the areas, and capped at 220 dp with an end
        // ellipsis.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleView, titleParams);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(POSITION_TITLE, v);
            }
        });

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        subtitleView.setTextColor(getResources().getColor(R.color.public_txt_color_999999));
        subtitleView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Bottom centre, under the title; setSubtitle shows it only when it has text.
        subParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(subtitleView, subParams);

        line = new View(context);
        line.setBackgroundColor(Color.parseColor("#e5e5e5"));
        line.setVisibility(View.GONE);
        // One pixel high and full width, placed under the right area, which has the bar's 48 dp
        // height.
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.BELOW, rightArea.getId());
        addView(line, lineParams);

        // Back and right areas shown, middle hidden by default.
        setButtonsVisible(true, false, true);
    }

    /**
     * Icon and text are centred on top of each other in one padded area, both hidden at first;
     * holder casts the tag set here, so every area passed to the setters must carry a
     * ButtonHolder.
     */
    private RelativeLayout createArea(Context context, final int position) {
        RelativeLayout area = new RelativeLayout(context);
        area.setPadding(dp(12), 0, dp(12), 0);
        ImageView icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        area.addView(icon, iconParams);
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(getResources().getColor(R.color.topbar_text_color));
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setVisibility(View.GONE);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        area.addView(text, textParams);
        area.setTag(new ButtonHolder(position, icon, text));
        area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured per area, so each area always reports the one it was
                // built for.
                dispatchClick(position, v);
            }
        });
        return area;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Only the three areas carry a ButtonHolder tag; the title view has none.
     */
    private static ButtonHolder holder(View area) {
        return (ButtonHolder) area.getTag();
    }

    /**
     * Sends a click at the position to every listener method named for it. The right button does
     * nothing while setRightAreaTextBtnClickable(false) holds.
     */
    private void dispatchClick(int position, View v) {
        // Read once into a local so all names of one click go to the same listener, even if a
        // callback sets another.
        TopbarListener l = mListener;
        if (l == null) {
            return;
        }
        // Every name of the position is called in turn, so a listener overriding two names of one
        // position gets both calls for one click.
        switch (position) {
            case POSITION_LEFT:
                l.onLeftClick(v);
                l.onBackClick(v);
                l.onLeftAreaClick(v);
                l.onClickLeft(v);
                l.onClickLeftButton(v);
                l.onClickBack(v);
                l.onBack(v);
                l.onCancel(v);
                l.onButton1Click(v);
                break;
            case POSITION_TITLE:
                l.onTitleClick(v);
                l.onClickTitle(v);
                l.onTitleAreaClick(v);
                l.onLogoClick(v);
                l.onHeadClick(v);
                break;
            case POSITION_MIDDLE:
                l.onCenterClick(v);
                l.onCenterAreaClick(v);
                l.onClickCenter(v);
                l.onMiddleClick(v);
                l.onRightSecondClick(v);
                l.onSecondRightClick(v);
                l.onRightInnerClick(v);
                l.onSecondRightButtonClick(v);
                l.onRightTextClick(v);
                l.onExtraClick(v);
                l.onExtra(v);
                l.onMore(v);
                l.onAddClick(v);
                l.onMenuClick(v);
                l.onButton2Click(v);
                break;
            case POSITION_RIGHT:
                // Returns before any callback.
                if (!rightTextClickable) {
                    return;
                }
                l.onRightClick(v);
                l.onRightAreaClick(v);
                l.onClickRight(v);
                l.onClickRightButton(v);
                l.onRightButtonClick(v);
                l.onConfirm(v);
                l.onConfirmClick(v);
                l.onActionClick(v);
                l.onButton3Click(v);
                break;
            // Unknown positions are ignored.
            default:
                break;
        }
    }

    // ---- listener ----

    public void setmListener(TopbarListener listener) {
        this.mListener = listener;
    }

    public void setListener(TopbarListener listener) {
        setmListener(listener);
    }

    public TopbarListener getListener() {
        return mListener;
    }

    /**
     * Fires the right-button callbacks from code; v is handed on as given.
     */
    public void performRightClick(View v) {
        dispatchClick(POSITION_RIGHT, v);
    }

    // ---- title ----

    public void setTitle(CharSequence title) {
        // Null becomes empty text; the 48 dp minimum width keeps the empty title tappable.
        titleView.setText(title == null ? "" : title);
    }

    public void setTitle(String title) {
        // The cast picks the CharSequence overload; without it the call would resolve to this
        // method again.
        setTitle((CharSequence) title);
    }

    /**
     * Alias of setTitle(String), as is setCenterTitle.
     */
    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setCenterTitle(String title) {
        setTitle(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // Null or empty hides the subtitle so it takes no space.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * The title view itself, for changes that have no setter here, such as its size.
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * The line starts GONE; here only the five-argument setTitleAndButtons shows it.
     */
    public View getLine() {
        return line;
    }

    // ---- areas ----

    /** The area of a position (1 left, 3 middle, 4 right); the title has none and gives null. */
    public RelativeLayout getButtonLayout(int position) {
        // Central lookup for every area setter; null for 2 or any unknown number, which those
        // setters treat as nothing to do.
        switch (position) {
            case POSITION_LEFT:
                return leftArea;
            case POSITION_MIDDLE:
                return middleArea;
            case POSITION_RIGHT:
                return rightArea;
            default:
                return null;
        }
    }

    /** The child view with this id (the bar's parts are found by id). */
    public View getChildView(int id) {
        // Searches this bar and its descendants; of the parts built here only the right area has
        // an id, a generated one.
        return findViewById(id);
    }

    /**
     * This and the following one-int getters up to getRightArea return getButtonLayout's result
     * for any position, whatever their names.
     */
    public RelativeLayout getArea(int position) {
        return getButtonLayout(position);
    }

    public RelativeLayout getAreaLayout(int position) {
        return getButtonLayout(position);
    }

    public RelativeLayout getButtonArea(int position) {
        return getButtonLayout(position);
    }

    public RelativeLayout getButtonContainer(int position) {
        return getButtonLayout(position);
    }

    public RelativeLayout getButtonGroup(int position) {
        return getButtonLayout(position);
    }

    public RelativeLayout getContainer(int position) {
        return getButtonLayout(position);
    }

    public RelativeLayout getFrame(int position) {
        return getButtonLayout(position);
    }

    public RelativeLayout getItemLayout(int position) {
        return getButtonLayout(position);
    }

    public RelativeLayout getRightArea(int position) {
        return getButtonLayout(position);
    }

    /** The area of the position, or the title view for position 2. */
    public View getButton(int position) {
        // Unlike getButtonLayout, position 2 gives the title TextView instead of null.
        if (position == POSITION_TITLE) {
            return titleView;
        }
        return getButtonLayout(position);
    }

    /** The text of the right button. */
    public TextView getButton3() {
        // The right area's TextView, returned even while an icon is shown in its place.
        return holder(rightArea).textView;
    }

    // ---- visibility ----

    public void setButtonsVisible(boolean left, boolean middle, boolean right) {
        // Left and middle collapse when hidden; the right one only turns INVISIBLE, so it keeps
        // its width and the middle area, placed LEFT_OF it, does not move to the edge.
        leftArea.setVisibility(left ? View.VISIBLE : View.GONE);
        middleArea.setVisibility(middle ? View.VISIBLE : View.GONE);
        rightArea.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * This and the following three-boolean methods up to setupButtons are plain aliases of
     * setButtonsVisible.
     */
    public void setButtonVisibility(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setButtonVisible(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setButtonsVisibility(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setButtons(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setButtonsShown(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setShowButtons(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void showButtons(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void showAreas(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setAreasVisible(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setShowAreas(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setBarVisibility(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setItemsVisible(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setMenuVisible(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setVisibilities(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    /**
     * Sets only the three visibilities; the title is not touched.
     */
    public void setTitleStyle(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void configure(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void initButtons(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setupButtons(boolean left, boolean middle, boolean right) {
        setButtonsVisible(left, middle, right);
    }

    public void setBackVisible(boolean visible) {
        // GONE like setButtonsVisible uses for the left area; the other areas are untouched.
        leftArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Alias of setBackVisible, as is setLeftButtonVisible.
     */
    public void setShowBack(boolean visible) {
        setBackVisible(visible);
    }

    public void setLeftButtonVisible(boolean visible) {
        setBackVisible(visible);
    }

    // ---- title with visibility ----

    public void setTitle(String title, boolean left, boolean middle, boolean right) {
        // Title first, then visibilities; the four-argument title methods below forward here.
        setTitle(title);
        setButtonsVisible(left, middle, right);
    }

    public void setTitleAndButtons(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    /**
     * The only overload that also shows or hides the bottom line.
     */
    public void setTitleAndButtons(String title, boolean left, boolean middle, boolean right, boolean showLine) {
        setTitle(title, left, middle, right);
        line.setVisibility(showLine ? View.VISIBLE : View.GONE);
    }

    /**
     * This and the following (title, three booleans) methods up to the four-argument setupTitle
     * forward to setTitle(String, boolean, boolean, boolean).
     */
    public void setTitleWithButtons(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    public void setTitleAndButtonsVisible(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    public void setTitleAndButtonVisibility(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    public void setTitleAndAreas(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    public void setTitleBar(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    public void setTitleConfig(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    public void setTitleWithStyle(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    public void initTitle(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    public void initTitleBar(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    public void setup(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    public void setupTitle(String title, boolean left, boolean middle, boolean right) {
        setTitle(title, left, middle, right);
    }

    /** Title with the back button and the button at the position shown. */
    public void setupTitle(String title, int position) {
        // Left is always shown; 3 shows the middle area, 4 the right, any other value neither,
        // e.g. 2 gives just the back button and title.
        setTitle(title, true, position == POSITION_MIDDLE, position == POSITION_RIGHT);
    }

    /**
     * Title, an icon for the right button (0: no right button) and the listener (null keeps the
     * current one).
     */
    public void setTitle(String title, int rightIcon, TopbarListener listener) {
        // With rightIcon 0 the old right icon stays set, but the visibility step below hides the
        // right area.
        setTitle(title);
        if (rightIcon != 0) {
            setButtonImage(rightIcon, POSITION_RIGHT);
        }
        // Also shows the left area and hides the middle one, whatever they were before.
        setButtonsVisible(true, false, rightIcon != 0);
        if (listener != null) {
            setmListener(listener);
        }
    }

    /**
     * This and the following (title, icon, listener) methods forward to setTitle(String, int,
     * TopbarListener).
     */
    public void initTitle(String title, int rightIcon, TopbarListener listener) {
        setTitle(title, rightIcon, listener);
    }

    public void initTopbar(String title, int rightIcon, TopbarListener listener) {
        setTitle(title, rightIcon, listener);
    }

    public void setTitleAndButtons(String title, int rightIcon, TopbarListener listener) {
        setTitle(title, rightIcon, listener);
    }

    public void setTitleAndIcon(String title, int rightIcon, TopbarListener listener) {
        setTitle(title, rightIcon, listener);
    }

    public void setTitleAndRightButton(String title, int rightIcon, TopbarListener listener) {
        setTitle(title, rightIcon, listener);
    }

    public void setTitleWithIcon(String title, int rightIcon, TopbarListener listener) {
        setTitle(title, rightIcon, listener);
    }

    public void setTitleWithRight(String title, int rightIcon, TopbarListener listener) {
        setTitle(title, rightIcon, listener);
    }

    public void setTitleWithRightButton(String title, int rightIcon, TopbarListener listener) {
        setTitle(title, rightIcon, listener);
    }

    public void setup(String title, int rightIcon, TopbarListener listener) {
        setTitle(title, rightIcon, listener);
    }

    public void setupTitle(String title, int rightIcon, TopbarListener listener) {
        setTitle(title, rightIcon, listener);
    }

    // ---- texts ----

    /** Shows the text on the button of the position (an empty text hides it); 2 sets the title. */
    public void setButtonText(String text, int position) {
        // The title has no ButtonHolder, so position 2 goes to setTitle; an empty text there
        // clears the title rather than hiding anything.
        if (position == POSITION_TITLE) {
            setTitle(text);
            return;
        }
        RelativeLayout area = getButtonLayout(position);
        // Positions other than 1, 3 and 4 do nothing.
        if (area == null) {
            return;
        }
        ButtonHolder h = holder(area);
        // A non-empty text hides the icon; an empty one hides the text and leaves the icon's
        // visibility as it was, so an icon hidden by an earlier text stays hidden.
        h.textView.setText(text);
        boolean hasText = !TextUtils.isEmpty(text);
        h.textView.setVisibility(hasText ? View.VISIBLE : View.GONE);
        if (hasText) {
            h.iconView.setVisibility(View.GONE);
        }
    }

    public void setButtonTexts(String left, String middle, String right) {
        setButtonText(left, POSITION_LEFT);
        setButtonText(middle, POSITION_MIDDLE);
        setButtonText(right, POSITION_RIGHT);
        // Brings back a left icon that an earlier left text hid, once the left text is empty and a
        // drawable remains, e.g. the default back arrow; the middle and right icons get no such
        // step.
        if (TextUtils.isEmpty(left) && holder(leftArea).iconView.getDrawable() != null) {
            holder(leftArea).iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This and the following three-string methods forward to setButtonTexts, the three-string
     * setRightText included.
     */
    public void setButtonsText(String left, String middle, String right) {
        setButtonTexts(left, middle, right);
    }

    public void setBarTexts(String left, String middle, String right) {
        setButtonTexts(left, middle, right);
    }

    public void setItemTexts(String left, String middle, String right) {
        setButtonTexts(left, middle, right);
    }

    public void setMenuText(String left, String middle, String right) {
        setButtonTexts(left, middle, right);
    }

    public void setRightTexts(String left, String middle, String right) {
        setButtonTexts(left, middle, right);
    }

    public void setRightText(String left, String middle, String right) {
        setButtonTexts(left, middle, right);
    }

    public void setTexts(String left, String middle, String right) {
        setButtonTexts(left, middle, right);
    }

    /**
     * The (text, position) methods from here to setLeftButton all forward to setButtonText; the
     * position argument, not the name, chooses the button.
     */
    public void setRightText(String text, int position) {
        setButtonText(text, position);
    }

    public void setRightAreaText(String text, int position) {
        setButtonText(text, position);
    }

    public void setRightAreaTextBtn(String text, int position) {
        setButtonText(text, position);
    }

    public void setAreaText(String text, int position) {
        setButtonText(text, position);
    }

    public void setActionText(String text, int position) {
        setButtonText(text, position);
    }

    public void setItemText(String text, int position) {
        setButtonText(text, position);
    }

    public void setTextButton(String text, int position) {
        setButtonText(text, position);
    }

    public void setRightButton(String text, int position) {
        setButtonText(text, position);
    }

    public void setRightButtonText(String text, int position) {
        setButtonText(text, position);
    }

    public void setLeftButton(String text, int position) {
        setButtonText(text, position);
    }

    /** Shows the button of the position with the text. */
    public void addTextBtn(String text, int position) {
        // Unlike setButtonText this also shows the area, so it works on a hidden middle or right
        // area; for 2 only the title is set, as getButtonLayout gives null.
        setButtonText(text, position);
        RelativeLayout area = getButtonLayout(position);
        if (area != null) {
            area.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Alias of addTextBtn.
     */
    public void addTextButton(String text, int position) {
        addTextBtn(text, position);
    }

    /** Shows the icon on the button of the position. */
    public void setRightButton(int iconRes, int position) {
        // The int overload of setRightButton sets an icon, the String overloads a text, at any
        // position.
        setButtonImage(iconRes, position);
    }

    /** Text, then an icon (0: none) and a text colour (-1: the default one). */
    public void setRightButton(String text, int position, int iconRes, int textColor) {
        // Text first, then the icon: a non-zero icon hides the text just set, so passing both
        // leaves only the icon visible.
        setButtonText(text, position);
        if (iconRes != 0) {
            setButtonImage(iconRes, position);
        }
        RelativeLayout area = getButtonLayout(position);
        // The colour is a colour value, not a resource id, and stays on the area's text view for
        // later texts.
        if (area != null && textColor != -1) {
            holder(area).textView.setTextColor(textColor);
        }
    }

    // ---- icons ----

    /** Shows the icon on the button of the position; 0 removes it. */
    public void setButtonImage(int res, int position) {
        RelativeLayout area = getButtonLayout(position);
        if (area == null) {
            return;
        }
        ButtonHolder h = holder(area);
        // 0 clears and hides the icon but does not bring back a hidden text.
        if (res == 0) {
            h.iconView.setImageDrawable(null);
            h.iconView.setVisibility(View.GONE);
        } else {
            h.iconView.setImageResource(res);
            h.iconView.setVisibility(View.VISIBLE);
            // An icon hides the text, the reverse of setButtonText, so whichever was set last is
            // shown.
            h.textView.setVisibility(View.GONE);
        }
    }

    /**
     * This and the following (res, position) methods up to setRightImage forward to
     * setButtonImage.
     */
    public void setIcon(int res, int position) {
        setButtonImage(res, position);
    }

    public void setImageButton(int res, int position) {
        setButtonImage(res, position);
    }

    public void setButtonIcon(int res, int position) {
        setButtonImage(res, position);
    }

    public void setButtonImageResource(int res, int position) {
        setButtonImage(res, position);
    }

    public void setActionImage(int res, int position) {
        setButtonImage(res, position);
    }

    public void setAreaIcon(int res, int position) {
        setButtonImage(res, position);
    }

    public void setRightButtonIcon(int res, int position) {
        setButtonImage(res, position);
    }

    public void setRightButtonImage(int res, int position) {
        setButtonImage(res, position);
    }

    public void setRightIcon(int res, int position) {
        setButtonImage(res, position);
    }

    public void setRightImage(int res, int position) {
        setButtonImage(res, position);
    }

    /** Shows the icon on the button of the position and makes the button visible. */
    public void addLeftIcon(int res, int position) {
        setButtonImage(res, position);
        RelativeLayout area = getButtonLayout(position);
        // The area is shown only for a non-zero icon; 0 still clears the icon but leaves the
        // area's visibility alone.
        if (area != null && res != 0) {
            area.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets all three buttons through addLeftIcon, showing each area that gets a non-zero icon; a 0
     * clears that area's icon.
     */
    public void addRightIcon(int left, int middle, int right) {
        addLeftIcon(left, POSITION_LEFT);
        addLeftIcon(middle, POSITION_MIDDLE);
        addLeftIcon(right, POSITION_RIGHT);
    }

    /**
     * A drawable resource that takes the place of the colour set in init.
     */
    public void setBackgroundImageRes(int res) {
        setBackgroundResource(res);
    }

    /** Colour resource of the title. */
    public void setTitleTextColor(int colorRes) {
        // Takes a colour resource, unlike the button colour setters, which take colour values.
        titleView.setTextColor(getResources().getColor(colorRes));
    }

    public void setSubTitle(String subtitle) {
        // Alias of setSubtitle.
        setSubtitle(subtitle);
    }

    /** Icons of left, middle and right; 0 keeps a button's current icon. */
    public void setButtonImages(int left, int middle, int right) {
        // A 0 is skipped here, whereas setButtonImage would clear the icon; e.g. (0, 0, icon)
        // changes only the right button.
        if (left != 0) {
            setButtonImage(left, POSITION_LEFT);
        }
        if (middle != 0) {
            setButtonImage(middle, POSITION_MIDDLE);
        }
        if (right != 0) {
            setButtonImage(right, POSITION_RIGHT);
        }
    }

    /**
     * Alias of setButtonImages, as is setRightIcons.
     */
    public void setButtonIcons(int left, int middle, int right) {
        setButtonImages(left, middle, right);
    }

    public void setRightIcons(int left, int middle, int right) {
        setButtonImages(left, middle, right);
    }

    /** Back to the plain style: the back arrow on the left, middle and right without icon. */
    public void resetStyle(int left, int middle, int right) {
        // 0 for left means the back arrow, 0 for middle or right clears their icons, and the title
        // colour goes back to its default; texts stay, though each non-zero icon hides its area's
        // text.
        setButtonImage(left != 0 ? left : R.drawable.bg_back_black_arrow, POSITION_LEFT);
        setButtonImage(middle, POSITION_MIDDLE);
        setButtonImage(right, POSITION_RIGHT);
        titleView.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
    }

    public void resetStyle() {
        resetStyle(0, 0, 0);
    }

    /**
     * Alias of resetStyle with explicit icons, as is setButtonTypes.
     */
    public void setButtonStyle(int left, int middle, int right) {
        resetStyle(left, middle, right);
    }

    public void setButtonTypes(int left, int middle, int right) {
        resetStyle(left, middle, right);
    }

    // ---- enabled state ----

    /**
     * Lets the right button react to clicks or not; its text turns grey while it cannot.
     */
    public void setRightAreaTextBtnClickable(boolean clickable) {
        rightTextClickable = clickable;
        // Sets both the flag checked by dispatchClick and the area's enabled state; the text
        // colour comes from a resource here, unlike setRightButtonEnabled.
        rightArea.setEnabled(clickable);
        holder(rightArea).textView.setTextColor(getResources().getColor(
                clickable ? R.color.topbar_text_color : R.color.public_txt_color_999999));
    }

    /**
     * Alias of setRightAreaTextBtnClickable.
     */
    public void setActionEnabled(boolean enabled) {
        setRightAreaTextBtnClickable(enabled);
    }

    public void setButtonState(int position, boolean enabled) {
        // The right button takes the flag and colour path; other areas are dimmed to 40% alpha
        // instead, and 2 or an unknown position does nothing.
        if (position == POSITION_RIGHT) {
            setRightAreaTextBtnClickable(enabled);
            return;
        }
        RelativeLayout area = getButtonLayout(position);
        if (area != null) {
            area.setEnabled(enabled);
            area.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    /** Enables the right button or not; its text takes the colour (a colour value). */
    public void setRightButtonEnabled(boolean enabled, int textColor) {
        // Same flag and enabled state as setRightAreaTextBtnClickable, but the caller gives the
        // text colour as a colour value.
        rightTextClickable = enabled;
        rightArea.setEnabled(enabled);
        holder(rightArea).textView.setTextColor(textColor);
    }

    /**
     * This and the next two methods are aliases of setRightButtonEnabled.
     */
    public void enableRightAreaTextBtn(boolean enabled, int textColor) {
        setRightButtonEnabled(enabled, textColor);
    }

    public void setRightAreaTextBtnStyle(boolean enabled, int textColor) {
        setRightButtonEnabled(enabled, textColor);
    }

    public void setRightTextButtonEnabled(boolean enabled, int textColor) {
        setRightButtonEnabled(enabled, textColor);
    }

    /**
     * The text on the button of the position over a background drawable (0 or less: none), in
     * the colour (a colour value).
     */
    public void setItemTextWithBackground(String text, int position, int backgroundRes, int textColor) {
        setButtonText(text, position);
        RelativeLayout area = getButtonLayout(position);
        if (area == null) {
            return;
        }
        TextView textView = holder(area).textView;
        // The colour is set even for empty text, so it carries over to the area's next text.
        textView.setTextColor(textColor);
        // A background is applied only when there is text on it; otherwise any earlier background
        // is removed, e.g. clearing a badge's text also clears its circle.
        if (backgroundRes > 0 && !TextUtils.isEmpty(text)) {
            textView.setBackgroundResource(backgroundRes);
            textView.setGravity(Gravity.CENTER);
        } else {
            textView.setBackground(null);
        }
    }

    /**
     * Alias of setItemTextWithBackground, as is setRightTextWithColor.
     */
    public void setRightCircleText(String text, int position, int backgroundRes, int textColor) {
        setItemTextWithBackground(text, position, backgroundRes, textColor);
    }

    public void setRightTextWithColor(String text, int position, int backgroundRes, int textColor) {
        setItemTextWithBackground(text, position, backgroundRes, textColor);
    }
}
