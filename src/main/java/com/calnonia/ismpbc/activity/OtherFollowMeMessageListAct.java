/*
 * Lists the follower messages that QuanAssistantController holds under key 210001. refreshList
 * copies them into nodes and runs only from bindViews and from type-101 events. Swipe delete and
 * clear-all call the controller, but this activity does not reload nodes itself after either call.
 * Destroying the screen marks all of them read.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.TouchBlockableRelativeLayout;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

public class OtherFollowMeMessageListAct extends BaseActivity {
    private MessageAdapter adapter;
    /**
     * Backing list of the adapter. It is cleared and refilled in place so notifyDataSetChanged
     * sees the new contents.
     */
    private ArrayList<QuanAssistantController.QuanAssistantNode> nodes = new ArrayList<>();
    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_other_follow_me_message_list;
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {

    }
    @Override
    public void afterContentSet() {
        // Registered here and unregistered in onActivityDestroyed, so the two event handlers below
        // only run between those points.
        eventBus.register(this);
    }
    @Override
    protected void bindViews(View v) {

        TouchBlockableRelativeLayout rootView = findViewById(R.id.touch_block_root);

        springView = findViewById(R.id.springView);
        springView.setFooter(new SpringFooterView(self));
        // Both callbacks are empty, so pulling to refresh or load more fetches nothing.
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });



        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);



        initTopBar();


        // This must run after recyclerView is found, because the first call attaches the adapter
        // to it.
        refreshList();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All messages under 210001 are marked read when the screen is destroyed. On the next
        // visit they draw with the read background.
        QuanAssistantController.getInstance().markAllRead(210001);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        // A remark update only redraws the rows. nodes is not reloaded.
        if ("com.calnonia.lx.help.group.ACTION_UPDATE_PERSON_REMARK".equals(action)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void onEventMainThread(EventMessage eventMessage) {
        // Only type 101 reloads the list from the controller.
        if (eventMessage.getType() == 101) {
            refreshList();
        }
    }

    private void initTopBar() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitleAndButtons("粉丝消息", true, false, true);
        // The "清空" right button opens showClearDialog.
        topbar.setRightButton("清空",Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                showClearDialog();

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

    private void showClearDialog( ) {

        // The menu has a single entry, so any selection clears every message under 210001. The
        // position is ignored.
        ListMenuDialog menuDialog =  new ListMenuDialog(self, new String[]{"清空所有消息"},
                new int[]{-1});


        menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                QuanAssistantController.getInstance().clearMessages(210001);
            }
        });
        menuDialog.show();
    }

    private void refreshList() {
        nodes.clear();
        nodes.addAll(QuanAssistantController.getInstance().getMessages(210001));
        // The adapter and its empty view are created once. Later calls only notify it, since it
        // already wraps this same nodes list.
        if (adapter == null) {
            adapter = new MessageAdapter(nodes);
            adapter.setEmptyView(R.layout.layout_public_empty_view, recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class MessageAdapter extends BaseQuickAdapter<QuanAssistantController.QuanAssistantNode, BaseViewHolder> {

        public MessageAdapter(List<QuanAssistantController.QuanAssistantNode> data) {
            super(R.layout.item_other_follow_me_msg_list, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final QuanAssistantController.QuanAssistantNode node) {
            final SwipeLayout swipeLayout = helper.getView(R.id.swipe_layout);
            CircularImage logo = helper.getView(R.id.sender_logo);
            ImageLoader2.getInstance().loadImage(self, logo, ImageUrlUtil.getFullUrl(node.getSenderLogo()));
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar opens the sender's person page by account id.
                    ActivityNavigator.openPersonPage(self, node.getSender().getAccountId());
                }
            });

            TextView title = helper.getView(R.id.name);
            title.setText(node.getSender().getName());
            TextView time = helper.getView(R.id.time);
            time.setText(DateUtil.formatDayOrTimeFromMillis(node.getDate()));
            View root = helper.getView(R.id.root);

            // The background is set in both branches because rows are recycled. Unread rows get
            // the yellow highlight.
            if(node.isRead()) {
                root.setBackgroundResource(R.drawable.public_full_divider_blank_normal);

            }else {
                root.setBackgroundResource(R.color.new_msg_yellow_bg);
            }

            helper.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe is closed without animation before the delete, so the row is not
                    // left open.
                    swipeLayout.close(false);
                    QuanAssistantController.getInstance().deleteMessage(node);
                }
            });
        }
    }

}
