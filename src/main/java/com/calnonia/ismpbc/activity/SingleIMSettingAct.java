/*
 * Shows the settings screen for a one-to-one chat with a single contact: mute and pin-to-top
 * switches, history search and clearing, a report entry, a chat background picker and a link to
 * the contact's profile. readIntentArgs reads the contact id and talk channel from the intent,
 * opens the user's ChatSettings and starts an asynchronous profile load. bindViews then stores the
 * rows in a ViewHolder under integer keys and fills the switches from stored state. The mute list
 * is a comma-separated string in ChatSettings under a per-channel key, while the pin flag is the
 * type column of a conversation row in a content provider. Event bus messages close the screen,
 * update the shown name or re-read both switches.
 */
package com.calnonia.ismpbc.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.ViewHolder;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.PageNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import analytics.Analytics;
import app.chat2.RedPointCounter;
import settings.CacheKeys;
import settings.ChatSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class SingleIMSettingAct extends BaseActivity implements View.OnClickListener, CusSettingBar.OnCheckChangeListener {

    /**
     * Excludes the current contact from the friend picker. It keeps a copy of the id taken
     * when the filter is created.
     */
    private static class MyFilter extends AbsFilter<CloudContact> {

        /**
         * Fixed so the filter can be serialized into the ARG_FILTER intent extra in onClick.
         */
        private static final long serialVersionUID = 0L;

        private final long excludedAccountId;

        MyFilter(long excludedAccountId) {
            this.excludedAccountId = excludedAccountId;
        }

        @Override
        public boolean needRemove(CloudContact cloudContact) {
            // Returning true drops the contact from the picker, which happens only on an exact
            // account id match.
            return cloudContact.getAccountId() == excludedAccountId;
        }

    }

    /**
     * Per instance, set when this instance reads its intent arguments. MyFilter receives a
     * copy of this value.
     */
    protected long contactAccountId = 0;
    /**
     * Null until the profile request from loadContactInfo succeeds; the remark and channel event
     * handlers return early while it is null, and onClick passes it as the invitee as it stands.
     */
    protected CloudContact contact;
    /**
     * The signed-in user's id, read in readIntentArgs; it selects the ChatSettings instance and
     * scopes the conversation rows queried and updated.
     */
    protected long myAccountId;

    /**
     * Maps integer keys to rows: 5 profile, 6 add others, 7 mute, 9 pin, 15 search, 16 clear, 17
     * report, 25 and 26 optional frames, 1000 the top bar. The handlers compare views against
     * these lookups by reference.
     */
    private ViewHolder itemController;

    private ChatSettings chatSettings;

    /**
     * When true, bindViews hides the frames stored under 25 and 26.
     */
    private boolean hideOptionalItems = false;

    /**
     * 0 picks the Yunxin mute key and one set of profile-page arguments; any other value picks the
     * cloud key and the other set. Defaults to 1, comes from the intent and can be replaced by the
     * ACTION_UPDATE_SHOW_FLAG_NEW event.
     */
    private int talkChannel = 1;
    private CusSettingBar backgroundBar;
    private View detailsFrame;

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed, so both onEventMainThread handlers
        // receive posts while the screen exists.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        itemController = new ViewHolder();
        itemController.putView(findView(R.id.group_disturb_frame), 7);
        itemController.putView(findView(R.id.group_send_top_frame), 9);
        itemController.putView(findView(R.id.group_search_history_frame), 15);
        itemController.putView(findView(R.id.group_clear_history_frame), 16);
        itemController.putView(findView(R.id.group_report_frame), 17);
        itemController.putView(findView(R.id.frame_1), 25);
        itemController.putView(findView(R.id.frame_2), 26);

        itemController.putView(findView(R.id.add_others), 6);
        itemController.putView(findView(R.id.target_info_view), 5);
        // Only these five keys get click handling here; the mute and pin rows react through their
        // switches, and the background bar gets its listener separately below.
        itemController.setClickListeners(this, 15, 16, 17, 6, 5);
        itemController.findViewOfType(7, CusSettingBar.class).setCheckBoxStateChangeListener(this);
        itemController.findViewOfType(9, CusSettingBar.class).setCheckBoxStateChangeListener(this);

        // The add-others row is hidden on every bind.
        itemController.findView(6).setVisibility(View.GONE);

        if (hideOptionalItems) {
            itemController.findView(25).setVisibility(View.GONE);
            itemController.findView(26).setVisibility(View.GONE);
        }

        backgroundBar = (CusSettingBar) findViewById(R.id.group_set_background_frame);
        backgroundBar.setOnClickListener(this);

        initTopbar();

        // Needs chatSettings, contactAccountId and myAccountId, which readIntentArgs assigns, so
        // that must already have run.
        refreshAllStates();

        detailsFrame = findView(R.id.details_frame);

        // Two fixed ids get a reduced screen: 9527 hides the contact details and the report row,
        // 9529 hides the mute and report rows.
        if (contactAccountId == 9527L) {
            detailsFrame.setVisibility(View.GONE);
            itemController.findView(17).setVisibility(View.GONE);
        }

        if (contactAccountId == 9529L) {
            itemController.findView(7).setVisibility(View.GONE);
            itemController.findView(17).setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    private void initTopbar() {
        ViewHolder holder = itemController;

        Topbar topbar = (Topbar) findView(R.id.topbar);
        holder.putView(topbar, 1000);

        topbar.getLine().setVisibility(View.VISIBLE);

        topbar.setTitleAndButtons("聊天信息", true, false, false);

        // Back finishes the activity; both right-button callbacks do nothing.
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightSecondClick(View btn_right_view) {
            }

            @Override
            public void onBackClick(View btn_back_view) {
                finish();
            }

            @Override
            public void onRightClick(View btn_right_view) {
            }
        });
    }

    @Override
    public void onCheckChanged(CusSettingBar bar, SwitchButton button, final boolean isChecked) {
        // The mute switch under key 7 is handled here and the pin switch under key 9 below.
        if (bar == itemController.findView(7)) {
            if (isChecked) {
                Analytics.getInstance().onEvent("clk_friend_open_Disturb");
            } else {
                Analytics.getInstance().onEvent("clk_friend_close_Disturb");
            }

            final CusSettingBar disturbBar = (CusSettingBar) itemController.findView(7);
            // The switch already shows the new state; success records it in the local mute list,
            // failure shows the error and flips the switch back.
            RoomApi.JsonCallback jsonCallback = new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object groupId, JSONObject result) {

                    // Same key choice as refreshDisturbState, so reading and writing use the same
                    // list for a channel.
                    String fName;
                    if (talkChannel == 0) {
                        fName = CacheKeys.getYunxinDisturbKey();
                    } else {
                        fName = CacheKeys.getCloudDisturbKey();
                    }

                    String noti = chatSettings.getString(fName, "");

                    String chatKey = "SINGLE_CHAT_" + contactAccountId;

                    // Splitting an empty string gives one empty entry. Seeding the string with
                    // chatKey makes the list exactly [chatKey], and the add below is then skipped.
                    if (TextUtils.isEmpty(noti) && isChecked) {
                        noti += chatKey;
                    }

                    List<String> noti_list = Arrays.asList(noti.split(","));
                    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                    // before entries are added or removed. Example for contact 7: stored
                    // "SINGLE_CHAT_5,SINGLE_CHAT_7" and unchecked gives [SINGLE_CHAT_5,
                    // SINGLE_CHAT_7]; the remove leaves [SINGLE_CHAT_5], which listToString turns
                    // back into the stored string.
                    ArrayList<String> noti_list_new = new ArrayList<String>(noti_list);
                    if (noti_list_new.contains(chatKey) && !isChecked) {
                        noti_list_new.remove(chatKey);
                    }
                    if (!noti_list_new.contains(chatKey) && isChecked) {
                        noti_list_new.add(chatKey);
                    }
                    noti = StringUtil.listToString(noti_list_new);

                    chatSettings.putString(self, fName, noti);

                    // This activity's own handler reacts to code 9000000 by rerunning
                    // refreshAllStates.
                    eventBus.post(new EventMessage(9000000));

                    RedPointCounter.refresh();
                }

                @Override
                public void onFailure(Object groupId, String errMsg) {
                    ToastUtil.show(self, errMsg);
                    disturbBar.setCheckBoxState(!isChecked);
                }
            };

            // Sends 1 to turn muting on and -1 to turn it off; the local list changes only after
            // the call succeeds.
            AldeRioApi.setDisturbFlag(contactAccountId, isChecked ? 1 : -1, jsonCallback);
        }

        if (bar == itemController.findView(9)) {

            if (isChecked) {
                Analytics.getInstance().onEvent("clk_friend_settings_top");
            }

            // Matches the row for this user and contact with imgroupid "0" and show_flag_new equal
            // to the current channel; type is set to 1 when pinned and 0 otherwise, and only
            // pinning sends an analytics event.
            String[] selectionArgs = new String[]{myAccountId + "", contactAccountId + "", "0", talkChannel + ""};
            ContentValues values = new ContentValues();
            values.put("type", isChecked ? 1 : 0);
            self.getContentResolver().update(ImConversationUri.getConversationUri(self), values,
                    "accountid =? and (rids =? ) and imgroupid =?  and show_flag_new =? ", selectionArgs);
        }

    }

    @Override
    public void onClick(View view) {
        // Each check is a separate if, so a click is compared against every row and only the
        // matching branch acts.
        if (view == backgroundBar) {
            Intent intent = new Intent(self, IMSelectChatBackgroundAct.class);
            intent.putExtra("toAccountId", contactAccountId);
            ActivityNavigator.startActivity(self, intent);
        }

        if (view == itemController.findView(5)) {
            // The channel chooses which argument pair the profile page receives.
            if (talkChannel == 0) {
                PageNavigator.openPersonPageById(self, contactAccountId, 0L, "0", 2);
            } else {
                PageNavigator.openPersonPageById(self, contactAccountId, 0L, "1", 1);
            }
        }

        if (view == itemController.findView(6)) {
            // The filter holds its own copy of the contact id so the picker leaves this contact
            // out, while the contact itself is sent as the invitee.
            MyFilter filter = new MyFilter(contactAccountId);
            Intent intent = new Intent(self, SelectFriendToCreateTalkGroupAct.class);
            intent.putExtra("ARG_FILTER", filter);
            intent.putExtra("ARG_NEED_INVITE_MAN", contact);
            ActivityNavigator.startActivity(self, intent);

        }

        if (view == itemController.findView(15)) {
            // Opens search through an implicit intent whose data is the custom-scheme URI, passing
            // the contact and channel so the search is limited to this chat.
            Intent intent = new Intent("com.calnonia.action.view");
            Uri data = Uri.parse("lianxi_ismpbc://search/detail");
            intent.putExtra("toAccountId", contactAccountId);
            intent.putExtra("talkChannel", talkChannel);
            intent.setData(data);
            ActivityNavigator.startActivity(self, intent);
        }

        if (view == itemController.findView(16)) {

            // A one-item bottom menu acts as the confirmation; picking it deletes this contact's
            // history on the current channel and zeroes its unread count.
            ListMenuDialog chooseDialog = new ListMenuDialog(self, new String[]{"清空聊天记录"}, new int[]{-1});
            chooseDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    ImDbHelper.clearChatHistory(self, contactAccountId, talkChannel);
                    GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(self, contactAccountId, 0L, talkChannel);
                    ToastUtil.show(self, "聊天记录已清除");
                }
            });
            chooseDialog.showAtBottom();

        }

        if (view == itemController.findView(17)) {
            // The report targets this contact as the shown account, with report type 4.
            GroupReportModel reportModel = new GroupReportModel();
            reportModel.setShowAccountId(contactAccountId);
            PageNavigator.openReport(self, 4, reportModel);
        }

    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        // Each action is checked with equals on the action string, so an intent without an action
        // matches none and is ignored.
        if ("com.calnonia.lx.help.group.ACTION_CHAT_SET_BG_FINISH".equals(intent.getAction())) {
            finish();
        }

        if ("com.calnonia.lx.help.group.ACTION_FINISH_ALL_IM_RELATION_ACT".equals(intent.getAction())) {
            // Closes only when the rids extra equals this contact's id; a missing extra reads as
            // 0.
            long groupId = intent.getLongExtra("imGroupId", 0L);
            long accountId = intent.getLongExtra("rids", 0L);
            if (accountId != contactAccountId) {
                return;
            }
            finish();
        }

        if ("com.calnonia.lx.help.group.ACTION_UPDATE_PERSON_REMARK".equals(intent.getAction())) {
            if (contact == null) {
                return;
            }
            // Uses the name already held in contact without refetching it.
            TextView detailsName = (TextView) findView(R.id.details_name);
            detailsName.setText(contact.getName());
        }

        if ("com.calnonia.lx.help.group.ACTION_UPDATE_SHOW_FLAG_NEW".equals(intent.getAction())) {
            if (contact == null) {
                return;
            }
            long aid = intent.getLongExtra("aid", 0L);
            if (aid != contactAccountId) {
                return;
            }
            // Keeps the current channel when the extra is absent, then reloads both switches so
            // they use the new channel's mute key and conversation row.
            talkChannel = intent.getIntExtra("showFlagNew", talkChannel);
            refreshAllStates();
        }
    }

    /**
     * Re-reads the mute switch, the pin switch and the add-others row, in that order.
     */
    private void refreshAllStates() {
        refreshDisturbState();
        refreshTopState();
        refreshAddOthersItem();
    }

    private void refreshAddOthersItem() {
        if (ImDbHelper.isAddMemberDisabled(self, contactAccountId)) {
            itemController.findView(6).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the type column of the first matching conversation row; a null cursor or no row leaves
     * the switch unchanged, and each path that got a cursor closes it.
     */
    private void refreshTopState() {
        CusSettingBar sendTop = (CusSettingBar) itemController.findView(9);
        String[] selectionArgs = new String[]{myAccountId + "", contactAccountId + "", "0"};
        Cursor cursor = self.getContentResolver().query(ImConversationUri.getConversationUri(self), null,
                "accountid =? and (rids =? ) and imgroupid =? ", selectionArgs, null);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        cursor.moveToFirst();
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider returns no type
        // column.
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        if (type == 1) {
            sendTop.setCheckBoxState(true);
        } else {
            sendTop.setCheckBoxState(false);
        }
        cursor.close();
    }

    private void refreshDisturbState() {

        CusSettingBar disturb = (CusSettingBar) itemController.findView(7);

        String fName;
        if (talkChannel == 0) {
            fName = CacheKeys.getYunxinDisturbKey();
        } else {
            fName = CacheKeys.getCloudDisturbKey();
        }

        String noti = chatSettings.getString(fName, "");

        String chatKey = "SINGLE_CHAT_" + contactAccountId;

        // The switch is on when the stored comma-separated list contains this contact's key
        // string.
        if (noti.contains(chatKey)) {
            disturb.setCheckBoxState(true);
        } else {
            disturb.setCheckBoxState(false);
        }

    }

    /**
     * Fetches the profile asynchronously; success builds contact from the JSON, fills logo and
     * name, shows the details frame except for id 9527 and rechecks the add-others row, while
     * failure only shows a toast and leaves contact unset.
     */
    private void loadContactInfo() {
        if (contactAccountId == 0) {
            finish();
        }
        ContactHelper.queryMobilePerson(1, contactAccountId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject ret) {
                if (contactAccountId == 9527L) {
                    detailsFrame.setVisibility(View.GONE);
                } else {
                    detailsFrame.setVisibility(View.VISIBLE);
                }
                CusPersonLogoView logo = (CusPersonLogoView) findView(R.id.details_logo);
                TextView name = (TextView) findView(R.id.details_name);
                contact = CloudContact.toCloudContact(ret);
                logo.bindContactInternal(contact, talkChannel, true);
                name.setText(contact.getName());

                contact.getDisturbFlag();

                refreshAddOthersItem();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.show(self, "信息获取失败");
            }
        });
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        myAccountId = BaseApplication.getInstance().getUserId();
        // A missing extra gives 0, for which loadContactInfo calls finish.
        contactAccountId = getIntent().getLongExtra("ARG_TOACCOUNT_ID", 0L);

        talkChannel = getIntent().getIntExtra("talkChannel", 1);

        // Settings are per signed-in user, so myAccountId must be read before this line.
        chatSettings = ChatSettings.getInstance(self, myAccountId);

        String myId = myAccountId + "";
        String mtId = contactAccountId + "";

        loadContactInfo();

    }

    @Override
    protected int getLayoutId2() {
        // The layout must contain every view id looked up in bindViews and loadContactInfo.
        return R.layout.act_single_chat_setting;
    }


    @Override
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        // 9000000 is the code posted after a mute change succeeds; other codes are ignored.
        if (msg.getCode() == 9000000) {
            refreshAllStates();
        }
    }

}
