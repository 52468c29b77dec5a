// Stand-in for GSYVideoPlayer's ENDownloadView (the library is not served): the loading
// indicator, shown as an indeterminate progress bar; state 0 is idle, 1 is loading.
package com.shuyu.gsyvideoplayer.enviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ENDownloadView extends ProgressBar {
    public static final int STATE_PRE = 0;
    public static final int STATE_DOWNLOADING = 1;

    private int currentState = STATE_PRE;

    public ENDownloadView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public int getCurrentState() {
        return currentState;
    }

    public void start() {
        currentState = STATE_DOWNLOADING;
        setVisibility(VISIBLE);
    }

    public void reset() {
        currentState = STATE_PRE;
    }
}
