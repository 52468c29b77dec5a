/*
 * Comment bar for one message (an Rmsg) that sends text, picture and location comments and toggles
 * the message's praise. Every send path (onSendClicked, uploadPictures, sendLocation) goes through
 * sendMessage to doSendComment. doSendComment posts to AldeRioApi.addRmsgComment using the fields
 * set by bindRmsg, the quoted comment from bindComment and the state of the forward checkbox, and
 * a success clears the quote and the input. bindRmsg must run before the praise button is tapped
 * or anything is sent, because both read rmsg. The constructors cast the context to Activity, so
 * the view only works inside an Activity.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.CusMapView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.PermissionUtil;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.calnonia.util.ToastHelper;
import app.sync.MediaUploader;

public class CusBottomImBarView extends LinearLayout {
    private Activity activity;
    private BottomIMBar bottomBar;
    private Rmsg rmsg;
    private long topicId;
    private long rmsgId;
    /**
     * Sent with each comment. It starts as the value given to bindRmsg and becomes 1 once the user
     * accepts the sensitive-word warning, so the next send carries 1.
     */
    private int sensitiveFlag = 0;
    private boolean forwardChecked;
    private TextView tipView;
    private CheckBox forwardAndCommentBox;
    private RmsgComment rmsgComment;//被回复的评论，显示为引用

    public CusBottomImBarView(Context context) {
        super(context);
        // The cast throws ClassCastException when the view is created with a context that is not
        // an Activity.
        activity = (Activity) context;
        initView();
    }

    public CusBottomImBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initView();
    }

    private void refreshForChannel() {
        // Only channel id 9998 takes this branch. rmsg is read here, so this must not run before
        // bindRmsg stores it, which is why bindRmsg calls it last.
        if (rmsg.getChannelId() == 9998L)
            bottomBar.removeHeaderViews();
    }

    private void initView() {

        LayoutInflater.from(activity).inflate(R.layout.item_rmsg_desc_bottom_im_bar, this);
        bottomBar = (BottomIMBar) findViewById(R.id.bottom_bar);
        bottomBar.setClickable(true);
        bottomBar.setKeyboardLayoutListeningMode(true);
        bottomBar.initLocationWays();
        bottomBar.initSharePanels();
        bottomBar.setVisibility(View.VISIBLE);
        // The send listener reads the edit text, and the interrupter receives the picture action
        // code handled in onPictureInterrupt.
        bottomBar.setSendListener(view -> onSendClicked(view));
        bottomBar.setSendPicInterrupter(which -> onPictureInterrupt(which));
        bottomBar.getPraiseButton().setVisibility(View.VISIBLE);
        // The icon always starts unliked because no Rmsg is bound yet. bindRmsg does not update
        // it, so callers use showLikedIcon for a message that is already liked.
        showUnlikedIcon();
        bottomBar.getPraiseButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local like flag chooses the request. It is only flipped in the success
                // callbacks, so a failed request leaves both the icon and the flag as they were.
                if (rmsg.isLikeFlag()) {
                    unlikeRmsg();
                } else {
                    likeRmsg();
                }
            }
        });

        // Inflated without a parent and then handed to the bar as a header. tipView and the
        // checkbox are looked up in this header, not in the bar.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.item_bottom_im_bar_top_forward_and_comment, null);
        bottomBar.addHeaderView(headerView);
        tipView = headerView.findViewById(R.id.tip);
        forwardAndCommentBox = headerView.findViewById(R.id.forwardAndComment);
        forwardAndCommentBox.setOnCheckedChangeListener((buttonView, isChecked) -> onForwardCheckedChanged(buttonView, isChecked));
    }

    private Runnable createSendRunnable(String content, String mediaJO, String message) {
        return () -> doSendComment(content, mediaJO, message);
    }

    /**
     * Runs the send on the UI thread.
     * If the host is not a BaseActivity, nothing is sent at all.
     */
    private void sendMessage(String content, String mediaJO, String message) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).runOnUiThread(createSendRunnable(content, mediaJO, message));
        }
    }

    private void doSendComment(String content, String mediaJO, String ext) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting();
        }

        // 0 stands for no quoted comment, so the comment is posted at top level.
        long rcid = rmsgComment == null ? 0 : rmsgComment.getId();
        // The first argument is the sender's id only when the message has a home id above 0,
        // otherwise 0. topicId is the channel id from bindRmsg, and the forward checkbox becomes 1
        // or 0.
        AldeRioApi.addRmsgComment(rmsg.getHomeId() > 0 ? rmsg.getSender().getId() : 0, rmsgId, rcid, content, "", mediaJO, ext, topicId, sensitiveFlag, 0, forwardChecked ? 1 : 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailureDetail(Object resultFlag, String msg, String detailMsg) {
                // The marker must sit at index 1 or later to take the warning path; any other
                // detail falls back to showing msg.
                if (detailMsg.indexOf("sensitiveList") > 0) {
                    if (SensitiveWordChecker.showSensitiveWarning(activity, detailMsg)) {
                        // The comment is not resent here; the flag only affects the next time the
                        // user presses send.
                        sensitiveFlag = 1;
                    }
                } else {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showError(msg);
                    }
                }
            }

            // A failure without detail shows msg.
            @Override
            public void onFailure(Object resultFlag, String msg) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showError(msg);
                }
            }

            @Override
            public void onSuccess(Object resultFlag, JSONObject retJO) {
                // Posts an Intent carrying the update action on the default EventBus for any
                // subscriber to refresh.
                EventBus.getDefault().post(new Intent("EVENT_UPDATE_PAGE"));
                // optInt gives 0 when the key is absent, so the score view shows only for a
                // positive value from the server.
                int addActiveScore = retJO.optInt("addActiveScore");
                if (addActiveScore > 0) {
                    WidgetUtil.showFloatIntegralView(activity, addActiveScore);
                }
                // Drops the quote so that the next comment goes out with rcid 0 again.
                if (rmsgComment != null) {
                    bottomBar.hideQuote();
                    rmsgComment = null;
                }
                // The text, keyboard and panels are cleared only on success, so a failed send
                // keeps what the user typed.
                bottomBar.setEditString("");
                bottomBar.toggleSoftInput(false);
                bottomBar.hideAllPanels();

                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissTipDelayed();
                }
            }
        });
    }

    private void onSendClicked(View v) {
        String content = bottomBar.getEditString();
        // Empty input only shows a toast and sends nothing.
        if (StringUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入你的评论！");
        } else {
            // Plain text comments carry empty media and ext strings.
            String media2 = "";
            String ext = "";
            sendMessage(content, media2, ext);
        }
    }

    private void onPictureInterrupt(int which) {
        // Code 8001 opens the camera with request code 10003. Code 8002 opens the album, or only
        // asks for album permission when it is missing, so the user must tap again after granting
        // it.
        if (which == 8001) {
            ActivityNavigator.openCamera(activity, 0, 10003);
        }
        if (which == 8002) {
            if (PermissionUtil.hasAlbumPermission()) {
                PhotoPicker.getInstance().openAlbum(activity, false);
            } else {
                PermissionUtil.requestAlbumPermission();
            }
        }
    }

    private void onForwardCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored here and read when doSendComment builds the request, not when the box changes.
        forwardChecked = isChecked;
    }

    public void refreshBar() {
        if (null != bottomBar) {
            bottomBar.refresh();
        }
    }

    /**
     * channelId is kept as topicId for addRmsgComment, and sensitiveFlag replaces any value set by
     * an earlier warning.
     */
    public void bindRmsg(Rmsg rmsg, long channelId, long rmsgId, int sensitiveFlag) {
        this.rmsg = rmsg;
        this.topicId = channelId;
        this.rmsgId = rmsgId;
        this.sensitiveFlag = sensitiveFlag;
        refreshForChannel();
    }

    /**
     * Sends the request with rmsgId from bindRmsg. On success it swaps the icon, posts the update
     * event, shows any awarded score and sets the like flag, so the next tap unlikes.
     */
    protected void likeRmsg() {
        AldeRioApi.praiseRmsg(rmsgId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object resultFlag, String msg) {
                ToastHelper.show(msg);
            }

            @Override
            public void onSuccess(Object resultFlag, JSONObject retJO) {
                showLikedIcon();
                EventBus.getDefault().post(new Intent("EVENT_UPDATE_PAGE"));
                int addActiveScore = retJO.optInt("addActiveScore");
                if (addActiveScore > 0) {
                    WidgetUtil.showFloatIntegralView(activity, addActiveScore);
                }
                rmsg.setLikeFlag(true);
            }
        });
    }

    /**
     * Works like likeRmsg but without the score check; the flag is cleared only after the server
     * confirms.
     */
    protected void unlikeRmsg() {
        AldeRioApi.cancelPraiseRmsg(rmsgId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object resultFlag, String msg) {
                ToastHelper.show(msg);
            }

            @Override
            public void onSuccess(Object resultFlag, JSONObject retJO) {
                showUnlikedIcon();
                EventBus.getDefault().post(new Intent("EVENT_UPDATE_PAGE"));
                rmsg.setLikeFlag(false);
            }
        });
    }

    public void setTipText(String text) {
        tipView.setText(text);
    }

    public void showLikedIcon() {
        bottomBar.getPraiseButton().setImageResource(FeedPraiseHelper.getPraiseIcon(1));
    }

    public void showUnlikedIcon() {
        bottomBar.getPraiseButton().setImageResource(R.drawable.icon_active_praise_normal);
    }

    /**
     * Only hides the quote strip. rmsgComment stays set, so the next send still replies to that
     * comment.
     */
    public void clearInput() {
        bottomBar.hideQuote();
    }

    /**
     * Uploads one local image. Once the uploader reports success, the image is sent as a comment
     * with empty content and the returned list, as JSON, as its media.
     */
    public void uploadPictures(final String imagePath) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting();
        }
        MediaUploader mediaUploader = new MediaUploader();
        mediaUploader.setMediaCallback(new MediaUploader.UploadCallback() {

            @Override
            public void onSuccess(ArrayList<MediaResource> list) {
                // A null list sends nothing.
                if (list != null) {
                    String media = new Gson().toJson(list);
                    String content = "";
                    sendMessage(content, media, "");
                }

            }

            @Override
            public void onError() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showError("上传失败");
                }
            }

            @Override
            public void onProgress() {

            }
        });
        ArrayList<String> images = new ArrayList<>();
        images.add(imagePath);
        ArrayList<MediaResource> originalMedias = WidgetUtil.buildMediaResources(images);
        // Two upload paths are built with different second arguments and passed as the file path
        // and the thumbnail path.
        String fPath = ImageUrlUtil.buildUploadPath(1, 2, 1);
        String signThumb = ImageUrlUtil.buildUploadPath(1, 1, 1);
        // The upload starts only when the path is non-empty and the built list has at least one
        // entry.
        if (!TextUtils.isEmpty(imagePath)) {
            if (!originalMedias.isEmpty()) {
                mediaUploader.uploadMediaFiles(fPath, signThumb, originalMedias);
            }
        }
    }

    public void sendLocation(Intent data) {
        String title = data.getStringExtra("key_return_title2");
        // -180 is the default for a missing extra and is treated as no position. If either
        // coordinate equals -180, the error toast shows instead of a send.
        double latitude = data.getDoubleExtra("key_return_position_lat", -180);
        double longitude = data.getDoubleExtra("key_return_position_lng", -180);
        if (latitude != -180 && longitude != -180) {
            // Longitude is passed first in this call.
            String filePath = CusMapView.getMapImageUrl(longitude, latitude);
            ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
            MediaResource resource = new MediaResource();
            // The map is sent as a single media entry of file type 1 with a fixed size of
            // "360,300".
            resource.setFileType(1);
            resource.setFilePath(filePath);
            resource.setImageSize("360,300");
            mediaList.add(resource);
            String media = new Gson().toJson(mediaList);
            String content = "";

            // For title "A", lat 31.2 and lng 121.5, this yields the ext
            // {"location":{"location":"A","lng":121.5,"lat":31.2}}.
            JSONObject extFeed = new JSONObject();
            JSONObject extLocation = new JSONObject();
            try {
                extLocation.put("location", title);
                extLocation.put("lng", longitude);
                extLocation.put("lat", latitude);
                extFeed.put("location", extLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null title becomes "null" through string concatenation.
            content = "[位置]" + title;
            sendMessage(content, media, extFeed.toString());
        } else {
            ToastHelper.showWithContext(activity, "位置信息异常");
        }
    }

    /**
     * The selection is read on a fresh thread, which ends when it is done; each upload starts on
     * the UI thread, as it shows the waiting tip and its uploader answers on the thread that made it.
     */
    public void handlePictureResult(Intent data) {
        new Thread() {
            @Override
            public void run() {
                // A null Intent ends the thread without any action.
                if (data != null) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // The first item's path decides the branch for the whole selection.
                    if (StringUtils.isImagePath(selectList.get(0).getPath())) {
                        List<ImageBean> files = new ArrayList<>();
                        for (int i = 0; i < selectList.size(); i++) {
                            ImageBean imgBean = new ImageBean();
                            // The compressed file is used when the picker produced one.
                            if (selectList.get(i).getCompressPath() != null) {
                                imgBean.setPath(selectList.get(i).getCompressPath());
                            } else {
                                imgBean.setPath(selectList.get(i).getPath());
                            }
                            imgBean.setOriginalPic(!selectList.get(i).isCompressed());
                            files.add(imgBean);
                        }
                        for (int i = 0; i < files.size(); i++) {
                            if (!StringUtils.isEmpty(files.get(i).getPath())) {
                                // Copied to a local so that each lambda captures its own path;
                                // each image is uploaded and sent as its own comment.
                                String path = files.get(i).getPath();
                                activity.runOnUiThread(() -> uploadPictures(path));
                            }

                        }
                    } else if (selectList.get(0).getPath().endsWith(".mp4")) {
                        for (int i = 0; i < selectList.size(); i++) {
                            String videoPath = selectList.get(i).getPath();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Stores the comment to reply to and shows it as a quote. A null argument clears the reply
     * target but leaves any quote that is already shown.
     */
    public void bindComment(RmsgComment rc) {
        rmsgComment = rc;
        String content = "";
        String type = "";
        if (rc == null) return;

        // A media label is chosen only when the comment has no location and has media. The first
        // media's file type picks the label, and an unlisted type leaves it empty.
        if (!StringUtils.isNotEmpty(rc.getLocation())
                && rc.getMediaList() != null
                && rc.getMediaList().size() > 0) {
            MediaResource resource = rc.getMediaList().get(0);
            switch (resource.getFileType()) {
                case 1:
                    type = "[图片]";
                    break;
                case 8:
                    type = "[位置]";
                    break;
                case 3:
                    type = "[语音]";
                    break;
                case 5:
                    type = "[视频]";
                    break;
                case 15:
                    type = "[聊天记录]";
                    break;
            }
        }

        // Location present gives the text; otherwise a label wins over the text. For example, no
        // location, first media of type 3 and text "hi" make the quote show the sender name
        // followed by ": [语音]".
        if (StringUtils.isNotEmpty(rc.getLocation())) {
            content = rc.getContent();
        } else if (StringUtils.isNotEmpty(type)) {
            content = type;
        } else if (!TextUtils.isEmpty(rc.getContent())) {
            content = rc.getContent();
        }
        bottomBar.showQuote(rc.getSender().getName() + ": " + content, new BottomIMBar.QuoteCloseListener() {
            @Override
            public void onClose() {
                // Closing only hides the quote; rmsgComment stays set, as it does in clearInput.
                bottomBar.hideQuote();
            }
        });
    }
}
