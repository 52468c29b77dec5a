/*
 * Records a voice clip through NotePublishVoiceAct, shows its duration, and plays it back on tap.
 * It also uploads the clip when the input is validated. initViews starts recording at once, and a
 * RESULT_OK result with request code 10001 stores the clip's path and length. A tap on the root
 * view then plays the clip, or records again if no clip exists. isInputValid starts an
 * asynchronous upload; its result comes back through mediaListener, which also sets the
 * NoteElement media list, or through an "UPLOAD_VOICE_FAILED" state. currentHomeId tracks which
 * note is playing, so a second tap on the same note stops playback.
 */
package note.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.BaseApplication;
import app.task2.AsyncTaskCallable;
import app.task2.ObjectArrayTask;
import app.task2.ObjectAsyncTask;
import app.voice.VoiceRecorder;

import com.google.gson.Gson;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.note.NoteElement;
import com.calnonia.ismpbc.activity.note.activity.NotePublishVoiceAct;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.JsonUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import upload.UploadProgressListener;

import com.calnonia.util.ToastUtil;
import message.MessageSender;

public class VoiceFragment extends PublishFragment implements View.OnClickListener {

    private TextView durationText;
    private ImageView playIcon;

    /**
     * Cleared by startRecording and set from the recorder result; both must be present for
     * playback or a valid input.
     */
    private String voicePath;
    private int voiceTime;

    private NoteElement noteElement;

    /**
     * 当前homeId 用于记录点击停止播放时记录正在播放的消息
     */
    private long currentHomeId;

    /**
     * Created lazily on the first playVoice call, together with its playback callbacks.
     */
    protected VoiceRecorder player;

    /**
     * Works as a toggle keyed by home id. If nothing is playing (0 or -1), it starts and records
     * the id. If the same id is playing, it stops and resets to -1. If another id is playing, it
     * stops that clip and starts this one. Runs on the thread started by playVoice.
     */
    private void playInBackground(NoteElement noteElement, String path, int playTime) {
        if (currentHomeId > 0) {
            if (currentHomeId == noteElement.getHomeId()) {
                player.stopPlayback();
                setCurrentHomeId(-1);
            } else {
                player.stopPlayback();
                setCurrentHomeId(noteElement.getHomeId());
                player.startPlayback(path, playTime);
            }
        } else {
            player.startPlayback(path, playTime);
            setCurrentHomeId(noteElement.getHomeId());
        }
    }

    private void startRecording() {
        // The old clip is discarded before re-recording, so the publish button is grayed until a
        // new result arrives.
        if (stateListener != null) {
            stateListener.onStateChanged(VoiceFragment.this, "UPDATE_PUBLISH_BUTTON_GRAY");
        }
        voicePath = "";
        voiceTime = 0;
        Intent intent = new Intent(activity, NotePublishVoiceAct.class);
        ActivityNavigator.startActivityForResult(activity, intent, 10001);
    }

    private void setCurrentHomeId(long currentHomeId) {
        this.currentHomeId = currentHomeId;
    }

    /**
     * 将语音上传
     */
    private void uploadVoice(final String filePhth, final int duration) {
        showWaitDialog();
        // The builder's callable runs the upload; its returned string reaches deliver as data[0].
        ObjectAsyncTask.builder(new ObjectArrayTask() {
            @Override
            public void deliver(Object... data) {
                String path = (String) data[0];
                // run returns null on an exception and an empty string when the server gives no
                // filePath; both are reported as a failed upload with a message.
                if (TextUtils.isEmpty(path)) {
                    if (stateListener != null) {
                        stateListener.onStateChanged(VoiceFragment.this, "UPLOAD_VOICE_FAILED", "上传音频失败");
                    }
                    return;
                }
                MediaResource media = new MediaResource();
                media.setFileType(3);
                media.setFileTime(duration);
                media.setFilePath(path);
                List<MediaResource> voices = new ArrayList<>();
                voices.add(media);
                String mediaList = new Gson().toJson(voices);
                // The media list is stored on noteElement only when a mediaListener is set.
                if (mediaListener != null) {
                    noteElement.setMediaList(mediaList);
                    mediaListener.onMediaChanged(VoiceFragment.this, mediaList);
                }

            }
        }).setCallable(new AsyncTaskCallable() {
            @Override
            public Object run() {
                try {
                    // The File is used only to log the clip's length; the upload itself goes by
                    // the path.
                    File file = new File(filePhth);
                    // 上传语音
                    String url = MessageSender.UPLOAD_URL + "?apiCode="
                            + BaseApplication.getInstance().getApiCode2()
                            + "&uploadType=3" + "&originalFlag=1&uploadModule=2";

                    ToastUtil.log("留言-群发-音频上传",
                            "文件长度 -- " + file.length() + " 字节" + "    " +
                                    "路径 -- " + filePhth);

                    // The progress listener adds nothing beyond the default onComplete.
                    String response = HttpClient.uploadFile(url, filePhth, new UploadProgressListener() {

                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }

                        @Override
                        public void onProgress(long l, long l1, float v, float v1) {

                        }
                    });
                    // A null response becomes an empty string, and a missing filePath becomes "",
                    // so this returns "" rather than null. For example, a response of
                    // {"filePath":" a.amr "} yields "a.amr".
                    response = response == null ? "" : response;
                    String r = JsonUtils.getValue(response, "filePath", String.class);
                    r = r == null ? "" : r;
                    return r.trim();

                } catch (Exception e) {
                    e.printStackTrace();

                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
                return null;
            }
        }).execute();
    }

    @Override
    protected void initViews(View rootView) {
        findViewGeneric(R.id.root).setOnClickListener(this);
        durationText = findViewGeneric(R.id.chat_voice_content);
        durationText.setVisibility(View.GONE);
        playIcon = findViewGeneric(R.id.chat_voice_play);
        // Opening the fragment launches the recorder immediately.
        startRecording();
    }

    @Override
    public boolean isInputValid() {
        // A clip needs both a path and a nonzero length.
        if (StringUtil.isEmpty(voicePath) || voiceTime == 0) {
            return false;
        }
        // Returns true as soon as the upload starts, before its result is known; the outcome
        // arrives later through the listeners.
        uploadVoice(voicePath, voiceTime);
        return true;
    }

    protected void playVoice(final NoteElement noteElement, final String filePhth, final int playTime) {
        // Without storage permission it only requests the permission and returns, so the user must
        // tap again to play.
        if (!((BaseActivity)activity).hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            ((BaseActivity)activity).requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
            return;
        }
        // The play icon's drawable must be an AnimationDrawable, or this cast fails.
        final AnimationDrawable animation = (AnimationDrawable) playIcon.getDrawable();
        // The callbacks are bound only once, so they keep the animation captured on the first
        // call.
        if (player == null) {
            player = new VoiceRecorder(activity);
            player.setPlayCallback(new VoiceRecorder.RecordCallbackAdapter() {
                @Override
                public void onPlayStart() {
                    if (!animation.isRunning())
                        animation.start();
                }

                @Override
                public void onPlayComplete() {
                    stopPlayback();
                    // After 100 ms the animation stops and is reset to its first frame.
                    playIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animation.stop();
                            animation.selectDrawable(0);
                        }
                    }, 100);
                }

                @Override
                public void onPlayStop() {
                    playIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animation.stop();
                            animation.selectDrawable(0);
                        }
                    }, 100);
                }
            });
        }
        // Playback is started or stopped on a new thread for each tap.
        new Thread(() -> playInBackground(noteElement, filePhth, playTime)).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 10001) {
            voicePath = data.getStringExtra("VOICE_PATH");
            // A missing length defaults to 0, which hides the duration and leaves the publish
            // button unlit.
            voiceTime = data.getIntExtra("INTENT_VOICE_TIME", 0);
            if (voiceTime > 0) {
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(TimeFormatter.formatVoiceLength(voiceTime));
                if (stateListener != null) {
                    stateListener.onStateChanged(VoiceFragment.this, "UPDATE_PUBLISH_BUTTON_LIGHT");
                }
            } else {
                durationText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root) {
            // An existing clip is played back; otherwise tapping starts a fresh recording.
            if (!StringUtil.isEmpty(voicePath) && voiceTime != 0) {
                playVoice(noteElement, voicePath, VoiceRecorder.MUSIC_STREAM);
            } else {
                startRecording();
            }
        }
    }

    public void stopPlayback() {
        try {
            // Acts only when the player exists and is not recording. It stops both playback and
            // recording, then resets the home id so the next tap starts playback. Any exception is
            // swallowed.
            if (player != null && !player.isRecording()) {
                player.stopPlayback();
                player.stopRecording();
                setCurrentHomeId(-1);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void initArguments(Bundle bundle) {
        if (bundle != null) {
            noteElement = (NoteElement) bundle.getSerializable("BUNDLE_NOTE_ELEMENT");
        }
    }

    @Override
    public String getHint() {
        return "请发布一个语音";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_publish_note_above_voice;
    }
}
