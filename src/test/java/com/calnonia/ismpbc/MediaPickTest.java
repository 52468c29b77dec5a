/*
 * Drives media capture and viewing through real screens: choosing device pictures for a post, for
 * an avatar and for a picture record, editing images, recording, playing and cropping audio, and
 * recording video. Before each test a device media store is installed and camera, microphone and
 * storage permissions are granted. devicePicture writes an actual JPEG under the app's external
 * files and inserts a matching MediaStore row, which is what the pickers list. Results travel by
 * hand: a test takes the intent started for a result, builds that activity, acts on it, then
 * passes its result code and intent back with receiveResult. profileOf and recordsOf read the
 * server's state for an account through answer.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.RecordManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.audio.crop.soundfile.SoundFile;
import com.audio.play.AudioWaveformView;
import com.audio.play.PlayService;
import com.calnonia.ismpbc.activity.AppletLeftViewActivity;
import com.calnonia.ismpbc.activity.AudioActivity;
import com.calnonia.ismpbc.activity.AudioCropActivity;
import com.calnonia.ismpbc.activity.AudioPlayActivity;
import com.calnonia.ismpbc.activity.GroupMyHeaderIconAct;
import com.calnonia.ismpbc.activity.IMGEdit2Activity;
import com.calnonia.ismpbc.activity.GroupPersonInfoNewEdit;
import com.calnonia.ismpbc.activity.InsActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.PostPublistActivity;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.ismpbc.activity.VideoRecorderActivity;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.view.LocalRecordDrawerLayout;

import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Capture and view media: picking from the device's pictures, the image editor, audio play/crop, video recording. */
public class MediaPickTest extends AppTestBase {

    @Before
    public void device() {
        DeviceMediaStore.install();
        // Both the older storage permissions and the READ_MEDIA ones are granted, so the tests do
        // not hinge on which one the code under test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** A real JPEG of the given size, listed in the device's media store. */
    private static String devicePicture(String name, int w, int h, long modified) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        // The mkdirs result is ignored; it is false when the directory already exists, which is
        // harmless here.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank bitmap of the asked size is compressed to JPEG at quality 90, so the file is
            // a decodable image of that width and height.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, f.getPath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.SIZE, f.length());
        // The modified time orders the pictures: with 1000 for p0 up to 1009 for p9, p9 is the
        // newest.
        row.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        row.put(MediaStore.Images.Media.DATE_ADDED, modified);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.WIDTH, w);
        row.put(MediaStore.Images.Media.HEIGHT, h);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return f.getPath();
    }

    /** The feed's "from the album" lists the device's pictures; two ticked reach the post editor; a tenth is refused. */
    @Test
    public void picturesPickedFromTheAlbumReachThePostEditor() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Album");
        List<String> pictures = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Ten pictures, one more than the limit, so the tenth tick can be refused.
            pictures.add(devicePicture("p" + i + ".jpg", 64, 48, 1000 + i));
        }
        MainActivity main = loginToMain(mobile, "abc12345");
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(4).performClick();
        // The tab fragment is looked up by its tag tab_4 once it exists, and the topbar is found
        // in its view.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab_4") != null);
        View feed = main.getSupportFragmentManager().findFragmentByTag("tab_4").getView();
        ((Topbar) feed.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        pickMenu(2); // 从手机相册选择

        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The album screen is built from the intent main started for a result, not started through
        // main.
        InsActivity album = Robolectric.buildActivity(InsActivity.class, pick).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerView);
        assertTrue("album listed", waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10));
        // Laying out the grid gives it child views, so getChildAt returns bound rows.
        layout(grid);
        // Newest first: tick the two newest, then the limit of nine refuses a tenth.
        for (int i = 0; i < 10; i++) {
            ((CheckBox) grid.getChildAt(i).findViewById(R.id.child_checkbox)).setChecked(true);
        }
        // Ticks 0 to 8 are accepted; the tick at position 9 is the one that raises the toast.
        assertEquals("只能选择9张", ShadowToast.getTextOfLatestToast());
        // The refused box ends up unchecked.
        assertTrue(!((CheckBox) grid.getChildAt(9).findViewById(R.id.child_checkbox)).isChecked());
        // Unticking positions 2 to 8 leaves 0 and 1, the two newest pictures, p9 and p8.
        for (int i = 2; i < 9; i++) {
            ((CheckBox) grid.getChildAt(i).findViewById(R.id.child_checkbox)).setChecked(false);
        }
        ((Topbar) album.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        assertTrue(album.isFinishing());
        // Main only receives the album's result through this hand-made receiveResult, after which
        // the editor is started.
        shadowOf(main).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        // The editor shows them, newest first, before its add cell.
        PostPublistActivity publish = startNext(PostPublistActivity.class);
        RecyclerView images = publish.findViewById(R.id.recyclerView);
        List<?> cells = ((BaseQuickAdapter<?, ?>) images.getAdapter()).getData();
        // Two pictures plus the add cell make three cells.
        assertEquals(3, cells.size());
        assertEquals(pictures.get(9), ((ImageBean) cells.get(0)).getPath());
        assertEquals(pictures.get(8), ((ImageBean) cells.get(1)).getPath());
        // The add cell is an ImageBean whose path is the empty string.
        assertEquals("", ((ImageBean) cells.get(2)).getPath());
    }

    /** My profile's avatar is picked from the device's pictures, uploaded and saved. */
    @Test
    public void avatarPickedFromTheAlbumIsUploadedAndSaved() throws Exception {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Face");
        String picture = devicePicture("me.jpg", 640, 640, 2000);
        MainActivity main = loginToMain(mobile, "abc12345");
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab_3") != null);
        // The profile tab's logo opens the profile edit screen that startNext picks up.
        main.getSupportFragmentManager().findFragmentByTag("tab_3").getView().findViewById(R.id.user_info_logo).performClick();
        GroupPersonInfoNewEdit profile = startNext(GroupPersonInfoNewEdit.class);
        profile.findViewById(R.id.logo_bar).performClick();
        Intent icon = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The avatar screen is built from the profile's result intent; its topbar's right area
        // opens the menu, and entry 1 leads to the picker.
        GroupMyHeaderIconAct avatar = Robolectric.buildActivity(GroupMyHeaderIconAct.class, icon).setup().get();
        ((Topbar) avatar.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        pickMenu(1); // 从手机相册选择
        Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        assertTrue("listed", waitUntil(() -> { // the picker loads on its own threads and timers
            advance(50);
            // Only one picture is on the device in this test, so the grid holds exactly one item.
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1;
        }));
        layout(grid);
        // btnCheck ticks the row and picture_tv_ok confirms the choice, which finishes the picker.
        grid.getChildAt(0).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        picker.findViewById(com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        assertTrue(picker.isFinishing());
        // Passing the picker's result to the avatar screen starts the upload that ends in it
        // finishing.
        shadowOf(avatar).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Uploaded, it comes back to the profile, which saves it on the account.
        assertTrue("uploaded", waitUntil(avatar::isFinishing));
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        String logo = shadowOf(avatar).getResultIntent().getStringExtra("img");
        // The returned img extra is a server path, starting with /upload/.
        assertTrue(logo, logo.startsWith("/upload/"));
        // Relaying the avatar screen's result to the profile is what leads to the save on the
        // account.
        shadowOf(profile).receiveResult(icon, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());
        // profileOf returns raw JSON text, so the check matches the exact "logo":"<path>" pair.
        assertTrue("saved", waitUntil(() -> profileOf(aid).contains("\"logo\":\"" + logo + "\"")));
    }

    /** A picture picked from the album in the record drawer is kept as a picture record, uploaded as a JPEG. */
    @Test
    public void pictureFromTheAlbumIsKeptAsAPictureRecord() throws Exception {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Notes");
        String picked = devicePicture("note.jpg", 640, 640, 4000); // the picker leaves out files under 1 KB
        // External storage is reported as mounted for the record flow.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MainActivity main = loginToMain(mobile, "abc12345");
        main.startActivity(new Intent(main, AppletLeftViewActivity.class)); // nothing in the app opens the drawer
        AppletLeftViewActivity records = startNext(AppletLeftViewActivity.class);
        ((LocalRecordDrawerLayout) records.findViewById(R.id.fulive_view)).getBottomIMBar()
                .findViewById(R.id.pic_select).performClick();
        Intent pick = shadowOf(records).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        assertTrue("listed", waitUntil(() -> {
            advance(50);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2 ; // the camera cell, then the picture
        }));
        layout(grid);
        // Index 1 skips the camera cell at index 0.
        grid.getChildAt(1).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        picker.findViewById(com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        // The picker's result goes to the record screen, which uploads the file and keeps the
        // record.
        shadowOf(records).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The picked file is taken as a picture: uploaded and kept as a type 2 record.
        assertTrue("kept", waitUntil(() -> recordsOf(aid).contains("\"type\":2")));
        // recordsOf drops backslashes, so escaped slashes in the JSON read as plain ones and the
        // regex can find /upload/…jpg.
        assertTrue(recordsOf(aid), java.util.regex.Pattern.compile("/upload/[^\"]+\\.jpg").matcher(recordsOf(aid)).find());

        // The record is kept here too, with its file; its row's edit opens the image editor, and
        // the edited picture comes back as the record's picture.
        RecyclerView list = records.findViewById(R.id.recycle_view_left);
        // The whole decor view is laid out so the left list gets a size and its first row a height
        // above 0.
        layout(records.getWindow().getDecorView());
        assertTrue("its row is shown", list.getChildCount() > 0 && list.getChildAt(0).isShown() && list.getChildAt(0).getHeight() > 0);
        list.getChildAt(0).findViewById(R.id.record_edit).performClick();
        Intent edit = shadowOf(records).getNextStartedActivityForResult().intent;
        IMGEdit2Activity editor = Robolectric.buildActivity(IMGEdit2Activity.class, edit).setup().get();
        View doodle = editor.findViewById(R.id.doodleView);
        assertTrue("laid out", waitUntil(() -> doodle.getWidth() > 0));
        long now = SystemClock.uptimeMillis();
        // A press at (10,10) and a release at (100,80) with no move between; the other editor test
        // adds a move.
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 80, 0));
        editor.findViewById(R.id.doneTxt).performClick();
        shadowOf(records).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        String edited = shadowOf(editor).getResultIntent().getStringExtra(IMGEdit2Activity.EXTRA_IMAGE_SAVE_PATH);
        // The edited path must name an existing file and differ from the picked one.
        assertTrue(edited, new File(edited).isFile() && !edited.equals(picked));
        // Read locally from RecordManager with an empty content filter; exactly one record must
        // exist, and its first media file must be the edited picture.
        List<MyRecord> kept = RecordManager.getInstance().getRecordsByContent(records, "", aid);
        assertEquals(1, kept.size());
        assertEquals(edited, kept.get(0).getMediaList().get(0).getFilePath());

        // A tap on the picture record opens the image viewer on its file.
        layout(list);
        list.getChildAt(0).performClick();
        TouchGalleryActivity viewer = startNext(TouchGalleryActivity.class);
        // The extra is a Serializable and is cast unchecked to the media list.
        List<MediaResource> shown = (List<MediaResource>) viewer.getIntent().getSerializableExtra("mediaList");
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.gallery_viewer)).getAdapter().getCount());
        assertEquals(edited, shown.get(0).getFilePath());
    }

    /** The account's profile as the stand-in keeps it. */
    private static String profileOf(long aid) {
        return answer("account/updateProfile", aid);
    }

    /** The account's records as the stand-in keeps them (JSON, backslashes dropped). */
    private static String recordsOf(long aid) {
        return answer("relation/getMyRecordList", aid).replace("\\", "");
    }

    /**
     * setDoOutput together with writing the body makes HttpURLConnection send a POST with the form
     * body apiCode=<code> to the backend's base URL plus path; the reply is read whole as UTF-8.
     * Any I/O failure becomes an AssertionError, so callers need not declare IOException.
     */
    private static String answer(String path, long aid) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl()
                    + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("apiCode=" + backend.apiCodeOf(aid)).getBytes("UTF-8"));
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A recorded clip is played, then cropped: the cropped file is shorter and goes to the post editor. */
    @Test
    public void recordedClipIsPlayedAndCroppedShorter() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Clip");
        MainActivity main = loginToMain(mobile, "abc12345");
        // The microphone gives a tone at its own pace, one buffer every 20 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Sleeping real time makes the recording's length follow the wall clock, not the
                // looper's clock.
                pause(20);
                for (int i = 0; i < size; i++) {
                    // An amplitude of 8000 keeps every sample well inside the short range of
                    // ±32767; the phase starts again at each buffer.
                    data[offset + i] = (short) (8000 * Math.sin(i / 10.0));
                }
                return size;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Binding the PlayService intent now hands back the binder of a service built by
        // Robolectric, so the screens can connect to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayService.class),
                new ComponentName(app, PlayService.class),
                Robolectric.buildService(PlayService.class).create().get().onBind(null));
        ActivityNavigator.openAudio(main, -1L, 2, 10001);
        ActivityController<AudioActivity> recording = Robolectric.buildActivity(AudioActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        AudioActivity audio = recording.get();
        audio.findViewById(R.id.recordLl).performClick();
        long end = System.currentTimeMillis() + 1500;
        // The wait runs on the wall clock for 1.5 s, since the microphone source paces itself with
        // real sleeps.
        waitUntil(() -> System.currentTimeMillis() >= end);
        audio.findViewById(R.id.recordLl).performClick();

        // Played: the file is read and its length shown.
        audio.findViewById(R.id.playLl).performClick();
        AudioPlayActivity play = Robolectric.buildActivity(AudioPlayActivity.class,
                shadowOf(audio).getNextStartedActivityForResult().intent).setup().get();
        String recorded = play.getIntent().getStringExtra("path");
        // The recorded file is decoded separately with SoundFile, and its sample count must exceed
        // 44100.
        long recordedSamples = SoundFile.create(recorded, null).getNumSamples();
        assertTrue(recorded + " holds " + recordedSamples, recordedSamples > 44100);
        AudioWaveformView wave = play.findViewById(R.id.waveview);
        assertTrue("decoded", waitUntil(() -> wave.getVisibility() == View.VISIBLE && wave.getEndMillisecs() > 0));
        play.findViewById(R.id.play).performClick();
        // Once playing, the play button's label switches to the pause text.
        assertEquals("暂停", ((TextView) play.findViewById(R.id.playTxt)).getText().toString());

        // Cropped to its second half: a shorter file, handed to the post editor.
        play.findViewById(R.id.shearLl).performClick();
        AudioCropActivity crop = Robolectric.buildActivity(AudioCropActivity.class,
                shadowOf(play).getNextStartedActivityForResult().intent).setup().get();
        SeekBar start = crop.findViewById(R.id.startBar);
        assertTrue("crop decoded", waitUntil(() -> start.getMax() > 0));
        // Moving the start to half the bar's max keeps the second half.
        start.setProgress(start.getMax() / 2);
        crop.findViewById(R.id.saveLl).performClick();
        Intent editor = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(PostPublistActivity.class.getName(), editor.getComponent().getClassName());
        long cropped = SoundFile.create(editor.getStringExtra("path"), null).getNumSamples();
        // The crop has to stay under 60% of the original: with 66000 samples recorded it must hold
        // fewer than 39600; the multiplication comes before the division, in long arithmetic.
        assertTrue(cropped + " of " + recordedSamples, cropped > 0 && cropped < recordedSamples * 6 / 10);
        // The recording screen is torn down before the missing-file case.
        recording.pause().stop().destroy();

        // A file that is gone cannot be cropped.
        Intent gone = new Intent(main, AudioCropActivity.class).putExtra("filename", recorded + ".gone");
        // The crop screen takes its file from the filename extra; a path with .gone appended ends
        // in the screen's unreadable-file toast.
        Robolectric.buildActivity(AudioCropActivity.class, gone).setup();
        assertTrue("refused", waitUntil(() -> "音频文件无法读取".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The image editor draws on a picture and saves it where asked, handing the path back. */
    @Test
    public void editedPictureIsSavedAndHandedBack() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Doodle");
        MainActivity main = loginToMain(mobile, "abc12345");
        String picture = devicePicture("edit.jpg", 320, 240, 3000);
        // The save path differs from the source, so the assertions below read the newly written
        // file.
        String saved = picture.replace(".jpg", "_edit.jpg");
        ActivityNavigator.openImageEdit(main, 1002, picture, saved, "编辑");
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        IMGEdit2Activity editor = Robolectric.buildActivity(IMGEdit2Activity.class, open).setup().get();
        View doodle = editor.findViewById(R.id.doodleView);
        assertTrue("laid out", waitUntil(() -> doodle.getWidth() > 0));
        long now = SystemClock.uptimeMillis();
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A move between press and release draws a stroke on the picture.
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 80, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 80, 0));
        editor.findViewById(R.id.doneTxt).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(saved, shadowOf(editor).getResultIntent().getStringExtra(IMGEdit2Activity.EXTRA_IMAGE_SAVE_PATH));
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Only the bounds are decoded; the saved picture must keep the source's 320 by 240 size.
        android.graphics.BitmapFactory.decodeFile(saved, size);
        assertEquals(320, size.outWidth);
        assertEquals(240, size.outHeight);

    }

    /** The video recorder refuses a clip under two seconds and hands a longer one back with its length. */
    @Test
    public void recordedVideoPastTheShortestTimeIsHandedBack() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Video");
        MainActivity main = loginToMain(mobile, "abc12345");
        // Camera info at id 0 gives the recorder a camera to open.
        ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        ActivityNavigator.openVideoRecorder(main, 640, 480, 1003);
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        SurfaceView surface = recorder.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Calling surfaceCreated by hand on each callback tells the recorder its surface is ready.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        TextView record = recorder.findViewById(R.id.recordBtn);

        // Stopped after a second: too short, dropped, the screen stays.
        record.performClick();
        // While recording, the button's label switches to the stop text.
        assertEquals("停止", record.getText().toString());
        // The looper clock moves 1 s, under the two-second minimum.
        advance(1000);
        record.performClick();
        // The clock keeps moving while polling, so a toast posted later still gets shown.
        assertTrue("refused", waitUntil(() -> {
            advance(500);
            return "录制时间太短".equals(ShadowToast.getTextOfLatestToast());
        }));
        assertTrue(!recorder.isFinishing());

        // Past two seconds: kept and handed back with its path and length.
        record.performClick();
        // Moving 3000 ms this time makes the reported fileTime at least 3000.
        advance(3000);
        record.performClick();
        assertTrue(recorder.isFinishing());
        Intent clip = shadowOf(recorder).getResultIntent();
        assertTrue(clip.getStringExtra("path"), clip.getStringExtra("path").endsWith(".mp4"));
        assertTrue(String.valueOf(clip.getLongExtra("fileTime", 0)), clip.getLongExtra("fileTime", 0) >= 3000);
    }

    /** Real time passing (SystemClock.sleep only moves the test's clock). */
    private static void pause(long millis) {
        try {
            // The wait is real because Thread.sleep blocks the calling thread.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
