// Stand-in for the project's vendored JzvdStdVolumeAfterFullscreen (com.video.JZVideo; not served):
// a served JzvdStd that plays muted in the list and with sound in full screen, and tells a
// listener when playing starts and when it completes.
package com.video.JZVideo;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

public class JzvdStdVolumeAfterFullscreen extends JzvdStd {
    public interface VideoStateChangeListener {
        void onStart();

        void onComplete();
    }

    private VideoStateChangeListener listener;
    private String imageSize;

    public JzvdStdVolumeAfterFullscreen(Context context) {
        super(context);
    }

    public JzvdStdVolumeAfterFullscreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setUp with the size of the poster image ("width*height"). */
    public void setUp(String url, String title, int screen, String imageSize) {
        this.imageSize = imageSize;
        super.setUp(url, title, screen);
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setOnVideoStateChangeListener(VideoStateChangeListener listener) {
        this.listener = listener;
    }

    private void applyVolume() {
        if (mediaInterface != null) {
            float volume = screen == SCREEN_FULLSCREEN ? 1f : 0f;
            mediaInterface.setVolume(volume, volume);
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        applyVolume();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
        applyVolume();
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
        applyVolume();
    }
}
