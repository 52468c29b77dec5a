/*
 * Settings page for one chat room identified by ARG_ROOM_ID. Every onResume refetches the room
 * through EntityCacheController. A negative status closes the page; otherwise the logo and name
 * are bound, and when the server returns members, the horizontal member strip and its count are
 * replaced. bindRoomInfo must run before showMemberCount, because it is what assigns
 * subscribedNumView.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.MultiLogoLikeWechat;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.MultiLogoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class ChatRoomSettingDetailAct extends BaseActivity implements CusSettingBar.OnCheckChangeListener, View.OnClickListener {
    private long roomId;
    private AldeRioInfo roomInfo;
    private ChatRoomMemberAdapter memberAdapter;
    private List<AldeRioMember> members = new ArrayList<>();
    private TextView subscribedNumView;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_chat_room_setting_detail;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            // 0 is both the default for a missing key and the rejected value.
            roomId = bundle.getLong("ARG_ROOM_ID", 0);
            if (roomId == 0) {
                ToastUtil.showToast("聊天室设置页面加载失败");
                forceFinish();
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        // Only the back action is handled, and it closes the page.
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.initTitle("设置聊天室", 0, null);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The horizontal layout lets members scroll sideways in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(self, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on the members list itself, so loadRoomInfo edits that list and
        // then calls notifyDataSetChanged.
        recyclerView.setAdapter(memberAdapter = new ChatRoomMemberAdapter(members));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the room whenever the page comes back to the front.
        loadRoomInfo();
    }

    private void loadRoomInfo() {
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, roomId, true, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onNotCached() {

            }

            @Override
            public void onLoaded(AldeRioInfo model, boolean fromCache, JSONObject json) {
                // The loaded model is kept in roomInfo, which bindRoomInfo reads.
                roomInfo = model;
                // Only a negative status counts as deleted, and the page closes before anything is
                // bound.
                if (roomInfo.getStatus() < 0) {
                    ToastUtil.showToast("该聊天室已删除");
                    finish();
                    return;
                }
                bindRoomInfo();

                // An empty or missing member list leaves the previously shown members and count
                // untouched.
                if (!(roomInfo.getMemberList() == null || roomInfo.getMemberList().isEmpty())) {
                    members.clear();
                    members.addAll(roomInfo.getMemberList());
                    showMemberCount(members.size());
                    memberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorString) {

            }

            @Override
            public void onRefreshed(AldeRioInfo model) {

            }
        });
    }

    private void showMemberCount(int size) {
        // Formats the count in parentheses, so 12 members become "(12)".
        subscribedNumView.setText(String.format("(%d)", size));
    }

    private void bindRoomInfo() {
        MultiLogoLikeWechat roomLogo = (MultiLogoView) findViewById(R.id.channelLogo);
        if (TextUtils.isEmpty(roomInfo.getLogo())) {
            roomInfo.getGuestNumFirstCheckListSize();
        }
        // The logo view gets every entry of getChatGroupLogos as a String array.
        roomLogo.setImage(roomInfo.getChatGroupLogos().toArray(new String[0]));
        ((TextView) findViewById(R.id.orgName)).setText(roomInfo.getName());
        // The view is looked up here, so the field stays null until the first successful load.
        subscribedNumView = (TextView) findViewById(R.id.subscribedNum);
    }

    /**
     * Binds one member per item: an avatar with cover role 2, and the name.
     */
    private class ChatRoomMemberAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {
        public ChatRoomMemberAdapter(List<AldeRioMember> data) {
            super(R.layout.item_chatroom_member, data);
        }

        /**
         * convert runs for each item as the adapter binds its views.
         */
        @Override
        protected void convert(BaseViewHolder helper, AldeRioMember item) {
            CusPersonLogoView logo = helper.getView(R.id.logo);
            logo.bindContact(item);
            logo.setCoverRole(2);
            TextView textView = helper.getView(R.id.name);
            textView.setText(item.getName());
        }
    }

    @Override
    public void onCheckChanged(CusSettingBar csb, SwitchButton btn, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        }
    }
}
