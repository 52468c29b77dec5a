/*
 * Shows the detail overlay for one post while its video plays: the sender's name, avatars and
 * gender, the description and the like and comment counts, plus follow, like, favorite, comment
 * and forward controls. bindPost stores the post and listener in fields and wires every control,
 * and several success callbacks rebind from those fields so the view redraws from the changed
 * data. Like and unlike replies are announced to other screens by posting an Intent on the default
 * EventBus. A long press on the like icon schedules a popup of praise types on a Handler, and the
 * popup's callbacks can send a new like or draw avatar rows through bindLogoView.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.GroupImDetailsBaseActivity;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastHelper;
import app.account.BaseApplication;
import app.chat2.FavoriteManager;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CusVideoChatPlayDetailInfoView extends RelativeLayout {
    private TextView pageText;
    private TextView nameText;
    private TextView desText;
    private ImageView genderIcon;
    private ImageView transmitIcon;
    private ImageView collectIcon;
    private TextView commentCountText;
    private ImageView commentIcon;
    private TextView praisedCountText;
    private ImageView praiseIcon;
    private CircularImage logoImage;
    private CircularImage userHeadImage;
    private ImageView followBtn;
    /**
     * Post last passed to bindPost. The network and popup callbacks read and change this field
     * rather than their own argument, so a rebind with another post before a reply arrives changes
     * which post they update.
     */
    private AldeRioPostInfo postInfo;
    /**
     * Created on the thread that builds the view; it runs the praise popup, and startFlyAnimation
     * clears it first so only the latest long press shows a popup.
     */
    private Handler handler = new Handler();
    private PostActionListener listener;
    /**
     * Home id passed to the praise popup and to avatar binding; a value above 0 makes bindLogoView
     * and onPersonClick take the home-scoped paths instead of the contact lookups.
     */
    long homeId;

    public CusVideoChatPlayDetailInfoView(Context context) {
        super(context);
        initView();
    }

    /**
     * Uses the first media item's file path as the favorite key: when it is not collected yet it
     * collects the post's aid with that item, otherwise it cancels the favorite for that path, and
     * either success rebinds through refresh. A post with no media shows a failure toast and makes
     * no call.
     */
    private void toggleCollect(AldeRioPostInfo postInfo) {
        final ArrayList<MediaResource> list = new ArrayList<MediaResource>();
        if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
            MediaResource mr = postInfo.getMediaList().get(0);
            list.add(mr);
        }
        if (list.isEmpty()) {
            ToastUtil.show("操作失败");
            return;
        }
        if (!FavoriteManager.getInstance().isCollected(getContext(), list.get(0).getFilePath())) {
            // The context is cast to BaseActivity, so this view must sit in a BaseActivity or the
            // tap throws ClassCastException.
            FavoriteManager.getInstance().collect((BaseActivity) getContext(), postInfo.getAid(), 4, "", list, new FavoriteManager.FavoriteCallback() {
                @Override
                public void onSuccess() {
                    // 刷新页面
                    refresh(postInfo);
                }

                @Override
                public void onFailure() {

                }
            });
            // Stops the cancel branch from running in the same tap after a collect request.
            return;
        }
        FavoriteManager.getInstance().cancelCollect((BaseActivity) getContext(), list.get(0).getFilePath(), new FavoriteManager.FavoriteCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.show("取消收藏成功");
                // 刷新页面
                refresh(postInfo);
            }

            @Override
            public void onFailure() {
                ToastUtil.show("取消收藏失败");
            }
        });
    }


    /**
     * Shared by all constructors: inflates the layout into this view and caches the child views.
     * The page label starts INVISIBLE, keeping its space, until bindPost sees a page string.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_video_chat_play_detail_info, this);
        pageText = findViewById(R.id.page);
        desText = findViewById(R.id.des);
        nameText = findViewById(R.id.name);
        genderIcon = findViewById(R.id.gender);
        transmitIcon = findViewById(R.id.transmit);
        collectIcon = findViewById(R.id.collect);
        commentCountText = findViewById(R.id.comment_count);
        commentIcon = findViewById(R.id.comment);
        praisedCountText = findViewById(R.id.praised_count);
        praiseIcon = findViewById(R.id.praise);
        logoImage = findViewById(R.id.logo);
        userHeadImage = findViewById(R.id.user_head);
        followBtn = findViewById(R.id.follow_btn);

        pageText.setVisibility(INVISIBLE);


    }

    /**
     * Sends a like of the given type for info's id. The reply updates the stored postInfo field,
     * not info, marks it liked and switches the icon to the image for that praise type.
     */
    final void sendPraise(View anchorView, final AldeRioPostInfo info, final int type) {
        FeedApi.likeFeed(info.getId(), type, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object jsonTag, String failMsg) {
                ToastUtil.show(failMsg);
            }

            @Override
            public void onSuccess(Object data, JSONObject jso) {
                // bonus is computed before the flag is set: 1 if the stored post was not liked
                // yet, 0 if it was. It is added to the count put in the event, so a first like on
                // a post whose count is 5 sends 6.
                int bonus = postInfo.isLikeFlag() ? 0 : 1;
                postInfo.setLikeFlag(true);
                if (!postInfo.isLikeFlag()) {
                    postInfo.setLikeCount(postInfo.getLikeCount() + 1);
                }

                if (postInfo.isLikeFlag()) {
                    praiseIcon.setImageResource(FeedPraiseHelper.praiseIcon(type));
                } else {
                    praiseIcon.setImageResource(R.drawable.ic_not_priase_big);
                }

                // Receivers match on this action string and these extra keys, so renaming any of
                // them stops the other screen from updating.
                Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                intent.putExtra("KEY_HOME_ID", info.getHomeId());
                intent.putExtra("KEY_POST_ID", info.getId());
                intent.putExtra("KEY_POST_PRAISE_COUNT", postInfo.getLikeCount() + bonus);
                intent.putExtra("KEY_POST_PRAISE_FLAG", type);
                EventBus.getDefault().post(intent);
            }
        });
    }

    /**
     * Removes the like for info's id. On success it makes info the stored post, clears its like
     * flag, shows the unliked icon and posts the same update event with praise flag 0.
     */
    private void cancelPraise(AldeRioPostInfo info) {
        final AldeRioPostInfo originInfo = info;
        FeedApi.unlikeFeed(info.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object jsonTag, String failMsg) {
                ToastUtil.show(failMsg);
            }

            @Override
            public void onSuccess(Object data, JSONObject jso) {
                postInfo = originInfo;
                postInfo.setLikeFlag(false);
                if (!postInfo.isLikeFlag()) {
                    praiseIcon.setImageResource(R.drawable.ic_not_priase_big);
                } else {
                    praiseIcon.setImageResource(FeedPraiseHelper.praiseIcon(postInfo.getLikeType()));
                }
                Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                intent.putExtra("KEY_HOME_ID", postInfo.getHomeId());
                intent.putExtra("KEY_POST_ID", postInfo.getId());
                intent.putExtra("KEY_POST_PRAISE_FLAG", 0);
                // The count sent is floored at 0 so the event never carries a negative number.
                intent.putExtra("KEY_POST_PRAISE_COUNT", Math.max(0, postInfo.getLikeCount()));
                EventBus.getDefault().post(intent);
            }
        });
    }

    /**
     * Talk channel used by the popup and by avatar binding; this class returns 1, and it is
     * protected so a subclass can return another value. onPersonClick picks its person-page
     * arguments from it.
     */
    protected int getTalkChannel() {
        return 1;
    }

    /**
     * Looks up member data for aid and draws it into iv. With homeId above 0 it uses the cached
     * home info when its id matches, otherwise asks the controller for both member and info; with
     * homeId 0 it builds a member from the friend map, then from cached cloud contacts. The
     * logged-in user always gets the app's own logo; others get the member data if found, else a
     * plain load from the logo string.
     */
    public void bindLogoView(CusPersonLogoView iv, long homeId, long aid, int talkChannel, String logo) {
        if (iv == null) {
            return;
        }

        CloudContact c = null;
        AldeRioMember m = null;
        AldeRioInfo info = null;
        if (homeId > 0) {
            info = AldeRioCache.getInstance().getCachedInfo(homeId);
            // A cached entry whose id differs from homeId is treated as a miss.
            if (info == null || info.getId() != homeId) {
                m = AldeRioController.getInstance().findMember(homeId, aid);
                info = AldeRioController.getInstance().findInfo(homeId);
            } else {
                m = AldeRioController.getInstance().findMemberIn(info, aid);
            }
        } else {
            c = ContactHelper.getFriendMap(getContext()).get(aid);
            if (c != null) {
                m = new AldeRioMember();
                m.setProfileSimple(c);

            } else {
                c = ContactHelper.getCachedCloudContacts(getContext()).get(aid);
                if (c != null) {
                    m = new AldeRioMember();
                    m.setProfileSimple(c);
                }
            }
        }
        // For the logged-in user the stored logo is loaded whatever the lookups found; the cover
        // role is set only when both home info and member are known.
        if (aid == BaseApplication.getInstance().getUserId()) {
            iv.loadLogo(0, null, BaseApplication.getInstance().getLogo2());
            if (info != null && m != null)
                iv.setCoverRole(m.getLogoCoverType(info.getPrivacy(), info.getCreatorAid()));
        } else {
            // For anyone else the cover role also needs home info, so in the contact-only case
            // (homeId 0, info null) it is never set.
            if (m != null) {
                iv.bindContactInternal(m, talkChannel, homeId == 0);
                if (info != null)
                    iv.setCoverRole(m.getLogoCoverType(info.getPrivacy(), info.getCreatorAid()));
            } else {
                CloudContact name = null;
                iv.loadLogoInternal(aid, name, logo, talkChannel, homeId == 0);
            }
        }
    }

    /**
     * Binds every label and click handler from postInfo and keeps the post and listener for later
     * callbacks; a null post leaves the view as it was. It is called again after a follow, a
     * favorite change and refresh, and each call replaces the click handlers set by the one
     * before.
     */
    public void bindPost(final AldeRioPostInfo postInfo, PostActionListener listener) {
        if (postInfo == null) {
            return;
        }
        this.postInfo = postInfo;
        this.listener = listener;

        if (!TextUtils.isEmpty(postInfo.getPageStr())) {
            pageText.setVisibility(VISIBLE);
            pageText.setText(postInfo.getPageStr());
        } else {
            pageText.setVisibility(INVISIBLE);
        }

        nameText.setText(postInfo.getSender().getName());

        int relationFlag = postInfo.getSender().getRelationFlag();
        // Relation flags 2 and 4 count as following; with either, or when the sender is the
        // logged-in user, the follow button is hidden.
        boolean isFollow = relationFlag == 2 || relationFlag == 4;
        final boolean isMySelf = postInfo.getSender().getAccountId() == BaseApplication.getInstance().getUserId();
        if (isMySelf || isFollow) {
            followBtn.setVisibility(GONE);
        } else {
            followBtn.setVisibility(VISIBLE);
            followBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the invite-code dialog is shown, the follow request is not sent.
                    if (BaseApplication.getInstance().showInviteCodeDialog(getContext())) {
                        return;
                    }
                    AldeRioApi.addFollow(postInfo.getSender().getAccountId(), postInfo.getSender().getName(), new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object jsonTag, String failMsg) {
                            ToastUtil.show(failMsg);
                        }

                        @Override
                        public void onSuccess(Object data, JSONObject jso) {
                            ToastUtil.show("已关注");
                            // Setting flag 2 and rebinding hides the follow button, since 2 counts
                            // as following.
                            CusVideoChatPlayDetailInfoView.this.postInfo.getSender().setRelationFlag(2);
                            bindPost(CusVideoChatPlayDetailInfoView.this.postInfo, CusVideoChatPlayDetailInfoView.this.listener);
                        }
                    });

                }
            });
        }

        // The sender's logo is loaded into both avatar views, and a tap on either opens the
        // sender's person page in the post's home.
        ImageLoader2.getInstance().loadImage(getContext(), logoImage, ImageUrlUtil.getImageUrl(postInfo.getSender().getLogo()));
        logoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(getContext(), postInfo.getSender().getAccountId(),postInfo.getHomeId());
            }
        });
        ImageLoader2.getInstance().loadImage(getContext(), userHeadImage, ImageUrlUtil.getImageUrl(postInfo.getSender().getLogo()));
        userHeadImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(getContext(), postInfo.getSender().getAccountId(), postInfo.getHomeId());
            }
        });

        if (TextUtils.isEmpty(postInfo.getContent())) {
            desText.setVisibility(GONE);
        } else {
            desText.setVisibility(VISIBLE);
            desText.setText(postInfo.getContent());
        }

        genderIcon.setVisibility(VISIBLE);
        // Gender 2 and 1 pick the two icons; any other value hides the icon.
        if (postInfo.getSender().getGender() == 2) {
            genderIcon.setImageResource(R.drawable.icon_public_gender_girl_big);
        } else if (postInfo.getSender().getGender() == 1) {
            genderIcon.setImageResource(R.drawable.icon_public_gender_boy_big);
        } else {
            genderIcon.setVisibility(GONE);
        }


        praisedCountText.setText(StringUtils.formatCount(postInfo.getLikeCount()));
        if (!postInfo.isLikeFlag()) {
            praiseIcon.setImageResource(R.drawable.ic_not_priase_big);
        } else {
            praiseIcon.setImageResource(FeedPraiseHelper.praiseIcon(postInfo.getLikeType()));
        }
        praiseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 marks a post still uploading; likes and favorites are refused until the
                // post has an id.
                if (CusVideoChatPlayDetailInfoView.this.postInfo.getId() == 0) {
                    ToastHelper.showToast("上传中，不能点击");
                    return;
                }
                // Reads the like flag of the post captured at bind time: an unliked post gets a
                // like of type 1, a liked one is cancelled.
                if (!postInfo.isLikeFlag()) {
                    sendPraise(v, postInfo, 1);
                } else {
                    cancelPraise(postInfo);
                }
            }
        });
        praiseIcon.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Uses the stored field rather than the captured argument, with its current like
                // type and no delay; returning true keeps the long press from also firing a click.
                startFlyAnimation(v, CusVideoChatPlayDetailInfoView.this.postInfo, CusVideoChatPlayDetailInfoView.this.postInfo.getLikeType(), 0L);
                return true;
            }
        });

        commentIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CusVideoChatPlayDetailInfoView.this.listener.onComment();
            }
        });
        // The comment count is the size of getAllCommentList, so that list must not be null.
        commentCountText.setText(StringUtils.formatCount(postInfo.getAllCommentList().size()));

        if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
            MediaResource mr = postInfo.getMediaList().get(0);
            FavoriteManager.getInstance().isCollected(getContext(), mr.getFilePath());
        }
        // The favorite icon is set to the normal image on every bind.
        collectIcon.setImageResource(R.drawable.ic_collect_normal_big);
        collectIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CusVideoChatPlayDetailInfoView.this.postInfo.getId() == 0) {
                    ToastHelper.showToast("上传中，不能点击");
                    return;
                }
                toggleCollect(postInfo);
            }
        });
        transmitIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forward icon calls onRefresh on the listener captured by this bind.
                listener.onRefresh();
            }
        });
    }

    /**
     * Reads the anchor position from the view now, then shows the popup after delay milliseconds.
     */
    protected void startFlyAnimation(final View anchorView, final AldeRioPostInfo info, final int praiseType,
                                     final long delay) {
        float[] anchorPoint = GroupImDetailsBaseActivity.getPopupAnchor(anchorView);

        // Clearing every callback drops any popup still waiting from an earlier long press.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new FlyAnimationRunnable(anchorView, info, praiseType, anchorPoint), delay);
    }

    /**
     * Rebinds with the current listener; the favorite callbacks redraw through this.
     */
    public void refresh(AldeRioPostInfo postInfo) {
        bindPost(postInfo, listener);
    }

    /**
     * Holds the anchor, post, type and point taken at the long press, so the popup uses those
     * values even if the view is rebound before it runs.
     */
    private class FlyAnimationRunnable implements Runnable {
        final View anchor;
        final AldeRioPostInfo info;
        final int praiseType;
        final float[] anchorPoint;

        public FlyAnimationRunnable(View anchorView, final AldeRioPostInfo info, final int praiseType,
                                    float[] anchorPoint) {
            this.anchor = anchorView;
            this.info = info;
            this.praiseType = praiseType;
            this.anchorPoint = anchorPoint;
        }

        @Override
        public void run() {
            // anchorPoint holds x, y and anchor height at indexes 0, 1 and 2; the selected tab is
            // the index of the current praise type, and the post is passed as payload.
            FeedPraiseHelper.newPopupBuilder(anchor, 0)
                    .setContent(homeId, getTalkChannel(), 10003, info.getId())
                    .setSelectedType(FeedPraiseHelper.indexOfPraiseType(praiseType))
                    .setAnchor(anchorPoint[0], anchorPoint[1])
                    .setAnchorHeight((int) anchorPoint[2]).setPayload(info)
                    .setListener(new MenuActionCallback())
                    .show();
        }

        /**
         * Handles picks and avatar rows in the praise popup.
         */
        private class MenuActionCallback implements FeedPraiseHelper.PraiseActionListener {
            @Override
            public void onPraiseSelected(int fromPraiseType, Object payload, int toPraiseType) {
                // Picking the entry that is already selected only closes the popup.
                if (fromPraiseType == toPraiseType) {
                    FeedPraiseHelper.dismissPopupForType(0);
                    return;
                }
                // A pick of entry 6 returns at once, sending nothing and leaving the popup open.
                if (fromPraiseType == 6) {
                    return;
                }
                // Any other pick sends a like whose type is the praise type at the picked index,
                // then closes the popup.
                sendPraise(anchor, info, FeedPraiseHelper.praiseTypeAt(fromPraiseType));
                FeedPraiseHelper.dismissPopupForType(0);
            }

            @Override
            public void onItemBind(CloudContact data, CusPersonLogoView personLogoView) {
                // Each popup row draws its avatar through bindLogoView with this view's home id
                // and channel.
                bindLogoView(personLogoView, homeId, data.getAccountId(), getTalkChannel(), data.getLogo());
            }

            @Override
            public void onPersonClick(CloudContact data) {
                // With a home id the person page opens in that home; otherwise channel 0 and any
                // other channel pass different fixed arguments.
                if (homeId > 0) {
                    ActivityNavigator.openPersonPageFrom(getContext(), data.getAccountId(), homeId);
                } else {
                    if (getTalkChannel() == 0) {
                        ActivityNavigator.openPersonPageById(getContext(), data.getAccountId(), 0, "0", 2);
                    } else {
                        ActivityNavigator.openPersonPageById(getContext(), data.getAccountId(), 0, "1", 1);
                    }
                }
            }
        }
    }

    /**
     * 发布监听
     */
    public interface PostActionListener {
        /**
         * 添加评论
         */
        void onComment();

        /**
         * 转发按钮点击
         */
        void onRefresh();
    }

    public CusVideoChatPlayDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public CusVideoChatPlayDetailInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }


}
