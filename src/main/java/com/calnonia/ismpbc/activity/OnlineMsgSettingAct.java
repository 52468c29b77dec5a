package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.OnlineMsgNotifier;

/**
 * Settings of online messages (the head notification bar shown while the app is open): whether
 * to receive them, and whether to send them to others. Each switch is stored on the server
 * first and kept locally once the server accepts it (OnlineMsgNotifier).
 */
public class OnlineMsgSettingAct extends BaseActivity {

    private Topbar topbar;
    private CusSettingBar receiveBar;
    private CusSettingBar sendBar;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_online_msg_setting;
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("在线消息");
        receiveBar = (CusSettingBar) findViewById(R.id.receive_online_msg);
        sendBar = (CusSettingBar) findViewById(R.id.send_online_msg);
        receiveBar.setTitleText("接收在线消息");
        sendBar.setTitleText("发送在线消息");
        final OnlineMsgNotifier notifier = OnlineMsgNotifier.getInstance();
        receiveBar.setCheckBoxState(notifier.isReceiveOnlineMsgEnabled());
        sendBar.setCheckBoxState(notifier.isSendOnlineMsgEnabled());
        receiveBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
            @Override
            public void onCheckedChanged(CusSettingBar sb, SwitchButton button, boolean isChecked) {
                notifier.setReceiveOnlineMsg(isChecked, true);
            }
        });
        sendBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
            @Override
            public void onCheckedChanged(CusSettingBar sb, SwitchButton button, boolean isChecked) {
                notifier.setSendOnlineMsg(isChecked, true);
            }
        });
    }
}
