package com.calnonia.plugin.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The days of one month in a week grid starting on Monday: blank cells before the 1st, then one
 * cell a day. A day is enabled when it lies within the last `days` days and has messages
 * (marks), so that tapping it opens the chat at that day.
 */
public class CalendarGridAdapter extends BaseAdapter {

    private final Context context;
    private final Calendar month;
    private final int days;
    private final HashMap<Calendar, Boolean> marks;
    private final int leadingBlanks;
    private final int monthDays;

    public CalendarGridAdapter(Context context, Calendar month, int days, HashMap<Calendar, Boolean> marks) {
        this.context = context;
        this.month = (Calendar) month.clone();
        this.days = days;
        this.marks = marks;
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DATE, 1);
        int blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        this.leadingBlanks = blanks < 0 ? blanks + 7 : blanks;
        this.monthDays = first.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getCount() {
        return leadingBlanks + monthDays;
    }

    @Override
    public Object getItem(int position) {
        int day = position - leadingBlanks + 1;
        return day > 0 ? day : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.tv_calendar_item);
        int day = position - leadingBlanks + 1;
        if (day <= 0) {
            tv.setText("");
            tv.setEnabled(false);
            return convertView;
        }
        tv.setText(String.valueOf(day));
        boolean marked = isMarked(day);
        tv.setEnabled(marked);
        tv.setTextColor(marked ? Color.BLACK : Color.LTGRAY);
        return convertView;
    }

    /** Whether the day of this month is in the searched range and has messages. */
    private boolean isMarked(int day) {
        Calendar cell = (Calendar) month.clone();
        cell.set(Calendar.DAY_OF_MONTH, day);
        Calendar oldest = Calendar.getInstance();
        oldest.add(Calendar.DATE, -Math.max(days, 0));
        if (cell.after(Calendar.getInstance()) || sameDay(cell, oldest) == false && cell.before(oldest)) {
            return false;
        }
        if (marks == null) {
            return false;
        }
        for (Map.Entry<Calendar, Boolean> e : marks.entrySet()) {
            if (Boolean.TRUE.equals(e.getValue()) && sameDay(e.getKey(), cell)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
