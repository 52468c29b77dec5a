/*
 * Shows a scrollable list of month calendars that runs from the oldest stored chat message up to
 * today, marks the days that have messages, and opens a chat at the start of the day the user
 * taps. readIntentArgs supplies homeId, accountId, privacy and talkChannel. bindViews then calls
 * initData, which starts a background LoadMessagesTask that queries the IM content provider and
 * fills messages. Back on the UI thread, updateAdapter works out the day span, fills dayMarks
 * through markMessageDays and adds one placeholder row per month. CalendarAdapter turns each row
 * into a month grid using that span and the shared dayMarks, and a tap on a day picks the chat
 * screen from accountId and privacy.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.plugin.calendar.CalendarGridAdapter;
import com.calnonia.plugin.calendar.CalendarUtils;
import com.calnonia.plugin.calendar.NoScrollGridView;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbUri;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import app.account.BaseApplication;
import app.chat2.WatchRoomEntry;
import calendar.DateHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/*
* 搜索--按日期查找
*/
public class GroupSearchDateAct extends BaseActivity {
    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;
    private CalendarAdapter adapter;

    /**
     * A positive value selects the group-message query; otherwise the single-chat query runs.
     */
    private long homeId;
    private long accountId;
    private int privacy;
    /**
     * Passed through unchanged to the single-chat screen when a day is tapped.
     */
    private int talkChannel;
    /**
     * Filled by LoadMessagesTask on a worker thread in ascending date order. It is read on the UI
     * thread only after that task posts updateAdapter.
     */
    private List<IM> messages = new ArrayList<>();
    /**
     * Placeholder rows, one per month shown. Only their count matters, because each IM is empty.
     */
    private List<IM> months = new ArrayList<>();
    /**
     * Maps Calendar keys built in markMessageDays to true when a message falls on that day. The
     * same map object is handed to every CalendarGridAdapter.
     */
    private HashMap<Calendar, Boolean> dayMarks = new HashMap<>();


    private void initData() {
        topbar.setTitle("按日期查找");
        topbar.showButtons(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });

        AldeRioCache.getInstance().getCachedInfo(homeId);

        // onRefresh() redraws the data already loaded without querying again; onLoadmore() only
        // ends the load gesture.
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                adapter.notifyDataSetChanged();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }
        });

        //查询所有消息
        LoadMessagesTask loadMessagesTask = new LoadMessagesTask();
        // The query and cursor reading run off the main thread. The worker ends by posting
        // updateAdapter back to the UI thread.
        new Thread(loadMessagesTask).start();
    }

    private class LoadMessagesTask implements Runnable {

        @Override
        public void run() {
            Cursor imCursor = null;
            // A positive homeId means a group conversation. Otherwise the single-chat query
            // filters by the current user and accountId.
            if (homeId > 0) {
                imCursor = queryGroupMessages(self, homeId, accountId);
            } else {
                imCursor = queryPersonalMessages(self, homeId, accountId);
            }
            // moveToFirst fails on an empty cursor, so an empty result skips the loop but still
            // closes the cursor in the else branch.
            if (null != imCursor && imCursor.moveToFirst()) {
                for (int k = 0; k < imCursor.getCount(); k++) {
                    imCursor.moveToPosition(k);
                    String sendImg = imCursor.getString(imCursor
                            .getColumnIndexOrThrow("fromAccountLogo"));// 发送者图片地址
                    // A missing sender logo or name falls back to the value BaseApplication holds.
                    if (TextUtils.isEmpty(sendImg)) {
                        sendImg = BaseApplication.getInstance().getLogo2();
                    }
                    String sendName = imCursor.getString(imCursor.getColumnIndexOrThrow("fromAccountName"));
                    if (TextUtils.isEmpty(sendName)) {
                        sendName = BaseApplication.getInstance().getName2();
                    }
                    String txtMsg = imCursor.getString(imCursor
                            .getColumnIndexOrThrow("msg"));
                    long date = imCursor.getLong(imCursor
                            .getColumnIndexOrThrow("date"));
                    long imId = imCursor.getLong(imCursor
                            .getColumnIndexOrThrow("imid"));
                    long fromAccountId = imCursor.getLong(imCursor
                            .getColumnIndexOrThrow("fromaccountid"));
                    imCursor.getInt(imCursor
                            .getColumnIndexOrThrow("filetype"));
                    // A zero sender id is treated as a message sent by the current user.
                    if (fromAccountId == 0) {
                        fromAccountId = BaseApplication.getInstance().getUserId();
                    }
                    // The IM is first built from the whole row. The sender, content, date and id
                    // read above then overwrite its fields.
                    IM im = new IM(imCursor);
                    im.setAccountId(fromAccountId);
                    im.setFromAccountLogo(sendImg);
                    im.setFromAccountName(sendName);
                    im.setContent(txtMsg);
                    im.setDate(date);
                    im.setImId(imId);
                    messages.add(im);
                }
                imCursor.close();
            } else if (null != imCursor) {
                imCursor.close();
            }

            // updateAdapter touches views and the adapter, so it must run on the UI thread. It
            // also runs when no rows were found, which gives a single current-month calendar.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    updateAdapter();

                }
            });
        }
    }

    /**
     * Example: oldest message 46 calendar days ago gives days = 46 and monthCount = round(1.53) = 2;
     * with no messages days is 0 and only the current month is shown.
     */
    private void updateAdapter() {
        //把具体的日信息显示在日历月份样式中
        int days = 0;
        int monthCount = 0;
        // Both queries sort ascending, so index 0 is the oldest message and decides how far back
        // the calendar reaches.
        if (null != messages && messages.size() != 0) {
            //第一条消息的具体时间
            long messageTime = messages.get(0).getDate();
            //得到第一条消息距离此时多少天
            double doubleDay = DateHelper.dayDifference(System.currentTimeMillis(), messageTime);
            // Rounding is half up, so a difference of 2.5 days becomes 3.
            BigDecimal day = new BigDecimal(doubleDay).setScale(0, BigDecimal.ROUND_HALF_UP);
            BigDecimal monDay = new BigDecimal(doubleDay / 30f).setScale(0, BigDecimal.ROUND_HALF_UP);
            //跨天数
            days = day.intValue();
            //跨月数
            monthCount = monDay.intValue();
            //活跃天
            markMessageDays(messages, days);
        }

        //构建月份集合
        if (days > 0) {
            // The loop bound is re-evaluated on each pass and yields
            // CalendarUtils.getMonthSpan(now, days) + 1 rows. CalendarAdapter draws row n as the
            // month n months after the date days ago.
            for (int i = 0; i < CalendarUtils.getMonthSpan(Calendar.getInstance(), days) + 1; i++) {
                months.add(new IM());
            }
        } else {
            months.add(new IM());
        }

        // The adapter is built once and holds months and dayMarks by reference, so later changes
        // reach it through notifyDataSetChanged.
        if (adapter == null) {
            adapter = new CalendarAdapter(self, months, days, dayMarks);
            recyclerView.setLayoutManager(new LinearLayoutManager(self));
            recyclerView.setAdapter(adapter);
            adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Draws each months row as one month calendar. Row n shows the month reached by going back
     * days from today and then forward n months.
     */
    private class CalendarAdapter extends BaseQuickAdapter<IM, BaseViewHolder> {
        /**
         * Days between today and the oldest message, fixed when the adapter is constructed.
         */
        private int days;
        //已标记的日期
        private HashMap<Calendar, Boolean> marks;

        public CalendarAdapter(Context mContext, List<IM> list, int days, HashMap<Calendar, Boolean> marks) {
            super(R.layout.calendar, list);
            this.mContext = mContext;
            this.days = days;
            this.marks = marks;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(BaseViewHolder helper, IM item) {
            TextView tv_year_month = helper.getView(R.id.tv_year_month);
            NoScrollGridView gv_calendar_layout = helper.getView(R.id.gv_calendar_layout);
            Calendar c = Calendar.getInstance();
            // Example, in a non-leap year: with days = 46 on 15 March, going back lands on 28
            // January. Row 0 then shows January, row 1 February and row 2 March.
            c.add(Calendar.DATE, -days);
            c.setTime(c.getTime());
            c.add(Calendar.MONTH, helper.getAdapterPosition());
            tv_year_month.setText(c.get(Calendar.YEAR) + self.getString(R.string.year) + (c.get(Calendar.MONTH) + 1) + self.getString(R.string.month));
            CalendarGridAdapter adapter;
            // The first row hands the grid the full day span. Later rows hand it that span less
            // the passed days of the month and the day count of the previous row's month, as
            // CalendarUtils reports them.
            if (helper.getAdapterPosition() == 0) {
                adapter = new CalendarGridAdapter(self, c, days, marks);
            } else {
                int offset = days - CalendarUtils.getPassedDaysOfMonth() - CalendarUtils.getMonthDays(helper.getAdapterPosition() - 1);
                adapter = new CalendarGridAdapter(self, c, offset, marks);
            }
            gv_calendar_layout.setAdapter(adapter);
            // c is captured by this listener, so each grid's clicks resolve against its own month.
            gv_calendar_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                    Calendar mCalendar = (Calendar) c.clone();
                    mCalendar.set(Calendar.DATE, 1);
                    // Calendar.MONDAY is 2, so the cell position is shifted by the weekday of the
                    // 1st. If the 1st is a Wednesday (DAY_OF_WEEK 4), position 3 gives day 1, and
                    // positions 0 to 2 give 0 or less.
                    int offset = pos + Calendar.MONDAY - mCalendar.get(Calendar.DAY_OF_WEEK);
                    TextView tv = itemView.findViewById(R.id.tv_calendar_item);
                    boolean enabled= tv.isEnabled();
                    // Leading cells with an offset of 0 or below, and cells whose text view is
                    // disabled, do nothing.
                    if (offset > 0&&enabled) {
                        c.get(Calendar.YEAR);
                        c.get(Calendar.MONTH);
                        mCalendar.setTime(mCalendar.getTime());
                        mCalendar.set(Calendar.DAY_OF_MONTH, offset);
                        // The tapped day at 00:00:00 local time becomes the time the chat screen
                        // is opened at.
                        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        mCalendar.set(Calendar.MINUTE, 0);
                        mCalendar.set(Calendar.SECOND, 0);
                        long startTime = mCalendar.getTime().getTime();
                        // A positive accountId opens a single chat. Otherwise privacy 0 enters the
                        // room at that time, and any other value opens
                        // ChatNavigator.startChatTalk.
                        if (accountId > 0) {
                            ChatNavigator.startSingleChatWithChannel(self,
                                    accountId, 0, 0, talkChannel, startTime);
                        } else {
                            if (privacy == 0) {
                                WatchRoomEntry.enterHomeAtMessage(self,
                                        homeId, 0, 0, null, startTime);
                            } else {
                                ChatNavigator.startChatTalk(self,
                                        homeId, 0, 0, 0, startTime);
                            }

                        }
                        mCalendar.clear();
                    }
                }
            });
        }


    }

    /**
     * 按时间查询单聊会话
     */
    private Cursor queryPersonalMessages(Context context, long homeId, long accountId) {

        // Rows must carry homeId as imgroupid, be owned by the current user, and have accountId as
        // sender or receiver. The long ids are concatenated straight into the selection.
        String selection = "imgroupid = " + homeId + " and date and "
                + "accountid = " + GroupApplication.getInstance2().getUserId()
                + " and (toacccountid = " + accountId + " or fromaccountid = "
                + accountId + " ) ";
        // Ascending order lets updateAdapter treat the first row as the oldest.
        String sortString = "date asc";
        return context.getContentResolver().query(ImDbUri.getImUri(context),
                null, selection, null, sortString);
    }

    /**
     * 查询群组消息
     */
    private Cursor queryGroupMessages(Context context, long groupId, long accountId) {
        // Returns every row of the group, sorted oldest first like the single-chat query.
        String selection = "imgroupid = " + groupId + " and date";
        String sortString = "date asc";
        return context.getContentResolver().query(ImDbUri.getImUri(context),
                null, selection, null, sortString);
    }

    /**
     * Views must be bound before initData, because initData configures them and starts the load.
     */
    @Override
    protected void bindViews(View view) {
        bindViews();
        initData();
    }

    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // LoadMessagesTask reads these fields, so they must be set before initData runs. Missing
        // keys read as 0.
        homeId = bundle.getLong("homeId", 0);
        accountId = bundle.getLong("accountId");
        privacy = bundle.getInt("privacy", 0);
        talkChannel = bundle.getInt("talkChannel", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_search_date_layout;
    }

    /**
     * 标记有消息的日期
     */
    public void markMessageDays(List<IM> messages, int intervalDays) {
        // Walks each day from intervalDays days ago up to today and writes one dayMarks entry per
        // day. Each entry is false by default and becomes true when a message time falls strictly
        // between that day's 00:00:00 and 23:59:59. For example, intervalDays = 2 writes three
        // entries: two days ago, yesterday and today.
        int pos = 0;
        for (int i = intervalDays; i >= 0; i--) {
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.DATE, -i);
            calendar.setTime(calendar.getTime());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long startTime = calendar.getTime().getTime();
            Calendar calendarEnd = new GregorianCalendar();
            calendarEnd.add(Calendar.DATE, -i);
            calendarEnd.setTime(calendarEnd.getTime());
            calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
            calendarEnd.set(Calendar.MINUTE, 59);
            calendarEnd.set(Calendar.SECOND, 59);
            long endTime = calendarEnd.getTime().getTime();
            // The key is a separate Calendar set to the current time of day shifted back i days,
            // not to the midnight start. A new instance per day keeps the keys distinct.
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.add(Calendar.DATE, -i);
            currentCalendar.setTime(currentCalendar.getTime());
            //默认所有日期都没有消息
            dayMarks.put(currentCalendar, false);
            // The scan starts at pos, which grows by one for each day that gets marked. The first
            // hit for a day stops the scan.
            for (int j = pos; j < messages.size(); j++) {
                if (startTime < messages.get(j).getDate()
                        && messages.get(j).getDate() < endTime) {
                    dayMarks.put(currentCalendar, true);
                    pos++;
                    break;
                }
            }

        }

    }


}
