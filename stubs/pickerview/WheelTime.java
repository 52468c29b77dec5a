// Stand-in for Android-PickerView's WheelTime (repackaged here as pickerview; the library is not
// served): one number wheel per enabled column (year, month, day, hour, minute, second) added to
// the given view, kept within the start and end years or dates; getTime gives the chosen time as
// dateFormat text.
package pickerview;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pickerlistener.ISelectTimeCallback;

public class WheelTime {
    public enum DividerType {
        FILL, WRAP
    }

    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;

    private final boolean[] type;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final TextView[] labels = new TextView[6];
    private int startYear = 1900;
    private int endYear = 2100;
    private Calendar startDate;
    private Calendar endDate;
    private boolean allowPast = true;
    private boolean lunarMode;
    private ISelectTimeCallback callback;

    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        this.type = type;
        ViewGroup parent = (ViewGroup) view;
        if (parent instanceof LinearLayout) {
            ((LinearLayout) parent).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) parent).setGravity(gravity);
        }
        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
                if (callback != null) {
                    callback.onTimeSelectChanged();
                }
            }
        };
        for (int i = 0; i < 6; i++) {
            wheels[i] = new NumberPicker(view.getContext());
            wheels[i].setOnValueChangedListener(changed);
            labels[i] = new TextView(view.getContext());
            labels[i].setTextSize(textSize);
            if (type.length > i && type[i]) {
                parent.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                parent.addView(labels[i]);
            }
        }
        setPicker(2000, 0, 1, 0, 0, 0);
    }

    private void setRange(int column, int min, int max) {
        NumberPicker wheel = wheels[column];
        int value = wheel.getValue();
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(max, value)));
    }

    private int minYear() {
        int min = startDate != null ? startDate.get(Calendar.YEAR) : startYear;
        if (!allowPast) {
            min = Math.max(min, Calendar.getInstance().get(Calendar.YEAR));
        }
        return min;
    }

    private int maxYear() {
        return endDate != null ? endDate.get(Calendar.YEAR) : endYear;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(wheels[YEAR].getValue(), wheels[MONTH].getValue() - 1, 1);
        setRange(DAY, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setPicker(int year, int month, int day, int h, int m, int s) {
        setRange(YEAR, Math.min(minYear(), maxYear()), Math.max(minYear(), maxYear()));
        setRange(MONTH, 1, 12);
        setRange(HOUR, 0, 23);
        setRange(MINUTE, 0, 59);
        setRange(SECOND, 0, 59);
        wheels[YEAR].setValue(year);
        wheels[MONTH].setValue(month + 1);
        updateDayRange();
        wheels[DAY].setValue(day);
        wheels[HOUR].setValue(h);
        wheels[MINUTE].setValue(m);
        wheels[SECOND].setValue(s);
    }

    /**
     * Only the year wheel is limited here; unlike the library, months and days in the first and
     * last years are not cut to the start and end dates, so a date outside the range can still be
     * chosen.
     */
    public void setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        setRange(YEAR, Math.min(minYear(), maxYear()), Math.max(minYear(), maxYear()));
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
        setRange(YEAR, Math.min(minYear(), maxYear()), Math.max(minYear(), maxYear()));
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
        setRange(YEAR, Math.min(minYear(), maxYear()), Math.max(minYear(), maxYear()));
    }

    /** false keeps the year wheel from going before this year. */
    public void setAllowPast(boolean allowPast) {
        this.allowPast = allowPast;
        setRange(YEAR, Math.min(minYear(), maxYear()), Math.max(minYear(), maxYear()));
    }

    /**
     * The flag is only stored and returned; unlike the library, the wheels and getTime stay on the
     * Gregorian calendar in lunar mode.
     */
    public void setLunarMode(boolean lunarMode) {
        this.lunarMode = lunarMode;
    }

    public boolean isLunarMode() {
        return lunarMode;
    }

    public void setSelectChangeCallback(ISelectTimeCallback callback) {
        this.callback = callback;
    }

    public void setLabels(String year, String month, String day, String hours, String minutes, String seconds) {
        String[] texts = {year, month, day, hours, minutes, seconds};
        for (int i = 0; i < 6; i++) {
            labels[i].setText(texts[i] == null ? "" : texts[i]);
        }
    }

    public void setTextXOffset(int year, int month, int day, int hours, int minutes, int seconds) {
        int[] offsets = {year, month, day, hours, minutes, seconds};
        for (int i = 0; i < 6; i++) {
            wheels[i].setTranslationX(offsets[i]);
        }
    }

    public void setCyclic(boolean cyclic) {
        for (NumberPicker wheel : wheels) {
            wheel.setWrapSelectorWheel(cyclic);
        }
    }

    /**
     * The colour argument is ignored: the stub only thins the divider on API 29 and above and
     * clears the background, unlike the library, which paints each wheel's divider in this colour.
     */
    public void setDividerColor(int dividerColor) {
        for (NumberPicker wheel : wheels) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                wheel.setSelectionDividerHeight(1);
            }
            wheel.setBackground(new ColorDrawable(0x00000000));
        }
    }

    /**
     * This setter and the next two, and isCenterLabel, do nothing here, unlike the library, where
     * they restyle the wheels.
     */
    public void setDividerType(DividerType dividerType) {
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
    }

    public void setTextColorOut(int textColorOut) {
    }

    public void setTextColorCenter(int textColorCenter) {
        for (NumberPicker wheel : wheels) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                wheel.setTextColor(textColorCenter);
            }
        }
    }

    public void isCenterLabel(boolean isCenterLabel) {
    }

    /** The chosen time as dateFormat text. */
    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                wheels[YEAR].getValue(), wheels[MONTH].getValue(), wheels[DAY].getValue(),
                wheels[HOUR].getValue(), wheels[MINUTE].getValue(), wheels[SECOND].getValue());
    }
}
