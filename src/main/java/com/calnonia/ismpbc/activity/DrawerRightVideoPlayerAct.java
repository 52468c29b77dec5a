/*
 * Plays a video using MediaPlayerActivity and overlays a panel of actions on it: back, delete the
 * newest record, mute and forward. bindViews runs the parent's binding first, then adds the
 * overlay, and attaches the click listeners last. While adding the overlay, the code builds a
 * thumbnail of the video and saves it on a background thread under a .jpg path derived from url;
 * that path travels with any forward. Forwarding has two stages: a click queues a transmit message
 * and opens a target picker with request code 22345, and onActivityResult builds and sends the
 * real message once a target comes back.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.RecordManager;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;
import message.MessageSender;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DrawerRightVideoPlayerAct extends MediaPlayerActivity {


    @Override
    protected void bindViews(View view) {
        // The parent binds its views first; the overlay then goes into sample_root, and the
        // listeners are attached after every view they look up is in place.
        super.bindViews(view);
        addPlayerCover();
        setupActions();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_play_for_home_video;
    }

    private void addPlayerCover() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_video_player_drawer_right, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The overlay fills the parent but leaves 40dp free at the bottom, converted to pixels for
        // the screen density.
        params.bottomMargin = ScreenUtil.dip2px(self, 40.0F);
        contentView.setLayoutParams(params);
        ((ViewGroup) findViewById(R.id.sample_root)).addView(contentView, 2);
        final Bitmap thumbnail = MediaUploadHandler.createVideoThumbnail(self, url, 150);
        imageUrl = url.substring(0, url.lastIndexOf(".")) + ".jpg";
        // The bitmap is written on a separate thread; thumbnail is final so the anonymous thread
        // can capture it.
        new Thread() {
            @Override
            public void run() {
                MediaUploadHandler.saveBitmap(imageUrl, thumbnail);
            }
        }.start();
        try {
            // Pauses the calling thread for 100 ms right after the save thread starts; the save
            // itself is not awaited.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setupActions() {
        View topbarView = findViewById(R.id.back);
        LinearLayout fromRightView = (LinearLayout) findViewById(R.id.ll_from_right);
        LinearLayout fromImView = (LinearLayout) findViewById(R.id.ll_from_im);
        // When fromAid equals -101, the top bar is hidden and the ll_from_im bar with its own back
        // and forward buttons is shown; any other value shows the top bar and the ll_from_right
        // panel.
        if (fromAid == -101) {
            topbarView.setVisibility(View.GONE);
            fromImView.setVisibility(View.VISIBLE);
            fromRightView.setVisibility(View.GONE);

            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.iv_transmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With RESULT_OK the caller receives a forward request.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            topbarView.setVisibility(View.VISIBLE);
            fromImView.setVisibility(View.GONE);
            fromRightView.setVisibility(View.VISIBLE);
        }
        topbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last element of the current user's record list is taken as the one to
                // delete; if the list is null or empty, nothing is posted and the screen stays
                // open.
                List<MyRecord> myRecordModels = RecordManager.getInstance()
                        .getRecordsForCurrentUser(self, "");
                if (myRecordModels != null && myRecordModels.size() > 0) {
                    Intent intent = new Intent("com.calnonia.action.ACTION_DELETE_ONE_MY_RECORD");
                    intent.putExtra("recordId", myRecordModels.get(myRecordModels.size() - 1).getId());
                    // The delete request is an Intent posted as an EventBus event, so only
                    // EventBus subscribers receive it; the activity closes after posting.
                    EventBus.getDefault().post(intent);
                    finish();
                }
            }
        });
        final ImageView soundOffView =  (ImageView) findViewById(R.id.iv_sound_off);
        soundOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the player manager's mute flag and mirrors the new state in the icon's
                // selected state and in isSilence, e.g. unmuted becomes mute true, selected true,
                // isSilence true.
                if (GSYVideoManager.instance().isNeedMute()) {
                    GSYVideoManager.instance().setNeedMute(false);
                    soundOffView.setSelected(false);
                    isSilence = false;
                } else {
                    GSYVideoManager.instance().setNeedMute(true);
                    soundOffView.setSelected(true);
                    isSilence = true;
                }
            }
        });

        findViewById(R.id.ll_transmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageUrlUtil.isLocalPath(url)) {
                    String filePath = url.replace("file://", "");
                    File file = new File(filePath);
                    if (file.length() >= 52428800L) {
                        showSizeLimitDialog();
                        return;
                    }
                }
                // Integer division: a fileTime of 299999 gives 299 and passes, while 300000 gives
                // 300 and shows the duration dialog.
                if (fileTime / 1000 >= 300L) {
                    showDurationLimitDialog();
                    return;
                }
                // Any earlier pending transmit data is cleared before this video is queued as a
                // transmit message with file type 5, its path and its thumbnail path.
                ImMessageManager.getInstance().clearTransmitData();
                ImMessageManager.getInstance().setTransmitting(true);
                IM imModel = new IM();
                imModel.setFileTime(fileTime);
                imModel.setFileType(5);
                imModel.setFilePath(url);
                imModel.setFileImagePath(imageUrl);
                ImMessageManager.getInstance().addTransmitMessage(imModel);
                Intent intent = new Intent(self, SelectTransmitTargetAct.class);
                // The request code 22345 must match the check in onActivityResult, where the
                // actual send happens.
                ActivityNavigator.startActivityForResult(self, intent, 22345);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, a cancel included, is ignored.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 22345) {
            // If an extra is missing, both the account and the room fall back to -1.
            long toAccountId = data.getLongExtra("toAccountId", -1);
            long roomId = data.getLongExtra("roomId", -1);
            IM imModel = new IM();
            imModel.setDate(System.currentTimeMillis());
            imModel.setStatus(0);
            imModel.setAccountId(BaseApplication.getInstance().getUserId());
            imModel.setFromAccount(BaseApplication.getInstance().getUserId());
            imModel.setToAccount(toAccountId);
            imModel.setImGroupId(roomId);
            imModel.setTopicId(0);
            imModel.setType(0);
            imModel.setFileTime(fileTime);
            imModel.setFileType(5);
            imModel.setFilePath(url);
            imModel.setFileImagePath(imageUrl);
            imModel.setNeedToUpload(true);
            // The thread id is looked up or created from the filled-in message, so the address
            // fields must be set before this call.
            imModel.setGroupId(ImThreadManager.getOrCreateThreadId(self, imModel, 0));
            // Hands the message to MessageSender with type 6, and needToUpload marks the file for
            // upload; the toast below appears at once, without waiting for a send result.
            MessageSender.getInstance().send(self, 6, imModel);

            ToastUtil.show("已转发");
        }
    }

    @Override
    public void showOptionsDialog() {
        super.showOptionsDialog();
     }
}
