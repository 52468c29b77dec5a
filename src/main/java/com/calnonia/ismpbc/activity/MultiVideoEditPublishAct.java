/*
 * Edit-and-publish screen for a recorded video that may be split into numbered clip files.
 * readIntentArgs collects the clips into videoItems and fills their thumbnails on a background
 * thread, while MyAdapter shows them in a four-column grid where a tap toggles a clip's selection.
 * The top-bar publish button runs publishVideos, which queues one background upload post per
 * selected clip, all with the same caption, then broadcasts two close actions and finishes. The
 * save button instead copies every clip into the user's video folder and hands the copies to
 * RecordSender. videoItems is the one list shared by the adapter, both worker threads and both
 * buttons.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.UploadInBackgroundController;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileCheckUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import app.chat2.RecordSender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.calnonia.util.ToastUtil;

public class MultiVideoEditPublishAct extends BaseActivity {
    private Topbar topbar;
    private TextView wordCountView;
    private EditText contentEdit;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private TextView saveView;
    /**
     * The default of 1 only lasts when no bundle arrives, because readIntentArgs overwrites it
     * with getInt, which gives 0 for an absent key. The value becomes each post's show flag.
     */
    private int showFlag = 1;
    /**
     * privacy, homeId and singleChatId come from the launch bundle and are copied onto every post
     * built in publishVideos.
     */
    private int privacy;
    private long homeId;
    private long singleChatId; //单聊聊天id
    /**
     * Filled only in readIntentArgs; the adapter wraps this same list, so changes made to its
     * items appear after notifyDataSetChanged.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();

    @Override
    protected int getLayoutId2() {
        return R.layout.act_multi_video_edit_publish;
    }

    @Override
    protected void bindViews(View container) {
        initTopbar();
        wordCountView = findViewById(R.id.edit_left);
        contentEdit=findViewById(R.id.content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The counter shows 30 minus the trimmed length, floored at 0: "hello " trims to 5
                // characters and shows 25, and 40 characters show 0. Empty or all-space text shows
                // 30.
                String content = charSequence.toString().trim();
                if (StringUtil.isNotEmpty(content)) {
                    int rest = 30 - content.length();
                    if (rest < 0) {
                        rest = 0;
                    }
                    wordCountView.setText(rest + "");
                } else {
                    wordCountView.setText("30");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        // Four clips per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(self, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MyAdapter(videoItems);
        recyclerView.setAdapter(adapter);
        saveView = findViewById(R.id.save);
        // Copies every listed clip, picked or not, into the user's VIDEO directory. Each copy is
        // named from the current time in yyyyMMdd_HHmmss form, its list index and ".mp4". The collected paths are
        // passed to RecordSender with type 4.
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWaiting();
                ArrayList<String> imgList = new ArrayList<>();
                for (int i = 0; i < videoItems.size(); i++) {
                    VideoItem videoItem = videoItems.get(i);
                    String path = videoItem.path;
                    // The index suffix keeps the copies from one click apart, since copies made
                    // within the same second share the timestamp part.
                    java.lang.String videoStorageName = DateUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd_HHmmss")
                            + "_" + i + ".mp4";
                    String myAudioDir = StoragePaths.getUserDir("VIDEO") + File.separator;
                    File destinationFile = new File(myAudioDir + videoStorageName);
                    // Creates the VIDEO directory on first use so copyFile has a folder to write
                    // into.
                    if (!destinationFile.getParentFile().exists()) {
                        destinationFile.getParentFile().mkdirs();
                    }
                    FileUtil.copyFile(new File(path), destinationFile, Boolean.TRUE);
                    // The collected paths point at the copies, not at the original clip files.
                    imgList.add(myAudioDir + videoStorageName);
                }
                RecordSender.getInstance().publishRecord(self, 4, "", imgList);
                ToastUtil.show("已保存");
                MultiVideoEditPublishAct.this.dismissTipDelayed();
            }
        });
    }

    /**
     * Posts the two close actions on eventBus so their subscribers can react, then finishes.
     * publishVideos calls this from its worker thread once every post is queued.
     */
    protected void finishWithBroadcast() {
        MultiVideoEditPublishAct.this.dismissTipDelayed();
        eventBus.post(new Intent("FaceChatCameraActivity_INTENT_FINISH"));
        eventBus.post(new Intent("MultiVideoEditPublishAct_INTENT_CLOSE_VIEW"));
        finish();

    }

    protected void initTopbar() {
        topbar = findViewById(R.id.topbar);
        // Clears area 4 and puts a 52x25 dp centred "发布" text button there with a 10 dp right
        // margin. The button sets no click listener of its own; topbarclicklistener maps
        // right-area clicks to publishVideos.
        RelativeLayout rightArea = topbar.getArea(4);
        rightArea.removeAllViews();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView subBtn = new TextView(this);
        subBtn.setText("发布");
        subBtn.setTextColor(self.getResources().getColor(R.color.white));
        subBtn.setBackgroundResource(R.drawable.cus_rect_9b69fd_to_6a70f8_radius25_right_area);
        subBtn.setGravity(Gravity.CENTER);
        subBtn.setHeight(ScreenUtil.dp2px(this, 25));
        subBtn.setWidth(ScreenUtil.dp2px(this, 52));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.setMargins(0, 0, ScreenUtil.dp2px(this, 10), 0);
        subBtn.setLayoutParams(lp);
        rightArea.addView(subBtn);
        topbar.setTitle("编辑");
        topbar.setmListener(new topbarclicklistener());
    }

    protected void publishVideos() {
        // The waiting indicator shown here is dismissed in finishWithBroadcast. The work runs on a
        // new thread because each selected clip needs a frame grab and a thumbnail file written to
        // disk.
        showWaiting();
        //启动后台上传任务
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < videoItems.size(); i++) {
                    VideoItem videoItem = videoItems.get(i);
                    // Unselected clips are skipped. If none are selected, nothing is queued but
                    // the screen still closes.
                    if (!videoItem.selected)
                        continue;
                    MediaResource mediaResource = new MediaResource();
                    // Rounds duration/1000 half up to whole seconds: 2499 gives 2 and 2500 gives
                    // 3.
                    mediaResource.setFileTime(videoItem.duration % 1000 >= 500 ? videoItem.duration / 1000 + 1 : videoItem.duration / 1000);
                    mediaResource.setFilePath(videoItem.path);
                    mediaResource.setFileType(5);
                    // The thumbnail is written next to the clip: "/x/rec_0.mp4" becomes
                    // "/x/rec_0_thumb.jpg", dropping everything after the last dot.
                    String fileImagePath = videoItem.path.substring(0, videoItem.path.lastIndexOf(".")) + "_thumb.jpg";
                    MediaUploadHandler.saveBitmap(fileImagePath, BitmapUtils.getVideoFrame(videoItem.path));
                    mediaResource.setFileImagePath(fileImagePath);
                    ArrayList<MediaResource> mediaList = new ArrayList<>();
                    mediaList.add(mediaResource);
                    // Each selected clip becomes its own post carrying the same caption, home id,
                    // chat id, privacy and show flag. generateUidStr runs after every field is set
                    // and just before the post is queued.
                    AldeRioPostInfo bean = new AldeRioPostInfo();
                    bean.setHomeId(homeId);
                    bean.setHomePrivacy(privacy);
                    bean.setSingleChatId(singleChatId);
                    bean.setSender(BaseApplication.getInstance().getContact2());
                    bean.setCtime(System.currentTimeMillis());
                    bean.setLocalFilePath(videoItem.path);
                    bean.setMediaList(mediaList);
                    bean.setAid(BaseApplication.getInstance().getUserId());
                    bean.setShowFlagNew(showFlag);
                    if (contentEdit != null) {
                        bean.setContent(contentEdit.getText().toString().trim());
                    }
                    bean.generateUidStr();
                    UploadInBackgroundController.getInstance().enqueue(bean);
                }
                // Runs after the loop, so the close actions go out only once all posts are queued.
                finishWithBroadcast();
            }
        }.start();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            homeId = bundle.getLong("KEY_HOME_ID");
            singleChatId = bundle.getLong("KEY_TOAID");
            privacy = bundle.getInt("KEY_PRIVACY");
            showFlag = bundle.getInt("KEY_TALK_CHANNEL");
            // KEY_VIDEOS_PATH names the base file. Numbered clips next to it are probed first.
            String videoPath = bundle.getString("KEY_VIDEOS_PATH", "");
            long videoTime = bundle.getLong("KEY_VIDEOS_FILE_TIME");

            ArrayList<String> finalVideoPathList = new ArrayList<>();
            ArrayList<Long> finalVideoTimeList = new ArrayList<>();
            boolean isFileExist = false;
            int index = 0;
            while (true) {
                // Probes "_0", "_1" and so on in order and stops at the first missing index. For
                // example, with "/x/rec.mp4" and rec_0 and rec_1 present, two clips are found and
                // rec_2 ends the loop, and any clip after a gap is ignored. replace swaps every
                // ".mp4" in the path, not only the extension.
                String videoPathTemp = videoPath.replace(".mp4", "_" + index + ".mp4");
                File videoFile = new File(videoPathTemp);
                ToastUtil.log("multiVideoPublish", "path -- " + videoFile.getAbsolutePath() + " size -- " + videoFile.length());
                if (videoFile.exists()) {
                    isFileExist = true;
                    finalVideoPathList.add(videoPathTemp);
                    // Each numbered clip's duration is read from its file; KEY_VIDEOS_FILE_TIME is
                    // used only in the fallback below.
                    long videoTimeTemp = FileCheckUtil.getVideoDuration(videoPathTemp);
                    finalVideoTimeList.add(videoTimeTemp);
                } else {
                    break;
                }
                index++;
            }
            // When no numbered clip exists, the base path becomes the single clip with the passed
            // duration; that file's existence is not checked here.
            if (!isFileExist) {
                finalVideoPathList.add(videoPath);
                finalVideoTimeList.add(videoTime);
            }

            for (int i = 0; i < finalVideoPathList.size(); i++) {
                VideoItem videoItem = new VideoItem();
                videoItem.path = finalVideoPathList.get(i);
                videoItem.thumbnail = null;
                videoItem.duration = finalVideoTimeList.get(i);
                // Every clip starts out selected.
                videoItem.selected = true;
                videoItems.add(videoItem);
            }
            //提取缩略图
            new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < videoItems.size(); i++) {
                        VideoItem videoItem = videoItems.get(i);
                        videoItem.thumbnail = BitmapUtils.getVideoThumbnail(videoItem.path, ScreenUtil.dp2px(self, 100), ScreenUtil.dp2px(self, 100));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * new Handler() binds to the looper of the thread constructing the activity, which is the main
     * thread for an Android activity, so posted refreshes run on the UI thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * One clip: file path, thumbnail (null until the background thread sets it), duration in
     * milliseconds and whether it will be published.
     */
    protected class VideoItem {
        String path;
        Bitmap thumbnail;
        long duration;
        boolean selected = true;
    }

    protected class MyAdapter extends BaseQuickAdapter<VideoItem, BaseViewHolder> {

        public MyAdapter(List<VideoItem> data) {
            super(R.layout.item_multi_video_edit_publish, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final VideoItem item) {
            ImageView imageView = helper.getView(R.id.img);
            Bitmap bitmap = item.thumbnail;
            // A gray placeholder is shown until the clip's thumbnail has been extracted.
            if (bitmap == null) {
                imageView.setImageResource(R.drawable.cus_gray_f4f4f4_radius_0dp);
            } else {
                imageView.setImageBitmap(bitmap);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap flips the flag and redraws the whole grid. publishVideos reads the
                    // flag; the save button does not.
                    item.selected = !item.selected;
                    MyAdapter.this.notifyDataSetChanged();
                }
            });
            ImageView selectView = helper.getView(R.id.iv_select);
            if (item.selected) {
                selectView.setImageResource(R.drawable.cb_public_checked);
            } else {
                selectView.setImageResource(R.drawable.cb_public_unchecked);
            }
            TextView tv_time = helper.getView(R.id.time);
            // Shows whole seconds as m:ss, truncating the remainder: 65999 gives 65 s and shows
            // 1:05, 9000 shows 0:09. Minutes are not capped, so 3700000 shows 61:40.
            int sec = (int) (item.duration / 1000);
            int min = 0;
            while (sec >= 60) {
                sec = sec - 60;
                min++;
            }
            if (sec < 10) {
                tv_time.setText(min + ":" + "0" + sec);
            } else {
                tv_time.setText(min + ":" + sec + "");
            }
        }
    }

    /**
     * The right area publishes, the left area closes without posting anything, and title taps do
     * nothing.
     */
    private class topbarclicklistener implements Topbar.TopbarListener {
        @Override
        public void onRightAreaClick(View view) {
            publishVideos();
        }

        @Override
        public void onLeftAreaClick(View view) {
            finish();
        }

        @Override
        public void onTitleAreaClick(View view) {

        }
    }
}
