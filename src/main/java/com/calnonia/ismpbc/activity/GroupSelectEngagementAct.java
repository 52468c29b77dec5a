/*
 * Lets the user pick appointment types from a list loaded from the server and returns the picks to
 * the caller. initData reads type and the preselected list from the intent and wires the top bar
 * and item clicks. loadAppointments then fills appointments, reusing the preselected objects so
 * their numbers and edits carry over. Type 100000 allows one pick, while other types allow up to
 * ten, each numbered in the order chosen. Tapping a row's content text opens an editor, and
 * onActivityResult writes its result back into the row recorded in editingPosition.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.JumpUtil;
import com.calnonia.util.StringUtils;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择相约
 */
public class GroupSelectEngagementAct extends BaseActivity {
    private Topbar topbar;
    private RecyclerView recyclerView;

    /**
     * 3 shows and edits descriptions as text, 100000 is single choice with compact rows, and 2
     * requires time settings before finishing.
     */
    private int type;
    private List<Appointment> appointments = new ArrayList<>();
    /**
     * Replaced in initData by the list the caller passed, which must not be null. Numbers assigned
     * here run from 1 upward in the order items are added.
     */
    private ArrayList<Appointment> selectedList = new ArrayList<>();
    private AppointmentAdapter adapter;
    /**
     * The row whose content text was tapped last, or -1 until then. onActivityResult applies the
     * editor's result to this row.
     */
    private int editingPosition = -1;

    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        SpringView refreshView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    @Override
    protected void bindViews(View view) {
        bindViews();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_publish;
    }

    private void initData() {
        // Falls back to 3 when the caller passes no type.
        type = getIntent().getIntExtra("type", 3);
        selectedList = (ArrayList<Appointment>) getIntent().getSerializableExtra("selectList");

        topbar.setTitle("相约");

        topbar.setButtonTexts("", "", "完成");
        // The done button is coloured as active only while something is selected.
        if (selectedList.size() > 0) {
            topbar.getButton3().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_6a70f8));
        } else {
            topbar.getButton3().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_999999));
        }

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // Finishing with nothing selected is ignored.
                if (selectedList.size() <= 0) {
                    return;
                }
                // Type 2 needs every selection to carry a repeat rule and positive begin and end
                // times, which the 1001 editor result fills in.
                if (type == 2) {
                    for (Appointment appointment : selectedList) {
                        if (StringUtils.isEmpty(appointment.getrRule()) || appointment.getBeginTime() <= 0 || appointment.getEndTime() <= 0) {
                            showToast("请完善相约类型的时间");
                            return;
                        }
                    }
                }

                Intent intent = new Intent();
                // The list goes back under the same key it arrived with.
                intent.putExtra("selectList", selectedList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new AppointmentAdapter(self, appointments);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Ignores a click whose position lies outside the loaded list.
                if (position < 0 || position >= appointments.size()) {
                    return;
                }
                Appointment item = appointments.get(position);

                if (type == 100000) {//选择相约类型

                    // Tapping a different item replaces the selection, while tapping the selected
                    // item leaves it as it is.
                    if (!selectedList.contains(item)) {
                        selectedList.clear();
                        selectedList.add(item);
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    // At ten selections, only deselecting an item that is already selected is
                    // allowed.
                    if (selectedList.size() == 10) {//用户最多选择10个
                        if (!selectedList.contains(item)) {
                            showToast("最多选择10个");
                            return;
                        }
                    }

                    if (selectedList.size() < 11) {
                        // Removing an item closes the gap in numbering. With A=1, B=2 and C=3
                        // selected, removing B makes C 2, and a newly added item then gets 3.
                        if (selectedList.contains(item)) {    //已经选中则取消选中
                            int number = item.getNumber();//被减掉选项的number
                            item.setNumber(0);
                            selectedList.remove(item);
                            //其他已选择的比此数字大的重置number
                            for (Appointment appointmentT : selectedList) {
                                if (appointmentT.getNumber() > number) {
                                    appointmentT.setNumber(appointmentT.getNumber() - 1);
                                }
                            }

                        } else {//可以添加
                            item.setNumber(selectedList.size() + 1);
                            selectedList.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                // Runs after every click so the done button colour follows the selection count.
                if (selectedList.size() == 0) {
                    topbar.getButton3().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_999999));
                } else {
                    topbar.getButton3().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_6a70f8));
                }
            }
        });

        loadAppointments();
    }

    /**
     * A server entry whose name matches a preselected appointment is replaced by that preselected
     * object, so contains checks and numbers work on the same instance. Entries are only appended,
     * and an empty or missing list leaves appointments unchanged.
     */
    private void loadAppointments() {
        showWaiting();
        AldeRioApi.getAppointmentList(new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String strErrInfo) {
                // The waiting tip is dismissed on both outcomes.
                dismissTipDelayed();
                showToast(strErrInfo);
            }

            @Override
            public void onSuccess(Object tag, JSONObject ret) {
                dismissTipDelayed();
                JSONArray list = ret.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        Appointment appointment = new Appointment(list.optJSONObject(i));
                        boolean isExists = false;
                        for (Appointment appointmentInList : selectedList) {
                            if (appointmentInList.getName().equals(appointment.getName())) {
                                appointments.add(appointmentInList);
                                isExists = true;
                                break;
                            }
                        }
                        if (!isExists) {
                            appointments.add(appointment);
                        }

                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The row's look depends on the activity's type and on selectedList, so notifyDataSetChanged
     * is needed after either changes.
     */
    private class AppointmentAdapter extends BaseQuickAdapter<Appointment, BaseViewHolder> {
        public AppointmentAdapter(Context context, List<Appointment> appointments) {
            super(R.layout.item_select_engagement, appointments);
            mContext = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, Appointment item) {

            TextView tvCheck = holder.getView(R.id.tv_check);
            ImageView ivType = holder.getView(R.id.iv_type);
            TextView tvName = holder.getView(R.id.tv_name);
            TextView tvTime = holder.getView(R.id.tv_time);
            TextView tvContent = holder.getView(R.id.tv_content);
            ImageView ivArrow = holder.getView(R.id.iv_arrow);

            tvName.setText(item.getName());
            if (type == 3) {
                tvContent.setText(StringUtils.isEmpty(item.getDes()) ? "添加描述" : item.getDes());
            } else {
                tvContent.setText(StringUtils.isEmpty(item.getRepeat()) ? "编辑相约信息" : item.getRepeat());
            }
            // The icon is looked up by name from the item's type; for example, type 5 uses
            // drawable icon_appointtype_big_5.
            ivType.setImageResource(getResources().getIdentifier("icon_appointtype_big_" + item.getType(), "drawable", self.getPackageName()));
            // In single-choice mode a row shows only its icon, name and check mark.
            if (type == 100000) {
                tvContent.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                ivArrow.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                ivArrow.setVisibility(View.VISIBLE);
            }
            // The check mark shows the item's order number when it has one. Its selected state
            // comes from membership in selectedList.
            if (item.getNumber() > 0) {
                tvCheck.setText(item.getNumber() + "");
            } else {
                tvCheck.setText("");
            }
            if (null != selectedList && selectedList.contains(item)) {
                tvCheck.setSelected(true);
            } else {
                tvCheck.setSelected(false);
            }

            tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is stored so the editor's result can be written back to
                    // this row.
                    editingPosition = holder.getLayoutPosition();
                    if (type == 3) {
                        // Request code 18 matches the text branch of onActivityResult, and the
                        // current description is passed in as the starting text.
                        JumpUtil.openTextEditorForResult(self, 18, 2, 200, "描述", "相约", item.getDes());
                    } else {
                        // Request code 1001 matches the appointment branch of onActivityResult.
                        ActivityNavigator.openEditEngagementType(self, item, 1001);
                    }
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored whatever the resultCode, and a request code with no
        // case does nothing.
        if (null != data) {
            switch (requestCode) {
                case 18:
                    String returnValue = data.getStringExtra("return_value");
                    // The stored position is checked against the list size before it is used.
                    if (editingPosition > -1 && editingPosition < appointments.size()) {
                        Appointment item = appointments.get(editingPosition);
                        // Editing an unselected item also selects it with the next number,
                        // unless ten are already selected.
                        if (!selectedList.contains(item) && selectedList.size() < 10) {
                            item.setNumber(selectedList.size() + 1);
                            selectedList.add(item);
                        }
                        item.setDes(returnValue);
                        adapter.notifyItemChanged(editingPosition);
                    }
                    break;

                case 1001:
                    Appointment appointmentReturn = (Appointment) data.getSerializableExtra("appointment");
                    if (editingPosition > -1 && editingPosition < appointments.size()) {
                        Appointment item = appointments.get(editingPosition);
                        // The returned appointment's description, times and rule replace the row's
                        // values.
                        item.setDes(appointmentReturn.getDes());
                        item.setBeginTime(appointmentReturn.getBeginTime());
                        item.setEndTime(appointmentReturn.getEndTime());
                        item.setrRule(appointmentReturn.getrRule());
                        // Example: begin 10:00, end 11:30 and a returned repeat of "Mon
                        // 09:00-10:00" give "Mon 10:00-11:30". The text up to the first space is
                        // kept and the new range appended, while a repeat without a space gets "
                        // 10:00-11:30" added to the whole string.
                        String time = DateUtil.formatTimestamp(appointmentReturn.getBeginTime(), "HH:mm")
                                + "-"
                                + DateUtil.formatTimestamp(appointmentReturn.getEndTime(), "HH:mm");
                        if (StringUtils.isNotEmpty(appointmentReturn.getRepeat()) && appointmentReturn.getRepeat().contains(" ")) {
                            String finalRepeatStr = appointmentReturn.getRepeat().split(" ")[0] + " " + time;
                            item.setRepeat(finalRepeatStr);
                        } else {
                            String finalRepeatStr = appointmentReturn.getRepeat() + " " + time;
                            item.setRepeat(finalRepeatStr);
                        }
                        // Same auto-select rule as the description edit: the next number, but only
                        // while fewer than ten are selected.
                        if (!selectedList.contains(item) && selectedList.size() < 10) {
                            item.setNumber(selectedList.size() + 1);
                            selectedList.add(item);
                        }
                        // Only the edited row is redrawn.
                        adapter.notifyItemChanged(editingPosition);
                    }
                    break;

            }
        }

    }

}
