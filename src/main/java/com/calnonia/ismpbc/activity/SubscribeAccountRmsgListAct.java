package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.chat2.ImUnreadCounter;
import app.fragment2.SubscribeAccountRmsgFragment;
import app.task2.IntArrayTask;
import app.task2.IntAsyncTask;
import app.task2.Task;

import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import org.json.JSONObject;

public class SubscribeAccountRmsgListAct extends BaseActivity {

    private TopBarForMultiFunc topBar;

    private SubscribeAccountRmsgFragment msgFragment;
    private long homeId;
    private AldeRioInfo homeInfo;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_discover_list;
    }

    @Override
    public void afterContentSet() {
        // This is paired with the unregister in onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        topBar = (TopBarForMultiFunc) findViewById(R.id.topbar);
        topBar.showArrowBack();
        topBar.layoutTitleWithRight();
        // Only the settings button (14) is shown until loadHomeInfo succeeds. If the load fails,
        // it stays the only one.
        topBar.setRightButtons(new int[]{14});
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onTitleClick(int tag) {

            }

            @Override
            public void onButtonClick(int id) {
                // Button ids: 99 back, 33 chat, 0 publish, 14 settings, 32 share.
                if (id == 99) {
                    finish();
                }
                if (id == 33) {// enter chat activity
                    ChatNavigator.openChat(self, homeId, 0, 0L, 0);
                }
                if (id == 0) {// 发布动态
                    Intent i = new Intent(self, OrganizePublishMomentAct.class);
                    i.putExtra("BUNDLE_KEY_ORGANIZATION_ID", homeId);
                    i.putExtra("INTENT_PUBLISH_TYPE", 4);
                    ActivityNavigator.startActivity(self, i);
                }
                if (id == 14) {
                    Intent intent = new Intent(self, SubscribeAccountSettingDetailAct.class);
                    intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", homeId);
                    ActivityNavigator.startActivity(self, intent);
                }
                if (id == 32) {
                    shareToChat();
                }
            }
        });

        // homeId must already have been read from the intent, because the fragment is given it
        // here.
        msgFragment = new SubscribeAccountRmsgFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", false);
        bundle.putLong("BUNDLE_REQUEST_HOME_ID", homeId);
        msgFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, msgFragment);
        fragmentTransaction.commit();

        // This runs after topBar is set up, because the callback replaces its buttons and
        // refreshes its badge.
        loadHomeInfo();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void finish() {
        // Every way of leaving, including the back button, clears the conversation and its unread
        // count.
        super.finish();
        ImDbHelper.clearConversation(self, 0L, homeId, 1);
        //清空未读消息
        GroupApplication.getInstance2().getMessageCounter()
                .clearImUnreadCountAsync(this, 0L, homeId, 0);
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        if (event != null) {
            // Any of these event types triggers a badge refresh; all other types are ignored.
            if (event.getType() == 1000001 || event.getType() == 1000002
                    || event.getType() == 2000001 || event.getType() == 2000002
                    || event.getType() == 3000001 || event.getType() == 3000002
                    || event.getType() == 9000000 || event.getType() == 128
                    || event.getType() == 111 || event.getType() == 8762
                    || event.getType() == 8763 || event.getType() == 410
                    || event.getType() == 101) {
                refreshUnreadBadge();
            }
        }
    }

    private void loadHomeInfo() {
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, homeId, true,
                new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
                    @Override
                    public void onLoaded(AldeRioInfo model, boolean fromCache, JSONObject extraData) {
                        // Creators also get publish (0). Chat (33) appears only when chatFlag is
                        // 1. Share and settings are always present.
                        if (model.isCreator()) {
                            if (model.getChatFlag() == 1) {
                                topBar.setRightButtons(new int[]{33, 0, 32, 14});
                            } else {
                                topBar.setRightButtons(new int[]{0, 32, 14});
                            }
                        } else {
                            if (model.getChatFlag() == 1) {
                                topBar.setRightButtons(new int[]{33, 32, 14});
                            } else {
                                topBar.setRightButtons(new int[]{32, 14});
                            }
                        }
                        homeInfo = model;
                        // The badge is refreshed after the buttons are replaced, so it targets the
                        // current chat button.
                        refreshUnreadBadge();
                    }

                    @Override
                    public void onNotCached() {
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
    }

    /**
     * 分享
     */
    private void shareToChat() {
        // The shared message queue is cleared first, so only the home card is forwarded. If no
        // card is built, the queue stays empty and no picker opens.
        ImMessageManager.getInstance().clearMessages();
        IM message = msgFragment.buildHomeCardMessage();
        if (message == null) {
            return;
        }
        ImMessageManager.getInstance().addMessage(message);
        Intent intent = new Intent(self, SelectTransmitTargetAct.class);
        ActivityNavigator.startActivityForResult(self, intent, 1000);
    }

    private void refreshUnreadBadge() {
        // Events can arrive once the activity is registered on the bus. This returns early if the
        // bar is not bound yet.
        if (topBar == null) {
            return;
        }
        IntAsyncTask.builder(new IntArrayTask() {

            @Override
            public void deliver(int... a) {
                int num = a[0];
                // A negative unread count is shown as setBadge(33, 1, 1) instead of a number.
                if (num < 0) {
                    topBar.setBadge(33, 1, 1);
                } else {
                    topBar.setBadge(33, num, 0);
                }
            }
        }).callback(new Task() {
            @Override
            public int run() {
                // The count returned here is delivered to deliver as a[0].
                return ImUnreadCounter.getConversationUnread(0L, homeId);
            }
        }).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (msgFragment != null) {
            msgFragment.refreshBadge();
        }
    }

    @Override
    protected void readIntentArgs(Bundle b) {
        super.readIntentArgs(b);
        // b is used without a null check, so the intent extras must be present.
        homeId = b.getLong("BUNDLE_HOME_ID");
        b.getLong("BUNDLE_CURRENT_HOME_ID");
    }
}
