/*
 * Lets the user pick how long a group member will be muted, and submits the choice. When a launch
 * bundle is present, readIntentArgs reads the group id, the member contact and the join time, and
 * closes the screen if the group id or the contact is missing. bindViews shows the member and
 * lists the eight duration labels. Tapping a row stores its position in selectedIndex and moves
 * the check mark. The topbar's confirm button sends the matching entry of timeDurations to
 * AldeRioApi.setMemberBannedTime and, on success, returns the member id and the duration as the
 * activity result.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import com.calnonia.util.ToastHelper;

/**
 * 禁言设置时长类
 */
public class GroupBannedTimeAct extends BaseActivity {
    private long groupId;
    private CloudContact contact;
    private BannedTimeAdapter bannedTimeAdapter;
    /**
     * These are the display labels. Index i here must line up with index i in timeDurations,
     * because the chosen position indexes both lists and the last position is treated as the
     * permanent option.
     */
    private List<String> timeLabels = Arrays.asList("10分钟", "1小时", "12小时", "1天", "3天", "7天", "1个月", "永久"); // 禁言时长选项
    /**
     * Durations in milliseconds, in the same order as timeLabels. The 1000L literal promotes each
     * product to long only at the last step. For one month, 60*60*24*30 = 2,592,000 fits in an
     * int, and multiplying by 1000L gives 2,592,000,000 ms, which is beyond the int range. The
     * last entry, -1, is the value sent for a permanent mute.
     */
    private List<Long> timeDurations = new ArrayList<Long>() {// 禁言时长（毫秒）
        {
            add(10 * 60 * 1000L);                  // 10分钟

            add(60 * 60 * 1000L);                  // 1小时

            add(60 * 60 * 12 * 1000L);             // 12小时

            add(60 * 60 * 24 * 1000L);             // 1天

            add(60 * 60 * 24 * 3 * 1000L);         // 3天

            add(60 * 60 * 24 * 7 * 1000L);         // 7天

            add(60 * 60 * 24 * 30 * 1000L);        // 1个月

            add(-1L);                              // 永久
        }
    };
    /**
     * Join time read from the bundle and shown through DateUtil.formatTime; it stays 0 when the
     * bundle has no such value.
     */
    private long joinTime = 0;
    /**
     * Position of the chosen duration row, or -1 while nothing is chosen; the confirm handler
     * refuses to submit while it is -1.
     */
    private int selectedIndex = -1;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_banned_time;
    }

    @Override
    protected void bindViews(View root) {
        initTopbar();

        // This line uses contact, so contact must already be set from the launch bundle; a null
        // contact would throw here.
        CusPersonLogoView logo = findViewById(R.id.logo);
        logo.setContact(contact);
        TextView name = findViewById(R.id.name);
        name.setText(contact.getName());
        TextView time = findViewById(R.id.time);
        time.setText("入群时间：" + DateUtil.formatTime(joinTime));
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        bannedTimeAdapter = new BannedTimeAdapter(timeLabels);
        recyclerView.setAdapter(bannedTimeAdapter);
        bannedTimeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The previous row's mark is cleared first. getViewByPosition returns null when
                // that row has no bound view, hence the check.
                if (selectedIndex != -1) {
                    ImageView dS = (ImageView) adapter.getViewByPosition(recyclerView, selectedIndex, R.id.selected);
                    if (dS != null) {
                        dS.setVisibility(View.GONE);
                    }
                }
                ImageView dS = (ImageView) adapter.getViewByPosition(recyclerView, position, R.id.selected);
                dS.setVisibility(View.VISIBLE);
                // The selection lives only in this field. convert hides the mark on every bind, so
                // the adapter data holds no selection.
                selectedIndex = position;
            }
        });
    }

    protected void initTopbar() {
        Topbar mTopbar = findViewById(R.id.topbar);
        mTopbar.setButtonVisibility(true, false, true);
        mTopbar.setButtonText("确定", Topbar.POSITION_RIGHT);
        mTopbar.setTitle("禁言时长");
        RelativeLayout mRighLayout = mTopbar.getButtonLayout(Topbar.POSITION_RIGHT);

        // The right button area is emptied and replaced by a hand-built rounded confirm TextView.
        // Its sizes are given in dp and converted to pixels for this screen's density.
        mRighLayout.removeAllViews();//移除原有按钮，改用自定义按钮
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView editView = new TextView(this);
        editView.setText("确定");
        editView.setTextColor(self.getResources().getColor(R.color.white));
        editView.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        editView.setGravity(Gravity.CENTER);
        editView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        editView.setHeight(DimenUtils.dpToPx(GroupBannedTimeAct.this, 25f));
        editView.setWidth(DimenUtils.dpToPx(GroupBannedTimeAct.this, 52f));
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mParams.setMargins(0, 0, DimenUtils.dpToPx(GroupBannedTimeAct.this, 15f), 0);
        editView.setLayoutParams(mParams);
        mRighLayout.addView(editView);
        mTopbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                // Nothing has been chosen yet, so the user is prompted and no server call is made.
                if (selectedIndex == -1) {
                    ToastUtil.show("请选择禁言时长");
                    return;
                }
                // Example: choosing row 3 ("1天") sends 86,400,000 ms, while choosing the last row
                // sends -1.
                AldeRioApi.setMemberBannedTime(groupId, contact.getId(), timeDurations.get(selectedIndex), new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errMsg) {
                        ToastHelper.showToast(errMsg);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject obj) {
                        // The last label is the permanent option, so it gets its own message;
                        // every other row names its label in the auto-unmute message.
                        if(selectedIndex == timeLabels.size() - 1) {
                            ToastHelper.showToast("永久禁言设置成功");
                        } else {
                            ToastHelper.showToast("禁言设置成功，将于 " + timeLabels.get(selectedIndex) + " 后自动解禁");
                        }
                        // The caller receives the member id and the sent duration under these
                        // keys, and RESULT_OK is set only after a successful server call.
                        Intent mIntent = new Intent();
                        mIntent.putExtra("BUNDLE_BANNED_AID", contact.getId());
                        mIntent.putExtra("BUNDLE_BANNED_TIME", timeDurations.get(selectedIndex));
                        setResult(RESULT_OK, mIntent);
                        finish();
                    }
                });
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onMiddleClick(View v) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void readIntentArgs(Bundle mBundle) {
        super.readIntentArgs(mBundle);
        // Validation runs only when a bundle is present. A groupId of 0 or a missing contact
        // leaves the screen unable to work, so it shows an error and closes.
        if (mBundle != null) {
            groupId = mBundle.getLong("homeId");
            contact = (CloudContact) mBundle.getSerializable("BUNDLE_CLOUDCONTACT");
            joinTime = mBundle.getLong("BUNDLE_JOINTIME");
            if (groupId == 0 || contact == null) {
                ToastHelper.showError("禁言时长加载失败");
                forceFinish();
            }
        }
    }

    private class BannedTimeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public BannedTimeAdapter(List<String> data) {
            super(R.layout.item_banned_time, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            TextView time = holder.getView(R.id.time);
            time.setText(item);
            ImageView selected = holder.getView(R.id.selected);
            // Every bound row starts unmarked; the mark is made visible only from the click
            // handler.
            selected.setVisibility(View.GONE);
        }
    }
}
