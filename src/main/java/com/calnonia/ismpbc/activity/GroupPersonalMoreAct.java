/*
 * Shows the settings page for one other user's profile, which covers remark editing, three privacy
 * and do-not-disturb toggles, reporting, blacklisting and removing the friend. The CloudContact
 * passed in the launching Intent is the shared state every handler reads, and successful server
 * calls write back into it. Each action calls AldeRioApi and changes local state only in the
 * success callback, and many then post an event on eventBus so other screens can sync. bindViews
 * must run findViews before initData, because initData wires listeners onto those views and builds
 * the list.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.LXDialog_Deprecated;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.GroupSetItem;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;
import app.adapter2.GroupSetAdapter;
import settings.CacheKeys;
import settings.ChatSettings;
import analytics.Analytics;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GroupPersonalMoreAct extends BaseActivity implements AdapterView.OnItemClickListener {

    private Topbar topbar;
    private ListView listView;
    private GroupSetAdapter adapter;
    private Button reportButton, blackButton, deleteFriendButton;
    private TextView blackHintView;

    /**
     * Rows backing the ListView, in display order; onItemClick looks rows up by the clicked
     * position, so the order here must match the adapter's.
     */
    private ArrayList<GroupSetItem> items = new ArrayList<>();
    /**
     * Toggle rows are kept as fields so their success callbacks can read and flip their own
     * checked state.
     */
    private GroupSetItem unfollowItem;
    private GroupSetItem followMsgDisturbItem;
    private GroupSetItem disturbItem;
    /**
     * Read from the Intent extra "showContact" in initData; no other method checks it for null, so
     * launching without that extra fails on first use.
     */
    private CloudContact contact;
    /**
     * The label picked from this array is sent as the report reason, so each entry is both the
     * menu text and the value passed to the server.
     */
    private String[] reportTypes = {"垃圾营销", "有害信息", "违法信息", "淫秽色情",
            "人身攻击我", "身份不实"};

    //初始化控件
    private void findViews() {
        // Each lookup needs its id in act_group_personal_more; a view missing from that layout
        // would make the later setVisibility or listener calls fail.
        topbar = (Topbar) findView(R.id.topbar);
        listView = (ListView) findView(R.id.more_list);
        reportButton = (Button) findView(R.id.bt_report);
        blackButton = (Button) findView(R.id.bt_black);
        blackHintView = (TextView) findView(R.id.tv_black_hint);
        deleteFriendButton = (Button) findView(R.id.bt_delete_friend);
    }

    /**
     * Asks for confirmation first and contacts the server only in onConfirm; cancelling does
     * nothing.
     */
    private void showBlacklistDialog() {
        LXDialog_Deprecated lxDialog = new LXDialog_Deprecated(self, " ", "加入黑名单后，将不会收到对方私信以及动态和通知，可在隐私-黑名单中移除");
        lxDialog.setCallback(new LXDialog_Deprecated.DialogCallback() {
            @Override
            public void onConfirm() {
                AldeRioApi.addToBlacklist(contact.getId(), new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object o, JSONObject jsonObject) {
                        showToast("已拉入黑名单");
                        // The blacklist button's label doubles as its state: the click handler in
                        // initData reads this text to choose between adding and removing.
                        blackButton.setText("移除黑名单");
                        blackHintView.setVisibility(View.VISIBLE);
                        // blackFlag 1 tells listeners that the user was added; the removal path
                        // posts the same action with 0.
                        Intent intent = new Intent("com.calnonia.action.ACTION_UPDATE_BLACK_LIST");
                        intent.putExtra("blackFlag", 1);
                        eventBus.post(intent);
                    }

                    @Override
                    public void onFailure(Object o, String s) {
                        dismissTipDelayed();
                        showToast(s);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        lxDialog.show();
    }

    private void showReportDialog() {
        ListMenuDialog listDialog = new ListMenuDialog(self, reportTypes, false);
        listDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int index) {
                showWaiting();
                // index comes from the menu built over reportTypes, so it always addresses an
                // entry of that array.
                AldeRioApi.reportUser(contact.getId(), reportTypes[index], new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object o, JSONObject jsonObject) {
                        dismissTipDelayed();
                        showToast("投诉成功");
                    }

                    @Override
                    public void onFailure(Object o, String s) {
                        dismissTipDelayed();
                        showToast(s);
                    }
                });
            }
        });
        listDialog.showAtBottom();
    }

    private void initData() {
        // Every later handler dereferences contact, so this line fixes the page's subject for its
        // whole lifetime.
        contact = (CloudContact) getIntent().getSerializableExtra("showContact");

        topbar.setTitleAndButtons("设置", true, false, true);
        // The top bar's right button and the separate report button both open the same report
        // menu.
        topbar.setRightButton("投诉", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                showReportDialog();
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {
            }
        });

        // The delete button appears only when the friend flag is nonzero.
        if (contact.getFriendFlag() == 0) {
            deleteFriendButton.setVisibility(View.GONE);
        } else {
            deleteFriendButton.setVisibility(View.VISIBLE);
        }
        deleteFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaiting();
                AldeRioApi.deleteFriend(contact.getAccountId() + "", new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object o, JSONObject jsonObject) {
                        dismissTipDelayed();
                        showToast("删除成功");
                        // After the server confirms, the app announces the deletion, removes the
                        // local conversation and clears its unread count before closing, so no
                        // stale chat remains.
                        eventBus.post(new Intent("com.calnonia.action.ACTION_DELETE_FRIEND"));
                        ImDbHelper.deleteConversation(self, contact.getAccountId(), 1);
                        GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(self, contact.getAccountId(), 0L, 0);
                        finish();
                    }

                    @Override
                    public void onFailure(Object o, String s) {
                        dismissTipDelayed();
                        showToast(s);
                    }
                });
            }
        });

        // The listener is attached before initSettingItems fills items, which is harmless since
        // clicks only arrive after the UI is shown.
        listView.setOnItemClickListener(this);
        initSettingItems();

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });
        blackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen by comparing the trimmed label with the add-to-blacklist
                // text; any other label, including the remove text set after blacklisting, takes
                // the removal path.
                if (blackButton.getText().toString().trim().equals("拉入黑名单")) {
                    showBlacklistDialog();
                } else {
                    // Removal goes straight to the server with no confirmation dialog, unlike
                    // adding.
                    AldeRioApi.removeFromBlacklist(contact.getAccountId(), new RoomApi.JsonCallback() {
                        @Override
                        public void onSuccess(Object o, JSONObject jsonObject) {
                            blackButton.setText("拉入黑名单");
                            blackHintView.setVisibility(View.GONE);
                            Intent intent = new Intent("com.calnonia.action.ACTION_UPDATE_BLACK_LIST");
                            intent.putExtra("blackFlag", 0);
                            eventBus.post(intent);
                        }

                        @Override
                        public void onFailure(Object o, String s) {
                            ToastUtil.show(self, s);
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新会话列表免打扰设置
     */
    private void updateChatListFlag(boolean isSetting) {
        // 删除未读数
        GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(self, contact.getId(), 0L, 0);

        // Unread state is cleared both in the message counter and in the stored conversation
        // before the do-not-disturb list is rewritten.
        ImDbHelper.clearConversationUnread(self, contact.getId(), 0L, 1);
        ChatSettings mChatSettings = ChatSettings.getInstance(self, BaseApplication.getInstance().getUserId());
        // The do-not-disturb chats list is stored per user as one comma-separated string of ids.
        String key = CacheKeys.getDisturbChatsKey();
        String value = mChatSettings.getString(key, "");

        // Single chats are recorded as "SINGLE_CHAT_" plus the account id, for example account 42
        // gives "SINGLE_CHAT_42".
        String newId = "SINGLE_CHAT_" + contact.getAccountId();
        // When nothing is stored yet and the flag is being turned on, the id is seeded directly;
        // otherwise "".split(",") would yield one empty element and the list would keep a blank
        // entry beside the new id.
        if (TextUtils.isEmpty(value) && isSetting) {
            value = value + newId;
        }
        // Arrays.asList is fixed-size, so it is wrapped in an ArrayList to allow the add and
        // remove below.
        List<String> list = new ArrayList(Arrays.asList(value.split(",")));

        // Example: stored "SINGLE_CHAT_7,SINGLE_CHAT_42" with isSetting false for account 42
        // leaves just SINGLE_CHAT_7; the contains checks keep both directions idempotent.
        if (list.contains(newId) && !isSetting) {
            list.remove(newId);
        }

        // Example: stored "SINGLE_CHAT_7" with isSetting true for account 42 becomes the list
        // SINGLE_CHAT_7, SINGLE_CHAT_42; an id already present is not added twice.
        if (!list.contains(newId) && isSetting) {
            list.add(newId);
        }

        String setValue = StringUtil.joinWithComma(list);
        mChatSettings.putString(self, key, setValue);
        // Event code 9000000 is posted after the new value is saved, so any receiver reads the
        // updated list.
        eventBus.post(new EventMessage(9000000));
    }


    /**
     * Builds the rows in order: a leading boolean-constructor entry, an optional remark row
     * followed by another such entry, the three toggles, then a closing entry. The adapter is
     * created last over the filled list.
     */
    private void initSettingItems() {
        GroupSetItem item = new GroupSetItem(true);
        items.add(item);

        // The remark row appears only when the relation flag is 2 or 4, or the friend flag is
        // nonzero.
        if (contact.getRelationFlag() == 2 || contact.getRelationFlag() == 4 || contact.getFriendFlag() != 0) {
            item = new GroupSetItem("设置备注", new GroupSetItem.GroupSetItemClickListener() {
                @Override
                public void onClick() {
                    // Request code 18 is what onActivityResult matches to pick up the edited
                    // remark.
                    ActivityNavigator.openEditTextActivity(self, 18, 1, 10, "请输入备注名字~", "设置备注", contact.getRemark());
                }
            });
            item.setType(2);
            items.add(item);

            item = new GroupSetItem(true);
            items.add(item);
        }

        // Each toggle sends the requested new state and flips its own checked flag only in
        // onSuccess, so on failure the row keeps its old state.
        unfollowItem = new GroupSetItem("不让他看我的关注页动态", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                hideLoading();
                // The value sent is the negation of the current checked state, meaning the state
                // the user is switching to.
                AldeRioApi.setUnfollow(contact.getId(), !unfollowItem.isChecked(), new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object o, JSONObject jsonObject) {
                        stopLoading();
                        Analytics.getInstance().onEvent("clk_mine_noShowMineDynamic");
                        // Flipping here and then calling notifyDataSetChanged is what redraws the
                        // switch; adapter is set at the end of this method, before any click can
                        // happen.
                        unfollowItem.setChecked(!unfollowItem.isChecked());
                        adapter.notifyDataSetChanged();
                        if (unfollowItem.isChecked()) {
                            showToast("打开不让他看我的关注页动态了哦~");
                        } else {
                            showToast("关闭不让他看我的关注页动态了哦~");
                        }
                        // The contact is updated so the flag posted next, and any later read,
                        // matches the new row state.
                        contact.setUnfollowFlag(unfollowItem.isChecked() ? 1 : 0);
                        Intent intent = new Intent();
                        intent.putExtra("unfollow", contact.getUnfollowFlag());
                        intent.setAction("com.calnonia.action_other_person_setting");
                        eventBus.post(intent);
                    }

                    @Override
                    public void onFailure(Object o, String s) {
                        stopLoading();
                        showToast(s);
                    }
                });
            }
        });
        unfollowItem.setType(1);
        // Initial checked state comes from the contact: any nonzero flag shows as on.
        unfollowItem.setChecked(contact.getUnfollowFlag() == 0 ? false : true);
        items.add(unfollowItem);

        followMsgDisturbItem = new GroupSetItem("不看他的关注页动态", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                hideLoading();
                // This call encodes the new state as 1 for turning on and 0 for turning off.
                AldeRioApi.setFollowMsgDisturb(contact.getId(), !followMsgDisturbItem.isChecked() ? 1 : 0, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object o, JSONObject jsonObject) {
                        stopLoading();
                        Analytics.getInstance().onEvent("clk_mine_noShowDynamic");
                        followMsgDisturbItem.setChecked(!followMsgDisturbItem.isChecked());
                        adapter.notifyDataSetChanged();
                        if (followMsgDisturbItem.isChecked()) {
                            showToast("打开不看他的关注页动态了哦~");
                        } else {
                            showToast("关闭不看他的关注页动态了哦~");
                        }
                        contact.setFollowMsgDisturbFlag(followMsgDisturbItem.isChecked() ? 1 : 0);
                        Intent intent = new Intent();
                        intent.putExtra("followMsgDisturbFlag", contact.getFollowMsgDisturbFlag());
                        intent.setAction("com.calnonia.action_other_person_setting");
                        eventBus.post(intent);
                    }

                    @Override
                    public void onFailure(Object o, String s) {
                        stopLoading();
                        showToast(s);
                    }
                });
            }
        });
        followMsgDisturbItem.setType(1);
        followMsgDisturbItem.setChecked(contact.getFollowMsgDisturbFlag() == 0 ? false : true);
        items.add(followMsgDisturbItem);

        disturbItem = new GroupSetItem("他的私信消息免打扰", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                hideLoading();
                // Unlike the other toggles, this one sends -1 to turn off and 1 to turn on,
                // derived from the state before the flip.
                AldeRioApi.setDisturb(contact.getId(), disturbItem.isChecked() ? -1 : 1, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object o, JSONObject jsonObject) {
                        stopLoading();
                        Analytics.getInstance().onEvent("clk_mine_ta_noDisturb");
                        disturbItem.setChecked(!disturbItem.isChecked());
                        adapter.notifyDataSetChanged();
                        if (disturbItem.isChecked()) {
                            showToast("打开他的私信消息免打扰了哦~");
                        } else {
                            showToast("关闭他的私信消息免打扰了哦~");
                        }
                        // Runs after the flip, so it receives the new state and adds or removes
                        // this chat in the stored do-not-disturb list.
                        updateChatListFlag(disturbItem.isChecked());
                        contact.setDisturbFlag(disturbItem.isChecked() ? 1 : 0);
                        Intent intent = new Intent();
                        intent.putExtra("disturbFlag", contact.getDisturbFlag());
                        intent.setAction("com.calnonia.action_other_person_setting");
                        eventBus.post(intent);
                    }

                    @Override
                    public void onFailure(Object o, String s) {
                        stopLoading();
                        showToast(s);
                    }
                });
            }
        });
        disturbItem.setType(1);
        disturbItem.setChecked(contact.getDisturbFlag() == 0 ? false : true);
        items.add(disturbItem);

        item = new GroupSetItem(true);
        items.add(item);

        // The adapter holds this same items list, so later changes to row state show up after
        // notifyDataSetChanged.
        adapter = new GroupSetAdapter(this, items);
        listView.setAdapter(adapter);
    }

    /**
     * Called by the base activity with the inflated layout; the order matters because initData
     * uses the views found here.
     */
    @Override
    protected void bindViews(View view) {
        findViews();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request 18 from the remark editor are handled; a null data Intent, such
        // as when the editor returns nothing, is ignored.
        if (requestCode == 18 && data != null) {
            String newRemark = data.getStringExtra("return_value");
            // A null or empty result is sent as an empty remark.
            if (TextUtils.isEmpty(newRemark)) {
                newRemark = "";
            }
            hideLoading();
            // The anonymous callback can only capture an effectively final variable, and newRemark
            // is reassigned above, hence this copy.
            String finalNewRemark = newRemark;
            AldeRioApi.updateRemark(contact.getAccountId(), newRemark, new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object o, JSONObject jsonObject) {
                    stopLoading();
                    showToast("修改备注成功");
                    // The local remark changes only after the server accepts it, then is broadcast
                    // with the shared person-setting action.
                    contact.setRemark(finalNewRemark);
                    Intent intent = new Intent();
                    intent.putExtra("remark", contact.getRemark());
                    intent.setAction("com.calnonia.action_other_person_setting");
                    eventBus.post(intent);
                }

                @Override
                public void onFailure(Object o, String s) {
                    stopLoading();
                    showToast(s);
                }
            });
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_personal_more;
    }

    /**
     * Clicking a row runs the listener stored on that item; items built without one do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position < 0 || position > items.size()) return;
        GroupSetItem item = items.get(position);
        if (item.listener != null) {
            item.listener.onClick();
        }
    }
}
