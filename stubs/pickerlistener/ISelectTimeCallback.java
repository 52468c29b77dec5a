// Stand-in for Android-PickerView's ISelectTimeCallback (repackaged here as pickerlistener; the
// library is not served): told when a wheel of a WheelTime changes.
package pickerlistener;

public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
