// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (the library is not served): adds the
// full-screen window (a copy of the player laid over the activity's content) and its switches.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

public abstract class GSYBaseVideoPlayer extends GSYVideoView {
    private static final int FULLSCREEN_ID = 0x7f0fff01;

    protected boolean mIfCurrentIsFullscreen;
    protected boolean mRotateViewAuto = true;
    protected boolean mLockLand;
    protected boolean mNeedLockFull;
    protected boolean mShowFullAnimation = true;
    protected GSYBaseVideoPlayer mSourcePlayer;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateViewAuto(boolean rotateViewAuto) { mRotateViewAuto = rotateViewAuto; }

    public void setLockLand(boolean lockLand) { mLockLand = lockLand; }

    public void setNeedLockFull(boolean needLockFull) { mNeedLockFull = needLockFull; }

    public void setShowFullAnimation(boolean showFullAnimation) { mShowFullAnimation = showFullAnimation; }

    public boolean isIfCurrentIsFullscreen() { return mIfCurrentIsFullscreen; }

    static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Opens a full-screen copy of this player over the activity, handing over the playback. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The actionBar and statusBar arguments are ignored in this stub, so no bar is hidden;
        // GSYVideoPlayer hides the action bar and the status bar when they are true.
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        GSYBaseVideoPlayer full;
        try {
            // This stub builds the copy with the one-argument (Context) constructor and sets the
            // full-screen flag afterwards; GSYVideoPlayer calls the (Context, Boolean) constructor
            // with true. A subclass with no public (Context) constructor makes getConstructor
            // throw here, and null is returned.
            Constructor<? extends GSYBaseVideoPlayer> constructor = getClass().getConstructor(Context.class);
            full = constructor.newInstance(activity);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        full.setId(FULLSCREEN_ID);
        full.mIfCurrentIsFullscreen = true;
        full.mSourcePlayer = this;
        full.mUrl = mUrl;
        full.mTitle = mTitle;
        full.mCache = mCache;
        full.mCachePath = mCachePath;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mMediaPlayer = mMediaPlayer;
        full.mCurrentState = mCurrentState;
        full.mHadPlay = mHadPlay;
        mMediaPlayer = null;
        // In this stub the copy is added straight to the content view with no animation or
        // rotation, so mShowFullAnimation, mRotateViewAuto, mLockLand and mNeedLockFull have no
        // effect; GSYVideoPlayer uses them when it opens the full-screen view.
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (full.mVideoAllCallBack != null) {
            full.mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    /** Closes the full-screen copy, if one is open; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.findViewById(FULLSCREEN_ID);
        if (!(view instanceof GSYBaseVideoPlayer)) {
            return false;
        }
        GSYBaseVideoPlayer full = (GSYBaseVideoPlayer) view;
        content.removeView(full);
        GSYBaseVideoPlayer source = full.mSourcePlayer;
        if (source != null) {
            source.mMediaPlayer = full.mMediaPlayer;
            full.mMediaPlayer = null;
            source.mCurrentState = full.mCurrentState;
            if (source.mMediaPlayer != null && source.mSurface != null) {
                source.mMediaPlayer.setSurface(source.mSurface);
            }
            if (source instanceof GSYVideoPlayer) {
                ((GSYVideoPlayer) source).resolveNormalVideoShow(full, content, full instanceof GSYVideoPlayer ? (GSYVideoPlayer) full : null);
            }
        }
        if (full.mVideoAllCallBack != null) {
            full.mVideoAllCallBack.onQuitFullscreen(full.mUrl, full.mTitle, full);
        }
        return true;
    }
}
