/*
 * Lists notifications for the current user: a summary header row, followed by the controller's
 * nodes of sameHomeTypes. A header tap opens the invite-to-comment list with the matching comment
 * ids, and an entry tap opens its discussion. The list is rebuilt on type 101 events, which arrive
 * while the activity is registered on eventBus. Clearing removes the sameHomeTypes nodes, and
 * leaving the screen marks them read.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DateUtil;
import com.calnonia.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuanAssistantListAct extends BaseActivity {

    private Topbar topbar;
    private RecyclerView recyclerView;
    private QuanAssistantAdapter adapter;

    /**
     * Shared by reference with the adapter, so loadNodes refills this same list and only needs
     * notifyDataSetChanged.
     */
    private ArrayList<QuanAssistantController.QuanAssistantNode> nodes = new ArrayList<QuanAssistantController.QuanAssistantNode>();
    /**
     * Synthetic row with nodeType -1. It is rebuilt on each load and always sits at position 0.
     */
    private QuanAssistantController.QuanAssistantNode headerNode;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_quan_assistant_list;
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);
        // initTopbar must run before loadNodes, because loadNodes enables or disables the topbar's
        // right button.
        initTopbar();
        loadNodes();
    }

    @Override
    public void afterContentSet() {
        // Registration here is paired with unregistering in onActivityDestroyed, so events stop
        // once the screen is gone.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit, so sameHomeTypes notifications count as read once the screen is
        // left, whether or not each one was tapped.
        QuanAssistantController.forUser(BaseApplication.getInstance().getUserId()).markRead(QuanAssistantController.sameHomeTypes);
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        if (event.getType() == 101) {
            loadNodes();
        }
    }

    /**
     * 加载提醒对象
     */
    private void loadNodes() {
        headerNode = new QuanAssistantController.QuanAssistantNode();
        headerNode.setNodeType(-1);
        // Clearing first keeps the list from piling up duplicates on each reload.
        nodes.clear();
        nodes.add(headerNode);
        nodes.addAll(QuanAssistantController.getInstance().getNodes(QuanAssistantController.sameHomeTypes));
        if (adapter == null) {
            adapter = new QuanAssistantAdapter(nodes);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Example: with no notifications the list holds only the header (size 1), so clearing is
        // disabled. With three notifications the size is 4, and it is enabled.
        topbar.setRightAreaTextBtnClickable(nodes.size() > 1);
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("消息", true, false, false);
        topbar.setRightText("清空", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                showClearDialog();
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onCenterClick(View view) {

            }

        });
    }

    private void showClearDialog() {
        new EditDialog.DialogBuilder(self)
                .setMessage("是否要清空当前消息内容")
                .setOkButton("清空", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        // Only sameHomeTypes nodes are cleared here. The list is reloaded by the
                        // type 101 event that clearing posts (see onEventMainThread).
                        QuanAssistantController.forUser(BaseApplication.getInstance().getUserId()).clearNodes(QuanAssistantController.sameHomeTypes);
                    }
                })
                .create().show();
    }

    /**
     * Header and entries share one layout, so each branch of convert sets the visibility of every
     * optional view. Recycled rows would otherwise keep another row's state.
     */
    private class QuanAssistantAdapter extends BaseQuickAdapter<QuanAssistantController.QuanAssistantNode, BaseViewHolder> {

        public QuanAssistantAdapter(List<QuanAssistantController.QuanAssistantNode> data) {
            super(R.layout.item_quan_assistant, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final QuanAssistantController.QuanAssistantNode node) {
            ((SwipeLayout) helper.getView(R.id.swipe_layout)).setSwipeEnabled(false);
            // The header returns early and skips all entry binding.
            if (node.getNodeType() == -1) {
                //header汇总信息
                bindHeader(helper);
                return;
            }
            //时间
            TextView time = (TextView) helper.getView(R.id.time);
            time.setVisibility(View.VISIBLE);
            time.setText(DateUtil.formatPastTime(node.getCreateTime()));
            //红点
            ((CusRedPointView) helper.getView(R.id.red_point)).setCurrentCount(0);
            //标题
            ((TextView) helper.getView(R.id.only_title)).setVisibility(View.GONE);
            //logo
            CusPersonLogoView logoView = ((CusPersonLogoView) helper.getView(R.id.sender_logo));
            logoView.bindContact(node.getSender());
            //author
            TextView author = ((TextView) helper.getView(R.id.title));
            author.setVisibility(View.VISIBLE);
            // For nodeType 1000002 the contact's logo, bound just above, is replaced with a fixed
            // icon, and the name is replaced with a fixed label.
            if (node.getNodeType() == 1000002) {
                //删除通知
                author.setText("[删除]通知");
                logoView.showPlainLogo(R.drawable.icon_notification_delete);
            } else {
                author.setText(node.getSender().getName());
            }

            //通知内容
            TextView msg = ((TextView) helper.getView(R.id.content));
            msg.setText(node.getContent());
            msg.setVisibility(View.VISIBLE);
            helper.getView(R.id.top_space).setVisibility(View.GONE);
            //root
            View root = helper.getView(R.id.root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads ids from the node's "extJson". An absent articleComment or article
                    // gives 0. Example: extJson {"article":{"id":7}} opens with commentId 0 and
                    // articleId 7.
                    JSONObject bodyJsonObject = JsonUtil.getObject(node.getBodyJsonStr(), "extJson", JSONObject.class);
                    JSONObject commentJsonObject = bodyJsonObject.optJSONObject("articleComment");
                    int commentId = commentJsonObject != null ? commentJsonObject.optInt("id") : 0;
                    JSONObject articleJsonObject = bodyJsonObject.optJSONObject("article");
                    int articleId = articleJsonObject != null ? articleJsonObject.optInt("id") : 0;
                    WidgetUtil.openDiscussDescription(self, commentId, commentId, articleId);
                }
            });
            // Unread entries get the highlighted background.
            if (node.isRead()) {
                root.setBackgroundResource(R.drawable.default_ripple);
            } else {
                root.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
            }
        }

        /**
         * 绑定header数据
         */
        private void bindHeader(BaseViewHolder helper) {
            //时间
            helper.getView(R.id.time).setVisibility(View.GONE);
            //logo
            CusPersonLogoView logoView = ((CusPersonLogoView) helper.getView(R.id.sender_logo));
            logoView.showPlainLogo(R.drawable.icon_notification_default);
            //红点
            int unreadCount = QuanAssistantController.getInstance().getUnreadCount(QuanAssistantController.commentTypes);
            ((CusRedPointView) helper.getView(R.id.red_point)).setCount(unreadCount, CusRedPointView.MODE_COUNT);
            //标题
            helper.getView(R.id.title).setVisibility(View.GONE);
            TextView onlyTitle = ((TextView) helper.getView(R.id.only_title));
            onlyTitle.setVisibility(View.VISIBLE);
            onlyTitle.setText("邀请我评论");
            //通知内容
            helper.getView(R.id.content).setVisibility(View.GONE);
            helper.getView(R.id.top_space).setVisibility(View.GONE);
            //root
            View root = helper.getView(R.id.root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(self, InviteMeToCommentListAct.class);
                    // Builds a comma-separated list of each node's articleComment id, with no
                    // trailing comma. Example: ids 5 and 9 give "5,9". With no nodes, the extra is
                    // left out.
                    ArrayList<QuanAssistantController.QuanAssistantNode> inviteMeToCommentNodes = QuanAssistantController.getInstance().getNodes(QuanAssistantController.commentTypes);
                    if (inviteMeToCommentNodes != null && !inviteMeToCommentNodes.isEmpty()) {
                        String commentIds = "";
                        for (int i = 0; i < inviteMeToCommentNodes.size(); i++) {
                            String extJsonStr = inviteMeToCommentNodes.get(i).getBodyJsonStr();
                            JSONObject bodyJsonObject = JsonUtil.getObject(extJsonStr, "articleComment", JSONObject.class);
                            long id = bodyJsonObject.optLong("id");
                            commentIds += id + (i == inviteMeToCommentNodes.size() - 1 ? "" : ",");
                        }
                        intent.putExtra("commentIds", commentIds);
                    }
                    ActivityNavigator.start(self, intent);
                }
            });
            // The header is highlighted only while commentTypes nodes are still unread.
            if (unreadCount == 0) {//没有有效的未处理提醒信息
                root.setBackgroundResource(R.drawable.default_ripple);
            } else {
                root.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
            }
        }
    }

}
