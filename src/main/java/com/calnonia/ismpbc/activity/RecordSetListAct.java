/*
 * Shows a saved chat record set, a bundle of forwarded messages, from a JSON that
 * ChatSummaryHelper holds in a cache. bindViews parses that JSON into recordList, and the
 * RecyclerView adapter then draws each row by its file type. Voice rows play through
 * VoiceRecorder, which first downloads the file when there is no local copy. While a voice plays,
 * a handler loop ticks every 50 ms and raises playProgress; once the value passes audioDuration,
 * the loop clears the playing state. playingPosition, isPlaying and playProgress are shared by
 * togglePlayback, the handler, onPause and the adapter, and the adapter reads them to start or
 * stop each voice icon's animation.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.chat.ClientJsonBuilder;
import app.chat.ImagePreviewHelper;
import app.chat.VoiceTranslator;
import app.config.ServerUrls;
import app.chat2.FavoriteManager;
import app.handler.MessageHandler;
import com.calnonia.util.ToastUtil;
import app.voice.VoiceRecorder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.ChatSummaryHelper;
import com.calnonia.ismpbc.view.CusRecordSetView;
import com.calnonia.ismpbc.view.CusUrlCardView;
import com.calnonia.ismpbc.view.IMSendFileLayout;
import com.calnonia.plugin.im.CusMapView;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordSetListAct extends BaseActivity {
    private Topbar topbar;
    private RecyclerView recyclerView;
    private RecordListAdapter recordAdapter;
    // 聊天记录集列表
    private ArrayList<ChatSummaryHelper.ChatMessageInfo> recordList = new ArrayList<>();
    private String title; // 聊天记录集名称
    private int fromType; // 来自哪里 10 我的收藏
    private long collectId; // 收藏ID
    private MessageHandler messageHandler;
    // 正在播放音频的索引
    private int playingPosition;
    // 是否正在播放音频
    private boolean isPlaying;
    // 当前音频播放的进度
    private int playProgress;
    // 单条语音最长时间 秒
    protected float maxVoiceDuration = 600;
    // 音频播放器
    protected VoiceRecorder audioPlayer;
    // 当前播放音频的时常
    private int audioDuration;
    private ListMenuDialog actionDialog = null;

    /**
     * Only ever posted with postDelayed and removed with removeCallbacks, so run() executes on the
     * handler's thread and just sends message 1010, which performs one progress tick.
     */
    Thread progressRunnable = new Thread() {
        @Override
        public void run() {
            messageHandler.sendEmptyMessage(1010);
            super.run();
        }
    };

    @Override
    protected int getLayoutId2() {
        return R.layout.act_record_set_list;
    }

    /**
     * Turns every record into a MediaResource that carries the sender, file fields and content,
     * then hands the list to FavoriteManager.collectMedia for the current user. Both callbacks
     * only dismiss the waiting tip, so the user sees no result message here.
     */
    private void shareRecordSet() {
        showWaiting();
        List<MediaResource> mediaList = new ArrayList<>();
        for (ChatSummaryHelper.ChatMessageInfo item : recordList) {
            MediaResource mediaResource = new MediaResource();
            mediaResource.setFromPersonAid(item.getSenderAid());
            mediaResource.setFromPersonName(item.getSenderName());
            mediaResource.setFromPersonLogo(item.getSenderLogo());
            mediaResource.setFileType(item.getFileType());
            mediaResource.setFileTime(item.getFileTime());
            mediaResource.setFilePath(item.getFilePath());
            mediaResource.setFileImagePath(item.getFileImagePath());
            // Content defaults to the message text; types 8 and 15 below replace it.
            mediaResource.setContent(item.getMsg());
            // Location records keep their coordinates in msg, or in extJson when msg is empty,
            // which is the same rule the adapter uses to draw them.
            if (item.getFileType() == 8) {
                if (StringUtil.isNotEmpty(item.getMsg())) {
                    mediaResource.setContent(item.getMsg());
                } else {
                    mediaResource.setContent(item.getExtJson());
                }
            } else if (item.getFileType() == 15) {
                try {
                    JSONObject recordSetObj = new JSONObject();
                    recordSetObj.put("recordSet", item.getExtJson());
                    JSONObject content = new JSONObject();
                    content.put("clientJson", recordSetObj);
                    mediaResource.setContent(content.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mediaList.add(mediaResource);
        }

        FavoriteManager.getInstance().collectMedia(self, GroupApplication.getInstance2().getUserId(), mediaList,
                new FavoriteManager.FavoriteCallback() {
                    @Override
                    public void onSuccess() {
                        dismissTipDelayed();
                    }

                    @Override
                    public void onFailure() {
                        dismissTipDelayed();
                    }
                });
    }

    /**
     * On failure the waiting tip is dismissed and the server message is shown. On success the menu
     * closes, an ACTION_DELETE_COLLECT intent with type 5 and the activity's collectId field is
     * posted on the event bus, and the activity finishes.
     */
    private void deleteCollect(long collectId) {
        showWaiting();
        AldeRioApi.deleteCollect(collectId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTipDelayed();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissTipDelayed();
                if (actionDialog != null && actionDialog.isShowing()) {
                    actionDialog.dismiss();
                }
                Intent intent = new Intent("com.calnonia.action.ACTION_DELETE_COLLECT");
                intent.putExtra("type", 5);
                intent.putExtra("id", RecordSetListAct.this.collectId);
                eventBus.post(intent);
                finish();
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        // Parsing has to run before initTopbar because it fills title. If parsing fails, the
        // activity finishes before the list, the handler and the player are created.
        if (!parseRecordSet()) {
            ToastUtil.show("聊天记录解析失败");
            finish();
            return;
        }
        // A "from" value of 10 or 11 turns on the top bar menu; when the extra is absent it
        // defaults to 0, which shows no menu.
        fromType = getIntent().getIntExtra("from", 0);
        collectId = getIntent().getLongExtra("collectId", 0);
        initTopbar();
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        recordAdapter = new RecordListAdapter(recordList);
        recyclerView.setAdapter(recordAdapter);
        initMessageHandler();
        audioPlayer = new VoiceRecorder(self);
    }

    /**
     * Message 1011 shows the result of a voice download, where code > 0 counts as success. Message
     * 1010 is one playback tick, sent by progressRunnable.
     */
    private void initMessageHandler() {
        messageHandler = new MessageHandler<>(self, new MessageHandler.Callback() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1011:
                        int code = (Integer) msg.obj;
                        if (code > 0) {
                            Toast.makeText(self, "下载成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(self, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1010:
                        // Each tick adds 50 and posts itself again. Example: with audioDuration
                        // 200 and a start value of 50, the ticks raise it to 100, 150, 200 and
                        // 250, and the fifth tick finds 250 > 200, clears the playing state and
                        // refreshes the list so the animation stops.
                        if (playProgress <= audioDuration) {
                            playProgress = playProgress + 50;
                            messageHandler.postDelayed(progressRunnable, 50);
                        } else {
                            playProgress = 0;
                            playingPosition = -1;
                            isPlaying = false;
                            recordAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        // For 10 and 11 a right menu button is added. The title is the fixed favorites title for
        // 10, and the record set's own title otherwise.
        if (fromType == 10 || fromType == 11) {
            topbar.setTitleAndButtons((fromType == 10 ? "我的收藏" : title), true, false, true);
            topbar.setRightImage(R.drawable.top_point_menu, 4);
        } else {
            topbar.setTitleAndButtons(title, true, false, false);
        }
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                showActionMenu();
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    /**
     * Reads clientJson.recordSet from the cached JSON; it may be a JSON object or a Base64 string
     * of one. A missing clientJson throws inside the try, so it returns false, and so does a
     * missing cache or text that won't parse. A record set with no recordList still returns true
     * and leaves the list empty.
     */
    private boolean parseRecordSet() {
        try {
            JSONObject json = ChatSummaryHelper.takeCachedJson();
            if (json == null)
                return false;
            JSONObject clientJson = json.optJSONObject("clientJson");
            JSONObject recordSet = clientJson.optJSONObject("recordSet");
            if (recordSet == null) {
                String recordSetB64 = clientJson.optString("recordSet");
                // Turns the URL-safe Base64 alphabet ('_' and '-') back into the standard one ('/'
                // and '+') before decoding. replaceAll takes regular expressions, so "\\+" yields
                // a literal '+'.
                recordSetB64 = recordSetB64.replaceAll("_", "/");
                recordSetB64 = recordSetB64.replaceAll("-", "\\+");
                recordSet = new JSONObject(StringUtil.decodeBase64(recordSetB64));
            }
            title = recordSet.optString("title");
            JSONArray msgArray = recordSet.optJSONArray("recordList");
            if (msgArray != null && msgArray.length() > 0) {
                for (int i = 0; i < msgArray.length(); i++) {
                    JSONObject msg = msgArray.optJSONObject(i);
                    ChatSummaryHelper.ChatMessageInfo message = new ChatSummaryHelper.ChatMessageInfo(msg);
                    recordList.add(message);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * If voicePath is empty or points to no file, it downloads the remote path on a new thread
     * into the user's AUDIO folder under a timestamp name. On success it stores that path on the
     * message and runs afterDownload on the UI thread, unless the activity is finishing. A failure
     * code sends message 1011, and exceptions are dropped without notice. When the file already
     * exists, afterGet runs at once on the caller's thread.
     */
    protected void downloadAudio(ChatSummaryHelper.ChatMessageInfo message, int position, String voicePath, Runnable afterGet, Runnable afterDownload) {
        if (!StringUtil.isNotEmpty(voicePath) || !new File(voicePath).exists()) {
            // 启动一个线程从网络上下载语音文件
            String audioPath = null;
            if (!TextUtils.isEmpty(message.getFilePath())) {
                audioPath = message.getFilePath();
            } else {
                Toast.makeText(self, "获取语音文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            final String finalAudioPath = audioPath;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String savePath = StoragePaths.getUserDir("AUDIO")
                                + File.separator + System.currentTimeMillis()
                                + ".amr";
                        int code = FileUtil.downloadFile(
                                ImageUrlUtil.getDownloadUrl(finalAudioPath),
                                savePath);
                        // Only a positive code from downloadFile counts as a successful download.
                        if (code > 0) {
                            message.setLocalPath(savePath);
                            if (!self.isFinishing() && afterDownload != null) {
                                self.runOnUiThread(afterDownload);
                            }
                        } else
                            Message.obtain(messageHandler, 1011, code).sendToTarget();
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else {
            if (afterGet != null) {
                afterGet.run();
            }
        }
    }

    /**
     * Without the storage permission it only asks for it and returns, so the user has to tap
     * again. audioDuration is set before any download so the tick loop has its limit. After a
     * download, afterDownload calls this method again with the new local path; the file then
     * exists and afterGet runs.
     */
    protected void togglePlayback(final ChatSummaryHelper.ChatMessageInfo message, final int position, final String voicePath, final int source) {
        if (!hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
        } else {
            audioDuration = message.getFileTime();
            downloadAudio(message, position, voicePath, new Runnable() {
                @Override
                public void run() {
                    // There are three cases: a tap on the playing row stops it; a tap on another
                    // row stops the current voice and starts the new one from 0; when nothing
                    // plays, playback starts with progress already at 50.
                    if (isPlaying) {
                        if (playingPosition == position) {
                            // 执行暂停操作
                            audioPlayer.stopPlayback();
                            playingPosition = -1;
                            isPlaying = false;
                            // Removing the pending tick ends the handler loop; otherwise it would
                            // keep counting a voice that has stopped.
                            messageHandler.removeCallbacks(progressRunnable);
                            playProgress = 0;
                        } else {
                            messageHandler.removeCallbacks(progressRunnable);
                            // 先暂停正在播放的语音
                            audioPlayer.stopPlayback();
                            playingPosition = position;
                            playProgress = 0;
                            // 再开始另一个语音播放
                            audioPlayer.startPlayback(voicePath, source);
                            messageHandler.postDelayed(progressRunnable, 50);
                        }
                    } else {
                        // 开始播放新的语音
                        playingPosition = position;
                        isPlaying = true;
                        // 立即去尝试播放新的语音并开始记录语音的时长
                        playProgress = 50;
                        audioPlayer.startPlayback(voicePath, source);
                        // 开始递增语音的时长
                        messageHandler.postDelayed(progressRunnable, 50);
                    }
                    // The refresh lets the adapter restart or reset each row's voice animation to
                    // match the new state.
                    recordAdapter.notifyDataSetChanged();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The download thread set the local path just before it posted this runnable.
                    String voicePath = message.getLocalPath();
                    togglePlayback(message, position, voicePath, source);
                }
            });
        }
    }

    /**
     * Builds a new dialog with a single entry on each call: delete for favorites (10), collect for
     * all others. With only one entry, the selected position is not checked.
     */
    public void showActionMenu() {
        if (fromType == 10) {
            actionDialog = new ListMenuDialog(this, new String[]{"删除"});
        } else {
            actionDialog = new ListMenuDialog(this, new String[]{"收藏"});
        }
        actionDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                if (fromType == 10) {
                    deleteCollect(collectId);
                } else {
                    shareRecordSet();
                }
            }
        });
        if (actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.showDialog();
        }
    }

    /**
     * Stops any voice, clears the playing state, removes the pending tick so the 1010 loop ends,
     * and cancels VoiceTranslator work, so nothing keeps playing while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playProgress = 0;
        audioPlayer.stopPlayback();
        playingPosition = -1;
        isPlaying = false;
        recordAdapter.notifyDataSetChanged();
        messageHandler.removeCallbacks(progressRunnable);
        VoiceTranslator.getInstance().cancelAll();
    }

    /**
     * Draws the rows of recordList and reads the activity's playback fields to show the state of
     * each voice row.
     */
    private class RecordListAdapter extends BaseQuickAdapter<ChatSummaryHelper.ChatMessageInfo, BaseViewHolder> {

        public RecordListAdapter(List<ChatSummaryHelper.ChatMessageInfo> messageList) {
            super(R.layout.item_record_set_list, messageList);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ChatSummaryHelper.ChatMessageInfo item) {
            // 当前的位置脚标
            int pos = helper.getAdapterPosition();
            // 左侧 头像
            CircularImage ivAvatar = helper.getView(R.id.logo);
            Space space = helper.getView(R.id.space);
            // 上一个数据
            ChatSummaryHelper.ChatMessageInfo preItem = pos == 0 ? null : recordList.get(pos - 1);
            if (preItem != null && preItem.getSenderAid() == item.getSenderAid()) {
                // 如果是同一个人 隐藏头像和间隔
                ivAvatar.setVisibility(View.INVISIBLE);
                space.setVisibility(View.GONE);
            } else {
                // 加载头像
                ivAvatar.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().loadImage(self, ivAvatar, ImageUrlUtil.getLogoUrl(item.getSenderLogo()));
                // 不是第一个就显示间隔
                if (pos == 0) {
                    space.setVisibility(View.GONE);
                } else {
                    space.setVisibility(View.VISIBLE);
                }
            }

            // 右侧 时间
            TextView tvTime = helper.getView(R.id.time);
            tvTime.setText(DateUtil.formatSmartDate(item.getFromCreateTime()));
            // 右侧 名称
            TextView tvName = helper.getView(R.id.name);
            tvName.setText(item.getSenderName());
            // 右侧 布局

            int type = item.getFileType();
            // 块布局Text（文本 / 贴子 / 评论 / 脸聊精华）
            TextView text = helper.getView(R.id.text);
            // 块布局Image（图片）
            IMPictureParentLayout image = helper.getView(R.id.image);
            // 块布局RecordSet（聊天记录集）
            CusRecordSetView record_set = helper.getView(R.id.record_set);
            // 块布局VoiceLayout （语音）
            LinearLayout ll_voice = helper.getView(R.id.ll_voice);
            // 语音框
            RelativeLayout voice_frame = helper.getView(R.id.voice_frame);
            // 块布局ConstraintLayout （视频）
            ConstraintLayout constraintLayout = helper.getView(R.id.constraintLayout);
            // 块布局Location （位置）
            CusMapView cus_location = helper.getView(R.id.cus_location);
            // 块布局UrlCard（网页）
            CusUrlCardView url_card = helper.getView(R.id.url_card);
            // 块布局IMSendFileLayout （文件）
            IMSendFileLayout file = helper.getView(R.id.file);

            // Rows are recycled, so every content block is hidden first and then the switch shows
            // one. A type not listed below shows none of them.
            text.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            record_set.setVisibility(View.GONE);
            ll_voice.setVisibility(View.GONE);
            constraintLayout.setVisibility(View.GONE);
            cus_location.setVisibility(View.GONE);
            url_card.setVisibility(View.GONE);
            file.setVisibility(View.GONE);
            switch (type) {
                case 1: // 图片
                case 2:
                    image.setVisibility(View.VISIBLE);
                    ImageView imPictureView = image.getImPictureView();
                    ImMessageImageHelper.loadImageWithSize(mContext, imPictureView, image::setSize, item.getFilePath(), item.getFileImagePath(), item.getImageWidth(), item.getImageHeight());
                    imPictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取RecyclerView中view的坐标
                            int[] location = new int[2];
                            // The list's top on the screen and the top offset are passed so the
                            // preview can place the tapped image.
                            recyclerView.getLocationOnScreen(location);
                            ImagePreviewHelper.showImageListDefault(self, item.getFilePath(), item.getFileImagePath(), item.getImageWidth(), item.getImageHeight(), imPictureView, location[1], RecyclerViewUtil.getTopOffset(self));
                        }
                    });
                    break;
                case 33: // 帖子
                    text.setVisibility(View.VISIBLE);
                    text.setText("[帖子]");
                    break;
                case 4: // 视频
                case 5:
                    constraintLayout.setVisibility(View.VISIBLE);
                    TextView file_time = helper.getView(R.id.file_time);
                    file_time.setVisibility(View.VISIBLE);
                    long fileTime = item.getFileTime();
                    // Dividing by 1000 until the value is below 1000 gives whole seconds from a
                    // millisecond value, e.g. 15000 becomes 15, while values below 1000 stay as
                    // they are.
                    while (fileTime >= 1000) {
                        fileTime = fileTime / 1000;
                    }
                    file_time.setText(fileTime + "\"");
                    ImageView iv_video = helper.getView(R.id.iv_video);
                    String url = ImageUrlUtil.getFullUrl(item.getFileImagePath(), ServerUrls.domainUrl);
                    ImageLoader2.getInstance().loadImage(mContext, iv_video, url);
                    constraintLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openMediaPlayerSimple(self, ImageUrlUtil.getFullUrl(item.getFilePath(), ServerUrls.domainUrl), ImageUrlUtil.getFullUrl(item.getFileImagePath(), ServerUrls.domainUrl), "");
                        }
                    });
                    break;
                case 0: // 文字
                    text.setVisibility(View.VISIBLE);
                    text.setText(item.getMsg());
                    break;
                case 34: // 订阅号内容
                    text.setVisibility(View.VISIBLE);
                    text.setText("[订阅号内容]");
                    break;
                case 3: // 语音
                    ll_voice.setVisibility(View.VISIBLE);
                    TextView voice_time = helper.getView(R.id.voice_time);
                    ImageView imageView = helper.getView(R.id.voice_play);
                    fileTime = item.getFileTime();
                    while (fileTime >= 1000) {
                        fileTime = fileTime / 1000;
                    }
                    voice_time.setText(TimeFormatter.formatDuration(fileTime));
                    // 动态计算语音框的宽度
                    int width = (int) (((float) fileTime) / (maxVoiceDuration) * (((float) ScreenUtil.getScreenWidth(self)) - ScreenUtil.dp2px(self, 125)));
                    ViewGroup.LayoutParams frameParams = voice_frame.getLayoutParams();
                    frameParams.width = Math.max(ScreenUtil.dp2px(mContext, 50), width);
                    voice_frame.setLayoutParams(frameParams);
                    // togglePlayback is passed this same getPosition, so playingPosition matches
                    // the row that is playing.
                    if (isPlaying && playingPosition == helper.getPosition()) {
                        // 将ImageView转换为Drawable Animation
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                        if (!animationDrawable.isRunning()) {
                            // 播放动画
                            animationDrawable.start();
                        }
                    } else {
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    }
                    voice_frame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The local path may still be null here; downloadAudio then fetches
                            // the file before it plays.
                            togglePlayback(item, helper.getPosition(), item.getLocalPath(), VoiceRecorder.VOICE_CALL_STREAM);
                        }
                    });
                    break;
                case 35: // 分享订阅号
                    text.setVisibility(View.VISIBLE);
                    text.setText("[分享订阅号]");
                    break;
                case 7: // 客厅分享
                    text.setVisibility(View.VISIBLE);
                    text.setText("[客厅分享]");
                    break;
                case 10: // 发布动态
                    text.setVisibility(View.VISIBLE);
                    text.setText("[发布动态]");
                    break;
                case 8: // 位置
                    try {
                        cus_location.setVisibility(View.VISIBLE);
                        JSONObject json;
                        if (StringUtil.isNotEmpty(item.getMsg())) {
                            json = new JSONObject(item.getMsg());
                        } else {
                            json = new JSONObject(item.getExtJson());
                        }
                        double lat= json.optDouble("lat");
                        double lng= json.optDouble("lng");
                        String address = json.optString("location");
                        // The address is kept to one line with an ellipsis on a rounded shadow
                        // background.
                        cus_location.getTvAddress().setMaxLines(1);
                        cus_location.getTvAddress().setBackgroundResource(R.drawable.cus_shadow_round_corner_solid_bg_radius_7);
                        cus_location.getTvAddress().setEllipsize(TextUtils.TruncateAt.END);
                        cus_location.showLocation(lng, lat, address);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9: // 文件
                    file.setVisibility(View.VISIBLE);
                    file.setFileInfo(item.getMsg(), item.getFileSize(), item.getFilePath(), 0, false, item.getCreateTime());
                    file.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case 23: // 网页URL
                    url_card.setVisibility(View.VISIBLE);
                    url_card.setData(item.getExtJson());
                    // A tap opens the web article through an IM object that carries the current
                    // user, the sender and the card's extJson.
                    url_card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IM im = new IM();
                            im.setAccountId(BaseApplication.getInstance().getUserId());
                            im.setFromAccount(item.getSenderAid());
                            im.setExtJson(item.getExtJson());
                            ActivityNavigator.openWebArticle(mContext, im);
                        }
                    });
                    break;
                case 20:
                    text.setVisibility(View.VISIBLE);
                    text.setText(item.getMsg());
                    break;
                case 29: // 文章
                    text.setVisibility(View.VISIBLE);
                    text.setText("[文章]");
                    break;
                case 22: // 脸聊精华
                    text.setVisibility(View.VISIBLE);
                    text.setText("[脸聊精华]");
                    break;
                case 15: // 聊天记录集
                    record_set.setVisibility(View.VISIBLE);
                    // An extJson that already contains both "recordSet" and "clientJson" as text
                    // is used as it is; otherwise ClientJsonBuilder builds the wrapper. The click
                    // handler below applies the same test.
                    if (item.getExtJson().contains("recordSet") && item.getExtJson().contains("clientJson")) {
                        record_set.setData(item.getExtJson());
                    } else {
                        record_set.setData(ClientJsonBuilder.buildClientJson(item.getExtJson()));
                    }
                    record_set.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String extJson = "";
                            if (item.getExtJson().contains("recordSet") && item.getExtJson().contains("clientJson")) {
                                extJson = item.getExtJson();
                            } else {
                                extJson = ClientJsonBuilder.buildClientJson(item.getExtJson());
                            }
                            if (TextUtils.isEmpty(extJson)) {
                                return;
                            }
                            try {
                                // The JSON has to be cached before the new activity starts,
                                // because that instance reads it back in parseRecordSet; nested
                                // record sets open as a stack of these screens. An empty extJson
                                // opens nothing, and text that won't parse is only logged.
                                ChatSummaryHelper.cacheJson(new JSONObject(extJson));
                                Intent intent = new Intent(self, RecordSetListAct.class);
                                IntentUtil.startActivity(self, intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 30: // 评论
                    text.setVisibility(View.VISIBLE);
                    text.setText("[评论]");
                    break;
            }
        }
    }

}
