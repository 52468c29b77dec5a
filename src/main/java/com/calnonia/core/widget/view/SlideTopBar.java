/*
 * Inflates a two-channel top bar into this LinearLayout and turns taps on its areas into calls on
 * one optional TopBarListener. Any of the three constructors inflates the layout and caches the
 * child views, and the later setters only touch those cached views. The three side areas pass
 * every tap straight to the listener. The two channel areas also keep selectedChannel (1 for left,
 * 2 for right) and restyle both labels before calling back. Label text is set from outside through
 * the setTitle methods.
 */
package com.calnonia.core.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutIds;

/**
 * 左右滑动的顶部tab
 */
public class SlideTopBar extends LinearLayout{

    private RelativeLayout topLeftView;
    private RelativeLayout topRight1View;
    private FrameLayout topRightView;

    /**
     * Colour resource ids are static, so every instance shares them. They are turned into colours
     * through the context's resources on each restyle.
     */
    private static int selectedTextColor = ColorRes.topbar_selected_text_color;
    private static int textColor = ColorRes.topbar_text_color;

    private TextView channelLeftText;
    private TextView channelRightText;

    private ImageView channelLeftTriangle;
    private ImageView channelRightTriangle;

    private View channelLeftView;
    private View channelRightView;

    /**
     * Kept from the constructor so the layout can be inflated and colours can be looked up in
     * updateChannelStyle.
     */
    private Context context;
    /**
     * May stay null. Every click handler checks it on each tap, so it can be set or replaced at
     * any time after construction.
     */
    private TopBarListener topBarListener;

    //1:left 2:right
    private int selectedChannel = 1;


    public SlideTopBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SlideTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @SuppressLint("NewApi")
    public SlideTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Must finish before any setter is used, because all cached view fields are filled here. The
     * layout must contain each looked-up id as the view type it is cast to.
     */
    private void initViews() {
        LayoutInflater inflate = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views directly under this bar, so the
        // findViewById calls below find them.
        inflate.inflate(LayoutIds.cus_slide_topbar_view, this);

        topLeftView = (RelativeLayout) this.findViewById(IdRes.top_left_view);

        LinearLayout channelChooseLayout = (LinearLayout) this.findViewById(IdRes.ll_channel_choose);

        topRight1View = (RelativeLayout) this.findViewById(IdRes.top_right1_view);
        topRightView = (FrameLayout) this.findViewById(IdRes.top_right_view);

        ImageView topLeftImage = (ImageView) this.findViewById(IdRes.back_img);
        TextView topLeftText = (TextView) this.findViewById(IdRes.tv_left_function);

        channelLeftText = (TextView) this.findViewById(IdRes.tv_channel_left_text);
        channelRightText = (TextView) this.findViewById(IdRes.tv_channel_right_text);

        channelLeftTriangle = (ImageView) this.findViewById(IdRes.iv_channel_left_trangle);
        channelRightTriangle = (ImageView) this.findViewById(IdRes.iv_channel_right_trangle);

        channelLeftView = this.findViewById(IdRes.fl_channel_left_view);
        channelRightView = this.findViewById(IdRes.fl_channel_right_view);

        ImageView topRight1Image = (ImageView) this.findViewById(IdRes.top_right1_img);
        TextView topRight1Text = (TextView) this.findViewById(IdRes.tv_right1_function);

        ImageView topRightImage = (ImageView) this.findViewById(IdRes.iv_right_img);
        TextView topRightText = (TextView) this.findViewById(IdRes.tv_right_function);

        ImageView imageViewPointLeft = (ImageView) this.findViewById(IdRes.point_left);
        ImageView imageViewPointRight = (ImageView) this.findViewById(IdRes.point_right);

        //添加监听器
        topLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the side areas carry no state of their own and are dropped while no
                // listener is set.
                if(topBarListener != null) {
                    topBarListener.onTopLeftClick(v);
                }
            }
        });

        topRight1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(topBarListener != null) {
                    topBarListener.onTopRight1Click(v);
                }
            }
        });

        topRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(topBarListener != null) {
                    topBarListener.onTopRightClick(v);
                }
            }
        });

        channelLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the channel that is already selected does nothing and sends no callback.
                // A real switch first updates selectedChannel and the styling, then notifies, so
                // the listener sees the new state.
                if(selectedChannel != 1) {
                    selectedChannel = 1;
                    updateChannelStyle();
                    if (topBarListener != null) {
                        topBarListener.onChannelLeftClick(v);
                    }
                }
            }
        });

        channelRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedChannel != 2) {
                    selectedChannel = 2;
                    updateChannelStyle();
                    if (topBarListener != null) {
                        topBarListener.onChannelRightClick(v);
                    }
                }
            }
        });
    }

    /**
     * 更新切换渠道的样式
     */
    private void updateChannelStyle() {
        // Runs only from the channel click handlers. For 1, the left label gets the selected
        // colour, size 19 and a visible triangle, while the right label gets the plain colour,
        // size 16 and a gone triangle. For 2 this is mirrored, and any other value changes
        // nothing.
        if(selectedChannel == 1) {
            channelLeftText.setTextColor(context.getResources().getColor(selectedTextColor));
            // setTextSize(float) takes scaled pixels, so the selected label grows from 16sp to
            // 19sp.
            channelLeftText.setTextSize(19);
            channelLeftTriangle.setVisibility(VISIBLE);

            channelRightText.setTextColor(context.getResources().getColor(textColor));
            channelRightText.setTextSize(16);
            channelRightTriangle.setVisibility(GONE);
        }else if(selectedChannel == 2) {
            channelLeftText.setTextColor(context.getResources().getColor(textColor));
            channelLeftText.setTextSize(16);
            channelLeftTriangle.setVisibility(GONE);

            channelRightText.setTextColor(context.getResources().getColor(selectedTextColor));
            channelRightText.setTextSize(19);
            channelRightTriangle.setVisibility(VISIBLE);
        }
    }

    /**
     * Only an array of exactly two entries is applied, with index 0 going to the left label and
     * index 1 to the right. Null or any other length, for example three titles, clears both labels
     * to empty text.
     */
    public void setTitle(String[] text) {
        if(text != null && 2 == text.length) {
            channelLeftText.setText(text[0]);
            channelRightText.setText(text[1]);
        }else{
            channelLeftText.setText("");
            channelRightText.setText("");
        }
    }

    /**
     * Changes only the label text; its colour and size still follow the current selection.
     */
    public void setTitleLeft(String title) {
        channelLeftText.setText(title);
    }

    public void setTitleRight(String title) {
        channelRightText.setText(title);
    }

    /**
     * Called from the click handlers with the tapped view. The two channel callbacks fire only
     * when the selection actually switches.
     */
    public interface TopBarListener {
        void onTopLeftClick(View v);

        void onChannelLeftClick(View v);

        void onChannelRightClick(View v);

        void onTopRight1Click(View v);

        void onTopRightClick(View v);
    }

    /**
     * Replaces any earlier listener; passing null silences every callback.
     */
    public void setmTopBarListener(TopBarListener mTopBarListener) {
        this.topBarListener = mTopBarListener;
    }
}
