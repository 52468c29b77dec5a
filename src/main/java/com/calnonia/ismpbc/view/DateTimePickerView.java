package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

/**
 * Date and time picker (year to minute) for end times; reports the picked time to either kind of
 * listener.
 */
public class DateTimePickerView extends CalendarTimePickerView {

    public interface OnSelectDateListener {
        void onSelectDate(Date date);
    }

    private OnSelectDateListener selectDateListener;

    public DateTimePickerView(Context context) {
        super(context);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectDateListener(OnSelectDateListener listener) {
        this.selectDateListener = listener;
    }

    @Override
    protected void notifyDateSelected(Date date) {
        super.notifyDateSelected(date);
        if (selectDateListener != null) {
            selectDateListener.onSelectDate(date);
        }
    }
}
