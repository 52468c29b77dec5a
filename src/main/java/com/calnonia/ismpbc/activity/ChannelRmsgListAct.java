/*
 * Displays the Rmsg messages of one channel by embedding a RmsgListFragment for the channel id
 * from the intent, and builds the top bar from the Channel fetched through EntityCacheController.
 * Once the channel is loaded, its self and follow flags decide which right-hand buttons and click
 * handler are installed, and following a channel swaps to the member set locally. The activity
 * listens on the event bus from afterContentSet until onActivityDestroyed and refetches the
 * channel when the follow-list update action arrives. Back presses go to the fragment first.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 俱乐部的Rmsg列表活动
 */
public class ChannelRmsgListAct extends BaseActivity {
    private TopBarForMultiFunc topBar;
    private String channelId;
    private RmsgListFragment messageFragment;
    private Channel channel;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_channel_rmsg_list;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            // The default is an empty string, so a missing id is caught below; later code parses
            // it with Long.parseLong, so it must be numeric.
            channelId = bundle.getString("BUNDLE_KEY_CHANNEL_ID", "");
            if (TextUtils.isEmpty(channelId)) {
                ToastUtil.showToast("俱乐部加载失败");
                forceFinish();
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        messageFragment = new RmsgListFragment();
        Bundle b = new Bundle();
        // The fragment gets the channel id, is told not to draw its own top bar because this
        // activity provides one, and runs in lazy-load mode.
        b.putString("BUNDLE_REQUEST_CHANNEL_ID", channelId);
        b.putBoolean("BUNDLE_HAS_TOPBAR", false);
        b.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", true);
        messageFragment.setArguments(b);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, messageFragment);
        ft.commit();

        topBar = (TopBarForMultiFunc) view.findViewById(R.id.topbar);
        topBar.showArrowBack();
        // The title stays blank until loadChannel delivers the channel name through refreshTitle.
        topBar.setTitleList("");
        loadChannel();
    }

    private void loadChannel() {
        // The event-bus handler also calls this method, and each call reinstalls the buttons and
        // listener from the latest channel state.
        EntityCacheController.switchAccountCache().fetchModelFromServer(Channel.class, Long.parseLong(channelId), true, new EntityCacheController.AbsCacheCallback<Channel>() {
            @Override
            public void onNotCached() {

            }

            @Override
            public void onLoaded(Channel channel, boolean fromCache, JSONObject jsonObject) {
                ChannelRmsgListAct.this.channel = channel;
                // Any status other than 0 is treated as deleted and closes the page before any
                // buttons are set.
                if (ChannelRmsgListAct.this.channel.getStatus() != 0) {
                    ToastUtil.showToast("该俱乐部已删除");
                    finish();
                    return;
                }

                // A channel the user owns or follows gets search, publish and settings buttons;
                // any other channel gets follow and settings.
                if (ChannelRmsgListAct.this.channel.getSelfFlag() == 1 || ChannelRmsgListAct.this.channel.getFollowFlag() == 1) {//自己的频道或关注了的频道
                    setMemberButtons(topBar);
                } else {
                    setOwnerButtons(topBar);//游客
                }
                refreshTitle();
            }

            @Override
            public void onError(String errorString) {
                ToastUtil.showToast("俱乐部加载失败");
                finish();
            }
        });
    }

    /**
     * Installs buttons 11 and 14. This listener is only installed from onLoaded, so channel is
     * already set when button 11 triggers followChannel.
     */
    private void setOwnerButtons(final TopBarForMultiFunc topbar) {//关注
        topbar.setRightButtons(new int[]{11,
                14});
        topbar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onButtonClick(int buttonType) {
                if (buttonType == 11) {
                    followChannel();
                }
                if (buttonType == 99) {
                    finish();
                }
                if (buttonType == 14) {
                    Intent intent = new Intent(self, RmsgChannelSettingDetailAct.class);
                    // The settings screen receives the id as a long, parsed from the string id.
                    intent.putExtra("BUNDLE_KEY_CHANNEL_ID", Long.parseLong(channelId));
                    ActivityNavigator.startActivity(self, intent);
                }
            }

            @Override
            public void onMoodClick() {

            }
        });
    }

    private void setMemberButtons(TopBarForMultiFunc topbar) {//发布
        // Types 1, 0 and 14 open search, publishing for this channel, and settings; 99 closes the
        // page in both listeners.
        topbar.setRightButtons(new int[]{1,
                0,
                14});
        topbar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onButtonClick(int buttonType) {
                if (buttonType == 1) {
                    Intent intent = new Intent(self, SearchAllAct.class);
                    ActivityNavigator.startActivity(self, intent);
                }
                if (buttonType == 99) {
                    finish();
                }
                if (buttonType == 0) {
                    WidgetUtil.openPublishByTemplate(self, channel);
                }
                if (buttonType == 14) {
                    Intent intent = new Intent(self, RmsgChannelSettingDetailAct.class);
                    intent.putExtra("BUNDLE_KEY_CHANNEL_ID", Long.parseLong(channelId));
                    ActivityNavigator.startActivity(self, intent);
                }
            }

            @Override
            public void onMoodClick() {

            }
        });
    }

    /**
     * 关注一个频道
     */
    private void followChannel() {
        // On success, the flag is updated on the local Channel and the bar switches to member
        // buttons without refetching; on failure the bar is left unchanged.
        AldeRioApi.followChannel(channel.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String errorString) {
                ToastUtil.showErrorToast(errorString);
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                channel.setFollowFlag(1);
                setMemberButtons(topBar);
            }
        });
    }

    private void refreshTitle() {
        topBar.setTitleList(channel.getName());
        topBar.layoutTitleLeft();
    }

    @Override
    public void afterContentSet() {
        // Registration here is paired with unregistration in onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Other actions only reach the base handler.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())
                && "RmsgChannelListFragment_INTENT_UPDATE_FOLLOW_CHANNEL_LIST"
                .equals(intent.getAction())) {
            //ChannelRmsgListAct作为某个频道的rmsg列表页面，如果接收到RmsgChannelListFragment的加载刷新信号，
            // 需要重新加载Channel对象，从而更新频道ui
            loadChannel();
        }
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // If the fragment consumes the back press, the activity stays open.
        if (messageFragment != null && messageFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
