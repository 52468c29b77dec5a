/*
 * Lets the user pick some of their own homes and apply for them to become subordinate homes of the
 * home passed in the "homeInfo" intent extra, with a typed reason. bindViews builds the top bar,
 * the character counter and the list, then loadAboveHomes fetches the user's homes, keeps those
 * where isAboveManager() holds and chains into loadApplyStatus, which fills applyItems in the same
 * order as homeInfos. Item taps toggle a checkbox and edit the comma-joined selectedIds string.
 * The right button then calls submitApply with selectedIds and reason, or just closes when nothing
 * is ticked. On success the screen closes; when the target's auto-become-parent flag is 1 it first
 * updates the cached target home and posts the group-info update event.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CircleApplyAdapter;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.model.ChannelApplyStatus;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleApplyActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private Topbar topbar;
    /**
     * Homes the user is above-manager of, in reply order; positions here match adapter rows and
     * applyItems.
     */
    private List<AldeRioInfo> homeInfos = new ArrayList<>();
    private AldeRioInfo homeInfo;
    private CircleApplyAdapter adapter;
    /**
     * Comma-joined ids of homeInfos built by loadAboveHomes and sent to the status query, e.g.
     * "3,8,12".
     */
    private String homeIds;
    /**
     * One status per home in homeInfos, at the same positions; stays empty until loadApplyStatus
     * gets a non-empty list.
     */
    private List<ChannelApplyStatus> applyItems = new ArrayList<>();
    private EditText titleInput;
    private TextView numberView;
    /**
     * Latest text of titleInput, set on every edit; null until the user types.
     */
    private String reason;
    /**
     * Ticked ids, newest first, each followed by a comma, e.g. "7,5,"; null before the first tick
     * and an empty string after the last one is removed.
     */
    private String selectedIds;

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_circle_apply;
    }

    /**
     * 查询各客厅的申请状态
     */
    private void loadApplyStatus() {
        // Needs homeIds from loadAboveHomes and the target id; on failure only the server message
        // is shown and applyItems stays empty, so every tap is ignored.
        AldeRioApi.queryApplyStatus(homeIds, homeInfo.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String message) {
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                // Item clicks read applyItems and homeInfos by the same position, so statuses are
                // placed at the position of the home whose id they carry. A missing or empty list
                // adds nothing.
                JSONArray array = object.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    ChannelApplyStatus[] ordered = new ChannelApplyStatus[homeInfos.size()];
                    for (int i = 0; i < array.length(); i++) {
                        ChannelApplyStatus status = new ChannelApplyStatus();
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // The status comes under key "s"; optInt gives 0 when it is missing.
                            int status1 = jsonObject.optInt("s");
                            String channelId = jsonObject.optString("homeId");
                            status.setStatus(status1);
                            for (int j = 0; j < homeInfos.size(); j++) {
                                // Ids are compared as strings, so home id 12 matches "12"; a
                                // status for a home not in homeInfos is dropped.
                                if ((homeInfos.get(j).getId() + "").equals(channelId)) {
                                    ordered[j] = status;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Homes with no status in the reply get a default ChannelApplyStatus, so one
                    // entry is added per home.
                    for (int j = 0; j < ordered.length; j++) {
                        applyItems.add(ordered[j] != null ? ordered[j] : new ChannelApplyStatus());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadAboveHomes() {
        // Failures are ignored here, so the list stays empty and no status query runs.
        AldeRioApi.getMyHomeList(0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String message) {

            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                try {
                    // Each success rebuilds homeInfos from the reply, listing only homes where
                    // isAboveManager() holds.
                    homeInfos.clear();
                    JSONArray array = object.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            AldeRioInfo info = new AldeRioInfo(jsonObject);
                            info.setWatchType(0);
                            if (info.isAboveManager()) {
                                homeInfos.add(info);
                                // Builds the comma list, e.g. ids 3 then 8 give "3" then "3,8".
                                if (homeIds == null) {
                                    homeIds = info.getId() + "";
                                } else {
                                    homeIds += "," + info.getId();
                                }

                            }

                        }
                        // The status query starts after homeInfos is complete, because its
                        // matching reads that list; it runs only when the reply had at least one
                        // entry.
                        loadApplyStatus();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitApply() {
        // Sends selectedIds exactly as item taps built it, trailing comma included, with reason,
        // which is null if nothing was typed.
        AldeRioApi.applyToBeSubHome(selectedIds, homeInfo.getId(), reason, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String message) {
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                //如果目标客厅设置了加入后自动成为上级客厅，需要更新下子级客厅这个属性
                if (homeInfo.getAutoBeFatherFlag() == 1) {
                    // The cached entry is used without a null check, so the target home must
                    // already be in AldeRioCache.
                    AldeRioInfo info = AldeRioCache.getInstance().getCachedInfo(homeInfo.getId());
                    // Adds one to the cached child count, floored at zero, e.g. 3 becomes 4 and -5
                    // becomes 0.
                    info.setSonCount(Math.max(0,info.getSonCount()+1));
                    //这里更新下homeinfo的缓存
                    EntityCacheController.switchAccountCache().saveHome(info);
                    // The same action CircleUpOrDownMemberActivity listens for to reload its list.
                    eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                    ToastUtil.showDialog("申请成功", "");
                    finish();
                }else {
                    ToastUtil.showDialog("申请成功", "你已提交申请，等待对方厅主、管理员审核");
                    adapter.notifyDataSetChanged();
                    finish();
                }
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle("申请成为该客厅的下级客厅");
        topbar.addTextBtn("完成", Topbar.POSITION_RIGHT);
        topbar.addTextBtn("取消", Topbar.POSITION_LEFT);
        // The done button starts disabled; typing a reason or ticking a home enables it.
        topbar.setRightAreaTextBtnClickable(false);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        titleInput = (EditText) findView(R.id.ed_title);
        numberView = (TextView) findView(R.id.tv_number);

        // The target home must be in the intent: its name is read on the next line and its id by
        // both requests.
        homeInfo = (AldeRioInfo) getIntent().getSerializableExtra("homeInfo");
        titleInput.setHint("申请成为[" + homeInfo.getName() + "]的下级客厅");
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                reason = s.toString();
                int length = reason.length();
                // Shows how many of 200 characters remain, e.g. 12 typed characters show 188.
                numberView.setText("" + (200 - length));
                // Any edit enables the done button, even with no home ticked; the right-click
                // handler then just closes the screen.
                topbar.setRightAreaTextBtnClickable(true);
            }
        });

        topbar.getLine().setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets homeInfos and applyItems, which the network callbacks fill before
        // notifying it; it must exist before loadAboveHomes because those callbacks call it.
        adapter = new CircleApplyAdapter(this, homeInfos, applyItems);
        RecyclerViewUtil.addSpaceView(self, adapter, ScreenUtil.dip2px(self, 15.0F));
        recyclerView.setAdapter(adapter);
        loadAboveHomes();
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Null when the row is off screen; then no checkbox is toggled and the selection
                // is unchanged, but the done button state is still recomputed.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                // Taps before statuses have loaded fall past the end of applyItems and are
                // ignored.
                if (position >= applyItems.size()) {
                    return;
                }
                ChannelApplyStatus status = applyItems.get(position);
                //已经是下级了
                if (status.getStatus() == -4) {
                    ToastUtil.showToast("已经是下级了");
                } else {
                    if (viewHolder != null && viewHolder instanceof BaseViewHolder) {
                        CheckBox checkBox = ((BaseViewHolder) viewHolder).getView(R.id.check_box);
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            if (StringUtil.isNotEmpty(selectedIds)) {
                                // Removes one id by wrapping in commas, e.g. "7,5," becomes
                                // ",7,5,", replacing ",5," with "," gives ",7,", and dropping the
                                // first character leaves "7,".
                                selectedIds = ("," + selectedIds).replace("," + homeInfos.get(position).getId() + ",", ",").substring(1);
                            }
                        } else {
                            checkBox.setChecked(true);
                            // Prepends the id, e.g. ticking 5 then 7 gives "5," then "7,5,".
                            selectedIds = homeInfos.get(position).getId() + "," + (selectedIds == null ? "" : selectedIds);
                        }
                    }
                    // The done button tracks whether any id is left; removing the last one leaves
                    // an empty string, which disables it.
                    if (StringUtil.isNotEmpty(selectedIds)) {
                        topbar.setRightAreaTextBtnClickable(true);
                    } else {
                        topbar.setRightAreaTextBtnClickable(false);
                    }
                }

            }
        });

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // With no ticked home the right button only closes, so a typed reason alone
                // submits nothing.
                if (StringUtil.isNotEmpty(selectedIds)) {
                    submitApply();
                } else {
                    finish();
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
    }
}
