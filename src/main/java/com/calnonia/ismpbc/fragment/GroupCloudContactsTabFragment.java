/*
 * Shows the signed-in user's contact list: a header of shortcut entries with unread badges and
 * follow and fan counts, then friends sorted with starred copies first, A–Z initials next, and any
 * other initials last. reloadContacts fills the shared contacts list from the locally cached
 * friend map, refreshes, and then calls loadCloudContacts, which replaces the list with the
 * server's friends, appends starred clones, refreshes again and saves the map on a background
 * thread. The loading and pendingReload flags let only one request run at a time: a reload asked
 * for during a request is replayed after that request succeeds. Event-bus handlers, registered in
 * onViewReady and unregistered in onCleanup, refresh badges, counts, the mood icon, the avatar and
 * the list.
 */
package com.calnonia.ismpbc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.sidebar.QuickSideBarView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.ContactLabelSettingAct;
import com.calnonia.ismpbc.activity.FindWhatYouWantAct;
import com.calnonia.ismpbc.activity.GroupAddFriendFansActivity;
import com.calnonia.ismpbc.activity.HomeMyselfAct;
import com.calnonia.ismpbc.activity.NewFansListAct;
import com.calnonia.ismpbc.activity.NewFriendListAct;
import com.calnonia.ismpbc.activity.SameFriendListAct;
import com.calnonia.ismpbc.activity.StableFriendRecommendActivity;
import com.calnonia.ismpbc.activity.TalkGroupListAct;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.imcache.helper.JumpHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.view.SelectHeartDialog;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.JsonUtils;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtils;

import app.account.BaseApplication;
import app.fragment.PersonListFragment;
import app.task2.IntAsyncTask;
import app.task2.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Person list over cloud contacts that also listens to the multi-function top bar, whose button 16
 * opens the add friend/fans screen.
 */
public class GroupCloudContactsTabFragment extends PersonListFragment<CloudContact>
        implements TopBarForMultiFunc.ButtonListener {
    /**
     * Created on the first sort and reused for every sort after that.
     */
    private Comparator<CloudContact> contactComparator;
    /**
     * Working list shared by sorting, section headers and row filling; it holds the base entries
     * plus the starred clones added by addOftenContacts, so a starred friend appears twice.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<>();
    /**
     * Looked up by a contact's mobile number when a row is filled; a missing key hides the
     * address-book name line.
     */
    protected HashMap<String, Contact> localContacts = new HashMap<>();

    /**
     * Inflated in initHeaderViews and hidden while search text is present.
     */
    private ViewGroup headerView;
    private CusRedPointView recommendRedPoint;
    private CusRedPointView newFriendRedPoint;
    private TextView followCountView;
    private TextView fansCountView;
    /**
     * Shows "+N" for the unread count next to the fan count, or is hidden when N is zero or less.
     */
    private TextView fansPlusCountView;

    /**
     * Assigned in onSetupData; updateMoodIcon returns early while it is still null.
     */
    private TopBarForMultiFunc topBar;

    @Override
    public void onCleanup() {
        // Pairs with the register call in onViewReady, so events stop reaching this fragment after
        // cleanup.
        eventBus.unregister(this);
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initArguments(Bundle args) {
    }

    @Override
    public void onButtonClick(int buttonId) {
        // Matches the single right button id given to the top bar in onSetupData; other ids are
        // ignored here.
        if (buttonId == 16) {
            Intent intent = new Intent(activity, GroupAddFriendFansActivity.class);
            ActivityNavigator.startActivity(activity, intent);
        }
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        // Sorts the shared list in place and returns that same instance, so callers get the sorted
        // list.
        this.onSortData(contacts);
        return contacts;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_abs_person_list_for_dynamic_blur;
    }

    @Override
    protected NormalPersonAdapter<CloudContact> createAdapter() {
        // Falls back to an empty list so the adapter is never built on null.
        ArrayList<CloudContact> data = getDataList();
        if (null == data) {
            data = new ArrayList<>();
        }
        return new CloudContactAdapter(activity, data);
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        // This topbar is detached from its parent at the end of this method; the
        // TopBarForMultiFunc added in onSetupData is the bar that stays in the layout.
        topbar.setTitle("通讯录");
        topbar.setButtonsVisible(true, false, true);
        topbar.setRightButtonIcon(R.drawable.topbar_add_friend, Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finishFragmentActivity();
            }

            @Override
            public void onRightClick(View v) {
                // When the invite-code dialog is shown (true), navigation is skipped; the new
                // friend, new fans and add button handlers use the same guard.
                if (BaseApplication.getInstance().showInviteCodeDialog(activity)) {
                    return;
                }
                Intent intent = new Intent(activity, GroupAddFriendFansActivity.class);
                ActivityNavigator.startActivity(activity, intent);
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        // 将Topbar从界面中分离出来
        ViewGroup parent = (ViewGroup) topbar.getParent();
        parent.removeView(topbar);
    }

    @Override
    protected void setupAdapter() {
        // Order matters: contacts are filled first, then handed to the adapter, and the header is
        // built before the parent setup; initHeaderViews dereferences the adapter, so it must
        // already exist here.
        reloadContacts();
        refreshAdapterData();
        initHeaderViews();
        super.setupAdapter();
    }

    private void refreshAdapterData() {
        // Before the adapter exists the list reaches it through createAdapter instead.
        if (null != adapter) {
            adapter.setData(contacts);
        }
    }

    private void initHeaderViews() {

        // Rows get a 15dp item margin and a small 36dp logo style before the header is added.
        RecyclerViewUtil.setItemMargin(activity, adapter, ScreenUtil.dp2px(activity, 15.0F));
        adapter.setLogoDp(36);
        adapter.setSmallStyle(true);

        // List 的 HeaderView
        headerView = (ViewGroup) LayoutInflater.from(activity).inflate(
                R.layout.header_contact_list_fragment, null);
        // 根LinearLayout
        LinearLayout headerRoot = headerView.findViewById(R.id.header_root);
        // 将布局加入到adapter中
        adapter.addHeaderView(headerView);
        // Called once the header is attached, so the empty-state icon stays hidden even while
        // contacts is still empty.
        hideEmptyIcon();

        // 好友推荐
        headerView.findViewById(R.id.friend_recommend).setOnClickListener(v -> {
            Intent intent = new Intent(activity, StableFriendRecommendActivity.class);
            ActivityNavigator.startActivity(activity, intent);
        });
        recommendRedPoint = headerView.findViewById(R.id.red_point_recommend_friend);
        // Fills the badge found just above with the current unread count.
        updateRecommendCount();

        // 查找
        headerView.findViewById(R.id.find_what_you_want).setOnClickListener(v -> {
            Intent intent = new Intent(activity, FindWhatYouWantAct.class);
            ActivityNavigator.startActivity(activity, intent);
        });

        // 新的朋友
        headerView.findViewById(R.id.new_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().showInviteCodeDialog(activity)) {
                    return;
                }
                Intent intent = new Intent(activity, NewFriendListAct.class);
                ActivityNavigator.startActivity(activity, intent);
            }
        });
        newFriendRedPoint = headerView.findViewById(R.id.red_point_new_friend);
        // Needs newFriendRedPoint assigned on the line above, because the update posts to that
        // view.
        updateNewFriendCount();

        // 新的粉丝
        headerView.findViewById(R.id.new_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().showInviteCodeDialog(activity)) {
                    return;
                }
                Intent intent = new Intent(activity, NewFansListAct.class);
                ActivityNavigator.startActivity(activity, intent);
            }
        });
        CusRedPointView newFansRedPoint = headerView.findViewById(R.id.red_point_new_fans);
        updateNewFansCount();

        // 我的关注人
        headerView.findViewById(R.id.my_follow_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPrefUtils.getIntPref(activity, "GroupCloudContactsTabFragment_SP_MY_FOLLOW_NUM", "KEY_MY_FOLLOW_NUM", 0);
                // Opens the follow list (type 1) for the current user id; the fans frame below
                // uses type 2.
                JumpHelper.openFollowFansList(activity, BaseApplication.getInstance().getUserId(), 1, 0);
            }
        });
        followCountView = headerView.findViewById(R.id.follow_count);
        updateFollowCount(true);


        View myFansFrameView = headerView.findViewById(R.id.my_fans_frame);
        // The fans frame is hidden, but its count views are still found and updated below.
        myFansFrameView.setVisibility(View.GONE);
        // 我的粉丝
        myFansFrameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPrefUtils.getIntPref(activity, "GroupCloudContactsTabFragment_SP_MY_FOLLOW_NUM", "KEY_MY_FANS_NUM", 0);
                JumpHelper.openFollowFansList(activity, BaseApplication.getInstance().getUserId(), 2, 0);
            }
        });
        fansCountView = headerView.findViewById(R.id.fans_count);
        fansPlusCountView = headerView.findViewById(R.id.fans_plus_count);
        // Passing true first requests the profile, then redraws from the stored value.
        updateFansCount(true);



        // 群组
        headerView.findViewById(R.id.home_list).setOnClickListener(v -> {
            Intent intent = new Intent(activity, TalkGroupListAct.class);
            // The group list screen is opened with KEY_MODE set to 1.
            intent.putExtra("KEY_MODE", 1);
            ActivityNavigator.startActivity(activity, intent);
        });

        // 标签
        headerView.findViewById(R.id.label).setOnClickListener(v -> {
            Intent intent = new Intent(activity, ContactLabelSettingAct.class);
            ActivityNavigator.startActivity(activity, intent);
        });

        // 共同好友
        headerView.findViewById(R.id.same_friend).setOnClickListener(v -> {
            Intent intent = new Intent(activity, SameFriendListAct.class);
            ActivityNavigator.startActivity(activity, intent);
        });
    }

    /**
     * With fetchRemote true, requests the profile, stores its fan count in preferences and calls
     * itself with false on both success and failure, so the labels are always drawn from the
     * stored value. With false, it shows the stored count minus the unread count and shows the
     * unread count as "+N". Example: stored 12, unread 3 gives "9" and "+3"; stored 2, unread 5
     * clamps the count to "0" and shows "+5".
     */
    private void updateFansCount(boolean fetchRemote) {
        if (fetchRemote) {
            AldeRioApi.requestProfile(BaseApplication.getInstance().getUserId(), new GroupController.GroupCallback() {
                @Override
                public void onSuccess(Object reqData, JSONObject response) {
                    // Reads the profile object under the "profile" key of the response.
                    CloudContact profile = CloudContact.toCloudContact(response, "profile");
                    int fansCount = profile.getFansCount();
                    // Written under the same file and key that the display branch reads below.
                    SharedPrefUtils.putIntPref(BaseApplication.getInstance(), "GroupCloudContactsTabFragment_SP_MY_FOLLOW_NUM", "KEY_MY_FANS_NUM", fansCount);
                    updateFansCount(false);
                }

                @Override
                public void onFailure(Object reqData, String reasonMsg) {
                    updateFansCount(false);
                }
            });
        } else {

            int followCount = SharedPrefUtils.getIntPref(activity, "GroupCloudContactsTabFragment_SP_MY_FOLLOW_NUM", "KEY_MY_FANS_NUM", 0);
            // Unread count kept by the assistant controller under key 210001; it is subtracted
            // from the total and shown separately.
            int point = QuanAssistantController.getInstance().getUnreadCount(210001);
            int count = followCount - point;
            if (count < 0) {
                count = 0;
            }

            if (fansCountView != null) {
                fansCountView.setText(count + "");
            }

            if (fansPlusCountView != null) {
                if (point > 0) {
                    fansPlusCountView.setVisibility(View.VISIBLE);
                    fansPlusCountView.setText("+" + point);
                } else {
                    fansPlusCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the cached follow count at once. The remote request is given a null callback, so its
     * result does not come back through this method; the label changes again when the follow-count
     * intent arrives and calls this with false.
     */
    private void updateFollowCount(boolean fetchRemote) {
        int followCount = SharedPrefUtils.getIntPref(activity, "GroupCloudContactsTabFragment_SP_MY_FOLLOW_NUM", "KEY_MY_FOLLOW_NUM", 0);
        if (followCountView != null) {
            followCountView.setText(followCount + "");
        }
        if (fetchRemote) {
            AldeRioApi.requestFollowCount(BaseApplication.getInstance().getUserId(), null);
        }
    }

    private void updateNewFriendCount() {
        // 刷新新的好友数量
        QuanAssistantController controller = QuanAssistantController
                .getInstanceFor(BaseApplication.getInstance().getUserId());
        // Uses the controller instance for the current user id, whereas the other badge updates
        // use getInstance().
        final int point = controller.getUnreadCount(210002);

        // Posting to the view's queue runs setCurrentCount on the UI thread whatever thread calls
        // this, such as the task started in onEventMainThread.
        newFriendRedPoint.post(new Runnable() {
            @Override
            public void run() {
                newFriendRedPoint.setCurrentCount(point);
            }
        });

    }

    private void updateNewFansCount() {

    }

    private void updateRecommendCount() {
        final int point = QuanAssistantController.getInstance().getUnreadCount(210009);

        //设置view
        recommendRedPoint.post(new Runnable() {
            @Override
            public void run() {
                recommendRedPoint.setCurrentCount(point);
            }
        });
    }

    @Override
    protected void onAdapterReady() {
        // The decoration is added before the first refresh so that headerDecoration exists when
        // section letters are computed.
        addHeaderDecoration();
        refreshList();
    }

    @Override
    protected void refreshList() {
        // After the parent refresh, the list is scanned; the first row with either often flag
        // shows the star letter on the side bar and ends the scan, otherwise the star letter is
        // hidden.
        super.refreshList();
        // 有星标好友时侧边栏显示星标入口
        for (int i = 0; i < contacts.size(); i++) {
            CloudContact contact = contacts.get(i);
            if (contact.getOftenFriendFlag() == 1 || contact.getOftenFansFriendFlag() == 1) {
                ((QuickSideBarView) getSideBar()).showStarLetter();
                return;
            }
        }
        ((QuickSideBarView) getSideBar()).hideStarLetter();
    }

    // 更新表头
    @Override
    protected void updateHeaderLetters(List<CloudContact> data) {
        // Builds a map from adapter position to section label, offset by the header count. Every
        // row marked for starred display gets the starred label. Example: one header and rows
        // starred A, starred B, plain A, plain B give {1: starred label, 3: "A", 4: "B"}.
        if (headerDecoration != null) {
            if (data == null) {
                return;
            }
            int headerLayoutCount = adapter.getHeaderLayoutCount();
            HashMap<Integer, String> sections = new HashMap<>();
            String lastSection = "";
            for (int i = 0; i < data.size(); i++) {
                // Concatenating with "" turns the char initial into a one-character string.
                String section = "" + data.get(i).getTopChar();
                if (!TextUtils.isEmpty(section)) {
                    if (data.get(i).isOftenFlagForDisplay()) {
                        section = "星标好友";
                    }
                    // A label is recorded only where it differs from the previous row's label, so
                    // each run of equal labels gets one section start.
                    if (lastSection.equals("") || !lastSection.equals(section)) {
                        sections.put(i + headerLayoutCount, section);
                        lastSection = section;
                    }
                }
            }
            headerDecoration.setSections(sections);
        }
    }

    @Override
    protected void onItemSelected(CloudContact item) {
    }

    @Override
    protected void onSearchTextChanged(EditText editText, CharSequence s) {
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView iv) {
        return false;
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder helper, CloudContact item, TextView tv) {
        // 地址簿名称
        String mobile = item.getMobile();
        // The row's mobile number is the key into the address-book map.
        Contact contact = localContacts.get(mobile);
        if (null != contact) {
            tv.setVisibility(View.VISIBLE);
            // 地址簿名称
            tv.setText(contact.getLocalContact().getName());
        } else {
            tv.setVisibility(View.GONE);
        }
        // Returns true in both branches, having set the content text's visibility itself.
        return true;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact item, ImageView iv) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact item, ImageView iv) {
        // Prefers the custom logo view when the row layout has one, making the plain ImageView
        // INVISIBLE so it keeps its space; returns false when the layout lacks the custom view.
        CusPersonLogoView personLogoView = helper.getView(R.id.cus_person_logo);
        if (null != personLogoView) {
            if (null != iv) {
                iv.setVisibility(View.INVISIBLE);
            }
            personLogoView.setVisibility(View.VISIBLE);
            personLogoView.loadLogoWithType(item.getId(), item, item.getLogo(), 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox checkBox) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact item, CloudContact lastItem, TextView tv) {
        View line_top = helper.getView(R.id.line_top);
        View line_bottom = helper.getView(R.id.line_bottom);
        if (line_top != null && line_bottom != null) {
            // Position within the data list, with header rows removed.
            int position = helper.getAdapterPosition() - adapter.getHeaderLayoutCount();
            int isTopVisible = View.GONE;

            // The top line shows only when the previous row has the same initial and both rows are
            // starred or both are not (XOR false). Example: previous starred A and current plain A
            // gives XOR true, so the line stays hidden and marks the start of the A section.
            // Position 0 never shows it.
            if (lastItem != null && position != 0 && lastItem.getTopChar() == item.getTopChar()) {
                if (!(lastItem.isOftenFlagForDisplay() ^ item.isOftenFlagForDisplay())) {
                    isTopVisible = View.VISIBLE;
                }
            }

            line_bottom.setVisibility(View.GONE);
            // Only the last data row gets a bottom line: with 1 header and 5 contacts that is
            // adapter position 1 + 5 - 1 = 5.
            if (helper.getAdapterPosition() == adapter.getHeaderLayoutCount() + contacts.size() - 1) {
                line_bottom.setVisibility(View.VISIBLE);
            }
            line_top.setVisibility(isTopVisible);
            return true;
        }
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact item, ImageView logoIv) {
        return false;
    }

    @Override
    public void bindSearchInput() {
        super.bindSearchInput();
    }

    @Override
    protected void updateSearchState() {
        super.updateSearchState();
        // 顶上的TIPS
        if (null != headerView) {
            // The header is hidden while search text is present and shown again when it is
            // cleared.
            if (hasSearchText)
                headerView.setVisibility(View.GONE);
            else
                headerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefreshTick() {
        super.onRefreshTick();
    }

    @Override
    protected void onSetupData() {
        // 覆写原布局为磨砂白
        rootView.findViewById(R.id.abs_top_shadow).setVisibility(View.GONE);
        rootView.findViewById(R.id.abs_top_line).setVisibility(View.GONE);
        viewFinder.findView(9998).setBackgroundResource(R.color.white);
        // The side bar is forced visible and its right margin grows by 9dp; requestLayout applies
        // the changed params.
        getSideBar().setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) getSideBar().getLayoutParams()).rightMargin += ScreenUtil.dp2px(activity, 9.0F);
        getSideBar().requestLayout();

        ViewGroup bt_root = (ViewGroup) rootView.findViewById(R.id.block_touch_root);
        // The search bar view, looked up by id 9001; the add button is placed in its parent.
        View search_par = viewFinder.findView(9001);

        // 需要代码处理添加
        //增加右上角的图标
        ImageView addBtn = new ImageView(activity);
        RelativeLayout.LayoutParams addBtnLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addBtn.setLayoutParams(addBtnLayoutParams);
        // This id is what the search bar's LEFT_OF rule refers to further down.
        addBtn.setId(R.id.book_add_btn);
        addBtn.setImageResource(R.drawable.topbar_add_friend);
        addBtn.setPadding(ScreenUtil.dp2px(activity, 3.0F), ScreenUtil.dp2px(activity, 5.0F), ScreenUtil.dp2px(activity, 15.0F), ScreenUtil.dp2px(activity, 5.0F));
        ((ViewGroup) search_par.getParent()).addView(addBtn);

        View shadowView = LayoutInflater.from(activity).inflate(R.layout.layout_top_shadow, null);
        RelativeLayout.LayoutParams shadowLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts the shadow directly below the search bar.
        shadowLayoutParams.addRule(RelativeLayout.BELOW, R.id.search_parent);
        shadowView.setLayoutParams(shadowLayoutParams);
        bt_root.addView(shadowView);

        RelativeLayout.LayoutParams searchParamas = (RelativeLayout.LayoutParams) search_par.getLayoutParams();
        // Keeps the search bar from overlapping the add button on the right.
        searchParamas.addRule(RelativeLayout.LEFT_OF, R.id.book_add_btn);
        search_par.requestLayout();

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (BaseApplication.getInstance().showInviteCodeDialog(activity)) {
                    return;
                }

                Intent intent = new Intent(activity, GroupAddFriendFansActivity.class);
                ActivityNavigator.startActivity(activity, intent);
            }
        });
        // The button is built and wired but left hidden; adding friends is reached through the top
        // bar's button 16.
        addBtn.setVisibility(View.GONE);

        topBar = new TopBarForMultiFunc(getContext());
        topBar.setVisibility(View.VISIBLE);
        topBar.setId(R.id.topbar);
        // Index 0 makes the top bar the first child of the root.
        bt_root.addView(topBar, 0);

        topBar.setTitleList("通讯录");
        // Button 16 opens the add screen in the listener below; the listener also finishes the
        // activity for id 99.
        topBar.setRightButtons(new int[]{16});
        topBar.layoutTitleLeft();
        topBar.setLogoStyle(0);

        topBar.setLogoUrl(BaseApplication.getInstance().getLogo2());
        // Must come after topBar is assigned, or updateMoodIcon returns without doing anything.
        updateMoodIcon();

        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {

            @Override
            public void onTitleClick(int position) {

            }

            @Override
            public void onButtonClick(int buttonId) {
                if (buttonId == 16) {

                    Intent intent = new Intent(activity, GroupAddFriendFansActivity.class);
                    ActivityNavigator.startActivity(activity, intent);
                }
                if (buttonId == 99) {
                    finishActivity();
                }
            }

            @Override
            public void onLogoClick() {
                Intent intent = new Intent(activity, HomeMyselfAct.class);
                activity.startActivity(intent);
            }

            @Override
            public void onMoodClick() {
                new SelectHeartDialog(activity).show();
            }
        });

    }

    /**
     * A feeling string such as "3:happy" is split at the colon: the part before it selects the
     * drawable icon_person_heart_small_3, and the part after it is shown as marquee text with the
     * feeling time. Because of the -1 limit, "3:" yields an empty marquee, and "3:a:b" yields "a".
     * Without a colon the whole string names the drawable and no marquee is shown. An empty
     * feeling changes nothing.
     */
    public void updateMoodIcon() {
        if (topBar == null) {
            return;
        }
        CloudContact me = BaseApplication.getInstance().getContact2();
        if (StringUtils.isNotEmpty(me.getFeeling())) {
            if (me.getFeeling().contains(":")) {
                topBar.getMoodView().setImageResource(
                        getResources().getIdentifier("icon_person_heart_small_" + me.getFeeling().split(":")[0],
                                "drawable", activity.getPackageName()));
                String moodInfo = me.getFeeling().split(":", -1)[1];
                long moodTime = me.getFeelingTime();
                topBar.showMarquee(moodInfo, moodTime, false);
            } else {
                topBar.getMoodView()
                        .setImageResource(getResources().getIdentifier("icon_person_heart_small_" + me.getFeeling(),
                                "drawable", activity.getPackageName()));
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEventMainThread(EventMessage message) {
        // Type 101 refreshes all badge counts inside a task; each badge update posts its view
        // change to the UI thread.
        if (101 == message.getType()) {
            // 刷新红点数量
            IntAsyncTask.builder(null).addTask(new Task() {
                @Override
                public int run() {
                    updateRecommendCount();
                    updateNewFriendCount();
                    updateNewFansCount();
                    return 0;
                }
            }).execute();
        }
    }

    @Override
    public void onEventMainThread(ProfileUpdateEvent event) {
        super.onEventMainThread(event);
        if (event == null) {
            return;
        }
        // Type 105 is the only profile event type that redraws the mood icon here.
        if (event.getType() == 105) {
            updateMoodIcon();
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (null == intent)
            return;

        if ("com.calnonia.action.ACTION_CHANGE_HEART".equals(intent.getAction())) {
            updateMoodIcon();
        }

        if ("GroupCloudContactsTabFragment_EVENT_UPDATE_FANS_NUM".equals(intent.getAction())) {
            // The "update" extra defaults to false, which redraws from the stored count without a
            // request.
            boolean fetchRemote = intent.getBooleanExtra("update", false);
            updateFansCount(fetchRemote);
        }

        if ("com.calnonia.action.update.my.profile".equals(intent.getAction())) {
            // The avatar is reloaded from the current contact's logo.
            topBar.setLogoUrl(BaseApplication.getInstance().getContact2().getLogo());
        }

        if ("GroupCloudContactsTabFragment_EVENT_UPDATE_FOLLOW_NUM".equals(intent.getAction())) {
            // False redraws only the cached value, which is why this intent needs no further
            // request.
            updateFollowCount(false);
        }

        if ("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE"
                .equals(intent.getAction())) {
            try {
                // Exceptions thrown by a reload are caught here and the handler returns normally.
                reloadContacts();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sorts this.contacts, which getDataList also passes in, and always returns false. Order:
     * starred-display rows first, then rows whose initial is 'A' to 'Z', then any other initial,
     * with ties broken by char value. Example: initials plain '#', plain 'B', starred 'C', plain
     * 'A' sort to C (starred), A, B, #.
     */
    @Override
    public boolean onSortData(ArrayList<CloudContact> data) {
        if (null == contactComparator) {
            contactComparator = new Comparator<CloudContact>() {
                @Override
                public int compare(CloudContact l, CloudContact r) {
                    if (l.isOftenFlagForDisplay() && !r.isOftenFlagForDisplay())
                        return -1;
                    if (!l.isOftenFlagForDisplay() && r.isOftenFlagForDisplay())
                        return 1;

                    if ((l.getTopChar() >= 'A' && l.getTopChar() <= 'Z') &&
                            (r.getTopChar() < 'A' || r.getTopChar() > 'Z'))
                        return -1;

                    if ((r.getTopChar() >= 'A' && r.getTopChar() <= 'Z') &&
                            (l.getTopChar() < 'A' || l.getTopChar() > 'Z'))
                        return 1;

                    // Equal initials compare as 0; Collections.sort is stable, so rows with the
                    // same initial keep the order they were added in.
                    if (l.getTopChar() > r.getTopChar())
                        return 1;
                    else if (l.getTopChar() < r.getTopChar())
                        return -1;
                    else
                        return 0;
                }
            };
        }
        // Collections.sort reorders contacts in place.
        Collections.sort(contacts, contactComparator);
        return false;
    }

    /**
     * If a request is already running, only marks a pending reload, which the success path
     * replays. Otherwise it shows the cached friend map at once, then starts the server request.
     */
    protected void reloadContacts() {
        if (loading) {
            pendingReload = true;
            return;
        }
        loading = true;

        // 已经在本地的云通讯录显示首页
        contacts.clear();

        // The friend map stored locally by the last successful request; when it is null the list
        // stays empty until the server answers.
        HashMap<Long, CloudContact> friendMap = ContactHelper.getFriendMap(BaseApplication.getInstance());
        if (null != friendMap) {
            contacts.addAll(friendMap.values());
            addOftenContacts();
        }

        refreshList();

        // 请求加载联系人数据
        this.loadCloudContacts(null, null);
    }

    /**
     * Clones every friend that has the friend flag with the often-friend flag, or the fans-friend
     * flag with the often-fans-friend flag, marks the clone for starred display, and appends it
     * after the loop. The display flag is set on the object returned by simplyClone, and that
     * object goes into the list, so the starred section sorts to the top while the base entries
     * stay in their letter sections.
     */
    private void addOftenContacts() {
        ArrayList<CloudContact> mOftenContacts = new ArrayList<>();
        CloudContact oftenContact;

        for (int i = 0; i < contacts.size(); i++) {
            CloudContact contact = contacts.get(i);
            if ((contact.getFriendFlag() == 1 && contact.getOftenFriendFlag() == 1) ||
                    (contact.getFansFriendFlag() == 1 && contact.getOftenFansFriendFlag() == 1)) {
                oftenContact = CloudContact.simplyClone(contact);
                oftenContact.setOftenFlagForDisplay(true);
                mOftenContacts.add(oftenContact);

            }
        }
        // Clones are collected separately and added afterwards so the loop above does not visit
        // its own additions.
        contacts.addAll(mOftenContacts);
    }

    /**
     * True after a successful request, false after a failed one.
     */
    private boolean dataLoaded;
    /**
     * Set while a request is running; reloadContacts checks it to avoid starting a second request.
     */
    private boolean loading = false;
    /**
     * Records a reload asked for during a request, so the request's success path can run it
     * afterwards.
     */
    private boolean pendingReload = false;
    /**
     * Runs the delayed retry after a failed request.
     */
    private Handler handler = new Handler();

    /**
     * 加载好友数据
     */
    private void loadCloudContacts(final CloudContact me, final CloudContact selectedContact) {
        ContactHelper.requestFriendList(new GroupController.GroupCallback() {
            @Override
            public void onSuccess(Object reqData, JSONObject response) {
                // Keyed by account id, so duplicate entries in the response collapse to the last
                // one, and selectedContact replaces any entry with its id.
                final HashMap<Long, CloudContact> friendMap = new HashMap<>();

                JSONArray jsonArray = JsonUtils.getValue(response, "list", JSONArray.class);
                if (jsonArray.length() >= 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // An entry that fails to parse is skipped by the catch, and the
                            // remaining entries still load.
                            CloudContact friend = CloudContact.toCloudContact(jsonArray.optJSONObject(i));
                            // Every parsed entry is marked as a friend before it goes into the
                            // map.
                            friend.setFriendFlag(1);
                            friendMap.put(friend.getAccountId(), friend);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (selectedContact != null) {
                        selectedContact.setFriendFlag(1);
                        friendMap.put(selectedContact.getAccountId(), selectedContact);
                    }
                }
                List<CloudContact> newContacts = new ArrayList<>(friendMap.values());

                // The cached contents shown by reloadContacts are replaced as a whole.
                contacts.clear();
                contacts.addAll(newContacts);

                if (me != null)
                    contacts.add(me);

                addOftenContacts();
                //刷新列表
                refreshList();

                // The map is saved on a separate thread, so the callback does not wait for the
                // save.
                new Thread() {
                    public void run() {
                        /*
                         * 存好友数据到本地
                         */
                        ContactHelper.saveFriendMap(activity, friendMap);
                    }

                }.start();

                dataLoaded = true;
                // loading is cleared before the pending reload is replayed; otherwise
                // reloadContacts would only set pendingReload again.
                loading = false;
                if (pendingReload) {
                    pendingReload = false;
                    reloadContacts();
                }
            }

            @Override
            public void onFailure(Object reqData, String reasonMsg) {
                // On failure, contacts keep what reloadContacts loaded from the cache.
                refreshList();

                dataLoaded = false;
                // 5秒之后重新加载
                loading = false;
                // Retries after 5000 ms only while the user is still logged in, calling
                // loadCloudContacts directly rather than through reloadContacts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseApplication.getInstance().isLoggedIn())
                            loadCloudContacts(null, null);
                    }
                }, 5000L);
            }
        });
    }

    /**
     * 适配器
     */
    private class CloudContactAdapter extends NormalPersonAdapter<CloudContact> {

        /**
         * Row adapter for this list; it adds row clicks and degree-name rendering on top of the
         * normal person adapter.
         */
        public CloudContactAdapter(Context context, ArrayList<CloudContact> data) {
            super(context, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, final CloudContact contact) {
            super.convert(holder, contact);
            View logoContainer = holder.getView(R.id.logo_frame);
            // The logo container gets 9dp of vertical padding on every bind.
            logoContainer.setPadding(0, ScreenUtil.dp2px(context, 9.0F), 0, ScreenUtil.dp2px(context, 9.0F));

            // 进入好友主页
            (holder.getView(R.id.content_frame)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Contacts with a nonzero fans-friend flag open the person page with "0" and
                    // 2; all others open it with "1" and 1.
                    long accountId = contact.getAccountId();
                    if (contact.getFansFriendFlag() != 0) {
                        JumpHelper.openPersonPage(context, accountId, 0L, "0", 2);
                    } else {
                        JumpHelper.openPersonPage(context, accountId, 0L, "1", 1);
                    }
                }
            });
        }

        @Override
        protected boolean useDegreeNameWidget(CloudContact item, CusAutoSizeNameAndRelationDegreeView degreeNameWidget,
                                              CusPersonLogoView logoView) {
            // Accounts with ids above 10000 use the degree-name widget in contact-book mode and
            // return true; all others return false and leave the widget unset.
            if (item.getAccountId() > 10000L) {
                logoView.setDepth(item, 0);
                degreeNameWidget.setContactBookMode(true);
                degreeNameWidget.bindContactWithLayout(item, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, false);
                return true;
            }
            return false;
        }

        @Override
        protected void fillDivider(BaseViewHolder helper, TextView tv, CloudContact item, CloudContact nextItem) {

        }
    }
}
