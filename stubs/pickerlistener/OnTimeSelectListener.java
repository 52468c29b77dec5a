// Stand-in for Android-PickerView's OnTimeSelectListener (repackaged here as pickerlistener; the
// library is not served).
package pickerlistener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
