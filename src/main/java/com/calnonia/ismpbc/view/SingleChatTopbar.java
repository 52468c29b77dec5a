/*
 * Builds a horizontal chat bar in code: back, a centred title with a channel caption and mood icon
 * beneath it, hidden 催 and 待办 tags, and settings. The constructor only stores the peer's
 * accountId, and the views exist once initViews() has run. Every method that touches views checks
 * for null, so earlier calls are dropped, except talkChannel, which is kept and shown when
 * initViews runs. The mood comes from CloudContactManager: the contact getContact returns is bound
 * at once, and the one its callback delivers is bound again through post().
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.plugin.im.CloudContactManager;
import com.calnonia.util.ScreenUtil;

/**
 * The top bar of a one-to-one chat: back, the peer's name (or "typing"), below it the talk
 * channel and the peer's mood, the "hurry" and to-do flags of the conversation, and the settings
 * button.
 */
public class SingleChatTopbar extends LinearLayout {

    public interface OnTopbarClickListener {
        void onSettingClick();

        void onBackClick();
    }

    /**
     * Peer account, fixed for the life of the bar; used to look up the contact for the mood icon.
     */
    private final long accountId;
    /**
     * Default 1 is the normal chat; only 0 shows a caption.
     */
    private int talkChannel = 1;
    private OnTopbarClickListener listener;
    private TextView backView;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView moodView;
    private TextView hurryView;
    private TextView typeView;
    private TextView settingView;

    public SingleChatTopbar(Context context, long accountId) {
        super(context);
        this.accountId = accountId;
    }

    public void setTalkChannel(int talkChannel) {
        this.talkChannel = talkChannel;
        refreshChannel();
    }

    public void setListener(OnTopbarClickListener listener) {
        this.listener = listener;
    }

    /** Builds the bar's views; call once after it is added to its parent. */
    public void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10dp converted by ScreenUtil, applied on all four sides.
        int padding = ScreenUtil.dip2px(getContext(), 10);
        setPadding(padding, padding, padding, padding);
        backView = newText("返回", 15);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });
        addView(backView);

        LinearLayout center = new LinearLayout(getContext());
        center.setOrientation(VERTICAL);
        center.setGravity(Gravity.CENTER);
        titleView = newText("", 17);
        center.addView(titleView);
        LinearLayout subLine = new LinearLayout(getContext());
        subLine.setOrientation(HORIZONTAL);
        subLine.setGravity(Gravity.CENTER);
        subTitleView = newText("", 11);
        subTitleView.setTextColor(Color.GRAY);
        subLine.addView(subTitleView);
        moodView = new ImageView(getContext());
        int moodSize = ScreenUtil.dip2px(getContext(), 14);
        subLine.addView(moodView, new LayoutParams(moodSize, moodSize));
        center.addView(subLine);
        // Width 0 with weight 1 gives the centre column all the width the side items leave.
        addView(center, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        hurryView = newText("催", 12);
        // The tags stay hidden until setHurryState or setTypeState shows them.
        hurryView.setVisibility(GONE);
        addView(hurryView);
        typeView = newText("待办", 12);
        typeView.setVisibility(GONE);
        addView(typeView);
        settingView = newText("设置", 15);
        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSettingClick();
                }
            }
        });
        addView(settingView);
        // Shows a talkChannel set before initViews, and the mood from the contact cache.
        refreshChannel();
        refreshMood();
    }

    private TextView newText(String text, int sizeDp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // Sizes are in dip, so they follow screen density and not the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void setTitle(String title) {
        // Before initViews there is no title view, and the text is dropped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Redraws the channel line and the peer's mood. */
    public void refresh() {
        refreshChannel();
        refreshMood();
    }

    /** Shows the talk channel: 0 is the fans' message channel, anything else the normal chat. */
    public void refreshChannel() {
        if (subTitleView != null) {
            // For example, channel 0 shows 粉丝留言, and channel 1 shows an empty caption.
            subTitleView.setText(talkChannel == 0 ? "粉丝留言" : "");
        }
    }

    /** Shows the peer's mood icon, from the contact cache (fetched when not cached). */
    public void refreshMood() {
        // Before initViews there is no icon to update.
        if (moodView == null) {
            return;
        }
        CloudContact contact = CloudContactManager.getInstance().getContact(accountId, new CloudContactManager.CloudContactCallback() {
            @Override
            public void onLoaded(final CloudContact loaded) {
                // post() queues the bind on the UI thread, so the view is touched there whatever
                // thread delivers the callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        bindMood(loaded);
                    }
                });
            }
        });
        // Binds what getContact returns now; null hides the icon until the callback brings a
        // contact.
        bindMood(contact);
    }

    private void bindMood(CloudContact contact) {
        // 0 means no image: the icon shows only when the contact has a feeling and getMoodImage
        // yields a non-zero resource id.
        int res = 0;
        if (contact != null && contact.getFeeling() != null) {
            res = contact.getMoodImage(getContext());
        }
        if (res != 0) {
            moodView.setImageResource(res);
            moodView.setVisibility(VISIBLE);
        } else {
            moodView.setVisibility(GONE);
        }
    }

    /** The peer was urged to answer ("hurry"). */
    public void setHurryState(boolean hurry) {
        if (hurryView != null) {
            // Before initViews the call is dropped and the tag is not shown later.
            hurryView.setVisibility(hurry ? VISIBLE : GONE);
        }
    }

    /** The conversation is marked as to-do. */
    public void setTypeState(boolean marked) {
        if (typeView != null) {
            typeView.setVisibility(marked ? VISIBLE : GONE);
        }
    }
}
