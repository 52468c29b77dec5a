/*
 * Shows the user's friend list for picking contacts and acts on the picks in one of three ways,
 * set by the saved-state arguments. In mode 1, tapping a friend opens a private chat. With roomId
 * 0, the Done button creates a new group from the picks and opens it. With a positive roomId, it
 * invites the picks into an existing room through the JoinRequestCallback chain, which reaches
 * back into this activity's roomId, homeInfo, inviteRefreshHandler and submitJoinRequest.
 * readIntentArgs sets roomId, mode and homeInfo and then loads contacts, while initData builds the
 * title and headers that depend on them.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.InviteApplyApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;

import app.account.BaseApplication;
import app.share.ShareHelper;
import com.calnonia.util.ToastUtil;
import analytics.Analytics;
import platform.AppInstallUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectFriendToCreateTalkGroupAct extends SelectContactListPublicAct {
    /**
     * Backing list for the adapter; loadContacts replaces its contents, and getDataList filters
     * and sorts it in place.
     */
    protected ArrayList<CloudContact> contactList = new ArrayList<>();
    /**
     * Optional filter read from saved state and applied before each sort.
     */
    protected AbsFilter filter;
    /**
     * Created on the first sort and reused afterwards.
     */
    protected Comparator<CloudContact> sortComparator;
    /**
     * Zero means a new group is being created; a positive id selects the invite-to-room behaviour.
     */
    protected long roomId;
    /**
     * Room info for roomId, set from the cache at once or later by the load in readIntentArgs; it
     * stays null while roomId is 0.
     */
    protected AldeRioInfo homeInfo;
    protected int mode = 0;//0创建群聊 1 创建私聊
    protected CloudContact needInviteContact;  //待邀请的人
    /**
     * Current room members; their rows get a disabled checkbox and can't be selected.
     */
    protected ArrayList<AldeRioMember> memberList = new ArrayList<>();
    private Topbar topbar;
    /**
     * Used by InviteResultCallback to delay the post-invite refresh; it is bound to the looper of
     * the thread that constructs the activity.
     */
    protected Handler inviteRefreshHandler = new Handler();

    /**
     * Linear scan by account id, run for each bound row and each tap, so its cost grows with the
     * member count.
     */
    private boolean isAldeRioMember(long contactId) {
        for (int j = 0; j < memberList.size(); j++) {
            if (memberList.get(j).getAccountId() == contactId) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a pre-set invitee the title is left as set in setupTopbar; mode 1 retitles the bar, and
     * otherwise the tips strip is added under it.
     */
    private void initTopbarTitle() {
        if (needInviteContact != null) {
            return;
        }
        if (mode == 1) {
            topbar.setTitle("创建私聊", true, false, false);
            return;
        }
        addTopTips();
    }

    /**
     * Creates a new group from the selection plus any pre-set invitee and opens it; in mode 1 with
     * no pre-set invitee it opens a private chat with the first selected contact instead.
     */
    private void createTalkGroup() {
        if (selectedContacts.size() == 0) {
            ToastUtil.show("请选择邀请对象");
            return;
        }
        // roomName is fixed empty here, so only the invitee and mode test below decides the
        // private-chat path.
        String roomName = "";
        if (TextUtils.isEmpty(roomName)) {
            if (needInviteContact == null && mode == 1) {
                openPrivateChat(selectedContacts.get(0));
                return;
            }
        }
        // The pre-set invitee goes first in both aids and invitees. The order of invitees fixes the
        // name order and the at-offsets of the local invite message.
        ArrayList<Long> aids = new ArrayList<>();
        if (needInviteContact != null) {
            aids.add(needInviteContact.getAccountId());
        }
        for (int i = 0; i < selectedContacts.size(); i++) {
            aids.add(selectedContacts.get(i).getAccountId());
        }
        // aidList is sent as the new group's initial member list.
        String aidList = StringUtils.listToString(aids);
        final ArrayList<CloudContact> invitees = new ArrayList<>();
        if (needInviteContact != null) {
            invitees.add(needInviteContact);
        }
        invitees.addAll(selectedContacts);
        // The tip stays up through the server call; on the success path, openGroupChat's callbacks
        // dismiss it.
        showTipMessage("正在创建聊天");
        AldeRioApi.createHome("", "", "", 0, "", 0, 1, aidList, "", "", 0, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String strErrCode) {
                dismissTipDelayed();
                ToastUtil.showWithContext(self, strErrCode + "");
            }

            @Override
            public void onSuccess(Object tag, JSONObject dataObj) {
                ToastUtil.showWithContext(self, "创建成功");
                // The local invite message is written before openGroupChat starts the chat screen.
                AldeRioInfo createdHome = sendGroupInviteMessage(dataObj, invitees);
                // These locals shadow the fields; the field roomId stays 0 on this path.
                final long roomId = createdHome.getId();
                String roomName = createdHome.getName();
                openGroupChat(roomId, roomName, createdHome);
                Analytics.getInstance().onEvent("clk_friend_oneToMany");
            }
        });
    }

    /**
     * Inflates the tips strip into the frame below the top bar; the text width given to
     * onTextStyle is the screen width less 20 dp.
     */
    private void addTopTips() {
        if (mode == 1) {
            return;
        }
        ViewGroup topbar_bottom_frame = (ViewGroup) findViewById(R.id.topbar_bottom_frame);
        View view = LayoutInflater.from(self).inflate(R.layout.layout_create_talk_group_top_tips, null);
        TextView tips_view = (TextView) view.findViewById(R.id.tips_view);
        BaseApplication.getInstance().onTextStyle(tips_view, KeyboardUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 20), ScreenUtil.dp2px(self, 20), ScreenUtil.dp2px(self, 10), 2);
        topbar_bottom_frame.addView(view);
    }

    /**
     * Parses the created room from the server reply and writes one local invite message naming
     * every invitee, with at-info marking where each name sits in the text.
     */
    private AldeRioInfo sendGroupInviteMessage(JSONObject dataObj, ArrayList<CloudContact> invitees) {
        AldeRioInfo info = new AldeRioInfo(dataObj);
        long createTime = JsonUtil.optValue(dataObj, "createTime", Long.class).longValue();
        long groupId = JsonUtil.optValue(dataObj, "id", Long.class).longValue();
        long myAid = BaseApplication.getInstance().getUserId();
        String names = "";
        String atInfo = "";
        // Starts at 2 because the message text has a two-character prefix before the first name.
        int index = 2;
        for (int i = 0; i < invitees.size(); i++) {
            CloudContact contact = invitees.get(i);
            // Each entry is start,length,accountId, and entries are joined with #. Example:
            // invitees Ann (id 7) and Bo (id 9) give the names Ann、Bo and the entries 2,3,7 and
            // 6,2,9, because Bo starts after 2 + 3 characters plus one separator.
            String atEntry = String.format("%d,%d,%d", index, contact.getName().length(), contact.getAccountId());
            // Moves past the name and the one-character separator that follows it.
            index = index + contact.getName().length() + 1;
            atInfo += atEntry + ((i == invitees.size() - 1) ? "" : "#");
            names += contact.getName() + ((i == invitees.size() - 1) ? "" : "、");
        }
        String msg = "邀请" + names + "加入群聊";
        if (ImDbHelper.hasConversation(self, 0, groupId) || myAid == BaseApplication.getInstance().getUserId()) {
            ImDbHelper.insertMessage(self, 0, groupId, msg, createTime, 0, 6, atInfo);
        }
        return info;
    }

    /**
     * Fetches current room info from the server instead of reading homeInfo, so
     * JoinRequestCallback judges the approval rules against that reply before inviting aidList.
     */
    private void inviteFriendsToRoom() {
        if (selectedContacts.size() == 0) {
            ToastUtil.show("请选择邀请对象");
            return;
        }
        Analytics.getInstance().onEvent("clk_friend_invite_people");
        ArrayList<Long> aids = new ArrayList<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            aids.add(selectedContacts.get(i).getAccountId());
        }
        final String aidList = StringUtils.listToString(aids);
        showWaiting();
        AldeRioApi.getHomeInfo(roomId, new JoinRequestCallback(this, aidList));
    }

    /**
     * Returns true when the invite must be blocked, which is when the user's title is above 2 and
     * approvalFlag is 0; in that case it also shows a notice dialog. Each invite-header button
     * returns early on true. It needs homeInfo to be loaded.
     */
    private boolean checkCanInvite() {
        final AldeRioInfo room = homeInfo;
        int approvalFlag = room.getApprovalFlag();
        long creatorAid = room.getCreatorAid();
        long myAid = BaseApplication.getInstance().getUserId();
        final AldeRioMember myInfo = room.getHomePerson();
        boolean isCreator = myInfo.getRealTitle() <= 2;
        boolean hasNeedCheck = approvalFlag == 0;
        if (!isCreator && hasNeedCheck) {
            new EditDialog.DialogBuilder(self).setMessage("该客厅已开启邀请厅宾确认\n" + "只能通过邀请好友才能进入客厅成为厅宾").setHideCancelButton(true).setOkButton("知道了", null).create().show();
            return true;
        }
        return false;
    }

    /**
     * Skipped while the adapter doesn't exist yet.
     */
    private void refreshAdapterData() {
        if (adapter != null) {
            adapter.setData(contactList);
        }
    }

    /**
     * Sends the invite request with the user's reason; ConfirmClickListener calls it. An accepted
     * request can arrive through onFailureDetail with code 1, which is then handled like a success
     * and also adds a local notice.
     */
    final void submitJoinRequest(String accountIds, String reason) {
        showWaiting();
        InviteApplyApi.submitInviteRequest(roomId, accountIds, reason, new RoomApi.JsonCallback() {

            @Override
            public void onFailureDetail(Object tag, String message, String response) {
                dismissTipDelayed();
                // Code 1 in the response body counts as an accepted request; any other code shows
                // the server message and keeps the screen open.
                if (JsonUtil.optValueFromString(response, "code", Integer.class).intValue() == 1) {
                    ToastUtil.show("申请成功");
                    // Privacy-6 rooms get a group notice and other rooms a room notice, each
                    // stamped with the current time.
                    if (homeInfo.getPrivacy() == 6) {
                        ImDbHelper.insertGroupNotice(self, roomId, "群邀请已发给群主，请等待群主确认", System.currentTimeMillis());
                    } else {
                        ImDbHelper.insertHomeNotice(self, roomId, "厅宾邀请已发给厅主，请等待厅主确认", System.currentTimeMillis());
                    }
                    // Also finishes an activity of this class found in ActivityStack by class
                    // name, then finishes this one.
                    Activity activity = ActivityStack.getInstance().findActivity(SelectFriendToCreateTalkGroupAct.class.getName());
                    if (activity != null) {
                        activity.finish();
                    }
                    finish();
                } else {
                    ToastUtil.show(message);
                }
            }

            @Override
            public void onSuccess(Object tag, JSONObject dataObj) {
                dismissTipDelayed();
                ToastUtil.show("申请成功");
                finish();
            }

            @Override
            public void onFailure(Object tag, String strErrCode) {

            }
        });
    }

    /**
     * Only rooms with privacy 0 get this header. The invite link carries the room id, the user's
     * nickname and account id, and is shared by the WeChat, local-contact and SMS buttons; each
     * button first runs checkCanInvite and stops if it returns true.
     */
    protected void addInviteHeader() {
        if (homeInfo != null && homeInfo.getPrivacy() == 0) {
            View headerView = LayoutInflater.from(self).inflate(R.layout.header_invite_home_guest, null);
            addHeaderView(headerView);
            final String url = com.calnonia.plugin.qrcode.QrCodeConstants.inviteBaseUrl + "?homeId=" + homeInfo.getId() + "&nickname=" + BaseApplication.getInstance().getName2() + "&inviteAccountId=" + BaseApplication.getInstance().getUserId();
            headerView.findViewById(R.id.face_to_face_create_group_frame_wx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkCanInvite()) {
                        return;
                    }
                    ShareContent shareContent = new ShareContent();
                    shareContent.setTitle(String.format("%s邀请你加入【%s的客厅】成为厅宾", BaseApplication.getInstance().getName2(), homeInfo.getName()));
                    shareContent.setContent(String.format("来自：%s的客厅", homeInfo.getName()));
                    shareContent.setPicUrl(homeInfo.getLogo());
                    shareContent.setWxUrl(url);
                    shareContent.setType(82);
                    // Without WeChat installed, only a toast is shown and nothing is shared.
                    if (AppInstallUtil.isWechatInstalled(self)) {
                        shareContent.setPlatform("Wechat");
                        Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChat");
                        if (StringUtils.isNotEmpty(shareContent.getPlatform())) {
                            ShareHelper.share(self, shareContent.getPlatform(), false, shareContent);
                        }

                    } else {
                        Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                    }
                }

            });

            headerView.findViewById(R.id.select_local_contact).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkCanInvite()) {
                        return;
                    }
                    Intent intent = new Intent(self, WatchRoomInviteGuestFromLocalContactActivity.class);
                    intent.putExtra("homeId", homeInfo.getId());
                    intent.putExtra("url", url);
                    ActivityNavigator.startActivity(self, intent);
                }
            });
            headerView.findViewById(R.id.rl_note).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkCanInvite()) {
                        return;
                    }
                    // An smsto: URI with no recipient opens the SMS composer and lets the user
                    // pick the number; the body carries the link.
                    Uri uri = Uri.parse("smsto:");
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    String sms = String.format("【示例】%s邀请你成为【%s的客厅】的厅宾，成为厅宾后可在客厅畅聊，有众多粉丝围观，点击链接即可成为厅宾，链接地址：%s", BaseApplication.getInstance().getName2(), homeInfo.getName(), url);
                    sendIntent.putExtra("sms_body", sms);
                    startActivity(sendIntent);
                }
            });
        }
    }

    /**
     * Sets the title first, then the friend-list header, then the invite header, which reads
     * homeInfo.
     */
    @Override
    protected void initData() {
        initTopbarTitle();
        initViews2();
        addInviteHeader();
    }

    /**
     * Fetches the room's info from the server before opening the chat. Only on success does it
     * clear the activities above GroupIMAct, start the chat and close this screen; on failure the
     * user stays here with the error text.
     */
    protected void openGroupChat(final long roomId, final String roomName, AldeRioInfo info) {
        AldeRioController.getInstance().fetchInfoFromServer(roomId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String strErrCode) {
                ToastUtil.show(strErrCode);
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject dataObj) {
                dismissTipDelayed();
                ActivityStack.getInstance().finishAbove(GroupIMAct.class.getName());
                ChatNavigator.startChat(self, roomId, 0);
                finish();
            }
        });
    }

    protected void openPrivateChat(final CloudContact contact) {
        ChatNavigator.startChatByName(self, contact.getAccountId(), null);
    }

    /**
     * In mode 1, a tap opens a private chat instead of changing the selection.
     */
    @Override
    protected void toggleContact(CloudContact contact) {
        if (mode == 1) {
            openPrivateChat(contact);
            return;
        }
        super.toggleContact(contact);
    }

    /**
     * Matches by account id, so a contact object rebuilt by a later friend-list reload still shows
     * as selected.
     */
    protected boolean isContactSelected(CloudContact contact) {
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getAccountId() == contact.getAccountId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The group-list and face-to-face entries are always wired, but the header is shown only when
     * creating a new group chat (roomId 0, mode 0).
     */
    @Override
    protected void initViews2() {
        adapter.setHeaderAndEmpty(true);
        final View header = LayoutInflater.from(self).inflate(R.layout.header_select_friend_to_create_talk_group, null);
        header.findViewById(R.id.select_group_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, TalkGroupListAct.class);
                intent.putExtra("KEY_SINGLE_SELECTION", true);
                ActivityNavigator.startActivity(self, intent);
            }
        });
        header.findViewById(R.id.face_to_face_create_group_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, FaceToFaceCreateGroupAct.class);
                ActivityNavigator.startActivity(self, intent);
            }
        });
        if (roomId == 0 && mode == 0) {
            adapter.setHeaderView(header);
            updateEmptyView();
        }
    }

    /**
     * Fills contactList from the locally stored friend map at once, then requests the list from
     * the server and replaces the contents with the reply.
     */
    @Override
    protected void loadContacts() {
        HashMap<Long, CloudContact> friendMap = ContactHelper.getFriendMap(BaseApplication.getInstance());
        if (friendMap != null) {
            contactList.clear();
            contactList.addAll(friendMap.values());
        }
        // For a positive roomId this reads homeInfo's members so their rows can be disabled.
        if (roomId > 0) memberList = homeInfo.getMemberList();
        ContactHelper.requestFriendList(new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String strErrCode) {

            }

            @Override
            public void onSuccess(Object tag, JSONObject dataObj) {
                // Keyed by account id, so a duplicate entry in the reply keeps only the last one.
                HashMap<Long, CloudContact> tttFriendMap = new HashMap<Long, CloudContact>();
                JSONArray jsonArray = JsonUtil.optValue(dataObj, "list", JSONArray.class);
                if (jsonArray.length() >= 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // An entry that throws while converting is logged and skipped, and the
                            // rest of the list is kept.
                            CloudContact contact = CloudContact.toCloudContact(jsonArray.optJSONObject(i));
                            contact.setConcern(true);
                            tttFriendMap.put(contact.getAccountId(), contact);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                final ArrayList<CloudContact> friends = new ArrayList<>(tttFriendMap.values());
                contactList.clear();
                contactList.addAll(friends);
                refreshData();
                // Saving runs on a separate thread; this callback doesn't touch tttFriendMap again
                // after building the list from it.
                new Thread() {

                    public void run() {
                        ContactHelper.saveFriendMap(self, tttFriendMap);
                    }

                }.start();
            }
        });
    }

    @Override
    public boolean onFillingLogoBottomIcon(com.chad.library.adapter.base.BaseViewHolder holder, CloudContact contact, ImageView imageView) {
        return false;
    }

    @Override
    public boolean onFillingLogo(com.chad.library.adapter.base.BaseViewHolder holder, CloudContact contact, ImageView imageView) {
        return false;
    }

    @Override
    public boolean onFillingName(com.chad.library.adapter.base.BaseViewHolder holder, CloudContact contact, TextView textView) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(com.chad.library.adapter.base.BaseViewHolder holder, CloudContact contact, ImageView imageView) {
        return false;
    }

    /**
     * Called for each bound row and returns true on every path after setting the checkbox itself.
     * Mode 1 hides the box; existing room members get a disabled box and a non-selector
     * background; other rows get an enabled box, checked according to isContactSelected.
     */
    @Override
    public boolean onFillingLeftCheckBox(final com.chad.library.adapter.base.BaseViewHolder holder, CloudContact contact, CheckBox checkBox) {
        adapter.setSingleSelection(true);
        if (mode == 1) {
            checkBox.setVisibility(View.GONE);
            return true;
        }
        checkBox.setVisibility(View.VISIBLE);
        if (isAldeRioMember(contact.getAccountId())) {
            checkBox.setEnabled(false);
            holder.getView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_normal);
            return true;
        } else {
            holder.getView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_selector);
        }
        checkBox.setEnabled(true);
        if (isContactSelected(contact)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        return true;
    }

    /**
     * Existing room members can't be selected, matching their disabled checkbox.
     */
    @Override
    protected void onItemSelected(CloudContact contact) {
        if (isAldeRioMember(contact.getAccountId())) {
            return;
        }
        super.onItemSelected(contact);
    }

    @Override
    protected void removeSelectedContact(CloudContact contact) {
        super.removeSelectedContact(contact);
    }

    @Override
    public boolean onFillingSection(com.chad.library.adapter.base.BaseViewHolder holder, CloudContact cloudContact, CloudContact lastCloudContact, TextView tv_section) {
        return false;
    }

    /**
     * Filters and sorts contactList in place on each call, then returns that same list.
     */
    @Override
    protected ArrayList<CloudContact> getDataList() {
        onSortData(contactList);
        return contactList;
    }

    /**
     * Filters before sorting, so removed contacts are never sorted; returns false in every case.
     */
    @Override
    public boolean onSortData(ArrayList<CloudContact> friendList) {
        if (filter != null) {
            filter.doFilter(friendList);
        }
        if (sortComparator == null) {
            sortComparator = new Comparator<CloudContact>() {
                /** 排序比较器*/
                @Override
                public int compare(CloudContact first, CloudContact second) {
                    // Contacts whose top char is A–Z come before all others, and within each group
                    // the order is by char code. Example: 'B' sorts before '#', and 'A' before
                    // 'C'. Equal chars return 0, and Collections.sort keeps their existing order.
                    if (first.getTopChar() >= 'A' && first.getTopChar() <= 'Z' && !(second.getTopChar() >= 'A' && second.getTopChar() <= 'Z')) {
                        return -1;
                    } else if (!(first.getTopChar() >= 'A' && first.getTopChar() <= 'Z') && second.getTopChar() >= 'A' && second.getTopChar() <= 'Z') {
                        return 1;
                    } else if (first.getTopChar() > second.getTopChar()) {
                        return 1;
                    } else if (first.getTopChar() < second.getTopChar()) {
                        return -1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(friendList, sortComparator);
        return false;
    }

    /**
     * Reads the arguments from the saved-state bundle; with no bundle, the defaults roomId 0 and
     * mode 0 remain.
     */
    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.getBoolean("ARG_IS_DIRECTLY_INVITE", false);
            roomId = savedInstanceState.getLong("ARG_ROOM_ID", 0);
            filter = (AbsFilter) savedInstanceState.getSerializable("ARG_FILTER");
            needInviteContact = (CloudContact) savedInstanceState.getSerializable("ARG_NEED_INVITE_MAN");
            mode = savedInstanceState.getInt("BUNDLE_KEY_MODE", mode);
        }
        if (roomId > 0) {
            // A cache hit sets homeInfo at once; otherwise the callback fills it later, and a
            // failed load closes the screen.
            if (AldeRioCache.getInstance().isCached(roomId)) {
                homeInfo = AldeRioCache.getInstance().getCachedInfo(roomId);
            } else {
                AldeRioController.getInstance().getInfo(roomId, new AldeRioController.InfoCallback() {

                    @Override
                    public void onFailure() {
                        ToastUtil.showWithContext(self, "获取成员信息失败");
                        finish();
                    }

                    @Override
                    public void onInfoLoaded(AldeRioInfo info) {
                        homeInfo = info;
                    }
                });
            }
        }
        // loadContacts reads homeInfo's member list when roomId is positive.
        loadContacts();
        refreshAdapterData();
    }

    /**
     * The right-hand button creates a group when roomId is 0 and invites into the room otherwise;
     * the left one hides the keyboard and closes the screen.
     */
    @Override
    protected void setupTopbar(Topbar topbar) {
        this.topbar = topbar;
        topbar.setTitle("创建群聊", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightAreaClick(View v) {
                if (roomId == 0) {
                    createTalkGroup();
                } else {
                    inviteFriendsToRoom();
                }
            }

            @Override
            public void onCenterAreaClick(View v) {

            }

            @Override
            public void onLeftAreaClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.getView(9002).getWindowToken(), 0);
                finish();
            }
        });
        refreshTopbar();
    }

    /**
     * Shows the selected count; for example, three picks give the label 完成(3). The button is not
     * clickable while nothing is selected.
     */
    protected void refreshTopbar() {
        topbar.setRightAreaText("完成" + (selectedContacts.size() > 0 ? String.format("(%d)", selectedContacts.size()) : ""), 4);
        topbar.setRightAreaTextBtnClickable(selectedContacts.size() > 0);
    }

}
