/*
 * Lets the user switch four settings for one home: its IM comment flag, message flag, video feed
 * flag and video feed comment flag. readIntentArgs loads the home's info from AldeRioController or
 * AldeRioCache depending on privacy, and bindViews seeds each switch from it. Each switch sends
 * its new value through AldeRioApi. On failure it shows the error and flips the switch back. On
 * success it updates homeInfo, the matching local store and CacheRefresher, then posts events. The
 * message switch also keeps a comma-separated list of muted home ids in ChatSettings.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.ReplyMeForVideoFeedController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtil;
import com.calnonia.ismpbc.controller.AldeRioCache;
import app.account.BaseApplication;
import app.chat2.CacheRefresher;
import settings.CacheKeys;
import settings.ChatSettings;
import analytics.Analytics;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AllTypeHomeMsgAvoidDisturbSettingAct extends BaseActivity {

    private Topbar topBar;
    /**
     * Id of the home being configured. Every flag request uses it except the message one, which
     * uses homeInfo.getId().
     */
    private long homeId;
    /**
     * Selects where homeInfo comes from and which store each success updates; it is 6 when the
     * bundle lacks it.
     */
    private int privacy;
    /**
     * Read to seed the switches and written on each accepted change, so it has to be non-null
     * before bindViews. readIntentArgs finishes the screen when it is null.
     */
    private AldeRioInfo homeInfo;

    private CusSettingBar chatDisturbBar;
    private CusSettingBar videoUpdateDisturbBar;
    private CusSettingBar videoCommentDisturbBar;
    private CusSettingBar commentPraiseDisturbBar;

    /**
     * Per-user settings opened in readIntentArgs; they hold the muted home id list.
     */
    private ChatSettings disturbPrefs;

    private void initTopbar() {
        topBar = (Topbar) findViewById(R.id.topbar);
        topBar.setTitle("消息免打扰");
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();

        chatDisturbBar = (CusSettingBar) findViewById(R.id.chat_disturb);
        videoUpdateDisturbBar = (CusSettingBar) findViewById(R.id.video_update_disturb);
        videoCommentDisturbBar = (CusSettingBar) findViewById(R.id.video_comment_and_praise_disturb);
        commentPraiseDisturbBar = (CusSettingBar) findViewById(R.id.msg_comment_and_praise_disturb);

        // For this switch and the two video switches, a flag of 1 shows as on and any other value
        // as off.
        commentPraiseDisturbBar.setCheckBoxState(homeInfo.getHomeImCommentDisturbFlag() == 1);
        commentPraiseDisturbBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
            @Override
            public void onCheckedChanged(CusSettingBar cusSettingBar, SwitchButton switchButton, final boolean checked) {
                // Sends 1 when checked and 0 when not.
                AldeRioApi.setHomeImCommentDisturbFlag(homeId, checked ? 1 : 0, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String error) {
                        ToastUtil.showError(error);
                        // Puts the switch back to its state before the tap, since the server did
                        // not accept the change.
                        cusSettingBar.setCheckBoxState(!checked);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject object) {
                        homeInfo.setHomeImCommentDisturbFlag(checked ? 1 : 0);
                        // privacy 6 homes are read from AldeRioController, so the whole list
                        // is refreshed. Other homes are patched one flag at a time, matching the
                        // source chosen in readIntentArgs.
                        if (privacy == 6)
                            AldeRioController.getInstance().syncPrivateInfos();
                        else
                            com.calnonia.ismpbc.util.AldeRioCache.getInstance().updateHomeImCommentDisturbFlag(homeId, checked ? 1 : 0);
                        // After the local state is updated, each switch refreshes caches and then
                        // posts events 9000000 and 128.
                        CacheRefresher.refresh();
                        // This switch and the video comment switch also push the new flag to
                        // ReplyMeForVideoFeedController, each through its own setter.
                        ReplyMeForVideoFeedController.getInstance().setImReplyDisturbFlag(homeId, checked ? 1 : 0);
                        eventBus.post(new EventMessage(
                                9000000));
                        eventBus.post(new EventMessage(
                                128));

                    }
                });

            }
        });

        // The initial state comes from isMute rather than from a 0/1 flag.
        chatDisturbBar.setCheckBoxState(homeInfo.isMute());
        chatDisturbBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
            @Override
            public void onCheckedChanged(CusSettingBar cusSettingBar, SwitchButton switchButton, final boolean checked) {
                // Sends 3 when checked and 1 when not.
                AldeRioApi.setHomeMessageFlag(homeInfo.getId(), checked ? 3 : 1, new RoomApi.JsonCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject obj) {
                        if (checked) {
                            // The analytics event is picked by the direction of the change and is
                            // sent only after the server accepts it.
                            Analytics.getInstance().onEvent("clk_friend_open_Disturb");
                        } else {
                            Analytics.getInstance().onEvent("clk_friend_close_Disturb");
                        }
                        homeInfo.setMyMessageFlag(checked ? 3 : 1);
                        if (privacy == 6)
                            AldeRioController.getInstance().syncPrivateInfos();
                        else
                            com.calnonia.ismpbc.util.AldeRioCache.getInstance().updateMyMessageFlag(homeId, !checked ? 1 : 3);
                        // Comma-separated ids of muted homes; it is empty when none were stored
                        // yet.
                        String dndSelfNames = disturbPrefs.getString(CacheKeys.getDisturbHomeIdsKey(), "");

                        // Seeding the empty string with this id avoids a stray empty entry.
                        // Splitting "" yields one empty element, so id 42 would otherwise end up
                        // as ["", "42"]; with the seed it is ["42"] and the add below is skipped.
                        if (TextUtils.isEmpty(dndSelfNames) && checked) {
                            dndSelfNames += homeInfo.getId();
                        }
                        List<String> dndSelfNameList = Arrays.asList(dndSelfNames.split(","));
                        // Arrays.asList is fixed-size, so it is copied into an ArrayList before
                        // remove and add.
                        ArrayList<String> mutedHomeIds = new ArrayList<String>(dndSelfNameList);
                        // Unmuting removes the id: "7,42" with id 42 unchecked leaves ["7"].
                        if (mutedHomeIds.contains("" + homeInfo.getId()) && !checked) {
                            mutedHomeIds.remove("" + homeInfo.getId());
                        }

                        // The contains check means muting adds the id only once.
                        if (!mutedHomeIds.contains("" + homeInfo.getId()) && checked) {
                            mutedHomeIds.add("" + homeInfo.getId());
                        }
                        // Written back under the same key, so the next toggle starts from this
                        // list.
                        dndSelfNames = StringUtil.joinWithComma(mutedHomeIds);
                        disturbPrefs.putString(
                                self, CacheKeys.getDisturbHomeIdsKey(), dndSelfNames);
                        CacheRefresher.refresh();

                        eventBus.post(new EventMessage(
                                9000000));
                        eventBus.post(new EventMessage(
                                128));
                    }

                    @Override
                    public void onFailure(Object tag, String error) {
                        ToastUtil.showError(error);
                        cusSettingBar.setCheckBoxState(!checked);
                    }
                });
            }
        });
        // Seeded from the video feed flag; the request and rollback follow the same pattern as the
        // comment switch above.
        videoUpdateDisturbBar.setCheckBoxState(homeInfo.getHomeVideoFeedDisturbFlag() == 1);
        videoUpdateDisturbBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
            @Override
            public void onCheckedChanged(CusSettingBar cusSettingBar, SwitchButton switchButton, final boolean checked) {
                AldeRioApi.setHomeVideoFeedDisturbFlag(homeId, checked ? 1 : 0, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String error) {
                        ToastUtil.showError(error);
                        cusSettingBar.setCheckBoxState(!checked);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject object) {
                        homeInfo.setHomeVideoFeedDisturbFlag(checked ? 1 : 0);
                        if (privacy == 6)
                            AldeRioController.getInstance().syncPrivateInfos();
                        else
                            com.calnonia.ismpbc.util.AldeRioCache.getInstance().updateHomeVideoFeedDisturbFlag(homeId, checked ? 1 : 0);
                        CacheRefresher.refresh();
                        eventBus.post(new EventMessage(
                                9000000));
                        eventBus.post(new EventMessage(
                                128));
                    }
                });

            }
        });
        // Seeded from the video feed comment flag. Besides the local stores, a success also
        // updates the feed reply flag.
        videoCommentDisturbBar.setCheckBoxState(homeInfo.getHomeVideoFeedCommentDisturbFlag() == 1);
        videoCommentDisturbBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
            @Override
            public void onCheckedChanged(CusSettingBar cusSettingBar, SwitchButton switchButton, final boolean checked) {
                AldeRioApi.setHomeVideoFeedCommentDisturbFlag(homeId, checked ? 1 : 0, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String error) {
                        ToastUtil.showError(error);
                        cusSettingBar.setCheckBoxState(!checked);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject object) {
                        homeInfo.setHomeVideoFeedCommentDisturbFlag(checked ? 1 : 0);
                        if (privacy == 6)
                            AldeRioController.getInstance().syncPrivateInfos();
                        else
                            com.calnonia.ismpbc.util.AldeRioCache.getInstance().updateHomeVideoFeedCommentDisturbFlag(homeId, checked ? 1 : 0);
                        CacheRefresher.refresh();
                        ReplyMeForVideoFeedController.getInstance().setFeedReplyDisturbFlag(homeId, checked ? 1 : 0);
                        eventBus.post(new EventMessage(
                                9000000));
                        eventBus.post(new EventMessage(
                                128));

                    }
                });
            }
        });
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        // Settings are scoped to the logged-in user id from BaseApplication.
        disturbPrefs = ChatSettings.getInstance(
                self, BaseApplication.getInstance().getUserId());

        if (savedInstanceState != null) {
            homeId = savedInstanceState.getLong("homeId");
            // A missing privacy falls back to 6, which reads the home from AldeRioController.
            privacy = savedInstanceState.getInt("privacy", 6);
            if (privacy == 6)
                homeInfo = AldeRioController.getInstance().findInfo(homeId);
            else
                homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
        }

        // Covers both a null bundle and a home that is not found in the chosen source, since
        // bindViews reads homeInfo directly.
        if (homeInfo == null) {
            forceFinish();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_all_type_home_msg_avoid_disturb_setting;
    }
}
