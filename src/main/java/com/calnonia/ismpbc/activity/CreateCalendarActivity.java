/*
 * Screen for creating or editing a schedule entry: the user fills in a title, start and end time,
 * an all-day flag, a repeat rule, a reminder and a remark, and the entry is saved to the server
 * and then to the system calendar and a local content provider. bindViews builds the form from the
 * launch intent, either with a default slot starting from now or from an existing entry passed in
 * for editing, and installs the top bar handlers. Time pickers, the repeat picker and the reminder
 * picker report back through onTimeSelected and onActivityResult. These write the shared fields
 * startTime, endTime, allDay/wholeDay, rule, alarmTime and remindMinutes, which submit checks
 * before its network call; the success callback stores the entry and closes the screen.
 */
package com.calnonia.ismpbc.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.BaseApplication;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.CalendarEventDb;
import com.calnonia.ismpbc.model.CalendarListBean;
import com.calnonia.ismpbc.view.TimeSelectDialog;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ChineseDateParser;
import com.calnonia.util.DateParseResult;
import com.calnonia.util.DateUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;
import com.mention.text.RichEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Activity that is also the click listener for every form row and the receiver of time picker
 * results, so all pickers write straight into its fields.
 */
public class CreateCalendarActivity extends BaseActivity implements View.OnClickListener, TimeSelectDialog.OnTimeSelectListener {

    private EditText titleEdit;
    private CheckBox allDayCheckBox;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView repeatView;
    private TextView remindView;
    private RichEditText remarkEdit;
    /**
     * UI-side all-day flag; it always changes together with wholeDay, which holds the same state
     * as 0 or 1 for the server and the local database.
     */
    private boolean allDay;
    private Intent launchIntent;
    /**
     * Request codes that onActivityResult uses to tell the reminder picker's result from the
     * repeat picker's result.
     */
    private int remindRequestCode = 606;
    private int repeatRequestCode = 666;
    private String title = "";
    /**
     * Nonzero only when an existing entry is being edited; it decides whether saving updates a
     * local row and whether leaving opens the detail screen.
     */
    private long eventId = 0;
    private int calendarType = 3;
    private int wholeDay = 0;
    /**
     * Repeat rule code sent to the server: 0 means no repeat, and 1 to 7 match the repeat labels
     * set in bindViews.
     */
    private int rule = 0;
    private long startTime = 0;
    private long endTime = 0;
    private int notifyType = 1;
    private String location = "";
    private String extraText = "0";
    /**
     * Absolute reminder time in milliseconds sent to the server; 0 means no reminder.
     */
    private long alarmTime = 0;
    /**
     * End of repetition sent to the server; it stays 0 unless submit sees a nonzero rule.
     */
    private long stopTime = 0;
    private long extraTime = 0;
    private int extraFlag = 0;
    private String remindContent = "";
    private String remark;
    /**
     * Reminder offset in minutes written to the system calendar reminder row; it is set together
     * with alarmTime.
     */
    private int remindMinutes = 0;
    /**
     * Reference time for the default slot; toggling all-day off rebuilds the times from this
     * value, not from the current clock.
     */
    private long nowMillis;
    /**
     * Content URIs of the system calendar provider's events and reminders tables, used by
     * insertCalendarEvent.
     */
    private static String calendarEventsUri = "content://com.android.calendar/events";
    private static String calendarRemindersUri = "content://com.android.calendar/reminders";
    /**
     * Shared Calendar reused for midnight-of-start-day calculations; every use sets its time
     * first, so it keeps no state between calls.
     */
    Calendar calendar = Calendar.getInstance();
    private Topbar topbar;

    /**
     * Formats an epoch-millisecond value with the device's default time zone and locale; a new
     * formatter is built on each call.
     */
    private String formatTime(long time, String pattern) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    /**
     * Finds the form views, fills the default slot, wires the row click listeners and sets up the
     * top bar; it must run before anything that reads these view fields.
     */
    private void initViews() {
        titleEdit = findViewById(R.id.act_new_schedule_title);
        allDayCheckBox = findViewById(R.id.act_new_schedule_checkbox);
        RelativeLayout startTimeRl = findViewById(R.id.act_new_schedule_starttime_rl);
        startTimeView = findViewById(R.id.act_new_schedule_starttime);
        RelativeLayout stopTimeRl = findViewById(R.id.act_new_schedule_stoptime_rl);
        endTimeView = findViewById(R.id.act_new_schedule_stoptime);
        repeatView = findViewById(R.id.act_new_schedule_repetitle);
        remindView = findViewById(R.id.act_new_schedule_remind);
        remarkEdit = findViewById(R.id.act_new_schedule_remark);
        RelativeLayout repetitleRl = findViewById(R.id.rl_repetitle);
        RelativeLayout remindRl = findViewById(R.id.rl_remind);
        if (StringUtils.isNotEmpty(title)) {
            titleEdit.setText(title);
        }

        // Default slot: start 30 minutes from now and end an hour after that, e.g. now 10:00 gives
        // 10:30 to 11:30.
        nowMillis = System.currentTimeMillis();
        startTime = nowMillis + (30 * 60000);
        endTime = nowMillis + (90 * 60000);
        startTimeView.setText(formatTime(startTime, "yyyy-MM-dd HH:mm"));
        endTimeView.setText(formatTime(endTime, "yyyy-MM-dd HH:mm"));

        startTimeRl.setOnClickListener(this);
        stopTimeRl.setOnClickListener(this);
        repetitleRl.setOnClickListener(this);
        remindRl.setOnClickListener(this);
        allDayCheckBox.setOnClickListener(this);
        remarkEdit.setOnClickListener(this);
        topbar = findViewById(R.id.act_new_schedule_topbar);
        topbar.setTitle("新建日程", true, false, true);
        topbar.setRightAreaText("完成", Topbar.POSITION_RIGHT);
        // Keeps the top bar's done button enabled while either the title or the remark has text,
        // and disables it once both are empty.
        TextWatcher doneState = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(titleEdit.getText().toString()) && StringUtils.isEmpty(remarkEdit.getText().toString())) {
                    topbar.setRightAreaTextBtnClickable(false);
                } else {
                    topbar.setRightAreaTextBtnClickable(true);
                }
            }
        };
        titleEdit.addTextChangedListener(doneState);
        remarkEdit.addTextChangedListener(doneState);
        // startTime was just set to a positive value, so this block runs and resets the repeat and
        // reminder labels and their codes to "never" and "none".
        if (startTime > 0) {
            startTimeView.setText(DateUtil.formatTimestamp(startTime, "yyyy-MM-dd HH:mm"));
            repeatView.setText("永不");
            remindView.setText("无");
            rule = 0;
            remindMinutes = 0;
        }
        if (endTime > 0) {
            endTimeView.setText(DateUtil.formatTimestamp(endTime, "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * Writes the entry into the system calendar and attaches one alert reminder of remindMinutes;
     * it returns true only if both inserts give a nonzero row id. Empty title or description, or a
     * null context, returns false before touching the provider, and any exception is printed and
     * returns false.
     */
    private boolean insertCalendarEvent(Context context, String title, String description, long beginTime, long endTime) {
        if (context == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
            return false;
        }
        // Missing times fall back to now for the start, and to 600000 ms (10 minutes) after the
        // start for the end.
        if (beginTime == 0) {
            beginTime = Calendar.getInstance().getTimeInMillis();
        }
        try {
            if (endTime == 0) {
                endTime = beginTime + 600000;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.DTSTART, beginTime);
            event.put(CalendarContract.Events.DTEND, endTime);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.CALENDAR_ID, 1);
            event.put(CalendarContract.Events.EVENT_LOCATION, "示例中心");
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // parseId takes the new event's row id from the returned URI; an id of 0 stops the
            // method before the reminder insert.
            Uri newEvent = context.getContentResolver().insert(Uri.parse(calendarEventsUri), event);
            long id = ContentUris.parseId(newEvent);
            if (id == 0) {
                return false;
            }
            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, id);
            // Minutes come from the reminder picker: 0 for "at start" or none, 900/2340/9540 for
            // the all-day 9:00 options before the start day, -540 for 9:00 on the start day.
            reminders.put(CalendarContract.Reminders.MINUTES, remindMinutes);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri newReminder = context.getContentResolver().insert(Uri.parse(calendarRemindersUri), reminders);
            // The toast is shown once the reminder insert returns, before the reminder URI is
            // checked.
            ToastUtil.showToast("创建成功");
            return newReminder != null && ContentUris.parseId(newReminder) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs the Chinese date parser on the title passed in by the intent, so a phrase that carries
     * a date can fill the title and suggest a start time. When the parser leaves a remainder
     * longer than 2 characters and gives a cleaned title, that cleaned title replaces the text.
     * Otherwise the raw title is kept. A parsed time in the future is offered through
     * showTimeDialog, while a past time falls back to the default slot.
     */
    private void parseTitleAndTime() {
        if (StringUtils.isNotEmpty(title)) {
            ChineseDateParser parser = new ChineseDateParser(this);
            DateParseResult result = parser.parse(title);
            if (StringUtils.isNotEmpty(result.getRemainder()) && result.getRemainder().length() > 2) {
                if (StringUtils.isNotEmpty(result.getTitle())) {
                    titleEdit.setText(result.getTitle());
                    if (result.getCalendar() != null) {
                        Date time = result.getCalendar().getTime();
                        if (time.getTime() > System.currentTimeMillis()) {
                            showTimeDialog(time);
                        } else {
                            startTime = nowMillis + (30 * 60000);
                            endTime = nowMillis + (90 * 60000);
                        }
                    }
                } else {
                    titleEdit.setText(title);
                    startTime = nowMillis + (30 * 60000);
                    endTime = nowMillis + (90 * 60000);
                }
            } else {
                titleEdit.setText(title);
                if (result.getCalendar() != null) {
                    Date time = result.getCalendar().getTime();
                    if (time.getTime() > System.currentTimeMillis()) {
                        showTimeDialog(time);
                    } else {
                        startTime = nowMillis + (30 * 60000);
                        endTime = nowMillis + (90 * 60000);
                    }
                }
            }
            // The done button is enabled whenever an incoming title exists, whichever branch ran,
            // and disabled when there is none.
            topbar.setRightAreaTextBtnClickable(true);
        } else {
            topbar.setRightAreaTextBtnClickable(false);
        }
    }

    /**
     * Asks the user whether to use a time found in the title. Confirming sets the start to that
     * time and the end one hour later and updates both labels. Cancelling only closes the dialog
     * and leaves the times as they were.
     */
    private void showTimeDialog(final Date date) {
        final EditDialog dialog = new EditDialog(self, R.style.transparentFrameWindowStyle);
        LayoutInflater mInflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_creatcalendar_gegextime, null);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(
                view,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimeView.setText(formatTime(date.getTime(), "yyyy-MM-dd HH:mm"));
                endTimeView.setText(formatTime(date.getTime() + (60 * 60000), "yyyy-MM-dd HH:mm"));
                startTime = date.getTime();
                endTime = date.getTime() + (60 * 60000);
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //保存在本地数据库
    private void saveEventToDb(JSONObject object) {
        long eventid = JsonUtil.getValue(object, "eventid", Long.class);
        if (eventId != 0) {
            eventid = eventId;
        }
        // state stays -1 for a new entry, because the lookup runs only when eventId is positive;
        // any state other than 1 leads to an insert.
        int state = -1;

        String accountid = BaseApplication.getInstance().getUserId() + "";
        String id = eventid + "";
        //查询账号和事件对应的记录是否已存在
        String where = "accountid =? and event_id =? ";
        String[] selectionArgs = {accountid, id};
        if (eventId > 0) {
            // The existing-row lookup matches both the current account and the event id, so rows
            // belonging to another account are never updated here.
            Cursor cursor = self.getContentResolver().query(CalendarEventDb.getUri(self), null, where, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                state = 1;
                //更新
            } else {
                state = 2;
                //插入
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Stores the current form fields, not values echoed by the server, so the local row
        // reflects what was just submitted.
        ContentValues values = new ContentValues();
        values.put("event_id", eventid);
        values.put("accountid", BaseApplication.getInstance().getUserId());
        values.put("alarm_time", alarmTime);
        values.put("end_time", endTime);
        values.put("remark", remark);
        values.put("rule", rule);
        values.put("start_time", startTime);
        values.put("stop_time", stopTime);
        values.put("summary", title);
        values.put("whole_day", wholeDay);

        if (state == 1) {
            //更新
            self.getContentResolver().update(CalendarEventDb.getUri(self), values, where, selectionArgs);
        } else {
            //插入
            self.getContentResolver().insert(CalendarEventDb.getUri(self), values);
        }
    }

    /**
     * Callback from TimeSelectDialog, where flag 1 means the start was picked and any other flag
     * means the end. A new start moves the end along with it: one hour later for timed events, or
     * 23:59:59 of the start day for all-day events. A picked end that is not after the start only
     * turns the end label red; the red is cleared the next time the all-day box is toggled.
     */
    @Override
    public void onTimeSelected(long time, int flag) {
        if (flag == 1) {//开始时间
            startTime = time;
            if (!allDay) {
                endTime = time + (60 * 60000);
                endTimeView.setText(formatTime(endTime, "yyyy-MM-dd HH:mm"));
            } else {
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(new Date(startTime));
                mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                mCalendar.set(Calendar.MINUTE, 59);
                mCalendar.set(Calendar.SECOND, 59);
                endTime = mCalendar.getTime().getTime();
                endTimeView.setText(DateUtil.formatWeekdayDate(endTime));
            }
        } else {
            endTime = time;
            if (endTime < startTime || endTime == startTime) {
                endTimeView.setTextColor(self.getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Sets up the screen. The intent's startTime and endTime are read but then replaced by the
     * default slot before parseTitleAndTime runs, so only the title, the id and an optional
     * appointmentBean shape the form. An appointmentBean switches the screen to edit mode and
     * copies its times, all-day flag, rule, reminder and remark into the fields and views.
     */
    @Override
    protected void bindViews(View parentView) {
        requestPermissions(IPermissionEnum.PERMISSION.CALENDAR);
        initViews();
        title = getIntent().getStringExtra("titleTv");
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        // -1 marks a missing id; any other value makes this an edit of that entry.
        long id = getIntent().getLongExtra("id", -1L);
        if (id != -1) {
            eventId = id;
        }
        nowMillis = System.currentTimeMillis();
        startTime = nowMillis + (30 * 60000);
        endTime = nowMillis + (90 * 60000);
        parseTitleAndTime();
        CalendarListBean appointmentBean = (CalendarListBean) getIntent().getSerializableExtra("appointmentBean");
        if (appointmentBean != null) {
            topbar.setTitle("编辑日程", true, false, true);
            titleEdit.setText(appointmentBean.getSummary());
            titleEdit.setSelection(appointmentBean.getSummary().length());
            int wholeday = appointmentBean.getWholeday();
            wholeDay = wholeday;
            allDay = wholeday == 1;
            allDayCheckBox.setChecked(allDay);
            // All-day entries show the start as a date only; any wholeday value other than 0 or 1
            // leaves the default times in place.
            if (wholeday == 0) {
                startTimeView.setText(DateUtil.formatTimestamp(appointmentBean.getStartTime(), "yyyy-MM-dd HH:mm"));
                endTimeView.setText(DateUtil.formatTimestamp(appointmentBean.getEndTime(), "yyyy-MM-dd HH:mm"));
                startTimeView.setTextColor(getResources().getColor(R.color.public_txt_color_999999));
                endTimeView.setTextColor(getResources().getColor(R.color.public_txt_color_999999));
                startTime = appointmentBean.getStartTime();
                endTime = appointmentBean.getEndTime();
            } else if (wholeday == 1) {
                startTimeView.setText(DateUtil.formatTimestamp(appointmentBean.getStartTime(), "yyyy-MM-dd"));
                endTimeView.setText(DateUtil.formatTimestamp(appointmentBean.getEndTime(), "yyyy-MM-dd HH:mm"));
                startTimeView.setTextColor(getResources().getColor(R.color.public_txt_color_999999));
                endTimeView.setTextColor(getResources().getColor(R.color.public_txt_color_999999));
                startTime = appointmentBean.getStartTime();
                endTime = appointmentBean.getEndTime();
            }

            rule = appointmentBean.getRule();
            if (rule == 0) {
                repeatView.setText("永不");
            } else if (rule == 1) {
                repeatView.setText("重复：每天");
            } else if (rule == 2) {
                repeatView.setText("重复：工作日(周一至周五)");
            } else if (rule == 3) {
                repeatView.setText("重复：每两天");
            } else if (rule == 4) {
                repeatView.setText("重复：每三天");
            } else if (rule == 5) {
                repeatView.setText("重复：每周");
            } else if (rule == 6) {
                repeatView.setText("重复：每月");
            } else if (rule == 7) {
                repeatView.setText("重复：每年");
            }

            // The reminder label is rebuilt from how many whole minutes the alarm comes before the
            // start, placed in ranges: 45 minutes shows as 30 minutes before, and 2000 minutes as
            // 1 day before. Differences from 1 to 4 minutes, and negative ones, show as none.
            // remindMinutes is not rebuilt here and stays 0.
            alarmTime = appointmentBean.getAlarmTime();
            long nowTime = System.currentTimeMillis();
            if (alarmTime != 0) {
                long difTime = (appointmentBean.getStartTime() - alarmTime) / 60000;
                if (difTime == 0) {
                    remindView.setText("日程开始时");
                } else if ((difTime > 5 && difTime < 15) || difTime == 5) {
                    remindView.setText("5分钟前");
                } else if ((difTime > 15 && difTime < 30) || difTime == 15) {
                    remindView.setText("15分钟前");
                } else if ((difTime > 30 && difTime < 60) || difTime == 30) {
                    remindView.setText("30分钟前");
                } else if ((difTime > 60 && difTime < 120) || difTime == 60) {
                    remindView.setText("1小时前");
                } else if ((difTime > 120 && difTime < 1440) || difTime == 120) {
                    remindView.setText("2小时前");
                } else if ((difTime > 1440 && difTime < 2880) || difTime == 1440) {
                    remindView.setText("1天前");
                } else if ((difTime > 2880 && difTime < 10080) || difTime == 2880) {
                    remindView.setText("2天前");
                } else if ((difTime > 10080) || difTime == 10080) {
                    remindView.setText("1周前");
                } else if (difTime < 0) {
                    remindView.setText("无");
                } else {
                    remindView.setText("无");
                }
            } else {
                remindView.setText("无");
            }
            if (!StringUtils.isEmpty(appointmentBean.getRemark())) {
                remarkEdit.setText(appointmentBean.getRemark());
            }
        }
        //修改顶部按钮监听
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onTitleClick(View titleView) {

            }

            @Override
            public void onRightClick(View rightView) {
                if (BaseApplication.getInstance().showInviteCodeDialog(CreateCalendarActivity.this))
                    return;
                if (StringUtils.isEmpty(titleEdit.getText().toString())&& StringUtils.isEmpty(title)) {
                    topbar.setRightAreaTextBtnClickable(false);
                    ToastUtil.showToast("标题不能为空");
                    return;
                }
                submit();
            }

            @Override
            public void onLeftClick(View leftView) {
                if (eventId == 0) {
                    title = "";
                    finish();
                } else {//由详情点击修改日程
                    Intent intent = new Intent(CreateCalendarActivity.this, CalendarDetailsActivity.class);
                    intent.putExtra("eventid", eventId);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a picker result only when both the request code and the picker's result code
        // match; a null data intent leaves every field unchanged.
        if (requestCode == remindRequestCode && resultCode == RemindActivity.requestCode) {
            if (data != null) {
                remindContent = data.getStringExtra("remindContent");
                remindView.setText(remindContent);
                // Midnight of the start day.
                calendar.setTime(new Date(startTime));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                Date date = calendar.getTime();
                long day = date.getTime();
                // Timed events set alarmTime to start minus the chosen offset and keep the same
                // offset in minutes, e.g. "15 minutes before" with start 10:30 gives 10:15 and 15.
                // An unknown label leaves both values as they were.
                if (wholeDay == 0) {
                    if (!StringUtils.isEmpty(remindContent)) {
                        if (remindContent.equals("日程开始时")) {
                            alarmTime = startTime;
                            remindMinutes = 0;
                        } else if (remindContent.equals("5分钟前")) {
                            alarmTime = startTime - (5 * 60000);
                            remindMinutes = 5;
                        } else if (remindContent.equals("15分钟前")) {
                            alarmTime = startTime - (15 * 60000);
                            remindMinutes = 15;
                        } else if (remindContent.equals("30分钟前")) {
                            alarmTime = startTime - (30 * 60000);
                            remindMinutes = 30;
                        } else if (remindContent.equals("1小时前")) {
                            alarmTime = startTime - (60 * 60000);
                            remindMinutes = 60;
                        } else if (remindContent.equals("2小时前")) {
                            alarmTime = startTime - (2 * 60 * 60000);
                            remindMinutes = 120;
                        } else if (remindContent.equals("1天前")) {
                            alarmTime = startTime - (24 * 60 * 60000);
                            remindMinutes = 1440;
                        } else if (remindContent.equals("2天前")) {
                            alarmTime = startTime - (2 * 24 * 60 * 60000);
                            remindMinutes = 2880;
                        } else if (remindContent.equals("1周前")) {
                            alarmTime = startTime - (7 * 24 * 60 * 60000);
                            remindMinutes = 10080;
                        }
                    }
                } else {
                    // All-day reminders are based on midnight of the start day: same day adds 9
                    // hours to give 09:00, one day before subtracts 15 hours (24 - 9), two days
                    // subtract 39 (48 - 9), and one week subtracts 159 (168 - 9). Each lands on
                    // 09:00 of the target day.
                    if (remindContent.equals("日程当天(9:00)")) {
                        alarmTime = day + (9 * 60 * 60000);
                        remindMinutes = -540;
                    } else if (remindContent.equals("1天前(9:00)")) {
                        alarmTime = day - (15 * 60 * 60000);
                        remindMinutes = 900;
                    } else if (remindContent.equals("2天前(9:00)")) {
                        alarmTime = day - (39 * 60 * 60000);
                        remindMinutes = 2340;
                    } else if (remindContent.equals("1周前(9:00)")) {
                        alarmTime = day - (159 * 60 * 60000);
                        remindMinutes = 9540;
                    }
                }
            }
        } else if (requestCode == repeatRequestCode && resultCode == RepetitleActivity.requestCode) {
            if (data != null) {
                // Only the never, daily, weekly, monthly and yearly labels change rule; any other
                // label is shown but keeps the previous code.
                String repetitleContent = data.getStringExtra("repetitleContent");
                repeatView.setText(repetitleContent);
                if (!StringUtils.isEmpty(repetitleContent)) {
                    if (repetitleContent.equals("永不")) {
                        rule = 0;
                    } else if (repetitleContent.equals("每天")) {
                        rule = 1;
                    } else if (repetitleContent.equals("每周")) {
                        rule = 5;
                    } else if (repetitleContent.equals("每月")) {
                        rule = 6;
                    } else if (repetitleContent.equals("每年")) {
                        rule = 7;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Turning all-day on stretches the times to midnight of the start day and 23:59:59 of
            // the end day. Turning it off goes back to the default slot. Either way the reminder
            // is cleared, because reminder options differ between timed and all-day events.
            case R.id.act_new_schedule_checkbox:
                if (!allDay) {
                    allDayCheckBox.setChecked(true);
                    allDay = true;
                    wholeDay = 1;
                    calendar.setTime(new Date(startTime));
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    Date date = calendar.getTime();
                    startTime = date.getTime();
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTime(new Date(endTime));
                    mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    mCalendar.set(Calendar.MINUTE, 59);
                    mCalendar.set(Calendar.SECOND, 59);
                    Date endTimeDate = mCalendar.getTime();
                    endTime = endTimeDate.getTime();
                    startTimeView.setText(DateUtil.formatWeekdayDate(startTime));
                    endTimeView.setText(DateUtil.formatWeekdayDate(endTime));
                    remindContent = "无";
                    remindView.setText("无");
                    alarmTime = 0;
                    remindMinutes = 0;
                } else if (allDay) {
                    allDayCheckBox.setChecked(false);
                    allDay = false;
                    wholeDay = 0;
                    remindContent = "无";
                    remindView.setText("无");
                    alarmTime = 0;
                    remindMinutes = 0;
                    // The times and their labels are reset to the default slot here.
                    startTime = nowMillis + (30 * 60000);
                    endTime = nowMillis + (90 * 60000);
                    startTimeView.setText(formatTime(nowMillis + (30 * 60000), "yyyy-MM-dd HH:mm"));
                    endTimeView.setText(formatTime(nowMillis + (90 * 60000), "yyyy-MM-dd HH:mm"));
                }
                startTimeView.setTextColor(getResources().getColor(R.color.public_txt_color_999999));
                endTimeView.setTextColor(getResources().getColor(R.color.public_txt_color_999999));
                break;
            case R.id.act_new_schedule_starttime_rl:
                // The dialog's boolean chooses date-only picking for all-day events, and the int
                // tells onTimeSelected which end was picked.
                if (!allDay) {
                    TimeSelectDialog dialog = new TimeSelectDialog(this, false, 1, startTimeView, this);
                    dialog.show();
                } else {
                    TimeSelectDialog dialog = new TimeSelectDialog(this, true, 1, startTimeView, this);
                    dialog.show();
                }
                break;
            case R.id.act_new_schedule_stoptime_rl:
                if (!allDay) {
                    TimeSelectDialog dialog = new TimeSelectDialog(this, false, 2, endTimeView, this);
                    dialog.show();
                } else {
                    TimeSelectDialog dialog = new TimeSelectDialog(this, true, 2, endTimeView, this);
                    dialog.show();
                }
                break;
            case R.id.rl_remind:
                // The reminder picker receives the all-day flag so it can offer the matching
                // option set, plus the current label so it can mark it.
                launchIntent = new Intent(this, RemindActivity.class);
                launchIntent.putExtra("flag", allDay);
                launchIntent.putExtra("remindContent", remindContent);
                startActivityForResult(launchIntent, remindRequestCode);
                break;
            case R.id.rl_repetitle:
                launchIntent = new Intent(this, RepetitleActivity.class);
                launchIntent.putExtra("rrule", rule);
                startActivityForResult(launchIntent, repeatRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Event bus handler: an intent with the tag-update action triggers another submit of the
     * current form; other actions are ignored.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        if ("EVENT_UPDATE_TAGS".equals(action)) {
            submit();
        }
    }

    /**
     * Validates the form and sends it to the server. The checks run in order: the title is
     * present, both times are nonzero, neither time lies in the past, and the start comes before
     * the end. An all-day start may be earlier today, because only timed events check their start
     * against now. Each failure shows a toast and returns before any network call.
     */
    public void submit() {

        remark = remarkEdit.getText().toString();
        title = titleEdit.getText().toString();
        if (StringUtils.isEmpty(title)) {
            ToastUtil.showToast("请输入标题");
            return;
        }
        if (startTime == 0) {
            ToastUtil.showToast("请输入开始时间");
            return;
        }
        if (endTime == 0) {
            ToastUtil.showToast("请输入结束时间");
            return;
        }
        if ((startTime < System.currentTimeMillis() && wholeDay == 0) || endTime < System.currentTimeMillis()) {
            ToastUtil.showToast("输入时间有误");
            return;
        }

        if (startTime >= endTime) {
            ToastUtil.showToast("结束时间必须大于开始时间");
            return;
        }

        //重复日程使用固定的截止日期
        if (rule != 0) {
            stopTime = DateUtil.parseDate("2058-01-01");
        }

        showWaiting();

        AldeRioApi.saveCalendar(eventId, calendarType, title, remark, location,
                startTime, endTime, alarmTime, notifyType,
                extraText, 0, wholeDay,
                rule, stopTime,
                extraTime, extraFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject jsonObject) {
                        dismissTipDelayed();
                        insertCalendarEvent(self, title, "示例应用", startTime, endTime);
                        saveEventToDb(jsonObject);
                        if (eventId == 0) {
                            PersonTagStateController.getInstance().notifyTagsUpdated();
                            finish();
                        } else {
                            Intent intent = new Intent(CreateCalendarActivity.this, CalendarDetailsActivity.class);
                            intent.putExtra("eventid", eventId);
                            startActivity(intent);
                            PersonTagStateController.getInstance().notifyTagsUpdated();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String errmsg) {
                        dismissTipDelayed();
                        ToastUtil.showToast(errmsg);
                    }
                });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_create_calendar;
    }

    @Override
    protected void readIntentArgs(Bundle intentArgs) {
    }
}
