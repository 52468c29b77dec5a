/*
 * Shows whether the current user follows a contact or a channel and switches that state when
 * tapped. Each bind method paints the button through setFollow or applyFollowState and installs a
 * click listener. On a tap the listener calls the AldeRioApi follow or unfollow method. On success
 * the callback updates the model object, repaints, and then tells the caller's listener. Painting
 * goes through showState, which sets the text and background on the views that init inflates from
 * getInflateLayout(). setUnClickableColorResId only affects painting done after it is called.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.account.BaseApplication;

import com.calnonia.core.model.CloudContact;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Follow button: shows whether a person, home or channel is followed, and follows or unfollows
 * it when tapped. Subclasses pick the layout and may redraw the states.
 */
public class CusFollowStateButton extends FrameLayout {

    /**
     * Called after a successful follow or unfollow, with the contact's relation flag as it is
     * after the change.
     */
    public interface FollowChangeListener {
        void onFollowChanged(CloudContact contact, int relationFlag);
    }

    /**
     * Used by setChannel; followFlag is 1 after a follow and 0 after an unfollow.
     */
    public interface ChannelFollowListener {
        void onFollowChanged(Channel channel, int followFlag);
    }

    /**
     * Used by bindChannel, and inside setChannel to rebind before the caller's
     * ChannelFollowListener is told.
     */
    public interface OnStateChangeListener {
        void onStateChanged(Channel channel, int followFlag);
    }

    protected View backgroundView;
    protected TextView textView;
    protected View stateView;
    protected TextView stateText;
    /**
     * Stays 0 until set, and 0 means the gray drawable is used for inactive states; a positive
     * drawable id replaces it.
     */
    protected int unclickableColorResId;

    public CusFollowStateButton(Context context) {
        super(context);
        init();
    }

    public CusFollowStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CusFollowStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Subclasses override this; it runs inside the base constructor, so an override cannot rely on
     * fields the subclass sets in its own constructor.
     */
    protected int getInflateLayout() {
        return R.layout.layout_cus_follow_state_button;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(getInflateLayout(), this, true);
        backgroundView = findViewById(R.id.follow_state_bg);
        textView = (TextView) findViewById(R.id.follow_state_text);
        // stateView and stateText point to the same views as backgroundView and textView, so
        // either pair paints the same thing.
        stateView = backgroundView;
        stateText = textView;
    }

    public void setUnClickableColorResId(int resId) {
        this.unclickableColorResId = resId;
    }

    // 关系状态为 2、5、4、6 时视为已关注
    protected static boolean isFollowed(CloudContact contact) {
        int flag = contact.getRelationFlag();
        return flag == 2 || flag == 5 || flag == 4 || flag == 6;
    }

    /**
     * Shows the follow state of the contact and returns true when it is followed. Hidden for a
     * null contact or the current user. Tapping follows, or unfollows a followed contact.
     */
    public boolean bindContact(final CloudContact contact, final FollowChangeListener listener) {
        // Users cannot follow themselves: a null contact or the logged-in user's own account hides
        // the button and returns false.
        if (contact == null || contact.getAccountId() == BaseApplication.getInstance().getUserId()) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);
        final boolean followed = isFollowed(contact);
        setFollow(followed);
        // setOnClickListener replaces the previous listener, so binding again never stacks taps;
        // each bind captures the contact and listener passed to it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContactFollow(contact, listener);
            }
        });
        // Returns the state as shown at bind time, before any tap.
        return followed;
    }

    /**
     * This method and the next three are plain aliases of bindContact.
     */
    public boolean bindFollowState(CloudContact contact, FollowChangeListener listener) {
        return bindContact(contact, listener);
    }

    public boolean setContact(CloudContact contact, FollowChangeListener listener) {
        return bindContact(contact, listener);
    }

    public boolean setData(CloudContact contact, FollowChangeListener listener) {
        return bindContact(contact, listener);
    }

    public boolean bindUser(CloudContact contact, FollowChangeListener listener) {
        return bindContact(contact, listener);
    }

    private void toggleContactFollow(final CloudContact contact, final FollowChangeListener listener) {
        // The direction is read from the contact when it is tapped, not when it is bound: a flag
        // of 2 gives follow false and calls unfollowUser, and a flag of 0 gives follow true and
        // calls followUser.
        final boolean follow = !isFollowed(contact);
        GroupController.JsonCallback callback = new GroupController.JsonCallback() {
            @Override
            public void onFailure(Object tag, String reason) {
                // On failure the contact and the button stay as they were; only the reason is
                // shown.
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // The flag is changed first, so bindContact repaints from the new state and
                // reinstalls a listener that goes the other way on the next tap; the listener then
                // gets the updated flag.
                contact.changeRelationFlag(follow, false);
                bindContact(contact, listener);
                if (listener != null) {
                    listener.onFollowChanged(contact, contact.getRelationFlag());
                }
            }
        };
        if (follow) {
            AldeRioApi.followUser(contact.getAccountId(), contact.getName(), callback);
        } else {
            AldeRioApi.unfollowUser(contact.getAccountId(), callback);
        }
    }

    /**
     * Shows the follow state of a channel; tapping follows or unfollows it.
     */
    public void setChannel(final Channel channel, final ChannelFollowListener listener) {
        if (channel == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Only a follow flag of 1 counts as followed; any other value shows "+关注".
        setFollow(channel.getFollowFlag() == 1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the caller's listener so that, after a success, the button is rebound to
                // the updated channel before the caller is told.
                toggleChannelFollow(channel, new OnStateChangeListener() {
                    @Override
                    public void onStateChanged(Channel c, int followFlag) {
                        setChannel(c, listener);
                        if (listener != null) {
                            listener.onFollowChanged(c, followFlag);
                        }
                    }
                });
            }
        });
    }

    public void bindChannel(final Channel channel, final OnStateChangeListener listener) {
        if (channel == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Member and friend are false, so this comes down to setFollow. After a success only the
        // listener runs, so the button shows the new state only if the listener rebinds it.
        applyFollowState(false, false, channel.getFollowFlag() == 1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChannelFollow(channel, listener);
            }
        });
    }

    private void toggleChannelFollow(final Channel channel, final OnStateChangeListener listener) {
        // A flag of 0 (or anything but 1) means follow: followChannel runs and a success sets the
        // flag to 1. A flag of 1 calls unfollowChannel and a success sets it to 0.
        final boolean follow = channel.getFollowFlag() != 1;
        GroupController.JsonCallback callback = new GroupController.JsonCallback() {
            @Override
            public void onFailure(Object tag, String reason) {
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // The model is updated before the event and the listener, so both see the new
                // flag.
                channel.setFollowFlag(follow ? 1 : 0);
                // the club lists reload the clubs followed
                EventBus.getDefault().post(new Intent("RmsgChannelListFragment_INTENT_UPDATE_FOLLOW_CHANNEL_LIST"));
                if (listener != null) {
                    listener.onStateChanged(channel, channel.getFollowFlag());
                }
            }
        };
        if (follow) {
            AldeRioApi.followChannel(channel.getId(), callback);
        } else {
            AldeRioApi.unfollowChannel(channel.getId(), callback);
        }
    }

    /**
     * Priority is member, then friend, then follow; only the first true flag is shown.
     */
    public void applyFollowState(boolean isMember, boolean isFriend, boolean isFollow) {
        // Only the first true flag counts. For example, (true, true, false) shows "已加入" in gray
        // even though the friend flag is also true.
        if (isMember) {
            showState("已加入", false);
        } else if (isFriend) {
            showState("好友", false);
        } else {
            setFollow(isFollow);
        }
    }

    /**
     * Alias of applyFollowState, as is setFollowState below.
     */
    public void setState(boolean isMember, boolean isFriend, boolean isFollow) {
        applyFollowState(isMember, isFriend, isFollow);
    }

    public void setFollowState(boolean isMember, boolean isFriend, boolean isFollow) {
        applyFollowState(isMember, isFriend, isFollow);
    }

    /**
     * This is the hook that subclasses override; bindContact, setChannel and applyFollowState all
     * paint the follow state through it.
     */
    public void setFollow(boolean isFollow) {
        if (isFollow) {
            showState("已关注", false);
        } else {
            showState("+关注", true);
        }
    }

    /**
     * With active true the text is white on the solid drawable, marking a tappable follow. With
     * active false the text is gray #666666 on the inactive background.
     */
    private void showState(String text, boolean active) {
        textView.setText(text);
        textView.setTextColor(getContext().getResources().getColor(active ? R.color.white : R.color.public_txt_color_666666));
        if (active) {
            backgroundView.setBackgroundResource(R.drawable.cus_follow_state_button_bg_solid);
        } else {
            // Drawable ids are positive, so a value above 0 means setUnClickableColorResId was
            // called.
            backgroundView.setBackgroundResource(unclickableColorResId > 0 ? unclickableColorResId : R.drawable.cus_follow_state_button_gray_bg_solid);
        }
    }
}
