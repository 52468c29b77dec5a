/*
 * Shows three per-contact switches (hide my activity, hide my area feed, blacklist) plus a report
 * entry, and sends each change to the server at once. bindViews reads the flags from the
 * CloudContact extra and the account id from the intent, and onClick calls the matching AldeRioApi
 * method for that account. The activity and area switches flip the flag and box before the request
 * and restore both on failure; the blacklist switch changes its flag only on success. Leaving
 * through the left button notifies PersonTagStateController.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * 设置好友权限
 **/
public class SetMsgPermissionActivity extends BaseActivity implements View.OnClickListener {
    private CloudContact cloudContact;
    private CheckBox cbActive, cbMap, cbAddBlack;
    private RelativeLayout rlReport;
    /**
     * Target account for every request; it comes from the "accoutId" extra and is 0 if that extra
     * is missing.
     */
    private long accountId;
    /**
     * 0/1 mirrors of the server flags; for blackFlag, 0 and 2 both mean "not blacklisted" and 1
     * means "blacklisted".
     */
    private int activeFlag, nearFeedFlag, blackFlag;
    private String title = "设置好友权限";
    /**
     * A value of 1 switches the title to the fan-friend form and hides the area row and its label.
     */
    private int fansAddFlag;

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_setmsg_permission;
    }

    @Override
    protected void bindViews(View parentView) {
        Topbar topbar = (Topbar) findViewById(R.id.act_message_topbar);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightAreaClick(View v) {
            }

            @Override
            public void onLeftAreaClick(View v) {
                // Notifying before finish lets tag displays refresh after any permission changed
                // on this screen.
                PersonTagStateController.getInstance().notifyTagsUpdated();
                finish();
            }

            @Override
            public void onCenterAreaClick(View v) {
            }
        });
        cbActive = (CheckBox) findView(R.id.cb_active);
        cbMap = (CheckBox) findView(R.id.cb_map);
        cbAddBlack = (CheckBox) findView(R.id.cb_addblack);
        cbActive.setOnClickListener(this);
        cbMap.setOnClickListener(this);
        cbAddBlack.setOnClickListener(this);
        rlReport = (RelativeLayout) findView(R.id.rl_report);
        rlReport.setOnClickListener(this);

        TextView tvMap = (TextView) findView(R.id.tv_map);
        RelativeLayout rlMap = (RelativeLayout) findView(R.id.rl_map);

        Intent intent = getIntent();
        cloudContact = (CloudContact) intent.getSerializableExtra("cloudContact");
        // The extra key must match the caller's spelling exactly ("accoutId").
        accountId = intent.getLongExtra("accoutId", 0);
        fansAddFlag = intent.getIntExtra("fansAddFlag", 0);
        activeFlag = cloudContact.getDisShowActiveFlag();
        nearFeedFlag = cloudContact.getDisShowNearFeedFlag();
        blackFlag = cloudContact.getBlackFlag();
        if (fansAddFlag == 1) {
            title = "设置粉丝好友权限";
            tvMap.setVisibility(View.GONE);
            rlMap.setVisibility(View.GONE);
        } else {
            title = "设置好友权限";
            tvMap.setVisibility(View.VISIBLE);
            rlMap.setVisibility(View.VISIBLE);
        }
        topbar.setTitleAndAreas(title, true, false, false);
        if (activeFlag == 0) {
            cbActive.setChecked(false);
        } else {
            cbActive.setChecked(true);
        }
        if (nearFeedFlag == 0) {
            cbMap.setChecked(false);
        } else {
            cbMap.setChecked(true);
        }

        // Any blackFlag other than 0, 1 or 2 leaves the box in its layout default.
        if (blackFlag == 0 || blackFlag == 2) {
            cbAddBlack.setChecked(false);
        } else if (blackFlag == 1) {
            cbAddBlack.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_active:
                // The old value is captured so that onFailure can restore both the field and the
                // box; a flag other than 0 or 1 is left as is, but the request is still sent.
                final int oldActiveFlag = activeFlag;
                if (activeFlag == 0) {
                    cbActive.setChecked(true);
                    activeFlag = 1;
                } else if (activeFlag == 1) {
                    cbActive.setChecked(false);
                    activeFlag = 0;
                }
                AldeRioApi.setDisShowActiveFlag(accountId, activeFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object userTag, String errorMsg) {
                        activeFlag = oldActiveFlag;
                        cbActive.setChecked(oldActiveFlag != 0);
                        ToastUtil.showToast("设置失败");
                    }

                    @Override
                    public void onSuccess(Object userTag, JSONObject data) {
                        // The toast text follows the box state after the flip, for example checked
                        // means "hide my activity" is now on.
                        if (cbActive.isChecked()) {
                            ToastUtil.showToast("不让他看我动态设置成功");
                        } else {
                            ToastUtil.showToast("允许他看我的动态");
                        }
                    }
                });
                break;
            case R.id.cb_map:
                // Same optimistic pattern as the activity switch, applied to the area feed flag.
                final int oldNearFeedFlag = nearFeedFlag;
                if (nearFeedFlag == 0) {
                    cbMap.setChecked(true);
                    nearFeedFlag = 1;
                } else if (nearFeedFlag == 1) {
                    cbMap.setChecked(false);
                    nearFeedFlag = 0;
                }
                AldeRioApi.setDisShowNearFeedFlag(accountId, nearFeedFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object userTag, String errorMsg) {
                        nearFeedFlag = oldNearFeedFlag;
                        cbMap.setChecked(oldNearFeedFlag != 0);
                        ToastUtil.showToast("设置失败");
                    }

                    @Override
                    public void onSuccess(Object userTag, JSONObject data) {
                        if (cbMap.isChecked()) {
                            ToastUtil.showToast("禁止他看我的地盘设置成功");
                        } else {
                            ToastUtil.showToast("允许他看我的地盘");
                        }

                    }
                });
                break;
            case R.id.cb_addblack:
                // 拉入/拉出(黑名单)
                if (blackFlag == 0 || blackFlag == 2) {
                    AldeRioApi.addToBlacklist(accountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object userTag, String errorMsg) {
                            cbAddBlack.setChecked(false);
                            ToastUtil.showToast("设置失败");
                        }

                        @Override
                        public void onSuccess(Object userTag, JSONObject data) {
                            ToastUtil.showToast("加入黑名单");
                            cbAddBlack.setChecked(true);
                            blackFlag = 1;
                        }
                    });
                } else if (blackFlag == 1) {
                    // While the request is pending the box shows the toggled state; success then
                    // sets blackFlag to 0.
                    AldeRioApi.removeFromBlacklist(accountId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object userTag, String errorMsg) {
                            cbAddBlack.setChecked(true);
                            ToastUtil.showToast("设置失败");
                        }

                        @Override
                        public void onSuccess(Object userTag, JSONObject data) {
                            ToastUtil.showToast("移除黑名单");
                            cbAddBlack.setChecked(false);
                            blackFlag = 0;
                        }
                    });
                }
                break;
            case R.id.rl_report:
                // 举报
                GroupReportModel model = new GroupReportModel();
                // The report model carries only the account id, and 4 is passed as the report type
                // to startReportActivity.
                model.setShowAccountId(accountId);
                ActivityNavigator.startReportActivity(self, 4, model);
                break;
        }

    }
}
