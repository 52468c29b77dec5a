/*
 * Binds each calendar event row of a list, showing either a countdown to a future event or the gap
 * since the previous event ended, plus a status label, start and stop times and the summary. For
 * rows after the first, convert compares the bound item with its neighbour in calendarBeans, so
 * that list must be the one passed to the base adapter, in display order. The first row of an
 * event that is not whole-day runs a per-second CountDownTimer stored as a view tag, and every
 * bind cancels the tag's previous timer first. Each row also gets a fresh child adapter over the
 * shared childBeans list and a dashed vertical line drawn once layout is done.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.CalendarListBean;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ScreenUtil;

import java.util.List;

/*日历列表
 * */
public class CalendartListAdapter extends BaseQuickAdapter<CalendarListBean, BaseViewHolder> {

    /**
     * The same list handed to the base adapter; convert indexes it at position and position - 1 to
     * compare a row with the one before it.
     */
    private List<CalendarListBean> calendarBeans;
    private Context context;
    /**
     * Holds only the adapter created by the most recent bind; each bind replaces it.
     */
    private CalendarListItemAdapter itemAdapter;
    /**
     * One shared list backs the child RecyclerView of every row, so each row's child list shows
     * the same entries.
     */
    private List<CalendarListBean> childBeans;

    public CalendartListAdapter(Context context, List<CalendarListBean> calendarBeans, List<CalendarListBean> childBeans) {
        super(R.layout.item_calendarlist, calendarBeans);
        this.context = context;
        this.calendarBeans = calendarBeans;
        this.childBeans = childBeans;
    }

    /**
     * 填充虚线竖线
     */
    private void fillBrokenLine(int height, ImageView imageView) {
        // Decodes the short dashed segment that is repeated down the line's length.
        Bitmap line = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_broken_short_line);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A bitmap drawable tiled along Y covers the whole view height, so the height argument
            // is not needed on this path.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), line);
            //   这里设置Y轴相平铺
            bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
            imageView.setBackground(bitmapDrawable);
        } else {
            //   计算需要铺满空间需要的相同图片个数
            int count = (line.getHeight() + height - 1) / line.getHeight();
            // Guards against a zero or negative height from a view not yet laid out, since
            // createBitmap needs a positive size. The segment count above was already computed
            // from the original value.
            if (height <= 0) {
                height = 20;
            }
            // A 2-pixel-wide RGB_565 bitmap of the target height is filled by stamping the segment
            // at each multiple of its height.
            Bitmap bitmap = Bitmap.createBitmap(2, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            for (int i = 0; i < count; i++) {
                //   无缝拼接相同图片
                canvas.drawBitmap(line, 0, line.getHeight() * i, null);
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CalendarListBean item) {
        // Subtracts header views so position is the item's index in calendarBeans rather than its
        // adapter slot.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();


        // 日历列表
        final LinearLayout weekLayout = helper.getView(R.id.item_appointmentlist_week);
        final TextView tvWeek = helper.getView(R.id.item_appointmentlist_week_text);
        final RelativeLayout relativeBg = helper.getView(R.id.item_appointmentlist_relative_bg);
        final TextView tvDestance = helper.getView(R.id.item_appointmentlist_destance);
        final LinearLayout timesLayout = helper.getView(R.id.item_appointmentlist_times);
        final TextView tvTimesBgMonth = helper.getView(R.id.tv_month);
        final TextView tvTimesMonth = helper.getView(R.id.item_appointmentlist_times_month_text);
        final TextView tvTimesBgDay = helper.getView(R.id.tv_day);
        final TextView tvTimesDay = helper.getView(R.id.item_appointmentlist_times_day_text);
        final TextView tvTimesBgHour = helper.getView(R.id.tv_hour);
        final TextView tvTimesHour = helper.getView(R.id.item_appointmentlist_times_hour_text);
        final TextView tvTimesBgMinute = helper.getView(R.id.tv_minute);
        final TextView tvTimesMinute = helper.getView(R.id.item_appointmentlist_times_minute_text);
        final TextView tvTimesSecond = helper.getView(R.id.item_appointmentlist_times_second_text);
        final LinearLayout llTimesBgSecond = helper.getView(R.id.ll_second_bg);
        final TextView tvTimesBgSecond = helper.getView(R.id.tv_second);
        LinearLayout specificLayout = helper.getView(R.id.item_appointmentlist_specific);
        TextView tvStartTime = helper.getView(R.id.tv_starttime);
        TextView tvStopTime = helper.getView(R.id.tv_stoptime);
        LinearLayout timesTimeBgLayout = helper.getView(R.id.ll_time_bg);
        final ImageView imageView = helper.getView(R.id.iv_img);
        final LinearLayout circleBgLayout = helper.getView(R.id.item_appointmentlist_cicle_bg);
        LinearLayout titleLayout = helper.getView(R.id.ll_title_bg);
        final TextView tvSpecificTitle = helper.getView(R.id.item_appointmentlist_specific_title);
        RecyclerView childRecyclerView = helper.getView(R.id.item_appointmentlist_recycler);
        // The layout manager is set on every bind because the child list's adapter is replaced on
        // each bind below.
        childRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        LinearLayout timebgLayout = helper.getView(R.id.item_appointmentlist_timebg);
        TextView tvTime = helper.getView(R.id.item_appointmentlist_time);
        ImageView ivLogo = helper.getView(R.id.item_appointmentlist_logo);
        TextView tvContent = helper.getView(R.id.item_appointmentlist_content);
        LinearLayout titleBg = helper.getView(R.id.item_appointmentlist_titleBg);
        TextView tvState = helper.getView(R.id.item_appointmentlist_state);
        // Rows are recycled, so a timer started for a previous item may still be writing into
        // these views; it is cancelled before the row is rebound, otherwise two timers would
        // update the same text.
        Object oldTimer = timesLayout.getTag(R.id.item_appointmentlist_times);
        if (oldTimer instanceof CountDownTimer) {
            ((CountDownTimer) oldTimer).cancel();
        }
        if (item != null) {

            //座位线  重绘 绘制虚线
            timesTimeBgLayout.post(new Runnable() {
                @Override
                public void run() {
                    //线控件的绘制高度  =  背景高度 - 天数布局高度
                    int height = (timesTimeBgLayout.getHeight() - ScreenUtil.dp2px(mContext, 50f)) / 2;
                    fillBrokenLine(height, imageView);
                }
            });

            int wholeDay = item.getWholeday();
            final long time = item.getTime();
            long starttime = item.getStartTime();
            long endTime = item.getEndTime();
            long currentTime = System.currentTimeMillis();

            // A future event shows the weekday header and the month, day, hour and minute boxes,
            // and hides the title bar and date strip.
            if (starttime > currentTime) {

                titleBg.setVisibility(View.GONE);
                timebgLayout.setVisibility(View.GONE);
                weekLayout.setVisibility(View.VISIBLE);
                relativeBg.setVisibility(View.VISIBLE);

                int Minute = Integer.parseInt(DateUtil.formatMinutesBetween(currentTime, time));
                tvWeek.setText(DateUtil.formatWeekdayDate(time));
                tvTimesMonth.setText(DateUtil.formatMonthsBetween(currentTime, time));
                int month = Integer.parseInt(DateUtil.formatMonthsBetween(currentTime, time));
                String day = DateUtil.formatDaysBetween(currentTime, time);
                // DateUtil returns counts as strings, which are parsed so the day box can show
                // only the days beyond whole months. Months are taken as 30 days, e.g. 45 days
                // with month 1 shows 45 - 30 = 15.
                int allDay = Integer.parseInt(day);
                if (allDay > 30) {
                    tvTimesDay.setText((allDay - month * 30) + "");
                } else {
                    tvTimesDay.setText(day);
                }
                tvTimesHour.setText(DateUtil.formatHoursBetween(currentTime, time));
                tvTimesMinute.setText(DateUtil.formatMinutesBetween(currentTime, time));
                // Each unit's box is greyed with the zero background and faded text when its
                // displayed value is "0". Otherwise it gets its unit's own background and dark
                // text.
                if (tvTimesMonth.getText().toString().equals("0")) {
                    tvTimesBgMonth.setBackgroundResource(R.drawable.bg_calendarlist_zero);
                    tvTimesMonth.setTextColor(context.getResources().getColor(R.color.public_txt_color_33999999));
                } else {
                    tvTimesBgMonth.setBackgroundResource(R.drawable.bg_calendarlist_month);
                    tvTimesMonth.setTextColor(context.getResources().getColor(R.color.public_txt_color_222222));
                }
                if (tvTimesDay.getText().toString().equals("0")) {
                    tvTimesBgDay.setBackgroundResource(R.drawable.bg_calendarlist_zero);
                    tvTimesDay.setTextColor(context.getResources().getColor(R.color.public_txt_color_33999999));
                } else {
                    tvTimesBgDay.setBackgroundResource(R.drawable.bg_calendarlist_day);
                    tvTimesDay.setTextColor(context.getResources().getColor(R.color.public_txt_color_222222));
                }
                if (tvTimesHour.getText().toString().equals("0")) {
                    tvTimesBgHour.setBackgroundResource(R.drawable.bg_calendarlist_zero);
                    tvTimesHour.setTextColor(context.getResources().getColor(R.color.public_txt_color_33999999));
                } else {
                    tvTimesBgHour.setBackgroundResource(R.drawable.bg_calendarlist_hour);
                    tvTimesHour.setTextColor(context.getResources().getColor(R.color.public_txt_color_222222));
                }
                if (tvTimesMinute.getText().toString().equals("0")) {
                    tvTimesBgMinute.setBackgroundResource(R.drawable.bg_calendarlist_zero);
                    tvTimesMinute.setTextColor(context.getResources().getColor(R.color.public_txt_color_33999999));
                } else {
                    tvTimesBgMinute.setBackgroundResource(R.drawable.bg_calendarlist_minute);
                    tvTimesMinute.setTextColor(context.getResources().getColor(R.color.public_txt_color_222222));
                }

            } else {
                // A started or past event hides the weekday header and countdown boxes and shows
                // the title bar instead.
                if (starttime <= currentTime) {

                    weekLayout.setVisibility(View.GONE);
                    relativeBg.setVisibility(View.GONE);
                    titleBg.setVisibility(View.VISIBLE);
                }

            }

            // The first row gets the seconds box and the "countdown to start" label. Later rows
            // hide seconds and measure from the previous event.
            if (position == 0) {
                timebgLayout.setVisibility(View.VISIBLE);
                tvWeek.setVisibility(View.VISIBLE);

                llTimesBgSecond.setVisibility(View.VISIBLE);

                tvDestance.setText("距离开始倒计时");
                // Only events that are not whole-day get a live countdown, running for time -
                // currentTime milliseconds and ticking each second.
                if (wholeDay == 0) {
                    final TextView minute = tvTimesMinute;
                    CountDownTimer countDownTimer = new CountDownTimer(time - currentTime, 1000) {

                        public void onTick(long millisUntilFinished) {
                            // Splits the remaining milliseconds into days, hours, minutes and
                            // seconds by successive subtraction, e.g. 90,061,000 ms gives 1 day, 1
                            // hour, 1 minute and 1 second. Once whole days are removed the
                            // remainder is under one day, so the int casts do not overflow.
                            int times = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
                            millisUntilFinished = millisUntilFinished - times * (1000L * 60 * 60 * 24);
                            int hours = (int) millisUntilFinished / (1000 * 60 * 60);
                            millisUntilFinished = millisUntilFinished - hours * (1000 * 60 * 60);
                            int minutes = (int) millisUntilFinished / (1000 * 60);
                            millisUntilFinished = millisUntilFinished - minutes * (1000 * 60);
                            int second = (int) millisUntilFinished / (1000);
                            // The month count is recomputed on each tick so the day box keeps the
                            // same 30-day-per-month reduction used for the static display.
                            int month = Integer.parseInt(DateUtil.formatMonthsBetween(System.currentTimeMillis(), time));
                            tvTimesDay.setText((times > 30 ? times - month * 30 : times) + "");
                            tvTimesHour.setText(hours + "");
                            minute.setText(minutes + "");
                            tvTimesSecond.setText(second + "");
                        }

                        public void onFinish() {

                        }
                    };
                    countDownTimer.start();
                    // Storing the timer under this tag lets the next bind of this recycled row
                    // find and cancel it.
                    timesLayout.setTag(R.id.item_appointmentlist_times, countDownTimer);
                }
                // With child entries and a future start, the row's own title and circle are hidden
                // and only the child list shows. Otherwise all three are shown.
                if (childBeans.size() > 0 && starttime > currentTime) {
                    titleLayout.setVisibility(View.GONE);
                    circleBgLayout.setVisibility(View.GONE);
                    childRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    circleBgLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    childRecyclerView.setVisibility(View.VISIBLE);
                }

            } else {
                final TextView hour = tvTimesHour;
                llTimesBgSecond.setVisibility(View.GONE);
                if (position <= calendarBeans.size()) {
                    // Consecutive events on the same day share one date strip, so this row's strip
                    // and weekday text are hidden.
                    if (DateUtil.isSameDay(calendarBeans.get(position - 1).getTime(), calendarBeans.get(position).getTime())) {
                        timebgLayout.setVisibility(View.GONE);
                        tvWeek.setVisibility(View.GONE);
                    } else {
                        timebgLayout.setVisibility(View.VISIBLE);
                        tvWeek.setVisibility(View.VISIBLE);
                    }
                    long startTime = calendarBeans.get(position).getStartTime();//当前
                    long endTime1 = calendarBeans.get(position).getEndTime();//当前

                    long preStartTime = calendarBeans.get(position - 1).getStartTime();//前一个
                    long preEndTime = calendarBeans.get(position - 1).getEndTime();//前一个

                    // Overlap case: the previous event ends after this one starts. When both are
                    // still in the future there is no gap to show, so every unit box shows a
                    // greyed "-".
                    if (preEndTime > startTime) {
                        if (preStartTime > currentTime && startTime > currentTime) {
                            tvTimesMonth.setText("-");
                            tvTimesBgMonth.setBackgroundResource(R.drawable.bg_calendarlist_zero);
                            tvTimesMonth.setTextColor(context.getResources().getColor(R.color.public_txt_color_33999999));
                            tvTimesDay.setText("-");
                            tvTimesBgDay.setBackgroundResource(R.drawable.bg_calendarlist_zero);
                            tvTimesDay.setTextColor(context.getResources().getColor(R.color.public_txt_color_33999999));
                            tvTimesHour.setText("-");
                            tvTimesBgHour.setBackgroundResource(R.drawable.bg_calendarlist_zero);
                            tvTimesHour.setTextColor(context.getResources().getColor(R.color.public_txt_color_33999999));
                            tvTimesMinute.setText("-");
                            tvTimesBgMinute.setBackgroundResource(R.drawable.bg_calendarlist_zero);
                            tvTimesMinute.setTextColor(context.getResources().getColor(R.color.public_txt_color_33999999));

                        }

                    }
                    // Gap case: the boxes show the time from the previous event's end to this
                    // one's start, with the same 30-day day reduction as above. If the two
                    // instants are equal, neither this branch nor the overlap branch runs, and the
                    // boxes keep the values set earlier in this bind.
                    if (preEndTime < startTime) {
                        tvTimesMonth.setText(DateUtil.formatMonthsBetween(preEndTime, startTime));
                        int month2 = Integer.parseInt(DateUtil.formatMonthsBetween(preEndTime, startTime));
                        String day2 = DateUtil.formatDaysBetween(preEndTime, startTime);
                        int allDay = Integer.parseInt(day2);
                        if (allDay > 30) {
                            tvTimesDay.setText((allDay - month2 * 30) + "");
                        } else {
                            tvTimesDay.setText(day2);
                        }
                        hour.setText(DateUtil.formatHoursBetween(preEndTime, startTime));
                        tvTimesMinute.setText(DateUtil.formatMinutesBetween(preEndTime, startTime));
                    }

                    // Two future events with identical start and end are shown as a group. This
                    // row switches to the countdown label, hides its own gap box, circle and
                    // title, and shows the child list.
                    if (calendarBeans.get(position).getStartTime() == calendarBeans.get(position - 1).getStartTime() && calendarBeans.get(position).getEndTime() == calendarBeans.get(position - 1).getEndTime() && calendarBeans.get(position).getStartTime() > currentTime && calendarBeans.get(position - 1).getStartTime() > currentTime) {
                        tvDestance.setText("距离开始倒计时");
                        relativeBg.setVisibility(View.GONE);
                        circleBgLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                        childRecyclerView.setVisibility(View.VISIBLE);

                    } else {
                        tvDestance.setText("距前序结束间隔");
                        relativeBg.setVisibility(View.VISIBLE);
                        circleBgLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        childRecyclerView.setVisibility(View.GONE);
                    }

                }
            }

            // Status runs from "done" after the end, to "in progress" strictly between start and
            // end, to "not started" before the start. A time exactly equal to either bound matches
            // no branch and leaves the label as it was.
            if (currentTime > endTime) {
                tvState.setText("完成");
                tvState.setTextColor(context.getResources().getColor(R.color.public_txt_color_bbbbbb));
            } else if (currentTime > starttime && currentTime < endTime) {
                tvState.setText("进行中");
                tvState.setTextColor(context.getResources().getColor(R.color.public_txt_color_8BC34A));
            } else if (currentTime < starttime) {
                tvState.setText("未进行");
                tvState.setTextColor(context.getResources().getColor(R.color.public_txt_color_8BC34A));
                // This hides the date strip for every not-yet-started event, overriding the
                // visibility chosen in the position branches above.
                timebgLayout.setVisibility(View.GONE);
            }
            tvTime.setText(DateUtil.formatWeekdayDate(time));
            tvStartTime.setText(DateUtil.formatMonthDayTime(starttime));
            tvStopTime.setText(DateUtil.formatMonthDayTime(endTime));
            String summary = item.getSummary();
            tvContent.setText(summary);

            // 具体页面
            tvSpecificTitle.setText(summary);

            // A new adapter is built on each bind over the shared childBeans list and replaces the
            // child list's previous adapter.
            itemAdapter = new CalendarListItemAdapter(context, childBeans);
            childRecyclerView.setAdapter(itemAdapter);
        }
    }
}
