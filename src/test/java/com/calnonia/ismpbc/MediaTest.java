/*
 * Robolectric tests that drive the app's media screens against a local HTTP backend: audio
 * recording, image upload and the gallery, camera video and photo, voice records with speech
 * recognition and playback, and posting, liking, commenting on and playing face-chat home videos.
 * A @Before hook installs a fake AMR-NB encoder and a microphone source that sleeps in real time,
 * so recorders running on their own threads advance at a wall-clock pace. Each test logs in
 * through inherited helpers, then taps views or dispatches touch events. It then polls the UI, or
 * the backend through post, until the expected state appears. The private helpers find views by
 * text, collect shown texts across windows and hold buttons for real time.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.audio.play.PlayService;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.IMVoiceInputButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.RecordManager;
import com.calnonia.ismpbc.activity.AllFaceChatListAct;
import com.calnonia.ismpbc.activity.AppletLeftViewActivity;
import com.calnonia.ismpbc.activity.AudioActivity;
import com.calnonia.ismpbc.activity.CameraActivity;
import com.calnonia.ismpbc.activity.FaceChatVideoPlayerAct;
import com.calnonia.ismpbc.activity.GroupFaceChatHomeVideoListAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.MultiVideoEditPublishAct;
import com.calnonia.ismpbc.activity.PostPublistActivity;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.ismpbc.camera.view.CameraController;
import com.calnonia.ismpbc.camera.view.JCameraViewOKCancle;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.view.CusInputBottomBar;
import com.calnonia.ismpbc.view.CusVideoChatPlayDetailInfoView;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.ismpbc.view.LocalRecordDrawerLayout;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.chat2.FaceChatHomeLauncher;
import app.voice.VoiceRecorder;
import app.sync.MediaUploader;
import audio.RecordEngine;
import cn.iwgang.countdownview.CountdownView;

/**
 * Face-chat homes and videos: the homes list, post to a home, list, like, comment, play.
 * Capture and view media: audio and voice recording, camera video, upload and the image viewer.
 */
public class MediaTest extends AppTestBase {

    /**
     * The device's side: the microphone gives silence at its own pace, one buffer every 20 ms, and
     * the AMR-NB encoder makes one 12.2 kbit/s frame (32 bytes) of each 20 ms of sound.
     */
    @Before
    public void deviceAudio() {
        // The codec takes 640-byte inputs and gives 32-byte outputs: 640 bytes of 16-bit samples
        // is 320 samples, which is 20 ms at AMR-NB's 8 kHz rate.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(640, 32,
                (in, out) -> {
                    // Moving the position to the limit marks the whole input buffer as consumed,
                    // so no input is left over for the codec to resubmit.
                    in.position(in.limit());
                    // One fixed leading byte and 31 zero bytes fill exactly the 32-byte output
                    // size declared above.
                    out.put((byte) 0x3C).put(new byte[31]);
                }));
        // Both read variants sleep in real time instead of moving the test clock, and they report
        // a full buffer without writing into data, so a reading loop gains elapsed time at about
        // one buffer per 20 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                pause(20);
                return size;
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                pause(20);
                return size;
            }
        });
    }

    /** The player service binds in process, as the system would hand over its binder. */
    private static void bindPlayService() {
        // The binder comes from a PlayService that Robolectric builds and creates. It is
        // registered for this intent, so a later bindService for PlayService connects inside the
        // test process. It must be registered before the screen that binds is created.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayService.class),
                new ComponentName(app, PlayService.class),
                Robolectric.buildService(PlayService.class).create().get().onBind(null));
    }

    @Test
    public void recordsAudioKeepsItsFileAndDropsItOnLeaving() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Rec");
        MainActivity main = loginToMain(mobile, "abc12345");
        bindPlayService();
        ActivityNavigator.openAudio(main, -1L, 2, 10001);
        // The activity is built from the intent the navigator actually started, so it receives the
        // same extras and request setup.
        ActivityController<AudioActivity> screen = Robolectric.buildActivity(AudioActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        AudioActivity audio = screen.get();
        TextView state = audio.findViewById(R.id.recordTxt);
        // The same control toggles between recording and paused; this first tap starts the
        // recording.
        audio.findViewById(R.id.recordLl).performClick();
        assertEquals("正在录音", state.getText().toString());
        assertFalse(audio.findViewById(R.id.shearLl).isShown());
        CountdownView clock = audio.findViewById(R.id.countdownView);
        // The countdown only moves while the recorder runs, so polling it confirms that recording
        // has begun on its own thread.
        assertTrue("time runs", waitUntil(() -> clock.getRemainTime() > 0));
        File file = new File(StoragePaths.EXTERNAL_DIR + "/save/audio.mp3");
        // Data beyond the first 44 bytes means sound has been written after the header; with one
        // microphone buffer per 20 ms this takes only a short real wait.
        assertTrue("sound is recorded", waitUntil(() -> file.length() > 44));
        audio.findViewById(R.id.recordLl).performClick();
        assertEquals("录音已暂停", state.getText().toString());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.menuLl).getVisibility());
        // The paused recording offers its play and crop entries.
        assertTrue(audio.findViewById(R.id.playLl).isShown() && audio.findViewById(R.id.shearLl).isShown());

        // The recording is kept in its one file and handed to the post editor, stopped first.
        assertTrue(file.getPath(), file.exists());
        audio.findViewById(R.id.saveLl).performClick();
        Intent next = shadowOf(audio).getNextStartedActivityForResult().intent;
        assertEquals(PostPublistActivity.class.getName(), next.getComponent().getClassName());
        // The editor gets the very path the recorder wrote, not a copy under another name.
        assertEquals(file.getPath(), next.getStringExtra("path"));
        // The file is closed: its header gives the length of the sound it holds.
        assertTrue("the file handed on is finished", waitUntil(() -> {
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                // The file must be longer than its 44-byte header, and the little-endian int at
                // offset 40 must equal the byte count after the header. For a 3244-byte file it
                // must read 3200, which holds only once the header has been finalized.
                return bytes.length > 44 && java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                        .getInt(40) == bytes.length - 44;
            } catch (java.io.IOException e) {
                // A read that races the recorder counts as not finished yet, so the poll retries.
                return false;
            }
        }));

        // Leaving asks first; confirming deletes the recording.
        audio.onBackPressed();
        // The latest dialog is the leave confirmation, and its positive button confirms the
        // deletion.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the posted main-looper tasks lets the deletion and finish happen before the
        // checks.
        advance(0);
        assertFalse(file.exists());
        assertTrue(audio.isFinishing());
        // The controller drives pause, stop and destroy in the order the system would.
        screen.pause().stop().destroy(); // the recorder stops with the screen
    }

    @Test
    public void uploadedImagesAreServedBackAndShownInTheViewer() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Pics");
        MainActivity main = loginToMain(mobile, "abc12345");
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each file gets distinct contents, "image 0" and "image 1", so every served file can
            // be matched to its source by content.
            File image = new File(main.getExternalFilesDir(null), "pic" + i + ".jpg");
            Files.write(image.toPath(), ("image " + i).getBytes(StandardCharsets.UTF_8));
            paths.add(image.getPath());
        }
        // The listener is called from the upload's thread, and the AtomicReference makes its
        // result visible to the polling test thread.
        AtomicReference<ArrayList<MediaResource>> uploaded = new AtomicReference<>();
        MediaUploader uploader = new MediaUploader();
        uploader.setListener(new MediaUploader.UploadListener() {
            @Override public void onAllUploaded(ArrayList<MediaResource> files) { uploaded.set(files); }
        });
        uploader.uploadFiles(paths);
        assertTrue("uploaded", waitUntil(() -> uploaded.get() != null));
        for (int i = 0; i < 2; i++) {
            // Checking index i against "image i" relies on the results keeping the order of the
            // paths given.
            String served = uploaded.get().get(i).getFilePath();
            // Served paths begin with a slash and the base URL ends with one, so substring(1)
            // drops the duplicate: "/upload/a.jpg" becomes "upload/a.jpg".
            try (InputStream in = new URL(backend.baseUrl() + served.substring(1)).openStream()) {
                assertEquals("image " + i, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        // The viewer opens on the picture tapped and pages through the pictures it was given.
        ActivityNavigator.openGalleryDefault(main, uploaded.get(), 1, TouchGalleryActivity.TYPE_VIEW);
        TouchGalleryActivity gallery = startNext(TouchGalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.gallery_viewer);
        TextView count = gallery.findViewById(R.id.images_num);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is the second of two pictures, so the counter is one-based: position 1 shows
        // "2/2", and moving to 0 shows "1/2".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", count.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1/2", count.getText().toString());

        // A file that is gone fails the upload.
        AtomicBoolean failed = new AtomicBoolean();
        MediaUploader second = new MediaUploader();
        second.setListener(new MediaUploader.UploadListener() {
            @Override public void onFailed() { failed.set(true); }
        });
        // The ".gone" suffix names a file that was never written. List.of is wrapped in a mutable
        // ArrayList, like the first call's list.
        second.uploadFiles(new ArrayList<>(List.of(paths.get(0) + ".gone")));
        assertTrue("failed", waitUntil(failed::get));
    }

    @Test
    public void cameraKeepsAVideoHeldPastASecondAndDropsAShorterOne() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Cam");
        MainActivity main = loginToMain(mobile, "abc12345");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        ActivityNavigator.openCamera(main, 2, 10003);
        CameraActivity camera = startNext(CameraActivity.class);
        JCameraViewOKCancle view = camera.findViewById(R.id.jcameraview);
        TextView shutter = viewWithText(view, "拍摄");
        // The camera opens away from the main thread. The test polls until the controller holds
        // it, then advance(0) runs any callbacks it posted to the main looper.
        assertTrue("camera open", waitUntil(() -> CameraController.getInstance().getCamera() != null));
        advance(0);

        // Held a moment: too short, the clip is dropped and the camera goes on.
        pressShutter(shutter, 200);
        // A visible shutter after a 200 ms hold means the clip was dropped and the capture
        // controls are back.
        assertEquals(View.VISIBLE, shutter.getVisibility());
        assertFalse(camera.isFinishing());

        // Held past a second: the clip is kept and, confirmed, handed back with its path.
        pressShutter(shutter, 1500);
        // A hidden shutter means the confirm and cancel controls for the kept clip are up.
        assertEquals(View.GONE, shutter.getVisibility());
        viewWithText(view, "确定").performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String video = shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.KEY_VIDEO);
        // The result path must lie under the user's VIDEO directory and end in .mp4.
        assertTrue(video, video.startsWith(StoragePaths.getUserDir("VIDEO")) && video.endsWith(".mp4"));
        assertTrue(camera.isFinishing());
    }

    /** The feed's camera button takes a photo; the saved JPEG is uploaded and posted with the feed entry. */
    @Test
    @Config(shadows = DeviceCamera.class)
    public void photoTakenWithTheCameraIsUploadedAndPosted() throws Exception {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Snap");
        MainActivity main = loginToMain(mobile, "abc12345");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        ((android.view.ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        // The tab's fragment is added asynchronously under the tag tab_1, which matches the tab at
        // index 1 clicked above.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab_1") != null);
        main.getSupportFragmentManager().findFragmentByTag("tab_1").getView().findViewById(R.id.fab3).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        // The activity is built from the captured intent, so receiveResult below can answer that
        // same request.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        JCameraViewOKCancle view = camera.findViewById(R.id.jcameraview);
        assertTrue("camera open", waitUntil(() -> CameraController.getInstance().getCamera() != null));
        advance(0);

        // A tap takes a photo; confirmed, the screen hands back the saved picture.
        long now = SystemClock.uptimeMillis();
        TextView shutter = viewWithText(view, "拍摄");
        // Down and up are 100 ms apart and no looper time passes between them, so the press ends
        // before the long-press delay. That makes it a tap and not a recording, unlike
        // pressShutter, which advances 500 ms.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        viewWithText(view, "确定").performClick();
        assertTrue(camera.isFinishing());
        // Robolectric does not route results on its own, so the camera's code and intent are
        // delivered to main here.
        shadowOf(main).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // It is uploaded and posted; the stand-in serves back a picture of the camera's size.
        assertTrue("posted", waitUntil(() -> backend.rmsgsOf(aid).size() == 1));
        Matcher served = Pattern.compile("/upload/[^\"]+\\.jpg").matcher(
                String.valueOf(backend.rmsgsOf(aid).get(0).get("mediaUrl")).replace("\\", ""));
        assertTrue(String.valueOf(backend.rmsgsOf(aid).get(0)), served.find());
        try (InputStream in = new URL(backend.baseUrl() + served.group().substring(1)).openStream()) {
            Bitmap picture = android.graphics.BitmapFactory.decodeStream(in);
            // The expected dimensions are the picture size the open camera reports in its
            // parameters.
            android.hardware.Camera.Size size = CameraController.getInstance().getCamera().getParameters().getPictureSize();
            assertEquals(size.width + "x" + size.height, picture.getWidth() + "x" + picture.getHeight());
        }
    }

    /** Holds the shutter: the recording starts after the long-press delay and runs the given real time. */
    private static void pressShutter(View shutter, long millis) {
        // The down and up events share one down time, so they form a single gesture.
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moving the looper clock 500 ms passes the long-press delay, so recording starts before
        // the real-time hold.
        advance(500);
        // The recorder measures real time, so the hold waits on the wall clock; advance would only
        // move the looper clock.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
        // The up event is stamped at the press time plus 500 plus millis; for 1500 that is 2000 ms
        // after the down.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 500 + millis, MotionEvent.ACTION_UP, 1, 1, 0));
        advance(0);
    }

    /**
     * Depth-first search that returns the first TextView, Button subclasses included, whose text
     * equals the given text exactly, or null when none does.
     */
    private static TextView viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = viewWithText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the voice button, holds it for the given real time once the microphone has run a moment, lets go. */
    static void holdVoiceButton(IMVoiceInputButton voice, long millis) {
        int[] at = new int[2];
        voice.getVoiceBtn().getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // Down and up both carry the voice button's on-screen position offset by one pixel.
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        advance(300); // the recorder starts 200 ms after the press
        // The engine's elapsed value must pass 0.15 before the hold is timed, so even a
        // zero-length hold has a running recorder.
        assertTrue("recording", waitUntil(() -> RecordEngine.getInstance().getElapsed() > 0.15));
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
        // The up is stamped at now plus millis; with millis 0 it carries the same time as the
        // down.
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        advance(0);
    }

    @Test
    public void voiceRecordIsKeptAndSentButATooShortOneIsRefused() throws Exception {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Voice");
        MainActivity main = loginToMain(mobile, "abc12345");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        // The environment reports external storage as mounted for the rest of this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.startActivity(new Intent(main, AppletLeftViewActivity.class));
        AppletLeftViewActivity records = startNext(AppletLeftViewActivity.class);
        BottomIMBar bar = ((LocalRecordDrawerLayout) records.findViewById(R.id.fulive_view)).getBottomIMBar();
        bar.findViewById(R.id.return_to_text).performClick();
        advance(200);

        // A tap is too short: the hint says so.
        holdVoiceButton(bar.getVoice_input(), 0);
        assertTrue("too-short hint", shownTexts(records).contains("录音时间过短"));
        // Moving the looper clock 1500 ms past the hint keeps it apart from the next hold.
        advance(1500);

        // Held past a second, the recording is kept as an AMR file, uploaded and sent as a voice record.
        holdVoiceButton(bar.getVoice_input(), 2000);
        AtomicReference<String> served = new AtomicReference<>();
        // The backend's record list is polled until an .amr upload path appears; compareAndSet
        // keeps the first match only.
        assertTrue("record sent", waitUntil(() -> {
            String kept = post("relation/getMyRecordList", "apiCode=" + backend.apiCodeOf(aid)).replace("\\", "");
            Matcher m = Pattern.compile("/upload/[^\"]+\\.amr").matcher(kept);
            return m.find() && served.compareAndSet(null, m.group());
        }));
        try (InputStream in = new URL(backend.baseUrl() + served.get().substring(1)).openStream()) {
            // ISO-8859-1 maps each byte to one char, so the binary file decodes intact and its
            // first six bytes can be compared with the AMR file header.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("#!AMR\n"));
        }

        // Kept here too with its file, it goes to speech recognition, which hears no words in silence.
        advance(200);
        assertTrue("recognized", waitUntil(() -> {
            List<MyRecord> kept = RecordManager.getInstance().getRecordsByContent(records, "", aid);
            // Exactly one local record must exist, and its recognized text must equal the app's
            // no-speech text.
            return kept.size() == 1 && "[什么都没有听到]".equals(kept.get(0).getAudioText());
        }));

        // A tap on the voice record plays its file.
        String file = RecordManager.getInstance().getRecordsByContent(records, "", aid).get(0).getMediaList().get(0).getFilePath();
        // Robolectric's MediaPlayer needs media info registered for a data source before it can
        // prepare; this one lasts 2000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(2000, 0));
        RecyclerView list = records.findViewById(R.id.recycle_view_left);
        // The list must be laid out before getChildAt(0) returns the first row.
        layout(list);
        list.getChildAt(0).performClick();
        // The drawer view's voicePlayer field is read by reflection to reach the player the tap
        // started.
        MediaPlayer player = ((VoiceRecorder) ReflectionHelpers.getField(records.findViewById(R.id.fulive_view), "voicePlayer")).getMediaPlayer();
        assertTrue("playing", player.isPlaying());
        assertEquals(DataSource.toDataSource(file), shadowOf(player).getDataSource());
    }

    @Test
    public void faceChatVideoIsPostedToItsHomeListedLikedAndCommented() throws Exception {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Face");
        MainActivity main = loginToMain(mobile, "abc12345");
        long homeId = 7001;
        File clip = new File(main.getExternalFilesDir(null), "clip.mp4");
        Files.write(clip.toPath(), "clip".getBytes(StandardCharsets.UTF_8));
        // The device's decoder reads its length and first frame.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // A 64x36 frame at time 0 is what the publisher reads as the clip's first frame.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));

        // The recorded clip goes to the publisher, as the home's face-chat list hands on the camera's result.
        Intent edit = new Intent(main, MultiVideoEditPublishAct.class);
        edit.putExtra("KEY_HOME_ID", homeId);
        edit.putExtra("KEY_VIDEOS_PATH", clip.getPath());
        edit.putExtra("KEY_VIDEOS_FILE_TIME", 3000L);
        main.startActivity(edit);
        MultiVideoEditPublishAct publish = startNext(MultiVideoEditPublishAct.class);
        ((EditText) publish.findViewById(R.id.content)).setText("first clip");
        ((Topbar) publish.findViewById(R.id.topbar)).getArea(4).performClick();
        assertTrue("closes", waitUntil(publish::isFinishing));
        // It uploads in the background and is posted to the home with the uploaded video.
        assertTrue("posted", waitUntil(() -> post("home/getHomePostList", "apiCode=" + backend.apiCodeOf(aid)
                + "&homeId=" + homeId).replace("\\", "").matches(".*\"filePath\":\"/upload/[^\"]+\\.mp4\".*")));

        // The home's list shows it; like and comment reach the stand-in.
        FaceChatHomeLauncher.launch(main, homeId, "Home", 3, 1, 0);
        GroupFaceChatHomeVideoListAct home = startNext(GroupFaceChatHomeVideoListAct.class);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertTrue("listed", waitUntil(() -> list.getAdapter().getItemCount() == 1));
        // After the row shows, an unspecified measure and a fixed 320x2000 layout make
        // findViewByPosition(0) return a laid-out row.
        assertTrue("its row has a height", waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0 && list.getChildAt(0).isShown()));
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("first clip", ((TextView) row.findViewById(R.id.desc)).getText().toString());
        row.findViewById(R.id.like_frame).performClick();
        String likes = "apiCode=" + backend.apiCodeOf(aid) + "&homeId=" + homeId;
        // The backend reports the like as likeFlag 1 on the post.
        assertTrue("liked", waitUntil(() -> post("home/getHomePostList", likes).contains("\"likeFlag\":1")));

        advance(300); // the screen adds its comment board behind its content
        row.findViewById(R.id.comment_frame).performClick();
        // firstOf searches the window's decor view, since the comment board is added outside the
        // list.
        CusInputBottomBar input = firstOf(home.getWindow().getDecorView(), FaceChatListCommentBoardView.class)
                .findViewById(R.id.bottombar);
        input.findViewById(R.id.btn_send).performClick();
        // An empty send is refused with a toast, and nothing is posted.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        input.getIM_Text_Edit().setText("nice one");
        input.findViewById(R.id.btn_send).performClick();
        assertTrue("commented", waitUntil(() -> post("home/getHomePostList", likes).contains("nice one")));

        // Its cover opens the player on the uploaded video, with the post's text and counts.
        row.findViewById(R.id.video).performClick();
        FaceChatVideoPlayerAct player = startNext(FaceChatVideoPlayerAct.class);
        // The URL must point at the loopback host on any port, with one file name under /upload.
        assertTrue(player.getIntent().getStringExtra("url").matches("http://127\\.0\\.0\\.1:\\d+/upload/[^/]+\\.mp4"));
        StringBuilder detail = new StringBuilder();
        collectTexts(firstOf(player.getWindow().getDecorView(), CusVideoChatPlayDetailInfoView.class), detail);
        // Each shown text is followed by a newline, so this needs the description immediately
        // followed by the poster's name registered above.
        assertTrue(detail.toString(), detail.toString().contains("first clip\nFace"));
    }

    @Test
    public void faceChatHomeInTheHomesListOpensItsVideoListByATapOnItsRow() {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Rower");
        long homeId = backend.createHome(aid, "River club", 0);
        MainActivity main = loginToMain(mobile, "abc12345");
        main.startActivity(new Intent(main, AllFaceChatListAct.class)); // nothing in the app opens the homes list
        AllFaceChatListAct homes = startNext(AllFaceChatListAct.class);

        // The home's row as the list lays it out on screen: its content frame, which the adapter taps, has a size.
        RecyclerView list = homes.findViewById(R.id.recyclerView);
        assertTrue("listed", waitUntil(() -> findText(list, "River club") != null && findText(list, "River club").isShown()));
        View name = findText(list, "River club");
        // findContainingItemView maps the name's TextView to its row, and the frame is looked up
        // inside that row.
        View frame = list.getLayoutManager().findContainingItemView(name).findViewById(R.id.content_frame);
        assertTrue("height " + frame.getHeight(), frame.getHeight() > 0 && frame.isShown());

        // A finger's tap on the home's name, which the frame holds, opens the home's video list.
        int[] at = new int[2];
        name.getLocationInWindow(at);
        // The tap goes to the centre of the name in window coordinates. Dispatching to the decor
        // view routes it through the hierarchy as a finger would, unlike performClick on one view.
        float x = at[0] + name.getWidth() / 2f, y = at[1] + name.getHeight() / 2f;
        View window = homes.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        advance(0);
        GroupFaceChatHomeVideoListAct home = startNext(GroupFaceChatHomeVideoListAct.class);
        // The home arrives under the extras roomId and homeName.
        assertEquals(homeId, home.getIntent().getLongExtra("roomId", 0));
        assertEquals("River club", home.getIntent().getStringExtra("homeName"));
    }

    /** What the stand-in answers a form post. */
    private static String post(String path, String form) {
        try {
            // Opening for output makes this a POST that carries the form as its body. The path is
            // relative to the base URL, which ends in a slash.
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            // I/O failures become an AssertionError, an unchecked error, so callers inside polling
            // lambdas need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The texts shown in the app's windows (screens and popups). */
    private static String shownTexts(android.app.Activity activity) {
        StringBuilder out = new StringBuilder();
        // Robolectric's window manager lists every root view added to it, so texts in dialogs and
        // popups are found as well as those in the screen.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            collectTexts(root, out);
        }
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Only TextViews that are shown are collected, each followed by a newline; the search
        // still descends into every child.
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Real time passing (SystemClock.sleep only moves the test's clock). */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so the calling thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
