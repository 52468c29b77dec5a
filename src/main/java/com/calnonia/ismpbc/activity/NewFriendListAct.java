/*
 * Shows the current user's friend-request page: a header with search, invite, QR code and scan
 * entries above one row per controller node of the friend-request types. bindViews builds the
 * header, fills the activity's node list once and attaches the adapter, and convert binds each row
 * with delete, profile-opening and action-button handlers. The adapter's requesting flag is shared
 * by all rows: AddFriendClickListener sets it and its two callbacks clear it, so only one add or
 * accept request runs at a time. The activity listens on the event bus from afterContentSet until
 * onActivityDestroyed and refreshes the header red point on event type 101.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.BaseQuickAdapterWithSwipeLayout;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.controller.QuanAssistantController.QuanAssistantNode;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class NewFriendListAct extends BaseActivity {

    /**
     * Binds one QuanAssistantNode per row of item_new_friend_list, and keeps the hosting activity
     * for the profile navigation and saved-location lookups done by the row handlers.
     */
    static public class NewFriendListAdapter extends BaseQuickAdapterWithSwipeLayout<QuanAssistantNode, BaseViewHolder> {

        /**
         * Used by AddFriendClickListener to read the saved location, and by the row click to open
         * a profile page.
         */
        Activity activity;

        public NewFriendListAdapter(List<QuanAssistantNode> data, Activity activity) {
            super(R.layout.item_new_friend_list, data);
            this.activity = activity;
        }

        /**
         * Shared by every row's action button. While it is true, AddFriendClickListener returns at
         * once, so a second tap cannot start a second request.
         */
        boolean requesting = false;

        @Override
        protected void convert(BaseViewHolder helper, QuanAssistantNode node) {
            // Final so that the anonymous click listeners below can capture it.
            final CloudContact sender = node.getSender();
            helper.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The node is deleted through the controller first, then removed from the
                    // adapter's list. After that the open item is closed and the whole list is
                    // redrawn.
                    QuanAssistantController.getInstance().deleteNode(node);
                    // The adapter holds its own copy of the nodes, so the row is taken out here.
                    getData().remove(node);
                    closeOpenedItem();
                    notifyDataSetChanged();
                }
            });
            CircularImage civ = helper.getView(R.id.logo);
            // The plain circular image is hidden, and the avatar is drawn by the person logo view
            // bound to the sender instead.
            civ.setVisibility(View.GONE);
            CusPersonLogoView cusPersonLogoView = helper.getView(R.id.cus_person_logo);
            cusPersonLogoView.bindContact(sender);
            CusAutoSizeNameAndRelationDegreeView cusAutoSizeNameAndRelationDegreeView = helper.getView(R.id.name);
            cusAutoSizeNameAndRelationDegreeView.bindContactInMode(sender, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);
            TextView desc = helper.getView(R.id.desc);
            desc.setVisibility(View.VISIBLE);
            // Example: a 210002 node whose sender's greeting is "Hi" shows "Hi". The same node
            // with an empty greeting, or any other node type, shows node.getContent().
            String content = node.getContent();
            // node type 210002 shows the sender's greeting text when there is one
            if (210002 == (node.getNodeType()) && !TextUtils.isEmpty(sender.getSayHelloContent())) {
                content = sender.getSayHelloContent();
            }
            desc.setText(content);

            TextView status = helper.getView(R.id.status);
            // The label text alone picks the style. Only "确认" gets the filled button with a click
            // handler, and any other text is drawn as grey plain text. Rows are recycled, so each
            // branch sets size, background and colour again, and a reused row never keeps the
            // other branch's look.
            String dealStatusForNewFriend = node.getDealStatusForNewFriend();
            status.setText(dealStatusForNewFriend);
            if (dealStatusForNewFriend.equals("确认")) {
                status.setBackgroundResource(R.drawable.cus_round_colorful_1000dp);
                // The 65 x 26 dp button size is converted to pixels for the current screen
                // density.
                status.getLayoutParams().width = ScreenUtil.dp2px(BaseApplication.getInstance(), 65.0F);
                status.getLayoutParams().height = ScreenUtil.dp2px(BaseApplication.getInstance(), 26.0F);
                status.requestLayout();

                status.setTextColor(Color.WHITE);
                status.setOnClickListener(new AddFriendClickListener(this,node,sender));
            } else {
                // A recycled view may still hold an AddFriendClickListener from an earlier
                // binding. Turning clickability off keeps touches from reaching it.
                status.setClickable(false);
                status.setBackgroundResource(R.color.transparent);
                // WRAP_CONTENT lets the label shrink to fit its text.
                status.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                status.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                status.requestLayout();
                status.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.public_bg_color_999999));
            }
            // Tapping the row body opens the sender's person page, separately from the action
            // button.
            helper.getView(R.id.content_parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPageWithSource(activity, sender.getAccountId(), 0L, "1");
                }
            });


        }

    }

    private Topbar topBar;
    private NewFriendListAdapter adapter;
    private RecyclerView recyclerView;
    private CusRedPointView redPointView;
    private View headerView;
    /**
     * The list the adapter is built on. It is filled once in bindViews from the controller's nodes
     * of the friend-request types.
     */
    private ArrayList<QuanAssistantNode> nodes = new ArrayList<QuanAssistantNode>();

    @Override
    protected int getLayoutId() {
        return R.layout.act_new_friend_list;
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed, so the onEventMainThread handlers run
        // only while this page exists.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void bindViews(View savedInstanceState) {

        initTopBar();
        SpringView swipeRefreshLayout = (SpringView) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);


        // Inflated without a parent. It joins the list through addHeaderView below.
        headerView = LayoutInflater.from(self).inflate(R.layout.header_new_friend_list_act, null);
        TextView editText = (TextView) headerView.findViewById(R.id.editText);
        editText.setText("星桥号/手机号");
        redPointView = (CusRedPointView) headerView.findViewById(R.id.red_point_new_friend);
        TextView bottomTitle = (TextView) headerView.findViewById(R.id.bottom_title);
        TextView tv_timeorbelike = (TextView) headerView.findViewById(R.id.tv_show_timeorbelike);
        ImageView iv_showtimeorbelike = (ImageView) headerView.findViewById(R.id.iv_showtimeorbelike);
        tv_timeorbelike.setVisibility(View.GONE);
        iv_showtimeorbelike.setVisibility(View.GONE);
        // The red point shows the current user's unread count for node type 210002.
        // onEventMainThread repeats the same query when an event of type 101 arrives.
        redPointView.setCurrentCount(QuanAssistantController.forAccount(BaseApplication.getInstance().getUserId()).getUnreadCount(210002));
        initSearchEntry();
        headerView.findViewById(R.id.select_local_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openInviteCodeList(self);
            }
        });

        headerView.findViewById(R.id.my_qrcode_new_friend_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, GroupMyQRCodeAct.class);
                startActivity(intent);
            }
        });

        headerView.findViewById(R.id.friend_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, StableFriendRecommendActivity.class);
                com.calnonia.util.ActivityStarter.start(self, intent);

            }
        });
        headerView.findViewById(R.id.sms_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "smsto:" with no number opens the SMS composer with no recipient filled in. The
                // body is the user's name and mobile number followed by the invite note string
                // resource.
                Uri uri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                String message = "【星桥】我是" + BaseApplication.getInstance().getName2() + "正在使用星桥，邀请你成为好友，搜索我的手机号："
                        + BaseApplication.getInstance().getAccountInfo().getContact().getMobile() + "就可以找到我。";
                sendIntent.putExtra("sms_body", message + self.getString(R.string.invite_friend_note_content));
                startActivity(sendIntent);
            }
        });
        headerView.findViewById(R.id.swipe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning needs both the camera and storage permissions. The answer arrives in
                // onPermissionsResult, which opens the scanner.
                requestPermissions(IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
            }
        });

        // Nodes are read from the controller only here, so the list shows what existed when the
        // page was built.
        nodes.addAll(QuanAssistantController.getInstance().getNodesByTypes(QuanAssistantController.friendRequestTypes));

        adapter = new NewFriendListAdapter(nodes, self);

        // The header becomes the first item, so it scrolls together with the rows.
        adapter.addHeaderView(headerView);
        // Tells RecyclerView that its own size does not change with the adapter's contents.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        // event type 101 refreshes the red point count
        if (event.getType() == 101) {
            redPointView.setCurrentCount(QuanAssistantController.forAccount(BaseApplication.getInstance().getUserId()).getUnreadCount(210002));
        }
    }

    private void initTopBar() {
        topBar = (Topbar) findViewById(R.id.topbar);
        topBar.setTitleAndButtons("新的朋友", true, false, false);
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                Intent intent = new Intent(self, GroupAddFriendFansActivity.class);
                com.calnonia.util.ActivityStarter.start(self, intent);
            }

            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onCenterClick(View view) {
            }
        });
    }


    private void initSearchEntry() {
        // The header's search text is not typed into. A tap on it opens SearchAccountActivity.
        View viewById = headerView.findViewById(R.id.editText);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(self, SearchAccountActivity.class);
                com.calnonia.util.ActivityStarter.start(self, i);
            }
        });
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Intent events are ignored on this page
    }

    @Override
    protected void onDestroy() {
        // release is called on the controller's shared instance each time this page is destroyed,
        // before the base class's own teardown.
        QuanAssistantController.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permission, boolean[] granted) {
        // The scanner opens only when every requested permission is granted and the first one is
        // camera or storage. For example, camera granted but storage denied makes
        // hasAllPermissions false, so nothing opens. The result is always passed on to the base
        // class.
        boolean allGranted = hasAllPermissions(granted);
        if (allGranted && (permission[0] == IPermissionEnum.PERMISSION.CAMERA
                || permission[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            WidgetUtil.openQrScanner(self);
        }

        return super.onPermissionsResult(requestCode, permission, granted);
    }

}
