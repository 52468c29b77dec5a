/*
 * Shows a day's selected comments in a refresh list and lets the user pick another day. The chosen
 * day is held in selectedDate, formatted as yyyyMMdd and sent as an integer to
 * ArticleApi.getHotCommentList. The response's list replaces the contents of comments through the
 * refresh layout's item-count callback. The first load, pull to refresh, the date picker and the
 * share button on either top bar all read selectedDate, which initData sets during bindViews.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;

import calendar.DateHelper;
import picker.DatePicker;
import support.ActivitySupport;
import com.calnonia.util.ToastHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyHotCommentAct extends BaseActivity implements View.OnClickListener {
    private CusCanRefreshLayout refreshLayout;
    private DiscussFollowAndRecommendAdapter adapter;
    private List<Comment> comments;
    /**
     * The day whose comments are shown. It starts as the current time and changes only when a date
     * is picked.
     */
    private Date selectedDate;

    /**
     * Text for the tv_date label, using the default locale.
     */
    public final DateFormat dateFormat = new SimpleDateFormat("yyyy 年 MM 月 dd 日");
    /**
     * Row text in the date picker, with tabs between the parts and a Chinese weekday name from the
     * E field.
     */
    public final SimpleDateFormat weekFormat = new SimpleDateFormat("yyyy 年\t\tMM 月\t\tdd 日\t\tE", Locale.CHINA);

    private void initData() {
        comments = new ArrayList<>();
        adapter = new DiscussFollowAndRecommendAdapter(self, comments);
        adapter.bindToRecyclerView(refreshLayout.getRecyclerView());
        adapter.setAddAtTop(false);
        // The empty view goes into the RecyclerView's parent and stands in for the list when the
        // day has no comments.
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);
        refreshLayout.resetData();
        selectedDate = new Date();
        String dateStr = formatDate(selectedDate);
        loadComments(dateStr);
    }

    private String formatDate(Date date) {
        // Eight-digit day key, used both for the request and for the share dialog.
        return DateUtil.formatDate(date, "yyyyMMdd");
    }

    @Override
    protected void bindViews(View parentView) {
        Topbar topbar = parentView.findViewById(R.id.topbar1);
        topbar.setTitleTextColor(R.color.white);
        topbar.setBackgroundImageRes(R.color.orange1);
        topbar.addLeftIcon(R.drawable.topbar_back_white, Topbar.POSITION_LEFT);
        topbar.addLeftIcon(R.drawable.top_menu_white_icon, Topbar.POSITION_RIGHT);
        setupTopbar(topbar);
        Topbar topbar2 = parentView.findViewById(R.id.topbar2);
        topbar2.setBackgroundImageRes(R.color.transparent_white);
        topbar2.addRightIcon(0, 0, R.drawable.icon_friend_details_more_black);
        // Both top bars get the same title and listener, so on either one the left button closes
        // the screen and the right button shares the selected day.
        setupTopbar(topbar2);
        initRefresh(parentView);
        initData();
        ActivitySupport.attach(this);
    }

    private void setupTopbar(Topbar topbar) {
        topbar.setTitle("每日精选评论");
        topbar.setButtonsVisible(true, false, true);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
                WidgetUtil.showSelectedCommentShareDialog(self,formatDate(selectedDate));
            }
        });
    }

    private void initRefresh(View parentView) {
        refreshLayout = (CusCanRefreshLayout) parentView.findViewById(R.id.cus_can_refresh_layout);
        refreshLayout.setCurPageSize(20);
        refreshLayout.setRefreshEnable(true);
        // Auto load-more is off, and loadComments takes no page argument, so one request fills the
        // whole list for the day.
        refreshLayout.setAutoLoadMoreEnable(false);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadComments(formatDate(selectedDate));
            }

            @Override
            public void onLoadMore() {
                // Passes no item provider and leaves comments untouched, so this gesture adds no
                // rows.
                refreshLayout.showFirstPageData(null);
            }
        });
        TextView dateView = (TextView) parentView.findViewById(R.id.tv_date);
        // The label starts at today, matching the selectedDate that initData sets.
        dateView.setText(dateFormat.format(new Date()));
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                showDatePicker();
                break;
        }
    }

    private void showDatePicker() {
        // 32 is both the builder's mode and the case handled in the formatter below, so the two
        // values must stay equal.
        DatePicker mDatePicker = new DatePicker.Builder(this, 32, new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(DatePicker picker, Date date) {
                // Picking a day updates selectedDate, the label and the list together, so later
                // refreshes and shares use the new day.
                DailyHotCommentAct.this.selectedDate = date;
                TextView dateView = (TextView) DailyHotCommentAct.this.findViewById(R.id.tv_date);
                dateView.setText(DailyHotCommentAct.this.dateFormat.format(date));
                String dateStr = formatDate(selectedDate);
                DailyHotCommentAct.this.loadComments(dateStr);
            }
        })
                .setTimeRange(1540361760000L, 1893563460000L)
                .setFormatter(new DatePicker.Formatter() {
                    @Override
                    public CharSequence format(DatePicker picker, int mode, int field, long time) {
                        switch (mode) {
                            case 32:
                                // A day difference of 0 labels the row 今天 and 1 labels it 明天; any
                                // other value shows the full weekFormat text.
                                int days = DateHelper.dayDifference(time, System.currentTimeMillis());
                                if (days == 0) {
                                   return "今天";
                                }
                                if (days == 1) {
                                   return "明天";
                                }
                                return weekFormat.format(time);
                        }

                        // Other modes fall back to the picker's default text.
                        return super.format(picker, mode, field, time);
                    }
                }).build();
        mDatePicker.setCurrentTime(System.currentTimeMillis());
        mDatePicker.show();
    }

    private void loadComments(String date) {

        // The yyyyMMdd string fits in an int, because the largest such value, 99991231, is below
        // 2147483647.
        ArticleApi.getHotCommentList(Integer.parseInt(date), 100, "", new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object target, String error) {
                ToastHelper.showMessage(error);
                // The layout is told the load ended without an item provider, so the current
                // comments are left as they were.
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public void onSuccess(Object target, final JSONObject result) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // The list is cleared and refilled inside getItemCount, so comments
                        // changes only when the layout asks for the count. A missing or empty list
                        // array clears it and returns 0, which leaves only the empty view.
                        if (comments.size() > 0) {
                            comments.clear();
                        }
                        JSONArray array = result.optJSONArray("list");
                        List<Comment> tempList = new ArrayList<>();
                        if (array != null && array.length() > 0) {
                            int length = array.length();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject jsonObj = array.getJSONObject(i);
                                    Comment comment = new Comment(jsonObj);
                                    tempList.add(comment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            comments.addAll(tempList);
                            return length;
                        }
                        return 0;
                    }
                });
            }
        });


    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_daily_hot_comment;
    }

}
