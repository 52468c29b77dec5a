package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import android.app.AlertDialog;

import com.audio.play.PlayService;

import com.calnonia.ismpbc.activity.AudioActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.PostPublistActivity;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.sync.MediaUploader;

import cn.iwgang.countdownview.CountdownView;

import static org.robolectric.Shadows.shadowOf;

/** J43 face-chat videos; J44 capture and view media. */
public class MediaTest extends AppTestBase {

    /** The player service binds in process, as the system would hand over its binder. */
    private static void bindPlayService() {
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
        AudioActivity audio = startNext(AudioActivity.class);
        TextView state = audio.findViewById(R.id.recordTxt);
        audio.findViewById(R.id.recordLl).performClick();
        assertEquals("正在录音", state.getText().toString());
        CountdownView clock = audio.findViewById(R.id.countdownView);
        assertTrue("time runs", waitUntil(() -> clock.getRemainTime() > 0));
        audio.findViewById(R.id.recordLl).performClick();
        assertEquals("录音已暂停", state.getText().toString());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.menuLl).getVisibility());

        // The recording is kept in its one file and handed to the post editor.
        File file = new File(StoragePaths.EXTERNAL_DIR + "/save/audio.mp3");
        assertTrue(file.getPath(), file.exists());
        audio.findViewById(R.id.saveLl).performClick();
        Intent next = shadowOf(audio).getNextStartedActivityForResult().intent;
        assertEquals(PostPublistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file.getPath(), next.getStringExtra("path"));

        // Leaving asks first; confirming deletes the recording.
        audio.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(0);
        assertFalse(file.exists());
        assertTrue(audio.isFinishing());
    }

    @Test
    public void uploadedImagesAreServedBackAndShownInTheViewer() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Pics");
        MainActivity main = loginToMain(mobile, "abc12345");
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File image = new File(main.getExternalFilesDir(null), "pic" + i + ".jpg");
            Files.write(image.toPath(), ("image " + i).getBytes(StandardCharsets.UTF_8));
            paths.add(image.getPath());
        }
        AtomicReference<ArrayList<MediaResource>> uploaded = new AtomicReference<>();
        MediaUploader uploader = new MediaUploader();
        uploader.setListener(new MediaUploader.UploadListener() {
            @Override public void onAllUploaded(ArrayList<MediaResource> files) { uploaded.set(files); }
        });
        uploader.uploadFiles(paths);
        assertTrue("uploaded", waitUntil(() -> uploaded.get() != null));
        for (int i = 0; i < 2; i++) {
            String served = uploaded.get().get(i).getFilePath();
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
        second.uploadFiles(new ArrayList<>(java.util.List.of(paths.get(0) + ".gone")));
        assertTrue("failed", waitUntil(failed::get));
    }
}
