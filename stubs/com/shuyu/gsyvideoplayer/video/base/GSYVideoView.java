// Stand-in for GSYVideoPlayer's GSYVideoView (com.shuyu; the library, built on ijkplayer, is not
// served): a small working replacement playing through android.media.MediaPlayer on a
// TextureView. It holds the url, the play state and the callback, and keeps the players that
// exist so that releaseAllVideos can stop them.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.SampleListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class GSYVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    /**
     * Nothing in this class sets this state, so buffering during play is never reported, unlike
     * the library.
     */
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final List<WeakReference<GSYVideoView>> PLAYERS = new ArrayList<>();

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected File mCachePath;
    protected boolean mHadPlay;
    protected float mRotate;
    protected long mSeekOnStart = -1;
    protected TextureView mTextureView;
    protected ViewGroup mTextureViewContainer;
    protected SampleListener mVideoAllCallBack;
    protected MediaPlayer mMediaPlayer;
    protected Surface mSurface;

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        synchronized (PLAYERS) {
            PLAYERS.add(new WeakReference<>(this));
        }
    }

    public abstract int getLayoutId();

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        // This stub only stores cacheWithPlay and cachePath and caches nothing, whereas the
        // library can cache the video as it plays.
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        mCurrentState = CURRENT_STATE_NORMAL;
        return true;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public void setStandardVideoAllCallBack(SampleListener callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    protected int mPlayPosition = -22;

    /** The player's position in a list, so a recycled item does not take over another's video. */
    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }


    /** Prepares the url and starts playing as soon as it is ready. */
    public void startPlayLogic() {
        if (mUrl == null) {
            return;
        }
        releasePlayer();
        // Each view gets its own MediaPlayer in this stub, so several can play at once, whereas
        // the library plays through one shared manager.
        mMediaPlayer = new MediaPlayer();
        final MediaPlayer player = mMediaPlayer;
        try {
            player.setDataSource(mUrl);
        } catch (Exception e) {
            onError();
            return;
        }
        if (mSurface != null) {
            player.setSurface(mSurface);
        }
        float volume = GSYVideoManager.instance().isNeedMute() ? 0f : 1f;
        player.setVolume(volume, volume);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mMediaPlayer) {
                    return;
                }
                if (mSeekOnStart > 0) {
                    mp.seekTo((int) mSeekOnStart);
                    mSeekOnStart = -1;
                }
                mp.start();
                mHadPlay = true;
                setStateAndUi(CURRENT_STATE_PLAYING);
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onPrepared(mUrl, mTitle, GSYVideoView.this);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onAutoComplete(mUrl, mTitle, GSYVideoView.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                GSYVideoView.this.onError();
                return true;
            }
        });
        setStateAndUi(CURRENT_STATE_PREPAREING);
        player.prepareAsync();
    }

    private void onError() {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void onVideoPause() {
        if (mMediaPlayer != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mMediaPlayer.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mMediaPlayer != null && mCurrentState == CURRENT_STATE_PAUSE) {
            mMediaPlayer.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public int getCurrentPositionWhenPlaying() {
        if (mMediaPlayer != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        return mMediaPlayer != null && mHadPlay ? mMediaPlayer.getDuration() : 0;
    }

    void applyMute(boolean mute) {
        if (mMediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public static void applyMuteToAll(boolean mute) {
        for (GSYVideoView view : livePlayers()) {
            view.applyMute(mute);
        }
    }

    protected void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void release() {
        releasePlayer();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    private static List<GSYVideoView> livePlayers() {
        List<GSYVideoView> list = new ArrayList<>();
        synchronized (PLAYERS) {
            for (int i = PLAYERS.size() - 1; i >= 0; i--) {
                GSYVideoView view = PLAYERS.get(i).get();
                if (view == null) {
                    PLAYERS.remove(i);
                } else {
                    list.add(view);
                }
            }
        }
        return list;
    }

    /** Stops and releases every player. */
    public static void releaseAllVideos() {
        for (GSYVideoView view : livePlayers()) {
            view.release();
        }
    }

    // ---- TextureView ----

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
