/*
 * Drives the chat-settings screen for one group conversation, identified by the room id taken from
 * the launching intent. Once the views are bound, it loads the group info from an in-memory cache
 * or through the entity cache controller. refreshAll then reads every switch and label from three
 * sources: the local conversation table, the per-account chat settings and the info object. Some
 * toggles write locally right away; others call the server first and set the switch back if the
 * call fails. Clicks open related screens, clear history, unfollow or quit, and the event bus
 * carries changes both to and from other screens.
 */
package com.calnonia.ismpbc.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnonia.core.controller.ViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.HomeApi;
import com.calnonia.imcache.helper.ReportHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImDbUri;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtil;
import settings.CacheKeys;
import settings.ChatSettings;
import analytics.Analytics;
import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 群聊天设置
 */
public class TalkGroupIMSettingAct extends BaseActivity implements View.OnClickListener, CusSettingBar.OnCheckChangeListener {
    /**
     * Views are keyed by small integer tags. The same numbers are used in bindViews, in the update
     * methods and in both click handlers, so changing a tag means changing every lookup that uses
     * it.
     */
    protected ViewHolder viewHolder = new ViewHolder();
    protected CusSettingBar chatBgBar;
    /**
     * Stays null until loadHomeInfo assigns it. Most update and click paths read it directly, so
     * they expect loading to have finished.
     */
    protected AldeRioInfo homeInfo;
    protected CusSettingBar sendFaceChatTopBar;    //个人对话置顶
    /**
     * Set from the application's current account in readIntentArgs. It is used as the account part
     * of every conversation-table query.
     */
    protected long accountId;
    /**
     * Read from the ARG_ROOM_ID extra and 0 when that extra is absent. It is the key for the cache
     * lookup and for matching incoming events.
     */
    protected long roomId;
    /**
     * Per-account settings store created in readIntentArgs. This screen uses it only for the
     * comma-joined list of group ids whose member names are hidden.
     */
    protected ChatSettings chatSettings;
    /**
     * Cleared on the first cache-hit load, so the member fetch in loadHomeInfo happens at most
     * once per activity instance.
     */
    private boolean firstLoad = true; // 首次展示界面时先刷新一次成员

    @Override
    protected int getLayoutId2() {
        return R.layout.act_talk_group_setting;
    }

    @Override
    public void afterContentSet() {
        // Pairs with the unregister in onActivityDestroyed. While registered, onEventMainThread
        // receives intents posted by other screens and also those this activity posts itself.
        eventBus.register(this);
    }

    /**
     * Records the alias locally for the current account. It is called only from the success
     * callback of the server alias request in onActivityResult.
     */
    protected void updateAlias(String alias) {
        AldeRioController.initForAccount(BaseApplication.getInstance().getAccountId()).saveAlias(alias, homeInfo.getId(), BaseApplication.getInstance().getAccountId());
    }

    /**
     * 更新置顶状态
     */
    protected void updateTopFaceChat(boolean state) {
        // The analytics event is logged only when the switch turns on. updateSendTop logs the same
        // event name.
        if (state) {
            Analytics.getInstance().onEvent("clk_friend_settings_top");
        }
        // Selects the conversation row for this account and group. Both ids are turned into
        // strings because content-resolver selection args are strings.
        String where = "accountid =? and (imgroupid =? )";
        String[] whereArgs = new String[]{accountId + "", homeInfo.getId() + ""};
        ContentValues contentValues = new ContentValues();
        // Stored as 1 or 0. updateTopFaceChatState reads it back and treats only 1 as checked.
        contentValues.put("top_face_chat", state ? 1 : 0);
        self.getContentResolver().update(ImConversationUri.getUri(self), contentValues, where,
                whereArgs);
    }

    /**
     * Works like updateTopFaceChat but writes the "type" column instead. updateSendTopState reads
     * that column back into switch 9.
     */
    protected void updateSendTop(boolean state) {
        if (state) {
            Analytics.getInstance().onEvent("clk_friend_settings_top");
        }
        String where = "accountid =? and (imgroupid =? )";
        String[] whereArgs = new String[]{accountId + "", homeInfo.getId() + ""};
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", state ? 1 : 0);
        self.getContentResolver().update(ImConversationUri.getUri(self), contentValues, where,
                whereArgs);
    }

    /**
     * Reads the first matching conversation row into the face-chat top switch. With a null cursor
     * or no rows, the switch keeps whatever state it already has.
     */
    protected void updateTopFaceChatState() {
        CusSettingBar bar = sendFaceChatTopBar;
        String where = "accountid =? and (imgroupid =? )";
        String[] whereArgs = new String[]{accountId + "", homeInfo.getId() + ""};
        Cursor cursor = self.getContentResolver().query(ImConversationUri.getUri(self), null,
                where, whereArgs, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider returns no
            // such column.
            int index3 = cursor.getColumnIndexOrThrow("top_face_chat");
            int topValue = cursor.getInt(index3);
            // Any stored value other than 1, such as 0 or 2, leaves the switch unchecked.
            if (topValue == 1) {
                bar.setCheckBoxState(true);
            } else {
                bar.setCheckBoxState(false);
            }
            cursor.close();
        }
    }

    @Override
    protected void bindViews(View view) {
        viewHolder.putView(findView(R.id.group_disturb_frame), 7); //消息免打扰
        viewHolder.putView(findView(R.id.group_send_top_frame), 9);  //群聊置顶
        viewHolder.putView(findView(R.id.group_search_history_frame), 15);  //查找聊天记录
        viewHolder.putView(findView(R.id.button), 18);  //按钮
        viewHolder.putView(findView(R.id.group_report_frame), 17);  //投诉

        viewHolder.putView(findView(R.id.group_save_to_book_frame), 19);  //保存到通讯录
        viewHolder.putView(findView(R.id.group_display_member_name_frame), 13);  //显示成员名字
        viewHolder.putView(findView(R.id.group_clear_history_frame), 16);  //清空聊天记录
        viewHolder.putView(findView(R.id.group_all_member_frame), 2);  //全部成员
        viewHolder.putView(findView(R.id.quan_name_frame), 4);  //群聊名称
        viewHolder.putView(findView(R.id.group_qrcode_frame), 6);  //群聊二维码

        // Only these tags get plain click listeners. The switch bars 7, 9, 13 and 19 get
        // check-change listeners just below and are handled in onCheckChanged.
        viewHolder.setClickListeners(this, 17, 4, 15, 18, 2, 16, 6);
        viewHolder.findViewOfType(7, CusSettingBar.class).setCheckBoxStateChangeListener(this);
        viewHolder.findViewOfType(9, CusSettingBar.class).setCheckBoxStateChangeListener(this);
        viewHolder.findViewOfType(19, CusSettingBar.class).setCheckBoxStateChangeListener(this);
        viewHolder.findViewOfType(13, CusSettingBar.class).setCheckBoxStateChangeListener(this);

        // The chat-background bar and the face-chat top bar live in fields rather than in
        // viewHolder, so onClick and onCheckChanged compare against the fields.
        chatBgBar = (CusSettingBar) findViewById(R.id.group_chat_bg_frame);
        chatBgBar.setOnClickListener(this);
        sendFaceChatTopBar = (CusSettingBar) findViewById(R.id.group_send_face_chat_top_frame);
        sendFaceChatTopBar.setCheckBoxStateChangeListener(this);
        // The top bar must be registered before loadHomeInfo runs, because a cache hit calls
        // initTopbar synchronously and looks it up by tag 1000.
        viewHolder.putView(findView(R.id.topbar), 1000);
        // Loading is the last step so that every view the refresh touches is already registered.
        loadHomeInfo();
    }

    /**
     * Picks the bottom button text. For privacy 0: follow-only gives "取消关注", stranger gives "关注",
     * anything else gives "退出". Any non-zero privacy gives "删除并退出". Because of the order, a
     * privacy-0 info that is both follow-only and stranger gets "取消关注". The click branch for tag
     * 18 tests the same conditions.
     */
    protected void updateBottomButton() {
        if (homeInfo.getPrivacy() == 0 && homeInfo.onlyFollow()) {
            viewHolder.findViewOfType(18, TextView.class).setText("取消关注");
        } else if (homeInfo.getPrivacy() == 0 && homeInfo.isStrange()) {
            viewHolder.findViewOfType(18, TextView.class).setText("关注");
        } else if (homeInfo.getPrivacy() == 0) {
            viewHolder.findViewOfType(18, TextView.class).setText("退出");
        } else {
            viewHolder.findViewOfType(18, TextView.class).setText("删除并退出");
        }
    }

    /**
     * Same query and pattern as updateTopFaceChatState, but it reads the "type" column into switch
     * 9.
     */
    protected void updateSendTopState() {
        CusSettingBar bar = viewHolder.findViewOfType(9, CusSettingBar.class);
        String where = "accountid =? and (imgroupid =? )";
        String[] whereArgs = new String[]{accountId + "", homeInfo.getId() + ""};
        Cursor cursor = self.getContentResolver().query(ImConversationUri.getUri(self), null,
                where, whereArgs, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            int index3 = cursor.getColumnIndexOrThrow("type");
            int topValue = cursor.getInt(index3);
            if (topValue == 1) {
                bar.setCheckBoxState(true);
            } else {
                bar.setCheckBoxState(false);
            }
            cursor.close();
        }
    }

    /**
     * Switch 13 checked means member names are shown. It is unchecked when the stored comma-joined
     * string contains this group's id, tested by a plain substring contains on that string.
     */
    protected void updateDisplayNameState() {
        CusSettingBar bar = viewHolder.findViewOfType(13, CusSettingBar.class);
        String key = CacheKeys.hideMemberNameKey();
        String s = chatSettings.getString(key, "");
        if (s.contains(homeInfo.getId() + ""))
            bar.setCheckBoxState(false);
        else bar.setCheckBoxState(true);
    }


    protected void checkRealName() {
        TextUtils.isEmpty(homeInfo.getRealName());
    }

    /**
     * Empty here, so the QR click opens the group QR screen. A non-empty value switches it to the
     * watch-room QR screen and is passed along as its title.
     */
    protected String getWatchRoomTitle() {
        return "";
    }

    /**
     * Sets the title with only the left button active, and that button closes the screen. It runs
     * again after every successful load.
     */
    protected void initTopbar() {
        Topbar topbar = viewHolder.findViewOfType(1000, Topbar.class);
        topbar.setTitleAndButtons("聊天设置", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onMiddleClick(View view) {

            }
        });
    }

    /**
     * 获取群信息
     */
    protected void loadHomeInfo() {
        // Takes one of three paths. On a cache hit, it uses the cached info and refreshes at once.
        // On a miss with no info yet, it fetches through the entity cache controller and refreshes
        // in the callbacks. On a miss with info already loaded, it re-reads that id synchronously
        // from the entity cache.
        if (AldeRioCache.getInstance().isCached(roomId)) {
            homeInfo = AldeRioCache.getInstance().getCachedInfo(roomId);
            if (firstLoad) {
                firstLoad = false;
                // Members are fetched only on the first cache-hit load. Later reloads triggered by
                // events skip this step.
                AldeRioController.getInstance().fetchMembers(homeInfo, null);
            }
            initTopbar();
            refreshAll();
        } else {
            if (homeInfo == null) {
                EntityCacheController controller = EntityCacheController.switchAccountCache();
                // onLoaded and onRefreshed both replace the info and refresh, so the screen may
                // refresh twice for one fetch. onError shows a toast and closes the screen because
                // nothing can be displayed. onNotCached does nothing.
                controller.fetchModelFromServer(AldeRioInfo.class, roomId, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {

                    @Override
                    public void onLoaded(AldeRioInfo vHomeInfo, boolean isCache, JSONObject jsonObject) {
                        homeInfo = vHomeInfo;
                        initTopbar();
                        refreshAll();
                    }

                    @Override
                    public void onNotCached() {

                    }

                    @Override
                    public void onRefreshed(AldeRioInfo model) {
                        homeInfo = model;
                        initTopbar();
                        refreshAll();
                    }

                    @Override
                    public void onError(String tip) {
                        ToastUtil.show(self, "获取信息失败");
                        finish();
                    }
                });
            } else {
                EntityCacheController controller = EntityCacheController.switchAccountCache();
                // Replaces the current object with whatever the entity cache holds for the same
                // id. The refresh that follows reads the new object.
                homeInfo = controller.getModelById(AldeRioInfo.class, homeInfo.getId());
                initTopbar();
                refreshAll();
            }
        }

    }

    private void updateHeader() {
    }

    private void updateFooter() {
    }

    private void updateExtras() {
    }

    private void updateNickname() {

    }

    private void updateHeaderLabel() {

    }

    /**
     * 刷新名称栏（视图 4）的尾部文字，供子类覆盖
     */
    protected void refreshName() {
    }

    /**
     * 刷新各开关的状态
     */
    protected void refreshSettingState() {
        // Refreshes three things in turn: the display-name switch, the save-to-book switch and the
        // mute switch. The first two read homeInfo and chatSettings without null checks.
        updateDisplayNameState();
        updateSaveToBook();
        updateMuteBar();
    }

    private void updateSearchEntry() {
    }

    private void updateClearHistory() {
    }

    /**
     * Switch 19 mirrors the info's save-to-book flag. The flag changes only after a server call
     * succeeds in onCheckChanged.
     */
    private void updateSaveToBook() {
        viewHolder.findViewOfType(19, CusSettingBar.class).setCheckBoxState(homeInfo.isSaveToBook());
    }

    /**
     * 群创建者不显示投诉入口
     */
    private void updateReportVisibility() {
        if (homeInfo.isCreator()) {
            viewHolder.findView(17).setVisibility(View.GONE);
        } else {
            viewHolder.findView(17).setVisibility(View.VISIBLE);
        }

    }

    private void updateMuteBar() {
        // Returns without touching the switch when no info has been loaded.
        if (homeInfo == null) {
            return;
        }
        CusSettingBar bar = (CusSettingBar) viewHolder.findView(7);
        bar.setCheckBoxState(homeInfo.isMute());
    }

    /**
     * Re-derives every visible state from homeInfo, the conversation table and the settings store,
     * so homeInfo must be non-null. The protected steps such as refreshName and updateBottomButton
     * are points where a subclass can override behaviour.
     */
    protected void refreshAll() {
        updateHeader();
        updateSendTopState();
        updateTopFaceChatState();
        refreshSettingState();
        checkRealName();
        updateNickname();
        updateFooter();
        updateSearchEntry();
        updateClearHistory();
        updateHeaderLabel();
        refreshName();
        updateExtras();
        updateBottomButton();
        updateReportVisibility();

    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }


    /**
     * 先向服务器发送请求，请求成功之后再修改本地状态
     */
    @Override
    public void onCheckChanged(final CusSettingBar bar, SwitchButton button, final boolean checked) {
        // Each branch compares the bar against a registered view. The branches are separate ifs
        // rather than else-ifs, but a bar matches at most one of them.
        if (bar == viewHolder.findView(7)) {
            final CusSettingBar muteBar = (CusSettingBar) viewHolder.findView(7);
            RoomApi.JsonCallback muteCallback = new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object o, JSONObject jo) {
                    // The local mute flag is written only after the server accepts the change.
                    WidgetUtil.setMyMessageFlag(homeInfo, checked);
                }

                @Override
                public void onFailure(Object o, String s) {
                    ToastUtil.show(self, s);
                    // The switch is set back to its previous value, so the UI matches the
                    // server-side state that did not change.
                    muteBar.setCheckBoxState(!checked);
                }
            };
            // Sends flag 3 when the switch turns on and 1 when it turns off.
            AldeRioApi.setMessageFlag(homeInfo.getId(), !checked ? 1 : 3, muteCallback);
        }
        if (bar == sendFaceChatTopBar) {
            // The face-chat top flag is written straight to the local conversation table, with no
            // server call.
            updateTopFaceChat(checked);
        }

        // Example for id 42. Stored "" and switch unchecked: the string becomes "42", the split
        // gives ["42"], nothing more is added, and "42" is saved. Stored "5,9" and unchecked: "42"
        // is appended, giving "5,9,42". Stored "5,42" and checked: "42" is removed, leaving "5".
        if (bar == viewHolder.findView(13)) {
            String key = CacheKeys.hideMemberNameKey();
            String newStr = chatSettings.getString(key, "");
            if (TextUtils.isEmpty(newStr) && !checked)
                newStr += homeInfo.getId();
            List<String> roomIds = Arrays.asList(newStr.split(","));
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
            // the remove and add calls.
            ArrayList<String> newIds = new ArrayList<>(roomIds);
            if (newIds.contains(homeInfo.getId() + "") && checked)
                newIds.remove(homeInfo.getId() + "");
            if (!newIds.contains(homeInfo.getId() + "") && !checked)
                newIds.add(homeInfo.getId() + "");
            newStr = StringUtil.joinWithComma(newIds);
            chatSettings.putString(self, key, newStr);
            // Posts the new show-names state so listening chat screens can update without
            // reloading settings.
            Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_UPDATE_SHOW_NAME");
            intent.putExtra("showName", checked);
            eventBus.post(intent);
        }

        // Adding and removing use separate server calls. On success, the info flag is updated and
        // a list-change event is posted. On failure, a toast is shown and the switch is set back.
        if (bar == viewHolder.findView(19)) {
            if (checked) {
                AldeRioApi.saveToBook(homeInfo.getId() + "", new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object o, JSONObject jo) {
                        homeInfo.setSaveToBook(checked);
                        Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_SAVE_TO_BOOK_LIST_CHANGE");
                        eventBus.post(intent);
                    }

                    @Override
                    public void onFailure(Object o, String s) {
                        ToastUtil.showText(s);
                        bar.setCheckBoxState(!checked);
                    }
                });
            } else {
                AldeRioApi.removeFromBook(homeInfo.getId() + "", new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object o, JSONObject jo) {
                        homeInfo.setSaveToBook(checked);
                        Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_SAVE_TO_BOOK_LIST_CHANGE");
                        eventBus.post(intent);
                    }

                    @Override
                    public void onFailure(Object o, String s) {
                        ToastUtil.showText(s);
                        bar.setCheckBoxState(!checked);
                    }
                });
            }
        }
        // Switch 9 writes the "type" column locally, which updateSendTopState reads back.
        if(bar == viewHolder.findView(9)){
            updateSendTop(checked);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including the hook call below.
        if (resultCode != RESULT_OK)
            return;
        // Every returned text is passed to the onReceiveText hook first, before the request-code
        // branches run.
        if (data != null && data.hasExtra("return_value")) {
            onReceiveText(data.getStringExtra("return_value"));
        }
        // Rename result. It returns early when the new name is empty or equal to the current one.
        // On success, it sets the name locally, syncs the private info list and re-fetches this
        // group's info.
        if (requestCode == 1000) {
            final String newName = data.getStringExtra("return_value");
            if (TextUtils.isEmpty(newName) || homeInfo.getName().equals(newName))
                return;
            showWaiting();
            AldeRioApi.updateHomeName(
                    homeInfo.getId(),
                    newName,
                    new RoomApi.JsonCallback() {
                        public void onSuccess(Object tag,
                                              JSONObject responseObj) {
                            dismissTipDelayed();
                            homeInfo.setName(newName);
                            AldeRioController.getInstance().syncPrivateInfos();
                            AldeRioController.initForAccount(accountId).fetchInfo(homeInfo.getId());
                            checkRealName();
                        }

                        public void onFailure(Object tag, String errorMsg) {
                            dismissTipDelayed();
                            ToastUtil.show(self, errorMsg + "");
                        }
                    });
        }
        if (requestCode == 1001) {
            final String newAlias = data.getStringExtra("return_value");
            // An empty alias falls back to the account nickname, matching the prefill in onClick.
            // Example: the alias is empty, the nickname is "A" and "A" comes back, so no request
            // is sent.
            String nowAlias = AldeRioController.initForAccount(BaseApplication.getInstance().getAccountId()).getAlias(homeInfo,BaseApplication.getInstance().getAccountId());
            nowAlias = TextUtils.isEmpty(nowAlias) ? BaseApplication.getInstance().getNickname() : nowAlias;
            if (nowAlias.equals(newAlias))
                return;
            Analytics.getInstance().onEvent("clk_friend_settings_alias");
            showWaiting();
            HomeApi.setAlias(homeInfo.getId(), newAlias, new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object tag, JSONObject responseObj) {
                    // The local alias is saved only after server success. Then the nickname hook
                    // runs and an IM data-set update event is posted.
                    updateAlias(newAlias);
                    dismissTipDelayed();
                    updateNickname();
                    eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_UPDATE_IM_DATA_SET"));
                }

                @Override
                public void onFailure(Object tag, String errorMsg) {
                    dismissTipDelayed();
                    ToastUtil.showText(errorMsg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == chatBgBar) {
            // The background screen gets roomId from the intent, not the id stored in homeInfo.
            Intent intent = new Intent(self, IMSelectChatBackgroundAct.class);
            intent.putExtra("homeId", roomId);
            ActivityNavigator.start(self, intent);
        }

//清空聊天记录
        if (v == viewHolder.findView(16)) {
            // A one-entry menu, so selecting any entry clears the history.
            ListMenuDialog menu = new ListMenuDialog(self, new String[]{"清空聊天记录"}, new int[]{-1});
            menu.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    // For privacy-0 groups, the server is cleared first, then local messages and
                    // the unread count, all behind a waiting indicator. For any other privacy,
                    // only local data is cleared, with no server call and no indicator.
                    if (homeInfo.getPrivacy() == 0) {
                        showWaiting();
                        AldeRioApi.clearChatHistory(homeInfo.getId(), new RoomApi.JsonCallback() {

                            @Override
                            public void onSuccess(Object tag, JSONObject responseObj) {
                                ImDbHelper.clearGroupMessages(self,
                                        homeInfo.getId());
                                GroupApplication.getInstance2().getMessageCounter()
                                        .clearImUnreadCount(self, 0
                                                , homeInfo.getId(), 0);
                                ToastUtil.show(self, "聊天记录已清空");
                                dismissTipDelayed();
                            }

                            @Override
                            public void onFailure(Object tag, String errorMsg) {
                                ToastUtil.showText(errorMsg);
                                dismissTipDelayed();
                            }
                        });
                    } else {
                        ImDbHelper.clearGroupMessages(self,
                                homeInfo.getId());
                        GroupApplication.getInstance2().getMessageCounter()
                                .clearImUnreadCount(self, 0,
                                        homeInfo.getId(), 0);
                        ToastUtil.show(self, "聊天记录已清空");
                    }
                }
            });
            menu.show();
        }
//消息免打扰
        if (v == viewHolder.findView(7)) {
            // Forwards the id and privacy so the disturb-settings screen can tell the group type
            // apart.
            Intent intent = new Intent(self, AllTypeHomeMsgAvoidDisturbSettingAct.class);
            intent.putExtra("homeId", homeInfo.getId());
            intent.putExtra("privacy", homeInfo.getPrivacy());
            ActivityNavigator.start(self, intent);
        }
//全部成员
        if (v == viewHolder.findView(2)) {
            Intent intent = new Intent(self, TalkGroupAllMembersAct.class);
            intent.putExtra("homeId", homeInfo.getId());
            ActivityNavigator.start(self, intent);
        }


        if (v == viewHolder.findView(4)) {
            Analytics.getInstance().onEvent("clk_friend_edit_name");
            // In privacy-0 groups, only users above manager level may rename. Others see an
            // explanatory dialog and the method returns. Groups with non-zero privacy always open
            // the editor.
            if (homeInfo.getPrivacy() == 0 && !homeInfo.isAboveManager()) {
                new EditDialog.DialogBuilder(self)
                        .setMessage("只有厅主和管理员可以修改客厅名称")
                        .setCancelable(true)
                        .setPositiveButton("知道了", null)

                        .create().show();
                return;
            }
            Intent intent = new Intent(self, EditHomeNameAct.class);
            // The editor receives the current name, id and privacy under its own KEY_ extras.
            intent.putExtra("KEY_ORI_NAME", homeInfo.getName());
            intent.putExtra("KEY_HOME_ID", homeInfo.getId());
            intent.putExtra("KEY_HOME_PRIVACY", homeInfo.getPrivacy());
            ActivityNavigator.start(self, intent);

        }
//群聊二维码
        if (v == viewHolder.findView(6)) {
            Intent intent = null;
            if (!TextUtils.isEmpty(getWatchRoomTitle())) {
                intent = new Intent(self, IMConverWatchRoomQrcodeAct.class);
                intent.putExtra("title", getWatchRoomTitle());
            } else {
                intent = new Intent(self, IMConverGroupQrcodeAct.class);
            }
            intent.putExtra("homeId", homeInfo.getId());
            intent.putExtra("privacy", homeInfo.getPrivacy());
            ActivityNavigator.start(self, intent);
        }
//昵称
        if (v == viewHolder.findView(11)) {
            // The editor is prefilled with the alias, or the nickname when the alias is empty. Its
            // result comes back under request code 1001 and is handled in onActivityResult.
            String alias = AldeRioController.initForAccount(BaseApplication.getInstance().getAccountId()).getAlias(homeInfo, BaseApplication.getInstance().getAccountId());

            ActivityNavigator.startEditForResult(this, 1001,
                    1,
                    16, "昵称", "昵称", TextUtils.isEmpty(alias) ? BaseApplication.getInstance().getNickname() : alias, "设置你在" + getHomeTypeName() + "里的昵称，这个昵称只会在这个" + getHomeTypeName() + "内显示。", "完成");
        }
//搜索聊天记录
        if (v == viewHolder.findView(15)) {
            Analytics.getInstance().onEvent("clk_friend_search_chat");
            // The search screen is opened through an implicit action plus a custom-scheme URI,
            // carrying roomId and privacy as extras.
            Intent intent = new Intent("com.calnonia.action.view");
            Uri uri = Uri.parse("lianxi_ismpbc://search/detail");
            intent.putExtra("imGroupId", roomId);
            intent.putExtra("privacy",homeInfo.getPrivacy());
            intent.setData(uri);
            ActivityNavigator.start(self, intent);
        }
//投诉
        if (v == viewHolder.findView(17)) {
            GroupReportModel reportModel = new GroupReportModel();
            // Only the group id is placed in the report model before the report flow opens.
            reportModel.setHomeId(homeInfo.getId());
            ReportHelper.openReport(self, 2, reportModel);
        }

        if (v == viewHolder.findView(18)) {
            // Uses the same conditions as updateBottomButton, so the action matches the label. On
            // unfollow success, the follow flag is cleared and the new-follower count drops by one
            // but not below zero (3 becomes 2, 0 stays 0). Three refresh events are posted and the
            // screen closes.
            if (homeInfo.getPrivacy() == 0 && homeInfo.onlyFollow()) {
                AldeRioApi.unfollowHome(homeInfo.getId(), new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object o, JSONObject jo) {
                        homeInfo.setFollowFlag(0);
                        homeInfo.setNewFollowerNum(Math.max(0, homeInfo.getNewFollowerNum() - 1));
                        Intent i = new Intent("TalkGroupIMSettingAct_INTENT_UNFOLLOW");
                        i.putExtra("homeId", homeInfo.getId());
                        eventBus.post(i);
                        eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                        eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                        finish();
                    }

                    @Override
                    public void onFailure(Object o, String s) {
                        ToastUtil.showText(s);

                    }
                });
            } else if (!(homeInfo.getPrivacy() == 0 && homeInfo.isStrange())) {
                ListMenuDialog menu = new ListMenuDialog(self, new String[]{"退出后不会通知" + getHomeTypeName() + "中其他成员，且不会再接受此" + getHomeTypeName() + "消息", "确定"}, new int[]{0, -1}, true);
                menu.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(BaseAdapter adapter, int position) {
                        // Position 0 is the explanatory text, so only position 1, "确定", goes on to
                        // quit.
                        if (position != 1)
                            return;
                        String where = "accountid =? and (imgroupid =? )";
                        String[] whereArgs = new String[]{accountId + "", homeInfo.getId() + ""};
                        Cursor cursor = self.getContentResolver().query(ImConversationUri.getUri(self), null,
                                where, whereArgs, null);
                        // Looks up the local conversation row id for quitGroup's deletes. When no
                        // row exists, 0 is passed as the row id instead.
                        if (cursor != null && cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                            quitGroup(rowId, roomId);
                            cursor.close();
                        } else {
                            quitGroup(0, roomId);
                        }
                    }
                });
                menu.show();
            }
        }
    }

    /**
     * Inserted into the quit prompt and nickname hint text. Subclasses can override it to use
     * another word.
     */
    protected String getHomeTypeName() {
        return "群";
    }

    protected String getRoomWord() {
        return "群";
    }

    /**
     * 编辑页返回的文字结果，供子类覆盖
     */
    protected void onReceiveText(String key) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Passes the framework callback on to the no-argument hook so subclasses need not handle
        // the Bundle.
        super.onPostCreate(savedInstanceState);
        onPostCreate();
    }

    /**
     * 界面创建完成后调用，供子类覆盖
     */
    protected void onPostCreate() {
    }

    /**
     * Calls the server first. On success it clears the unread count and removes the conversation.
     * It deletes the conversation row by rowId and the message rows whose groupid equals rowId. It
     * then runs the refreshAfterQuit hook, drops the cached info, and posts a finish event
     * carrying the id under both the homeId and roomId keys before closing. On failure it only
     * shows a toast.
     */
    protected void quitGroup(final long rowId, final long homeId) {
        Analytics.getInstance().onEvent("clk_friend_quit");
        showWaiting();
        AldeRioApi.quitHome(homeId,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject responseObj) {
                        dismissTipDelayed();
                        GroupApplication.getInstance2().getMessageCounter()
                                .clearImUnreadCount(self, 0
                                        , homeId, 0);
                        ImDbHelper.removeConversation(self, 0L,
                                homeId, 1);
                        self.getContentResolver().delete(
                                ImConversationUri.getUri(self), "_id = ?",
                                new String[]{rowId + ""});
                        self.getContentResolver().delete(
                                ImDbUri.getUri(self), "groupid = ?",
                                new String[]{rowId + ""});
                        refreshAfterQuit();
                        AldeRioController.initForAccount(accountId).removeInfo(homeId);
                        Intent intent = new Intent("com.calnonia.ismpbc.ACTION_FINISH_GROUP_CHAT_DETAIL_ACT");
                        intent.putExtra("homeId", homeId);
                        intent.putExtra("roomId", homeId);
                        eventBus.post(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, String errorMsg) {
                        dismissTipDelayed();
                        ToastUtil.show(self, errorMsg + "");
                    }
                });
    }

    /**
     * 退出后刷新状态，供子类覆盖
     */
    protected void refreshAfterQuit() {

    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Null intents are ignored.
        if (intent == null)
            return;
        String action = intent.getAction();
        if ("com.calnonia.help.action.update.group.info".equals(action)) {
            // Info-update events carrying no roomId (0) or this room's id trigger a reload; events
            // for other rooms are ignored. When loading takes a synchronous path, refreshAll runs
            // inside loadHomeInfo and again here.
            long id = intent.getLongExtra("roomId", 0L);
            if (id != 0L && id != roomId)
                return;
            loadHomeInfo();
            if (homeInfo != null)
                refreshAll();
        }
        if ("com.calnonia.ACTION_KICK_FROM_QUAN_ZI".equals(action) // 被踢出群,关闭此界面
                && intent.getLongExtra("roomId", 0L) == roomId) {
            finish();
        }

        // The background-finished event closes this screen without checking which room it came
        // from.
        if ("com.calnonia.lx.help.group.ACTION_CHAT_SET_BG_FINISH".equals(action)) {
            finish();
        }
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        accountId = BaseApplication.getInstance().getAccountId();
        // Without the extra, roomId is 0. The cache lookup and event matching then use 0.
        roomId = getIntent().getLongExtra("ARG_ROOM_ID", 0);
        // The settings store is bound to the same account as accountId, so the hidden-names list
        // is kept separately for each account.
        chatSettings = ChatSettings.forAccount(self, accountId);
    }
}
