package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.audio.crop.soundfile.SoundFile;
import com.audio.play.AudioWaveformView;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.io.File;

/**
 * Crops a recorded audio file. The file ("filename") is decoded on a background thread and drawn
 * as a waveform; two bars pick the start and the end of the part to keep. Saving writes that part
 * to a new file next to the original. With "was_get_content_intent" the new path goes back to the
 * caller as "path"; otherwise, like the play screen's save, the recording screen is closed and the
 * post editor opens with the cropped file for the item "id"/"type".
 */
public class AudioCropActivity extends BaseActivity implements OnClickListener {
    private String audioPath;
    private long itemId;
    private int itemType;
    private boolean isMapItem;
    private boolean returnResult;

    private Topbar topbar;
    private AudioWaveformView waveformView;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout saveLayout;

    private SoundFile soundFile;
    /** Length of the decoded audio in milliseconds; 0 until decoding has finished. */
    private int durationMs;

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_audio_crop;
    }

    @Override
    protected void readIntentArgs(Bundle intentBundle) {
        super.readIntentArgs(intentBundle);
        if (intentBundle == null)
            return;
        audioPath = intentBundle.getString("filename");
        itemId = intentBundle.getLong("id");
        itemType = intentBundle.getInt("type");
        isMapItem = intentBundle.getBoolean("isMap");
        returnResult = intentBundle.getBoolean("was_get_content_intent");
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findViewById(R.id.topbar);
        waveformView = (AudioWaveformView) findViewById(R.id.waveview);
        startBar = (SeekBar) findViewById(R.id.startBar);
        endBar = (SeekBar) findViewById(R.id.endBar);
        startTimeText = (TextView) findViewById(R.id.startTimeTxt);
        endTimeText = (TextView) findViewById(R.id.endTimeTxt);
        saveLayout = (LinearLayout) findViewById(R.id.saveLl);

        topbar.setTitle("剪辑");
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
        saveLayout.setOnClickListener(this);

        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start never passes the end and the end never comes before the start.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    startBar.setProgress(endBar.getProgress());
                } else if (seekBar == endBar && progress < startBar.getProgress()) {
                    endBar.setProgress(startBar.getProgress());
                }
                updateRangeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);

        if (!TextUtils.isEmpty(audioPath)) {
            loadSoundFile();
        }
    }

    /**
     * Decoding runs off the main thread. A file that cannot be read leaves the save button without
     * effect and shows a toast.
     */
    private void loadSoundFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SoundFile file;
                try {
                    file = SoundFile.create(new File(audioPath).getAbsolutePath(), null);
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("音频文件无法读取");
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        soundFile = file;
                        durationMs = (int) (soundFile.getNumSamples() * 1000L / Math.max(1, soundFile.getSampleRate()));
                        waveformView.setSoundFile(soundFile);
                        waveformView.setDensity(getResources().getDisplayMetrics().density);
                        waveformView.setVisibility(View.VISIBLE);
                        startBar.setMax(durationMs);
                        endBar.setMax(durationMs);
                        startBar.setProgress(0);
                        endBar.setProgress(durationMs);
                        updateRangeText();
                    }
                });
            }
        }).start();
    }

    private void updateRangeText() {
        startTimeText.setText(CommonUtil.formatTime(startBar.getProgress()));
        endTimeText.setText(CommonUtil.formatTime(endBar.getProgress()));
    }

    /**
     * Writes the chosen range to "<name>_crop.wav" beside the original. Returns null when nothing
     * was decoded, the range is empty or writing fails.
     */
    private String saveCroppedFile() {
        if (soundFile == null) {
            return null;
        }
        int startMs = startBar.getProgress();
        int endMs = endBar.getProgress();
        if (endMs <= startMs) {
            showToast("请选择剪辑范围");
            return null;
        }
        File source = new File(audioPath);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File out = new File(source.getParentFile(), name + "_crop.wav");
        try {
            soundFile.WriteFile(out, startMs / 1000f, endMs / 1000f);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("剪辑失败");
            return null;
        }
        return out.getAbsolutePath();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.saveLl) {
            String croppedPath = saveCroppedFile();
            if (croppedPath == null) return;
            if (returnResult) {
                Intent intent = new Intent();
                intent.putExtra("path", croppedPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }
            // As on the play screen, the recording screen is closed before the post editor opens.
            Activity activity = ActivityStack.getInstance().findActivity("com.calnonia.ismpbc.activity.AudioActivity");
            if (null != activity) {
                activity.finish();
            }
            ActivityNavigator.openPostPublishEdit(self, itemId, itemType, 2, "", croppedPath, "", isMapItem, 0);
            finish();
        }
    }
}
