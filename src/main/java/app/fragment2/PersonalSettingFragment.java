/*
 * Drives the logged-in user's settings screen: it binds a CloudContact to the user info bar, shows
 * six channel statistic views, and sets top-bar buttons that depend on login state. The contact
 * field is the shared state. initViews and onRefreshTick seed it from BaseApplication.getContact2,
 * loadContact replaces it with the result of a remote query, and onActivityResult renames it;
 * refreshUserInfo re-binds it after each change. Event-bus messages arriving between onViewReady
 * and onCleanup trigger reloads or refreshes. postProfileUpdate broadcasts a rename, and this
 * fragment's own type-105 handler also reacts to it.
 */
package app.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import analytics.Analytics;
import app.account.BaseApplication;
import app.fragment.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.MyMoreContentAct;
import com.calnonia.ismpbc.activity.QuanAssistantListAct;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.controller.ReplyMeController;
import com.calnonia.ismpbc.fragment.MyMoreContentFragment;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupBindInfo;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusChannelStatisticView;
import com.calnonia.ismpbc.view.CusUserInfoBar;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtils;

import http.RequestListener;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingFragment extends BaseFragment implements RequestListener, View.OnClickListener{

    /**
     * Contact shown in the user info bar; every refresh path re-binds whatever this field holds at
     * that moment.
     */
    private CloudContact contact;
    private CusUserInfoBar userInfoBar;
    private CusChannelStatisticView momentStat;
    private CusChannelStatisticView recommendStat;
    private CusChannelStatisticView rewardHelpStat;
    private CusChannelStatisticView friendQaStat;
    private CusChannelStatisticView voteStat;
    private CusChannelStatisticView orgStat;
    private TopBarForMultiFunc topBar;
    private TextView statisticTitle;
    private List<String> logoList = new ArrayList<>();
    /**
     * Null when the child fragment manager has no fragment with that id; refreshViews checks for
     * this.
     */
    private MyMoreContentFragment moreContentFragment;

    /**
     * When nobody is logged in, the network query is skipped and the current contact is just
     * re-bound. Otherwise the person record for the current user id is queried. On success,
     * contact is replaced, handed to BaseApplication for an async update, and re-bound. On
     * failure, loading is hidden and the error is toasted, and contact is left unchanged.
     */
    private void loadContact() {
        if(!BaseApplication.getInstance().isLoggedIn()){
            refreshUserInfo();
            return;
        }
        ContactHelper.queryMobilePerson(0, BaseApplication.getInstance().getUserId(), new RoomApi.JsonCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject jo) {
                contact = CloudContact.toCloudContact(jo);
                BaseApplication.getInstance().updateContactAsync(contact);
                refreshUserInfo();
            }

            @Override
            public void onFailure(Object tag, String errmsg) {
                hideLoading();
                showToastText(errmsg);
            }
        });
    }
    /**
     * Applies login-dependent chrome. When logged in, it shows right buttons 34 and 26 and one
     * title; when logged out, it clears the buttons and shows the empty-state title. Then the
     * child fragment and each statistic view recompute their visibility, and a scroll upward is
     * queued on the scroll view after 100 ms.
     */
    private void refreshViews(){
        ViewGroup root = (ViewGroup) rootView.findViewById(R.id.root_frame);
        ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.content_frame);
        if (BaseApplication.getInstance().isLoggedIn()) {
            topBar.setRightButtons(new int[]{34, 26});
            statisticTitle.setText("动态");
        } else{
            topBar.clearRightButtons();
            statisticTitle.setText("你还没有发布过动态");
        }
        if (moreContentFragment != null) {
            moreContentFragment.refreshMenuVisibility();
        }
        momentStat.updateVisibility();
        recommendStat.updateVisibility();
        rewardHelpStat.updateVisibility();
        friendQaStat.updateVisibility();
        voteStat.updateVisibility();
        orgStat.updateVisibility();
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollBy(0, -2000); // 很大的数，可以滚到顶层
            }
        }, 100);
    }

    @Override
    public void onRefreshTick() {
        super.onRefreshTick();
        contact = BaseApplication.getInstance().getContact2();
        loadContact();
    }

    @Override
    public void onViewReady() {
        // Must stay paired with the unregister in onCleanup.
        eventBus.register(this);
    }

    @Override
    protected void initViews(View view) {
        topBar = (TopBarForMultiFunc) view.findViewById(R.id.topbar);
        ImmersionBar.setTitleBar(this, topBar);
        topBar.setRightButtons(new int[]{26, 27, 28});
        topBar.makeRootTransparent();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onButtonClick(int btnResIds) {
                if(btnResIds == 26){
                    ActivityNavigator.openLocalContactInvite(getActivity());
                }
                if(btnResIds == 27){
                    ActivityNavigator.openSettings(getActivity());
                }
                if (btnResIds == 28) {
                    Intent intent = new Intent(activity, MyMoreContentAct.class);
                    com.calnonia.ismpbc.helper.ActivityNavigator.startActivity(activity, intent);
                }
                if (btnResIds == 34) {
                    WidgetUtil.openQrScanner(activity);
                }
            }
        });
        statisticTitle = (TextView) view.findViewById(R.id.statistic_title);
        momentStat = (CusChannelStatisticView) view.findViewById(R.id.stat_moment);
        // Each statistic view is bound with a fixed channel number and four zero counts.
        momentStat.bindData(2L, 0,0,0,0);
        recommendStat = (CusChannelStatisticView) view.findViewById(R.id.stat_recommend);
        recommendStat.bindData(3L, 0,0,0,0);
        rewardHelpStat = (CusChannelStatisticView) view.findViewById(R.id.stat_reward_help);
        rewardHelpStat.bindData(9998L, 0,0,0,0);
        friendQaStat = (CusChannelStatisticView) view.findViewById(R.id.stat_friend_qa);
        friendQaStat.bindData(9999L, 0,0,0,0);
        voteStat = (CusChannelStatisticView) view.findViewById(R.id.stat_vote);
        voteStat.bindData(20L, 0,0,0,0);
        orgStat = (CusChannelStatisticView) view.findViewById(R.id.stat_org);
        orgStat.bindData(-9999L, 0,0,0,0);
        userInfoBar = (CusUserInfoBar) view.findViewById(R.id.user_info_bar);
        userInfoBar.bind(BaseApplication.getInstance().getContact2(), CusUserInfoBar.Mode.MYSELF_SETTING);
        view.findViewById(R.id.ring).setOnClickListener(this);
        moreContentFragment = (MyMoreContentFragment) getChildFragmentManager().findFragmentById(R.id.my_more_fragment);
        initImmersionBar(true);
        contact = BaseApplication.getInstance().getContact2();
        refreshUserInfo();
        refreshViews();
    }

    @Override
    public void onFailure(Object tag, HTTPException errmsg) {
        hideLoading();
        showToastText("暂时无网络连接");
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void initData() {
    }

    /**
     * transparentBar is ignored; the method only asks AldeRioApi to refresh the home view for this
     * fragment.
     */
    protected void initImmersionBar(boolean transparentBar) {
        AldeRioApi.refreshHome(this);
    }

    @Override
    protected void initArguments(Bundle bundle) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_personal_setting;
    }

    public void refreshUserInfo(){
        // The null check lets this run before initViews has found the bar; the placeholder refresh
        // still runs.
        if(userInfoBar != null) {
            userInfoBar.bind(contact, CusUserInfoBar.Mode.MYSELF_SETTING);
        }
        refreshPlaceholder();
    }
    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 9) {
            if (data == null) return;
            String newName = data.getStringExtra("return_value");
            if (!StringUtils.isEmpty(newName)) {
                showWaitDialog();
                contact.setName(newName);
                AldeRioApi.updateContact(contact, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject jo) {
                        postProfileUpdate();
                        showTipDialog();
                    }

                    @Override
                    public void onFailure(Object tag, String errmsg) {
                        ToastUtil.show(errmsg);
                        showTipDialog();
                    }
                });
            }
        }
    }

    /**
     * Re-binds the bar, pushes the contact to BaseApplication, then posts two events: an Intent
     * with the my-profile action, which WatchRoomParentFragment uses to update its logo, and a
     * ProfileUpdateEvent of type 105, which both fragments handle.
     */
    private void postProfileUpdate() {
        refreshUserInfo();
        BaseApplication.getInstance().updateContactAsync(contact);
        android.content.Intent intent = new android.content.Intent("com.calnonia.action.update.my.profile");
        eventBus.post(intent);
        ProfileUpdateEvent eventMessage = new ProfileUpdateEvent();
        eventMessage.setType(105);
        eventBus.post(eventMessage);
    }
    @Override
    public void onClick(View v) {
        if(WidgetUtil.checkLoggedIn(activity)){
            return;
        }
        switch (v.getId()) {
            case R.id.cl_head:
                Analytics.getInstance().onEvent("clk_mine_homePage");
                ActivityNavigator.openPersonInfoEdit(activity, contact.getAccountId(), contact);
                break;
            case R.id.personal_page:
                ActivityNavigator.openPersonPage(activity, BaseApplication.getInstance().getUserId());
                break;
            case R.id.my_invite_code_page:
                ActivityNavigator.openLocalContactInvite(getActivity());
                break;
            case R.id.iv_head:
                // The gallery opens with a single item, the contact's logo path, at index 0.
                ArrayList<MediaResource> mediaResourceList = new ArrayList<>();
                MediaResource mediaResource = new MediaResource();
                mediaResource.setFilePath(contact.getLogo());
                mediaResourceList.add(mediaResource);
                ActivityNavigator.openGalleryDefault(activity, mediaResourceList, 0, TouchGalleryActivity.TYPE_RECORD);
                break;
            case R.id.ring:
                Intent intent = new Intent(activity, QuanAssistantListAct.class);
                com.calnonia.ismpbc.helper.ActivityNavigator.startActivity(activity, intent);
                break;
        }
    }

    @Override
    public void onEventMainThread(ProfileUpdateEvent eventMessage) {
        if (eventMessage == null){
            return;
        }
        if(eventMessage.getType() == 105){
            contact = BaseApplication.getInstance().getContact2();
            refreshUserInfo();
        }
    }
    @Override
    public void onSuccess(Object tag, String response) {
        hideLoading();
        JSONObject jo;
        try {
            jo = new JSONObject(response);
            String msg = jo.optString("msg");
            boolean isSucc = jo.optBoolean("ok");
            int code = jo.optInt("code");
            if (isSucc) {
                if (tag.equals("findBindView")) {
                    ArrayList<GroupBindInfo> groupBindInfo = GroupBindInfo.newInstanceWithStr(jo.getJSONObject("data"));
                }
            } else {
                Log.e("TAG", "errorcode" + code + "msg" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) return;
        if ("GroupCloudContactsTabFragment_EVENT_UPDATE_FOLLOW_NUM".equals(intent.getAction())) {
            loadContact();
        }
        if ("GroupCloudContactsTabFragment_EVENT_UPDATE_FANS_NUM".equals(intent.getAction())) {
            loadContact();
        }
        if ("com.calnonia.action.login.success".equals(intent.getAction())) {
            loadContact();
            refreshViews();
        }
        if ("com.calnonia.action.logout.success".equals(intent.getAction())) {
            refreshUserInfo();
            refreshViews();
        }
        if ("HomeMyselfFrag_INTENT_UPDATE_USER_INFO".equals(intent.getAction())) {
            loadContact();
        }
        if("com.calnonia.action.ACTION_CHANGE_HEART".equals(intent.getAction())){

        }
        if ("com.calnonia.ismpbc.bind.accound.success".equals(intent.getAction())) {
            AldeRioApi.refreshHome(this);
        }
    }

    @Override
    public void onEventMainThread(EventMessage ev) {
        if (ev.getType() == 101) {
            refreshUserInfo();
        }
        if (ev.getType() == 128) {
            refreshAssistant();
        }
        if (ev.getType() == 410) {
            refreshPlaceholder();
        }
    }

    private void refreshPlaceholder(){//占位方法
    }

    /**
     * Asks the assistant controller for the current user id to refresh, and the reply controller
     * to fetch its unread count; neither result is read here.
     */
    private void refreshAssistant() {
        QuanAssistantController.getInstance(BaseApplication.getInstance().getUserId()).refresh();
        ReplyMeController.getInstance().getUnreadCount();
    }
}
