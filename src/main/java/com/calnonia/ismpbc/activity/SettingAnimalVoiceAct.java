/*
 * Shows a fixed list of message sounds with a check mark on the selected one, and saves a new
 * choice when the user taps Done. Tapping a row only changes selectedVoice, redraws the list and
 * plays the sound. Nothing is stored until saveVoiceSetting maps the name to a file name and sends
 * it as the "msgSound" account config. On success it writes the choice to MsgNotifySettings, posts
 * an update intent on the event bus and closes. bindViews looks up the views before initData,
 * which uses them.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account2.AccountApi;
import app.account2.SoundFileMapper;
import app.config.MsgNotifySettings;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingAnimalVoiceAct extends BaseActivity {

    private Topbar topbar;
    private RecyclerView recyclerView;
    private VoiceNameAdapter adapter;
    private List<String> voiceNames;
    /**
     * Name of the currently highlighted sound, compared by value with each row; it starts empty
     * and is filled from MsgNotifySettings in initData.
     */
    private String selectedVoice = "";

    private class VoiceNameAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public VoiceNameAdapter(Context mContext, List<String> data) {
            super(R.layout.item_select_voice, data);
            this.mContext = mContext;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            TextView tv_name = helper.getView(R.id.tv_name);
            ImageView iv_right = helper.getView(R.id.iv_right);
            View line = helper.getView(R.id.line);
            // 显示音效名称
            tv_name.setText(item);
            
            // 判断是否被选中
            if (selectedVoice.equals(item)) {
                iv_right.setVisibility(View.VISIBLE);
            } else {
                iv_right.setVisibility(View.GONE);
            }
            
            // 控制最后一行分界线是否显示
            if (helper.getLayoutPosition() == voiceNames.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initData() {
        topbar.setTitle("设置发送消息音");
        topbar.setBarTexts("", "", "完成");

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // Done with an unchanged choice closes without a network call; otherwise the
                // choice is saved, and the screen closes only after the server accepts it.
                if (selectedVoice.equals(MsgNotifySettings.getMsgVoice(self))) {
                    finish();
                } else {
                    saveVoiceSetting();
                }
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });

        // 初始化音效列表
        voiceNames = new ArrayList<>();
        // These display names are also the values kept in selectedVoice and passed to playSound
        // and SoundFileMapper.toFileName.
        voiceNames.add("系统声音");
        voiceNames.add("狗");
        voiceNames.add("羊");
        voiceNames.add("牛");
        voiceNames.add("鸟");
        voiceNames.add("青蛙");
        voiceNames.add("猫");

        // 获取当前选择的音效
        selectedVoice = MsgNotifySettings.getMsgVoice(self);

        // Adds 15 dp of top padding, converted to pixels for the device density.
        recyclerView.setPadding(0, ScreenUtil.dp2px(self, 15.0F), 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new VoiceNameAdapter(self, voiceNames);
        recyclerView.setAdapter(adapter);
        // Shows the empty layout in the RecyclerView's parent when the list has no rows.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());

        // 设置点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the in-memory choice changes here; notifyDataSetChanged redraws every row,
                // so the old check mark disappears and the new one appears.
                selectedVoice = voiceNames.get(position);
                SettingAnimalVoiceAct.this.adapter.notifyDataSetChanged();
                MsgNotifySettings.playSound(self, selectedVoice);
            }
        });
    }

    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        SpringView swipeRefreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    private void sendVoiceUpdateBroadcast() {
        Intent intent = new Intent("com.calnonia.action.update.setting.msg.voice");
        // The intent is posted on the shared event bus rather than sent as a system broadcast, so
        // only subscribers to that bus receive it.
        eventBus.post(intent);
    }

    // 保存音频设置到网络
    private void saveVoiceSetting() {
        // 将语音名称转换为文件名
        String voiceFileName = SoundFileMapper.toFileName(selectedVoice);
        AccountApi.setAccountConfig("msgSound", voiceFileName, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                // On failure the server's message is shown and the screen stays open with the
                // choice kept, so Done can be pressed again.
                showToast(errMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                // 更新本地设置
                MsgNotifySettings.setMsgVoice(self, selectedVoice);
                sendVoiceUpdateBroadcast();
                finish();
            }
        });
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_publish;
    }

    @Override
    protected void bindViews(View view) {
        // View lookup must come first, since initData uses topbar and recyclerView.
        bindViews();
        initData();
    }
}
