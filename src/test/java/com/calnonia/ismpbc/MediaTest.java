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

import android.app.AlertDialog;

import com.audio.play.PlayService;

import com.calnonia.ismpbc.activity.AudioActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.PostPublistActivity;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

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
}
