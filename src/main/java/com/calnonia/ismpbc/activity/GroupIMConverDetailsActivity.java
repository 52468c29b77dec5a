/*
 * Runs a group chat screen whose chat tab hosts the activity's own input layout and bottom bar.
 * Members mentioned with "@" are inserted as bitmap spans that carry account ids. Those ids are
 * gathered again on each text change and attached to the next text message, together with any
 * quote and the anonymous identity. Two TimerManager keys, the room id and the room id plus
 * "_ban", drive a send throttle and a personal mute, and their ticks re-apply the input bar's mute
 * state. Event-bus intents for this room send cards, votes and locations, switch anonymous mode,
 * refresh group info and notices, and close the screen when the user is kicked or the group is
 * dismissed.
 */
package com.calnonia.ismpbc.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calnonia.core.controller.TimerManager;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusTopSelectionPager;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.fragment.RelativeHomeListFragment;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.ReminderManager;
import com.calnonia.imcache.helper.ReminderManager.ReminderItem;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.room.notification.NotificationManager2;
import com.calnonia.ismpbc.view.GroupAtPersonMessageBar;
import com.calnonia.ismpbc.view.TextBitmapSpan;
import com.calnonia.plugin.im.AnonymousIdentity;
import com.calnonia.plugin.im.ChatDiscuss;
import com.calnonia.plugin.im.ChatGroupManager;
import com.calnonia.plugin.im.CusMapView;
import com.calnonia.plugin.im.GroupMember;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.Notice;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.ActivityStarter;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.SceneController;
import com.calnonia.util.StringUtils;
import app.account.BaseApplication;
import settings.CacheKeys;
import settings.ChatSettings;
import app.fragment.BaseFragment;
import app.fragment.LazyFragment;
import app.fragment.SampleFragment;
import app.fragment2.BestImListFragment;
import app.fragment2.FaceChatVideoListFragment;
import app.fragment2.MemberCommentFragment;
import app.fragment2.WatchRoomImFragment;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses fill in the empty protected hooks (loadRoomList, prepareTopView, getCacheKey,
 * onDiscussSwitched, updateDiscussBar and others); the two interfaces route reminder-bar clicks
 * and timer ticks back into this class.
 */
public abstract class GroupIMConverDetailsActivity extends GroupImDetailsBaseActivity
        implements GroupAtPersonMessageBar.OnClickMessageBarListener,
        TimerManager.CountdownListener {
    /**
     * Created per signed-in account in initData; refreshTitle only calls notifyRefresh once it is
     * non-null.
     */
    protected NotificationManager2 noticeManager;
    /** The chat settings of the signed-in account (group bans, highlight flags). */
    protected ChatSettings source = ChatSettings.getInstance(BaseApplication.getInstance(), BaseApplication.getInstance().getUserId());
    /**
     * Detached from the activity layout in initPagers and handed to the chat fragment;
     * exitAnonymousMode resets its background.
     */
    protected ViewGroup inputLayout;
    /**
     * Never assigned in this class, and every use checks it for null, so binding, hiding and
     * rebinding do nothing while it is unset.
     */
    protected GroupAtPersonMessageBar atPersonBar;
    /**
     * The array length decides how many fragments initPagers builds and how many tabs share one
     * screen; with this single title only index 0, the chat fragment, is created.
     */
    public String[] tabTitles = {"聊天"};
    /**
     * Filled in tab order by initPagers and saved under "saved_fragment_" plus the index, which
     * are the same keys initPagers reads back on restore.
     */
    protected ArrayList<BaseFragment> fragments = new ArrayList<>();
    /**
     * A single slot that holds the topbar and is handed to the pager by setPassThroughViews.
     */
    protected Object[] passThroughArr = new Object[1];
    /**
     * Lets refreshGroupInfo turn anonymous mode off and write the group back only on its first
     * call.
     */
    protected boolean firstLoad = true;
    /**
     * Makes refreshTitle fetch group notices only once per activity instance; later fetches come
     * from the new-notice intent.
     */
    protected boolean needFetchNotices = true;

    /**
     * Its needRemove returns true for the member whose account id equals the signed-in user's id,
     * so a filtered member list leaves out oneself.
     */
    static class MyFilter extends AbsFilter<GroupMember> {

        @Override
        public boolean needRemove(GroupMember member) {
            return member.getAccountId() == BaseApplication.getInstance().getUserId();
        }
    }

    /**
     * Messages without a discussion (id 0) are ignored; otherwise the matching discussion is shown
     * in the bar and the user is reported online in it.
     */
    @Override
    protected void onBeforeClick(IM im) {
        if (im.getDiscussId() == 0L)
            return;
        ChatDiscuss discuss = currentDesc.findDiscuss(im.getDiscussId());
        updateDiscussBar(discuss);
        RoomApi.setOnline(roomId, discuss.getId(), null);
    }

    /**
     * Keyboard handling is posted 450 ms later and runs even when the name is empty. The early
     * return only skips the insertion. deleteSymbol is true when the picker result arrives,
     * because the "@" that opened the picker is still in the text; it is false for contact-info
     * intents.
     */
    public void insertAtPerson(String name, long accountId, boolean deleteSymbol) {
        bottomBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A bar without focus only asks for focus. One that already has it gets the soft
                // keyboard shown instead.
                if (!bottomBar.hasFocus()) {
                    bottomBar.requestFocus();
                } else {
                    bottomBar.toggleSoftInput(true);
                }
            }
        }, 450);
        if (TextUtils.isEmpty(name)) return;
        // atPersonIds mirrors the spans now in the text, because collectAtSpans rebuilds it on
        // every change, so deleting a mention lets the same person be mentioned again.
        if (atPersonIds.contains(accountId)) { // 如果已经@了该人，不再插入相同的@
            if (deleteSymbol) {
                deleteAtSymbol();
            } else {
                bottomBar.getIM_Text_Edit().setSelection(
                        bottomBar.getIM_Text_Edit().getEditableText().length());
            }
            return;
        }
        // For name "Ann" and id 42 the text is "@Ann " (5 chars), and the span covers 0..5; the
        // trailing space keeps the next typed word apart from the mention.
        String atText = "@" + name + " ";
        SpannableString atSpannable = new SpannableString(atText);
        Bitmap bitmap =
                TextBitmapSpan.createBitmap(self, atText,
                        R.color.black);
        TextBitmapSpan textBitmapSpan =
                new TextBitmapSpan(self, bitmap, accountId);
        // An exclusive-exclusive span does not grow when text is typed at either edge, so the
        // mention stays a single unit carrying its account id.
        atSpannable.setSpan(textBitmapSpan, 0, atText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The typed "@" is removed first, so the span takes its place at the cursor.
        if (deleteSymbol) {
            deleteAtSymbol();
        }
        bottomBar.insertSpannable(atSpannable);
    }

    private void refreshChatBanState() {
        // Passes an empty timer key; applyChatBanState does not read it.
        applyChatBanState("");
    }

    /**
     * Value 2, also the default when nothing is stored, means no group-wide mute. With any other
     * value a member whose admin flag is 0 or less gets the mute tip and the method returns before
     * the personal ban check; admins get the cover hidden and go on. The group key is built from
     * currentDesc's id, not roomId.
     */
    private void applyChatBanState(String timerKey) {
        String key = CacheKeys.getValue(currentDesc.getId(), "KEY_GROUP_DISABLE_CHAT");
        int disableChat = source.get(key, Integer.class, 2);
        if (disableChat == 2) {
            // 解除全体禁言
            bottomBar.hideSilentCover();
        } else {
            if (currentDesc.getMemberAdminFlag(myAccountId) <= 0) {
                bottomBar.showSilentTip("本群管理员开启了全体禁言");
                return;
            } else {
                bottomBar.hideSilentCover();
            }
        }
        // Remaining time of the personal ban countdown that startBanCountdown schedules; 0 or less
        // means no ban is running.
        long time = TimerManager.forUser(self).getRemainingTime(roomId + "_ban");
        if (time > 0L) {
            // The listener is registered again so that ticks keep calling onTick, and so this
            // method, until the ban runs out.
            TimerManager.forUser(self).setListener(roomId + "_ban", this);
            bottomBar.showSilentTip("你已被禁言");
        }
    }

    /**
     * Flag value 1, also the default, gives share way -104 the enabled drawable. Any other value
     * first leaves anonymous mode if it is on, then sets the disabled drawable. When the bar has
     * no share way -104 the method returns before the panels are rebuilt.
     */
    private void applyHideNameState() {
        String key = CacheKeys.getValue(roomId, "KEY_GROUP_HIDE_FLAG");
        int hide = source.get(key, Integer.class, 1);
        if (hide == 1) {
            BottomIMBar.IMShareWay shareWay = bottomBar.findShareWayById(-104L);
            if (shareWay == null)
                return;
            shareWay.setIcon(R.drawable.selector_bottomimbar_app_panel_hide_name_enable);
        } else {
            if (AnonymousIdentity.getInstance().isEnabled()) {
                exitAnonymousMode();
            }
            BottomIMBar.IMShareWay shareWay = bottomBar.findShareWayById(-104L);
            if (shareWay == null)
                return;
            shareWay.setIcon(R.drawable.img_app_panel_hide_name_disable);
        }
        // The panels are rebuilt so the changed icon shows.
        bottomBar.initSharePanels();
    }

    /**
     * Set by openAtPersonList so that the next onPause keeps edit focus; onPause clears it again
     * either way.
     */
    protected boolean returningFromAtPerson;

    /**
     * Clears this room's new-notice highlight to 0 and its concern highlight to an empty string.
     * Called from both onCreate and onDestroy, so highlights never carry over into or out of a
     * visit.
     */
    private void restoreHighlightFlags() {
        String key = CacheKeys.getValueWithDefault(roomId, 0L, "KEY_HIGH_LIGHT_NEW_NOTICE");
        source.putInt(self, key, 0);
        String concernKey = CacheKeys.getValueWithDefault(roomId, 0L, "KEY_HIGH_LIGHT_CONCERN");
        source.putString(self, concernKey, "");
    }

    /**
     * getBanTime is an absolute millisecond timestamp. With banTime = now + 60000 a 60000 ms
     * countdown is scheduled under the "_ban" key. A past or zero ban time schedules nothing, and
     * a missing member entry ends the method at once.
     */
    private void startBanCountdown() {
        GroupMember member = currentDesc.findMember(BaseApplication.getInstance().getUserId());
        if (member == null)
            return;
        long banTime = member.getBanTime();
        long now = System.currentTimeMillis();
        if (now < banTime) {
            TimerManager.forUser(self).schedule(self, roomId + "_ban",
                    banTime - now, false, 10000L, this);
        }
    }

    /**
     * Removes the single character just before the cursor, which is the "@" that opened the
     * picker. With the cursor at 0 the range starts at -1, delete throws, and the catch only logs.
     */
    private void deleteAtSymbol() {
        Editable editable = bottomBar.getIM_Text_Edit().getEditableText();
        if (editable != null && editable.length() > 0) {
            try {
                editable.delete(bottomBar.getIM_Text_Edit().getSelectionStart() - 1,
                        bottomBar.getIM_Text_Edit().getSelectionStart());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.log("TEST", "@别人 -- 删除@符号失败");
            }
        }
    }

    /**
     * Does nothing outside anonymous mode. Otherwise it marks the message with hide-name flag 1
     * and adds an "anonymousjson" node with the anonymous name and color. If building the JSON
     * fails the message still goes out with the flag but without the node.
     */
    private void addAnonymousInfo(IM im) {
        if (!AnonymousIdentity.getInstance().isEnabled())
            return;
        im.setHideNameFlag(1);
        try {
            JSONObject anonymousJson = new JSONObject();
            anonymousJson.put("name", AnonymousIdentity.getInstance().getName());
            anonymousJson.put("namecolor", AnonymousIdentity.getInstance().getNameColor());
            im.addExtJsonNode("anonymousjson", anonymousJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onInputTextChanged() {
    }

    /**
     * Subclasses return false to ignore mention requests that arrive with contact info.
     */
    protected boolean canReceiveAtPerson() {
        return true;
    }

    /**
     * Rebuilt from the input's spans on every text change and cleared by attachAtIds once a
     * message has taken the ids.
     */
    protected ArrayList<Long> atPersonIds = new ArrayList<Long>();

    @Override
    protected void onSendDataSetChanged() {
        // Resets this room's scene for the signed-in user; onResumeRefresh opens it and
        // onSendDataChanged2 closes it.
        SceneController
                .forUser(BaseApplication.getInstance().getUserId())
                .reset(ImDbHelper.getSceneKey(roomId));
    }

    @Override
    protected void onSendDataChanged2() {
        SceneController
                .forUser(BaseApplication.getInstance().getUserId())
                .close(ImDbHelper.getSceneKey(roomId));
    }

    /**
     * Only text messages (file type 0) that carry mentions get notify ids. Ids [42, 7] become
     * "42,7," and then "42,7". If the joined string contains "-20", the id the picker result is
     * checked for in onActivityResult, "atAll" is sent instead. The list is cleared so the next
     * message does not repeat the mentions.
     */
    private void attachAtIds(IM im) {
        ArrayList<Long> ids = getAtPersonIds();
        if (im.getFileType() == 0 && ids != null && !ids.isEmpty()) {
            String nofityIds = "";
            for (int i = 0; i < ids.size(); i++) {
                nofityIds += ids.get(i) + ",";
            }
            nofityIds = StringUtils.trimTrailingComma(nofityIds);
            im.setNotifyAtIds(nofityIds.contains("-20") ? "atAll" : nofityIds);
            ids.clear();
        }
    }

    @Override
    protected void prepareSend(IM im) {
        // Mentions are attached before the quote and the anonymous info. attachAtIds clears the id
        // list, so it must run only once per send.
        attachAtIds(im);
        attachQuoteToIm(im);
        addAnonymousInfo(im);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected boolean canSend() {
        // Without group info there is nothing to check, so sending is allowed.
        if (currentDesc == null)
            return true;
        // Only members whose admin flag is exactly 0 are throttled, using the countdown kept under
        // the plain room-id key.
        if (currentDesc.getMemberAdminFlag(myAccountId) == 0) {
            long remainingTime =
                    TimerManager.forUser(self).getRemainingTime("" + roomId);
            if (remainingTime > 0
                    && currentDesc.getMemberAdminFlag(myAccountId) == 0) {
                // The seconds are rounded up: 2500 ms left shows 2 + 1 = 3 seconds, and exactly
                // 3000 ms shows 4.
                ToastUtil.showToast(
                        self,
                        "发言太频繁，请" + (remainingTime / 1000L + 1L)
                                + "秒后重试");
                return false;
            }
        }
        return true;
    }

    protected void refreshAtPersonBar() {
        // Reminders are looked up by room id and the subclass cache key, which is null here; with
        // no pending item the bar is hidden.
        ReminderItem item = ReminderManager.getInstance().findItem("" + roomId, getCacheKey());
        if (item == null) {
            hideAtPersonBar();
            return;
        }
        showAtPersonBar(buildTitleText(item), item);
    }

    /**
     * Privacy 6 marks a private talk group: openAtPersonList passes that test to the picker, and
     * card and location messages only set the watch-room flag when privacy is not 6.
     */
    protected int getGroupPrivacy() { return getRoomPrivacy(); }

    protected String getCacheKey() {
        return null;
    }

    public void hideAtPersonBar() {
        if (atPersonBar != null) atPersonBar.hide();
    }

    /**
     * Reads the lng/lat/location JSON that sendLocationMessage writes. optDouble yields NaN for a
     * missing field. A body that is not JSON is caught, and no map opens.
     */
    @Override
    protected void onShareLinkIm(IM im) {
        String msg = im.getMsg();
        try {
            JSONObject object = new JSONObject(msg);
            double lat = object.optDouble("lat");
            double lng = object.optDouble("lng");
            String location = object.optString("location");
            ActivityNavigator.openMapView(self, location, lat, lng);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class getTransmitTargetActivity() {
        return SelectTransmitTargetAct.class;
    }

    protected void refreshBottomState() {
        try {
            // The ban countdown is scheduled first, so refreshChatBanState already sees its
            // remaining time. The catch lets refreshTitle continue if any step throws.
            startBanCountdown();
            refreshChatBanState();
            applyHideNameState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResumeRefresh() {
        // Room id 0 means no room is known yet, so no scene is opened.
        if (roomId == 0)
            return;
        SceneController
                .forUser(BaseApplication.getInstance().getUserId())
                .open(ImDbHelper.getSceneKey(roomId));
    }

    public void showAtPersonBar(SpannableStringBuilder title, ReminderItem item) {
        if (atPersonBar != null) atPersonBar.bind(title, item);
    }

    protected void initPagers(Bundle savedInstanceState) {
        // The input layout is taken out of the activity layout and handed to the chat fragment, so
        // it shows inside tab 0.
        inputLayout = (ViewGroup) findView(R.id.im_cell_talk);
        ViewGroup rootView = (ViewGroup) inputLayout.getParent();
        // An Android view can have only one parent, so it has to be removed before a fragment can
        // attach it.
        rootView.removeView(inputLayout);
        prepareTopView();
        topSelectionPager = (CusTopSelectionPager) findView(R.id.CusTopSelectionPager);
        topSelectionPager.setVisibility(View.VISIBLE);
        topSelectionPager.setTitles(tabTitles);
        topSelectionPager.setTabClickable(true);
        topSelectionPager.setShowDivider(false);
        topSelectionPager.setShowTopLine(false);
        topSelectionPager.setFillStrategy(CusTopSelectionPager.FillStrategy.MONO_SPACE);
        // Setting the per-screen tab count to the title count makes every tab fit on one screen.
        topSelectionPager.setItemsCountOneScreenInMonoSpaceMode(tabTitles.length);
        topSelectionPager.setLinearSelectorStyle(1);
        topSelectionPager.setIndexDefault(defaultIndex);
        for (int i = 0; i < tabTitles.length; i++) {
            LazyFragment fragment = null;
            // On restore the fragments come from the saved bundle, and the chat fragment is handed
            // this instance's input layout and bar again, since those views belong to the new
            // activity.
            if (savedInstanceState != null) {
                fragment =
                        (LazyFragment) getSupportFragmentManager().getFragment(
                                savedInstanceState, "saved_fragment_" + i);
                if (i == 0) {
                    ((WatchRoomImFragment)fragment).setSingleView(inputLayout);
                    ((WatchRoomImFragment)fragment).setBottomBar(bottomBar);
                }
            } else {
                // Index map for a fresh start: 0 chat, 1 video list, 2 best messages, 3 member
                // comments, 4 related list, and any other index a sample fragment. Only indexes
                // below tabTitles.length are built.
                if (i == 1) {
                    fragment = new FaceChatVideoListFragment();
                    ((FaceChatVideoListFragment) fragment).setHomeParams(roomId, getPrivacyFlag(), toAccountId);
                    ((FaceChatVideoListFragment) fragment).loadHomeInfo();
                    Bundle aBundle = new Bundle();
                    aBundle.putLong("roomId", roomId);
                    aBundle.putInt("privacy", getGroupPrivacy());
                    fragment.setArguments(aBundle);
                } else if (i == 0) {
                    fragment = new WatchRoomImFragment();
                    Bundle aBundle = new Bundle();
                    aBundle.putLong("roomId", roomId);
                    fragment.setArguments(aBundle);
                    // 设置单独的输入框
                    ((WatchRoomImFragment)fragment).setSingleView(inputLayout);
                    ((WatchRoomImFragment)fragment).setBottomBar(bottomBar);
                }else if(i==2){
                    fragment=new BestImListFragment();
                    Bundle aBundle = new Bundle();
                    aBundle.putLong("roomId", roomId);
                    aBundle.putInt("privacy", getGroupPrivacy());
                    fragment.setArguments(aBundle);
                }else if(i==3){
                    fragment=new MemberCommentFragment();
                    Bundle aBundle = new Bundle();
                    aBundle.putLong("roomId", roomId);
                    aBundle.putInt("privacy", getGroupPrivacy());
                    fragment.setArguments(aBundle);
                }else if(i==4){
                    fragment=new RelativeHomeListFragment();
                    Bundle aBundle = new Bundle();
                    aBundle.putLong("roomId", roomId);
                    aBundle.putInt("privacy", getGroupPrivacy());
                    fragment.setArguments(aBundle);
                }else {
                    fragment = new SampleFragment();
                }
            }
            fragment.setTitle(tabTitles[i]);
            fragments.add(fragment);
        }
        // The topbar is registered as a pass-through view before the fragments are attached;
        // loadRoomList is a subclass hook that runs last.
        setPassThroughViews();
        topSelectionPager.setFragments(this, fragments);
        loadRoomList();
    }

    protected void setPassThroughViews() {
        passThroughArr[0] = topbar;
        topSelectionPager.setPassThroughArr(passThroughArr);
    }

    @Override
    public void onBarClicked(ReminderItem item) {
        onMessageBarClick(item);
    }

    /** Closing the @-reminder bar drops its item and shows the next one. */
    @Override
    public void onCloseClicked(ReminderItem item) {
        onContentItemClick(item);
    }

    @Override
    public void onMessageBarClick(ReminderItem item) {
        // Types 0 and 2 scroll to the referenced message, and type 1 switches to the discussion
        // whose id is parsed from the item's string; every type is then dropped and the next
        // reminder shown.
        if (item.getType() == 0 || item.getType() == 2) {
            scrollToIm(item.getImId());
        }
        if (item.getType() == 1) {
            onDiscussSwitched(Long.parseLong(item.getDiscussId()));
        }
        item.getType();
        item.getType();
        onContentItemClick(item);
    }

    @Override
    public void onContentItemClick(ReminderItem item) {
        // Without a bar nothing is removed, so the reminder stays pending.
        if (atPersonBar == null)
            return;
        String key = roomId + "";
        ReminderManager.getInstance().removeItem(item);
        // This activity's own intent handler answers this post by reloading the group and calling
        // refreshTitle.
        eventBus.post(new Intent(
                "com.calnonia.help.action.update.group.info"));
        ReminderItem nextItem = ReminderManager.getInstance().findItem(key, getCacheKey());
        if (nextItem == null) {
            atPersonBar.hide();
        } else {
            atPersonBar.bind(buildTitleText(nextItem), nextItem);
        }
    }

    /**
     * Plain message text; subclasses can override to style the bar title.
     */
    protected SpannableStringBuilder buildTitleText(ReminderItem item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(item.getMsg());
        return builder;
    }

    /**
     * Undoes enableAnonymousIdentity step by step: clears the flag, restores the input and share
     * panels, shows the voice button again, resets the background and topbar, and redraws the
     * message list.
     */
    protected void exitAnonymousMode() {
        AnonymousIdentity.getInstance().setEnabled(false);
        bottomBar.exitAnonymousInput();
        bottomBar.initSharePanels();
        bottomBar.showVoiceButton();
        inputLayout.setBackgroundResource(R.color.public_bgd);
        adapter.notifyDataSetChanged();
        topbar.resetStyle();
        bottomBar.setAnonymous(false);
    }

    @Override
    public void refreshTitle() {
        // Nothing happens until group info is loaded.
        if (currentDesc == null)
            return;
        if (needFetchNotices) {
            needFetchNotices = false;
            fetchGroupNotices(true);
        }
        if (noticeManager != null)
            noticeManager.notifyRefresh();
        refreshBottomState();

        // When the group has a lianyi id above 0, the adapter's lianyi config is switched on with
        // the original target and own ids.
        if (adapter != null && currentDesc.getLianyiId() > 0) {
            adapter.getLianyiConfig().setEnabled(true);
            adapter.getLianyiConfig().setAccounts(currentDesc.getOriTargetIdWhenLianyi(),
                    currentDesc.getOriMyIdWhenLianyi());
        }
        // The topbar is only set up while the chat tab (index 0) is current; the listener is
        // replaced on every refresh.
        if (topSelectionPager.getCurrentFragmentIndex() == 0) {
            super.refreshTitle();
            topbar.setButtonsVisible(true, false, true);
            topbar.setButtonImages(0, 0, R.drawable.top_point_menu);
            topbar.setTitle(tabTitles[0]);
            topbar.setmListener(new Topbar.TopbarListener() {
                @Override
                public void onTitleClick(View v) {
                }

                @Override
                public void onLeftClick(View v) {
                    finish();
                }

                // Edit mode is closed first, so the contact detail never opens over a
                // half-finished selection.
                @Override
                public void onRightClick(View v) {
                    if (adapter.isEditMode()) {
                        finishEditMode(true);
                    }
                    openContactDetail();
                }
            });
        }
    }

    @Override
    protected void initTopbar(Bundle savedInstanceState) {
        super.initTopbar(savedInstanceState);
        // initPagers hands bottomBar to the chat fragment, so it runs after super.initTopbar and
        // before the bar is set up here.
        initPagers(savedInstanceState);
        // the bar is in this group's room: "@" typed in it opens the members to mention
        bottomBar.setChatParams(roomId, toAccountId, 0, getGroupPrivacy());
        bottomBar.setShowContactSelectListener(new BottomIMBar.ContactSelectListener() {
            @Override
            public void onContactSelect() {
                // A chosen contact comes back through onActivityResult with request code 10000.
                bottomBar.readSelectionStart();
                openAtPersonList();
            }
        });
        bottomBar.setOnAfterTextChangedListener(new BottomIMBar.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Ids are recollected before the subclass hook runs, so the hook sees atPersonIds
                // matching the current text.
                collectAtSpans(s);
                onInputTextChanged();
            }
        });
    }

    @Override
    protected void resetEditableLayout() {
        bottomBar.getCusEditableLayout().reset();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initData() {
        // The notice manager exists before super.initData runs, and the reminder bar is refreshed
        // after it.
        noticeManager = NotificationManager2.initForAccount(self, BaseApplication.getInstance().getUserId());
        super.initData();
        refreshAtPersonBar();
    }

    private void collectAtSpans(Editable text) {
        SpannableString spannable = new SpannableString(text);
        TextBitmapSpan[] spans =
                spannable.getSpans(0, spannable.length(), TextBitmapSpan.class);
        atPersonIds.clear();
        if (spans != null && spans.length > 0) {
            for (int n = 0; n < spans.length; n++) {
                long spanId = spans[n].getSpanId();
                if (!atPersonIds.contains(spanId))
                    atPersonIds.add(spanId);
            }
        }
    }

    protected ArrayList<Long> getAtPersonIds() {
        return atPersonIds;
    }

    private void refreshGroupInfo() {
        if (currentDesc == null)
            return;
        // The group is reloaded from ChatGroupManager by id, so later checks use its stored state.
        currentDesc = ChatGroupManager.getInstance().getGroup(currentDesc.getId());
        // Only on the first refresh is anonymous mode switched off and the reloaded group written
        // back.
        if (firstLoad) {
            AnonymousIdentity.getInstance().setEnabled(false);
            ChatGroupManager.getInstance().updateOrInsertGroup(self, currentDesc);
            // 首次进入刷新
            firstLoad = false;
        }
    }

    @Override
    public void onTick(String key, long time) {
        // Ticks for the plain room key and the ban key re-apply the ban state. The refresh is
        // posted to the UI thread because it changes the bottom bar.
        if (key.equals("" + roomId) || key.equals(roomId + "_ban")) {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyChatBanState(key);
                }
            });
        }
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        // Only event codes 1000001 and 1000002 reload the room list; other events are ignored.
        if (event != null && (event.getCode() == 1000001 || event.getCode() == 1000002)) {
            loadRoomList();
        }
    }

    protected void onVideoPrivacyChanged() {
    }

    protected void onDiscussSwitched(long discussId) {
    }

    protected void updateDiscussBar(ChatDiscuss discuss) {
    }

    /**
     * The dialog can't be cancelled and has no cancel button, and dismissing it finishes the
     * activity, so the user can only leave the dismissed group.
     */
    private void showDismissedDialog() {
        Dialog dialog =
                new EditDialog.DialogBuilder(this).setTitle("该群已解散")
                        .setHideCancelButton(true).create();
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Same pattern as the dismissed dialog: not cancelable, and dismissing it finishes the
     * activity.
     */
    protected void showKickedDialog() {
        Dialog dialog =
                new EditDialog.DialogBuilder(this).setTitle("你已被踢出该群")
                        .setHideCancelButton(true).create();
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    protected void onPrepareIm(IM im) {

    }

    /**
     * 发送投票卡片
     */
    private void sendVoteCard(long id, String title, String options) {
        // Unlike the card and location senders, this sets sendToNet false, leaves the file type
        // and watch-room flag unset, and skips onPrepareIm. The body is empty, and the vote
        // travels in extJson as votecard.vote {title, options, id}.
        final IM im =
                new IM();
        im.setSendToNet(false);
        im.setAccountId(myAccountId);
        im.setFromAccount(myAccountId);
        im.setRoomType(getRoomType());
        im.setImGroupId(getChatTargetId());
        im.setDate(System.currentTimeMillis());
        JSONObject extJson = new JSONObject();
        JSONObject votecard = new JSONObject();
        JSONObject vote = new JSONObject();
        try {
            vote.put("title", title);
            vote.put("options", options);
            vote.put("id", id);
            votecard.put("vote", vote);
            extJson.put("votecard", votecard);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(extJson.toString());
        im.setMsg("");
        im.setStatus(0);
        // The result of insertMessage is kept on the message and in the groupId field before
        // sending.
        im.setGroupId(groupId = insertMessage(im));
        sendIm(im);
    }

    private void sendLocationMessage(double lon, double lat, String title) {
        // The static map URL becomes the file path. needToUpload is false, so the image is not
        // uploaded; only the URL is kept.
        String picPath = CusMapView.buildStaticMapUrl(lon, lat);
        final IM im =
                new IM();
        im.setSendToNet(true);
        im.setAccountId(myAccountId);
        im.setFromAccount(myAccountId);
        im.setRoomType(getRoomType());
        im.setImGroupId(getChatTargetId());
        // The watch-room flag is set for every privacy except the private talk group value 6.
        im.setWatchRoomIM(getGroupPrivacy() != 6);
        // File type 8 marks a location message. attachAtIds only acts on type 0, so mentions are
        // never attached to it.
        im.setFileType(8);
        JSONObject object = new JSONObject();
        try {
            object.put("lng", lon);
            object.put("lat", lat);
            object.put("location", title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setMsg(object.toString());
        im.setDate(System.currentTimeMillis());
        im.setStatus(0);
        onPrepareIm(im);
        im.setGroupId(groupId = insertMessage(im));
        im.setNeedToUpload(false);
        im.setFilePath(picPath);
        sendIm(im);
    }

    private void fetchGroupNotices(final boolean forHighLight) {
        // Failures are ignored. On success each "list" entry becomes a Notice, and entries that
        // fail to parse are skipped. A missing or empty list merges an empty list, and the merged
        // group is saved and a notice-refresh intent posted.
        AldeRioApi.getNotices(roomId, 1, new RoomApi.JsonCallback() {
            @Override public void onFailure(Object reqTag, String errMsg) {
            }

            @Override public void onSuccess(Object reqTag, JSONObject data) {
                JSONArray array = JsonUtil.get(data, "list", JSONArray.class);
                ArrayList<Notice> fetchedNotices = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject object = array.getJSONObject(i);
                            fetchedNotices.add(new Notice(object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                currentDesc.mergeNotices(fetchedNotices);
                ChatGroupManager.getInstance().updateOrInsertGroup(self, currentDesc);
                eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_GROUP_NOTICE_REFRESH"));
            }
        });
    }

    /**
     * File type 6 with the contact's account id as the body; the profile summary travels in
     * extJson under "friendcard".
     */
    private void sendPersonCard(CloudContact cCard) {
        final IM im =
                new IM();
        im.setSendToNet(true);
        im.setAccountId(myAccountId);
        im.setFromAccount(myAccountId);
        im.setRoomType(getRoomType());
        im.setImGroupId(getChatTargetId());
        im.setWatchRoomIM(getGroupPrivacy() != 6);
        im.setFileType(6);
        im.setDate(System.currentTimeMillis());
        JSONObject extJson = new JSONObject();
        JSONObject friendcard = new JSONObject();
        JSONObject simple = new JSONObject();
        try {
            simple.put("gender", cCard.getGender());
            simple.put("name", cCard.getRealName());
            simple.put("logo", cCard.getLogo());
            simple.put("aid", cCard.getAccountId());
            simple.put("age", cCard.getAge());
            friendcard.put("friendProfileSimple", simple);
            friendcard.put("friendcardaid", cCard.getAccountId());
            friendcard.put("socialId", cCard.getSocialId());
            extJson.put("friendcard", friendcard);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(extJson.toString());
        im.setMsg(cCard.getAccountId() + "");
        im.setStatus(0);
        onPrepareIm(im);
        im.setGroupId(groupId = insertMessage(im));
        sendIm(im);
    }

    @Override
    protected void sendIm(IM im) {
        super.sendIm(im);
    }

    @Override
    public void registerEventBus() {
        eventBus.register(this);
    }

    protected void clearRoomCache() {
        // Ends the discussion online status for this room; onDestroy calls it after
        // super.onDestroy.
        RoomApi.endDiscussOnline(roomId, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Highlights are cleared on entry as well as on exit.
        restoreHighlightFlags();
        // Both keys report to this activity. onTick acts on both keys.
        TimerManager.forUser(self).setListener("" + roomId, this);
        TimerManager.forUser(self).setListener(roomId + "_ban", this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Intents that carry another room's id are dropped, and intents without a "roomId" extra
        // (0) are handled. The checks are separate ifs, but the early returns for mentions and
        // location end handling there.
        super.onEventMainThread(intent);
        if (intent == null)
            return;
        long tempRoomId = intent.getLongExtra("roomId", 0L);
        if (tempRoomId != 0L && tempRoomId != roomId)
            return;
        String action = intent.getAction();
        if ("SelectPersonToRecommendAct_INTENT_SEND_LEAVE_MSG".equals(action)) {
            String leaveMsg = intent.getStringExtra("KEY_LEAVE_MSG");
            buildTextIm(leaveMsg);
        }
        if ("SelectPersonToRecommendAct_INTENT_SEND_PERSON_CARD".equals(action)) {
            CloudContact contact = (CloudContact) intent.getSerializableExtra("KEY_CONTACT");
            sendPersonCard(contact);
        }
        if ("TalkGroupIMSettingAct_INTENT_UPDATE_VIDEO_CHAT_PRIVACY".equals(action)) {
            onVideoPrivacyChanged();
        }
        if ("com.calnonia.lx.help.group.ACTION_NEW_GROUP_NOTICE".equals(action)) {  // 重新获取公告列表
            fetchGroupNotices(false);
        }
        if ("com.calnonia.action.ACTION_APP_IN_BACKGROUND".equals(action)) {
            // Going to the background marks the user offline in the group, and coming back marks
            // them online again only when RoomApi holds a current discussion id.
            RoomApi.setOffline(currentDesc.getId(), null);
            ToastUtil.log("skip", "APP切到后台了");
        }
        if ("com.calnonia.action.ACTION_APP_IN_FOREGROUND".equals(action)) {
            if (RoomApi.currentDiscussId != 0L)
                RoomApi.setOnline(currentDesc.getId(), RoomApi.currentDiscussId, null);
            ToastUtil.log("skip", "APP切到前台了");
        }
        if ("com.calnonia.lx.help.group.ACTION_UPDATE_BOTTOM_IM_BAR_DISCUSS_INFO".equals(action)) {
            long id = intent.getLongExtra("discussId", 0L);
            if (id != 0L) {
                updateDiscussBar(currentDesc.findDiscuss(id));
            }
        }
        // No "@" was typed for these requests, so insertAtPerson is called with deleteSymbol
        // false, and an account id of 0 is ignored.
        if ("com.calnonia.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO".equals(action)) {
            if (!canReceiveAtPerson())
                return;
            String name = intent.getStringExtra("name");
            long accountId = intent.getLongExtra("accountId", 0L);
            if (accountId != 0L) {
                insertAtPerson(name, accountId, false);
            }
        }
        if ("com.calnonia.lx.help.group.ACTION_GROUP_VOTE_START_SUCCEED".equals(action)) {
            String title = intent.getStringExtra("title");
            String options = intent.getStringExtra("selections");
            sendVoteCard(intent.getLongExtra("id", 0L), title, options);
        }
        if ("com.calnonia.calendar.action.im.quit.hide.name".equals(action)) {
            exitAnonymousMode();
        }
        if ("com.calnonia.calendar.action.im.hide.name".equals(action)) {
            String key = CacheKeys.getValue(roomId, "KEY_GROUP_HIDE_FLAG");
            source.get(key, Integer.class, 1).intValue();
            enableAnonymousIdentity();
        }
        if ("com.calnonia.lx.help.group.ACTION_RECEIVE_AT_PERSON".equals(action)) {  // 部分人收到@
            refreshAtPersonBar();
        }
        // Request code 9000 brings the chosen place back through onActivityResult.
        if ("com.calnonia.calendar.action.im.location".equals(action)) {
            if (!canSendLocation())
                return;
            ActivityNavigator.openLocationSearch(self, 9000);
        }
        if ("com.calnonia.ismpbc.ACTION_FINISH_GROUP_CHAT_DETAIL_ACT".equals(action)) {
            finish();
        }
        if ("com.calnonia.help.action.hide.bottom.bar".equals(action)) {
            // Closes the keyboard and every input panel the bar can show.
            bottomBar.toggleSoftInput(false);
            bottomBar.hideChangeVoicePanel();
            bottomBar.hideFaceChooser();
            bottomBar.hideVoiceBoard();
        }
        if ("com.calnonia.help.action.update.group.info".equals(action)) {
            refreshGroupInfo();
            refreshTitle();
        }
        // The list is redrawn before the subclass hook runs.
        if ("com.calnonia.action.send.im.data.set.change".equals(action)) {
            adapter.notifyDataSetChanged();
            onSendDataChanged();
        }
        if ("com.calnonia.action.kick.by.master".equals(action)) {
            showKickedDialog();
        }
        if ("com.calnonia.action.chat.group.dismiss".equals(action)) {
            showDismissedDialog();
        }
    }

    protected void onSendDataChanged() {
    }

    protected void loadRoomList() {
    }

    protected void enableAnonymousIdentity() {
        // The tip is dismissed on both outcomes. On failure anonymous mode stays off and the
        // server message is shown.
        showSilentTip("正在获取匿名身份");
        RoomApi.getAnonymousId(roomId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object reqTag, String errMsg) {
                dismissTipDelayed();
                ToastUtil.showToast(self, "匿名身份获取失败，" + errMsg);
            }

            @Override
            public void onSuccess(Object reqTag, JSONObject data) {
                dismissTipDelayed();
                String name = JsonUtil.get(data, "name", String.class);
                int nameColor = JsonUtil.get(data, "namecolor", Integer.class);
                AnonymousIdentity.getInstance().setName(name);
                // The stored color is the server value minus one, so a "namecolor" of 3 is stored
                // as 2.
                AnonymousIdentity.getInstance().setNameColor(nameColor - 1);
                AnonymousIdentity.getInstance().setEnabled(true);
                bottomBar.enterAnonymousInput();
                bottomBar.initSharePanels();
                onUnreadUpdate(R.color.im_hide_name_bg);
                adapter.notifyDataSetChanged();
                bottomBar.showVoiceInputMode();
                bottomBar.hideVoiceButton();
                bottomBar.setAnonymous(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK (-1) results are handled; any other result returns before super sees it.
        if (resultCode != -1)
            return;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9000) {
            String title = data.getStringExtra("key_return_title2");
            // -180 is the default for a missing coordinate, so either value still at -180 means
            // the picker returned no position.
            double lat = data.getDoubleExtra("key_return_position_lat", -180.0);
            double lng = data.getDoubleExtra("key_return_position_lng", -180.0);
            // -180 表示未返回有效坐标
            if (lat == -180.0 || lng == -180.0) {
                ToastUtil.showToast(self, "位置信息异常");
                return;
            }
            // sendLocationMessage takes longitude first, so the arguments are passed as (lng,
            // lat).
            sendLocationMessage(lng, lat, title);
        }
        // The member picker's result replaces the typed "@" with the mention, since deleteSymbol
        // is true; an empty name inserts nothing.
        if (requestCode == 10000) {
            String name = data.getStringExtra("RETURN_KEY_SELECTED_NAME");
            long accountId = data.getLongExtra("RETURN_KEY_SELECTED_ID", 0L);
            if (TextUtils.isEmpty(name))
                return;
            if (accountId == -20L) {
                insertAtPerson(name, accountId, true);
                return;
            }
            insertAtPerson(name, accountId, true);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem paramMenuItem) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo =
                (AdapterView.AdapterContextMenuInfo) paramMenuItem.getMenuInfo();
        // When the menu item has no info of its own, the stored contextMenuInfo is used instead.
        int position = (adapterContextMenuInfo == null
                ? (AdapterView.AdapterContextMenuInfo) contextMenuInfo
                : adapterContextMenuInfo).position;
        return super.onContextItemSelected(paramMenuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for the member picker keeps edit focus, so the mention can go in at the cursor
        // on return.
        if (!returningFromAtPerson) {
            bottomBar.clearEditFocus();
        }
        returningFromAtPerson = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reminders that arrived while the screen was away are shown on return.
        refreshAtPersonBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fragments are saved under the keys initPagers reads back, and a failure here is
        // swallowed.
        try {
            // 保存fragment
            for (int i = 0; i < fragments.size(); i++) {
                getSupportFragmentManager().putFragment(outState,
                        "saved_fragment_" + i, fragments.get(i));
            }
        } catch (Exception e) {
        }
    }

    protected void openAtPersonList() {
        Intent intent = new Intent(self, SelectAtPersonListAct.class);
        // Request code 10000 matches the branch in onActivityResult. The flag is set after the
        // start so the following onPause keeps focus.
        intent.putExtra("SelectAtPersonListAct_BUNDLE_KEY_HOME_ID", roomId);
        intent.putExtra("SelectAtPersonListAct_BUNDLE_KEY_IS_PRIVATE_TALK_GROUP",
                getGroupPrivacy() == 6);
        ActivityStarter.startActivityWithAnim(
                self,
                intent,
                10000,
                R.anim.anim_at_act_enter,
                0);
        returningFromAtPerson = true;
    }

    @Override
    protected void addMoreMenus(ActionMenu.PopupMenuBuilder builder, IM im) {
        super.addMoreMenus(builder, im);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        // Clears the unread count synchronously and drops every reminder for the room, passing
        // null as the second key.
        GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(this, toAccountId, roomId, this.getRoomType());
        ReminderManager.getInstance().removeMatching("" + roomId, null);
    }

    @Override
    protected void onLeaveRoom() {
        super.onLeaveRoom();
        GroupApplication.getInstance2().getMessageCounter().clearImUnreadCountAsync(this, toAccountId, roomId, getRoomType());
    }

    @Override
    protected void onDestroy() {
        // Both countdowns are cancelled before super.onDestroy, so no tick reaches the screen once
        // it is gone.
        TimerManager.forUser(self).cancel("" + roomId);
        TimerManager.forUser(self).cancel(roomId + "_ban");
        restoreHighlightFlags();
        super.onDestroy();
        // The discussion online status is ended only after super.onDestroy has run.
        clearRoomCache();
    }

    @Override
    protected boolean handleBackIntercept() {
        // Only on tab 1 may the pager consume the back press; otherwise, or when it declines, the
        // base class decides.
        if (topSelectionPager != null
                && topSelectionPager.getCurrentFragmentIndex() == 1) {
            if (topSelectionPager.interceptBack()) {
                return true;
            } else {
                return super.handleBackIntercept();
            }
        } else {
            return super.handleBackIntercept();
        }
    }

    /**
     * Called by initPagers before the pager is configured, for subclasses to set up their top
     * view.
     */
    protected void prepareTopView() {
    }
}
