/*
 * Shows a set of chosen posts oldest first as read-only rows and publishes them as one essence
 * entry with an intro text. A caller fills the static list through setPosts before this screen
 * opens. readIntentArgs reads the home id and privacy and looks up the home, which decorates
 * sender logos. bindViews closes the screen at once when no posts were set. The "完成" button joins
 * nonzero post ids with commas and calls AldeRioApi.createBestIm. On success it closes edit mode
 * elsewhere through the event bus, then, one second later, requests a refresh and finishes.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.imcache.helper.NavigationHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;

import app.chat2.FavoriteManager;
import analytics.Analytics;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CreateBestImForFaceChatAct extends BaseActivity {

    /**
     * Static, so it outlives this activity and is shared with setPosts. bindViews sorts it in
     * place, and publishEssence reads it in that sorted order.
     */
    public static List<AldeRioPostInfo> bestImPosts = new ArrayList<>();
    private BestImPostAdapter adapter;
    private RecyclerView recyclerView;
    private Topbar topbar;
    private EditText contentEdit;
    private TextView countText;
    private long homeId;

    /**
     * Screen y of the list, recorded 500 ms after bind so that layout has taken place.
     */
    private int recyclerTop;
    private int homePrivacy;
    private AldeRioInfo home;

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            homePrivacy = bundle.getInt("homePrivacy");
            homeId = bundle.getLong("homeId");
            // Privacy 0 reads the home from AldeRioCache, any other value from
            // AldeRioController. home may stay null, and then rows show no cover role. Without
            // a bundle, homeId stays 0.
            if(homePrivacy == 0)
                home = AldeRioCache.getInstance().getCachedInfo(homeId);
            else
                home = AldeRioController.getInstance().findInfo(homeId);
        }
    }



    @Override
    protected int getLayoutId2() {
        return R.layout.act_create_best_im;
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        countText = (TextView)findViewById(R.id.tv_introduce_num);
        contentEdit = (EditText)findViewById(R.id.et_introduce);
        contentEdit.setHint("这段精华很棒，不要错过哦~");
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts trimmed characters against 500, e.g. "  你好 " leaves 2 characters and
                // shows 498. Blank input shows the full 500.
                String content = s.toString().trim();
                if (StringUtil.isEmpty(content)) {
                    countText.setText("500");
                } else {
                    countText.setText(500 - content.length() + "");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checked before sorting and building the adapter. After forceFinish, the return skips the
        // rest of the setup.
        if (bestImPosts.isEmpty()) {
            ToastUtil.show("未选择精华消息");
            forceFinish();
            return;
        }

        // Sorts ascending by createTime with explicit comparisons on the long values. Equal times
        // return 0, and Collections.sort is stable, so such posts keep their selection order.
        Collections.sort(bestImPosts, new Comparator<AldeRioPostInfo>() {
            @Override
            public int compare(AldeRioPostInfo aldeRioPostInfo, AldeRioPostInfo aldeRioPostInfo2) {
                if(aldeRioPostInfo.getCreateTime()>aldeRioPostInfo2.getCreateTime()){
                    return 1;
                }else if(aldeRioPostInfo.getCreateTime()<aldeRioPostInfo2.getCreateTime()){
                    return -1;
                }else{
                    return 0;
                }
            }
        });

        adapter = new CreateBestImForFaceChatAct.BestImPostAdapter(bestImPosts);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Measured after a delay because location is only valid once the list has been laid out.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                recyclerTop = location[1];
            }
        }, 500);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reuses the face-chat video row layout. Each bind hides selection, follow, time, best flag
     * and page views, so rows stay read-only.
     */
    private class BestImPostAdapter extends BaseQuickAdapter<AldeRioPostInfo,BaseViewHolder> {
        public BestImPostAdapter(final List<AldeRioPostInfo> data) {
            super(R.layout.item_group_face_chat_video_list_other, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, AldeRioPostInfo item) {
            TextView name = baseViewHolder.getView(R.id.name);
            // The display name is resolved for the post's own home id.
            name.setText(item.getSender().getNameConcernBackupConcernQuanNick(item.getHomeId()));

            CheckBox check = baseViewHolder.getView(R.id.select);
            check.setVisibility(View.GONE);

            TextView follow = baseViewHolder.getView(R.id.follow);
            follow.setOnClickListener(null);
            follow.setVisibility(View.GONE);

            TextView timeTxt = baseViewHolder.getView(R.id.chat_time);
            timeTxt.setVisibility(View.GONE);

            View timeTxtFrame = baseViewHolder.getView(R.id.chat_time_frame);
            timeTxtFrame.setVisibility(View.GONE);

            View faceBestFlag = baseViewHolder.getView(R.id.face_best_im_flag);
            faceBestFlag.setVisibility(View.GONE);

            CusPersonLogoView logo = baseViewHolder.getView(R.id.logo);
            logo.bindContactWithType(item.getSender(),item.getTalkChannel());

            // A cover role is set only when the home was found and the sender is one of its
            // members. Otherwise the logo keeps its plain binding.
            if (home != null) {
                long accountId = item.getSender().getAccountId();
                AldeRioMember member = AldeRioController.getInstance().findMemberIn(home, accountId);
                if (member != null) {
                    int memberCoverType = member.getLogoCoverType(home.getPrivacy(), home.getCreatorAid());
                    logo.setCoverRole(memberCoverType);
                }
            }
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Talk channel 0 opens the person page with "0" and 2; every other channel
                    // uses "1" and 1.
                    if (item.getTalkChannel() == 0) {
                        NavigationHelper.openPersonPageById(self, item.getSender().getAccountId(), item.getHomeId(), "0", 2);
                    } else {
                        NavigationHelper.openPersonPageById(self, item.getSender().getAccountId(), item.getHomeId(), "1", 1);
                    }
                }
            });

            ImageView video = baseViewHolder.getView(R.id.video);
            // Cover and duration come from the first media item only.
            loadVideoCover(self, item,video,baseViewHolder.getAdapterPosition(),baseViewHolder);

            TextView desc = baseViewHolder.getView(R.id.desc);
            if (TextUtils.isEmpty(item.getContent())) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(item.getContent());
            }
            TextView pageNum = baseViewHolder.getView(R.id.page_num);
            pageNum.setVisibility(View.GONE);

            View commentFrame = baseViewHolder.getView(R.id.comment_frame);
            ImageView commentImg = baseViewHolder.getView(R.id.commentImg);
            TextView commentTxt = baseViewHolder.getView(R.id.commentTxt);
            commentTxt.setText("" + item.getCommentsNum());

            View likeFrame = baseViewHolder.getView(R.id.like_frame);
            ImageView likeImg = baseViewHolder.getView(R.id.likeImg);
            TextView likeTxt = baseViewHolder.getView(R.id.likeTxt);
            likeTxt.setText("" + item.getLikeCount());
            // Unliked posts show a fixed icon. Liked ones get the icon for their like type from
            // FeedPraiseHelper.
            if (!item.isLikeFlag()) {
                likeImg.setImageResource(R.drawable.face_chat_white_42_not_praise);
            } else {
                likeImg.setImageResource(FeedPraiseHelper.praiseIcon(item.getLikeType()));
            }

            View collectFrame = baseViewHolder.getView(R.id.collect_frame);
            ImageView collectImg = baseViewHolder.getView(R.id.collectImg);

            boolean isCollect = false;
            // Collected state is checked by the first media file's path. Posts without media
            // always show the normal icon.
            if (item.getMediaList() != null && item.getMediaList().size() > 0) {
                MediaResource mr = item.getMediaList().get(0);
                isCollect = FavoriteManager.getInstance().isCollected(self, mr.getFilePath() );
            }
            collectImg.setImageResource(isCollect ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);

            View contentFrame = baseViewHolder.getView(R.id.content_frame);
            TextView sysContent = baseViewHolder.getView(R.id.sys_content);
            // Resets both views on every bind, because a recycled row may still carry a
            // removed-video state.
            contentFrame.setVisibility(View.VISIBLE);
            sysContent.setVisibility(View.GONE);

            // Any nonzero status replaces the content with a message and clears translations. -1
            // names the author, -2 the group owner, and -3 and every other nonzero code the
            // system.
            if (item.getVideoStatus() != 0) {
                if (item.getVideoStatus() == -1) {
                    logo.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    contentFrame.setVisibility(View.GONE);
                    sysContent.setVisibility(View.VISIBLE);
                    sysContent.setText("视频已被作者清除");
                } else if (item.getVideoStatus() == -2) {
                    logo.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    contentFrame.setVisibility(View.GONE);
                    sysContent.setVisibility(View.VISIBLE);
                    sysContent.setText("视频已被群主清除");
                } else if (item.getVideoStatus() == -3) {
                    logo.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    contentFrame.setVisibility(View.GONE);
                    sysContent.setVisibility(View.VISIBLE);
                    sysContent.setText("视频已被系统清除");
                }else{
                    logo.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    contentFrame.setVisibility(View.GONE);
                    sysContent.setVisibility(View.VISIBLE);
                    sysContent.setText("视频已被系统清除");
                }
            }
        }
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setButtons(true, false, true);
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        topbar.setTitle("设置精华");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                publishEssence();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    /**
     * Skips zero ids while joining, e.g. ids 12, 0, 34 give "12,34,", and trimTrailingComma then
     * handles the final comma. Blank intro text falls back to the same sentence used as the hint.
     */
    private void publishEssence() {
        String postIds = "";
        for (int i=0; i<bestImPosts.size(); i++) {
            long id = bestImPosts.get(i).getId();
            if (id!=0) {
                postIds += id + ",";
            }
        }
        postIds = StringUtil.trimTrailingComma(postIds);
        String content = contentEdit.getEditableText().toString().trim();
        if(TextUtils.isEmpty(content))content = "这段精华很棒，不要错过哦~";

        showWaiting();
        AldeRioApi.createBestIm(homeId, postIds, content, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                // On failure the server's message is shown and the screen stays open, so the user
                // can retry.
                dismissTipDelayed();
                ToastUtil.show(s);
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                Analytics.getInstance().onEvent("clk_essencePublish_publish");
                // Posted right away. The list refresh, toast and finish follow one second later
                // through handler.
                eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_EDIT_MODE_CLOSE"));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new Intent("GroupBestImListFragment_GET_DATA_FROM_NET"));
                        dismissTipDelayed();
                        ToastUtil.show("创建成功");
                        finish();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Replaces the shared list's contents with the given posts. The post objects themselves are
     * shared, not copied.
     */
    public static void setPosts(ArrayList<AldeRioPostInfo> selectedImAldeRioPostList) {
        bestImPosts.clear();
        bestImPosts.addAll(selectedImAldeRioPostList);
    }
    /**
     * Returns silently on a null context or item. Only file types 4 and 5 get a visible cover plus
     * a minutes:seconds duration. A path that isn't a full URL is expanded through ImageUrlUtil
     * before loading.
     */
    public void loadVideoCover(Context context, AldeRioPostInfo item, ImageView videoCover, final int pos, BaseViewHolder holder) {
        if (context == null) return;
        if (item == null) return;

        if (item.getMediaList() != null && item.getMediaList().size() > 0) {
            MediaResource media = item.getMediaList().get(0);
            if (media.getFileType() == 5 ||
                    media.getFileType() == 4) {
                videoCover.setVisibility(View.VISIBLE);
                TextView time = holder.getView(R.id.video_time_view);
                time.setText(TimeFormatter.formatMinutesSeconds((int) media.getFileTime()));
                String filePath = media.getFileImagePath();
                if (ImageUrlUtil.isFullPath(filePath)) {
                    ImageLoader2.getInstance().loadImage(context, videoCover, filePath);
                } else {
                    ImageLoader2.getInstance().loadImage(context, videoCover, ImageUrlUtil.toFullUrl(filePath));
                }
            } else {
                // Other media types hide the cover, so a recycled row from a video post doesn't
                // keep showing its image.
                if (videoCover.getVisibility() == View.VISIBLE) {
                    videoCover.setVisibility(View.GONE);
                }
            }
        } else {
            videoCover.setVisibility(View.GONE);
        }
    }


}
