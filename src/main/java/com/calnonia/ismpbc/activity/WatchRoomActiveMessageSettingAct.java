/*
 * Settings screen with two switches. Do-not-disturb is stored as 0 or 1 in shared preferences, and
 * every change posts EventMessage 9000000 on the default EventBus. The pin switch mirrors the type
 * column of one conversation row in the IM conversation content provider, matched by the current
 * user id, rids -1313 and imgroupid 0. bindViews must find both setting bars before either bind
 * method runs.
 */
package com.calnonia.ismpbc.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.util.SharedPrefUtils;

import app.account.BaseApplication;

import org.greenrobot.eventbus.EventBus;

public class WatchRoomActiveMessageSettingAct extends BaseActivity {
    private Topbar topbar;
    private CusSettingBar disturbSettingBar;
    private CusSettingBar topSettingBar;
    /**
     * Set in bindDisturbSetting and read again inside its change listener.
     */
    private String settingKey;

    private void bindDisturbSetting() {
        settingKey = "KEY_DISTURB_TO_WATCH_ROOM_ACTIVE";
        // Defaults to 0, so the switch starts off until a value has been saved.
        int f = SharedPrefUtils.getIntPref(self, "SP_DISTURB_TO_WATCH_ROOM_ACTIVE_FLAG", settingKey, 0);
        disturbSettingBar.setCheckBoxState(f == 1);
        disturbSettingBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(CusSettingBar cusSettingBar, SwitchButton switchButton, boolean on) {
                // Persists on every toggle, before the event is posted.
                SharedPrefUtils.putIntPref(self, "SP_DISTURB_TO_WATCH_ROOM_ACTIVE_FLAG", settingKey, on ? 1 : 0);
                EventMessage msg = new EventMessage(9000000);
                EventBus.getDefault().post(msg);
            }
        });
    }

    private void bindTopSetting() {
        // Selection args must be strings, so the user id and both numbers are concatenated with
        // "".
        final String[] condition = {BaseApplication.getInstance().getUserId() + "", -1313 + "", 0 + ""};
        Cursor aCr = self.getContentResolver().query(ImConversationUri.getConversationUri(self), null,
                "accountid =? and (rids =? ) and imgroupid =? ", condition, null);
        // With no matching row, the title, state and listener of the pin bar are never set.
        if (aCr != null && aCr.getCount() != 0) {
            // Only the first matching row is read.
            aCr.moveToFirst();
            topSettingBar.setTitleText("置顶");
            // type 999998 marks the conversation as pinned to the top
            if (aCr.getInt(aCr.getColumnIndexOrThrow("type")) == 999998) {
                topSettingBar.setCheckBoxState(true);
            } else {
                topSettingBar.setCheckBoxState(false);
            }
            // The cursor is closed before the listener is attached; the listener issues its own
            // update and does not query.
            aCr.close();
            topSettingBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(CusSettingBar bar, SwitchButton button, boolean on) {
                    // Rebuilt at click time, so it uses the user id current when the switch is
                    // toggled.
                    final String[] condition = {BaseApplication.getInstance().getUserId() + "", -1313 + "", 0 + ""};
                    ContentValues values = new ContentValues();
                    // Turning pinning off writes 0 rather than the type the row held before
                    // pinning.
                    values.put("type", on ? (Integer) 999998 : (Integer) 0);
                    self.getContentResolver().update(ImConversationUri.getConversationUri(self), values,
                            "accountid =? and (rids =? ) and imgroupid =? ", condition);
                }
            });

        }
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("设置");
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);

    }

    @Override
    protected void bindViews(View view) {
        this.initTopbar();
        disturbSettingBar = findViewById(R.id.group_disturb_frame);
        topSettingBar = findViewById(R.id.group_send_top_frame);
        bindDisturbSetting();
        bindTopSetting();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_watch_room_active_message_setting;
    }
}
