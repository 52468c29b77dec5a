/*
 * Inflates layout_post_detail_top_bar and sends taps on logo, share, follow and back to one
 * listener as item codes 0 to 3. Setters fill in the poster's logo, name and follow label and the
 * title text, and switch the follow button and the background view on or off. showFollow and
 * showBackground only forward to setFollowVisible and setBgVisible.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

/**
 * Title bar of a post's detail: back, the poster's logo and name, follow, share. Its background
 * shows once the post header has scrolled away.
 */
public class PostDetailTopBar extends RelativeLayout {

    /**
     * Codes passed to onItemClick; init wires each one to its view.
     */
    public static final int ITEM_LOGO = 0;
    public static final int ITEM_SHARE = 1;
    public static final int ITEM_FOLLOW = 2;
    public static final int ITEM_BACK = 3;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnTopItemClickListener extends OnItemClickListener {
    }

    private View background;
    private CircularLogoImage logoView;
    private TextView nameView;
    private TextView titleView;
    private TextView followView;
    private OnItemClickListener listener;

    public PostDetailTopBar(Context context) {
        super(context);
        init();
    }

    public PostDetailTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_detail_top_bar, this, true);
        // Share and back are looked up only to attach clicks, so no fields hold them.
        background = findViewById(R.id.post_top_bg);
        logoView = (CircularLogoImage) findViewById(R.id.post_top_logo);
        nameView = (TextView) findViewById(R.id.post_top_name);
        titleView = (TextView) findViewById(R.id.post_top_title);
        followView = (TextView) findViewById(R.id.post_top_follow);
        bindClick(logoView, ITEM_LOGO);
        bindClick(findViewById(R.id.post_top_share), ITEM_SHARE);
        bindClick(followView, ITEM_FOLLOW);
        bindClick(findViewById(R.id.post_top_back), ITEM_BACK);
    }

    private void bindClick(View view, final int item) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the logo in plain style through CircularLogoImage, sets the name and applies the
     * follow label through setFollow.
     */
    public void setUserInfo(String logo, String name, int followFlag, int gender) {
        logoView.loadLogo(getContext(), logo, CircularLogoImage.STYLE_PLAIN);
        nameView.setText(name);
        setFollow(followFlag);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    // 1 is followed.
    public void setFollow(int followFlag) {
        // Any value other than 1 (for example 0 or 2) shows "+关注".
        followView.setText(followFlag == 1 ? "已关注" : "+关注");
    }

    public void setFollowVisible(boolean visible) {
        // GONE gives up the button's space, so neighbouring views can move.
        followView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showFollow(boolean visible) {
        setFollowVisible(visible);
    }

    public void setBgVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the background's space, so hiding it does not shift the
        // bar's layout.
        background.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void showBackground(boolean visible) {
        setBgVisible(visible);
    }
}
