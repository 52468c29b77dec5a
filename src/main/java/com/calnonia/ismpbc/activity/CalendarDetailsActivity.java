/*
 * Shows one calendar event fetched from the server by id and lets the user edit or delete it.
 * bindViews reads the "eventid" extra, wires the top bar and views, then loadEventDetail fills the
 * screen from its success callback. That callback also stores the bean, repeat rule, alarm time
 * and summary in fields that the delete flow reads later. A delete tap opens a one-item dialog for
 * a non-repeating event or a two-choice dialog for a repeating one, and sends a delete request
 * with a delete mode. On success it also removes same-titled events from the device calendar when
 * a reminder was set, notifies tag listeners and closes the screen.
 */
package com.calnonia.ismpbc.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.CalendarListBean;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

public class CalendarDetailsActivity extends BaseActivity implements View.OnClickListener {
    /***Title***/
    private TextView titleView;
    /***日期***/
    private TextView dateView;
    /***时间***/
    private TextView timeView;
    /***重复***/
    private TextView repeatView;
    /***剩余时间***/
    private TextView residueView;
    /***提醒***/
    private TextView remindView;
    /***备注***/
    private TextView remarkView;
    /***删除***/
    private Button deleteButton;
    /***备注容器***/
    private LinearLayout remarkContainer;
    /**
     * Holds -1 when the launching intent has no "eventid" extra; the value is sent unchanged to
     * both the load request and the delete request.
     */
    private long eventId;
    private long parentId;
    /**
     * Stays 0 until the load succeeds, so a delete tap before then opens the single-event dialog.
     */
    private int repeatRule;
    /**
     * A nonzero value means a reminder was set; after a server delete it decides whether the
     * device calendar is searched for matching events.
     */
    private long alarmTime;
    /**
     * Null until loadEventDetail succeeds; the edit button passes it to CreateCalendarActivity as
     * "appointmentBean".
     */
    private CalendarListBean eventBean;
    /**
     * The event title; deleteSystemEvent uses it as the only key when matching device calendar
     * rows.
     */
    private String summary;
    /** 删除请求的类型 **/
    private int deleteMode = 0;


    @Override
    protected void bindViews(View view) {
        // Calendar permission is requested here because deleteSystemEvent queries and deletes
        // through the calendar content provider.
        requestPermissions(IPermissionEnum.PERMISSION.CALENDAR);
        Topbar topbar = (Topbar) findViewById(R.id.act_appointmentlist_topbar);
        topbar.setTitleAndButtons("日程详情", true, true, true);
        topbar.setButtonText("编辑", Topbar.POSITION_RIGHT);
        eventId = getIntent().getLongExtra("eventid", -1);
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
                // Hands the id and the loaded bean to the edit screen, then finishes, so these
                // details are not shown again when editing ends.
                Intent intent = new Intent(CalendarDetailsActivity.this, CreateCalendarActivity.class);
                intent.putExtra("id", eventId);
                intent.putExtra("appointmentBean", eventBean);
                startActivity(intent);
                finish();
            }
        });
        // Views must be bound before the load starts, because its callback writes straight into
        // them.
        initViews();
        loadEventDetail();
    }


    public void initViews() {
        titleView = findViewById(R.id.act_appointmentlist_title);
        dateView = findViewById(R.id.act_appointmentlist_day);
        timeView = findViewById(R.id.act_appointmentlist_time);
        repeatView = findViewById(R.id.act_appointmentlist_repetition);
        residueView = findViewById(R.id.act_appointmentlist_residuetime);
        remindView = findViewById(R.id.act_appointmentlist_remind);
        remarkView = findViewById(R.id.act_appointmentlist_remark);
        deleteButton = findViewById(R.id.act_appointmentlist_del);
        remarkContainer = findViewById(R.id.act_appointmentlist_remarkbg);
        deleteButton.setOnClickListener(this);
    }

    public void loadEventDetail() {
        // Every field and view is filled only in onSuccess. On failure the views keep their layout
        // text, and repeatRule and alarmTime stay 0.
        AldeRioApi.getCalendarEvent(eventId, new RoomApi.JsonCallback() {
            private int wholeDay;

            @Override
            public void onFailure(Object invoker, String error) {

            }

            @Override
            public void onSuccess(Object invoker, JSONObject obj) {
                eventBean = new CalendarListBean(obj);
                summary = eventBean.getSummary();
                titleView.setText(summary);
                wholeDay = eventBean.getWholeday();//0=不是全天 1=是全天
                Long startTimeStamp = eventBean.getStartTime();
                parentId = eventBean.getParentid();
                String date = DateUtil.formatDate(startTimeStamp);
                dateView.setText(date);
                Long endTimeStamp = eventBean.getEndTime();
                //如果是全天，隐藏开始时间和结束时间---所有的时间
                String startTime = DateUtil.format(startTimeStamp, "HH:mm");
                String endTime = DateUtil.format(endTimeStamp, "HH:mm");
                // A wholeDay value of 0 shows a time range such as "09:00---10:30". Any other
                // value hides the time row, though both times are still formatted.
                if (wholeDay == 0) {
                    timeView.setText(startTime + "---" + endTime);
                } else {
                    timeView.setVisibility(View.GONE);
                }
                /***重复***/
                repeatRule = eventBean.getRule();//0:不重复，1每天，2工作日(周一至周五)，3每两天，4每三天，5每周，6每月，7每年
                // Rule values 1 to 7 each get a label. A value above 7, or a negative one, matches
                // no branch and leaves the layout's text in place.
                if (repeatRule == 0) {
                    repeatView.setText("无");
                } else {
                    if (repeatRule == 1) {
                        repeatView.setText("重复：每天");
                    } else if (repeatRule == 2) {
                        repeatView.setText("重复：工作日(周一至周五)");
                    } else if (repeatRule == 3) {
                        repeatView.setText("重复：每两天");
                    } else if (repeatRule == 4) {
                        repeatView.setText("重复：每三天");
                    } else if (repeatRule == 5) {
                        repeatView.setText("重复：每周");
                    } else if (repeatRule == 6) {
                        repeatView.setText("重复：每月");
                    } else if (repeatRule == 7) {
                        repeatView.setText("重复：每年");
                    }
                }
                //提醒
                alarmTime = eventBean.getAlarmTime();
                long currentTimeMillis = System.currentTimeMillis();

                // An alarm time of 0 is shown as a reminder at the event's start.
                if (alarmTime == 0) {
                    /**设置日程发生时提醒**/
                    remindView.setText("日程开始时");
                } else {
                    /**差值**/
                    long time = startTimeStamp - alarmTime;
                    /**差时**/
                    long minuteLong = time / (60 * 1000);
                    // Each branch covers a range from its own bound up to the next one. For
                    // example, 20 falls in 15..29 and shows "15分钟前", and 1500 falls in 1440..2879
                    // and shows "1天前". 10080 or more shows "1周前". Values from 1 to 4, and negative
                    // values, reach the "无" branches.
                    if (minuteLong == 0) {
                        /***要提醒时间***/
                        remindView.setText("日程开始时");
                    } else if (minuteLong > 5 && minuteLong < 15 || minuteLong == 5) {
                        remindView.setText("5分钟前");
                    } else if (minuteLong > 15 && minuteLong < 30 || minuteLong == 15) {
                        remindView.setText("15分钟前");
                    } else if (minuteLong > 30 && minuteLong < 60 || minuteLong == 30) {
                        remindView.setText("30分钟前");
                    } else if (minuteLong > 60 && minuteLong < 60 * 2 || minuteLong == 60) {
                        remindView.setText("1小时前");
                    } else if (minuteLong > 60 * 2 && minuteLong < 60 * 24 || minuteLong == 60 * 2) {
                        remindView.setText("2小时前");
                    } else if (minuteLong > 60 * 24 && minuteLong < 60 * 24 * 2 || minuteLong == 60 * 24) {
                        remindView.setText("1天前");
                    } else if (minuteLong > 2880 && minuteLong < 10080 || minuteLong == 2880) {
                        remindView.setText("2天前");
                    } else if (minuteLong > 10080 || minuteLong == 10080) {
                        remindView.setText("1周前");
                    } else if (minuteLong < 0) {
                        remindView.setText("无");
                    } else {
                        remindView.setText("无");
                    }
                }
                /***日程剩余多少时间***/
                String date1 = DateUtil.getDaysLeft(Long.valueOf(eventBean.getEndTime()));
                if (date1.equals("今天")) {
                    residueView.setText("0");
                } else {
                    residueView.setText(date1);
                }
                String remark = eventBean.getRemark();
                // An empty remark hides the whole remark row instead of showing a blank field.
                if (StringUtil.isEmpty(remark)) {
                    remarkContainer.setVisibility(View.GONE);
                }else {
                    remarkView.setText(remark);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_appointmentlist_del) {
                // The dialog is chosen by the loaded repeat rule; 0 means the event does not
                // repeat.
                if (repeatRule == 0) {
                    showDeleteDialog();
                } else {
                    showRecurringDeleteDialog();
                }
        }
    }

    /**
     * Offers a single "删除日程" item for a non-repeating event. It deletes with the current
     * deleteMode, which is 0 unless the recurring dialog changed it earlier.
     */
    private void showDeleteDialog() {
        int[] textColors = {Color.WHITE};

        String[] items = {"删除日程"};
        ListMenuDialog moreDialog = new ListMenuDialog(self, items, textColors, false);
        moreDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                if (position == 0) {
                    // The waiting tip is dismissed in both callbacks, so a failed request only
                    // clears the spinner and leaves the screen open.
                    showWaiting();
                    AldeRioApi.deleteCalendarEvent(eventId, deleteMode, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object invoker, String resultMsg) {
                            dismissTip();
                        }

                        @Override
                        public void onSuccess(Object invoker, JSONObject resultObj) {
                            dismissTip();
                            //判断是否设置了提醒
                            if (alarmTime != 0) {
                                deleteSystemEvent(self, summary);
                            } else {
                                ToastUtil.showToast("删除成功");
                            }
                            // Tag listeners are notified before the screen closes, so other
                            // screens can refresh after the deletion.
                            PersonTagStateController.getInstance().notifyTagsUpdated();
                            finish();
                        }
                    });
                }
            }
        });
        moreDialog.showAtBottom();
    }

    private void showRecurringDeleteDialog() {
        // Item 0 is a label drawn with color 0. The switch has no case for it, so tapping it sends
        // nothing.
        int[] textColors = {0, Color.WHITE, Color.WHITE};
        String[] items = {"此为重复日程", "仅删除此日程", "删除所有重复日程"};
        ListMenuDialog moreDialog = new ListMenuDialog(self, items, textColors, true);
        moreDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                switch (position) {
                    case 1:
                        // Mode 0 is sent for "仅删除此日程", which removes only this occurrence.
                        deleteMode = 0;
                        showWaiting();
                        AldeRioApi.deleteCalendarEvent(eventId, deleteMode, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object invoker, String resultMsg) {
                                dismissTipDelayed();
                            }

                            @Override
                            public void onSuccess(Object invoker, JSONObject resultObj) {
                                dismissTipDelayed();
                                //判断是否设置了提醒
                                if (alarmTime != 0) {
                                    deleteSystemEvent(self, summary);
                                } else {
                                    ToastUtil.showToast("删除成功");
                                }
                                PersonTagStateController.getInstance().notifyTagsUpdated();
                                finish();
                            }
                        });
                        break;
                    case 2:
                        // Mode 1 is sent for "删除所有重复日程", which removes every occurrence of the
                        // series.
                        deleteMode = 1;
                        showWaiting();
                        AldeRioApi.deleteCalendarEvent(eventId, deleteMode, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object invoker, String resultMsg) {
                                dismissTipDelayed();
                            }

                            @Override
                            public void onSuccess(Object invoker, JSONObject resultObj) {
                                dismissTipDelayed();
                                //判断是否设置了提醒
                                if (alarmTime != 0) {
                                    deleteSystemEvent(self, summary);
                                } else {
                                    ToastUtil.showToast("删除成功");
                                }
                                PersonTagStateController.getInstance().notifyTagsUpdated();
                                finish();
                            }
                        });
                        break;
                }
            }
        });
        moreDialog.showAtBottom();
    }


    /**
     * 删除系统/或者三方的日程事件
     */
    private void deleteSystemEvent(Context context, String title) {

        // A null context ends the method before any provider access.
        if (context == null) {
            return;
        }

        // No projection or selection is given, so every event row in the provider is read, and
        // titles are compared in Java.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                null, null, null, null);
        if (eventCursor == null) {
            if (eventCursor != null) {
                eventCursor.close();
            }
            return;
        }

        try {
            if (eventCursor.getCount() > 0) {
                //遍历所有事件，找到title的事件
                for (eventCursor.moveToFirst(); !eventCursor.isAfterLast();
                     eventCursor.moveToNext()) {

                    String eventTitle = eventCursor.getString(
                            eventCursor.getColumnIndex("title"));
                    // An empty or null title never matches, so nothing is deleted. Every row whose
                    // title equals it is deleted, including several events that share one title.
                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle)) {
                        //取得该事件的Id
                        int idColumn = eventCursor.getColumnIndex("_id");
                        int id = eventCursor.getInt(idColumn);
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), id);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        // A result of -1 stops the scan and leaves the remaining rows untouched.
                        if (rows == -1) {
                            //事件删除失败
                            return;
                        }
                    }
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a column throws.
            eventCursor.close();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_calendar_details;
    }
}
