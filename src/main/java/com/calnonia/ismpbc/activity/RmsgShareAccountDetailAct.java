/*
 * Detail screen for the share account (channel) whose id is read from the intent arguments. On
 * every onResume it reloads the channel through EntityCacheController, plus the fan list and the
 * manager list from the server; each callback updates its own part of the screen. The pin-on-top
 * and blacklist switch bars send server calls when toggled, and the follow row follows or
 * unfollows depending on the channel's followFlag. Row clicks open the fan list, info editing, the
 * manager picker (request 199) and the description editor (request 18); the results of the last
 * two update the channel and the manager list. channel is null until the first load returns, and
 * several methods read it.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import app.adapter2.ContactItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 分享号详细页
 * 
 */
public class RmsgShareAccountDetailAct extends BaseActivity implements CusSettingBar.OnCheckChangeListener, View.OnClickListener {

    private static final String TAG = RmsgShareAccountDetailAct.class.getSimpleName();

    /**
     * Null until loadChannel's onLoaded runs. refreshChannelView, refreshFollowState,
     * onActivityResult and several onClick branches read it.
     */
    private Channel channel;
    private TextView descriptionView;

    private TextView cancelFollowText;
    private LinearLayout cancelFollowLayout;
    private CusSettingBar stickyOnTopBar;
    private CusSettingBar addBlackListBar;
    private CusSettingBar reportBar;

    // 粉丝
    private LinearLayout fanListLayout;
    /**
     * Fed from contacts by loadFans, which replaces the adapter's data and then notifies it.
     */
    private ContactItemAdapter fanAdapter;
    private List<CloudContact> contacts = new ArrayList<>();

    // 管理员
    private ArrayList<CloudContact> managers = new ArrayList<CloudContact>();
    /**
     * Bound to the managers list by reference. loadManagers and request result 199 replace that
     * list's contents in place, and onClick passes it to the manager picker.
     */
    private ManagerAdapter managerAdapter;

    /**
     * Read from "shareaccount_id" in readIntentArgs; it stays 0 if no arguments were supplied.
     * Every server call on this screen uses it.
     */
    private long shareAccountId;

    // 自己创建或管理的频道不显示关注按钮
    private void refreshFollowState() {
        // followFlag 1 shows the unfollow label and any other value shows the follow label. This
        // method runs at the end of refreshChannelView, so the follow and unfollow callbacks also
        // end up here.
        if (channel.getSelfFlag() == 1 || channel.getAdminFlag() == 1) {
            cancelFollowLayout.setVisibility(View.GONE);
        } else {
            cancelFollowLayout.setVisibility(View.VISIBLE);
        }

        if (channel.getFollowFlag() == 1) {
            cancelFollowText.setText("取消关注");
        } else {
            cancelFollowText.setText("关注");
        }
    }  
    
    /**
     * Fills the header from channel. It is called from loadChannel's onLoaded and from the follow
     * and unfollow callbacks. It requires a non-null channel and the switch bars assigned in
     * bindViews.
     */
    private void refreshChannelView() {
        // 管理员列表
        View mangerlayout = findViewById(R.id.ll_manager);
        // The manager section is hidden unless the channel's sender is the current user. Nothing
        // here sets it back to visible, and the click listener is attached either way.
        if (channel.getSender().getAccountId() != GroupApplication.getInstance2().getUserId()) {
            mangerlayout.setVisibility(View.GONE);
        }
        mangerlayout.setOnClickListener(this);

        ImageView logoView = (ImageView) findViewById(R.id.channelLogo);
        ImageLoader2.getInstance().loadImage(self, logoView, ImageUrlUtil.toImageUrl(channel.getLogo()));

        TextView channelName = (TextView) findViewById(R.id.channelName);
        channelName.setText(channel.getName());

        CusPersonLogoView ownerLogo = (CusPersonLogoView) findViewById(R.id.userLogo);
        ownerLogo.setContact(channel.getSender());

        TextView userName = (TextView) findViewById(R.id.userName);
        userName.setText(channel.getSender().getName());

        descriptionView = (TextView) findViewById(R.id.channelDescription);
        descriptionView.setText(channel.getDes());

        LinearLayout arrowInfo = (LinearLayout) findViewById(R.id.ll_info_right_arrow);
        LinearLayout arrowIntro = (LinearLayout) findViewById(R.id.ll_intro_right_arrow);

        // For both flags, 0 leaves the switch unchecked and any other value checks it.
        if (channel.getTopFlag() == 0) {
            stickyOnTopBar.setCheckBoxState(false);
        } else {
            stickyOnTopBar.setCheckBoxState(true);
        }

        if (channel.getBlackFlag() == 0) {
            addBlackListBar.setCheckBoxState(false);
        } else {
            addBlackListBar.setCheckBoxState(true);
        }

        // Only when selfFlag is 1 do the info and intro rows get arrows and click listeners.
        // Otherwise their listeners are removed, so onClick never receives those ids.
        if (channel.getSelfFlag() == 1) {
            arrowInfo.setVisibility(View.VISIBLE);
            arrowIntro.setVisibility(View.VISIBLE);

            findViewById(R.id.ll_info).setOnClickListener(this);
            findViewById(R.id.rl_intro).setOnClickListener(this);
        } else {
            arrowInfo.setVisibility(View.GONE);
            arrowIntro.setVisibility(View.GONE);

            findViewById(R.id.ll_info).setOnClickListener(null);
            findViewById(R.id.rl_intro).setOnClickListener(null);
        }

        refreshFollowState();
    }

    private void addToBlackList() {
        // No callback is passed, so nothing on this screen reacts to the outcome.
        AldeRioApi.toServerBlackChannel(shareAccountId, null);
    }

    private void followChannel() {
        AldeRioApi.toServerFollowChannel(shareAccountId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String reason) {
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object taskId, JSONObject result) {
                // The local flag changes only after the server confirms. The "已关注" label set next
                // is replaced by refreshChannelView, which, through refreshFollowState, shows the
                // unfollow label because followFlag is now 1.
                channel.setFollowFlag(1);

                cancelFollowText.setText("已关注");

                ToastUtil.showToast("已关注");

                refreshChannelView();
            }
        });
    }

    private void loadChannel() {

        // onLoaded stores the channel and redraws the header. onError shows a long toast.
        // onNotCached does nothing, so the header stays as it was.
        EntityCacheController.switchAccountCache().fetchModelFromServer(Channel.class, shareAccountId, true,
                new EntityCacheController.AbsCacheCallback<Channel>() {

                    @Override
                    public void onError(String msg) {
                        ToastUtil.showToastLong("俱乐部加载失败");
                    }

                    @Override
                    public void onLoaded(Channel models, boolean isFromServer, JSONObject pullResult) {
                        channel = models;
                        refreshChannelView();
                    }

                    @Override
                    public void onNotCached() {

                    }
                });
    }
    
    /**
     * Parses into a temporary list and replaces managers only when "list" is non-empty. A missing
     * or empty list leaves the previously shown managers in place.
     */
    private void loadManagers() {
        AldeRioApi.toServerGetChannelManagers(shareAccountId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String reason) {
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object taskId, JSONObject result) {
                JSONArray jsonArray = result.optJSONArray("list");
                List<CloudContact> tmpList = new ArrayList<CloudContact>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CloudContact ac = CloudContact.toCloudContact(jsonObject, "");
                            tmpList.add(ac);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    managers.clear();
                    managers.addAll(tmpList);

                    managerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Runs on each onResume. The fan count shown comes from the response's "n" value, not from the
     * number of parsed entries.
     */
    private void loadFans() {
        AldeRioApi.toServerGetChannelFans(shareAccountId, 15, "", 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object taskId, String reason) {
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object taskId, JSONObject result) {

                // Cleared on every successful response, so repeated reloads from onResume do not
                // accumulate fans.
                if (contacts.size() > 0) {
                    contacts.clear();
                }

                JSONArray jsonArray = result.optJSONArray("list");
                List<CloudContact> tmpList = new ArrayList<CloudContact>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CloudContact ac = CloudContact.toCloudContact(jsonObject, "");
                            tmpList.add(ac);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter is given the list and notified only when the response had at
                    // least one entry.
                    contacts.addAll(tmpList);
                    fanAdapter.setData(contacts);
                    fanAdapter.notifyDataSetChanged();
                }

                // optInt returns 0 when "n" is absent, which hides the fan grid.
                int n = result.optInt("n");
                showFansCount(n);
            }
        });
    }

    private void topChannel() {
        // On success the response is only logged; on failure the server's reason is shown as a
        // toast.
        AldeRioApi.toServerTopChannel(shareAccountId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String reason) {
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object taskId, JSONObject result) {
                ToastUtil.log(TAG, "toServerTopChannel---onSucceed: " + result.toString());
            }
        });
    }

    private void removeFromBlackList() {
        // As with blacklisting, no callback is passed, so the screen does not react to the
        // outcome.
        AldeRioApi.toServerUnBlackChannel(shareAccountId, null);
    }

    private void unfollowChannel() {
        AldeRioApi.toServerUnFollowChannel(shareAccountId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String reason) {
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object taskId, JSONObject result) {
                // The local flag is reset only after the server confirms. refreshChannelView then
                // calls refreshFollowState, which sets the follow label again.
                channel.setFollowFlag(0);

                cancelFollowText.setText("关注");

                ToastUtil.showToast("已取消关注");

                refreshChannelView();
            }
        });
    }

    private void untopChannel() {
        // Mirror of topChannel: success is only logged, and failure shows the reason as a toast.
        AldeRioApi.toServerUnTopChannel(shareAccountId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String reason) {
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object taskId, JSONObject result) {
                ToastUtil.log(TAG, "toServerUnTopChannel---onSucceed: " + result.toString());
            }
        });
    }

    /**
     * For example, 3 shows "3人" and reveals the fan grid, while 0 shows "0人" and hides it.
     */
    private void showFansCount(int fansCount) {
        TextView tmpview = (TextView) findViewById(R.id.fansNum);
        tmpview.setText(String.format("%d人", fansCount));

        if (fansCount > 0) {
            fanListLayout.setVisibility(View.VISIBLE);
        } else {
            fanListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the adapters and listeners that the load callbacks started in onResume rely on. No
     * data is loaded here.
     */
    @Override
    protected void bindViews(View contentView) {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.initTitle("详细页", 0, null);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        // These two listeners are set unconditionally. The info and intro rows only get theirs
        // once refreshChannelView knows whether the user owns the channel.
        findViewById(R.id.ll_fansNum).setOnClickListener(this);
        findViewById(R.id.rl_invit_fan).setOnClickListener(this);

        GridView fanListView = (GridView) findViewById(R.id.fanList);
        fanAdapter = new ContactItemAdapter(self);
        fanListView.setAdapter(fanAdapter);

        stickyOnTopBar = (CusSettingBar) findViewById(R.id.stickyOnTop);
        stickyOnTopBar.setCheckBoxStateChangeListener(this);

        addBlackListBar = (CusSettingBar) findViewById(R.id.addBlackList);
        addBlackListBar.setCheckBoxStateChangeListener(this);

        reportBar = (CusSettingBar) findViewById(R.id.report);
        reportBar.setCheckBoxStateChangeListener(this);

        fanListLayout = (LinearLayout) findViewById(R.id.ll_fanList);
        // Hidden until showFansCount receives a positive count.
        fanListLayout.setVisibility(View.GONE);

        // 管理员列表
        RecyclerView managerRecyclerView = (RecyclerView) findViewById(R.id.mgrRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        // Managers are shown as a horizontal strip of logos.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        managerRecyclerView.setLayoutManager(linearLayoutManager);

        managerAdapter = new ManagerAdapter(managers);
        managerRecyclerView.setAdapter(managerAdapter);

        cancelFollowLayout = (LinearLayout) findViewById(R.id.ll_cancel_follow);
        cancelFollowLayout.setOnClickListener(this);
        cancelFollowText = (TextView) findViewById(R.id.tv_cancel_follow);
    }

    @Override
    public void onCheckChanged(CusSettingBar bar, SwitchButton view, boolean checkState) {
        if (bar == stickyOnTopBar) {
            if (checkState) {
                topChannel();
            } else {
                untopChannel();
            }
        } else if (bar == addBlackListBar) {
            if (checkState) {
                addToBlackList();
            } else {
                removeFromBlackList();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 comes from the description editor opened by rl_intro, and 199 from the manager picker
        // opened by ll_manager. resultCode is not checked; only whether data is present.
        switch (requestCode) {
            case 18:
                if (data != null) {
                    String desc = data.getStringExtra("return_value");
                    // The returned text is stored on the channel, displayed, and passed to
                    // RmsgModifyChannelInfo.updateChannel.
                    channel.setDes(desc);

                    descriptionView.setText(channel.getDes());

                    RmsgModifyChannelInfo.updateChannel(channel);
                }
                break;
            case 199: {
                if (data == null) {
                    return;
                }

                // The picker's selection replaces the shown managers right away, before the server
                // is asked to save it.
                ArrayList<CloudContact> tmpList = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_SELECTED_LIST");

                managers.clear();
                managers.addAll(tmpList);

                // An empty selection clears managers but sends no server call and does not notify
                // the adapter.
                if (managers.size() > 0) {
                	ToastUtil.log(TAG, "添加的管理员:tmpList: " + tmpList.size() + ";mManagerList:" + managers.size());
                	
                    // Builds comma-separated lists with no trailing separator; for example,
                    // accounts 11 and 22 give "11,22".
                    String ids = "";
                    String name = "";
                    for (int i = 0; i < managers.size(); i++) {
                        ids += managers.get(i).getAccountId() + (i == managers.size() - 1 ? "" : ",");
                        name += managers.get(i).getName() + (i == (managers.size() - 1) ? "" : ",");
                    }
                    ToastUtil.log(TAG, "添加的管理员: " + ids + ";name:" + name);
                    

                    // The adapter is refreshed only on success; onFailure does nothing.
                    AldeRioApi.toServerSetChannelManagers(shareAccountId, ids, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object taskId, String reason) {
                        }

                        @Override
                        public void onSuccess(Object taskId, JSONObject result) {
                        	managerAdapter.notifyDataSetChanged();
                        }
                    });
                }

                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_cancel_follow:
                // Guards against a click before the first channel load. The ll_info and rl_intro
                // branches need no guard because their listeners are only set in
                // refreshChannelView, after channel is assigned.
                if (channel == null) {
                    break;
                }
                if (channel.getFollowFlag() == 1) {
                    unfollowChannel();
                } else {
                    followChannel();
                }
                break;
            case R.id.ll_fansNum: {
                Intent intent = new Intent(self, ChannelFanListAct.class);
                intent.putExtra("BUNDLE_KEY_CHANNEL_ID", shareAccountId);
                ActivityNavigator.startActivity(self, intent);
            }
                break;
            case R.id.ll_info: {
                Intent intent = new Intent(self, RmsgModifyChannelInfo.class);
                Bundle bundle = new Bundle();
                // Passes the channel id under "channelid"; this screen does not wait for a result.
                bundle.putLong("channelid", channel.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
                break;
            case R.id.ll_manager: {
                Intent intent = new Intent(self, ShareAccountShowManagerAct.class);
                intent.putExtra("SHAREACCOUNT_ID", shareAccountId);
                // The current list is sent only when it is non-empty, so the picker receives no
                // "SHOW_MANAGER_LIST" extra otherwise.
                if (managers.size() > 0) {
                    intent.putExtra("SHOW_MANAGER_LIST", managers);
                }
                // The selection comes back to onActivityResult under request code 199.
                ActivityNavigator.startActivityForResult(self, intent, 199);
            }
                break;
            case R.id.rl_intro: {
                Intent intent = new Intent(self, RmsgChannelEditDesAct.class);
                // Passes the whole channel as an extra; the edited description returns under
                // "return_value" with request code 18.
                intent.putExtra("channel", channel);
                startActivityForResult(intent, 18);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadChannel();
        loadFans();
        loadManagers();
    }

    @Override
    protected void readIntentArgs(Bundle intentArgs) {
        super.readIntentArgs(intentArgs);
        // When no arguments are given, shareAccountId keeps its previous value, 0 on first
        // creation.
        if (intentArgs != null) {
            shareAccountId = intentArgs.getLong("shareaccount_id");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_share_account_detail;
    }

    /**
     * Shows only each manager's logo, using the managers list shared with the outer activity.
     */
    private class ManagerAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

        public ManagerAdapter(List<CloudContact> managers) {
            super(R.layout.item_shareaccount_manager, managers);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact cloudContact) {
            CusPersonLogoView manLogo = (CusPersonLogoView) helper.getView(R.id.logo);
            manLogo.setContact(cloudContact);
        }
    }
}
