// Stand-in for Android-PickerView's PickerOptions (repackaged here as pickerbuilder; the library is
// not served): the settings a WheelTime is built from.
package pickerbuilder;

import android.view.Gravity;

import java.util.Calendar;

import pickerview.WheelTime;

public class PickerOptions {
    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    public final int buildType;
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public int startYear;
    public int endYear;
    public boolean cyclic;
    public boolean isLunarCalendar;
    public String label_year;
    public String label_month;
    public String label_day;
    public String label_hours;
    public String label_minutes;
    public String label_seconds;
    public int x_offset_year;
    public int x_offset_month;
    public int x_offset_day;
    public int x_offset_hours;
    public int x_offset_minutes;
    public int x_offset_seconds;
    public int textGravity = Gravity.CENTER;
    public int textSizeContent = 18;
    public int bgColorWheel = 0xFFFFFFFF;
    public int textColorOut = 0xFFA8A8A8;
    public int textColorCenter = 0xFF2A2A2A;
    public int dividerColor = 0xFFD5D5D5;
    public float lineSpacingMultiplier = 1.6f;
    public WheelTime.DividerType dividerType = WheelTime.DividerType.FILL;
    public boolean isCenterLabel = true;

    public PickerOptions(int buildType) {
        this.buildType = buildType;
    }
}
