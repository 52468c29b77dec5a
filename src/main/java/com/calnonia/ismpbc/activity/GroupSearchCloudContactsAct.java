/*
 * Shows a searchable list of one room's members, split into sections, and opens a per-member
 * detail screen when a row is tapped. readIntentArgs resolves homeInfo from three caches before
 * anything else uses it. initData and pull-to-refresh both call loadMembers, whose success
 * callback refills the shared members list, stores it on homeInfo, and calls refreshData.
 * refreshData reads the data through getDataList, which sorts the list, and then sets the star
 * item on the side bar. buildSectionIndex turns the sorted order into section headers. A room-info
 * broadcast that matches this room sets up the topbar again and reloads the members.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.sidebar.QuickSideBarView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;

import analytics.Analytics;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe群内搜索
 */
public class GroupSearchCloudContactsAct extends AbsSearchablePersonListActivity<AldeRioMember> {

    /**
     * Read from the "homeId" extra, used for the member request, and forwarded to the detail
     * screen under the key "roomId".
     */
    private long roomId;
    /**
     * Dereferenced without null checks in the request callback, the title, the topbar and the
     * adapter, so all of these rely on readIntentArgs having set it.
     */
    private AldeRioInfo homeInfo;

    /**
     * The same list instance is given to the adapter, filled by the request callback and sorted in
     * place, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<AldeRioMember> members = new ArrayList<>();

    /**
     * Only forwarded to the detail screen; the title logic reads homeInfo.getPrivacy() instead.
     */
    private int privacy;
    /**
     * Created on the first sort and reused afterwards.
     */
    private Comparator<AldeRioMember> comparator;

    @Override
    protected void initData() {
        // The loading state ends here, and both request callbacks call stopLoading again when the
        // request finishes.
        hideLoading();
        loadMembers();
    }


    @Override
    public void afterContentSet() {
        // Needed for onEventMainThread to receive broadcasts; it is paired with the unregister
        // call in onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    protected void buildSectionIndex(List<AldeRioMember> datas) {
        if (sectionDecoration == null) {
            return;
        }
        if (datas == null) {
            return;
        }

        // Section keys are adapter positions, so the header count is added; with one header, the
        // member at data index 0 gets key 1.
        int offset = adapter.getHeaderLayoutCount();
        Map<Integer, String> sectionMap = new HashMap<>();
        String lastTitle = "";
        for (int i = 0; i < datas.size(); i++) {
            String title = "" + datas.get(i).getTopChar();
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            // All flagged members share one title whatever their initial, so they form a single
            // section, because sorting places them first.
            if (datas.get(i).isOftenFlagForDisplay()) {
                title = "星标好友";
            }
            // A header is added only where the title changes from the previous row; titles A, A, B
            // with offset 0 give {0: "A", 2: "B"}.
            if (lastTitle.equals("") || !lastTitle.equals(title)) {
                sectionMap.put(i + offset, title);
                lastTitle = title;
            }
        }

        sectionDecoration.setSectionTitles(sectionMap);
    }

    protected void loadMembers() {
        // The request is asynchronous, and both outcomes finish the pull-to-refresh animation and
        // stop loading.
        AldeRioApi.requestHomeMembers(roomId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object what, String url) {
                springView.onFinishFreshAndLoad();
                stopLoading();
            }

            @Override
            public void onSuccess(Object what, JSONObject object) {
                try {
                    // If there is no "list" array, members is left unchanged. Any exception while
                    // parsing is swallowed, so members can keep only the entries parsed before it,
                    // and the title is still updated.
                    JSONArray list = object.optJSONArray("list");
                    if (list != null) {
                        members.clear();
                        for (int i = 0; i < list.length(); i++) {
                            AldeRioMember member = AldeRioMember.homePersonJson(list.getJSONObject(i));
                            members.add(member);
                        }
                        // homeInfo receives the same list object; refreshData then reads it again
                        // through getDataList, which sorts it.
                        homeInfo.setMemberList(members);
                        refreshData();
                    }
                } catch (Exception ignored) {
                }
                // The title shows the member count, for example "全部成员 (12)" for twelve members.
                Topbar topbar = viewRegistry.findById(9000, Topbar.class);
                if (homeInfo.getPrivacy() == 0) {
                    topbar.setTitle(getTitleText() + " (" + homeInfo.getMemberList().size() + ")");
                } else {
                    topbar.setTitle(getTitleText() + " (" + homeInfo.getMemberList().size() + ")");
                }
                springView.onFinishFreshAndLoad();
                stopLoading();
            }
        });
    }

    /**
     * A privacy value of 6 selects the first label; every other value gives the second.
     */
    protected String getTitleText() {
        if (homeInfo.getPrivacy() == 6) {
            return "群成员";
        }
        return "全部成员";
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        getSideBar().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder holder, AldeRioMember data, CheckBox checkBox) {
        adapter.setSingleSelection(true);
        return true;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder holder, AldeRioMember contact, ImageView logoView) {
        CusPersonLogoView cusPersonLogoView = (CusPersonLogoView) holder.getView(R.id.cus_person_logo);
        if (cusPersonLogoView == null) {
            return false;
        }

        if (logoView != null) {
            // The plain logo is set to INVISIBLE rather than GONE, so it keeps its space while the
            // custom logo view is drawn in its place.
            logoView.setVisibility(View.INVISIBLE);
        }

        cusPersonLogoView.setVisibility(View.VISIBLE);
        cusPersonLogoView.loadLogoWithType(contact.getId(), contact, contact.getLogo(), 1);

        return true;
    }


    @Override
    public boolean onFillingName(BaseViewHolder holder, AldeRioMember object, TextView textView) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder holder, AldeRioMember object, ImageView imageView) {
        return true;
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder holder, AldeRioMember object, TextView textView) {
        return true;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder holder, AldeRioMember object, AldeRioMember prevObject, TextView tvTopChar) {
        View lineTop = holder.getView(R.id.line_top);
        View lineBottom = holder.getView(R.id.line_bottom);
        if (lineTop == null || lineBottom == null) {
            return false;
        }
        // This converts the adapter position into a data index by removing the header rows.
        int pos = holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
        // The top divider is hidden at each section start: the first row, a change of initial, or
        // a change of flag. The XOR is true when exactly one of the two rows is flagged; for
        // example, a flagged 'B' followed by an unflagged 'B' hides the divider.
        if (prevObject == null || pos == 0 || prevObject.getTopChar() != object.getTopChar() || prevObject.isOftenFlagForDisplay() ^ object.isOftenFlagForDisplay()) {
            lineTop.setVisibility(View.GONE);
        } else {
            lineTop.setVisibility(View.VISIBLE);
        }
        lineBottom.setVisibility(View.GONE);

        return true;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder holder, AldeRioMember member, ImageView ivLogoBottomIcon) {
        return true;
    }

    @Override
    protected void onItemClick(AldeRioMember member) {
        // The detail screen reads accountId, roomId and privacy. The member object itself goes
        // under the key "homeInfo".
        Intent intent = new Intent(self, GroupSearchCloudContactsDetailAct.class);
        intent.putExtra("accountId", member.getAccountId());
        intent.putExtra("homeInfo", member);
        intent.putExtra("roomId", roomId);
        intent.putExtra("privacy", privacy);
        startActivity(intent);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        // Pulling down requests the members again; load-more does nothing.
        springView.setHeader(new SpringHeaderView(self));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadMembers();
            }

            @Override
            public void onLoadmore() {

            }
        });
    }

    @Override
    protected ArrayList<AldeRioMember> getDataList() {
        // The list is sorted in place before it is returned, so every data refresh sees the sorted
        // order.
        onSortData(members);
        return members;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.calnonia.help.action.update.group.info".equals(intent.getAction())) {// 群信息更新的广播
            long groupId = intent.getLongExtra("roomId", 0);
            // A missing extra reads as 0, and that is treated as applying to this room as well.
            if (groupId == 0 || groupId == homeInfo.getId()) {
                Topbar topbar = viewRegistry.findById(9000, Topbar.class);
                setupTopbar(topbar);
                loadMembers();
            }
        }
    }

    @Override
    public boolean onSortData(ArrayList<AldeRioMember> datas) {
        if (null == comparator) {
            comparator = new Comparator<AldeRioMember>() {
                @Override
                public int compare(AldeRioMember member1, AldeRioMember member2) {
                    // Flagged members come before unflagged ones, whatever their initials.
                    if (member1.isOftenFlagForDisplay() && !member2.isOftenFlagForDisplay())
                        return -1;
                    if (!member1.isOftenFlagForDisplay() && member2.isOftenFlagForDisplay())
                        return 1;

                    // 非字母的topchar排在字母之后
                    if ((member1.getTopChar() < 'A' || member1.getTopChar() > 'Z')
                            && (member2.getTopChar() >= 'A' && member2.getTopChar() <= 'Z')) {
                        // Only the uppercase range A–Z counts as a letter, so any other initial,
                        // lowercase included, sorts after the letters.
                        return 1;
                    }
                    if ((member2.getTopChar() < 'A' || member2.getTopChar() > 'Z')
                            && (member1.getTopChar() >= 'A' && member1.getTopChar() <= 'Z')) {
                        return -1;
                    }

                    // Within the same group, initials are ordered by character code; 'B' against
                    // 'C' gives -1. Ties return 0, and because Collections.sort is stable, tied
                    // members keep the server's order.
                    if (member1.getTopChar() > member2.getTopChar()) {
                        return 1;
                    } else if (member1.getTopChar() < member2.getTopChar()) {
                        return -1;
                    }
                    return 0;
                }
            };
        }
        // This sorts the members field, not the list that was passed in.
        Collections.sort(members, comparator);
        return false;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        // Lookup order is AldeRioCache, then AldeRioController, then
        // EntityCacheController. If all miss, the screen finishes, because homeInfo is used below
        // without null checks.
        roomId = bundle.getLong("homeId");
        privacy = bundle.getInt("privacy");
        // A cache hit skips the controller and entity cache lookups entirely.
        if (AldeRioCache.getInstance().isCached(roomId)) {
            homeInfo = AldeRioCache.getInstance().getCachedInfo(roomId);
        } else {
            AldeRioInfo cachedInfo = AldeRioController.getInstance().findInfo(roomId);
            if (cachedInfo != null) {
                homeInfo = cachedInfo;
            } else {
                homeInfo = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, roomId);
            }
            if (homeInfo == null) {
                ToastUtil.show("获取群成员信息失败");
                forceFinish();
            }
        }
    }

    @Override
    protected NormalPersonAdapter<AldeRioMember> createAdapter() {
        // The adapter wraps the members list itself, so in-place updates to the list show up on
        // notify.
        return new MemberAdapter(self, members);
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        if (homeInfo.getPrivacy() == 0) {
            topbar.setTitleWithButtons(getTitleText(), true, false, false);
        } else {
            topbar.setTitleWithButtons(getTitleText(), true, false, false);
        }

        // Only the right-hand text is set; both the left and right buttons close the screen.
        topbar.setButtonTexts("", "", "取消");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onClickLeft(View leftView) {
                finish();
            }

            @Override
            public void onClickRight(View rightView) {
                finish();
            }

            @Override
            public void onClickCenter(View centerView) {
            }
        });
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        for (int i = 0; i < members.size(); i++) {
            CloudContact contact = members.get(i);
            // The loop stops at the first member with either flag equal to 1 and shows the star
            // item; if no member matches, the item is hidden.
            if (contact.getOftenFriendFlag() == 1 || contact.getOftenFansFriendFlag() == 1) {
                ((QuickSideBarView) getSideBar()).showStarItem();
                return;
            }
        }
        ((QuickSideBarView) getSideBar()).hideStarItem();
    }

    /** Leaves any search, then shows the whole list again. */
    protected void reloadList() {
        exitSearchMode();
        refreshData();
    }


    /**
     * Adds the custom avatar, its role cover and an avatar click handler on top of the base person
     * row.
     */
    private class MemberAdapter extends NormalPersonAdapter<AldeRioMember> {

        public MemberAdapter(Context context, ArrayList<AldeRioMember> sourceDataList) {
            super(context, sourceDataList);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioMember item) {
            super.convert(helper, item);
            final AldeRioMember member = item;

            final CusPersonLogoView cusPersonLogoView = helper.getView(R.id.cus_person_logo);
            cusPersonLogoView.bindContact(member);
            // The cover role comes from the room's privacy value and its creator account id.
            cusPersonLogoView.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));

            ImageView logoView = helper.getView(R.id.logo);
            logoView.setVisibility(View.INVISIBLE);

            // A tap on the avatar logs an analytics event and opens the member's person page; a
            // tap on the row opens the detail screen instead.
            cusPersonLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().onEvent("clk_home_IM_avatar");

                    long memberAccountId = member.getAccountId();
                    ActivityNavigator.openPersonPageById(context, memberAccountId, 0L, "1", 1);
                }
            });
        }
    }
}
