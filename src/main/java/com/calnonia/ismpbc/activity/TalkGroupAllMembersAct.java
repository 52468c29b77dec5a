/*
 * Shows the members of one group or room (`homeInfo`) in a searchable person list, and lets
 * privileged users enter a delete mode to pick members and remove them. `readIntentArgs` reads
 * `homeId` and `deleteMode` and takes `homeInfo` from `AldeRioCache` or loads it through
 * `AldeRioController`. `initData` and pull-to-refresh call `loadMembers`, which refills the shared
 * `memberList`, stores it into `homeInfo` and refreshes the list and title. Delete mode ties
 * together `deleteMode`, `selectedMembers` and the topbar: rows show checkboxes, taps toggle
 * selection, the right topbar button asks for confirmation, and `removeSelectedMembers` calls the
 * server and then writes local state and system messages. EventBus is registered in
 * `afterContentSet` and unregistered in `onActivityDestroyed`, and group-info broadcasts trigger a
 * reload.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.CusMeasureSizeFromTailLayout;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.PersonNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.StringUtil;
import analytics.Analytics;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalkGroupAllMembersAct extends AbsSearchablePersonListActivity<AldeRioMember> {
    /**
     * Set in `readIntentArgs`, either at once from the cache or later from the async callback;
     * almost every method reads its privacy, creator and member list, and `loadMembers` writes the
     * fetched list back into it.
     */
    private AldeRioInfo homeInfo;
    /**
     * Taken from the intent extra "homeId"; used for the member fetch and for nickname lookups,
     * while removal, menus and notifications use `homeInfo.getId()`.
     */
    private long homeId;
    /**
     * The same instance is handed to the adapter by `getDataList`, and `loadMembers` clears and
     * refills it in place, so `refreshData` shows new contents without a new adapter.
     */
    private ArrayList<AldeRioMember> memberList = new ArrayList<>();

    /**
     * These hooks leave their views untouched and return true; the row contents are bound in
     * `TalkGroupMemberAdapter.convert`.
     */
    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder holder, AldeRioMember person, CheckBox v) {
        return true;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder holder, AldeRioMember person, ImageView v) {
        return true;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder holder, AldeRioMember person, ImageView v) {
        return true;
    }

    @Override
    public boolean onFillingName(BaseViewHolder holder, AldeRioMember person, TextView v) {
        return true;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder holder, AldeRioMember person, ImageView v) {
        return true;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder holder, AldeRioMember person, AldeRioMember lastPerson, TextView v) {
        return true;
    }

    @Override
    protected void initData() {
        // The spinner is hidden here, and both `loadMembers` callbacks call `stopLoading` so any
        // refresh indicator ends either way.
        hideLoading();
        loadMembers();
    }

    @Override
    public void afterContentSet() {
        // 在 afterContentSet 方法中注册 EventBus
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // When the screen was opened with the `deleteMode` extra, the topbar still needs its
        // delete-mode buttons; `pendingRefresh` makes the first successful load call
        // `enterDeleteMode` once.
        if (deleteMode) {
            pendingRefresh = true;
        }
    }

    @Override
    public void onActivityDestroyed() {
        // Pairs with the `register` in `afterContentSet`, so broadcasts stop reaching this
        // activity once it is destroyed.
        eventBus.unregister(this);
    }

    protected void removeSelectedMembers() {
        // With no selection nothing is sent to the server; only a toast asks the user to pick
        // someone.
        if (selectedMembers.size() == 0) {
            ToastUtil.show("请选择删除对象");
            return;
        }
        // Account ids are joined into one string for the request, and the success callback parses
        // that same string back by splitting on commas.
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < selectedMembers.size(); i++) {
            ids.add(selectedMembers.get(i).getAccountId());
        }
        final String aids = StringUtil.join(ids);
        final ArrayList<AldeRioMember> persons = new ArrayList<>();
        persons.addAll(selectedMembers);
        // The waiting tip is closed by `dismissTip` in both callbacks.
        showWaiting();
        AldeRioApi.removeMembers(homeInfo.getId(), aids, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
                ToastUtil.show(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                dismissTip();

                // Each id is parsed back into a long, for example "12,34" gives 12 then 34, and
                // each is removed locally one by one.
                String[] aidList = aids.split(",");
                for (int i = 0; i < aidList.length; i++) {
                    long aid = Long.parseLong(aidList[i]);
                    AldeRioMember person = null;
                    // privacy 6 为群
                    if (homeInfo.getPrivacy() == 6) {
                        person = AldeRioController.initForAccount(BaseApplication.getInstance().getUserId()).removeMember(homeInfo.getId(), aid);
                    } else {
                        person = homeInfo.removePerson(aid);
                        AldeRioController.getInstance().notifyGroupInfoUpdated(homeInfo.getId());
                    }

                    // A null result means the member was not found locally, so no system message
                    // is written for that id.
                    if (person != null) {
                        String name = person.getNameConcernBackupConcernQuanNick(homeInfo.getId());
                        // Encodes the fixed 3, the display name's length and the account id; a
                        // name "Ann" with id 42 gives "3,3,42".
                        String content = String.format("%d,%d,%d", 3, name.length(), person.getAccountId());
                        // The unit follows privacy, so removing "Ann" from a group reads
                        // "你将“Ann”移出了群".
                        String notice = String.format("你将“%s”移出了" + getGroupUnit(),
                                person.getNameConcernBackupConcernQuanNick(homeInfo.getId()));
                        // Groups and rooms keep system messages in different tables, so the insert
                        // is chosen by privacy, matching the removal branch above.
                        if (homeInfo.getPrivacy() == 6) {
                            ImDbHelper.insertGroupSystemMessage(self, 0L, homeInfo.getId(),
                                    notice,
                                    System.currentTimeMillis(), 0, content);
                        } else {
                            ImDbHelper.insertRoomSystemMessage(self, 0L, homeInfo.getId(),
                                    notice, System.currentTimeMillis(), 0, content);
                        }
                    }
                }
                // Restores the normal topbar, requests a fresh member list and then closes the
                // screen.
                exitDeleteMode();
                loadMembers();
                finish();
            }
        });
    }

    protected void loadMembers() {
        AldeRioApi.getMembers(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                try {
                    // When the response has no "list" array the old `memberList` is kept and not
                    // refreshed, but the title is still rewritten below.
                    JSONArray memberArray = json.optJSONArray("list");
                    if (memberArray != null) {
                        // Cleared in place rather than replaced, because the adapter holds this
                        // exact list.
                        memberList.clear();
                        for (int i = 0; i < memberArray.length(); i++) {
                            JSONObject memberJson = memberArray.getJSONObject(i);
                            AldeRioMember member = AldeRioMember.homePersonJson(memberJson);
                            memberList.add(member);
                        }
                        // The title count is read from `homeInfo.getMemberList()`, so storing the
                        // list here keeps the count in step with the rows.
                        homeInfo.setMemberList(memberList);
                        refreshData();
                    }
                } catch (Exception e) {
                }
                // Title is the label plus the count; 12 members of a group give "群成员 (12)".
                Topbar mTopbar = viewRegistry.find(9000, Topbar.class);
                if (homeInfo.getPrivacy() == 0) {
                    mTopbar.setTitle(getMemberLabel() + " (" + homeInfo.getMemberList().size() + ")");
                } else {
                    mTopbar.setTitle(getMemberLabel() + " (" + homeInfo.getMemberList().size() + ")");
                }
                // One-shot flag from `bindViews`: cleared before entering delete mode so later
                // reloads do not re-enter it.
                if (pendingRefresh) {
                    pendingRefresh = false;
                    enterDeleteMode();
                }
                // Ends the pull-to-refresh header in both callbacks so it does not stay pulled
                // down.
                springView.onFinishFreshAndLoad();
                stopLoading();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                springView.onFinishFreshAndLoad();
                stopLoading();
            }
        });
    }

    /**
     * Privacy 6 selects group wording; every other privacy value uses the room wording.
     */
    protected String getMemberLabel() {
        if (homeInfo.getPrivacy() == 6) {
            return "群成员";
        }
        return "全部厅宾";
    }

    /**
     * Unit word inserted into removal notices and join descriptions, "群" for groups and "客厅"
     * otherwise.
     */
    protected String getGroupUnit() {
        if (homeInfo.getPrivacy() == 6) {
            return "群";
        }
        return "客厅";
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        SpringHeaderView header = new SpringHeaderView(self);
        springView.setHeader(header);
        // Pulling down reloads the whole list; load-more does nothing, since each fetch replaces
        // the full list.
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadMembers();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void prepareList(ArrayList<AldeRioMember> list) {
    }

    @Override
    protected ArrayList<AldeRioMember> getDataList() {
        // Sorts the shared list in place and returns the same instance, so the adapter and the
        // activity keep seeing one list.
        prepareList(memberList);
        onSortData(memberList);
        return memberList;
    }

    @Override
    protected NormalPersonAdapter<AldeRioMember> createAdapter() {
        return new TalkGroupMemberAdapter(self, R.layout.item_talk_group_all_member_layout, getDataList());
    }

    // 是否删除模式
    private boolean deleteMode = false;
    // 重新加载数据后进入删除模式
    private boolean pendingRefresh = false;
    // 已经选择的用户
    private ArrayList<AldeRioMember> selectedMembers = new ArrayList<>();

    /**
     * Binds each row from the member plus `homeInfo`, and reads the activity's `deleteMode` and
     * `selectedMembers` to show selection state.
     */
    private class TalkGroupMemberAdapter extends NormalPersonAdapter<AldeRioMember> {

        public TalkGroupMemberAdapter(Context context, int layoutResId, ArrayList<AldeRioMember> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioMember member) {
            View itemLineTopView = helper.getView(R.id.line_top);
            View itemLineBottomView = helper.getView(R.id.line_bottom);
            // Both separator lines are hidden for every row.
            itemLineTopView.setVisibility(View.GONE);
            itemLineBottomView.setVisibility(View.GONE);

            CusPersonLogoView cusPersonLogoView = (CusPersonLogoView) helper.getView(R.id.cus_person_logo);
            cusPersonLogoView.setPerson(member);
            // Cover type depends on the member's role in this room, worked out from privacy and
            // the creator's id.
            cusPersonLogoView.setCoverType(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            ImageView ivLogo = (ImageView) helper.getView(R.id.logo);
            // `INVISIBLE` rather than `GONE`, so the plain logo keeps its space while the custom
            // logo view is shown.
            ivLogo.setVisibility(View.INVISIBLE);
            // Tapping the avatar logs an analytics event and opens that member's detail within
            // this room.
            cusPersonLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().onEvent("clk_home_IM_avatar");
                    PersonNavigator.openMemberDetail(context, member.getAccountId(), homeId);
                }
            });
            TextView tvnName = (TextView) helper.getView(R.id.name);
            tvnName.setText(member.getNameConcernBackupConcernQuanNick(homeId));
            TextView tvn_time = (TextView) helper.getView(R.id.time);
            tvn_time.setVisibility(View.VISIBLE);
            tvn_time.setText(DateUtil.formatSmartDate(member.getJoinTime()));
            TextView tvInviteName = (TextView) helper.getView(R.id.invite_person_name);
            TextView tvnDes = (TextView) helper.getView(R.id.des);
            ViewGroup.LayoutParams layoutParams = tvInviteName.getLayoutParams();
            // The inviter label sizes to its text, so a short name leaves room for the description
            // beside it.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Rows are reused, so the invite text and description are reset first and each branch
            // below shows only what it needs.
            tvInviteName.setText("");
            tvInviteName.setVisibility(View.VISIBLE);
            tvnDes.setVisibility(View.GONE);

            // The join source is matched by its first character only, so "10" is treated like "1".
            String jsVp = member.getJoinSource();
            // The creator's row hides the join time and shows the owner title in the inviter slot;
            // the click listener is cleared so it does not open a profile.
            if (homeInfo.isCreator(member.getAid())) {
                tvn_time.setVisibility(View.INVISIBLE);
                tvInviteName.setVisibility(View.VISIBLE);
                tvInviteName.setOnClickListener(null);
                tvInviteName.setText(homeInfo.getPrivacy() == 6 ? "群主" : "厅主");
            } else if (!TextUtils.isEmpty(jsVp)) {
                // 填写加入来源
                if (jsVp.startsWith("0")) {
                    // 创建
                    tvnDes.setVisibility(View.VISIBLE);
                    tvnDes.setText("客厅创建者");
                }
                // For invited members the inviter's name is shown and tappable, opening the
                // inviter's profile, followed by "邀请进" plus the unit.
                if (jsVp.startsWith("1")) {
                    // 邀请
                    CloudContact invitePerson = member.getInvitePersonSimple();
                    tvInviteName.setVisibility(View.VISIBLE);
                    tvInviteName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PersonNavigator.openPersonDetail(context, invitePerson.getAccountId());
                        }
                    });
                    tvInviteName.setText(invitePerson.getNameConcernBackupConcernQuanNick(homeId) + "  ");
                    tvnDes.setVisibility(View.VISIBLE);
                    tvnDes.setText("邀请进" + getGroupUnit());
                }
                if (jsVp.startsWith("2")) {
                    // 面对面
                    tvnDes.setVisibility(View.VISIBLE);
                    tvnDes.setText("通过面对面进" + getGroupUnit());
                }
                if (jsVp.startsWith("3")) {
                    // 扫描二维码
                    tvnDes.setVisibility(View.VISIBLE);
                    tvnDes.setText("通过扫描二维码进" + getGroupUnit());
                }
            } else {
                // 其它
                tvnDes.setVisibility(View.VISIBLE);
                // An empty or null join source falls here and is shown as "其它".
                tvnDes.setText("其它");
            }

            ((CusMeasureSizeFromTailLayout) helper.getView(R.id.measure_frame)).remeasure();

            CheckBox checkBox = (CheckBox) helper.getView(R.id.check_box);
            View clickCover = helper.getView(R.id.click_cover);
            // Outside delete mode no checkbox or cover is shown.
            if (!deleteMode) {
                clickCover.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
            } else {
                // In delete mode the cover also stays hidden, and taps on rows reach
                // `onItemClick`, which applies the same `isMemberSelectable` check.
                clickCover.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                // 上位者，不显示，高级移除
                if (!isMemberSelectable(member)) {
                    clickCover.setVisibility(View.GONE);
                    checkBox.setVisibility(View.GONE);
                }
                // 设置为选择状态
                if (isMemberSelected(member)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                clickCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleMemberSelection(member);
                    }
                });
            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        // A missing extra gives 0 for `homeId` and false for `deleteMode`, as `Bundle` defaults.
        homeId = bundle.getLong("homeId");
        deleteMode = bundle.getBoolean("deleteMode");
        // A cache hit sets `homeInfo` at once; otherwise it is set only when the controller calls
        // back, and a failure shows a toast and closes the screen.
        if (AldeRioCache.getInstance().isCached(homeId)) {
            homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
        } else {
            AldeRioController.getInstance().getInfo(homeId, new AldeRioController.InfoCallback() {
                @Override
                public void onInfoLoaded(AldeRioInfo info) {
                    homeInfo = info;
                }

                @Override
                public void onFailure() {
                    ToastUtil.showIn(self, "获取群成员信息失败");
                    finish();
                }
            });
        }
    }

    @Override
    protected void setupTopbar(final Topbar mTopbar) {
        // The menu button is shown only when the join flag is 1, which also enables the topbar's
        // right area.
        boolean monitorEdit = homeInfo.getJoinFlag() == 1;
        if (homeInfo.getPrivacy() == 0) {
            mTopbar.setTitleWithButtons(getMemberLabel() + " (" + homeInfo.getMemberList().size() + ")",
                    true, false, monitorEdit);
        } else {
            mTopbar.setTitleWithButtons(getMemberLabel() + " (" + homeInfo.getMemberList().size() + ")",
                    true, false, monitorEdit);
        }
        if (monitorEdit) {
            mTopbar.setImageButton(R.drawable.top_point_menu, 4);
        }
        mTopbar.setmListener(new com.calnonia.core.widget.view.Topbar.TopbarListener() {
            @Override
            public void onRightAreaClick(View imageView) {
                // In delete mode the right button acts as "完成" and asks for confirmation;
                // otherwise it opens the options menu.
                if (deleteMode) {
                    showDeleteConfirm();
                } else {
                    String optMenu[] = new String[]{};
                    // The menu differs by privacy only in wording; "移除" is added only for users
                    // above manager, so position 2 is reachable only by them.
                    if (homeInfo.getPrivacy() == 0) {
                        if (homeInfo.isAboveManager()) {
                            optMenu = new String[]{"邀请", "一键添加全部厅宾为好友", "移除"};
                        } else {
                            optMenu = new String[]{"邀请", "一键添加全部厅宾为好友"};
                        }
                    } else {
                        if (homeInfo.isAboveManager()) {
                            optMenu = new String[]{"邀请", "一键添加全部成员为好友", "移除"};
                        } else {
                            optMenu = new String[]{"邀请", "一键添加全部成员为好友"};
                        }
                    }
                    ListMenuDialog mListMenuDialog = new ListMenuDialog(self, optMenu);
                    mListMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseAdapter parent, int pos) {
                            // Position 0 invites friends to this room, 1 opens bulk friend-adding,
                            // and any other position (only "移除") enters delete mode.
                            if (pos == 0) {
                                Intent intent = new Intent(self, SelectFriendToCreateTalkGroupAct.class);
                                intent.putExtra("ARG_ROOM_ID", homeInfo.getId());
                                com.calnonia.ismpbc.helper.ActivityNavigator.start(self, intent);
                            } else if (pos == 1) {
                                openAddGuestToStableFriend();
                            } else {
                                enterDeleteMode();
                            }
                        }
                    });
                    mListMenuDialog.showAtBottom();
                }
            }

            @Override
            public void onLeftAreaClick(View imageView) {
                // The left button cancels delete mode when active and otherwise leaves the screen.
                if (deleteMode) {
                    exitDeleteMode();
                } else {
                    finish();
                }
            }

            @Override
            public void onCenterAreaClick(View v) {
            }
        });
    }

    private void openAddGuestToStableFriend() {
        // The target screen gets the room id and privacy so it can load and word its own guest
        // list.
        Intent intent = new Intent(self, SelectAddWatchRoomGuestToStableFriendAct.class);
        intent.putExtra("homeId", homeInfo.getId());
        intent.putExtra("privacy", homeInfo.getPrivacy());
        com.calnonia.ismpbc.helper.ActivityNavigator.start(self, intent);
    }

    private void toggleMemberSelection(AldeRioMember member) {
        boolean added = false;
        // Members are matched by `getAid`; the first match is removed, and if none matches the
        // member is added.
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (selectedMembers.get(i).getAid() == member.getAid()) {
                // 移除已经选中的
                selectedMembers.remove(i);
                added = true;
                break;
            }
        }
        if (!added) {
            selectedMembers.add(member);
        }
        Topbar mTopbar = viewRegistry.find(9000, Topbar.class);
        // The "完成" button is enabled only while at least one member is selected.
        mTopbar.setRightTextButtonEnabled(selectedMembers.size() != 0, self.getResources().getColor(R.color.public_blue_6a70f8));
        refreshData();
    }

    private void enterDeleteMode() {
        // Replaces the back and menu icons with "取消" and "完成" text buttons, makes the right area
        // unclickable, and starts with an empty selection.
        deleteMode = true;
        // 修改topbar
        Topbar mTopbar = viewRegistry.find(9000, Topbar.class);
        mTopbar.setTextButton("取消", 1);
        mTopbar.setTextButton("完成", 4);
        mTopbar.setRightAreaTextBtnClickable(false);

        selectedMembers.clear();
        refreshData();
    }

    private void exitDeleteMode() {
        // Restores the back and menu icons and re-enables the right area; the selection is left as
        // is and cleared on the next `enterDeleteMode`.
        deleteMode = false;
        // 修改topbar
        Topbar mTopbar = viewRegistry.find(9000, Topbar.class);
        mTopbar.setImageButton(R.drawable.top_goback_normal, 1);
        mTopbar.setImageButton(R.drawable.top_point_menu, 4);
        mTopbar.setRightAreaTextBtnClickable(true);

        refreshData();
    }

    private boolean isMemberSelected(AldeRioMember member) {
        // Linear search by `getAid`, run once for each bound row in delete mode.
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (selectedMembers.get(i).getAid() == member.getAid()) {
                return true;
            }
        }
        return false;
    }

    protected void showDeleteConfirm() {
        // The message lists at most three names joined by "、", then "等N人" when more are selected;
        // five picks A to E give "A、B、C等5人", and two give "A、B".
        int availableSelectedCount = selectedMembers.size();
        String tempTitle = "";
        for (int i = 0; i < Math.min(3, availableSelectedCount); i++) {
            tempTitle += selectedMembers.get(i).getNameConcernBackupConcernQuanNick(homeId);
            tempTitle += (i == Math.min(3, availableSelectedCount) - 1) ? "" : "、";
        }
        if (availableSelectedCount > 3) {
            tempTitle += "等" + availableSelectedCount + "人";
        }
        EditDialog.DialogBuilder mDialogBuilder = new EditDialog.DialogBuilder(self);
        mDialogBuilder.setMessage("确定要删除" + tempTitle + "？");
        mDialogBuilder.setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, View v) {
                // Confirming starts the server removal; the dialog itself keeps no state.
                removeSelectedMembers();
            }
        });
        mDialogBuilder.create().show();
    }

    // 在 onBackPressed 方法中处理返回键事件
    @Override
    public void onBackPressed() {
        // Back first leaves delete mode and only closes the screen when not selecting.
        if (deleteMode) {
            exitDeleteMode();
        } else {
            super.onBackPressed();
        }
    }

    // 在 onDestroy 方法中通知群组信息已更新
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `homeInfo` is still null if the async info load never returned; otherwise other screens
        // are told the room may have changed.
        if (homeInfo != null) {
            AldeRioController.getInstance().notifyGroupInfoUpdated(homeInfo.getId());
        }
    }

    //eventbus  接受消息广播
    @Override
    public void onEventMainThread(Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        // 群信息更新
        if ("com.calnonia.help.action.update.group.info".equals(action)) {
            // Updates are ignored while selecting, so the delete-mode topbar and list stay as they
            // are.
            if (deleteMode) {
                return;
            }
            long notifyID = intent.getLongExtra("roomId", 0);
            //notifyID==0 代表 全部有更新 需要刷新页面的
            if (notifyID == 0 || notifyID == homeInfo.getId()) {
                // Rebuilds the topbar, whose title, buttons and listener depend on `homeInfo`,
                // then reloads the members.
                Topbar mTopbar = viewRegistry.find(9000, Topbar.class);
                setupTopbar(mTopbar);
                loadMembers();
            }
        }
    }

    /**
     * Created once on first sort and reused; it reads `homeInfo` at compare time, so it always
     * uses the current creator id.
     */
    private Comparator<AldeRioMember> memberComparator;

    @Override
    public boolean onSortData(ArrayList<AldeRioMember> person_list) {
        // Order is creator first, then managers by `payTime` descending, then everyone else;
        // creator C, managers M1 (200) and M2 (100), and R1, R2 sort as C, M1, M2, R1, R2.
        if (memberComparator == null) {
            memberComparator = new Comparator<AldeRioMember>() {
                @Override
                public int compare(AldeRioMember person1, AldeRioMember person2) {
                    // 创建者排在最前
                    if (person1.getAccountId() == homeInfo.getCreatorAid()) {
                        return -1;
                    }
                    if (person2.getAccountId() == homeInfo.getCreatorAid()) {
                        return 1;
                    }
                    // 管理者处于创建者之后
                    if (person1.isManager() && !person2.isManager()) {
                        return -1;
                    }
                    if (!person1.isManager() && person2.isManager()) {
                        return 1;
                    }
                    // 管理者根据 payTime 降序排列
                    if (person1.isManager() && person2.isManager()) {
                        long person1Sn = person1.getPayTime();
                        long person2Sn = person2.getPayTime();
                        if (person1Sn > person2Sn) {
                            return -1;
                        } else if (person1Sn < person2Sn) {
                            return 1;
                        }
                        return 0;
                    }
                    // 普通成员排序
                    return 0;
                }
            };
        }
        // `Collections.sort` is stable, so members that compare equal keep the order the server
        // returned.
        Collections.sort(person_list, memberComparator);
        return true;
    }

    @Override
    protected void onItemClick(AldeRioMember person) {
        // Row taps only change selection in delete mode, and only for members this user may
        // remove.
        if (!deleteMode || !isMemberSelectable(person)) {
            return;
        }
        toggleMemberSelection(person);
    }

    private boolean isMemberSelectable(AldeRioMember member) {
        // A creator may select anyone but the creator; a user above manager may select anyone who
        // is not above manager; otherwise every member is selectable.
        if (homeInfo.isCreator()) {
            return !homeInfo.isCreator(member.getAccountId());
        } else if (homeInfo.isAboveManager()) {
            return !homeInfo.isAboveManager(member.getAccountId());
        }
        return true;
    }
}
