/*
 * Extends the group management settings screen with watch-room options: the manager list, the
 * follower flag behind the allow-outsider switch, and which of two chat modes the room uses.
 * bindViews wires each bar and fills it from the inherited homeInfo. The two event-bus actions
 * handled in onEventMainThread refresh either the manager count or the role-based layout. Each
 * switch or menu change calls the server first and updates homeInfo and the bar only on success.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.view.WatchRoomManagerFaqDialog;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

public class WatchRoomManagerSettingAct extends GroupManagerSettingAct {

    private CusSettingBar showIndexBar;
    private CusSettingBar allowOutsiderBar;
    private CusSettingBar managerBar;
    private View managerDesView;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        showIndexBar = (CusSettingBar) findViewById(R.id.show_index_frame);
        allowOutsiderBar = (CusSettingBar) findViewById(R.id.allow_outsider_in_frame);
        managerBar = (CusSettingBar) findViewById(R.id.manager);
        managerDesView = findViewById(R.id.manager_des);
        managerBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self,WatchRoomAddManagerAct.class);
                intent.putExtra("homeId",homeId);
                ActivityNavigator.start(self,intent);
            }
        });

        // Both refreshes run once here and again when their matching bus actions arrive. They read
        // homeInfo, so it must already be set at this point.
        updateManagerCount();
        updateLayoutByRole();


        managerDesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WatchRoomManagerFaqDialog(self).show();
            }
        });
        showIndexBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditSettingDialog();
            }
        });
        allowOutsiderBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(CusSettingBar item, SwitchButton view, boolean isChecked) {
                // The switch maps to followerFlag 2 when on and 0 when off.
                int followerFlag = isChecked ? 2 : 0;
                AldeRioApi.updateFollowerFlag(homeId, followerFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject response) {
                        // Local state changes only after the server accepts. fetchInfo then asks
                        // AldeRioController to fetch this room's info again.
                        homeInfo.setFollowerFlag(followerFlag);
                        updateFollowerCheckBox();
                        AldeRioController.getInstance().fetchInfo(homeInfo.getId());
                    }

                    @Override
                    public void onFailure(Object tag, String error) {
                        ToastUtil.show(error);
                    }
                });

            }
        });
        updateFollowerCheckBox();
        updateEditSettingTail();
    }


    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        String action = intent.getAction();
        if ("WatchRoomManagerSettingAct_INTENT_UPDATE_MANAGER_COUNT".equals(action)) {
            updateManagerCount();
        }
        if ("WatchRoomManagerSettingAct_INTENT_UPDATE_LAYOUT_BY_TITLE_CHANGE".equals(action)) {
            updateLayoutByRole();
        }
    }

    /**
     * Zero managers shows the unset label; otherwise the count is shown, for example 3 becomes
     * "3人".
     */
    private void updateManagerCount() {
        int count = homeInfo.getManagerCount();
        if (count == 0) {
            managerBar.setTailText("未设置");
        } else {
            managerBar.setTailText(count + "人");
        }
    }

    /**
     * Closes the screen when the user is not found in the room or holds neither role. isManager is
     * tested first, so when both flags are true the bulk-clear and creator-transfer bars stay
     * hidden; only a member who is above manager without being manager sees them.
     */
    private void updateLayoutByRole() {
        AldeRioMember home = homeInfo.findMyself();
        if (home == null) {
            finish();
            return;
        }
        boolean isAdmin = home.isManager();
        boolean isAboveAdmin = home.isAboveManager();
        if (isAdmin) {
            clearAllImBar.setVisibility(View.GONE);
            clearAllVideoBar.setVisibility(View.GONE);
            creatorTransferBar.setVisibility(View.GONE);
        } else if (isAboveAdmin) {
            clearAllImBar.setVisibility(View.VISIBLE);
            clearAllVideoBar.setVisibility(View.VISIBLE);
            creatorTransferBar.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    private void updateFollowerCheckBox() {
        int followerFlag = homeInfo.getFollowerFlag();
        // Only the value 2 shows as on; 0, 1 or any other value shows off.
        allowOutsiderBar.setCheckBoxState(followerFlag == 2);
    }

    private void updateEditSettingTail() {
        String editSetting = homeInfo.getEditSetting();
        // "2" selects the second label; any other value, including null, selects the first.
        showIndexBar.setTailText("2".equals(editSetting) ? "脸聊" : "聊天");
    }

    private void showEditSettingDialog() {
        ListMenuDialog listMenuDialog = new ListMenuDialog(self, new String[]{"聊天", "脸聊"});
        listMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                // Menu position 0 maps to "1" and any other position to "2", matching the check in
                // updateEditSettingTail.
                String editSetting = position == 0 ? "1" : "2";
                AldeRioApi.updateEditSetting(homeId, editSetting, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject response) {
                        // The stored setting and the tail label change only after the server
                        // accepts, so a failed request leaves both as they were.
                        homeInfo.setEditSetting(editSetting);
                        updateEditSettingTail();
                    }

                    @Override
                    public void onFailure(Object tag, String error) {
                        ToastUtil.show(error);
                    }
                });
            }
        });
        listMenuDialog.showAtBottom();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_watch_room_manager_setting;
    }
}
