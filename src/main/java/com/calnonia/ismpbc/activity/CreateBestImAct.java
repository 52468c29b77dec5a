/*
 * Shows the messages returned by ImMessageManager.getForwardableMessages as a read-only list and
 * publishes them as a highlight set for one group. readIntentArgs resolves the group info first.
 * bindViews then sorts the messages oldest first and binds them through BestImAdapter, whose
 * convert draws each message by item type and whose click handler opens previews, players or other
 * screens. Voice rows share playback state with the activity: the adapter's playingImId marks the
 * playing message, playVoice and ensureVoiceFile change it, and the VoiceRecorder callback clears
 * it. The top bar's right button calls publishBestIm, which sends the message ids and the typed
 * introduction to the server and closes the screen on success.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import analytics.Analytics;
import app.chat.ImagePreviewHelper;
import app.config.ServerUrls;
import com.calnonia.util.ToastUtil;
import app.voice.VoiceRecorder;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.MyGifMovieView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.imcache.helper.AppNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.ChatSummaryHelper;
import com.calnonia.ismpbc.view.CusMapViewForBestImList;
import com.calnonia.ismpbc.view.CusUrlCardView;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.IMPictureView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity holding the picked message list, the introduction input and the voice player; the group
 * id and info read from the intent are reused by every row for nicknames and navigation.
 */
public class CreateBestImAct extends BaseActivity {
    private Topbar topbar;
    private RecyclerView recyclerView;
    private BestImAdapter adapter;
    /**
     * Replaced in bindViews by the manager's list and sorted in place; publishBestIm reads the ids
     * from it in that sorted order.
     */
    private List<IM> imList = new ArrayList<>();
    private EditText introduceEdit;
    private TextView introduceCount;
    /**
     * Group id from the intent extra "homeId"; stays 0 when no extras arrive, and is sent with the
     * publish request and passed to the person and card screens.
     */
    private long homeId;
    private int homePrivacy;
    /**
     * Group info looked up in readIntentArgs; used only for the member nickname lookup in convert,
     * and null when no extras were given.
     */
    private AldeRioInfo homeInfo;
    /**
     * Screen y of the list, filled 500 ms after binding; until then it is 0, and image previews
     * receive 0 as the list top.
     */
    private int recyclerTop;

    @Override
    protected void readIntentArgs(Bundle args) {
        // A privacy value of 0 reads the group from AldeRioCache, any other value asks
        // AldeRioController.findInfo; both look up by the same homeId.
        if (args != null) {
            homePrivacy = args.getInt("homePrivacy");
            homeId = args.getLong("homeId");
            if (homePrivacy == 0) {
                homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
            } else {
                homeInfo = AldeRioController.getInstance().findInfo(homeId);
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_create_best_im;
    }

    @Override
    protected void bindViews(View contentView) {
        initTopbar();
        introduceCount = findViewById(R.id.tv_introduce_num);
        introduceEdit = findViewById(R.id.et_introduce);
        introduceEdit.setHint("这段精华很棒，不要错过哦~");
        introduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the characters left out of 500, counted on the trimmed text: "  hi "
                // leaves 498, and text longer than 500 characters shows a negative number.
                String msg = s.toString().trim();
                if (StringUtil.isEmpty(msg)) {
                    introduceCount.setText("500");
                } else {
                    int dx = 500 - msg.length();
                    introduceCount.setText(dx + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The returned list becomes the adapter's data; when it is empty the method stops here, so
        // the adapter, list setup and voice player are never created, which is why onPause and
        // onDestroy check voicePlayer for null.
        imList = ImMessageManager.getInstance().getForwardableMessages();
        if(imList.isEmpty()){
            ToastUtil.show("未选择精华消息");
            return;
        }
        // Orders by message date ascending so the oldest message comes first; equal dates compare
        // as 0 and keep their relative order, since Collections.sort is stable.
        Collections.sort(imList, new Comparator<IM>() {
            @Override
            public int compare(IM lhs, IM rhs) {
                if (lhs.getDate() > rhs.getDate()) {
                    return 1;
                } else if (lhs.getDate() < rhs.getDate()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        adapter = new BestImAdapter(imList);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);
        //控件已在屏幕之内时及时获取
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getLocationOnScreen fills x then y; only the y is kept, and it is later passed
                // to ImagePreviewHelper as the list top.
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                recyclerTop = location[1];
            }
        }, 500);

        // One player instance is shared by every voice row; its completion callback resets the
        // adapter's playing id.
        voicePlayer = new VoiceRecorder(self);
        voicePlayer.setCallback(new VoiceRecorder.RecordCallbackAdapter() {
            @Override
            public void onPlayComplete() {
                // Clearing playingImId and redrawing lets convert stop the animation on the row
                // that just finished.
                if (adapter != null) {
                    adapter.playingImId = 0;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Binds each IM to a layout chosen by its item type and attaches one click handler per row
     * that branches on the same type.
     */
    private class BestImAdapter extends BaseMultiItemQuickAdapter<IM, BaseViewHolder> {
        /**
         * 0 means no message is playing; set by playVoice and reset by the player's completion
         * callback.
         */
        private long playingImId;// 正在播放语音的IM id

        public BestImAdapter(List<IM> data) {
            super(data);
            // The layout key is the message's own getItemType value, so only the types registered
            // below get a layout; several types share one layout, for example 1, 4 and 5 all use
            // the image row.
            setMultiTypeDelegate(new MultiTypeDelegate<IM>() {
                @Override
                protected int getItemType(IM im) {
                    return im.getItemType();
                }
            });
            addItemType(0, R.layout.item_group_best_im_list_text);
            addItemType(1, R.layout.item_group_best_im_list_image);
            addItemType(2, R.layout.item_group_best_im_list_gif);
            addItemType(3, R.layout.item_group_best_im_list_voice);
            addItemType(4, R.layout.item_group_best_im_list_image);
            addItemType(5, R.layout.item_group_best_im_list_image);
            addItemType(6, R.layout.item_group_best_im_list_card);
            addItemType(10, R.layout.item_group_best_im_list_post_im);
            addItemType(8, R.layout.item_group_best_im_list_location);
            addItemType(15, R.layout.item_group_best_im_list_record_set);
            addItemType(23, R.layout.item_group_best_im_list_url_card);
        }

        @Override
        protected void convert(BaseViewHolder helper, final IM im) {
            // Every row layout must provide logo, name, public_comment_and_praise_frame and
            // best_im_award views; the comment frame and the award icon are always hidden on this
            // screen.
            CusPersonLogoView log = helper.getView(R.id.logo);
            TextView name = helper.getView(R.id.name);
            helper.getView(R.id.public_comment_and_praise_frame).setVisibility(View.GONE);
            ImageView bestImAward = helper.getView(R.id.best_im_award);
            bestImAward.setVisibility(View.GONE);
            final long fromAccount = im.getFromAccount();
            // With no sender contact attached, the avatar comes from the current user's stored
            // logo when the message is the user's own, otherwise from the logo saved on the
            // message.
            if (im.getSender() == null) {
                if (fromAccount == BaseApplication.getInstance().getUserId()) {
                    log.loadLogo(fromAccount, null, BaseApplication.getInstance().getLogo2()); // 载入头像
                } else {
                    // 载入头像
                    log.loadLogo(fromAccount, null, im.getFromAccountLogo());
                }
            } else {
                log.bindContact(im.getSender());
            }
            log.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the sender's page in the context of this group.
                    AppNavigator.openPersonPageFrom(self, fromAccount, homeId);
                }
            });
            // The group nickname wins; an empty result falls back to the account name carried by
            // the message.
            final String nickname = AldeRioController.getInstance().getMemberNicknameIn(homeInfo, fromAccount);
            name.setText(TextUtils.isEmpty(nickname) ? im.getFromAccountName() : nickname);
            switch (im.getItemType()) {
                //图片
                case 1:
                case 1001: {
                    IMPictureParentLayout chatPic = (IMPictureParentLayout) helper.getView(R.id.chat_pic);
                    IMPictureView imPic = chatPic.getImPictureView();
                    ImMessageImageHelper.showImage(self, imPic, im, chatPic);
                    TextView fileTime = helper.getView(R.id.file_time);
                    fileTime.setVisibility(View.GONE);
                }
                break;
                //视频
                case 4:
                case 5:
                case 1004:
                case 1005: {
                    TextView fileTime = helper.getView(R.id.file_time);
                    fileTime.setVisibility(View.VISIBLE);
                    // The duration here is in milliseconds: 125000 gives 125 seconds, split into 2
                    // minutes and 5 seconds, each padded and joined as min:sec; 0 or less hides
                    // the label.
                    long time = im.getFileTime();
                    if (time <= 0) {
                        fileTime.setVisibility(View.GONE);
                    } else {
                        int seconds = (int) (time / 1000);
                        int minutes = seconds / 60;
                        seconds = seconds % 60;
                        String min = DateUtil.padTwoDigits(minutes);
                        String sec = DateUtil.padTwoDigits(seconds);
                        fileTime.setText(min + ":" + sec);
                    }
                    IMPictureParentLayout chatPic = (IMPictureParentLayout) helper.getView(R.id.chat_pic);
                    // Returning here also skips the click listener setup at the end of convert for
                    // this row.
                    if (chatPic == null) {
                        return;
                    }
                    ImageLoader2.getInstance().loadImage(mContext,
                            chatPic.getImPictureView(), im.getFileImagePath());
                    helper.getView(R.id.video_play).setVisibility(View.VISIBLE);
                }
                break;
                //gif
                case 2:
                case 1002: {
                    try {
                        MyGifMovieView gifFrame = (MyGifMovieView) helper.getView(R.id.gif_frame);
                        try {
                            // Missing or malformed size data is swallowed so the GIF still loads
                            // without a preset size.
                            JSONObject imageSize = im.getExtJsonNode("clientJson", "imageSize", JSONObject.class);
                            int width = JsonUtil.getValue(imageSize, "width", Integer.class);
                            int height = JsonUtil.getValue(imageSize, "height", Integer.class);
                            gifFrame.setImageSize(width, height);
                        } catch (Exception e) {
                        }
                        final String url = ImageUrlUtil.toFullUrl(im.getFilePath());
                        String localPath = im.getTempFilePath();
                        File localFile = null;
                        if (!TextUtils.isEmpty(localPath)) {
                            localFile = new File(localPath);
                        }
                        // The temporary file is preferred when it is a local path that exists;
                        // otherwise the server path is turned into a full image URL.
                        if (ImageUrlUtil.isLocalPath(localPath) && localFile != null
                                && localFile.exists()) {
                            ImageLoader2.getInstance().loadImage(mContext, gifFrame, localPath);
                        } else {
                            ImageLoader2.getInstance().loadImage(mContext, gifFrame, ImageUrlUtil.toImageUrl(url));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 3:
                case 1003:
                    ImageView voicePlay = (ImageView) helper.getView(R.id.chat_voice_play);
                    TextView voiceContent = (TextView) helper.getView(R.id.chat_voice_content);
                    // A zero duration leaves the label as the layout set it.
                    if (im.getFileTime() != 0) {
                        long timeValue = im.getFileTime();
                        // Values above 60 are divided by 1000 with a floor of 1: 4500 gives 4, and
                        // 300 gives 0 and then 1; 60 or less is used as is.
                        if (timeValue > 60) {
                            timeValue = timeValue / 1000;
                            timeValue = Math.max(timeValue, 1);
                        }
                        voiceContent.setText(TimeFormatter.formatVoiceLength(timeValue));
                        voiceContent.setVisibility(View.VISIBLE);
                    }
                    // The play icon's drawable must be an AnimationDrawable. The playing row keeps
                    // its animation running; every other row is reset to the first frame and
                    // stopped after 200 ms.
                    final AnimationDrawable voicedrawable = (AnimationDrawable) voicePlay.getDrawable();
                    if (playingImId == im.getImId()) {
                        if (!voicedrawable.isRunning()) {
                            voicedrawable.start();
                        }
                    } else {
                        voicePlay.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voicedrawable.selectDrawable(0);
                                voicedrawable.stop();
                            }
                        }, 200);
                        voiceContent.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                case 1000: {
                    TextView text = (TextView) helper.getView(R.id.text);
                    text.setText(im.getMsg());

                }
                break;
                case 6:
                case 1006: {
                    // The card data comes from the ext JSON: name and logo from its
                    // friendProfileSimple object, socialId from the top level.
                    String extJson = im.getExtJson();
                    JSONObject friendProfileJson = JsonUtil.parseValue(extJson, "friendProfileSimple",
                            JSONObject.class);
                    String cardName = JsonUtil.getValue(friendProfileJson, "name", String.class);
                    String cardLogo = JsonUtil.getValue(friendProfileJson, "logo", String.class);
                    String socialId = JsonUtil.parseValue(extJson, "socialId", String.class);

                    ImageView logoView = (ImageView) helper.getView(R.id.card_logo);
                    ImageLoader2.getInstance().loadImage(self, logoView, ImageUrlUtil.toImageUrl(cardLogo));
                    TextView nameView = (TextView) helper.getView(R.id.card_name);
                    nameView.setText(cardName);
                    TextView socialIdView = (TextView) helper.getView(R.id.card_social_id);
                    socialIdView.setText(socialId);
                }
                break;
                // A post message: its feedJson is parsed into AldeRioPostInfo and only the first
                // media item is shown. Any exception in this block is swallowed, leaving the row
                // bound as far as it got.
                case 10: {
                    try {
                        CusUrlCardView urlCardView = helper.getView(R.id.url_card_view);
                        IMPictureParentLayout chatPic = (IMPictureParentLayout) helper.getView(R.id.chat_pic);
                        TextView fileTime = helper.getView(R.id.file_time);
                        fileTime.setVisibility(View.GONE);
                        MediaResource fileJson = null;
                        JSONObject feedJson = im.getExtJsonNode(null, "feedJson", JSONObject.class);
                        if (feedJson != null) {
                            AldeRioPostInfo postInfo = new AldeRioPostInfo(feedJson);
                            if (!postInfo.getMediaList().isEmpty()) {
                                fileJson = postInfo.getMediaList().get(0);
                            }
                        }
                        // URL-card posts show the card view built from the raw ext JSON and hide
                        // the picture.
                        if (im.isUrlCardType()) {
                            chatPic.setVisibility(View.GONE);
                            urlCardView.setVisibility(View.VISIBLE);
                            urlCardView.setData(im.getExtJson());
                        }else {
                            chatPic.setVisibility(View.VISIBLE);
                            urlCardView.setVisibility(View.GONE);
                            String imgSize = fileJson.getImageSize();
                            // The media paths are copied onto the IM itself, so the image helper
                            // and the click handler read them as they would for a plain image or
                            // video message.
                            im.setTempFilePath(fileJson.getFileLocalPath());
                            im.setFilePath(fileJson.getFilePath());
                            im.setFileImagePath(fileJson.getFilePath());
                            if (!TextUtils.isEmpty(imgSize)) {
                                try {
                                    JSONObject imageSizeJson = new JSONObject();
                                    // imageSize is a "width,height" string: "640,480" stores width
                                    // "640" and height "480" as strings; a string without a comma
                                    // throws and is ignored.
                                    imageSizeJson.put("width", imgSize.split(",")[0]);
                                    imageSizeJson.put("height", imgSize.split(",")[1]);
                                    im.addExtJsonNode("imageSize", imageSizeJson);
                                } catch (Exception e) {
                                }
                            }

                            // Types 1 and 2 draw as images, 4 and 5 as video with a duration
                            // label; any other type leaves the picture empty.
                            int fileType = fileJson.getFileType();
                            if (fileType == 1 || fileType == 2) {
                                IMPictureView imPic = chatPic.getImPictureView();
                                ImMessageImageHelper.showImage(self, imPic, im, chatPic);
                                fileTime.setVisibility(View.GONE);
                            } else if (fileType == 5 || fileType == 4) { // 视频
                                fileTime.setVisibility(View.VISIBLE);
                                long time = im.getFileTime();
                                if (time <= 0) {
                                    fileTime.setVisibility(View.GONE);
                                } else {
                                    // Unlike the plain video rows, the duration is taken as whole
                                    // seconds here: 125 becomes 2 minutes and 5 seconds.
                                    int seconds = (int) time;
                                    int minutes = seconds / 60;
                                    seconds = seconds % 60;
                                    String min = DateUtil.padTwoDigits(minutes);
                                    String sec = DateUtil.padTwoDigits(seconds);
                                    fileTime.setText(min + ":" + sec);
                                }
                                ImageLoader2.getInstance().loadImage(mContext,
                                        chatPic.getImPictureView(), im.getFileImagePath());
                                helper.getView(R.id.video_play).setVisibility(View.VISIBLE);
                            }
                        }

                    } catch (Exception e) {
                    }
                }
                break;
                case 8:
                case 1008: {
                    CusMapViewForBestImList mapView = helper
                            .getView(R.id.map);
                    // The message text is JSON holding lng, lat and location; the values are
                    // passed to showMap in that order, lng first.
                    String locationStr = im.getMsg();
                    double lat1 = JsonUtil.parseValue(locationStr, "lng", Double.class);
                    double lat2 = JsonUtil.parseValue(locationStr, "lat", Double.class);
                    String location = JsonUtil.parseValue(locationStr, "location", String.class);
                    mapView.showMap(lat1, lat2, location);
                }
                break;
                case 23:
                case 1023: {
                    // This card view takes the whole IM rather than its ext JSON.
                    CusUrlCardView urlCardView = helper.getView(R.id.url_card_view);
                    urlCardView.setData(im);
                }
                break;
            }
            final ViewGroup contentFrame = (ViewGroup) helper.getView(R.id.content_frame);
            // The click goes on the child at index 2 of content_frame, so every row layout must
            // keep its message body at that position.
            contentFrame.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Branches on the same item types as the binding above; types without a case
                    // do nothing on click.
                    switch (im.getItemType()) {
                        case 1:
                        case 1001:
                            IMPictureView imPic = ((IMPictureParentLayout) helper
                                    .getView(R.id.chat_pic)).getImPictureView();
                            ImagePreviewHelper.showImageMessage(self, im, imPic, recyclerTop, RecyclerViewUtil.getStatusBarHeight(self));
                            break;
                        case 10: {
                            MediaResource fileJson = null;
                            // Parses feedJson again at click time and tests the url-card type on
                            // the post, whereas convert tested it on the IM.
                            JSONObject feedJson = im.getExtJsonNode(null, "feedJson", JSONObject.class);
                            AldeRioPostInfo postInfo = new AldeRioPostInfo(feedJson);
                            if (!postInfo.getMediaList().isEmpty()) {
                                fileJson = postInfo.getMediaList().get(0);
                            }
                            if (postInfo.isUrlCardType()) {
                                // The post's ext JSON replaces the message's own before the
                                // article opens, so the web page receives the post's data.
                                im.setExtJson(postInfo.getExtJsonStr());
                                AppNavigator.openWebArticle(self, im);
                            }else {
                                String imgSize = fileJson.getImageSize();
                                im.setTempFilePath(fileJson.getFileLocalPath());
                                im.setFilePath(fileJson.getFilePath());
                                im.setFileImagePath(fileJson.getFilePath());
                                if (!TextUtils.isEmpty(imgSize)) {
                                    try {
                                        JSONObject imageSizeJson = new JSONObject();
                                        imageSizeJson.put("width", imgSize.split(",")[0]);
                                        imageSizeJson.put("height", imgSize.split(",")[1]);
                                        im.addExtJsonNode("imageSize", imageSizeJson);
                                    } catch (Exception e) {
                                    }
                                }
                                int fileType = fileJson.getFileType();
                                if (fileType == 1 || fileType == 2) {
                                    IMPictureView chatPic = ((IMPictureParentLayout) helper
                                            .getView(R.id.chat_pic)).getImPictureView();
                                    ImagePreviewHelper.showImageMessage(self, im, chatPic, recyclerTop, RecyclerViewUtil.getStatusBarHeight(self));
                                } else if (fileType == 5 || fileType == 4) {
                                    // The video opens with the full file URL on the server domain
                                    // and the full cover URL; the last argument is left empty.
                                    ActivityNavigator.openVideo(self, ImageUrlUtil.toFullUrlWithDomain(
                                            im.getFilePath(), ServerUrls.domainUrl),
                                            ImageUrlUtil.toFullUrl(im.getFileImagePath()), "");
                                }
                            }
                            break;
                        }
                        case 23:
                        case 1023:
                            AppNavigator.openWebArticle(self, im);
                            break;
                        case 8:
                        case 1008: {
                            // Here lat and lng are read by key through optDouble, so a missing key
                            // gives NaN rather than an exception; a malformed string is caught and
                            // only logged.
                            String locationStr = im.getMsg();
                            try {
                                JSONObject json = new JSONObject(locationStr);
                                double lat1 = json.optDouble("lat");
                                double lat2 = json.optDouble("lng");
                                String location = json.optString("location");
                                AppNavigator.openMapView(self, location, lat1, lat2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        case 1002: {
                            MyGifMovieView gifFrame1 = (MyGifMovieView) helper.getView(R.id.gif_frame);
                            ImagePreviewHelper.showImageMessage(self, im, gifFrame1, recyclerTop, RecyclerViewUtil.getStatusBarHeight(self));
                        }
                        break;
                        case 2: {
                            MyGifMovieView gifFrame = (MyGifMovieView) helper.getView(R.id.gif_frame);
                            ImagePreviewHelper.showImageMessage(self, im, gifFrame, recyclerTop, RecyclerViewUtil.getStatusBarHeight(self));
                            break;
                        }
                        case 3:
                        case 1003:
                            String path = im.getTempFilePath();
                            // The position is the adapter position minus the header rows, giving
                            // the index into the data list.
                            playVoice(im, helper.getAdapterPosition() - getHeaderLayoutCount(), path,
                                    VoiceRecorder.MUSIC_STREAM);
                            break;
                        case 4:
                        case 5:
                        case 1004:
                        case 1005:
                            ActivityNavigator.openVideo(self, ImageUrlUtil.toFullUrlWithDomain(
                                    im.getFilePath(), ServerUrls.domainUrl),
                                    ImageUrlUtil.toFullUrl(im.getFileImagePath()), "");
                            break;
                        case 6:
                        case 1006: {
                            JSONObject friendProfile = JsonUtil.parseValue(im.getExtJson(), "friendProfileSimple", JSONObject.class);
                            // aid is read from the same friendProfileSimple object that the card
                            // row displays.
                            long aid = JsonUtil.getValue(friendProfile, "aid", Long.class);
                            ActivityNavigator
                                    .openPersonCard(self, aid, homeId, "4");
                        }
                        break;
                        case 15:
                        case 1015: {
                            String extJson = im.getExtJson();
                            // An empty ext JSON ends the click without opening anything.
                            if (TextUtils.isEmpty(extJson)) {
                                return;
                            }
                            try {
                                JSONObject json = new JSONObject(extJson);
                                // The parsed JSON is handed to ChatSummaryHelper.cacheJson before
                                // RecordSetListAct starts with the extra from = 11; a parse error
                                // is logged and nothing opens.
                                ChatSummaryHelper.cacheJson(json);
                                Intent intent = new Intent(self, RecordSetListAct.class);
                                intent.putExtra("from", 11);
                                ActivityNavigator.startActivity(self, intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    }
                }
            });

        }
    }


    /**
     * Created in bindViews; null when the message list was empty.
     */
    protected VoiceRecorder voicePlayer;

    /**
     * Runs run at once when localPath names an existing file. Otherwise it downloads the IM's file
     * path on a new thread to ImDbHelper's voice path and, if bytes arrived and the activity is
     * not finishing, posts runIfDownLoaded to the UI thread; a message with no file path only
     * shows a toast.
     */
    protected void ensureVoiceFile(
            final IM im,
            final int position,
            final String localPath,
            final Runnable run,
            final Runnable runIfDownLoaded) {
        if (StringUtil.isNotEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                if (run != null) {
                    run.run();
                }
                return;
            }
        }
        if (TextUtils.isEmpty(im.getFilePath())) {
            ToastUtil.show("获取语音文件失败");
            return;
        }

        Thread downLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = im.getFilePath();
                    String timePath = ImDbHelper.getVoiceFilePath(im, false);
                    // The download result is read as a length: more than 0 counts as success,
                    // anything else shows the failure toast, and exceptions are swallowed.
                    int len = FileUtil.download(ImageUrlUtil.toFullUrl(url), timePath);
                    if (len > 0) {
                        if (!self.isFinishing()) {
                            if (runIfDownLoaded != null) {
                                self.runOnUiThread(runIfDownLoaded);
                            }
                        }
                    } else {
                        ToastUtil.show("获取语音文件失败");
                    }
                } catch (Exception e) {
                }
            }
        });
        downLoadThread.start();
    }

    /**
     * Without storage permission it only requests it and returns, so the user must tap again. The
     * first callback toggles playback on the existing file; the second re-enters playVoice with
     * the downloaded path, which now exists, so that second pass takes the first callback.
     */
    protected void playVoice(final IM im, final int position, final String path,
                             final int type) {
        if (!hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
            return;
        }
        ensureVoiceFile(im, position, path, new Runnable() {
            @Override
            public void run() {
                // Tapping the playing message stops it and clears the id; tapping another one
                // stops the current clip first and starts the new one. With 7 playing, a tap on 9
                // leaves 9 playing, and a second tap on 9 leaves 0.
                if (adapter.playingImId > 0) {
                    if (adapter.playingImId == im.getImId()) {
                        voicePlayer.stopPlayback();
                        adapter.playingImId = 0;
                    } else {
                        voicePlayer.stopPlayback();
                        adapter.playingImId = im.getImId();
                        voicePlayer.startPlayback(path, type);
                    }
                } else {
                    adapter.playingImId = im.getImId();
                    voicePlayer.startPlayback(path, type);
                }
                // Redraws every row so convert starts or stops each voice animation to match
                // playingImId.
                adapter.notifyDataSetChanged();

            }
        }, new Runnable() {
            @Override
            public void run() {
                String timePath = ImDbHelper.getVoiceFilePath(im, false);
                playVoice(im, position, timePath, type);
            }
        });
    }


    /**
     * Joins the non-zero message ids in list order with commas, then drops the last character: ids
     * 12, 0, 34 give "12,34," and then "12,34".
     */
    private void publishBestIm() {
        String imIds = "";
        for (int i = 0; i < imList.size(); i++) {
            long imId = imList.get(i).getImId();
            if (imId != 0) {
                imIds += imId + ",";
            }
        }
        imIds = StringUtil.removeLastChar(imIds);
        // The introduction is trimmed; an empty one is sent as an empty string.
        String reason = introduceEdit.getEditableText().toString().trim();

        if (TextUtils.isEmpty(reason)) {
            reason = "";
        }
        // The waiting tip stays up until one of the two callbacks dismisses it.
        showWaiting();
        AldeRioApi.createBestIm(homeId, imIds, reason, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object caller, String msg) {
                dismissTipDelayed();
                ToastUtil.show(msg);
            }

            @Override
            public void onSuccess(Object caller, JSONObject json) {
                // On success it records an analytics event and posts an edit-mode-close intent on
                // the event bus; one second later it posts a second intent named for
                // GroupBestImListFragment, dismisses the tip, shows a toast and closes the
                // activity.
                Analytics.getInstance().onEvent("clk_essencePublish_publish");
                eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_EDIT_MODE_CLOSE"));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new Intent("GroupBestImListFragment_GET_DATA_FROM_NET"));
                        dismissTipDelayed();
                        ToastUtil.show("创建成功");
                        finish();
                    }
                }, 1000);
            }
        });
    }


    /**
     * The right button, labelled 完成, publishes; back closes without publishing; center clicks do
     * nothing.
     */
    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setButtonsVisible(true, false, true);
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        topbar.setTitle("设置精华");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View rightView) {
                publishBestIm();
            }

            @Override
            public void onBackClick(View leftView) {
                finish();
            }

            @Override
            public void onCenterClick(View centerView) {
            }
        });

    }

    /**
     * Releases the player; the null check covers the early return in bindViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (voicePlayer != null) {
            voicePlayer.releasePlayer();
        }
    }

    /**
     * Playback stops whenever the activity is paused; the null check covers the early return in
     * bindViews.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
    }
}
