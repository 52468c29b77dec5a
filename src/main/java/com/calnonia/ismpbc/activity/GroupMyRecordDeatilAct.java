/*
 * Shows one saved record from the launching intent's "mRecord" extra and lets the user edit its
 * text, or the recognized text of a voice record. bindViews finds the views, reads the record,
 * then bindContent picks a layout by record type: 1 text, 2 image, 3 voice with a seek bar, 4
 * video thumbnail. Voice playback makes sure the file is local, starts the VoiceRecorder and moves
 * the seek bar and elapsed-time label through a 50 ms message loop on uiHandler. Leaving through
 * finish compares the text with the stored value and either closes or asks whether to save. Saving
 * posts modify or delete intents on eventBus.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.RecordManager;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.widget.view.selectphoto.view.MyImageView;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;
import app.config.ServerUrls;
import handler.ContextHandler;
import app.voice.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的记录详情页
 */
public class GroupMyRecordDeatilAct extends BaseActivity {
    /**
     * Stubs inflated by record type: singleViewStub for images, rootViewStub for video (passed to
     * showMedia as videoViewStub), audioViewStub for voice.
     */
    private ViewStub singleViewStub, audioViewStub, rootViewStub;
    private MyImageView childImage;
    private EditText contentText;
    protected VoiceRecorder player;
    /**
     * The record on screen. saveContent changes its content in place, and ensureLocalAudio
     * replaces its first media path after a download.
     */
    private MyRecord remarkImage;
    private Topbar topbar;
    /**
     * True while the trimmed text differs from the stored value. Done saves only when it is set,
     * and the Done button's color follows it.
     */
    private boolean contentEdited;
    private TextView beginTimeText, endTimeText;
    private SeekBar seekBar;
    private LinearLayout seekBarLayout;
    /**
     * Voice length in seconds that maps to the full usable bubble width in showMedia.
     */
    protected float maxLength = 600f;
    /**
     * Set by any touch on the seek bar so that only the next progress change counts as a user
     * seek. The tick loop's own setProgress calls also fire onProgressChanged and must not seek
     * the player.
     */
    private boolean seeking = false;
    /**
     * Playback position in milliseconds. Each tick adds 50, and stopping resets it to 0.
     */
    private int currentProgress;
    /**
     * Voice length in milliseconds, set in playAudio. The tick loop stops once currentProgress
     * passes it.
     */
    private int totalDuration;
    private ContextHandler uiHandler;
    /**
     * Frame animation of the voice play icon, assigned only for type 3. Whether it is running
     * decides if playAudio starts or stops playback.
     */
    private AnimationDrawable animation;

    @Override
    protected void bindViews(View view) {
        // initData reads the views, so they must be found first.
        findViews();
        initData();
    }

    private void findViews() {
        topbar = findView(R.id.topbar);
        contentText = findView(R.id.et_content);
        singleViewStub = findView(R.id.singleViewStub);
        rootViewStub = findView(R.id.rootViewStub);
        audioViewStub = findView(R.id.audioViewStub);
        beginTimeText = findView(R.id.tv_begin_time);
        endTimeText = findView(R.id.tv_end_time);
        seekBar = findView(R.id.seek_bar);
        seekBarLayout = findView(R.id.ll_seekbar);
    }

    private void initData() {
        remarkImage = (MyRecord) getIntent().getSerializableExtra("mRecord");
        topbar.setTitle("编辑");
        topbar.setButtonTexts("取消", "", "完成");
        // Done starts greyed out. The text watcher darkens it once the text differs from the
        // stored value.
        topbar.getButton3().setTextColor(Color.parseColor("#66999999"));
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onButton3Click(View view) {
                KeyboardUtil.hideKeyboard(self, contentText);
                // Done does nothing until the text has changed. It then calls super.finish to skip
                // this class's finish, which would compare again and open the save dialog.
                if (contentEdited) {
                    String finalString = contentText.getText().toString().trim();
                    // Voice records show their text after a "语音识别:" prefix, and the prefix is
                    // removed before saving. String.replace removes every occurrence of it, not
                    // only the leading one.
                    if (finalString.startsWith("语音识别:")) {
                        finalString = finalString.replace("语音识别:", "");
                    }
                    saveContent(finalString);
                    GroupMyRecordDeatilAct.super.finish();
                }
            }

            @Override
            public void onButton1Click(View view) {
                KeyboardUtil.hideKeyboard(self, contentText);
                // Cancel goes through the overridden finish, so unsaved edits still bring up the
                // confirm dialog.
                finish();
            }

            @Override
            public void onButton2Click(View view) {

            }
        });
        // Created for every record type, so finish stops playback and removes pending ticks
        // whatever the type.
        player = new VoiceRecorder(self);
        bindContent();
        initHandler();
    }

    private void bindContent() {
        if (remarkImage.getType() == 1) {//文字

            contentText.setText(remarkImage.getContent());
            // Puts the cursor after the loaded text.
            contentText.setSelection(remarkImage.getContent().length());
        } else if (remarkImage.getType() == 2) {//图片
            contentText.setVisibility(View.GONE);
            singleViewStub.setVisibility(View.VISIBLE);
            ImageView iv_gif = findView(R.id.iv_gif);
            childImage = findView(R.id.child_image);
            iv_gif.setVisibility(View.GONE);
            // The badge starts hidden, and bindImage decides whether to show a gif or long-image
            // badge.
            bindImage(childImage, iv_gif);
        } else if (remarkImage.getType() == 3 || remarkImage.getType() == 4) {//音频,视频
            showMedia(rootViewStub, audioViewStub);
        }
        // The listener is added after the initial setText calls, so loading the record does not
        // mark it as edited.
        contentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editString = s.toString().trim();
                // Text records compare against content, all others against audioText. Any
                // difference enables saving.
                if (!editString.equals(remarkImage.getType() == 1 ? remarkImage.getContent() : remarkImage.getAudioText())) {
                    contentEdited = true;
                    topbar.getButton3().setTextColor(Color.parseColor("#222222"));
                } else {
                    contentEdited = false;
                    topbar.getButton3().setTextColor(Color.parseColor("#66999999"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void showMedia(ViewStub videoViewStub, ViewStub audioViewStub) {
        // Only the first media entry drives the display, so the list must not be empty.
        final MediaResource media = remarkImage.getMediaList().get(0);
        if (remarkImage.getType() == 4) {
            contentText.setVisibility(View.GONE);
            videoViewStub.setVisibility(View.VISIBLE);
            RelativeLayout rl_root = findView(R.id.rl_root);
            rl_root.setVisibility(View.VISIBLE);
            TextView time = findView(R.id.file_time);
            time.setVisibility(View.VISIBLE);
            long fileTime = media.getFileTime();
            // A length of zero or less hides the label. Otherwise seconds become mm:ss, e.g. 125
            // gives 02:05.
            if (fileTime <= 0) {
                time.setVisibility(View.GONE);
            } else {
                int startTime = (int) fileTime;
                int min = startTime / 60;
                int sec = startTime % 60;
                time.setText(DateUtil.padTwoDigits(min) + ":" + DateUtil.padTwoDigits(sec));
            }
            ImageView imageView = findView(R.id.iv_video);
            ImageLoader2.getInstance().loadImage(self, imageView, ImageUrlUtil.withDomain(media.getFileImagePath(), ServerUrls.domainUrl));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filePath = null;
                    // A second media entry, when present, supplies the video file to play. The
                    // first entry still supplies the thumbnail.
                    if (remarkImage.getMediaList().size() > 1) {
                        filePath = ImageUrlUtil.withDomain(remarkImage.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl);
                    } else {
                        filePath = ImageUrlUtil.withDomain(media.getFilePath(), ServerUrls.domainUrl);
                    }
                    ActivityNavigator.openMediaPlayerSimple(self, ImageUrlUtil.withDomain(filePath, ServerUrls.domainUrl), ImageUrlUtil.withDomain(media.getFileImagePath(), ServerUrls.domainUrl), remarkImage.getContent());
                }
            });
        } else if (remarkImage.getType() == 3) {
            seekBarLayout.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.VISIBLE);
            audioViewStub.setVisibility(View.VISIBLE);
            RelativeLayout flLayout = findView(R.id.voice_frame);
            TextView time = findView(R.id.voice_time);
            final ImageView icon = findView(R.id.voice_play);
            // finish and Done strip this prefix before comparing or saving.
            contentText.setText("语音识别:" + remarkImage.getAudioText());
            contentText.setSelection(remarkImage.getAudioText().length());
            animation = (AnimationDrawable) icon.getDrawable();
            // With a zero length, the labels, seek range and bubble width keep their layout
            // defaults.
            if (media != null && media.getFileTime() != 0) {// 更新语音时长
                time.setText(TimeFormatter.formatVoiceLength(media.getFileTime()));
                beginTimeText.setText("0:00");
                endTimeText.setText(TimeFormatter.formatDurationPadded(media.getFileTime()));
                // The seek range is in milliseconds, e.g. 12 s gives 12000, which matches the tick
                // loop's 50 ms steps.
                seekBar.setMax((int) media.getFileTime() * 1000);
                seekBar.setProgress(0);
                // The bubble width grows with length: fileTime/600 of the screen width minus 60
                // dp, at least 50 dp. E.g. 60 s on a 1080 px screen at density 3 gives
                // 60/600*(1080-180)=90 px, raised to 150 px.
                int leng = (int) (media.getFileTime() / maxLength * (ScreenUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 60.0F)));
                ViewGroup.LayoutParams params = flLayout.getLayoutParams();
                params.width = Math.max(ScreenUtil.dp2px(self, 50.0F), leng);
                flLayout.setLayoutParams(params);
            }
            // 点语音
            flLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Always plays the first media path. After a download, ensureLocalAudio has
                    // replaced that path with the local copy.
                    playAudio(remarkImage.getMediaList().get(0).getFilePath(), VoiceRecorder.VOICE_CALL_STREAM);
                }
            });
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the seek bar still handle the touch itself.
                    seeking = true;
                    return false;
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Only the first change after a touch seeks the player, and the flag is then
                    // cleared. Updating currentProgress makes the tick loop continue from the new
                    // position.
                    if (seeking) {
                        currentProgress = progress;
                        player.seekPlayer(currentProgress);
                        seeking = false;
                    }
                }
            });
        }
    }

    private void initHandler() {
        // Message 1010 is a playback tick. Message 1011 carries a copy result from
        // ensureLocalAudio.
        uiHandler = new ContextHandler<>(self, new ContextHandler.MessageCallback() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1010:
                        // While within the length, each tick shows the progress, adds 50 ms,
                        // updates the label and schedules the next tick. Past the end, only the
                        // icon animation stops.
                        if (totalDuration >= currentProgress) {
                            seekBar.setProgress(currentProgress);
                            currentProgress = currentProgress + 50;
                            long seconds = (currentProgress / 1000);
                            // Exactly 600 s, the length that maxLength maps to full width, shows
                            // "10:00".
                            if (seconds == 600) {
                                beginTimeText.setText("10:00");
                            } else if (seconds >= 60) {
                                String statr = "" + (seconds / 60);
                                long secl = seconds % 60;
                                beginTimeText.setText("0" + statr + ":" + (secl < 10 ? "0" + secl : secl));
                            } else {
                                // Under a minute it reads "0:ss", with second 0 shown as 1, e.g.
                                // 400 ms gives "0:01" and 9000 ms gives "0:09".
                                if (seconds == 0) {//展示的时长秒钟要有1s的偏移
                                    seconds = seconds + 1;
                                }
                                beginTimeText.setText("0:" + ((seconds < 10) ? "0" + seconds : seconds));
                            }
                            uiHandler.postDelayed(progressThread, 50);
                        } else if (animation != null) {
                            if (animation.isRunning()) {
                                animation.stop();
                            }
                        }
                        break;
                    case 1011:
                        // The copy result from FileUtil.copyFile. ensureLocalAudio sends this
                        // message only for results that are not positive, so the failure toast is
                        // the one shown.
                        int code = (int) msg.obj;
                        if (code > 0) {
                            Toast.makeText(self, "下载成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(self, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Never started as a thread. Only its run() is used, as a Runnable posted to uiHandler, so it
     * runs on the handler's thread and just sends message 1010. Together with case 1010 it forms a
     * 50 ms tick loop.
     */
    Thread progressThread = new Thread() {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1010);
            super.run();
        }
    };

    /**
     * Text records: empty trimmed text deletes the record, otherwise content is updated and a
     * modify action carries it. Voice records post a modify action with the edited text and
     * isAudioTextEdited. A nonzero tagFriend picks the friend actions over the own-record ones.
     * Other types post nothing.
     */
    private void saveContent(String finalString) {
        if (remarkImage.getType() == 1) {
            if (StringUtil.isEmpty(finalString)) {//最终状态为空时,删除改记录
                // The record is removed locally through RecordManager, and listeners learn of it
                // from the posted action.
                RecordManager.getInstance().deleteById(self, remarkImage.getId());
                if (remarkImage.getTagFriend() != 0) {
                    eventBus.post(new Intent("com.calnonia.action.ACTION_DELETE_ONE_FRIEND_RECORD"));
                } else {
                    eventBus.post(new Intent("com.calnonia.action.ACTION_DELETE_ONE_MY_RECORD"));
                }
            } else {
                remarkImage.setContent(finalString);
                Intent intent;
                if (remarkImage.getTagFriend() != 0) {
                    intent = new Intent("com.calnonia.action.ACTION_MODIFY_ONE_FRIEND_RECORD");
                } else {
                    intent = new Intent("com.calnonia.action.ACTION_MODIFY_ONE_MY_RECORD");
                }
                intent.putExtra("content", finalString);
                eventBus.post(intent);
            }
        } else if (remarkImage.getType() == 3) {
            Intent intent;
            if (remarkImage.getTagFriend() != 0) {
                intent = new Intent("com.calnonia.action.ACTION_MODIFY_ONE_FRIEND_RECORD");
            } else {
                intent = new Intent("com.calnonia.action.ACTION_MODIFY_ONE_MY_RECORD");
            }
            intent.putExtra("content", finalString);
            // Unlike the text branch, the record object itself is left unchanged here.
            intent.putExtra("isAudioTextEdited", true);
            eventBus.post(intent);
        }
    }

    /**
     * Both buttons close through super.finish, so the overridden finish does not reopen this
     * dialog.
     */
    private void confirmSave(final String finalString) {
        new EditDialog.DialogBuilder(self).setMessage("将此次编辑内容保存？")
                .setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        saveContent(finalString);
                        GroupMyRecordDeatilAct.super.finish();
                    }
                }).setCancelButton("不保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v) {
                dialog.dismiss();
                GroupMyRecordDeatilAct.super.finish();
            }
        }).create().show();
    }


    @Override
    public void finish() {
        KeyboardUtil.hideKeyboard(self, contentText);
        if (player != null) {
            currentProgress = 0;
            player.stopPlayback();
            // Removing the pending tick stops the loop from touching views after close.
            uiHandler.removeCallbacks(progressThread);
        }
        String finalString = contentText.getText().toString().trim();
        if (finalString.startsWith("语音识别:")) {
            finalString = finalString.replace("语音识别:", "");
        }
        if (remarkImage.getType() == 1) {
            // Compares directly with the stored value instead of using contentEdited, so any
            // difference asks to save.
            if (!finalString.equals(remarkImage.getContent())) {
                confirmSave(finalString);
            } else {
                GroupMyRecordDeatilAct.super.finish();
            }
        } else if (remarkImage.getType() == 3) {
            if (!finalString.equals(remarkImage.getAudioText())) {
                confirmSave(finalString);
            } else {
                GroupMyRecordDeatilAct.super.finish();
            }
        } else {
            // Image and video records have no editable text and close at once.
            GroupMyRecordDeatilAct.super.finish();
        }
    }

    private void bindImage(MyImageView childImage, final ImageView iv_gif) {
        childImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final List<MediaResource> mediaList = remarkImage.getMediaList();
        // File type 2 gets the gif badge. Other types read imageSize as "width,height", e.g.
        // "720,3000" becomes 720 and 3000, and show the long-image badge when getLayoutType
        // returns a positive value.
        if (mediaList.get(0).getFileType() == 2) {// gif
            iv_gif.setImageResource(R.drawable.icon_image_gif);
            iv_gif.setVisibility(View.VISIBLE);
        } else {
            iv_gif.setVisibility(View.GONE);
            String filePath = mediaList.get(0).getImageSize();
            if (StringUtil.isNotEmpty(filePath)) {
                final String sizes[] = filePath.split(",");
                // A value that does not split into exactly two parts leaves the badge hidden.
                if (sizes.length == 2) {
                    int x_x = Integer.valueOf(sizes[0]);
                    int y_y = Integer.valueOf(sizes[1]);
                    int type = BitmapUtils.getLayoutType(self, x_x, y_y);
                    if (type > 0) {
                        iv_gif.setVisibility(View.VISIBLE);
                        iv_gif.setImageResource(R.drawable.icon_image_long);
                    } else {
                        iv_gif.setVisibility(View.GONE);
                    }
                }
            }
        }

        String filePath = ImageUrlUtil.withDomain(mediaList.get(0).getFilePath(), ServerUrls.domainUrl);
        // The frame is a square one screen width wide, and the loader sizes the image to the
        // widget's dimensions.
        childImage.setRealMovieWidth(ScreenUtil.getScreenWidth(self));
        childImage.setRealMovieHeight(ScreenUtil.getScreenWidth(self));
        childImage.requestLayout();
        ImageLoader2.getInstance().loadImageWithOverride(self, childImage, filePath, childImage.getWidgetWidth(), childImage.getWidgetHeight());
        childImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // File types 4 and 5 open MediaPlayerActivity with the first entry's full URL.
                // Anything else opens the gallery at index 0.
                if (mediaList.get(0).getFileType() == 5 || mediaList.get(0).getFileType() == 4) {
                    startActivity(new Intent(self, MediaPlayerActivity.class).putExtra("url",
                            ImageUrlUtil.withDomain(mediaList.get(0).getFilePath(), ServerUrls.domainUrl)));
                } else {
                    ActivityNavigator.openGalleryDefault(self, remarkImage.getMediaList(), 0, TouchGalleryActivity.TYPE_RECORD);
                }
            }
        });
    }

    /**
     * 语音是否存在，不存在去下载
     */
    protected void ensureLocalAudio(final String filepath, final Runnable onReady, final Runnable afterDownload) {
        // Download details always come from the first media entry, whatever filepath names.
        final MediaResource media = remarkImage.getMediaList().get(0);
        // An empty path or a missing file counts as remote. The copy runs on a background thread
        // into the AUDIO user directory under a timestamped .amr name. When the file already
        // exists, onReady runs right away on the calling thread.
        if (!StringUtil.isNotEmpty(filepath) || !new File(filepath).exists()) {//不存在去下载
            if (TextUtils.isEmpty(media.getFilePath())) {
                Toast.makeText(self, "获取语音文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String outfile = StoragePaths.getUserDir("AUDIO") + File.separator + System.currentTimeMillis() + ".amr";
                        // A positive result means success. The source is the plain form of the
                        // stored path.
                        int result = FileUtil.copyFile(ImageUrlUtil.toPlainPath(media.getFilePath()), outfile);
                        if (result > 0) {
                            media.setFilePath(outfile);
                            // afterDownload is skipped once the activity is finishing, so playback
                            // never starts on a closing screen.
                            if (!isFinishing()) {
                                if (afterDownload != null) {
                                    runOnUiThread(afterDownload);
                                }
                            }
                        } else {
                            Message.obtain(uiHandler, 1011, result).sendToTarget();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else {//本地存在
            if (onReady != null) {
                onReady.run();
            }
        }
    }

    protected void playAudio(final String filepath, final int stream) {
        // Without storage permission the method only requests it, and the user must tap again
        // after granting.
        if (!hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
            return;
        }
        final MediaResource media = remarkImage.getMediaList().get(0);
        // Converts seconds to milliseconds, e.g. 12 gives 12000.
        totalDuration = (int) media.getFileTime() * 1000;
        ensureLocalAudio(filepath, new Runnable() {
            @Override
            public void run() {
                // The running animation marks active playback. A tap while playing stops the
                // player and ticks and resets the position. Otherwise playback starts at 50 ms and
                // the first tick is posted 50 ms later.
                if (animation.isRunning()) {
                    player.stopPlayback();
                    animation.stop();
                    uiHandler.removeCallbacks(progressThread);
                    currentProgress = 0;
                } else {
                    currentProgress = 50;
                    player.startPlayback(filepath, stream);
                    animation.start();
                    uiHandler.postDelayed(progressThread, 50);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // After the download, the media entry holds the local path, so this replay takes
                // the onReady branch.
                String filepath = media.getFilePath();
                playAudio(filepath, stream);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored.
        if (data == null)
            return;
        // Request 1001 returns the selected friends. Only the first friend gets the share. Type 3
        // records send nothing and show no success toast.
        if (requestCode == 1001) {
            ArrayList<CloudContact> toFriends = (ArrayList<CloudContact>) data.getSerializableExtra("selected_friend");
            if (toFriends != null && toFriends.size() > 0) {
                if (remarkImage.getType() == 1) {
                    // Each type sends its own fields and type code. Text sends only the content.
                    // Images send the first path and a file name taken from it. Video sends the
                    // file path and thumbnail path.
                    ImDbHelper.sendShare(this, "", "", remarkImage.getContent(), 0, toFriends.get(0).getAccountId());
                } else if (remarkImage.getType() == 2) {
                    ImDbHelper.sendShare(this, remarkImage.getMediaList().get(0).getFilePath(), ImageUrlUtil.getFileName(remarkImage.getMediaList().get(0).getFilePath()), remarkImage.getContent(), 1, toFriends.get(0).getAccountId());
                } else if (remarkImage.getType() == 4) {
                    final MediaResource media = remarkImage.getMediaList().get(0);
                    ImDbHelper.sendShare(this, media.getFilePath(), media.getFileImagePath(), remarkImage.getContent(), 5, toFriends.get(0).getAccountId());
                }
                if (remarkImage.getType() == 1 || remarkImage.getType() == 2 || remarkImage.getType() == 4) {
                    showToastById(R.string.transpond_success);
                }
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        // Supplies the layout that holds the views and stubs found in findViews.
        return R.layout.act_myrecord_detail;
    }
}
