/*
 * Lets the user invite people from the phone's contacts into a watch room, either as guests or as
 * followers depending on the forGuest flag. readIntentArgs supplies homeId, url and forGuest,
 * setupAdapter loads the room info into the adapter, and bindAdapterListeners handles each
 * add-button press. In guest mode, a contact with a cloud account goes through
 * fetchHomeInfoForInvite, which either invites directly or opens a reason dialog that leads to
 * submitGuestApply. Every other case opens an SMS draft containing the link. After a direct invite
 * the activity posts an update intent on the event bus, and its own onEventMainThread reacts to it
 * by refreshing the adapter.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.account.BaseApplication;
import app.chat2.WatchRoomEntry;

import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.adapter.GroupRecommendPersonAdapter;
import com.calnonia.ismpbc.adapter.WatchRoomInviteGuestLocalContactAdapter;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.imcache.helper.HomeApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class WatchRoomInviteGuestFromLocalContactActivity extends GroupLocalContactActivity {
    /**
     * Room id read from the intent. It stays 0 when the bundle lacks it, and update events are
     * matched against it.
     */
    long homeId;
    private String url;

    /**
     * True invites as guest and false as follower. It chooses both the invite path and the SMS
     * wording, and defaults to true when absent from the bundle.
     */
    private boolean forGuest = true;

    @Override
    public void afterContentSet() {
        // Registering here and unregistering in onActivityDestroyed bound the time in which
        // onEventMainThread receives posted intents, including the one this activity posts after a
        // successful invite.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        String action = intent.getAction();
        if ("com.calnonia.help.action.update.group.info".equals(action)) {
            long roomId = intent.getLongExtra("roomId", 0L);
            // Events for other rooms are ignored. A missing roomId extra reads as 0.
            if (roomId == homeId) {
                // 群相关信息更新，处理一下UI并更新
                WatchRoomInviteGuestLocalContactAdapter inviteAdapter = (WatchRoomInviteGuestLocalContactAdapter) adapter;
                inviteAdapter.loadHomeInfo(roomId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // With no bundle the fields keep their defaults: homeId 0, url null, forGuest true.
        if (bundle == null) {
            return;
        }
        homeId = bundle.getLong("homeId");
        url = bundle.getString("url");
        forGuest = bundle.getBoolean("forGuest", true);
    }

    @Override
    protected NormalPersonAdapter<Contact> createAdapter() {
        ArrayList<Contact> list = getDataList();
        // A null data list is replaced by an empty one so the adapter always receives a list.
        if (list == null) {
            list = new ArrayList<>();
        }
        return new WatchRoomInviteGuestLocalContactAdapter<Contact>(self, list);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // The cast relies on createAdapter having built a WatchRoomInviteGuestLocalContactAdapter.
        // Loading homeId here provides the room data that isGuest and getHomeInfo later give the
        // click handler.
        WatchRoomInviteGuestLocalContactAdapter inviteAdapter = (WatchRoomInviteGuestLocalContactAdapter) adapter;
        inviteAdapter.loadHomeInfo(homeId);
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        super.setupTopbar(topbar);
        topbar.setButtonState(Topbar.POSITION_RIGHT, false);
    }

    /**
     * The empty body means calls to this method leave the topbar as setupTopbar set it, with the
     * right button off.
     */
    @Override
    protected void setTopbarEnabled(boolean enabled) {

    }

    @Override
    protected void bindAdapterListeners() {
        // 设置监听
        WatchRoomInviteGuestLocalContactAdapter inviteAdapter = (WatchRoomInviteGuestLocalContactAdapter) adapter;
        inviteAdapter.setActionListener(new GroupRecommendPersonAdapter.ContactActionListener() {
            @Override
            public boolean onItemClick(BaseContact contact) {
                // Returning false lets the row click open the account page.
                return false;
            }

            @Override
            public void onAddButtonClick(BaseContact basic) {
                Contact contactData = (Contact) basic;
                // Only contacts with a cloud account get an in-app invite, and only in guest mode.
                // For example, forGuest false with a cloud contact still falls through to the SMS
                // draft.
                if (contactData.getCloudContact() != null && forGuest) {
                    // 已是厅宾则不处理
                    boolean isGuest = ((WatchRoomInviteGuestLocalContactAdapter) adapter).isGuest(contactData.getCloudContact().getAccountId());
                    if (!isGuest) {
                        // 获取虚拟家园详情，再决定直接邀请或提交申请
                        fetchHomeInfoForInvite(basic.getAccountId());
                    }
                    // Returning here keeps an in-app candidate from also getting an SMS, even when
                    // the contact is already a guest and nothing is sent.
                    return;
                }
                BaseContact localContact = contactData.getLocalContact();
                // Without a local contact the URI carries no number, so the recipient is chosen in
                // the SMS app.
                Uri uri = Uri.parse("smsto:" + (localContact == null ? "" : localContact.getMobile()));
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                //准备发送短信
                intent.putExtra("sms_body", String.format(forGuest ? "【云聚】%s邀请你成为【%s的客厅】的厅宾，成为厅宾后可在客厅畅聊，有众多粉丝围观，点击链接即可成为厅宾，链接地址：%s" :
                                "【云聚】%s邀请你关注【%s的客厅】，成为粉丝后可围观大咖们的精彩内容，点击链接即可关注客厅，链接地址：%s"
                        , BaseApplication.getInstance().getName2(), ((WatchRoomInviteGuestLocalContactAdapter) adapter).getHomeInfo().getName(), url));
                // The three placeholders are filled with the current user's name, the room name
                // from the adapter's loaded info, and the url from the intent.
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the room info from the server again before deciding, so the permission check uses
     * the privacy, approval flag and caller title returned now rather than what the adapter loaded
     * earlier.
     */
    private void fetchHomeInfoForInvite(long contactAccountId) {
        String accountId = "" + contactAccountId;
        // Within this method the waiting indicator is dismissed on each failure and on each branch
        // that ends the flow.
        showWaiting();
        AldeRioApi.requestHomeInfo(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                dismissTipDelayed();
                ToastUtil.show(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                // 判断是否有权限直接邀请
                AldeRioInfo homeInfo = new AldeRioInfo(response);
                int approvalFlag = homeInfo.getApprovalFlag();
                long admin = homeInfo.getCreatorAid();
                long my = BaseApplication.getInstance().getUserId();
                boolean groupAdmin = admin == my;
                // A realTitle of 2 or lower passes this check.
                boolean managerAdmin = homeInfo.getHomePerson().getRealTitle() <= 2;
                // With privacy 0 the title check decides; otherwise only the creator is
                // authorised. Example: privacy 0 with realTitle 3 gives false, while privacy 1
                // with the creator id equal to the user id gives true.
                boolean authed = homeInfo.getPrivacy() == 0 ? managerAdmin : groupAdmin;
                // A direct invite is blocked only when the user is unauthorised and approvalFlag
                // is 0. Any other approvalFlag lets an unauthorised user invite directly.
                if (!authed && approvalFlag == 0) {
                    dismissTipDelayed();
                    // 只能走申请流程
                    String info = homeInfo.getPrivacy() == 0 ? "厅主或管理员已启用“邀请厅宾确认”，邀请好友进入客厅需向厅主和管理员描述理由。" : "群主已启用“群邀请确认”，邀请好友进群需向群主描述原因。";
                    EditDialog editDialog = new EditDialog.DialogBuilder(self)
                            .setMessage(info)
                            .setEditable(true)
                            .setOkButton("发送", new EditDialog.DialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View view) {
                                    // The trimmed text becomes the reason sent with the
                                    // application, so an empty box sends an empty string.
                                    String remap = ((EditDialog) dialog).getEditText().getText().toString().trim();
                                    submitGuestApply(accountId, remap);
                                }
                            }).create();
                    // Hides the soft keyboard opened by the editable field whenever the dialog is
                    // dismissed.
                    editDialog.setOnDismissListener(new EditDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            KeyboardUtil.hideKeyboard(self, editDialog.getEditText());
                        }
                    });
                    editDialog.show();
                    return;
                }
                AldeRioApi.inviteHomeGuest(homeId, accountId, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String error) {
                        dismissTipDelayed();
                        ToastUtil.show(error);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject response) {
                        // The toast, cache refresh and update broadcast run 1500 ms after the
                        // server confirms, and the waiting indicator stays up for that time.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissTipDelayed();
                                ToastUtil.show("邀请成功");
                                // WatchRoomEntry is updated only when this room's info is already
                                // cached.
                                if (AldeRioCache.getInstance().isCached(homeId)) {
                                    WatchRoomEntry.update(AldeRioCache.getInstance().getCachedInfo(homeId));
                                }
                                // This intent reaches onEventMainThread above, which reloads the
                                // adapter's room info for homeId and redraws the list.
                                Intent intent = new Intent("com.calnonia.help.action.update.group.info");
                                intent.putExtra("roomId", homeId);
                                eventBus.post(intent);
                            }
                        }, 1500);
                    }
                });
            }
        });

    }

    /**
     * Sends the invite request together with the user's reason, and closes the activity once the
     * server reports success.
     */
    final void submitGuestApply(String accountId, String content) {
        showWaiting();
        HomeApi.addHomeGuest(homeId, accountId, content, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {

            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissTipDelayed();
                ToastUtil.show("申请成功");
                finish();
            }

            // A failure whose response JSON has code 1 is still reported as an accepted
            // application, and a system tip is stored through ImDbHelper for this room. Any other
            // code shows the server error. Unlike onSuccess, this path leaves the activity open.
            @Override
            public void onFailureDetail(Object tag, String error, String response) {
                dismissTipDelayed();
                if (JsonUtil.getValue(response, "code", Integer.class) == 1) {
                    ToastUtil.show("申请成功");
                    ImDbHelper.insertSystemTip(self, homeId, "厅宾邀请已发给厅主，请等待厅主确认", System.currentTimeMillis());
                } else {
                    ToastUtil.show(error);
                }
            }
        });
    }
}
