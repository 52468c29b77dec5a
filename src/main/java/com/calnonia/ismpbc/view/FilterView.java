/*
 * Shows one filter tab, made of a title plus arrow indicators, and opens a drop-down panel beneath
 * it when tapped. setPopupView installs the tap handler; the PopupWindow is built on the first tap
 * and reused after that. Opening turns the arrows up and calls onOpened. Any dismissal runs
 * onDismiss, which turns them back down and calls onDismissed.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.DimenUtils;

import c6.StyleableAttrs;

/**
 * 筛选的View
 */
public class FilterView extends LinearLayout implements PopupWindow.OnDismissListener {
    private Context context;
    private PopupWindow popupWindow;

    private String title;
    private TextView titleView;
    private ImageView arrowView;

    private FilterViewListener listener;

    /**
     * Does nothing before the first tap or when the panel is already closed.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Registered as the popup's dismiss listener, so it runs however the panel closes.
     */
    @Override
    public void onDismiss() {
        collapseArrow();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    public void setFilterText(String title) {
        titleView.setText(title);
    }

    public void setListener(FilterViewListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the title's right-side compound drawable with the up arrow when raise is true and
     * the down arrow otherwise, and clears the other sides. A null TextView is ignored.
     */
    private void setArrow(TextView text, boolean raise) {
        if (text != null) {
            if(raise)
            {
                Drawable drawable= getResources().getDrawable(R.drawable.filter_up_arrow);
                text.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
            }else{
                Drawable drawable= getResources().getDrawable(R.drawable.filter_down_arrow);
                text.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
            }
        }
    }
    
    /**
     * The given view is only captured here; it is wrapped and placed in the popup on the first
     * tap.
     */
    public void setPopupView(final View view) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (popupWindow == null) {

                    LinearLayout layout = new LinearLayout(context);
                    // The panel takes 45% of the screen height, for example 864 px on a 1920 px
                    // screen, with any fraction cut off by the cast.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DimenUtils.getScreenHeight(context) * 0.45));
                    view.setLayoutParams(params);

                    layout.addView(view);
                    layout.setBackgroundColor(Color.argb(60, 0, 0, 0));

                    // The popup is sized to the full screen, so the translucent layer covers
                    // everything below the tab. It is focusable with outside touches enabled, so
                    // touches outside it and the back key close it.
                    popupWindow = new PopupWindow(layout, DimenUtils.getScreenWidth(context), DimenUtils.getScreenHeight(context));
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setOnDismissListener(FilterView.this);

                    // Taps on the dimmed layer outside the panel close the popup.
                    layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                        }
                    });
                }

                // Runs on every tap, not only the one that builds the popup.
                if (listener != null) {
                    listener.onOpened();
                }

                expandArrow();
                popupWindow.showAsDropDown(FilterView.this, 0, DimenUtils.dp2px(context, 1.0F));
            }
        });
    }

    /**
     * Closed state: down arrow on the title, and the separate arrow image hidden but still holding
     * its space.
     */
    private void collapseArrow() {
        setArrow(titleView, false);
        arrowView.setVisibility(View.INVISIBLE);
    }

    private void expandArrow() {
        setArrow(titleView, true);
        arrowView.setVisibility(View.VISIBLE);
    }

    private void init() {
        initView();
    }

    /**
     * Reads the title from index 0 of the custom attributes, then recycles the TypedArray. The
     * context-only constructor skips this step, which leaves title null.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.filterView);
        //获取控件标题的值
        title = typedArray.getString(0);

        typedArray.recycle();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_filter, this);

        FrameLayout layout = (FrameLayout) findViewById(R.id.fl_filter);
        arrowView = (ImageView) findViewById(R.id.iv_filter);
        titleView = (TextView) findViewById(R.id.tv_filter);

        titleView.setText(title);
        collapseArrow();
    }

    /**
     * Context and title must be set before init, because initView inflates with the context and
     * displays the title.
     */
    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
        init();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs);
        init();
    }

    public FilterView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public interface FilterViewListener {
        public void onOpened();

        public void onDismissed();
    }
}
