/*
 * Shows the notification list. It loads notification nodes page by page from the
 * QuanAssistantController singleton, filtered by sameHomeTypes, into a list shared with a
 * multi-type adapter. The adapter picks one of six row layouts by item type. Loading starts in
 * initViews and runs again on login, logout, a page-refresh intent action or an event message of
 * type 101; when no user is logged in, a no-login empty view is shown instead. Clicking a row
 * opens a screen chosen by its node type, and rows of item types 0 and 1 first mark their
 * notification read. The top bar's clear action wipes the same node types and reloads, and it is
 * enabled only while the list holds nodes.
 */
package com.calnonia.ismpbc.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.model.BridgeBean;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.BridgeFriendAct;
import com.calnonia.ismpbc.activity.ConfirmHomeInvitationAct;
import com.calnonia.ismpbc.activity.InviteMeToCommentListAct;
import com.calnonia.ismpbc.activity.LPCertificationEditorAct;
import com.calnonia.ismpbc.activity.LPCertificationReaderAct;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.imcache.helper.NoLoginEmptyViewController;
import com.calnonia.imcache.helper.PageNavigator;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Note;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.ismpbc.view.PostThumbnailView;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import app.fragment.BaseFragment;
import compat.ColorUtil;
import app.task2.IntArrayTask;
import app.task2.IntAsyncTask;
import app.task2.Task;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 通知列表页
public class QuanAssistantListFragment extends BaseFragment {
    private Topbar topbar;
    private CusCanRefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter in initViews. loadNodes empties it before appending on a
     * first load and only appends on later pages, so the adapter is built once and never replaced.
     */
    private ArrayList<QuanAssistantController.QuanAssistantNode> nodes = new ArrayList<>();
    private QuanAssistantAdapter adapter;
    private QuanAssistantController.QuanAssistantNode placeholderNode;

    /**
     * Nothing is cleared until the OK button of the confirmation dialog is pressed.
     */
    private void showClearConfirmDialog() {
        new EditDialog.DialogBuilder(activity)
                .setMessage("是否要清空当前消息内容")
                .setOkButton("清空", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        // Clearing goes through getInstance() with sameHomeTypes, the same
                        // controller and types the list queries, and the list is then reloaded.
                        QuanAssistantController.getInstance().clearNodes(QuanAssistantController.sameHomeTypes);
                        reloadNodes();
                    }
                })
                .create().show();
    }

    /**
     * isFirst true calls resetData on the refresh layout before loading, as at startup and after
     * login or logout; false skips that, as for the page-refresh intent. When no user is logged
     * in, nothing is queried and the no-login empty view for the notification tab is placed in the
     * refresh layout instead.
     */
    private void refreshNotifications(boolean isFirst) {
        if (isFirst) {
            refreshLayout.resetData();
        }
        if (!BaseApplication.getInstance().isLoggedIn()) {
            NoLoginEmptyViewController.getInstance().showView(activity, NoLoginEmptyViewController.ViewTypeEnum.TAB_NOTIFICATION, refreshLayout);
        } else {
            reloadNodes();
        }
    }

    /**
     * Wires the top bar: the right-hand text button asks before clearing, back finishes the host
     * activity, and title clicks do nothing.
     */
    private void initTopbar() {
        topbar= (Topbar) rootView.findViewById(R.id.topbar);
        topbar.setTitle("通知");
        topbar.setRightAreaText("清空", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                showClearConfirmDialog();
            }

            @Override
            public void onBackClick(View v) {
                finishActivity();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    /**
     * Queries one page of nodes and merges it into the list. The Task's run fills the local loaded
     * list and returns its size. deliver then empties the list first when isFirst is true, so a
     * reload replaces rather than duplicates, appends the loaded nodes, gives the first delivered
     * value to the refresh layout as the item count and updates the clear button.
     */
    private void loadNodes(final int offsetN, final int countN, boolean isFirst) {
        // Shared between run and deliver: run writes the queried nodes into it and deliver appends
        // them to nodes.
        final ArrayList<QuanAssistantController.QuanAssistantNode> loaded = new ArrayList<>();
        IntAsyncTask.builder(new IntArrayTask() {
            @Override
            public void deliver(int... elapsedTimeWithCount) {
                if (isFirst) {
                    nodes.clear();
                    placeholderNode = new QuanAssistantController.QuanAssistantNode();
                    placeholderNode.setNodeType(-1);
                }
                nodes.addAll(loaded);
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        return elapsedTimeWithCount[0];
                    }
                });
                // Evaluated after the append, so it reflects the whole list rather than only this
                // page.
                topbar.setRightAreaTextBtnClickable(!nodes.isEmpty());
            }
        }).setTask(new Task() {
            @Override
            public int run() {
                // 查询一页数据
                ArrayList<QuanAssistantController.QuanAssistantNode> arr = QuanAssistantController.getInstance().queryNodes(0L, offsetN, countN, QuanAssistantController.sameHomeTypes);
                loaded.addAll(arr);
                return arr.size();
            }
        }).execute();
    }

    private void loadMore() {
        // The next page starts at the loaded count. With 20 nodes loaded it asks for offset 20;
        // with none it asks for offset 0.
        int offsetToLoad = nodes.size(); // 如果没有数据, 从offset0看起
        // Page size 20 matches the size given to setCurPageSize in initViews.
        loadNodes(offsetToLoad, 20, false);
    }

    /**
     * Reloads from offset 0 with at least as many rows as are shown now, so a user who has paged
     * further does not fall back to a single page. Example: 47 loaded nodes give offset 0 and
     * count 47; an empty list gives count 20.
     */
    private void reloadNodes() {
        int offsetToLoad = 0;
        int countToLoad;
        int count = nodes.size();
        if (count == 0) {
            countToLoad = 20;
        } else {
            countToLoad = Math.max(1, count);
        }
        // isFirst true makes deliver clear the list before adding the reloaded rows.
        loadNodes(offsetToLoad, countToLoad, true);
    }


    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_quan_assistant_list_fragment;
    }

    @Override
    public void onViewReady() {
        // Paired with the unregister call in onCleanup; the two onEventMainThread handlers receive
        // events only between these calls.
        eventBus.register(this);
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (CusCanRefreshLayout) view.findViewById(R.id.recyclerview);
        // Pull-to-refresh is off and auto load-more is on. Both listener callbacks call loadMore,
        // which continues from the current list size.
        refreshLayout.setAutoLoadMoreEnable(true);
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setCurPageSize(20);
        refreshLayout.hideLoading();
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadMore();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // The adapter gets the same list that loadNodes fills.
        adapter = new QuanAssistantAdapter(nodes);
        refreshLayout.setAdapter(adapter);
        // topbar must be assigned before refreshNotifications, because the deliver step of the
        // first load calls setRightAreaTextBtnClickable on it.
        initTopbar();
        refreshNotifications(true);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        // Event type 101 triggers a reload that keeps the current row count (see reloadNodes);
        // other types are ignored.
        if (event.getType() == 101) {
            reloadNodes();
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // The superclass handler runs first. Login and logout success actions reload with the
        // refresh layout reset, and the page-refresh action reloads without a reset. For all
        // three, a logged-out state shows the empty view instead. Null intents and intents without
        // an action are ignored.
        super.onEventMainThread(intent);
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if ("com.calnonia.action.login.success".equals(intent.getAction())
                    || "com.calnonia.action.logout.success".equals(intent.getAction())) {
                refreshNotifications(true);
            }
            if ("NotificationMultiFragment_INTENT_ACTION_REFRESH_PAGE".equals(intent.getAction())) {
                refreshNotifications(false);
            }
        }
    }

    /**
     * 助手适配器
     */
    private class QuanAssistantAdapter extends BaseMultiItemQuickAdapter<QuanAssistantController.QuanAssistantNode, BaseViewHolder> {
        /**
         * Maps item types to layouts; convert has one branch for each of the six types 0 to 5.
         */
        public QuanAssistantAdapter(List<QuanAssistantController.QuanAssistantNode> data) {
            super(data);
            //不同布局
            addItemType(0, R.layout.item_quan_assistant);
            addItemType(2, R.layout.item_quan_invite_me_to_comment);
            addItemType(1, R.layout.item_discuss_for_reply_quote);
            addItemType(3, R.layout.item_quan_rmsg);
            addItemType(4, R.layout.item_quan_note);
            addItemType(5, R.layout.item_quan_home_guest_apply);
        }

        /**
         * Bound for item type 2. The row summarizes every node of commentTypes held by the
         * controller, not only the node at this position, so its data is read from the controller
         * on each bind and again on click.
         */
        private void convertInviteToComment(BaseViewHolder holder) {
            View view = holder.getView(R.id.swipe_layout);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, InviteMeToCommentListAct.class);
                    // This local list shadows the nodes field and is queried again at click time.
                    ArrayList<QuanAssistantController.QuanAssistantNode> nodes = QuanAssistantController.getInstance().getNodes(QuanAssistantController.commentTypes);
                    if (nodes != null && !nodes.isEmpty()) {
                        // Builds a comma-separated id list with no trailing comma: ids 11, 12 and
                        // 13 give 11,12,13. If the controller returns no nodes, the commentIds
                        // extra is not added at all.
                        String commentIds = "";
                        for (int n = 0; n < nodes.size(); n++) {
                            QuanAssistantController.QuanAssistantNode node = nodes.get(n);
                            JSONObject jsonObject = JsonUtil.getField(node.getBodyJsonStr(), "articleComment", JSONObject.class);
                            // optLong yields 0 when the comment object has no id.
                            long id = jsonObject.optLong("id");
                            commentIds += id + (n == nodes.size() - 1 ? "" : ",");
                        }
                        intent.putExtra("commentIds", commentIds);
                    }
                    ActivityNavigator.startActivity(activity, intent);
                }
            });
            CusRedPointView redPointView = holder.getView(R.id.red_point);
            // The red point shows the unread count across all commentTypes nodes, and a non-zero
            // count also switches the row to the highlighted background.
            int unreadCount = QuanAssistantController.getInstance().getUnreadCount(QuanAssistantController.commentTypes);
            redPointView.setCount(unreadCount, CusRedPointView.MODE_COUNT);
            if (unreadCount == 0) {
                view.setBackgroundResource(R.drawable.default_ripple);
            } else {
                view.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
            }
        }

        /**
         * Bound for item type 5. It first copies defaultName, icon and iconList from the body's
         * extJson into the node's home info, then renders the logo, name and content from that
         * home info.
         */
        private void convertHomeGuestApply(BaseViewHolder holder, QuanAssistantController.QuanAssistantNode node) {
            SwipeLayout layout = holder.getView(R.id.swipe_layout);
            layout.setSwipeEnabled(false);
            TextView time = holder.getView(R.id.time);
            time.setVisibility(View.VISIBLE);
            time.setText(DateUtil.formatPastTime(node.getCreateTime()));
            CusRedPointView redPointView = holder.getView(R.id.red_point);
            redPointView.setCurrentCount(0);
            TextView name = holder.getView(R.id.only_title);
            name.setVisibility(View.GONE);

            AldeRioInfo homeInfo = node.getHomeInfo();
            final JSONObject extJson = JsonUtil.getField(node.getBodyJsonStr(), "extJson", JSONObject.class);
            homeInfo.setDefaultName(extJson.optString("defaultName"));
            homeInfo.setIcon(extJson.optString("icon"));
            // getJSONArray throws when iconList is absent or not an array. The exception is caught
            // before setIconList runs, so the home info keeps the icon list it already held.
            try {
                ArrayList<String> icons = new ArrayList<>();
                JSONArray jsonArray = extJson.getJSONArray("iconList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int n = 0; n < jsonArray.length(); n++) {
                        JSONObject obj = jsonArray.getJSONObject(n);
                        icons.add(obj.optString("logo"));
                    }
                }
                homeInfo.setIconList(icons);
            } catch (Exception e) {
                e.printStackTrace();
            }

            MultiLogoView multiLogoView = holder.getView(R.id.home_logo);
            multiLogoView.setImage(homeInfo.getChatGroupLogosArr());

            CusAutoSizeNameAndRelationDegreeView titleView = holder.getView(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.bindNameDefault(homeInfo.getName());
            TextView content = holder.getView(R.id.content);
            content.setText(node.getContent());
            content.setVisibility(View.VISIBLE);

            final CusFollowStateButton followButton = holder.getView(R.id.follow_btn);
            followButton.setVisibility(View.GONE);
            holder.getView(R.id.top_space).setVisibility(View.GONE);
            final View root = holder.getView(R.id.root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ConfirmHomeInvitationAct.class);
                    // The whole extJson goes along as a string, and the database id extra is
                    // always 0.
                    intent.putExtra("KEY_EXTJSON", extJson.toString());
                    intent.putExtra("KEY_DATABASE_ID", 0);
                    mContext.startActivity(intent);
                }
            });
            // Read state only chooses the background here; this row's click handler does not mark
            // the node read.
            if (node.isRead()) {
                root.setBackgroundResource(R.drawable.default_ripple);
            } else {
                root.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
            }
        }

        @Override
        protected void convert(BaseViewHolder holder, final QuanAssistantController.QuanAssistantNode node) {
            // Dispatches on item type, which also chose the layout. The branches below test node
            // type, a separate value of the same node, for finer cases.
            if (node.getItemType() == 5) {
                convertHomeGuestApply(holder, node);
            } else if (node.getItemType() == 2) {
                convertInviteToComment(holder);
            } else if (node.getItemType() == 4) {
                // Item type 4 builds the row from the note object inside the body. The logo and
                // name come from the note's target home; the content and time come from the node.
                String bodyJsonStr = node.getBodyJsonStr();
                JSONObject noteJson = JsonUtil.getField(bodyJsonStr, "note", JSONObject.class);
                final Note note = new Note(noteJson);
                TextView time = holder.getView(R.id.time);
                time.setVisibility(View.VISIBLE);
                time.setText(DateUtil.formatPastTime(node.getCreateTime()));
                ImageView logo = holder.getView(R.id.subscribe_account_logo);
                ImageLoader2.getInstance().loadImage(activity, logo, ImageUrlUtil.toFullUrl(note.getNoteToHome().getLogo()));
                TextView name = holder.getView(R.id.title);
                name.setText(note.getNoteToHome().getName());
                TextView content = holder.getView(R.id.content);
                content.setVisibility(View.VISIBLE);
                content.setText(node.getContent());

                holder.getView(R.id.top_space).setVisibility(View.GONE);
                View root = holder.getView(R.id.root);
                if (node.isRead()) {
                    root.setBackgroundResource(R.drawable.default_ripple);
                } else {
                    root.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
                }
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The note's own id is used as the session id.
                        long sessionId = note.getId();
                        WidgetUtil.openNoteSessionFromNote(activity, note, sessionId);
                    }
                });
            } else if (node.getItemType() == 3) {
                // Item type 3 binds the sender's logo and name together. For node type 1200003 the
                // content is replaced by a fixed label.
                TextView time = holder.getView(R.id.time);
                time.setVisibility(View.VISIBLE);
                time.setText(DateUtil.formatPastTime(node.getCreateTime()));
                CusPersonLogoView logo = holder.getView(R.id.sender_logo);
                logo.bindContact(node.getSender());
                CusAutoSizeNameAndRelationDegreeView name = holder.getView(R.id.title);
                name.setBindCusPersonLogoView(logo);
                name.bindContactInMode(node.getSender(), CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);
                TextView content = holder.getView(R.id.content);
                content.setVisibility(View.VISIBLE);
                if (node.getNodeType() == 1200003) {
                    content.setText("赞了你");
                } else {
                    content.setText(node.getContent());
                }
                View post_frame = holder.getView(R.id.post_frame);
                PostThumbnailView post_type_frame = holder.getView(R.id.post_type_frame);
                // The post thumbnail frame appears only for node types 1200003, 1200001 and
                // 1200008, and only then is the rmsg bound into it.
                if (node.getNodeType() != 1200003 && node.getNodeType() != 1200001 && node.getNodeType() != 1200008) {
                    post_frame.setVisibility(View.GONE);
                } else {
                    post_frame.setVisibility(View.VISIBLE);
                    post_type_frame.setRmsgInfo(node.getRmsg());
                }
                holder.getView(R.id.top_space).setVisibility(View.GONE);
                View root = holder.getView(R.id.root);
                if (node.isRead()) {
                    root.setBackgroundResource(R.drawable.default_ripple);
                } else {
                    root.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
                }
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the comment session when the body carries a non-zero sessionAid
                        // and the node's rmsg comment has a first comment. Otherwise it opens the
                        // rmsg detail with type 1 for node type 1200003 and 0 for the rest.
                        // Example: an absent sessionAid gives sessionId 0, so the detail path is
                        // taken. Any exception is printed and the click goes no further.
                        try {
                            Long sessionAid = JsonUtil.getField(node.getBodyJsonStr(), "sessionAid", Long.class);
                            long sessionId = sessionAid != null ? sessionAid : 0L;
                            int type = node.getNodeType() == 1200003 ? 1 : 0;
                            RmsgComment rmsgComment = node.getRmsgComment();
                            RmsgComment firstcomment = rmsgComment != null ? rmsgComment.getFirstComment() : null;
                            // A non-null firstcomment implies a non-null rmsgComment, so the
                            // getSender and getId calls on rmsgComment run only when it exists.
                            if (sessionId != 0 && firstcomment != null) {
                                WidgetUtil.openRmsgCommentSession(activity, node.getRmsg(), firstcomment, sessionId, rmsgComment.getSender().getName(), rmsgComment.getId(), 0L);
                            } else {
                                WidgetUtil.openRmsgDetailWithHome(activity, node.getRmsg(), type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (node.getItemType() == 0) {
                // Item type 0 is the general notification row. Swiping and the red point count are
                // off and only_title is hidden, so the time, logo, title and content carry the
                // row.
                SwipeLayout layout = holder.getView(R.id.swipe_layout);
                layout.setSwipeEnabled(false);
                TextView time = holder.getView(R.id.time);
                time.setVisibility(View.VISIBLE);
                time.setText(DateUtil.formatPastTime(node.getCreateTime()));
                CusRedPointView redPointView = holder.getView(R.id.red_point);
                redPointView.setCurrentCount(0);
                TextView name = holder.getView(R.id.only_title);
                name.setVisibility(View.GONE);
                CusPersonLogoView logo = holder.getView(R.id.sender_logo);
                logo.bindContact(node.getSender());

                CusAutoSizeNameAndRelationDegreeView titleView = holder.getView(R.id.title);
                titleView.setVisibility(View.VISIBLE);
                if (node.getNodeType() == 1000002) {// 删除的通知消息
                    titleView.bindNameDefault("[删除]通知");
                    logo.showPlainLogo(R.drawable.icon_notification_delete);// 删除的通知消息
                } else {
                    titleView.bindContactDefault(node.getSender());
                    titleView.setBindCusPersonLogoView(logo);
                }
                // Checked after the sender binding, so for types 110019 and 110020 the fixed label
                // overwrites the sender name while the sender logo stays.
                if (node.getNodeType() == 110019 || node.getNodeType() == 110020) {
                    titleView.bindNameDefault("认证通知");
                }
                TextView content = holder.getView(R.id.content);
                content.setText(node.getContent());
                content.setVisibility(View.VISIBLE);

                final CusFollowStateButton followButton = holder.getView(R.id.follow_btn);
                // 关注消息：更新关注状态
                if (node.getNodeType() == 210001) {
                    content.setText("关注了你");
                    followButton.setVisibility(View.VISIBLE);
                    long senderId = node.getSender().getAccountId();
                    // The sender's follow state is fetched on every bind. The button is bound only
                    // when onLoaded fires; on not-cached or error it stays visible with whatever
                    // it showed before.
                    EntityCacheController.switchAccountCache().fetchModelFromServer(CloudContact.class, senderId, false, new EntityCacheController.AbsCacheCallback<CloudContact>() {
                        @Override
                        public void onLoaded(CloudContact cloudContact, boolean isCache, JSONObject andSaveRawJson) {
                            followButton.bindContact(cloudContact, new CusFollowStateButton.FollowChangeListener() {
                                @Override
                                public void onFollowChanged(CloudContact cloudContact, int placeholder) {
                                    // After a follow change, the button is rebound without a
                                    // listener and the whole adapter is notified, which rebinds
                                    // this row and fetches the contact again.
                                    followButton.bindContact(cloudContact, null);
                                    notifyDataSetChanged();//刷新
                                }
                            });
                        }

                        @Override
                        public void onNotCached() {

                        }

                        @Override
                        public void onError(String message) {

                        }
                    });
                } else {
                    followButton.setVisibility(View.GONE);
                }
                holder.getView(R.id.top_space).setVisibility(View.GONE);
                final View root = holder.getView(R.id.root);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 标记为已读
                        QuanAssistantController.getInstance().markNotificationRead(node.getNewNotification().getSqlId());
                        // Marking read happens before any branch and for every node type,
                        // including types with no action below.
                        if (node.getNodeType() == 210001) {
                            PageNavigator.openPersonPage(activity, node.getSender().getAccountId());
                        } else if (node.getNodeType() == 1000002) {
                            // Both ids fall back to 0 when their object is missing, and the
                            // comment id is passed for both comment-id parameters.
                            JSONObject extJson = JsonUtil.getField(node.getBodyJsonStr(), "extJson", JSONObject.class);

                            JSONObject articleComment = extJson.optJSONObject("articleComment");
                            int articleCommentId = articleComment != null ? articleComment.optInt("id") : 0;

                            JSONObject article = extJson.optJSONObject("article");
                            int articleId = article != null ? article.optInt("id") : 0;

                            WidgetUtil.openDiscussDescription(activity, articleCommentId, articleCommentId, articleId);
                        } else if (node.getNodeType() == 110020) {
                            // authFlag 0 opens the certification editor; any other value opens the
                            // reader activity.
                            if (GroupApplication.getInstance2().getAccountInfo().getContact().getAuthFlag() == 0) {
                                ActivityNavigator.startActivity(activity, new Intent(activity, LPCertificationEditorAct.class));
                            } else {
                                ActivityNavigator.startActivity(activity, new Intent(activity, LPCertificationReaderAct.class));
                            }
                        } else if (node.getNodeType() == 1200005) {
                            WidgetUtil.openRmsgDetail(activity, node.getRmsg());
                        } else if (node.getNodeType() == 1500001) {// 微信公众号创建
                            // The OK button only shows a toast; nothing else is done from this
                            // dialog.
                            new EditDialog.DialogBuilder(activity)
                                    .setMessage("微信公众号创建 - 审核").setOkListener(new EditDialog.DialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View view) {
                                    ToastUtil.show("通过");
                                }
                            })
                                    .create().show();
                        } else if (node.getNodeType() == 1500003) {// 微信公众号绑定
                            new EditDialog.DialogBuilder(activity)
                                    .setMessage("微信公众号绑定 - 审核").setOkListener(new EditDialog.DialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View view) {
                                    ToastUtil.show("通过");
                                }
                            })
                                    .create().show();
                        } else if (node.getNodeType() == 510072 || node.getNodeType() == 510073) {
                            // Types 510072 and 510073: the body supplies rAid and, inside extJson,
                            // a bridge and a home id. A home id above 0 opens that chat; otherwise
                            // contact rAid is fetched and shown in BridgeFriendAct with the bridge
                            // attached. Example: an extJson without a home object makes
                            // getJSONObject throw after rAid and bridge are set, so the contact
                            // path runs with them. An empty body skips all of this.
                            long rAid = 0;
                            long rhomeId = 0;
                            BridgeBean bridge = null;
                            if (StringUtil.isNotEmpty(node.getBodyJsonStr())) {
                                JSONObject js = null;
                                try {
                                    js = new JSONObject(node.getBodyJsonStr());
                                    // optInt reads rAid as an int, which is then widened to long.
                                    rAid = js.optInt("rAid");
                                    JSONObject extJson = JsonUtil.getField(node.getBodyJsonStr(), "extJson", JSONObject.class);
                                    bridge = new BridgeBean(extJson);
                                    rhomeId = extJson.getJSONObject("home").getLong("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (rhomeId > 0) {
                                    ChatNavigator.startChatWithIndex(
                                            activity, rhomeId, 0, 0L, 0);
                                } else {
                                    BridgeBean finalBridge = bridge;
                                    EntityCacheController.switchAccountCache().fetchModelFromServer(CloudContact.class, rAid, false, new EntityCacheController.AbsCacheCallback<CloudContact>() {
                                        @Override
                                        public void onLoaded(CloudContact cloudContact, boolean isCache, JSONObject andSaveRawJson) {
                                            Intent intent = new Intent(QuanAssistantListFragment.this.getContext(), BridgeFriendAct.class);
                                            cloudContact.setBridge(finalBridge);
                                            intent.putExtra("INTENT_PERSON_INFO", cloudContact);
                                            intent.putExtra("intent_type", "intent_type_notify_page");
                                            QuanAssistantListFragment.this.getContext().startActivity(intent);
                                        }

                                        @Override
                                        public void onNotCached() {

                                        }

                                        @Override
                                        public void onError(String message) {

                                        }
                                    });


                                }
                            }
                        }
                    }
                });
                // The background shows the read state at bind time; the click above marks the node
                // read in the controller but does not rebind the row.
                if (node.isRead()) {
                    root.setBackgroundResource(R.drawable.default_ripple);
                } else {
                    root.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
                }
            } else if (node.getItemType() == 1) {
                // Item type 1 rebuilds a Comment from the body, with optional target and source
                // comments and its article, then binds it with the comment row binder from
                // DiscussFollowAndRecommendAdapter.
                String bodyJsonStr = node.getBodyJsonStr();
                JSONObject commentJson = JsonUtil.getField(bodyJsonStr, "articleComment", JSONObject.class);
                final Comment comment = new Comment(commentJson);
                JSONObject targetCommentJson = JsonUtil.getField(bodyJsonStr, "targetComment", JSONObject.class);
                JSONObject sourceTargetCommentJson = JsonUtil.getField(bodyJsonStr, "sourceComment", JSONObject.class);
                if (targetCommentJson != null) {
                    comment.setTargetComment(new Comment(targetCommentJson));
                }
                if (sourceTargetCommentJson != null) {
                    comment.setSourceComment(new Comment(sourceTargetCommentJson));
                }
                comment.setArticle(new Article(JsonUtil.getField(bodyJsonStr, "article", JSONObject.class)));
                DiscussFollowAndRecommendAdapter.bindCommentItem(QuanAssistantListFragment.this.getContext(), holder, comment, null);
                View infoBoard = holder.getView(R.id.comment_data_info_board);
                // Detaches the info board. Once it is detached its parent is null, so a later bind
                // of the same holder skips the removal.
                if (infoBoard != null && infoBoard.getParent() != null) {
                    ViewGroup parent = (ViewGroup) infoBoard.getParent();
                    parent.removeView(infoBoard);
                }
                holder.getView(R.id.bottom_public_line).setVisibility(View.VISIBLE);
                View bottomline = holder.getView(R.id.bottom_line);
                // bottom_line may be absent from the bound views, hence the null check.
                if (bottomline != null) {
                    bottomline.setBackgroundColor(Color.TRANSPARENT);
                }
                View root = holder.getView(R.id.root_item_discuss_for_reply_quote);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 标记为已读
                        QuanAssistantController.getInstance().markNotificationRead(node.getNewNotification().getSqlId());
                        // Opens the discussion with the comment id as both comment ids and the
                        // article id from the rebuilt article.
                        WidgetUtil.openDiscussDescription(activity, comment.getId(), comment.getId(), comment.getArticle().getId());
                    }
                });
                if (node.isRead()) {
                    root.setBackgroundResource(R.drawable.default_ripple);
                } else {
                    root.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
                }
                TextView uplevel_attitude_name = holder.getView(R.id.uplevel_attitude_name);
                String viewTime = DateUtil.formatPastTime(comment.getCreateTime());
                String label;
                // Node type 99999990 gets one label; every other node type in this item type gets
                // the other.
                if (node.getNodeType() == 99999990) {
                    label = "抬了你";
                } else {
                    label = "杠了你";
                }
                SpannableString ss = new SpannableString(viewTime + " " + label);
                // The colour span starts at the end of the time text and covers the space plus the
                // label. Example: a 4-character time and a 3-character label make 4 + 1 + 3 = 8
                // characters, coloured from index 4 to 8.
                ss.setSpan(new ForegroundColorSpan(ColorUtil.getColor(activity, R.color.public_txt_color_33559C)), viewTime.length(), viewTime.length() + label.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                uplevel_attitude_name.setText(ss);
            }
        }
    }
}
