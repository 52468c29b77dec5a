// Stand-in for the project's vendored JiaoZiVideoPlayer 6 base (com.video.JZVideo; not served
// under this package), built on the served JiaoZiVideoPlayer 7 (cn.jzvd). It keeps the 6.x state
// and screen numbers in currentState and currentScreen and the 6.x setUp(url, screen, objects).
package com.video.JZVideo;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * This stub has no list mode of its own: SCREEN_WINDOW_LIST is set up as a normal screen, and
 * currentScreen keeps the value 1 only until the next setScreen call rewrites it as 0, 2 or 3.
 */
public class JZVideoPlayer extends JzvdStd {
    // 6.x numbering
    public static final int CURRENT_STATE_IDLE = -1;
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PREPARING_CHANGING_URL = 2;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    public static final int SCREEN_WINDOW_NORMAL = 0;
    public static final int SCREEN_WINDOW_LIST = 1;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;
    public static final int SCREEN_WINDOW_TINY = 3;

    public int currentState = CURRENT_STATE_IDLE;
    public int currentScreen = SCREEN_WINDOW_NORMAL;

    public JZVideoPlayer(Context context) {
        super(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setUp with a 6.x screen number; the first object, if any, is the title. */
    public void setUp(String url, int screen, Object... objects) {
        String title = objects != null && objects.length > 0 && objects[0] != null ? String.valueOf(objects[0]) : "";
        int jz7Screen = screen == SCREEN_WINDOW_FULLSCREEN ? SCREEN_FULLSCREEN : (screen == SCREEN_WINDOW_TINY ? SCREEN_TINY : SCREEN_NORMAL);
        super.setUp(url, title, jz7Screen);
        currentScreen = screen;
    }

    public Object getCurrentUrl() {
        return jzDataSource == null ? null : jzDataSource.getCurrentUrl();
    }

    private void syncState() {
        switch (state) {
            case STATE_NORMAL:
                currentState = CURRENT_STATE_NORMAL;
                break;
            case STATE_PREPARING:
            case STATE_PREPARING_PLAYING:
            case STATE_PREPARED:
                currentState = CURRENT_STATE_PREPARING;
                break;
            case STATE_PREPARING_CHANGE_URL:
                currentState = CURRENT_STATE_PREPARING_CHANGING_URL;
                break;
            case STATE_PLAYING:
                currentState = CURRENT_STATE_PLAYING;
                break;
            case STATE_PAUSE:
                currentState = CURRENT_STATE_PAUSE;
                break;
            case STATE_AUTO_COMPLETE:
                currentState = CURRENT_STATE_AUTO_COMPLETE;
                break;
            case STATE_ERROR:
                currentState = CURRENT_STATE_ERROR;
                break;
            default:
                currentState = CURRENT_STATE_IDLE;
        }
    }

    @Override
    public void setScreen(int screen) {
        super.setScreen(screen);
        currentScreen = screen == SCREEN_FULLSCREEN ? SCREEN_WINDOW_FULLSCREEN : (screen == SCREEN_TINY ? SCREEN_WINDOW_TINY : SCREEN_WINDOW_NORMAL);
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        syncState();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        syncState();
    }

    @Override
    public void onStatePreparingPlaying() {
        super.onStatePreparingPlaying();
        syncState();
    }

    @Override
    public void onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl();
        syncState();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        syncState();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        syncState();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        syncState();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        syncState();
    }
}
