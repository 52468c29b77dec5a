/*
 * Records one voice clip and returns its file path and duration to the caller as a RESULT_OK
 * result. bindViews runs initVoiceInput, which asks for the record-audio permission under code
 * 1002 and attaches a recorder callback. Only a finished recording triggers any action; every
 * other callback is empty. Refusing the permission closes the screen.
 */
package com.calnonia.ismpbc.activity.note.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.IMVoiceInputButton;
import com.calnonia.ismpbc.R;

import app.voice.VoiceRecorder;

import java.io.File;

public class NotePublishVoiceAct extends BaseActivity
{
    private IMVoiceInputButton voiceInputButton;
    private void initVoiceInput()
    {
        this.requestPermissionsWithCode(1002, PERMISSION.RECORD_AUDIO);
        voiceInputButton = (IMVoiceInputButton) findViewById(R.id.voice_input);
        voiceInputButton.getVoiceHandler().setRecordCallback(new VoiceRecorder.RecordCallback()
        {
            @Override
            public void onRecordStart()
            {
            }

            @Override
            public void onTooShort()
            {
            }

            @Override
            public void onCancel()
            {
            }

            @Override
            public void onBeforeStop()
            {
            }

            @Override
            public void onPlayStart()
            {
            }

            @Override
            public void onPlayStop()
            {
            }

            @Override
            public void onPlayComplete()
            {
            }

            @Override
            public void onPlayError()
            {
            }

            @Override
            public void onRecordFailed() {
            }

            @Override
            public void onRecordFinish(int time, String filePath, boolean fromCloud)
            {
                // A missing or zero-length file is taken as recording being blocked by
                // permissions. The toast is posted through handler, and the screen stays open with
                // no result set.
                File f = new File(filePath);
                if (!f.exists() || f.length() == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(self,"录音权限可能被禁用，请检查权限设置",Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // VOICE_PATH and INTENT_VOICE_TIME carry the path and the recorded time back to
                // the caller before the screen finishes.
                Intent intent = new Intent();
                intent.putExtra("VOICE_PATH", filePath);
                intent.putExtra("INTENT_VOICE_TIME", time);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    @Override
    protected void initStatusBar()
    {
        super.initStatusBar();
        // Content is not padded for the system bars, and status bar icons are drawn dark.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void addColorBackground()
    {
        // super is not called, so the only effect here is that the swipe-back gesture is turned
        // off.
        this.getSwipeBackLayout().setEnableGesture(false);
    }

    @Override
    protected int getLayoutId2()
    {
        return R.layout.act_note_publish_voice;
    }

    @Override
    protected void bindViews(View view)
    {
        initVoiceInput();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] grantResults)
    {
        if (super.onPermissionsResult(requestCode, permissions, grantResults))
            return true;

        if (requestCode == 1002)
        {
            if (!grantResults[0])
            {
                finish();
            }
            return true;
        }
        return true;
    }
}
