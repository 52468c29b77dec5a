/*
 * Lets the user edit message notification settings. It shows switches for notifications, details,
 * sound and vibration, a link to the animal-voice screen, and a list for choosing a notification
 * voice. Each switch writes its value to MsgNotifySettings at once and shows or hides the frame
 * that depends on it. Picking a voice plays it and uploads its file name as the "msgSound" account
 * config. On success the name is stored locally and an Intent is posted on eventBus. The activity
 * listens on eventBus between afterContentSet and onActivityDestroyed, and refreshes the voice
 * shown on the animal-sound bar when that action arrives.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.account2.AccountApi;
import app.account2.SoundFileMapper;
import app.config.MsgNotifySettings;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.NoScrollListView;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.GroupController;
import com.calnonia.plugin.im.HttpRequest;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息设置
 */
public class SettingMsgAct extends BaseActivity implements CusSettingBar.OnCheckChangeListener,
        View.OnClickListener {
    private CusSettingBar newMsgBar;
    private CusSettingBar detailsBar;
    private CusSettingBar soundBar;
    private CusSettingBar vibrateBar;
    private CusSettingBar animalSoundBar;

    /**
     * Visible only while the new-message switch is on.
     */
    private View soundVibrateFrame;// 该布局中包含声音和震动的设置
    /**
     * Visible only while the sound switch is on.
     */
    private View soundSelectListFrame;// 该布局中包含声音选择列表

    // 声音
    private NoScrollListView voiceListView;
    private List<String> voiceNames;
    /**
     * Name of the checked row. The adapter compares each row's text against it.
     */
    private String currentVoice = "";
    private VoiceAdapter voiceAdapter;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_setting_msg;
    }

    /**
     * 设置声音选择布局和震动布局的显示或隐藏状态
     */
    private void updateSoundVibrateVisibility() {
        boolean checkBoxState = newMsgBar.getCheckBoxState();
        soundVibrateFrame.setVisibility(checkBoxState ? View.VISIBLE : View.GONE);
    }

    /**
     * 根据声音开关状态更新声音选择列表布局的可见性。
     */
    private void updateSoundListVisibility() {
        boolean checkBoxState = soundBar.getCheckBoxState();
        soundSelectListFrame.setVisibility(checkBoxState ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化声音选择列表.
     */
    private void initVoiceList() {
        // These display names are stored by MsgNotifySettings, and SoundFileMapper turns them into
        // file names for upload.
        voiceNames = new ArrayList<String>();
        voiceNames.add("系统声音");
        voiceNames.add("狗");
        voiceNames.add("羊");
        voiceNames.add("牛");
        voiceNames.add("鸟");
        voiceNames.add("青蛙");
        voiceNames.add("猫");
        // Starts as the stored voice, so that row is checked. If the stored name matches no entry,
        // no row is checked.
        currentVoice = MsgNotifySettings.getMsgVoice(self);
        // 列表
        voiceAdapter = new VoiceAdapter(self);
        voiceAdapter.setData(voiceNames);
        voiceListView.setAdapter(voiceAdapter);
        // 选择事件
        voiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = voiceNames.get(position);
                // Tapping the row already checked does nothing: no replay and no upload.
                if (name.equals(currentVoice)) {
                    return;
                }
                // The check moves before the upload result arrives. MsgNotifySettings changes only
                // in onSuccess, and a failure just shows a toast.
                currentVoice = name;
                voiceAdapter.notifyDataSetChanged();
                // 播放该声音
                MsgNotifySettings.playSound(self, currentVoice);
                // 上传
                uploadSoundSetting();
            }
        });
    }

    // 广播告诉 声音改变了
    private void sendVoiceChangedBroadcast() {
        // The action string is the one onEventMainThread checks, so this screen's own tail text
        // refreshes too.
        Intent intent = new Intent("com.calnonia.action.update.setting.msg.voice");
        eventBus.post(intent);
    }

    // 上传设置
    private void uploadSoundSetting() {
        // A final copy is needed by the callback, and it keeps the voice that was sent even if
        // currentVoice changes before the reply.
        final String _currentChoiceVoice = currentVoice;
        // 转成声音文件名
        String toFileName = SoundFileMapper.toFileName(_currentChoiceVoice);
        // 上传设置
        AccountApi.setAccountConfig("msgSound", toFileName, new HttpRequest.JsonCallback() {
            @Override
            public void onSuccess(Object cbk, JSONObject json) {
                MsgNotifySettings.setMsgVoice(self, _currentChoiceVoice);
                // 发送改变声音的广播
                sendVoiceChangedBroadcast();
            }

            @Override
            public void onFailure(Object cbk, String errMsg) {
                showToast(errMsg);
            }
        });
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View contentView) {
        Topbar topbar = (Topbar) this.findView(R.id.topbar);
        topbar.setTitleAndRightButton("新消息通知", 0, null);

        // 新消息通知
        newMsgBar = (CusSettingBar) findViewById(R.id.new_msg_notification);
        // Each state is set before its listener is attached, so the initial values do not write
        // settings back.
        newMsgBar.setCheckBoxState(MsgNotifySettings.isNeedNotificationBar(self));
        newMsgBar.setCheckBoxStateChangeListener(SettingMsgAct.this);

        // 显示详情
        detailsBar = (CusSettingBar) findViewById(R.id.notification_show_details);
        detailsBar.setCheckBoxState(MsgNotifySettings.isShowDetail(self));
        detailsBar.setCheckBoxStateChangeListener(SettingMsgAct.this);

        // The details switch is loaded either way, but hidden when GroupController reports details
        // cannot be shown.
        detailsBar.setVisibility(!GroupController.getInstance().canShowDetails(self) ? View.GONE : View.VISIBLE);

        // 声音
        soundBar = (CusSettingBar) findViewById(R.id.sound);
        soundBar.setCheckBoxState(MsgNotifySettings.isSoundEnabled(self));
        soundBar.setCheckBoxStateChangeListener(SettingMsgAct.this);

        // 震动
        vibrateBar = (CusSettingBar) findViewById(R.id.vibrate);
        vibrateBar.setCheckBoxState(MsgNotifySettings.isVerbalEnabled(self));
        vibrateBar.setCheckBoxStateChangeListener(SettingMsgAct.this);

        // 动物声音
        animalSoundBar = (CusSettingBar) findViewById(R.id.animal_sound);
        String msgVoice = MsgNotifySettings.getMsgVoice(self);
        animalSoundBar.setTailText(msgVoice);
        animalSoundBar.setOnClickListener(SettingMsgAct.this);

        soundVibrateFrame = findViewById(R.id.sound_vibrate_frame);
        // Listeners are not yet triggered, so the frames are synced to the loaded states
        // explicitly.
        updateSoundVibrateVisibility();

        soundSelectListFrame = findViewById(R.id.sound_select_list_frame);
        updateSoundListVisibility();


        // 声音选择
        voiceListView = (NoScrollListView) findViewById(R.id.recyclerView_publish);
        // voiceListView must be found first, because initVoiceList sets its adapter and click
        // handler.
        initVoiceList();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onCheckChanged(CusSettingBar bar, SwitchButton sb, boolean isChecked) {
        // The bars are distinct objects, so at most one branch runs for each change.
        if (bar == newMsgBar) {
            MsgNotifySettings.setNeedNotificationBar(self, isChecked);

            // 更新声音和震动布局的可见性
            updateSoundVibrateVisibility();
        }
        // 声音
        if (bar == soundBar) {
            MsgNotifySettings.setSound(self, isChecked);

            // 更新声音列表布局的可见性
            updateSoundListVisibility();

        }

        if (bar == detailsBar) {
            MsgNotifySettings.setShowDetail(self, isChecked);
            // After the flag is stored, GroupController is asked to update its notification
            // details.
            GroupController.getInstance().updateNotificationDetails(self);
        }

        if (bar == vibrateBar) {
            MsgNotifySettings.setVerbal(self, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == animalSoundBar) {// 动物声音

            // A voice chosen on that screen reaches this one through the eventBus handler below.
            ActivityNavigator.startActivity(self, new Intent(self, SettingAnimalVoiceAct.class));
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        // 消息声音修改 自己修改的 和 动物声音中修改的
        if ("com.calnonia.action.update.setting.msg.voice".equals(intent.getAction())) {
            // Guards against an event arriving before bindViews has found the bar.
            if (animalSoundBar != null) {
                String msgVoice = MsgNotifySettings.getMsgVoice(self);
                animalSoundBar.setTailText(msgVoice);
            }
        }
    }

    /**
     * 设置语音列表适配器
     */
    private class VoiceAdapter extends AbsViewHolderAdapter<String> {

        public VoiceAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public void convert(BaseViewHodler helper, String object) {
            TextView tvName = (TextView) helper.getView(R.id.tv_name);
            ImageView ivRight = (ImageView) helper.getView(R.id.iv_right);
            View line = helper.getView(R.id.line);
            tvName.setText(object);
            // currentVoice is never reset to null by this class, so the comparison starts from it.
            if (currentVoice.equals(object)) {
                ivRight.setVisibility(View.VISIBLE);
            } else {
                ivRight.setVisibility(View.GONE);
            }
            // Hides the divider on the last row, position 6 for the seven names.
            if (helper.getPosition() == voiceNames.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_select_voice;
        }

    }

}
