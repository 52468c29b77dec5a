package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.ismpbc.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Time scroll picker view with year, month and day
 */

public class CalendarTimeAllDayPickerView extends LinearLayout {
    protected q8.a_2 pickerOptions;
    private t8.c_2 pickerView;
    private OnDateSelectedListener onSelectDateListener;

    public CalendarTimeAllDayPickerView(Context context) {
        super(context);
        initPickerView(context);
    }

    public CalendarTimeAllDayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPickerView(context);
    }

    /**
     * Year, month and day columns are enabled; the last three are disabled.
     */
    private void initPickerView(Context context) {
        pickerOptions = new q8.a_2(2);
        pickerOptions.e = new boolean[]{true, true, true, false, false, false};
        pickerOptions.I = 0xfff5f5f5;
        pickerOptions.A = Gravity.CENTER;
        pickerOptions.M = 18;
        pickerOptions.U = false;
        pickerOptions.k = true;
        pickerOptions.m = "年";
        pickerOptions.n = "月";
        pickerOptions.o = "日";
        pickerOptions.p = "时";
        pickerOptions.q = "分";
        pickerOptions.r = "秒";

        //隐藏控件
        LayoutInflater.from(context).inflate(R.layout.pickerview_time, this);
        // configurePicker wraps this root, so inflation must come first.
        LinearLayout root = (LinearLayout) this.findViewById(R.id.timepicker);
        this.findViewById(R.id.tvTitle).setVisibility(View.GONE);
        this.findViewById(R.id.rv_topbar).setVisibility(View.GONE);
        this.findViewById(R.id.btnSubmit).setVisibility(View.GONE);
        this.findViewById(R.id.btnCancel).setVisibility(View.GONE);

        root.setBackgroundColor(pickerOptions.I);
        configurePicker(root);
    }

    private void configurePicker(LinearLayout root) {
        pickerView = new t8.c_2(root, pickerOptions.e, pickerOptions.A, pickerOptions.M);

        // Parse failures are only printed, and the listener may be null, in which case nothing is
        // reported.
        pickerView.G(new r8.b_2() {
            @Override
            public void a() {
                try {
                    Date date = t8.c_2.A.parse(pickerView.o());
                    if (onSelectDateListener != null) {
                        onSelectDateListener.onDateSelected(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        pickerView.C(pickerOptions.l);

        // The flag passed to O depends only on whether that activity is currently on the
        // ActivityStack.
        if (ActivityStack.getInstance().findActivity("com.calnonia.ismpbc.activity.GroupPostEngagementAct") != null) {
            pickerView.O(false);
        } else {
            pickerView.O(true);
        }
        // Skipped when either value is 0 or i is greater than j.
        if (pickerOptions.i != 0 && pickerOptions.j != 0 && pickerOptions.i <= pickerOptions.j) {
            applyItemRange();
        }

        // A start later than the end throws. A lone start before 1900 throws, and a lone end after
        // 2100 throws. With no bounds, applyDateRange still runs.
        if (pickerOptions.g != null && pickerOptions.h != null) {
            if (pickerOptions.g.getTimeInMillis() > pickerOptions.h.getTimeInMillis()) {
                throw new IllegalArgumentException("startDate can't be later than endDate");
            } else {
                applyDateRange();
            }
        } else if (pickerOptions.g != null) {
            if (pickerOptions.g.get(Calendar.YEAR) < 1900) {
                throw new IllegalArgumentException("The startDate can not as early as 1900");
            } else {
                applyDateRange();
            }
        } else if (pickerOptions.h != null) {
            if (pickerOptions.h.get(Calendar.YEAR) > 2100) {
                throw new IllegalArgumentException("The endDate should not be later than 2100");
            } else {
                applyDateRange();
            }
        } else {
            applyDateRange();
        }

        // Must follow applyDateRange because clampSelectedDate may replace pickerOptions.f, which
        // syncPickerDate reads.
        syncPickerDate();
        pickerView.y(pickerOptions.m, pickerOptions.n, pickerOptions.o,
                pickerOptions.p, pickerOptions.q, pickerOptions.r);
        pickerView.N(pickerOptions.s, pickerOptions.t, pickerOptions.u,
                pickerOptions.v, pickerOptions.w, pickerOptions.x);
        pickerView.s(pickerOptions.k);
        pickerView.u(pickerOptions.P);
        pickerView.w(pickerOptions.V);
        pickerView.A(pickerOptions.R);
        pickerView.M(pickerOptions.N);
        pickerView.K(pickerOptions.O);
        pickerView.p(pickerOptions.U);
    }

    private void applyDateRange() {
        pickerView.E(pickerOptions.g, pickerOptions.h);
        clampSelectedDate();

    }

    private void applyItemRange() {
        pickerView.I(pickerOptions.i);
        pickerView.x(pickerOptions.j);
    }

    /**
     * With both bounds, f falls back to the start when it is null or outside [start, end]; for
     * example, start Jan 1, end Mar 1 and f Apr 5 give Jan 1. With only one bound, f is always
     * replaced by that bound, and with none it is left unchanged.
     */
    private void clampSelectedDate() {
        if (pickerOptions.g != null && pickerOptions.h != null) {
            if (pickerOptions.f == null || pickerOptions.f.getTimeInMillis() < pickerOptions.g.getTimeInMillis() || pickerOptions.f.getTimeInMillis() > pickerOptions.h.getTimeInMillis()) {
                pickerOptions.f = pickerOptions.g;
            }
        } else if (pickerOptions.g != null) {
            pickerOptions.f = pickerOptions.g;
        } else if (pickerOptions.h != null) {
            pickerOptions.f = pickerOptions.h;
        }

    }

    public void syncPickerDate() {
        int year, month, day, hours, minutes, seconds;
        Calendar calendar = Calendar.getInstance();
        // A null pickerOptions.f shows the current time. MONTH is zero-based, with January as 0.
        if (pickerOptions.f == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hours = calendar.get(Calendar.HOUR_OF_DAY);
            minutes = calendar.get(Calendar.MINUTE);
            seconds = calendar.get(Calendar.SECOND);
        } else {
            year = pickerOptions.f.get(Calendar.YEAR);
            month = pickerOptions.f.get(Calendar.MONTH);
            day = pickerOptions.f.get(Calendar.DAY_OF_MONTH);
            hours = pickerOptions.f.get(Calendar.HOUR_OF_DAY);
            minutes = pickerOptions.f.get(Calendar.MINUTE);
            seconds = pickerOptions.f.get(Calendar.SECOND);
        }
        pickerView.D(year, month, day, hours, minutes, seconds);
    }

    /**
     * The date is shown as given; it is not clamped against the range here. Null falls back to the
     * current time.
     */
    public void setDate(Calendar date) {
        pickerOptions.f = date;
        syncPickerDate();
    }

    public void setOnSelectDateListener(OnDateSelectedListener listener) {
        onSelectDateListener = listener;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }
}
