// Stand-in for Android-PickerView's TimePickerView (repackaged here as pickerview; the library is
// not served): a bottom dialog with one number wheel per enabled column (year, month, day, hour,
// minute, second), a title, and cancel and submit buttons; submit hands the chosen date to the
// OnTimeSelectListener.
package pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import pickerbuilder.TimePickerBuilder;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Dialog dialog;
    private final TextView titleView;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        Context context = options.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColor);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(options.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(context, options.cancelText, options.cancelColor);
        titleView = new TextView(context);
        titleView.setText(options.titleText);
        titleView.setTextColor(options.titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
        titleView.setGravity(Gravity.CENTER);
        TextView submit = button(context, options.submitText, options.submitColor);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER);
        Calendar now = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setWrapSelectorWheel(options.cyclic);
            setRange(wheel, i, now);
            wheel.setValue(valueOf(now, i));
            wheels[i] = wheel;
            if (options.type.length > i && options.type[i]) {
                wheelRow.addView(wheel);
                TextView label = new TextView(context);
                label.setText(options.labels[i]);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize);
                wheelRow.addView(label);
            }
        }
        root.addView(wheelRow);

        // The picker lives in its own Dialog pinned to the bottom of the screen, unlike the
        // library, which by default adds its view to the activity's decor view and uses a dialog
        // only when asked.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimePickerView.this.options.listener != null) {
                    TimePickerView.this.options.listener.onTimeSelect(selectedCalendar().getTime(), v);
                }
                dismiss();
            }
        });
    }

    private static TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    private static void setRange(NumberPicker wheel, int column, Calendar now) {
        switch (column) {
            case 0:
                wheel.setMinValue(1900);
                wheel.setMaxValue(2100);
                break;
            case 1:
                wheel.setMinValue(1);
                wheel.setMaxValue(12);
                break;
            // The day wheel always offers 1 to 31 whatever month is shown, unlike the library,
            // whose day wheel follows the month's length; selectedCalendar clamps instead, so year
            // 2023, month 2, day 31 is handed to the listener as 28 February 2023.
            case 2:
                wheel.setMinValue(1);
                wheel.setMaxValue(31);
                break;
            case 3:
                wheel.setMinValue(0);
                wheel.setMaxValue(23);
                break;
            default:
                wheel.setMinValue(0);
                wheel.setMaxValue(59);
        }
    }

    private static int valueOf(Calendar calendar, int column) {
        int value = calendar.get(FIELDS[column]);
        return column == 1 ? value + 1 : value;
    }

    /** The date on the wheels; hidden columns keep the values they were opened with. */
    private Calendar selectedCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        int year = wheels[0].getValue();
        int month = wheels[1].getValue() - 1;
        calendar.set(year, month, 1);
        int day = Math.min(wheels[2].getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(year, month, day, wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        return calendar;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setDate(Calendar date) {
        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i].setValue(valueOf(date, i));
        }
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
