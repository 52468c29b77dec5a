package com.calnonia.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

/**
 * One row of a settings screen: a title on the left and, on the right, a tail: a text with an
 * arrow (tail mode 1: the row can be opened; 0: read-only without arrow), views added by the
 * screen, or a switch. The switch appears once the screen sets or listens to its state.
 */
public class CusSettingBar extends RelativeLayout {

    /** Tail mode without the arrow. */
    public static final int TAIL_MODE_READ_ONLY = 0;
    /** Tail mode with the arrow. */
    public static final int TAIL_MODE_ARROW = 1;

    /**
     * Told when the switch of a bar changes. Screens implement the name they like; all are
     * called.
     */
    public interface OnCheckChangeListener {
        default void onCheckChanged(CusSettingBar bar, SwitchButton button, boolean isChecked) {
        }

        default void onCheckedChanged(CusSettingBar bar, SwitchButton button, boolean isChecked) {
        }

        default void onCheckBoxStateChanged(CusSettingBar bar, SwitchButton button, boolean isChecked) {
        }
    }

    /** The same as OnCheckChangeListener for screens that pass a lambda. */
    public interface OnCheckChangeCallback {
        void onCheckChanged(CusSettingBar bar, SwitchButton button, boolean isChecked);
    }

    private TextView titleView;
    private LinearLayout tailLayout;
    private ImageView tailLeftImage;
    private TextView tailTextView;
    private ImageView arrowView;
    private SwitchButton switchButton;
    private OnCheckChangeListener checkChangeListener;
    private boolean notifyChange = true;

    public CusSettingBar(Context context) {
        super(context);
        init(context);
    }

    public CusSettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        readTitle(attrs);
    }

    public CusSettingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        readTitle(attrs);
    }

    /** The layout's android:text is the bar's title. */
    private void readTitle(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void init(Context context) {
        setMinimumHeight(dp(50));
        setPadding(dp(15), 0, dp(15), 0);
        setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(titleView, titleParams);

        tailLayout = new LinearLayout(context);
        tailLayout.setOrientation(LinearLayout.HORIZONTAL);
        tailLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tailParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tailParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(tailLayout, tailParams);

        tailLeftImage = new ImageView(context);
        tailLeftImage.setVisibility(View.GONE);
        tailLayout.addView(tailLeftImage);

        tailTextView = new TextView(context);
        tailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tailTextView.setTextColor(getResources().getColor(R.color.public_txt_color_999999));
        tailTextView.setSingleLine(true);
        tailTextView.setEllipsize(TextUtils.TruncateAt.END);
        tailTextView.setMaxWidth(dp(200));
        tailTextView.setVisibility(View.GONE);
        tailLayout.addView(tailTextView);

        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.bg_right_arrow);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = dp(6);
        tailLayout.addView(arrowView, arrowParams);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /** The text of the tail; empty hides it. */
    public void setTailText(String text) {
        tailTextView.setText(text);
        tailTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public TextView getTailTextView() {
        return tailTextView;
    }

    /** An icon shown before the tail text; 0 hides it. */
    public void setTailLeftImg(int res) {
        if (res == 0) {
            tailLeftImage.setVisibility(View.GONE);
        } else {
            tailLeftImage.setImageResource(res);
            tailLeftImage.setVisibility(View.VISIBLE);
        }
    }

    /** TAIL_MODE_ARROW shows the arrow, TAIL_MODE_READ_ONLY hides it. */
    public void setTailMode(int mode) {
        arrowView.setVisibility(mode == TAIL_MODE_ARROW && switchButton == null ? View.VISIBLE : View.GONE);
    }

    /** Adds a view (a logo, an icon) to the tail, before the text. */
    public void addTailView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        tailLayout.addView(view, tailLayout.indexOfChild(tailTextView));
    }

    public void addCustomView(View view) {
        addTailView(view);
    }

    /** Adds a view at the very right of the tail, after the arrow. */
    public void addRightView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        tailLayout.addView(view);
    }

    /**
     * Makes the view of the id (in the same screen) a part of this row: a click on it is a click
     * on the row.
     */
    public void attachFrame(int viewId) {
        View root = getRootView();
        View frame = root == null ? null : root.findViewById(viewId);
        if (frame == null) {
            return;
        }
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }

    public void setLinkedViewId(int viewId) {
        attachFrame(viewId);
    }

    // ---- switch ----

    /** The switch of the row, made and shown on first use (the arrow goes away). */
    public SwitchButton getCheckBox() {
        if (switchButton == null) {
            switchButton = new SwitchButton(getContext());
            arrowView.setVisibility(View.GONE);
            tailLayout.addView(switchButton);
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (notifyChange && checkChangeListener != null) {
                        checkChangeListener.onCheckChanged(CusSettingBar.this, switchButton, isChecked);
                        checkChangeListener.onCheckedChanged(CusSettingBar.this, switchButton, isChecked);
                        checkChangeListener.onCheckBoxStateChanged(CusSettingBar.this, switchButton, isChecked);
                    }
                }
            });
        }
        return switchButton;
    }

    public boolean getCheckBoxState() {
        return getCheckBox().isChecked();
    }

    /** Sets the switch without telling the listener. */
    public void setCheckBoxState(boolean checked) {
        notifyChange = false;
        getCheckBox().setChecked(checked);
        notifyChange = true;
    }

    /** Sets the switch and tells the listener when the state changes. */
    public void setCheckBoxStateHasEvent(boolean checked) {
        getCheckBox().setChecked(checked);
    }

    public void setCheckBoxStateChangeListener(OnCheckChangeListener listener) {
        getCheckBox();
        this.checkChangeListener = listener;
    }

    public void setCheckBoxStateChangeListener(final OnCheckChangeCallback callback) {
        setCheckBoxStateChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(CusSettingBar bar, SwitchButton button, boolean isChecked) {
                callback.onCheckChanged(bar, button, isChecked);
            }
        });
    }
}
