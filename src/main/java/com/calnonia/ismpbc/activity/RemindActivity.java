/*
 * Lets the user pick a reminder time for a calendar entry and returns the chosen label to the
 * caller. setupViews reads the "flag" extra into dayMode along with the current "remindContent".
 * It then decides which rows accept clicks and which check icon starts visible, by exact string
 * comparison. In day mode the conversation-style block is hidden, a day block is shown, and three
 * row labels are rewritten to day-based times at 9:00. onClick clears every icon, shows the tapped
 * row's icon, puts that row's label into "remindContent" and finishes with the value of
 * requestCode as the result code. Back finishes without setting a result.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

public class RemindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed as the result code for every selection and read at click time, so a caller comparing
     * result codes must use this same value.
     */
    public static int requestCode = 303;
    /**
     * True when the caller passed flag=true. It switches which rows are clickable, which labels
     * are shown and which strings the last three rows return.
     */
    private boolean dayMode;
    private ImageView timeImage1, timeImage2, timeImage3, timeImage4, timeImage5, timeImage6,
            timeImage7, timeImage8, timeImage9, dayImage;
    private Intent resultIntent;
    private String remindContent;

    @Override
    protected void bindViews(View view) {
        Topbar topbar = findViewById(R.id.act_remind_topbar);
        topbar.setTitleAndButtonsVisible("提醒", true, false, false);
        // setupViews reads the intent and assigns the icon fields; hideAllIcons and onClick rely
        // on those fields being set.
        setupViews();
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    /**
     * Requires setupViews to have run first, since the icon fields are null until then. Every
     * selection path calls this before showing exactly one icon.
     */
    public void hideAllIcons() {
        timeImage1.setVisibility(View.GONE);
        timeImage2.setVisibility(View.GONE);
        timeImage3.setVisibility(View.GONE);
        timeImage4.setVisibility(View.GONE);
        timeImage5.setVisibility(View.GONE);
        timeImage6.setVisibility(View.GONE);
        timeImage7.setVisibility(View.GONE);
        timeImage8.setVisibility(View.GONE);
        timeImage9.setVisibility(View.GONE);
        dayImage.setVisibility(View.GONE);
    }

    public void setupViews() {
        Intent intent = getIntent();
        dayMode = intent.getBooleanExtra("flag", false);
        remindContent = intent.getStringExtra("remindContent");
        // Rows TimeLL1 to TimeLL9 pair with timeImage1 to timeImage9 in order, and DayLL pairs
        // with dayImage.
        LinearLayout TimeLL1 = findViewById(R.id.act_remind_time_ll);
        LinearLayout TimeLL2 = findViewById(R.id.act_remind_time_ll1);
        LinearLayout TimeLL3 = findViewById(R.id.act_remind_time_ll2);
        LinearLayout TimeLL4 = findViewById(R.id.act_remind_time_ll3);
        LinearLayout TimeLL5 = findViewById(R.id.act_remind_time_ll4);
        LinearLayout TimeLL6 = findViewById(R.id.act_remind_time_ll5);
        LinearLayout TimeLL7 = findViewById(R.id.act_remind_time_ll6);
        LinearLayout TimeLL8 = findViewById(R.id.act_remind_time_ll7);
        LinearLayout TimeLL9 = findViewById(R.id.act_remind_time_ll8);
        LinearLayout DayLL = findViewById(R.id.act_remind_day_ll);
        LinearLayout conversationLL = findViewById(R.id.act_remind_ll_bg);
        LinearLayout dayLL = findViewById(R.id.act_remind_day_bg);
        timeImage1 = findViewById(R.id.actremind_time_img1);
        timeImage2 = findViewById(R.id.actremind_time_img2);
        timeImage3 = findViewById(R.id.actremind_time_img3);
        timeImage4 = findViewById(R.id.actremind_time_img4);
        timeImage5 = findViewById(R.id.actremind_time_img5);
        timeImage6 = findViewById(R.id.actremind_time_img6);
        timeImage7 = findViewById(R.id.actremind_time_img7);
        timeImage8 = findViewById(R.id.actremind_time_img8);
        timeImage9 = findViewById(R.id.actremind_time_img9);
        dayImage = findViewById(R.id.actremind_day_img);
        TextView day1 = (TextView) findView(R.id.tv_day1);
        TextView day2 = (TextView) findView(R.id.tv_day2);
        TextView day3 = (TextView) findView(R.id.tv_day_week);
        // In day mode only DayLL and rows seven to nine get click listeners, so rows one to six do
        // not respond to taps. The three day-based labels are set here.
        if (dayMode) {
            conversationLL.setVisibility(View.GONE);
            DayLL.setVisibility(View.VISIBLE);
            dayLL.setVisibility(View.VISIBLE);
            DayLL.setOnClickListener(this);
            day1.setText("1天前（9:00）");
            day2.setText("2天前（9:00）");
            day3.setText("一周前（9:00）");
        } else {
            TimeLL1.setOnClickListener(this);
            TimeLL3.setOnClickListener(this);
            TimeLL2.setOnClickListener(this);
            TimeLL4.setOnClickListener(this);
            TimeLL5.setOnClickListener(this);
            TimeLL6.setOnClickListener(this);
        }
        // The last three rows are clickable in both modes; onClick chooses the text they return by
        // dayMode.
        TimeLL7.setOnClickListener(this);
        TimeLL8.setOnClickListener(this);
        TimeLL9.setOnClickListener(this);
        // Starts from a blank state so at most one icon is visible after the matching below.
        hideAllIcons();
        // 按当前提醒内容显示对应的勾选图标
        if (!dayMode) {
            // Matching is exact equality, and an empty or unrecognised value leaves no icon shown.
            // For example, "15分钟前" shows timeImage3.
            if (!StringUtil.isEmpty(remindContent)) {
                if (remindContent.equals("日程开始时")) {
                    timeImage1.setVisibility(View.VISIBLE);
                } else if (remindContent.equals("5分钟前")) {
                    timeImage2.setVisibility(View.VISIBLE);
                } else if (remindContent.equals("15分钟前")) {
                    timeImage3.setVisibility(View.VISIBLE);
                } else if (remindContent.equals("30分钟前")) {
                    timeImage4.setVisibility(View.VISIBLE);
                } else if (remindContent.equals("1小时前")) {
                    timeImage5.setVisibility(View.VISIBLE);
                } else if (remindContent.equals("2小时前")) {
                    timeImage6.setVisibility(View.VISIBLE);
                } else if (remindContent.equals("1天前")) {
                    timeImage7.setVisibility(View.VISIBLE);
                } else if (remindContent.equals("2天前")) {
                    timeImage8.setVisibility(View.VISIBLE);
                } else if (remindContent.equals("1周前")) {
                    timeImage9.setVisibility(View.VISIBLE);
                }
            }
        } else if (!StringUtil.isEmpty(remindContent)) {
            if (remindContent.equals("日程当天(9:00)")) {
                dayImage.setVisibility(View.VISIBLE);
            } else if (remindContent.equals("1天前(9:00)")) {
                timeImage7.setVisibility(View.VISIBLE);
            } else if (remindContent.equals("2天前(9:00)")) {
                timeImage8.setVisibility(View.VISIBLE);
            } else if (remindContent.equals("1周前(9:00)")) {
                timeImage9.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case follows the same sequence: clear the icons, show the tapped row's icon,
            // build the result intent, set the result and finish. The intent's component does not
            // direct delivery; the result goes to whichever activity started this one for a
            // result.
            case R.id.act_remind_day_ll:
                hideAllIcons();
                dayImage.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RemindActivity.this,
                        CreateCalendarActivity.class);
                // The day-of reminder has only the suffixed form, because this row gets a listener
                // only in day mode.
                resultIntent.putExtra("remindContent", "日程当天(9:00)");
                setResult(requestCode, resultIntent);
                finish();
                break;
            // Rows one to six are reachable only outside day mode, so their labels carry no 9:00
            // suffix.
            case R.id.act_remind_time_ll:
                hideAllIcons();
                timeImage1.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RemindActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("remindContent", "日程开始时");
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_remind_time_ll1:
                hideAllIcons();
                timeImage2.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RemindActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("remindContent", "5分钟前");
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_remind_time_ll2:
                hideAllIcons();
                timeImage3.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RemindActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("remindContent", "15分钟前");
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_remind_time_ll3:
                hideAllIcons();
                timeImage4.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RemindActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("remindContent", "30分钟前");
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_remind_time_ll4:
                hideAllIcons();
                timeImage5.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RemindActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("remindContent", "1小时前");
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_remind_time_ll5:
                hideAllIcons();
                timeImage6.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RemindActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("remindContent", "2小时前");
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_remind_time_ll6:
                hideAllIcons();
                timeImage7.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RemindActivity.this,
                        CreateCalendarActivity.class);
                // The same row returns a different string in each mode. With dayMode true it
                // returns "1天前(9:00)", otherwise "1天前", which is the form setupViews looks for
                // when the screen is opened again in that mode.
                if (dayMode) {
                    resultIntent.putExtra("remindContent", "1天前(9:00)");
                } else {
                    resultIntent.putExtra("remindContent", "1天前");
                }
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_remind_time_ll7:
                hideAllIcons();
                timeImage8.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RemindActivity.this,
                        CreateCalendarActivity.class);
                if (dayMode) {
                    resultIntent.putExtra("remindContent", "2天前(9:00)");
                } else {
                    resultIntent.putExtra("remindContent", "2天前");
                }
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_remind_time_ll8:
                hideAllIcons();
                timeImage9.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RemindActivity.this,
                        CreateCalendarActivity.class);
                if (dayMode) {
                    resultIntent.putExtra("remindContent", "1周前(9:00)");
                } else {
                    resultIntent.putExtra("remindContent", "1周前");
                }
                setResult(requestCode, resultIntent);
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_remind;
    }
}
