/*
 * Screen for composing an appointment invitation, either to a friend whose id arrives as the
 * "personId" extra or, when that extra is absent (-1), in reply to an appointment passed in with a
 * "findMap" record. initViews binds the views and then reads the intent, choosing which layout
 * section is visible and building the time picker. The time picker, the location screen (request
 * 1001) and the appointment-type screen (request 1002) each fill the shared fields postTime,
 * address/lat/lng/city and selectedList. The topbar's send button runs submit, which checks those
 * fields, posts them through AldeRioApi.postAppointment and then either broadcasts success and
 * closes, or shows a sensitive-word toast or a duplicate dialog.
 */
package com.calnonia.ismpbc.activity;

import androidx.core.content.ContextCompat;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组发起邀约的界面
 */

public class GroupPostEngagementAct extends BaseActivity implements View.OnClickListener {
    private pickerview.TimePickerView timePicker;

    private Topbar topbar;
    private ImageView iconView;
    private TextView nameView;
    private TextView countView;
    private TextView shortTimeView;
    private TextView longTimeView;
    private TextView contentView;
    private EditText hiEdit;
    private ImageView clearHiView;
    private TextView postTimeView;
    private TextView postAddressView;
    private EditText moreEdit;
    private LinearLayout fromFindMapLayout;
    private LinearLayout fromImLayout;
    private TextView appointmentText;

    /**
     * -1 is the sentinel for the find-map path; every branch between the two modes tests this
     * value, so findMap and appointment must both be supplied whenever the extra is missing.
     */
    private long personId; // 好友的id 如果personid 为-1代表是 来自找地图
    private Appointment appointment;
    private FindMap findMap; // 如果从找地图发起过来的 targetId2 为缘起的id targetId 为10003

    /**
     * -180 marks an unset coordinate; it is also the default read back from the location result,
     * so a result without coordinates leaves it in place.
     */
    private double lat = -180;
    private double lng = -180;
    private String address; // 发起邀约的地址
    private String city; // 发起邀约的城市
    /**
     * 0 means no time has been chosen yet; only the picker's callback sets it, after its checks
     * pass, and submit refuses to send while it is still 0.
     */
    private long postTime = 0;
    /**
     * Set to 10003 on the find-map path and 10002 on the friend path, and sent unchanged as a
     * request parameter.
     */
    private int targetId; // 邀请模式
    private long targetId2; // 缘起的id
    /**
     * Filled from the appointment-type screen; only its first entry is used, for both the label
     * and the type that is sent.
     */
    private ArrayList<Appointment> selectedList = new ArrayList<>();

    @Override
    protected void initViews(View view) {
        // Views must be bound first because initData writes to them and registers their listeners.
        bindViews();
        initData();
    }

    @Override
    protected int getLayoutId2() {
        // Supplies the layout resource whose views bindViews looks up.
        return R.layout.act_post_engagement;
    }

    private void initData() {
        personId = getIntent().getLongExtra("personId", -1);
        appointment = (Appointment) getIntent().getSerializableExtra("appointment");
        findMap = (FindMap) getIntent().getSerializableExtra("findMap");

        topbar.setTitle("相约请求");
        topbar.setButtonTexts("取消", "", "发送");
        topbar.setButtonsVisible(true, false, true);
        topbar.getButton3().setTextColor(ContextCompat.getColor(self, R.color.public_txt_color_6a70f8));
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View widget) {
                submit();//发送
            }

            @Override
            public void onLeftClick(View widget) {
                finish();
            }

            @Override
            public void onCenterClick(View widget) {

            }
        });

        clearHiView.setOnClickListener(this);
        postTimeView.setOnClickListener(this);
        postAddressView.setOnClickListener(this);
        fromImLayout.setOnClickListener(this);

        // On the find-map path the appointment card is filled from the passed appointment: the
        // icon is looked up by name from its type, and the time is shown short for a one-off
        // appointment or as a repeat rule for a recurring one.
        if (personId == -1) {
            targetId = 10003;
            targetId2 = findMap.getId();
            fromFindMapLayout.setVisibility(View.VISIBLE);
            fromImLayout.setVisibility(View.GONE);
            // getIdentifier returns 0 when no drawable of that name exists.
            int id = getResources().getIdentifier("icon_appointtype_big_" + appointment.getType(), "drawable",
                    self.getPackageName());
            iconView.setImageResource(id);
            long endTime = appointment.getEndTime();
            long beginTime = appointment.getBeginTime();
            // An empty rRule means a single occurrence, shown as a begin–end range; otherwise the
            // recurring text is shown, plus the "应约N次" count only when successCount is above 0.
            if (StringUtil.isEmpty(appointment.getrRule())) {
                String string = formatTimeRange(beginTime, endTime);
                shortTimeView.setText(string);
                shortTimeView.setVisibility(View.VISIBLE);
                longTimeView.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            } else {
                shortTimeView.setVisibility(View.GONE);
                longTimeView.setVisibility(View.VISIBLE);
                longTimeView.setText(formatAppointmentTime(appointment));
                if (appointment.getSuccessCount() > 0) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText("应约" + appointment.getSuccessCount() + "次");
                } else {
                    countView.setVisibility(View.GONE);
                }
            }
            contentView.setText(appointment.getDes());
            nameView.setText(GroupApplication.getInstance2().getAppointTypeName(appointment.getType()));
        } else {
            targetId = 10002;
            targetId2 = 0;
            fromFindMapLayout.setVisibility(View.GONE);
            fromImLayout.setVisibility(View.VISIBLE);
        }

        // Built last, so its callback sees personId and appointment already set.
        initTimePicker();
    }

    private void submit() {
        // 如果是 来自找地图的邀约发送 那么事项默认是传过来的appointment
        if (personId != -1 && selectedList.size() == 0) {
            showToast("请选择相约事项");
            return;
        }
        if (postTime == 0) {
            showToast("请设定约定时间");
            return;
        }
        if (StringUtil.isEmpty(address)) {
            showToast("请设定约定地点");
            return;
        }
        KeyboardUtil.hideKeyboard(self, hiEdit);
        // 得到 hi 语
        String hi = hiEdit.getText().toString().trim();
        String more = moreEdit.getText().toString().trim();
        // A non-empty greeting is sent as a JSON string, e.g. "你好" becomes {"sayHi":"你好"}; an
        // empty one is sent as "".
        if (StringUtil.isNotEmpty(hi)) {
            JSONObject o = new JSONObject();
            try {
                o.put("sayHi", hi);
                hi = o.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            hi = "";
        }

        showWaiting();
        // The recipient is the find-map sender's account id or the friend's id, and the type comes
        // from the passed appointment or from the first selected entry, matching the two modes.
        AldeRioApi.postAppointment((personId == -1 ? findMap.getSender().getAccountId() : personId),
                personId == -1 ? appointment.getType() : selectedList.get(0).getType(), targetId2, targetId, postTime,
                address, (StringUtil.isEmpty(more) ? "" : more), hi, lat, lng, new RoomApi.JsonCallback() {
                    @Override
                    public void onError(Object tag, String code, String info) {
                        // 处理敏感词或同类相约未完成的情况
                        dismissTipDelayed();
                        try {
                            // The error body's data.existId decides the message: a positive id
                            // means a similar appointment is still open and opens the dialog for
                            // it, any other value shows the sensitive-word toast, and a body that
                            // cannot be read shows nothing.
                            JSONObject json = JsonUtil.parseField(info, "data", JSONObject.class);
                            Long id = JsonUtil.getField(json, "existId", Long.class);
                            if (id <= 0) {
                                ToastUtil.show("内容包含敏感词");
                            } else {
                                showDuplicateDialog(id);
                            }
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        // 如果邀约成功，那么发出邀约事件，当前页面退出
                        // 1. 发出 邀约事件 2. 退出当前界面
                        dismissTipDelayed();
                        showToast("相约成功，等待同意");
                        // Other screens learn of the new appointment through this event bus post,
                        // which carries the response JSON as a string; the screen closes right
                        // after.
                        Intent intent = new Intent("com.calnonia.action.ACTION_POST_APPOINTMENT_SUCCESS");
                        intent.putExtra("json", json.toString());
                        eventBus.post(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, String info) {
                        dismissTipDelayed();
                        showToast(info);
                    }
                });
    }

    /**
     * Builds a range label, writing the end date only when it differs from the start. Examples:
     * today 09:00 to tomorrow 10:00 gives "今天09:00 - 明天10:00"; tomorrow 09:00 to 10:00 gives
     * "明天09:00 - 10:00"; 03-05 09:00 to 03-05 11:00 gives "03-05 09:00 - 11:00", because the start
     * text already contains "03-05".
     */
    private String formatTimeRange(long startTime, long endTime) {
        String o;
        if (DateUtil.isToday(startTime)) { // 今天
            o = "今天" + DateUtil.format(startTime, "HH:mm");
        } else if (DateUtil.isTomorrow(startTime)) {
            o = "明天" + DateUtil.format(startTime, "HH:mm");
        } else {
            o = DateUtil.format(startTime, "MM-dd HH:mm");
        }
        if (DateUtil.isToday(endTime)) { // 今天
            o = o + " - " + DateUtil.format(endTime, "HH:mm");
        } else if (DateUtil.isTomorrow(endTime)) {
            if (o.contains("明天")) {
                o = o + " - " + DateUtil.format(endTime, "HH:mm");
            } else {
                o = o + " - 明天" + DateUtil.format(endTime, "HH:mm");
            }
        } else {
            if (o.contains(DateUtil.format(endTime, "MM-dd"))) {
                o = o + " - " + DateUtil.format(endTime, "HH:mm");
            } else {
                o = o + " - " + DateUtil.format(endTime, "MM-dd HH:mm");
            }
        }
        return o;
    }

    /**
     * Produces "<repeat rule text> HH:mm - HH:mm", or "" for a null appointment.
     */
    private String formatAppointmentTime(Appointment appointmentFlow) {
        String time = "";
        if (appointmentFlow != null) {
            String rRule = appointmentFlow.getrRule(); // 重复规则
            if (StringUtil.isEmpty(rRule)) {
                // 如果单次，用beginTime的值设置rRule
                rRule = DateUtil.toRRule(appointmentFlow.getBeginTime());
                appointmentFlow.setrRule(rRule);
            }
            String sT = DateUtil.format(appointmentFlow.getBeginTime(), "HH:mm");
            String eT = DateUtil.format(appointmentFlow.getEndTime(), "HH:mm");
            time = DateUtil.formatRRule(rRule) + " " + sT + " - " + eT;
        }
        return time;
    }


    private void initTimePicker() {
        timePicker = new pickerbuilder.TimePickerBuilder(this, new pickerlistener.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // 如果选择的时间小于当前时间，返回
                if (date.getTime() <= System.currentTimeMillis()) {
                    showToast("选择的时间不能在当前时间之前");
                    return;
                }
                // 判定日期是否正确
                if (personId != -1) { // 好友发起的邀约
                    postTime = date.getTime();
                    postTimeView.setText(DateUtil.format(postTime, "yyyy-MM-dd EE HH:mm"));
                } else {
                    // 来自找地图的邀约，判定是否在邀约时间范围内
                    if (DateUtil.isInRepeatRange(appointment.getBeginTime(), appointment.getEndTime(), date.getTime(),
                            appointment.getrRule())) {
                        postTime = date.getTime();
                        postTimeView.setText(DateUtil.format(postTime, "yyyy-MM-dd EE HH:mm"));
                    } else {
                        showToast("时间没有在邀约范围内");
                    }
                }
            }
        }).setType(new boolean[]{false, true, true, true, true, false}).setCancelText("取消").setSubmitText("确定").setContentTextSize(16).setTitleSize(18)
                .setTitleText("选择时间").setOutSideCancelable(false).isCyclic(false).setTitleColor(0xFF000000).setSubmitColor(0xFF888888).setCancelColor(0xFF888888).setTitleBgColor(0xFFF5F5F5)
                .setBgColor(0xFFF5F5F5).setLabel("年", "月", "日", "时", "分", "秒").isCenterLabel(false).build();
    }

    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        iconView = (ImageView) findView(R.id.iv_icon);
        nameView = (TextView) findView(R.id.tv_name);
        countView = (TextView) findView(R.id.tv_count);
        shortTimeView = (TextView) findView(R.id.tv_short_time);
        longTimeView = (TextView) findView(R.id.tv_long_time);
        contentView = (TextView) findView(R.id.tv_content);
        hiEdit = (EditText) findView(R.id.et_hi);
        clearHiView = (ImageView) findView(R.id.iv_clear_hi);
        postTimeView = (TextView) findView(R.id.tv_post_time);
        postAddressView = (TextView) findView(R.id.tv_post_address);
        moreEdit = (EditText) findView(R.id.et_more);
        fromFindMapLayout = (LinearLayout) findView(R.id.ll_from_findmap);
        fromImLayout = (LinearLayout) findView(R.id.ll_from_im);
        appointmentText = (TextView) findView(R.id.tv_appointment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were cancelled or came back without data are ignored, so the earlier
        // choices stay.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001: // 地点发过回来的
                    String title = data.getStringExtra("key_return_title2");
                    // 地点
                    city = data.getStringExtra("key_return_position_city");
                    lat = data.getDoubleExtra("key_return_position_lat", -180);
                    lng = data.getDoubleExtra("key_return_position_lng", -180);

                    // The address is first derived by removing a leading "中国" and the city prefix,
                    // falling back to the city name.
                    String addressDetail = title;
                    // 去除省市区的信息
                    if (addressDetail.startsWith("中国") && !TextUtils.isEmpty(addressDetail)) {
                        String[] split = addressDetail.split("中国");
                        if (split.length > 0) {
                            String address2 = split[1];
                            if (city.startsWith(addressDetail)) {
                                String[] split1 = address2.split(city);
                                if (split1.length > 0) {
                                    address = split1[1];
                                } else {
                                    address = city;
                                }
                            } else {
                                address = city;
                            }
                        } else {
                            address = city;
                        }
                    } else {
                        if (addressDetail.startsWith(city)) {
                            // Example: title "深圳市南山区科技园" with city "深圳市" splits into ["",
                            // "南山区科技园"], so address becomes "南山区科技园" at this step.
                            String[] split = addressDetail.split(city);
                            if (split.length > 0) {
                                address = split[1];
                            } else {
                                address = city;
                            }
                        } else {
                            address = city;
                        }
                    }
                    // A non-empty title then replaces address with the full title and shows it, so
                    // only an empty title keeps the derived value, and that case clears the label.
                    if (TextUtils.isEmpty(addressDetail)) {
                        postAddressView.setText("");
                    } else {
                        address = addressDetail;
                        postAddressView.setText(addressDetail);
                    }
                    break;
                case 1002: // 相约事项选择返回
                    // The previous selection is replaced, not merged, and the label shows the
                    // first entry's name.
                    selectedList.clear();
                    selectedList.addAll((ArrayList<Appointment>) data.getSerializableExtra("selectList"));
                    appointmentText.setText(selectedList.get(0).getName());
                    break;
                default:
                    break;
            }
        }
    }

    private void showDuplicateDialog(final long id) {
        EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(self);
        builder.setMessage("有同类的相约未完成，请先完成后再次发送");
        builder.setPositiveButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v) {
                dialog.dismiss();
            }
        }).setNegativeButton("查看", new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v) {
                // The detail screen is opened with type -1 for the find-map path and 1 for the
                // friend path.
                int type = personId == -1 ? -1 : 1;
                ActivityNavigator.toAppointmentDetail(self, id, type);
            }
        }).create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_post_time:
                // Each action that opens a picker or another screen first hides the keyboard the
                // greeting field may have raised.
                KeyboardUtil.hideKeyboard(self, hiEdit);
                // The picker is created during initData; this check skips the click if it does not
                // exist.
                if (timePicker != null) {
                    timePicker.show();
                }
                break;
            case R.id.tv_post_address:
                KeyboardUtil.hideKeyboard(self, hiEdit);
                ActivityNavigator.toSelectLocation(this, 1001);
                break;
            case R.id.ll_from_im:
                KeyboardUtil.hideKeyboard(self, hiEdit);
                ActivityNavigator.toSelectAppointment(self, 100000,
                        selectedList, 1002);
                break;
            case R.id.iv_clear_hi:
                hiEdit.setText("");
                break;
            default:
                break;
        }
    }
}
