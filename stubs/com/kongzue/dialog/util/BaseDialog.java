// Stand-in for DialogV3's BaseDialog (com.kongzue.dialog; the library is not served): the base of
// the app's tip and custom dialogs, with the shown state, the custom view and the show callback.
package com.kongzue.dialog.util;

import android.util.Log;
import android.view.View;

public abstract class BaseDialog {
    public interface OnShowListener {
        void onShow(BaseDialog dialog);
    }

    public boolean isShow;
    protected View customView;
    protected OnShowListener onShowListener;

    /** Fills the dialog's root view once it is created. */
    public abstract void bindView(View rootView);

    public void log(Object obj) {
        Log.i(">>>", String.valueOf(obj));
    }
}
