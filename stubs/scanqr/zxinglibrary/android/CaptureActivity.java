// Stand-in for the zxing scanner library's CaptureActivity (repackaged here as
// scanqr.zxinglibrary; the library is not served). There is no camera scanner here: the activity
// finishes at once with RESULT_CANCELED, as when the user backs out of scanning.
package scanqr.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
