// Stand-in for the project's vendored JiaoZiVideoPlayer 6 standard player (com.video.JZVideo; not
// served under this package): the standard controls of the served JzvdStd.
package com.video.JZVideo;

import android.content.Context;
import android.util.AttributeSet;

public class JZVideoPlayerStandard extends JZVideoPlayer {
    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
