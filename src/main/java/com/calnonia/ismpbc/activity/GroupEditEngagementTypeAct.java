/*
 * Edits an Appointment passed in the intent under "appointment": its time window, repeat weekdays
 * and description. The result is sent back as the activity result. initData loads the stored
 * times, and the comma-separated weekday numbers in rRule, into the views and selectedWeekdays.
 * One shared time picker edits either bound depending on pickerTarget, and the weekday dialog
 * rebuilds rRule and the repeat text. save requires rRule and a description, writes the times and
 * description back, and finishes with RESULT_OK.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.MultiSelectDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.util.DateUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import pickerbuilder.TimePickerBuilder;
import pickerlistener.OnTimeSelectListener;
import pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupEditEngagementTypeAct extends BaseActivity implements View.OnClickListener {

    private Topbar topbar;
    private TextView beginTimeView;
    private TextView endTimeView;
    private RelativeLayout repeatLayout;
    private EditText contentEdit;
    private TimePickerView timePicker;
    /**
     * Begin and end as millisecond timestamps; the picker keeps begin no later than end.
     */
    private long beginTime;
    private long endTime;
    private Appointment appointment;
    private TextView repeatView;
    /**
     * Display order Monday to Sunday, so a weekday number n is at index n - 1.
     */
    private List<String> weekdays = new ArrayList<String>();
    private List<String> selectedWeekdays = new ArrayList<String>();

    @Override
    protected void bindViews(View root) {
        initViews();
        initData();
    }

    private void initData() {
        topbar.setTitle("相约");
        topbar.setButtonTexts("", "", "保存");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onCenterClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                save();
            }
        });

        // The caller must supply an appointment; it is used below without a null check.
        appointment = (Appointment) getIntent().getSerializableExtra("appointment");
        beginTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);

        // Weekday numbers 1 to 7, matching each name's index in weekdays plus one; the map and the
        // list must stay in step.
        weekdayValues.put("星期一", 1);
        weekdayValues.put("星期二", 2);
        weekdayValues.put("星期三", 3);
        weekdayValues.put("星期四", 4);
        weekdayValues.put("星期五", 5);
        weekdayValues.put("星期六", 6);
        weekdayValues.put("星期日", 7);

        weekdays.add("星期一");
        weekdays.add("星期二");
        weekdays.add("星期三");
        weekdays.add("星期四");
        weekdays.add("星期五");
        weekdays.add("星期六");
        weekdays.add("星期日");
        // A begin time of 0 marks a new appointment, which defaults to today 08:00–20:00 by
        // formatting today's date and parsing it with fixed clock times.
        if(appointment.getBeginTime() == 0){
            beginTime = System.currentTimeMillis();
            String currentDate = DateUtil.formatTimestamp(beginTime, "yyyy-MM-dd");
            beginTime = DateUtil.parseDateTime(currentDate + " 08:00");
            endTime = DateUtil.parseDateTime(currentDate + " 20:00");
        }else{
            beginTime = appointment.getBeginTime();
            endTime = appointment.getEndTime();
            repeatView.setText(DateUtil.formatRepeatDays(appointment.getrRule()));
            if(StringUtil.isNotEmpty(appointment.getDes())){
                contentEdit.setText(appointment.getDes());
                contentEdit.setSelection(appointment.getDes().length());
            }
            // rRule is turned back into names, e.g. "1,3" gives 星期一 and 星期三, and a single number
            // is read without splitting. Each number must be 1 to 7, or the list lookup throws.
            if(StringUtil.isNotEmpty(appointment.getrRule())){
                if(appointment.getrRule().contains(",")){
                    final String[] splitRRule = appointment.getrRule().split(",");
                    for (int i = 0; i < splitRRule.length; i++) {
                        selectedWeekdays.add(weekdays.get(Integer.parseInt(splitRRule[i]) - 1));
                    }
                }else{
                    selectedWeekdays.add(weekdays.get(Integer.parseInt(appointment.getrRule()) - 1));
                }
            }
        }
        beginTimeView.setText(formatTime(beginTime));
        endTimeView.setText(formatTime(endTime));
        // The picker is built once here and reused for both bounds by onClick.
        showTimePicker();
    }

    private int pickerTarget;//0-开始时间，1-结束时间
    /**
     * Declared after initData but filled at construction, so it exists before initData adds its
     * entries.
     */
    private Map<String, Integer> weekdayValues = new HashMap<>();

    public static String formatTime(long time) {
        return DateUtil.formatTimestamp(time, "HH:mm");
    }

    private void showTimePicker() {
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A new begin may equal the end but not follow it, e.g. begin 21:00 with end 20:00
                // is refused. A new end must be strictly after the begin.
                if (pickerTarget == 0) {
                    if ((date.getTime() - endTime) > 0) {
                        showToast("开始时间必须在结束时间之前");
                    } else {
                        beginTime = date.getTime();
                        beginTimeView.setText(formatTime(beginTime));
                    }
                } else {
                    if ((date.getTime() - beginTime) > 0) {
                        endTime = date.getTime();
                        endTimeView.setText(formatTime(endTime));
                    } else {
                        showToast("结束时间必须在开始时间之后");
                    }
                }
            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText("取消").setSubmitText("确定").setContentTextSize(16).setTitleSize(18)
                .setTitleText("选择开始时间")
                .setOutSideCancelable(false).isCyclic(false)
                .setTitleColor(0xFF000000).setSubmitColor(0xFF888888).setCancelColor(0xFF888888).setTitleBgColor(0xFFF5F5F5).setBgColor(0xFFF5F5F5)
                .setLabel("年", "月", "日", "时", "分", "秒").isCenterLabel(false).build();
    }


    private void initViews() {
        topbar = (Topbar)findView(R.id.topbar);
        contentEdit = (EditText)findView(R.id.et_content);
        RelativeLayout timeLayout = (RelativeLayout)findView(R.id.rl_time);
        beginTimeView = (TextView)findView(R.id.tv_begin_time);
        endTimeView = (TextView)findView(R.id.tv_end_time);
        repeatLayout = (RelativeLayout)findView(R.id.rl_repeat);
        repeatView = (TextView)findView(R.id.tv_repeat);
    }

    private void save() {
        // A repeat rule and a description are both required; whichever is missing first shows a
        // toast and nothing is returned.
        if (StringUtil.isEmpty(appointment.getrRule())) {
            showToast("请选择重复时间");
            return;
        }
        String des = contentEdit.getText().toString().trim();
        if (StringUtil.isEmpty(des)) {
            showToast("请填写描述");
            return;
        }
        InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a focused view the keyboard is hidden from it; without one the soft input is
        // toggled instead.
        if (getCurrentFocus() != null)
            inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        else inputMethod.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        appointment.setDes(des);

        appointment.setEndTime(endTime);
        appointment.setBeginTime(beginTime);
        Intent intent = new Intent();
        // The edited appointment goes back to the caller under the same "appointment" key.
        intent.putExtra("appointment", appointment);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed before any picker or dialog opens.
        KeyboardUtil.hideKeyboard(self, contentEdit);
        switch (v.getId()) {
            case R.id.tv_begin_time:
                // pickerTarget is set before the picker shows, so onTimeSelect knows which bound
                // to update.
                pickerTarget = 0;
                timePicker.setTitleText("选择开始时间");
                timePicker.show();
                break;
            case R.id.tv_end_time:
                pickerTarget = 1;
                timePicker.setTitleText("选择结束时间");
                timePicker.show();
                break;
            case R.id.rl_repeat:
                showRepeatPicker();
                break;
        }
    }

    private void showRepeatPicker() {
        // Opens with the current selection already checked.
        MultiSelectDialog multiSelectDialog = new MultiSelectDialog(self, weekdays, selectedWeekdays);
        multiSelectDialog.showAtBottom();
        multiSelectDialog.setOnMultiSelectListener(new MultiSelectDialog.OnMultiSelectListener() {
            @Override
            public void onSelected(List<String> selecteds) {
                // Names are mapped to their weekday numbers through weekdayValues.
                List<Integer> selectedIds = new ArrayList<Integer>();
                for (int i = 0; i < selecteds.size(); i++) {
                    selectedIds.add(weekdayValues.get(selecteds.get(i)));
                }
                selectedWeekdays = selecteds;
                // An empty selection still replaces selectedWeekdays, but rRule and the repeat
                // text stay unchanged.
                if (selectedWeekdays.size() > 0) {
                    String idSelections = "";
                    for (int i = 0; i < selectedIds.size(); i++) {
                        // Each number is prepended, so the order is reversed, e.g. [1, 3] builds
                        // "1," then "3,1,".
                        idSelections = selectedIds.get(i) + "," + idSelections;
                    }
                    // Drops the trailing comma, e.g. "3,1," becomes "3,1".
                    appointment.setrRule(idSelections.substring(0, idSelections.length() - 1));
                    final String formatRepeatDays = DateUtil.formatRepeatDays(appointment.getrRule());
                    // The readable repeat text is stored on the appointment as well as shown.
                    appointment.setRepeat(formatRepeatDays);
                    repeatView.setText(DateUtil.formatRepeatDays(appointment.getrRule()));
                }
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_edit_engagement_type;
    }
}
