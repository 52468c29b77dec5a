// Stand-in for the project's vendored JiaoZiVideoPlayer 6 standard player (com.video.JZVideo; not
// served under this package): the standard controls of the served JzvdStd; thumbImageView is the
// poster image.
package com.video.JZVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class JZVideoPlayerStandard extends JZVideoPlayer {
    /** The 6.x name of the poster image. */
    public ImageView thumbImageView;

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        thumbImageView = posterImageView;
    }
}
