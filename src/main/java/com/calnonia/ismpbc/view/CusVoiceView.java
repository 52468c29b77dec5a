/*
 * Base chat bubble for a voice message; subclasses supply the layout and the side. bind sizes the
 * bubble from the duration and routes seek-bar actions to a shared VoiceRecorder. It then restores
 * the playing or idle look from a static map keyed by voiceKey, and wires the click. A click runs
 * playVoice, then playWithPermission: it checks storage permission on the top activity and makes
 * sure the file is local through downloadVoice, which downloads on a background thread and
 * re-enters playVoice afterward. Then it stops any playback, updates the shared map, starts the
 * new one and refreshes the adapter row. The map is static, so every bubble reads the same playing
 * state when it is next bound.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.account.BaseApplication;
import app.voice.VoiceRecorder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusVoiceSeekBarView;
import com.calnonia.ismpbc.R;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.PermissionUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;

import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class CusVoiceView extends LinearLayout {

    protected View parentView;
    protected BaseQuickAdapter adapter;
    protected VoiceRecorder voiceHost;
    /**
     * Set by the seek-bar listener. bind reads it so a paused bubble does not restart its
     * animation on rebind.
     */
    protected boolean paused;
    protected CusVoiceSeekBarView seekBar;
    protected ImageView playImage;
    protected TextView contentText;
    /**
     * Duration in seconds that maps to the full extra bubble width in bind. Longer clips are
     * clamped by the 135 dp cap.
     */
    protected float maxSeconds = 60;
    protected File cacheDir;
    protected View clickFrame;
    /**
     * Key into playingStates that identifies this bubble's voice across rebinding and recycling.
     */
    protected String voiceKey = "";
    /**
     * Shared by all instances. Every accessor here synchronizes on the map itself.
     */
    protected static final HashMap<String, Boolean> playingStates = new HashMap<>();

    /**
     * Marks every voice as not playing. playWithPermission calls it after stopping playback and
     * before marking a new item.
     */
    public static void clearStates() {
        synchronized (playingStates) {
            playingStates.clear();
        }
    }

    public CusVoiceView(Context context) {
        super(context);
        initViews();
    }

    public CusVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from initViews inside the base constructor, before subclass fields are initialized.
     * Implementations must not rely on subclass state.
     */
    abstract int getLayoutId();

    /**
     * bind turns this into the side flag for bindPlayer: 0 for left, 1 for right.
     */
    abstract boolean isLeftSide();

    /**
     * Uses the external temp folder when external storage is available, otherwise the app's
     * internal cache. The folder is created if missing. playWithPermission calls it before every
     * play.
     */
    private void initCacheDir() {
        if (PermissionUtil.isExternalStorageAvailable()) {
            cacheDir = new File(StoragePaths.EXTERNAL_DIR, "/save/temp/");
        } else {
            cacheDir = getContext().getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Appends "RMSG_" and the id directly to the directory path string. The same id always yields
     * the same path, so a downloaded file is reused on later clicks.
     */
    private String buildRecordPath(long recordId) {
        if (cacheDir == null) {
            initCacheDir();
        }
        return cacheDir.getPath() + "RMSG_" + recordId;
    }

    /**
     * The layout from getLayoutId must contain all five ids. Later code uses these views without
     * null checks.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        contentText = findViewById(R.id.chat_voice_content);
        parentView = findViewById(R.id.chat_voice_parent);
        playImage = findViewById(R.id.chat_voice_play);
        seekBar = findViewById(R.id.voice_seek_bar);
        clickFrame = findViewById(R.id.click_frame);
    }

    /**
     * 绑定语音数据并设置 UI 状态与点击事件。
     * <p>
     * 流程：计算气泡宽度 → 创建 {@link CusVoiceSeekBarView.VoiceSeekBarListener} 代理 seek 操作到
     * {@link VoiceRecorder} → 根据 {@link #isCurrentPlaying()} 设置 seekBar 进度或空闲帧
     * → 绑定 clickFrame 触发 {@link #playVoice}。
     *
     * @param recorder     {@link VoiceRecorder}（用于 seek/play）
     * @param adapter      外层 RecyclerView adapter，点击后 {@code notifyItemChanged} 刷新
     * @param adapterIndex item 在 adapter 中的索引
     * @param recordId     录音唯一 ID（用于生成 cache path）
     * @param remoteUrl    远端音频 URL（本地不存在时下载）
     * @param durationMs   音频总时长，驱动 seekBar.bindPlayer
     * @param voiceKey     跨气泡的播放态追踪键，{@link #isCurrentPlaying()} 询问此 key
     */
    public void bind(VoiceRecorder recorder, BaseQuickAdapter adapter, int adapterIndex, long recordId, String remoteUrl, long durationMs, String voiceKey) {
        this.voiceKey = voiceKey;
        this.voiceHost = recorder;
        this.adapter = adapter;
        // Duration is floored to whole seconds, with a minimum of 1.
        int seconds = Math.max((int) (durationMs / 1000), 1);
        this.contentText.setText(TimeFormatter.formatVoiceLength(seconds));
        // Width grows linearly with duration and is capped. 1 s gives 70 dp plus 1/60 of 80, which
        // is 71 dp. 30 s gives 40 + 70 = 110 dp. 60 s gives 150 dp, cut to the 135 dp cap below.
        int calcDp = (int) (seconds / maxSeconds * ((float) 80)) + 70;
        int calcPx = DimenUtils.dp2px(getContext(), calcDp);
        ViewGroup.LayoutParams bubbleParams = this.parentView.getLayoutParams();
        bubbleParams.width = Math.min(DimenUtils.dp2px(getContext(), 135), calcPx);
        this.parentView.setLayoutParams(bubbleParams);
        contentText.setVisibility(View.VISIBLE);
        // The play image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animDrawable = (AnimationDrawable) playImage.getDrawable();

        // seekBar 代理：拖动操作直接转发到 VoiceRecorder 的播放器。
        seekBar.setOnVoiceSeekBarChangeListener(new CusVoiceSeekBarView.VoiceSeekBarListener() {
            @Override
            public void onPlay() {
                if (recorder != null) {
                    paused = false;
                    recorder.getPlayer().start();
                    if (!animDrawable.isRunning()) {
                        animDrawable.start();
                    }
                }
            }

            @Override
            public void onSeek(int position) {
                if (recorder != null) {
                    recorder.seekPlayer(position);
                }
            }

            @Override
            public void onPause() {
                if (recorder != null) {
                    paused = true;
                    recorder.getPlayer().pause();
                    animDrawable.selectDrawable(0);
                    animDrawable.stop();
                }
            }
        });
        // Restores the look of a recycled row. The playing bubble shows the seek bar at the
        // recorder's current position, and others hide it.
        if (isCurrentPlaying()) {
            if (!animDrawable.isRunning() && !paused) {
                animDrawable.start();
            }
            seekBar.setVisibility(View.VISIBLE);
            seekBar.bindPlayer(durationMs, voiceHost.getCurrentPosition(), true, !isLeftSide() ? 1 : 0, voiceHost.getPlayer());
        } else {
            // 非当前播放，延迟 100ms 后停止动画并回到第一帧。
            playImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animDrawable.stop();
                    animDrawable.selectDrawable(0);
                }
            }, 100);
            seekBar.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
        }

        // 点击整个语音气泡 → 触发 playVoice（经 playWithPermission 做存储权限检查）。
        clickFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(remoteUrl, buildRecordPath(recordId), adapterIndex);
            }
        });
    }

    /**
     * If the local file exists, onLocalReady runs right away on the caller's thread. With no URL,
     * a toast is shown and neither callback runs. Otherwise the file downloads on a new thread: a
     * result above 0 posts onDownloaded to the UI thread unless the activity is finishing, and
     * anything else shows a failure toast. The context must be an Activity, and any exception is
     * swallowed with no callback.
     */
    protected void downloadVoice(final String remoteUrl, final String localPath, final Runnable onLocalReady, final Runnable onDownloaded) {
        if (StringUtil.isNotEmpty(localPath) && new File(localPath).exists()) {
            if (onLocalReady != null) onLocalReady.run();
        } else {
            if (TextUtils.isEmpty(remoteUrl)) {
                Toast.makeText(getContext(), "获取语音文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (FileUtil.download(ImageUrlUtil.getFullUrl(remoteUrl), localPath) > 0) {
                            if (!((Activity) getContext()).isFinishing() && onDownloaded != null) {
                                ((Activity) getContext()).runOnUiThread(onDownloaded);
                            }
                        } else {
                            BaseApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show("获取语音文件失败");
                                }
                            });
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }).start();
        }
    }

    /**
     * True if any key in the shared map is marked playing.
     */
    public boolean isAnyPlaying() {
        synchronized (playingStates) {
            for (Map.Entry<String, Boolean> e : playingStates.entrySet()) {
                if (e.getValue()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A key never marked, or cleared, counts as not playing.
     */
    public boolean isCurrentPlaying() {
        synchronized (playingStates) {
            Boolean val = playingStates.get(voiceKey);
            return val != null && val;
        }
    }

    /**
     * Always plays on the music stream.
     */
    protected void playVoice(final String remoteUrl, final String localPath, final int adapterIndex) {
        playWithPermission(remoteUrl, localPath, VoiceRecorder.MUSIC_STREAM, adapterIndex);
    }

    /**
     * The top of ActivityStack must be a BaseActivity. With no top activity nothing happens.
     * Without storage permission, it only requests it, and the user must tap again after granting.
     */
    protected void playWithPermission(final String remoteUrl, final String localPath, final int streamType, final int adapterIndex) {
        BaseActivity activity = (BaseActivity) ActivityStack.getInstance().top();
        if (activity == null) return;
        if (!activity.hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            activity.requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
            return;
        }
        initCacheDir();
        // The download callback calls playVoice again. That second pass finds the local file and
        // runs this first Runnable.
        downloadVoice(remoteUrl, localPath, new Runnable() {
            @Override
            public void run() {
                // Tapping the playing bubble stops it and leaves nothing playing. Tapping another
                // bubble while A plays stops A, clears the map, marks the new key and starts it.
                if (isAnyPlaying()) {
                    boolean isTogglingSameItem = isCurrentPlaying();
                    // 先停掉旧的播放器，再清空播放状态；点击的不是当前播放项时开始新的播放。
                    voiceHost.stopPlayback();
                    clearStates();
                    if (!isTogglingSameItem) {
                        markPlaying();
                        voiceHost.startPlayback(localPath, streamType);
                    }
                } else {
                    // 无语音正在播放：直接开始播放。
                    markPlaying();
                    voiceHost.startPlayback(localPath, streamType);
                }
                // Only this row is refreshed here. Another row that showed playing picks up the
                // cleared state on its next bind.
                adapter.notifyItemChanged(adapterIndex);
            }
        }, new Runnable() {
            @Override
            public void run() {
                playVoice(remoteUrl, localPath, adapterIndex);
            }
        });
    }

    public void setClickFrame(View clickFrame) {
        this.clickFrame = clickFrame;
    }

    /**
     * Moves the seek bar into parent only when it currently has a parent. A detached seek bar is
     * left as is.
     */
    public void attachSeekBar(ViewGroup parent) {
        if (seekBar.getParent() != null) {
            ((ViewGroup) seekBar.getParent()).removeView(seekBar);
            parent.addView(seekBar);
        }
    }

    public void hideSeekBar() {
        seekBar.setVisibility(GONE);
    }

    /**
     * Only adds this key, without clearing others. playWithPermission clears the map first, so at
     * most one key is marked through that path.
     */
    public void markPlaying() {
        synchronized (playingStates) {
            playingStates.put(voiceKey, true);
        }
    }
}
