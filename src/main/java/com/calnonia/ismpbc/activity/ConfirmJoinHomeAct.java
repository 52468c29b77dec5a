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
 * Confirms joining home p. Privacy 6 is shown and joined as a group chat; every other value is
 * treated as a living room.
 */
public class ConfirmJoinHomeAct extends BaseActivity {
    private long p;
    private View q;
    private Topbar s;
    private MultiLogoView t;
    private ImageView u;
    private TextView x, v, w, y;
    private View r;// 头像的container
    /**
     * Starts at 6 and is replaced by the loaded privacy. The join callback reads it to decide
     * whether group-only steps run.
     */
    private int z = 6;

    /**
     * On failure, shows the message and closes the screen. On success, fills in the views, then
     * reveals the content and stops the loading indicator.
     */
    private void loadHomeDetail() {
        AldeRioApi.getHomeDetail(p, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.show(msg);
                finish();
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                AldeRioInfo vhi = new AldeRioInfo(data);
                z = vhi.getPrivacy();
                // Groups show the multi-logo view with member logos and hide the single-logo
                // frame; living rooms do the reverse.
                if (vhi.getPrivacy() == 6) {
                    r.setVisibility(View.GONE);
                    t.setLogos(vhi.getChatGroupLogos(), vhi.getGuestNumFirstCheckListSize());
                    v.setText(vhi.getName());
                    w.setText(vhi.getGuestNum() + "人");
                    x.setText("确认加入群");
                    y.setText("加入群");
                } else {
                    t.setVisibility(View.GONE);
                    ImageLoader2.getInstance().loadImage(self, u, ImageUrlUtil.toOriginalLogoUrl(vhi.getOnlyLogo()));
                    v.setText(vhi.getName() + "的客厅");
                    w.setText("厅宾：" + vhi.getGuestNum() + "人  粉丝：" + vhi.getNewFollowerNum() + "人");
                    x.setText("确认加入客厅");
                    y.setText("加入客厅");
                }
                q.setVisibility(View.VISIBLE);
                stopLoading();
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        q = findViewById(R.id.content_frame);
        // Hidden until the detail request succeeds, so no empty fields are shown.
        q.setVisibility(View.GONE);
        s = (Topbar) findViewById(R.id.topbar);
        t = (MultiLogoView) findViewById(R.id.talk_group_logo);
        u = (ImageView) findViewById(R.id.watch_room_logo);
        r = findViewById(R.id.watch_room_logo_frame);
        v = (TextView) findViewById(R.id.home_name);
        w = (TextView) findViewById(R.id.person_count);
        x = (TextView) findViewById(R.id.desc);
        y = (TextView) findViewById(R.id.join);
        s.setmListener(new Topbar.TopbarListener() {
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

        y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaiting();
                AldeRioApi.joinHome(p, null, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String msg) {
                        dismissTipDelayed();
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject data) {
                        // Only groups (privacy 6) hand ImThreadManager a local IM dated now for
                        // group p, sent from and owned by the current user; living rooms skip
                        // this.
                        if (z == 6) {
                            IM im = new IM();
                            im.setDate(System.currentTimeMillis());
                            im.setImGroupId(p);
                            im.setPrivacy(z);
                            im.setAccountId(BaseApplication.getInstance().getUserId());
                            im.setFromAccount(BaseApplication.getInstance().getUserId());
                            ImThreadManager.getThreadIdForIm(self, im);
                        }

                        // The waiting tip is dismissed only when entry reports back, whether or
                        // not it succeeded.
                        WatchRoomEntry.enterHomeSimple(self, p, new WatchRoomEntry.EnterCallback() {
                            @Override
                            public void onResult(boolean success) {
                                dismissTipDelayed();
                            }
                        });
                        // The refresh is posted right away, without waiting for the entry result.
                        eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                    }
                });
            }
        });
        loadHomeDetail();
        hideLoading();
    }

    @Override
    protected void readIntentArgs(Bundle b) {
        // Every request on this screen uses this home id.
        p = b.getLong("homeId");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_confirm_join_home;
    }
}
