/*
 * Loads the details of home homeId, fills a hidden content frame with either a group-chat or a
 * living-room presentation, and lets the user join. The privacy returned by loadHomeDetail is kept
 * in a field and later decides, when a join succeeds, whether a local IM record is handed to
 * ImThreadManager. A failed detail load shows the message and closes the screen, while a failed
 * join only shows a toast. After a successful join the home is entered and a refresh intent is
 * posted on the event bus.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat2.WatchRoomEntry;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * Confirms joining home homeId. Privacy 6 is shown and joined as a group chat; every other value is
 * treated as a living room.
 */
public class ConfirmJoinHomeAct extends BaseActivity {
    private long homeId;
    private View contentFrame;
    private Topbar topbar;
    private MultiLogoView talkGroupLogo;
    private ImageView watchRoomLogo;
    private TextView descText, homeNameText, personCountText, joinBtn;
    private View watchRoomLogoFrame;// 头像的container
    /**
     * Starts at 6 and is overwritten only by a successful loadHomeDetail; the join success handler
     * reads this field, so a join finishing before any load completes is handled as a group.
     */
    private int privacy = 6;

    private void loadHomeDetail() {
        AldeRioApi.getHomeDetail(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.show(msg);
                // Without home details there is nothing to confirm, so a load failure closes the
                // screen after the toast.
                finish();
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                AldeRioInfo vhi = new AldeRioInfo(data);
                // Stored so the join callback can choose the group-only IM step without reloading
                // the home.
                privacy = vhi.getPrivacy();
                if (vhi.getPrivacy() == 6) {
                    // Group homes use the multi-logo view and hide the single-logo frame; the else
                    // branch does the reverse.
                    watchRoomLogoFrame.setVisibility(View.GONE);
                    talkGroupLogo.setLogos(vhi.getChatGroupLogos(), vhi.getGuestNumFirstCheckListSize());
                    homeNameText.setText(vhi.getName());
                    personCountText.setText(vhi.getGuestNum() + "人");
                    descText.setText("确认加入群");
                    joinBtn.setText("加入群");
                } else {
                    talkGroupLogo.setVisibility(View.GONE);
                    ImageLoader2.getInstance().loadImage(self, watchRoomLogo, ImageUrlUtil.toOriginalLogoUrl(vhi.getOnlyLogo()));
                    homeNameText.setText(vhi.getName() + "的客厅");
                    personCountText.setText("厅宾：" + vhi.getGuestNum() + "人  粉丝：" + vhi.getNewFollowerNum() + "人");
                    descText.setText("确认加入客厅");
                    joinBtn.setText("加入客厅");
                }
                // The content appears only after a successful load, so a failed load never shows
                // the empty views.
                contentFrame.setVisibility(View.VISIBLE);
                stopLoading();
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        contentFrame = findViewById(R.id.content_frame);
        contentFrame.setVisibility(View.GONE);
        topbar = (Topbar) findViewById(R.id.topbar);
        talkGroupLogo = (MultiLogoView) findViewById(R.id.talk_group_logo);
        watchRoomLogo = (ImageView) findViewById(R.id.watch_room_logo);
        watchRoomLogoFrame = findViewById(R.id.watch_room_logo_frame);
        homeNameText = (TextView) findViewById(R.id.home_name);
        personCountText = (TextView) findViewById(R.id.person_count);
        descText = (TextView) findViewById(R.id.desc);
        joinBtn = (TextView) findViewById(R.id.join);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onCenterClick(View v) {
            }
        });

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The waiting tip is dismissed directly on failure, but on success only when
                // enterHomeSimple reports back.
                showWaiting();
                AldeRioApi.joinHome(homeId, null, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String msg) {
                        dismissTipDelayed();
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject data) {
                        // Only groups (privacy 6) hand ImThreadManager a local IM dated now for
                        // group homeId, sent from and owned by the current user; living rooms skip
                        // this.
                        if (privacy == 6) {
                            IM im = new IM();
                            im.setDate(System.currentTimeMillis());
                            im.setImGroupId(homeId);
                            im.setPrivacy(privacy);
                            im.setAccountId(BaseApplication.getInstance().getUserId());
                            im.setFromAccount(BaseApplication.getInstance().getUserId());
                            ImThreadManager.getThreadIdForIm(self, im);
                        }

                        // Reports through onResult and dismisses the tip whatever the success flag
                        // is.
                        WatchRoomEntry.enterHomeSimple(self, homeId, new WatchRoomEntry.EnterCallback() {
                            @Override
                            public void onResult(boolean success) {
                                dismissTipDelayed();
                            }
                        });
                        // Posted after the entry call has started, not after it finishes, so
                        // subscribers to this action can reload at once.
                        eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                    }
                });
            }
        });
        loadHomeDetail();
        // loadHomeDetail is asynchronous, so this runs before its result arrives; onSuccess later
        // calls stopLoading.
        hideLoading();
    }

    @Override
    protected void readIntentArgs(Bundle b) {
        // Reads homeId from the bundle with getLong, which gives 0 when the key is absent.
        homeId = b.getLong("homeId");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_confirm_join_home;
    }
}
