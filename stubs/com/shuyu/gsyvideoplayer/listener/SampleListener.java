// Stand-in for GSYVideoPlayer's SampleListener (the library is not served): player callbacks that
// do nothing unless overridden.
package com.shuyu.gsyvideoplayer.listener;

public class SampleListener {
    public void onPrepared(String url, Object... objects) { }
    public void onClickStartIcon(String url, Object... objects) { }
    public void onClickStartError(String url, Object... objects) { }
    public void onClickStop(String url, Object... objects) { }
    public void onClickResume(String url, Object... objects) { }
    public void onAutoComplete(String url, Object... objects) { }
    public void onEnterFullscreen(String url, Object... objects) { }
    public void onQuitFullscreen(String url, Object... objects) { }
    public void onPlayError(String url, Object... objects) { }
    public void onClickSeekbar(String url, Object... objects) { }
}
