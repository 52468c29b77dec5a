/*
 * Shows and changes account protection. bindViews wires the top bar and three buttons, then
 * refreshState reads the stored flag and shows one of two panels, fetching the device list only
 * when protection is on. Sending a code, opening and closing protection each go through an
 * AccountSettingsApi callback. Only a successful open or close calls setDefendState, which stores
 * the flag, posts the event and redraws. Removing a device asks for confirmation first, then
 * refetches the whole list from the server.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AccountSettingsApi;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.MsgNotifySettings;

/**
 * 账号保护. While off, a code sent to the bound phone turns protection on for this device; while on,
 * the trusted devices are listed (a tap removes one) and protection can be turned off. Each change
 * is stored in MsgNotifySettings and posted as "com.calnonia.ismpbc.defend.device.success" with
 * "isOpen", which the settings screen listens for.
 */
public class GroupSetingDefend extends BaseActivity implements View.OnClickListener {
    private TextView stateText;
    /**
     * Visible only while protection is off; openedLayout is its opposite, so exactly one of the
     * two shows after each refreshState.
     */
    private LinearLayout openLayout;
    private LinearLayout openedLayout;
    /**
     * Rebuilt from nothing on each successful device load; its children are plain TextViews made
     * in code.
     */
    private LinearLayout deviceLayout;
    private EditText codeEdit;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_seting_defend;
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = findView(R.id.topbar);
        topbar.setTitleWithButtons("账号保护", true, false, false);
        // Only the left button acts, closing the screen; right and center clicks do nothing.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
        stateText = findView(R.id.tv_state);
        openLayout = findView(R.id.ll_open);
        openedLayout = findView(R.id.ll_opened);
        deviceLayout = findView(R.id.ll_devices);
        codeEdit = findView(R.id.et_code);
        findView(R.id.tv_send_code).setOnClickListener(this);
        findView(R.id.tv_open).setOnClickListener(this);
        findView(R.id.tv_close).setOnClickListener(this);
        // Runs after every view field is assigned, since refreshState writes to all of them.
        refreshState();
    }

    private void refreshState() {
        // The stored flag, not a server query, decides the first state shown; it changes only
        // after a server call succeeds.
        boolean open = MsgNotifySettings.isPrivacySeeInformation(self);
        stateText.setText(open ? "已保护：只有下列设备可以登录此账号" : "未开启：开启后，新设备登录需要验证");
        openLayout.setVisibility(open ? View.GONE : View.VISIBLE);
        openedLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            loadDevices();
        }
    }

    /**
     * Called only from the success callbacks of defendAccount and undefendAccount, so the stored
     * flag follows the server. The flag is stored before refreshState runs, so the redraw reads
     * the new value.
     */
    private void setDefendState(boolean open) {
        MsgNotifySettings.setPrivacySeeInformation(self, open);
        Intent intent = new Intent("com.calnonia.ismpbc.defend.device.success");
        intent.putExtra("isOpen", open);
        eventBus.post(intent);
        refreshState();
    }

    private void loadDevices() {
        AccountSettingsApi.findDevice(new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // Old rows are removed before the null checks, so a null body or one with no
                // "list" array shows an empty list rather than stale rows.
                deviceLayout.removeAllViews();
                JSONArray list = data == null ? null : data.optJSONArray("list");
                if (list == null) return;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject device = list.optJSONObject(i);
                    // Entries that are not JSON objects are skipped without a row.
                    if (device == null) continue;
                    // Kept final so each row's click handler deletes the device that row was built
                    // for.
                    final String mobileId = device.optString("mobileId");
                    final String name = device.optString("deviceName");
                    TextView row = new TextView(self);
                    row.setPadding(0, 24, 0, 24);
                    row.setText(name);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDeleteDevice(mobileId, name);
                        }
                    });
                    deviceLayout.addView(row);
                }
            }
        });
    }

    /**
     * Nothing is sent until the positive button is pressed; cancel only closes the dialog.
     */
    private void confirmDeleteDevice(final String mobileId, String name) {
        new AlertDialog.Builder(self)
                .setMessage("删除设备“" + name + "”？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountSettingsApi.deleteDevice(mobileId, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String msg) {
                                showToast(msg);
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject data) {
                                // After a delete the list is fetched again, so the rows match what
                                // the server now holds.
                                loadDevices();
                            }
                        });
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sending a code changes no state and shows no waiting tip; it only reports the outcome in
        // a toast.
        if (id == R.id.tv_send_code) {
            AccountSettingsApi.sendDependSafeCode(new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String msg) {
                    showToast(msg);
                }

                @Override
                public void onSuccess(Object tag, JSONObject data) {
                    showToast("验证码已发送");
                }
            });
        } else if (id == R.id.tv_open) {
            // Whitespace-only input counts as empty and never reaches the server.
            String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码");
                return;
            }
            // The waiting tip is dismissed in both callbacks, so it stays up until the server
            // answers either way.
            showWaiting();
            AccountSettingsApi.defendAccount(self, code, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String msg) {
                    dismissTip();
                    showToast(msg);
                }

                @Override
                public void onSuccess(Object tag, JSONObject data) {
                    dismissTip();
                    // Clears the used code before setDefendState hides the open panel.
                    codeEdit.setText("");
                    setDefendState(true);
                }
            });
        } else if (id == R.id.tv_close) {
            // Turning protection off needs no code.
            showWaiting();
            AccountSettingsApi.undefendAccount(new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String msg) {
                    dismissTip();
                    showToast(msg);
                }

                @Override
                public void onSuccess(Object tag, JSONObject data) {
                    dismissTip();
                    setDefendState(false);
                }
            });
        }
    }
}
