/*
 * Holds the left-hand personal-record screen: a LocalRecordDrawerLayout owns the record list and
 * input bar, and this activity feeds it. Results from pickers come back through onActivityResult.
 * There they become forwards, published records or content updates. Picked videos go through
 * compressVideo before being published. Broadcast-style Intents arrive over EventBus in
 * onEventMainThread and are turned into list edits. Registration happens in bindViews and is
 * undone in onDestroy. onPause collapses transient list state, saves it and stores the first
 * visible position in shared preferences.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.GuideController;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.LocalRecordDrawerLayout;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.videocompress.VideoCompressor;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TipUtil;
import com.calnonia.util.ViewUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.chat2.RecordSender;
import statusbar.StatusBarHelper;
import com.calnonia.util.ToastUtil;

public class AppletLeftViewActivity extends BaseActivity {

    /**
     * Created in bindViews. Almost every other method dereferences it without a null check, so it
     * must be bound before results, events or onPause arrive.
     */
    private LocalRecordDrawerLayout drawerLayout;
    private final String tag = AppletLeftViewActivity.class.getSimpleName();
    /**
     * Written in onStart and read in onSuccess, so the elapsed time logged covers one compression
     * run. Overlapping runs would share this single field.
     */
    private long compressStartTime;
    private ImageView rootImage;
    /**
     * Time of the last bottom-bar adjustment from the keyboard listener, used to detect two
     * adjustments within 200 ms.
     */
    private long lastAnimTime = 0;

    /**
     * Publishes a picked video as a type 4 record, preferably the compressed copy. onStart shows a
     * waiting tip. onSuccess sends destPath and logs its byte size and elapsed time. onFailure
     * sends the untouched sourcePath, so the video is still published.
     */
    private void compressVideo(final String sourcePath) {
        VideoCompressor.compress(sourcePath,
                new VideoCompressor.CompressCallback() {
                    @Override
                    public void onStart() {
                        self.showWaiting();
                        compressStartTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onSuccess(String destPath) {
                        self.dismissTipDelayed();
                        ArrayList<String> filePaths = new ArrayList<>();
                        filePaths.add(destPath);
                        // The list holds only the compressed output; the source file is not sent
                        // on this path.
                        RecordSender.getInstance().publishRecord(self, 4, "", filePaths);
                        ToastUtil.log("压缩后 " + new File(destPath).length() + " 字节");
                        ToastUtil.log("压缩耗时 " + (System.currentTimeMillis() - compressStartTime) + " ms");
                    }

                    @Override
                    public void onFailure() {
                        //失败した場合はオリジナルビデオを発送します
                        self.dismissTipDelayed();
                        ArrayList<String> filePaths = new ArrayList<>();
                        filePaths.add(sourcePath);
                        RecordSender.getInstance().publishRecord(self, 4, "", filePaths);
                        ToastUtil.log("压缩视频出错");
                    }

                    @Override
                    public void onProgress(float percent) {
                        ToastUtil.logWithTag(tag, String.valueOf(percent) + "%");
                    }
                });

    }

    @Override
    public void initStatusBar() {
        // rootImage is bound in bindViews, so this relies on BaseActivity calling initStatusBar
        // after bindViews.
        StatusBarHelper.setTranslucentForImageView(this, 0, rootImage);
        StatusBarHelper.setStatusBarMode(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_left_view_applet;
    }

    @Override
    protected void bindViews(View view) {
        drawerLayout = (LocalRecordDrawerLayout) findView(R.id.fulive_view);
        rootImage = (ImageView) findView(R.id.im_root);
        // Posted so the spacer is added later on the UI thread, once the view is attached and
        // RecyclerViewUtil can measure the top offset.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                int topSpacing = RecyclerViewUtil.getTopOffset(self);
                drawerLayout.addTopSpacer(topSpacing);
            }
        });

        drawerLayout.initListeners();
        drawerLayout.getVoiceInputView();
        // Registration here is paired with eventBus.unregister in onDestroy; onEventMainThread
        // only receives Intents while registered.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        final View bottomBar = drawerLayout.getBottomIMBar();
        ViewUtils.addKeyboardListener(self, new ViewUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHeightChanged(int previousHeight, final int height) {
                // 200 毫秒内再次回调时复位底栏
                bottomBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() - lastAnimTime < 200) {
                            bottomBar.setTranslationY(0);
                        } else {
                            bottomBar.setTranslationY(height);
                        }
                        lastAnimTime = System.currentTimeMillis();
                    }
                }, height<0 ? 100 : 0);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default one, with no enter
        // animation for the screen below.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker usually returns no data, so every request code is ignored then.
        if (data == null) return;
        switch (requestCode) {

            case 1000://选择好友或者群
                List<AbsModel> targetList = (List<AbsModel>) data.getSerializableExtra("dataList");
                // The loop runs only for more than one target. A list of exactly one falls to the
                // else branch, which reads the single-target extras instead.
                if (targetList != null && targetList.size() > 1) {
                    //批量转发
                    for (int i = 0; i < targetList.size(); i++) {
                        AbsModel absModel = targetList.get(i);
                        String modelUid = absModel.getModelUid();
                        // modelUid is split on underscores: the first part is the target id, the
                        // second the room id, and an optional third the talk channel. For example,
                        // "123_45_2" gives target 123, room 45, channel 2. With only two parts the
                        // channel stays 0.
                        long targetId = Long.parseLong(modelUid.split("_")[0]);
                        long roomId = Long.parseLong(modelUid.split("_")[1]);
                        int talkChannel = 0;
                        if (modelUid.split("_").length > 2)
                            talkChannel = Integer.parseInt(modelUid.split("_")[2]);

                        // Privacy is taken only for a AldeRioInfo with a positive room id.
                        // Otherwise it stays -1.
                        int privacy = -1;
                        if (roomId > 0 && absModel instanceof AldeRioInfo) {
                            AldeRioInfo aldeRioInfo = (AldeRioInfo) absModel;
                            privacy = aldeRioInfo.getPrivacy();
                        }
                        drawerLayout.transmitSelected(targetId, roomId, privacy, talkChannel);
                    }
                } else {
                    //单个转发来源
                    long targetId = data.getLongExtra("toAccountId", -1L);
                    long roomId = data.getLongExtra("roomId", -1L);
                    int privacy = data.getIntExtra("privacy", -1);
                    int talkChannel = data.getIntExtra("talkChannel", 0);
                    drawerLayout.transmitSelected(targetId, roomId, privacy, talkChannel);
                }
                break;

            case 1001:
                // Only the first selected friend receives the forward. The record's type picks the
                // path: 1 sends its text content, while 2, 4 and 3 send its first media item after
                // setting file type 1, 5 or 3 respectively.
                MyRecord transMyRecord = drawerLayout.getTranspondRecord();
                ArrayList<CloudContact> friends = (ArrayList<CloudContact>) data.getSerializableExtra("selected_friend");

                //选择了转发对象
                if (friends != null && friends.size() > 0) {
                    //文本消息转发
                    if (transMyRecord.getType() == 1) {
                        ImDbHelper.forwardText
                                (this, "", "", transMyRecord.getContent(), 0, friends.get(0)
                                        .getAccountId());
                    }
                    //图片消息转发
                    if (transMyRecord.getType() == 2) {
                        MediaResource mediaResource = transMyRecord.getMediaList().get(0);
                        mediaResource.setFileType(1);
                        ImDbHelper.forwardMedia(this, mediaResource, friends.get(0).getAccountId
                                (), 0L);
                    }
                    //视频消息转发
                    if (transMyRecord.getType() == 4) {
                        MediaResource mediaResource = transMyRecord.getMediaList().get(0);
                        mediaResource.setFileType(5);
                        ImDbHelper.forwardMedia(this, mediaResource, friends.get(0).getAccountId
                                (), 0L);
                    }
                    //话音消息转发
                    if (transMyRecord.getType() == 3) {
                        MediaResource mediaResource = transMyRecord.getMediaList().get(0);
                        mediaResource.setFileType(3);
                        ImDbHelper.forwardMedia(this, mediaResource, friends.get(0).getAccountId
                                (), 0L);
                    }
                    // Shown whenever at least one friend was selected, even if the record type
                    // matched none of the branches above.
                    showToastById(R.string.transpond_success);
                }
                break;

            case 1002:
                String imagePath = data.getStringExtra("IMAGE_SAVE_PATH");
                // A record id of -1 with an empty text and false flag is passed along with the
                // saved image path.
                drawerLayout.updateRecordContent(-1L, imagePath, "", false);
                break;

            // filePaths holds the path of every selected item. Only the first path decides
            // between an image and a video.
            case 188: {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                ArrayList<String> filePaths = new ArrayList<>();
                if (selectList == null || selectList.size() == 0) {
                    ToastUtil.showToast(self, "参数错误，请重试");
                } else {
                    String filePath = selectList.get(0).getPath();
                    for (int i = 0; i < selectList.size(); i++) {
                        filePaths.add(selectList.get(i).getPath());
                    }

                    // Image paths are published together as one type 2 record. Otherwise only the
                    // first path is compressed and sent as a video, and the remaining paths are
                    // not used.
                    if (StringUtil.isImage(filePaths.get(0))) {
                        //发送
                        RecordSender.getInstance().publishRecord(self, 2, "", filePaths);
                    } else {
                        compressVideo(filePaths.get(0));
                    }
                    // Shown whenever the selection was non-empty, including while a video is still
                    // compressing.
                    TipUtil.show("已存入自我记录");
                }
                break;
            }

            case 7015:
                ArrayList<String> filePaths = data.getStringArrayListExtra("images_strlist");
                if (filePaths == null || filePaths.isEmpty()) {
                    ToastUtil.showToast(self, "参数错误，请重试");
                } else {
                    String filePath = filePaths.get(0);
                    // The whole list is published as one type 2 record.
                    RecordSender.getInstance().publishRecord(self, 2, "", filePaths);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in bindViews.
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        String action = intent.getAction();

        //修改左侧页面输入渠道
        if ("com.calnonia.action.ACTION_SELF_RECORD_CHANGE_VOICE_INPUT".equals(action)) {
            // The guide view is refreshed only when the guide check for step 13 passes and the
            // drawer has been bound.
            if (GuideController.getInstance().check(13, null) && drawerLayout != null) {
                drawerLayout.updateGuideVisibility();
            }
        }

        if ("com.calnonia.action.ACTION_DELETE_IMG_GALLERY".equals(action)) {
            long record_id = intent.getLongExtra("id", -1);
            // The default of -1 means the id was missing, and nothing is removed then.
            if (record_id > -1L) {
                drawerLayout.removeRecordById(record_id);
            }
        }

        if ("com.calnonia.action.ACTION_MODIFY_DRAWERLAYOUT_BG".equals(action)) {
            int localIndex = intent.getIntExtra("index", 0);
            drawerLayout.setRootBg(localIndex);
        }

        if ("com.calnonia.action.ACTION_CLEAR_MY_RECORD".equals(action)) {
            drawerLayout.clearRecords();
        }

        if ("com.calnonia.action.ACTION_ADD_ONE_MY_RECORD".equals(action)) {
            drawerLayout.reloadRecordList();
        }

        if ("com.calnonia.action.ACTION_DELETE_ONE_MY_RECORD".equals(action)) {
            long recordId = intent.getLongExtra("recordId", -1);
            // Unlike the gallery delete above, a missing id is passed through as -1.
            drawerLayout.deleteRecordById(recordId);
        }

        if ("com.calnonia.action.ACTION_MODIFY_ONE_MY_RECORD".equals(action)) {
            String audioTextContent = intent.getStringExtra("content");
            boolean isAudioTextEdited = intent.getBooleanExtra("isAudioTextEdited", false);
            String recordFilePath = intent.getStringExtra("filePath");
            long recordId = intent.getLongExtra("recordId", -1);
            // With a file path, both the path and text are updated for the given record id.
            // Without one, only the text is updated.
            if (StringUtil.isNotEmpty(recordFilePath)) {
                drawerLayout.updateRecordContent(recordId, recordFilePath, audioTextContent, isAudioTextEdited);
            } else {
                drawerLayout.updateRecordText(audioTextContent, isAudioTextEdited);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (drawerLayout.getCurProgress() > 0) {
            drawerLayout.setCurProgress(0);
        }
        // Multi-select mode is switched off so the screen does not come back half-way through a
        // selection.
        if (drawerLayout.isMultiMode()) {
            drawerLayout.applyMultiMode(false, false);
        }
        if (drawerLayout.getCurProgress() != 0) {
            drawerLayout.setCurProgress(-1);
        }
        drawerLayout.saveAndReload();
        KeyboardUtil.hideKeyboard(self, drawerLayout);
        //记录第一条可见视图的位置
        int firstVisibleItemPosition = drawerLayout.getFirstVisibleItemPosition();
        SharedPrefUtils.putIntPref(self, "DrawerLayoutLeftView", "LastVisibleItemPosition", firstVisibleItemPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only API 21 and up have setStatusBarColor. Layout extends under a transparent status bar
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
