/*
 * Shows the detail of one collected item and the actions allowed on it. initData reads
 * collectionId, wires the topbar and long-press copy, then calls loadRecord. On success,
 * loadRecord builds a MyRecord and showContent renders it by type: 1 text, 2 image, 3 voice, 4
 * video. Only after that does initHandler create uiHandler. The top-right menu offers per-type
 * actions: forwarding through a friend picker whose result arrives in onActivityResult, saving an
 * image or video, and deleting. Voice playback downloads the file first when needed, then drives
 * its animation with a 50 ms tick loop on uiHandler, which onPause cancels.
 */
package com.calnonia.ismpbc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.VoiceTranslator;
import app.config.ServerUrls;
import app.handler.WeakHandler;
import app.voice.VoiceRecorder;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.RoundRectImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.util.BitmapSaver;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.widget.view.selectphoto.view.MyImageView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectDeatilAct extends BaseActivity {
    /**
     * Divisor for the voice bar width, in the same units as MediaResource.getFileTime; a clip of
     * this length would fill the full available width.
     */
    protected float maxDuration = 600.0f;
    private long collectionId;
    private Topbar topbar;
    private TextView fromText;
    private TextView contentText;
    private ViewStub singleStub;
    private RoundRectImage childImage;
    private MyImageView imageView;
    private ViewStub rootStub;
    private ViewStub audioStub;
    private MyRecord record;
    private WeakHandler uiHandler;
    /**
     * Clip length in milliseconds, set in playVoice as getFileTime() * 1000; the tick loop stops
     * once elapsedTime exceeds it.
     */
    private int totalDuration;
    /**
     * Milliseconds counted by the animation ticks: 50 at playback start, plus 50 on each 1010
     * message, and back to 0 on stop or pause.
     */
    private int elapsedTime;
    private AnimationDrawable voiceAnimation;
    protected VoiceRecorder audioPlayer;
    /**
     * Destination of the last video save, read by the 10001 handler for the media-scanner
     * broadcast and the toast.
     */
    private String savedPath;

    /**
     * Item order matters because onItemSelected switches on the index. Text: 0 forward, 1 delete.
     * Voice: 0 delete. Image and video: 0 forward, 1 save, 2 delete.
     */
    private static String[] textMenu = {"发送给好友", "删除"}, voiceMenu = {"删除"},
            imageMenu = {"发送给好友", "保存图片", "删除"}, videoMenu = {"发送给好友", "保存本地", "删除"};
    private ListMenuDialog actionDialog = null;

    @Override
    protected void bindViews(View root) {
        bindViews();
        initData();
    }

    /**
     * Used only as a Runnable posted to uiHandler, never started as a thread; each run queues
     * message 1010, which advances the playback tick.
     */
    Thread animationTask = new Thread() {

        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1010);
            super.run();
        }
    };

    /**
     * On success, closes any open menu and posts an intent with the record's type and id to
     * eventBus so listeners can drop the item, then finishes. On failure, shows the server
     * message.
     */
    private void deleteCollect(long collectionId) {
        showWaiting();
        AldeRioApi.deleteCollection(collectionId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTipDelayed();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                dismissTipDelayed();
                if (actionDialog != null && actionDialog.isShowing())
                    actionDialog.dismiss();
                Intent intent = new Intent("com.calnonia.action.ACTION_DELETE_COLLECT");
                intent.putExtra("type", record.getType());
                intent.putExtra("id", record.getId());
                eventBus.post(intent);
                finish();
            }
        });
    }

    /**
     * Shows a waiting tip until the detail request returns; on failure the screen stays empty and
     * record stays null.
     */
    private void loadRecord() {
        showWaiting();
        AldeRioApi.getCollectionDetail(collectionId, new RoomApi.JsonCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                dismissTipDelayed();
                record = new MyRecord(json);
                showContent();
                // The handler is created after the record arrives. Playback, download and save
                // paths that message uiHandler therefore need a loaded record.
                initHandler();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissTipDelayed();
                showToast(msg);
            }
        });
    }

    /**
     * 创建下载视频文件路径
     */
    private String createVideoPath() {
        // Creates the user's VIDEO directory if needed, then returns a new file path inside it
        // named <current millis>.mp4.
        String filePath = StoragePaths.getUserDir("VIDEO") + File.separator;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        filePath = filePath + System.currentTimeMillis() + ".mp4";
        return filePath;
    }

    private void showMedia(ViewStub rootStub, ViewStub audioStub) {
        // Always uses the first media entry, so the record must carry at least one.
        final MediaResource resource = record.getMediaList().get(0);
        if (record.getType() == 4) {// 视频
            rootStub.setVisibility(View.VISIBLE);
            RelativeLayout rlRoot = (RelativeLayout) findView(R.id.rl_root);
            rlRoot.setVisibility(View.VISIBLE);
            TextView leftUpText = (TextView) findView(R.id.file_time);
            leftUpText.setVisibility(View.VISIBLE);
            long tempTimeLong = resource.getFileTime();
            // getFileTime is divided by 1000 to get whole seconds. For example, 125000 becomes
            // 125, shown as minute 2 and second 5, padded to "02:05". Values below one second hide
            // the label.
            tempTimeLong /= 1000;
            if (tempTimeLong <= 0) {
                leftUpText.setVisibility(View.GONE);
            } else {
                int minute = (int) tempTimeLong / 60;
                int second = (int) tempTimeLong % 60;
                leftUpText.setText(DateUtil.padTwoDigits(minute) + ":" + DateUtil.padTwoDigits(second));
            }
            ImageView imageView = (ImageView) findView(R.id.iv_video);
            ImageLoader2.getInstance().loadImage(self, imageView, ImageUrlUtil.getFullUrl(resource.getFileImagePath(), ServerUrls.domainUrl));
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String videoFilePath = null;
                    // When a second media entry exists, its file is played and the first entry
                    // supplies the cover image; otherwise the first entry's own file is played.
                    if (record.getMediaList().size() > 1) {
                        videoFilePath = ImageUrlUtil.getFullUrl(record.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl);
                    } else
                        videoFilePath = ImageUrlUtil.getFullUrl(resource.getFilePath(), ServerUrls.domainUrl);

                    ActivityNavigator.playVideo(self, ImageUrlUtil.getFullUrl(videoFilePath, ServerUrls.domainUrl), ImageUrlUtil.getFullUrl(resource.getFileImagePath(), ServerUrls.domainUrl),
                            record.getContent());
                }
            });
        } else if (record.getType() == 3) {// 语音
            audioStub.setVisibility(View.VISIBLE);
            RelativeLayout voiceFrame = (RelativeLayout) findView(R.id.voice_frame);
            TextView voiceText = (TextView) findView(R.id.voice_time);
            ImageView img = (ImageView) findView(R.id.voice_play);
            // The play icon's drawable must be an AnimationDrawable; playVoice and the 1010
            // handler start and stop it.
            voiceAnimation = (AnimationDrawable) img.getDrawable();

            // The bar keeps its layout width when the duration is zero or the resource is null.
            if (resource != null && resource.getFileTime() != 0) {
                voiceText.setText(TimeFormatter.formatVoiceLength(resource.getFileTime()));
                //设置背景长度
                int wi = (int) (resource.getFileTime() / maxDuration * (ScreenUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 60)));
                ViewGroup.LayoutParams layoutParams = voiceFrame.getLayoutParams();
                layoutParams.width = Math.max(ScreenUtil.dp2px(self, 50), wi);
                voiceFrame.setLayoutParams(layoutParams);
            }
            voiceFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path is read at click time rather than captured, because prepareAudio
                    // replaces it with the local file after a download.
                    String filePath = record.getMediaList().get(0).getFilePath();
                    playVoice(filePath, VoiceRecorder.VOICE_CALL_STREAM);
                }
            });
        }
    }

    private void initHandler() {
        // Handles three messages on the UI thread: 1010 (voice animation tick), 1011 (voice
        // download failure) and 10001 (video save result).
        uiHandler = new WeakHandler(self, new WeakHandler.Callback() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 语音播放动画
                    case 1010:
                        // Each tick adds 50 and reposts itself while elapsedTime ≤ totalDuration.
                        // For a 3000 ms clip, the ticks run at 50, 100, … 3000; the tick that
                        // finds 3050 stops the animation, about 3 s after start.
                        if (totalDuration >= elapsedTime) {
                            elapsedTime += 50;
                            uiHandler.postDelayed(animationTask, 50);
                        } else {
                            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                                voiceAnimation.stop();
                            }
                        }
                        break;

                    case 1011:
                        // prepareAudio sends 1011 only when the download result is ≤ 0, so in
                        // practice the failure toast is shown.
                        int result = (int) msg.obj;
                        if (result > 0) {
                            Toast.makeText(self, "下载成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(self, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 10001:
                        dismissTipDelayed();
                        int res = (int) msg.obj;
                        // On success, the saved file is handed to the media scanner so it shows up
                        // in media apps, and its path is toasted.
                        if (res > 0) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(savedPath)));
                            sendBroadcast(intent);
                            Toast.makeText(self, "视频保存于" + savedPath, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(self, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    // 展示图片
    private void showImage(MyImageView image, ImageView gif) {
        // Loads the first media entry, cropped to the screen width minus 20dp. A tap opens
        // MediaPlayerActivity for file types 4 and 5; for any other type it resets the image size
        // and opens the gallery at index 0.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final List<MediaResource> mediaList = record.getMediaList();
        String url = ImageUrlUtil.getFullUrl(mediaList.get(0).getFilePath(), ServerUrls.domainUrl);
        ImageLoader2.getInstance().loadImage(self, image, url);
        image.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 20), ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mediaList.get(0).getFileType() == 5 || mediaList.get(0).getFileType() == 4) {
                    startActivity(new Intent(self, MediaPlayerActivity.class).putExtra("url", ImageUrlUtil.getFullUrl(mediaList.get(0).getFilePath(), ServerUrls.domainUrl)));
                } else {
                    mediaList.get(0).setImageSize("0,0");
                    ActivityNavigator.openGalleryDefault(CollectDeatilAct.this.self, record.getMediaList(), 0, TouchGalleryActivity.TYPE_VIEW);
                }
            }
        });
    }

    /**
     * The stubs are only looked up here; showContent and showMedia inflate the one matching the
     * record type by making it visible.
     */
    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        fromText = (TextView) findView(R.id.tv_from);
        contentText = (TextView) findView(R.id.tv_content);

        singleStub = (ViewStub) findView(R.id.singleViewStub);
        rootStub = (ViewStub) findView(R.id.rootViewStub);
        audioStub = (ViewStub) findView(R.id.audioViewStub);
    }

    private void showContent() {
        String showTime = "";
        // The date label is empty when createTime ≤ 0. Today gets a fixed word. A day difference
        // under 30 is shown as difference + 1 with a days-ago suffix, so "2" shows as 3. Older
        // items show yyyy-MM-dd. getDayDiff must return a numeric string or parseInt throws.
        if (record.getCreateTime() > 0) {
            String day = DateUtil.getDayDiff(record.getCreateTime(), System.currentTimeMillis());
            if (DateUtil.isToday(record.getCreateTime())) {
                showTime = "今天";
            } else if (Integer.parseInt(day) < 30) {
                showTime = Integer.parseInt(day) + 1 + "天前";
            } else {
                showTime = DateUtil.formatDate(record.getCreateTime(), "yyyy-MM-dd");
            }
        }
        // Requires getFromPerson() to be non-null.
        String from = "来自于" + "  " + record.getFromPerson().getName() + "  " + showTime;

        fromText.setText(from);

        // Any type other than 1–4 leaves the content text visible but unset.
        if (record.getType() == 1) {// 文字
            contentText.setText(record.getContent());
        } else if (record.getType() == 2) {// 图片
            contentText.setVisibility(View.GONE);
            singleStub.setVisibility(View.VISIBLE);
            ImageView gifImage = (ImageView) findView(R.id.iv_gif);
            childImage = (RoundRectImage) findView(R.id.child_image);
            imageView = (MyImageView) findView(R.id.iv_image);
            gifImage.setVisibility(View.GONE);
            childImage.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            showImage(imageView, gifImage);
        } else if (record.getType() == 3 || record.getType() == 4) {// 语音或视频
            contentText.setVisibility(View.GONE);
            showMedia(rootStub, audioStub);
        }
    }

    private void initData() {
        // -1 when the intent carries no id; it is still sent to the detail request.
        collectionId = getIntent().getLongExtra("collectionId", -1);
        topbar.setTitleWithButtons("详情", true, false, true);
        topbar.setRightButtonImage(R.drawable.top_point_menu, Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                showMoreMenu();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
        // Copies the text only once the record has loaded; returning false beforehand leaves the
        // long press unconsumed.
        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (record != null) {
                    ClipboardManager cmb = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", record.getContent()));
                    showToast("复制成功");
                    return true;
                }
                return false;
            }
        });
        // Created before loading so that onPause can always call stopPlayback, even when loading
        // fails.
        audioPlayer = new VoiceRecorder(self);
        loadRecord();
    }

    /**
     * If filePath is empty or names no existing local file, the remote file is downloaded on a
     * worker thread into the AUDIO directory as <millis>.amr. On success, the local path is stored
     * on the resource and onDownloaded runs on the UI thread unless the activity is finishing. On
     * failure, message 1011 is sent. If a local file exists, onReady runs synchronously.
     */
    protected void prepareAudio(String filePath, final Runnable onReady, final Runnable onDownloaded) {//准备语音
        final MediaResource mediaResource = record.getMediaList().get(0);
        if (!StringUtil.isNotEmpty(filePath) || !new File(filePath).exists()) {
            if (TextUtils.isEmpty(mediaResource.getFilePath())) {
                Toast.makeText(self, "获取语音文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(new Runnable() {//先下载，完毕后播放
                @Override
                public void run() {
                    try {
                        String filePath = StoragePaths.getUserDir("AUDIO") + File.separator + System.currentTimeMillis() + ".amr";
                        String fileUrl = ImageUrlUtil.getDownloadUrl(mediaResource.getFilePath());
                        int res = FileUtil.downloadFile(fileUrl, filePath);
                        if (res > 0) {
                            mediaResource.setFilePath(filePath);
                            if (!isFinishing()&&onDownloaded != null) {
                                runOnUiThread(onDownloaded);
                            }
                        } else {
                            // uiHandler is set by now, because playback can only be triggered from
                            // a view shown after the record loaded.
                            Message.obtain(uiHandler, 1011, res).sendToTarget();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else {
            if (onReady != null)
                onReady.run();
        }
    }

    /**
     * Without storage permission this only requests it and returns, so the user must tap again
     * after granting it.
     */
    protected void playVoice(final String filePath, final int streamType) {
        if (!hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
            return;
        }
        final MediaResource mediaResource = record.getMediaList().get(0);
        // The cast applies to getFileTime before the multiplication, so the product is an int; for
        // example, 5 gives 5000.
        totalDuration = (int) mediaResource.getFileTime() * 1000;
        prepareAudio(filePath, new Runnable() {
            @Override
            public void run() {
                // Toggles playback: a second tap while animating stops audio, the animation and
                // pending ticks; otherwise playback, the animation and the first tick begin
                // together.
                if (voiceAnimation.isRunning()) {
                    audioPlayer.stopPlayback();
                    voiceAnimation.stop();
                    uiHandler.removeCallbacks(animationTask);// 停止回调
                    elapsedTime = 0;
                } else {
                    elapsedTime = 50;
                    audioPlayer.startPlayback(filePath, streamType);
                    voiceAnimation.start();
                    uiHandler.postDelayed(animationTask, 50);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Re-enters with the downloaded local path, so this second pass finds the file and
                // takes the onReady branch.
                playVoice(mediaResource.getFilePath(), streamType);
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_collect_detail;
    }

    public void showMoreMenu() {
        // Does nothing until loadRecord has produced a record.
        if (record == null) {
            return;
        }
        if (record.getType() == 1) {
            actionDialog = new ListMenuDialog(this, textMenu);
        } else if (record.getType() == 2) {
            actionDialog = new ListMenuDialog(this, imageMenu);
        } else if (record.getType() == 3) {
            actionDialog = new ListMenuDialog(this, voiceMenu);
        } else if (record.getType() == 4) {
            actionDialog = new ListMenuDialog(this, videoMenu);
        }
        actionDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter pAdapter, int index) {
                switch (index) {
                    case 0:
                        // For voice the menu has only the delete item, so index 0 deletes; for the
                        // other types, index 0 opens the friend picker with request code 1001.
                        if (record.getType() == 3) {
                            deleteCollect(record.getId());
                        } else {
                            ActivityNavigator.selectFriends(self, 1, null, 1001);
                        }
                        break;
                    case 1:
                        if (record.getType() == 2) {
                            // 保存图片
                            if (imageView != null) {
                                // Captures the bitmap currently drawn in the image view rather
                                // than downloading the original file.
                                String path = BitmapSaver.saveBitmap(self, BitmapSaver.captureViewBitmap(imageView));
                                if (StringUtil.isNotEmpty(path)) {
                                    showToast("图片保存在" + StoragePaths.externalYbDir + "/" + GroupApplication.getInstance2().getUserId() + "/" + "tixa");
                                } else {
                                    showToast("保存失败，请重新保存");
                                }
                            }
                        } else if (record.getType() == 4) {// 保存视频到本地
                            String url = record.getMediaList().get(0).getFilePath();
                            if (url.startsWith("http://"))
                                return;
                            url = ServerUrls.baseUrl + url;
                            if (url.startsWith("/upload") || url.startsWith("http://")) {
                                savedPath = createVideoPath();
                                showWaiting();
                                final String finalUrl = url;
                                new Thread() {

                                    @Override
                                    public void run() {
                                        try {
                                            int res = FileUtil.downloadFile(finalUrl, savedPath);
                                            Message msg = new Message();
                                            msg.what = 10001;
                                            msg.obj = res;
                                            uiHandler.sendMessage(msg);
                                        } catch (Exception e) {
                                        }
                                    }
                                }.start();
                            } else {
                                savedPath = url;
                                Message msg = new Message();
                                msg.what = 10001;
                                msg.obj = 1;
                                uiHandler.sendMessage(msg);
                            }
                        } else {
                            // For type 1, index 1 is the delete item.
                            deleteCollect(record.getId());
                        }
                        break;
                    case 2:// 删除
                        // Only the image and video menus have a third item.
                        if (record.getType() == 2 || record.getType() == 4) {
                            deleteCollect(record.getId());
                        }
                        break;
                }
            }
        });
        // Avoids showing the menu a second time while it is already visible.
        if (actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.showMenu();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, as when the picker is dismissed, is ignored.
        if (data != null) {
            switch (requestCode) {
                case 1001:// 转发给好友
                    ArrayList<CloudContact> list = (ArrayList<CloudContact>) data.getSerializableExtra("selected_friend");
                    if (list != null && list.size() > 0) {
                        // Only the first selected friend receives the item. Before sending, images
                        // are sent as file type 1 and videos as file type 5. The success toast
                        // shows whenever a friend was selected.
                        if (record.getType() == 1) {
                            ImDbHelper.sendTextMessage(this, "", "", record.getContent(), 0, list.get(0).getAccountId());
                        } else if (record.getType() == 2) {
                            MediaResource resource = record.getMediaList().get(0);
                            resource.setFileType(1);
                            ImDbHelper.sendMediaMessage(this, resource, list.get(0).getAccountId(), 0);
                        } else if (record.getType() == 4) {
                            MediaResource resource = record.getMediaList().get(0);
                            resource.setFileType(5);
                            ImDbHelper.sendMediaMessage(this, resource, list.get(0).getAccountId(), 0);
                        }
                        showToastById(R.string.transpond_success);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and pending ticks, so the next tap starts from zero. uiHandler may still
        // be null if the record never loaded.
        elapsedTime = 0;
        audioPlayer.stopPlayback();
        if (uiHandler != null && animationTask != null) {
            uiHandler.removeCallbacks(animationTask);
        }
        // Also cancels all pending work on the shared VoiceTranslator instance.
        VoiceTranslator.getInstance().cancelAll();
    }
}
