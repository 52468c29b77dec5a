/*
 * Shows one room as a list row: the fixed layout is inflated once, and bindData fills it from an
 * AldeRioInfo. The unread badges come from AldeRioCache and from the per-account entity cache. The
 * last-message line comes from the room's latest item, which can be an IM message, a post or a
 * reply node. The display mode must be set with setMode before bindData, because bindData reads it
 * both at the start and at the end to decide which parts stay visible. Tapping the content frame
 * opens the room.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.BaseApplication;
import app.chat2.WatchRoomEntry;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusMeasureSizeFromTailLayout;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.ReplyMeForVideoFeedController;
import com.calnonia.ismpbc.util.AldeRioCache;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;

import org.json.JSONObject;

public class CusWatchRoomView extends RelativeLayout {
    TextView dateView;
    CusRedPointView redPointView;
    TextView nameSuffix;
    TextView nameView;
    CusMeasureSizeFromTailLayout nameFrame;
    ImageView multiLogo;
    ImageView quietFollowIcon;
    ImageView chatHomeLogo;
    CusGuestAndFanCountView fansView;
    View contentFrame;
    View chatHomeLogoFrame;
    View chatLogoFrame;
    CusFollowStateButton followButton;
    ImageView logoCover;
    CusPersonLogoView chatLogo;
    TextView imMsg;
    View chatPersonFrame;
    View waitToDoFlagIcon;
    CusWatchRoomNewCommentAndPraiseView commentAndPraiseView;
    View roomViewDivider;
    ImageView ringIcon;
    /**
     * Display mode read by bindData. Mode 1 shows the follow button and hides the counters and the
     * sender row. Mode 99 hides both the follow button and the counters. Any other value keeps the
     * counters and colours the background by the to-do and top flags.
     */
    int mode = 0;

    public CusWatchRoomView(Context context) {
        super(context);
        initView();
    }

    public CusWatchRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusWatchRoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors call this. The layout is inflated into this view itself, so each
     * field below is a child found by id, and each cast must match the widget type declared in the
     * layout.
     */
    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.item_watch_room_for_horizontal_recycler_list_3_in_1_single_item, this);
        dateView = (TextView) findViewById(R.id.dateView);
        redPointView = (CusRedPointView) findViewById(R.id.count_face_and_ring);
        nameSuffix = (TextView) findViewById(R.id.name_suffix);
        nameView = (TextView) findViewById(R.id.name);
        nameFrame = (CusMeasureSizeFromTailLayout) findViewById(R.id.name_frame);
        multiLogo = (ImageView) findViewById(R.id.multi_logo);
        fansView = (CusGuestAndFanCountView) findViewById(R.id.fans);
        contentFrame = findViewById(R.id.content_frame);
        followButton = (CusFollowStateButton) findViewById(R.id.follow_btn);
        logoCover = (ImageView) findViewById(R.id.logo_cover);
        quietFollowIcon = (ImageView) findViewById(R.id.quiet_follow_icon);
        chatLogo = (CusPersonLogoView) findViewById(R.id.chat_logo);
        imMsg = (TextView) findViewById(R.id.im_msg);
        chatPersonFrame = findViewById(R.id.chat_person_frame);
        commentAndPraiseView = (CusWatchRoomNewCommentAndPraiseView) findViewById(R.id.new_comment_and_praise_layout);
        roomViewDivider = findViewById(R.id.room_view_divider);
        ringIcon = (ImageView) findViewById(R.id.ring_icon);
        waitToDoFlagIcon = findViewById(R.id.wait_to_do_flag_icon);
        chatHomeLogoFrame = findViewById(R.id.chat_home_logo_frame);
        chatHomeLogo = (ImageView) findViewById(R.id.chat_home_logo);
        chatLogoFrame = findViewById(R.id.chat_logo_frame);
    }

    public void setDividerVisible(boolean visible) {
        roomViewDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getContentFrame() {
        return contentFrame;
    }

    public CusFollowStateButton getCusFollowStateButton() {
        return followButton;
    }

    /**
     * Binds with position 0.
     */
    public void setData(AldeRioInfo info) {
        bindData(info, 0);
    }

    /**
     * Only stores the value. It has no visible effect until the next bindData call.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * The order matters: later steps override earlier ones. The id -3 badge replaces the general
     * badge, the locked-room notice replaces the message summary, and the mode block at the end
     * hides views that earlier steps made visible.
     */
    public void bindData(AldeRioInfo item, int posInRecycler) {
        //显示静享
        quietFollowIcon.setVisibility(View.GONE);
        // The quiet-follow icon is never shown in mode 1. In other modes it is shown only when
        // both the quiet-follow flag and the follow flag equal 1.
        if (mode != 1) {
            if (item.getQuietFollowFlag() == 1 && item.getFollowFlag() == 1) {
                quietFollowIcon.setVisibility(View.VISIBLE);
            }
        }

        //设置免打扰标志
        ringIcon.setVisibility(item.isMute() ? View.VISIBLE : View.GONE);

        // Visible by default. Modes 1 and 99 hide it again at the end of the method.
        redPointView.setVisibility(View.VISIBLE);

        //设置头像bar未读数
        int contactCount = AldeRioCache.getInstance().getUnreadImCount(item.getId());
        int contactAllCount = AldeRioCache.getInstance().getUnreadImCountAllTopic(item.getId());
        int commentCount = AldeRioCache.getInstance().getUnreadFeedCount(item.getId());
        int notificationCount = AldeRioCache.getInstance().getUnreadNotificationCount(item.getId());

        //未通过进入认证的客厅不显示未读数
        int contactUnreadCount = 0;
        // A locked room the user may not enter shows a zero badge. A muted room adds all three
        // counts to the all-topic count. Otherwise the three counts are summed separately.
        // Example: contact 2, comment 1, notification 0, all-topic 5. Muted gives setCount(8, 1).
        // Unmuted gives setCount(3, 0). Unmuted with all three at zero falls back to setCount(5,
        // 1).
        if (!item.canMyselfWatchThisLockedHome()) {
            contactAllCount = 0;
        } else if (item.isMute()) {
            contactAllCount += contactCount;
            contactAllCount += commentCount;
            contactAllCount += notificationCount;
        } else {
            contactUnreadCount += contactCount;
            contactUnreadCount += commentCount;
            contactUnreadCount += notificationCount;
        }

        if (contactUnreadCount > 0) {
            redPointView.setCount(contactUnreadCount, 0);
        } else {
            redPointView.setCount(contactAllCount, 1);
        }

        // Id -3 replaces the badge with the account cache's unread count. A positive count uses
        // style 0. Zero or negative uses its absolute value with style 1, so -4 gives setCount(4,
        // 1).
        if(item.getId() == -3) {
            int unreadCount = EntityCacheController.switchAccountCache().getUnreadCount();
            int unreadCountAblosute = Math.abs(unreadCount);
            if (unreadCount > 0) {
                redPointView.setCount(unreadCount, 0);
            } else {
                redPointView.setCount(unreadCountAblosute, 1);
            }
        }

        //设置名字
        nameSuffix.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        nameView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

        String newName = item.getName();

        //如果是个人的客厅，那么就应该显示自己用户的名字
        boolean isPersonHome = false;
        // A privacy-3 room created by the current user is shown under the user's own name.
        // isPersonHome also suppresses the sender avatar further down.
        if (item.getPrivacy() == 3 && item.getCreatorAid() == BaseApplication.getInstance().getUserId()) {
            newName = BaseApplication.getInstance().getName2() + "的个人客厅";
            isPersonHome = true;
        }
        nameView.setText(newName);

        //名字后缀
        String newNameSuffix = "的客厅";
        // The suffix is "的客厅" by default. It is empty for privacy-3 rooms and for any room with a
        // negative id, so a privacy-0 room with id -3 shows its bare name.
        if (item.getPrivacy() != 3) {
            //id小于0的客厅，要把后缀的客厅字样去掉
            if (item.getId() < 0) {
                newNameSuffix = "";
            }
        } else {
            //个人客厅，后缀也要去掉
            newNameSuffix = "";
        }
        nameSuffix.setText(newNameSuffix);


        // Comment and praise counts are read from the cached model for this id, not from the item
        // being bound. If no cached model exists, both counts are zero.
        AldeRioInfo info = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, item.getId());
        int unreadCommentCount = info == null ? 0 : info.getUnreadCommentCountFromSql();
        int unreadPraiseCount = info == null ? 0 : info.getUnreadPraiseCountFromSql();

        commentAndPraiseView.setCounts(unreadCommentCount, unreadPraiseCount);
        nameFrame.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        nameFrame.requestLayout();
        nameFrame.setLinkMoveView(commentAndPraiseView);

        // 加载头像
        if (TextUtils.isEmpty(item.getLogo())) {
            int resId = R.color.public_bg_color_999999;
            if (item.getId() == -3) {
                resId = R.drawable.icon_not_followed_home_logo;
            }
            logoCover.setImageResource(resId);
            multiLogo.setImageResource(resId);
        } else {
            ImageLoader2.getInstance().loadImage(getContext(), multiLogo, ImageUrlUtil.getImageUrl(item.getLogo()));
        }

        // Negative ids always show logoCover and hide multiLogo, so a logo loaded above for a
        // negative id stays hidden.
        if (item.getId() < 0) { //id小于0的虚拟客厅显示占位头像
            logoCover.setVisibility(VISIBLE);
            multiLogo.setVisibility(View.GONE);
        } else {
            logoCover.setVisibility(View.GONE);
            multiLogo.setVisibility(VISIBLE);
        }

        //人员数量+关注数量
        fansView.showAllCounts();
        fansView.setFanCount(item.getNewFollowerNum());
        fansView.setGuestCount(item.getGuestNum());
        fansView.setHomePirvacy(item.getPrivacy());
        //修改未关注家数，未关注xx个人主页字样
        if (item.getId() == -3) {
            int  unfollowedPersonalHomes  = item.getNotFollowedPersonalHomeIdList().size();
            fansView.setGuestStr(String.format("%d个人客厅", unfollowedPersonalHomes ));
            if (unfollowedPersonalHomes == 0) {
                fansView.hideGuestCount();
            }
            int unfollowedHomes  = item.getNotFollowedHomeIdList().size();
            fansView.setFanStr(String.format("%d客厅",unfollowedHomes ));
            if (unfollowedHomes == 0) {
                fansView.hideFanCount();
            }
        }
        //设置时间和消息群回复
        IM im = null;
        AldeRioPostInfo chatHomePostInfo = null;
        ReplyMeForVideoFeedController.ReplyMeNode node = null;
        // A null latest item hides the date. An item of any type other than the three handled
        // below leaves ctime at 0, which hides the date again at the check below.
        Object latestItem = AldeRioCache.getInstance().getLatestHomeItem(item);
        if (latestItem == null) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setVisibility(View.VISIBLE);
        }
        long ctime = 0;
        CloudContact sender = null;
        String msgSummary = "";
        if (latestItem instanceof IM) {
            im = (IM) latestItem;
            ctime = im.getDate();
            sender = im.getSender();
            msgSummary = ImThreadManager.buildMessageSummary(im, true, true);
        } else if (latestItem instanceof AldeRioPostInfo) {
            chatHomePostInfo = (AldeRioPostInfo) latestItem;
            ctime = chatHomePostInfo.getCtime();
            sender = chatHomePostInfo.getSender();
            MediaResource chatMedia = null;
            if (chatHomePostInfo.getMediaList() != null && !chatHomePostInfo.getMediaList().isEmpty()) {
                chatMedia = chatHomePostInfo.getMediaList().get(0);
            }
            // Post summaries are the sender name plus a bracketed label. When the post has media,
            // the first media's file time is put inside the brackets.
            if (chatMedia != null) {
                msgSummary = sender.getName() + "：" +
                        String.format("[脸聊%d\"]", chatMedia.getFileTime());
            } else {
                msgSummary = sender.getName() + "：[脸聊]";
            }
        } else if (latestItem instanceof ReplyMeForVideoFeedController.ReplyMeNode) {
            node = (ReplyMeForVideoFeedController.ReplyMeNode) latestItem;
            ctime = node.getDate();
            // Reply nodes carry no sender object. The sender is built from the "sProfileSimple"
            // object inside the node's JSON body.
            JSONObject profileJson = JsonUtil.getValue(node.getBodyJsonStr(), "sProfileSimple", JSONObject.class);
            sender = CloudContact.toCloudContact(profileJson, "");
            msgSummary = node.getFormatContent();
        }

        // A zero timestamp hides the date even when a latest item exists.
        if (ctime == 0) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setText(DateUtil.formatDayOrTimeFromMillis(ctime));
        }

        //消息发送者的头像
        if (sender != null && !isPersonHome) {
            chatLogoFrame.setVisibility(View.VISIBLE);
            //类型为24的消息显示来源客厅的头像
            if (im != null && im.getFileType() == 24) {
                chatHomeLogoFrame.setVisibility(View.VISIBLE);
                chatLogo.setVisibility(View.GONE);
                //设置主页图标
                String imJsonObject = im.getExtJson();
                JSONObject sourceimJsonObject = JsonUtil.getValue(imJsonObject, "sourceim", JSONObject.class);
                JSONObject homeJsonObject = sourceimJsonObject.optJSONObject("homeJson");
                String url = homeJsonObject.optString("logo");
                ImageLoader2.getInstance().loadImage(getContext(), chatHomeLogo, ImageUrlUtil.getImageUrl(url));
            } else {
                chatHomeLogoFrame.setVisibility(View.GONE);
                if (sender.getAccountId() >= 10000) {  //虚拟账号都没有头像
                    chatLogo.setVisibility(View.VISIBLE);
                    chatLogo.bindContact(sender);
                } else {
                    chatLogoFrame.setVisibility(View.GONE);
                }
            }
        } else {
            chatLogo.setVisibility(View.GONE);
            chatHomeLogoFrame.setVisibility(View.GONE);
            chatLogoFrame.setVisibility(View.GONE);
        }

        //消息摘要
        imMsg.setText(msgSummary);
        // For a locked room the user may not enter, this fixed notice overrides whatever summary
        // was set above.
        if(!item.canMyselfWatchThisLockedHome()){
            imMsg.setText("该客厅已开启进入认证");
        }

        // A new listener is attached on each bind and captures the current item, so a tap opens
        // the room that was bound most recently. The context is cast to BaseActivity, so the view
        // must be hosted by one.
        contentFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchRoomEntry.enterHomeAtMessage((BaseActivity) getContext(), item.getId(), 0L,
                        -1, null, 0L);
            }
        });

        if (mode == 1) {
            followButton.setVisibility(View.VISIBLE);
            ringIcon.setVisibility(View.GONE);
            fansView.setVisibility(GONE);
            redPointView.setVisibility(View.GONE);
            chatPersonFrame.setVisibility(GONE);
            commentAndPraiseView.setVisibility(GONE);
        } else if (mode == 99) {
            ringIcon.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            chatPersonFrame.setVisibility(GONE);
            redPointView.setVisibility(GONE);
            commentAndPraiseView.setVisibility(GONE);
        } else {
            followButton.setVisibility(View.GONE);
            int frameId = R.drawable.public_full_divider_blank_normal;
            boolean todoFlag = item.isWaitToDoFlag();
            boolean isTopMsgFlag = item.isTopMsgFlag();
            waitToDoFlagIcon.setVisibility(todoFlag ? View.VISIBLE : View.GONE);
            if (todoFlag) {
                frameId = R.color.public_yellow_40f2bc5c;
            } else if (isTopMsgFlag) {
                frameId = R.color.public_gray_33bbbbbf;
            }
            contentFrame.setBackgroundResource(frameId);

            if (commentAndPraiseView != null) {
                commentAndPraiseView.setBackgroundState(isTopMsgFlag, todoFlag);
            }
        }
    }
}
