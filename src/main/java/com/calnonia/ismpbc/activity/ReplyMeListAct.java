/*
 * Shows the current user's reply and notification messages, which are held by the
 * ReplyMeController singleton. refreshList copies the controller's nodes into a local list and
 * binds them to ReplyMeAdapter, which draws one row per node. The screen reloads when an EventBus
 * message of type 128 arrives. The top bar's "清空" button opens a menu that deletes every node.
 * finish() marks all nodes read before the page closes. Rows show the sender, the time, and either
 * the comment text or a like label, plus a thumbnail of the post; tapping a row opens that post.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.TouchBlockableRelativeLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.ReplyMeController;
import com.calnonia.imcache.helper.PageNavigator;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.view.PostThumbnailView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息通知列表
 */
public class ReplyMeListAct extends BaseActivity {

    private Topbar topbar;
    private View emptyView;
    private SpringView springView;
    private RecyclerView recyclerView;
    private ReplyMeAdapter adapter;

    /**
     * The adapter holds this same list object, so refreshList clears and refills it in place
     * rather than replacing it, and a notifyDataSetChanged is enough to show the new data.
     */
    private ArrayList<ReplyMeController.ReplyMeNode> replyMeNodes = new ArrayList<>();

    @Override
    public void afterContentSet() {
        // Registers this page so both onEventMainThread overloads receive events; the matching
        // unregister is in onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {}

    @Override
    protected int getLayoutId2() {
        return R.layout.act_reply_me_list;
    }

    @Override
    protected void bindViews(View view) {
        TouchBlockableRelativeLayout mTouchBlockableRelativeLayout = (TouchBlockableRelativeLayout) findViewById(R.id.touch_block_root);
        emptyView = findView(R.id.empty_view);
        springView = (SpringView) findViewById(R.id.springView);
        // Both spring callbacks do nothing, so a pull gesture does not reload data; refreshList
        // ends any spring animation through onFinishFreshAndLoad.
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {}

            @Override
            public void onLoadMore() {}
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);

        initTopbar();
        // The first fill runs here, after the layout manager is set, so the adapter is attached to
        // a configured RecyclerView.
        refreshList();
    }

    // ==================== 清空 ====================

    private void showClearMenu() {
        // The menu has a single entry, so onItemSelected ignores the index and any selection
        // clears the list.
        ListMenuDialog menuDialog = new ListMenuDialog(self, new String[]{"清空所有消息"}, new int[]{-1});
        menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter parent, int index) {
                // Does not reload the list itself; the rows change only when a type-128 event
                // calls refreshList.
                ReplyMeController.getInstance().deleteAll();
            }
        });
        menuDialog.showAtBottom();
    }

    // ==================== 刷新列表 ====================

    private void refreshList() {
        replyMeNodes.clear();
        replyMeNodes.addAll(ReplyMeController.getInstance().getAllNodes());
        // The first call creates the adapter and attaches it; later calls only notify it, because
        // the list reference it holds has just been refilled.
        if (adapter == null) {
            adapter = new ReplyMeAdapter(replyMeNodes);
            adapter.setEmptyView(R.layout.layout_public_empty_view, recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Runs on every refresh and sets the empty view again, this time against the
        // RecyclerView's parent rather than the RecyclerView itself.
        adapter.setEmptyView(R.layout.layout_public_empty_view,
                (ViewGroup) recyclerView.getParent());
        springView.onFinishFreshAndLoad();
    }

    // ==================== TopBar ====================

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitleWithButtons("通知", true, false, true);
        topbar.setRightText("清空", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onClickTitle(View v) {
            }

            @Override
            public void onClickRight(View v) {
                showClearMenu();
            }

            @Override
            public void onClickBack(View v) {
                ReplyMeListAct.this.finish();
            }
        });
    }

    // ==================== 生命周期 ====================

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void finish() {
        // 离开列表页时全部置已读
        ReplyMeController.getInstance().markAllRead();
        // markAllRead runs before super.finish, so the top bar back button and any other path that
        // calls finish() both leave every node read.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ==================== EventBus ====================

    @Override
    public void onEventMainThread(EventMessage event) {
        // Event type 128 is the only EventMessage type that triggers a reload from the controller.
        if (event.getType() == 128) {
            // 刷新列表
            refreshList();
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) return;
        if ("com.calnonia.lx.help.group.ACTION_UPDATE_PERSON_REMARK".equals(intent.getAction())) {
            // Rebinds the existing rows without fetching nodes again, so each convert call reads
            // the name from the node it already has.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    // ==================== Adapter ====================

    private class ReplyMeAdapter extends BaseQuickAdapter<ReplyMeController.ReplyMeNode, BaseViewHolder> {

        public ReplyMeAdapter(List<ReplyMeController.ReplyMeNode> data) {
            // Every row uses item_reply_me_for_video_chat; convert below fills it for one node.
            super(R.layout.item_reply_me_for_video_chat, data);
        }

        @Override
        protected void convert(final BaseViewHolder holder, final ReplyMeController.ReplyMeNode node) {
            // 隐藏 item 内嵌的详情视图
            holder.getView(R.id.home_frame).setVisibility(View.GONE);

            // ── 头像 ──────────────────────────────────────────────
            CusPersonLogoView logoView = (CusPersonLogoView) holder.getView(R.id.sender_logo);
            try {
                // The avatar contact comes from the "sProfileSimple" object inside the node's body
                // JSON; any parse or bind exception is swallowed, and this call then binds no
                // contact.
                JSONObject cloudContactJson = new JSONObject(node.getBodyJsonStr())
                        .optJSONObject("sProfileSimple");
                CloudContact cloudContact = CloudContact.toCloudContact(cloudContactJson, "");
                logoView.bindContact(cloudContact);
            } catch (Exception e) {}
            // Both the avatar and the name open the commenter's person page, using the node's
            // account id.
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PageNavigator.openPersonPage(self,
                            node.getCurrentCommentPersonAccountId());
                }
            });

            // ── 姓名 ──────────────────────────────────────────────
            TextView nameView = holder.getView(R.id.name);
            nameView.setText(node.getCurrentCommentPersonName());
            nameView.setText(node.getCurrentCommentPersonName());
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PageNavigator.openPersonPage(self,
                            node.getCurrentCommentPersonAccountId());
                }
            });

            // ── 时间 ──────────────────────────────────────────────
            TextView timeView = holder.getView(R.id.time);
            timeView.setText(DateUtil.formatSmartDate(node.getDate()));

            // ── 内容 / 点赞区 ─────────────────────────────────────
            TextView contentView = holder.getView(R.id.current_comment_content);
            View praiseFrame = holder.getView(R.id.praise_frame);
            ImageView praiseIcon = holder.getView(R.id.praise_icon);
            TextView praiseContent = holder.getView(R.id.praise_content);

            // When isTypeMatch(1, nodeType) holds, the row is a like: the text is hidden, and an
            // icon and label are chosen from the node's like type.
            if (ReplyMeController.getInstance().isTypeMatch(1, node.getNodeType())) {
                contentView.setVisibility(View.GONE);
                praiseFrame.setVisibility(View.VISIBLE);
                praiseIcon.setImageResource(FeedPraiseHelper.praiseIconMiddle(node.getLikeType()));
                praiseContent.setText(FeedPraiseHelper.praiseLabel(node.getLikeType()));
            } else {
                contentView.setVisibility(View.VISIBLE);
                praiseFrame.setVisibility(View.GONE);
                String text = node.getCurrentCommentContent();
                // For node type 600005, the stored comment text is replaced with the commenter's
                // name followed by "提到了你".
                if (node.getNodeType() == 600005) {
                    text = node.getCurrentCommentPersonName() + "提到了你";
                }
                contentView.setText(text);
            }

            // ── 帖子缩略图 ─────────────────────────────────────────
            PostThumbnailView postTypeFrame = holder.getView(R.id.post_type_frame);
            // The thumbnail is made visible before parsing because row views are reused; if
            // building AldeRioPostInfo from the feed JSON throws, it is hidden again.
            postTypeFrame.setVisibility(View.VISIBLE);
            try {
                final AldeRioPostInfo postInfo = new AldeRioPostInfo(node.getFeedJson());
                postTypeFrame.setPostInfo(postInfo);
            } catch (Exception e) {
                postTypeFrame.setVisibility(View.GONE);
            }

            // ── 点击进帖子详情 ──────────────────────────────────────
            View rootView = holder.getView(R.id.root);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // optLong returns 0 when the feed JSON has no "id", and 0 is then passed on as
                    // the post id.
                    PageNavigator.openCircleDetail(self,
                            node.getFeedJson().optLong("id"));
                }
            });

            // ── 已读/未读背景 ──────────────────────────────────────
            if (node.isRead()) {
                // Read nodes get the normal divider background and unread ones a yellow highlight;
                // because nodes are marked read only in finish(), the highlight stays while the
                // page is open.
                rootView.setBackgroundResource(R.drawable.public_full_divider_blank_normal);
            } else {
                rootView.setBackgroundResource(R.color.new_msg_yellow_bg);
            }
        }
    }
}
