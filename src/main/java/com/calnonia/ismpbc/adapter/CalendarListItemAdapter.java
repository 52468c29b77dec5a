/*
 * Binds each CalendarListBean of a list to an item_calendar_list_item row, showing its remark and
 * start time; BaseQuickAdapter inflates the layout and calls convert once per item.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.CalendarListBean;
import com.calnonia.util.DateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Events of one calendar day.
 */
public class CalendarListItemAdapter extends BaseQuickAdapter<CalendarListBean, BaseViewHolder> {

    protected final Context context;

    public CalendarListItemAdapter(Context context, List<CalendarListBean> data) {
        super(R.layout.item_calendar_list_item, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CalendarListBean item) {
        helper.setText(R.id.calendar_remark, item.getRemark());
        // Only the start time is read and formatted through DateUtil.formatMonthDayTime; no other
        // time of the event is shown.
        helper.setText(R.id.calendar_time, DateUtil.formatMonthDayTime(item.getStartTime()));
    }
}
