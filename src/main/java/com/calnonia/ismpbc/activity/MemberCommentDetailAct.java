/*
 * Shows the detail page for one member comment: the commenter, an optional comment it replies to,
 * and the original content it was made on. readIntentArgs loads the PostComment, home id and
 * privacy from the extras and resolves homeInfo. bindViews relies on those fields when it fills
 * the header and target comment, then calls bindOriginContent. bindOriginContent picks exactly one
 * setup method, either from the origin IM message's file type or from the post info. That method
 * inflates a matching layout into the single ViewStub and wires its logo, name and click actions.
 * Voice messages also share voicePlayer and playingImId with playVoice, downloadVoiceFile and
 * updateVoicePlayState, which together toggle playback and its animation.
 */
package com.calnonia.ismpbc.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.ImagePreviewHelper;
import app.config.ServerUrls;
import com.calnonia.util.ToastUtil;
import app.voice.VoiceRecorder;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.MyGifMovieView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.ChatSummaryHelper;
import com.calnonia.ismpbc.view.CusBestImSetView;
import com.calnonia.ismpbc.view.CusMapViewForBestImList;
import com.calnonia.ismpbc.view.CusRecordSetView;
import com.calnonia.plugin.im.CusIMCardView;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;

import java.io.File;

import org.json.JSONObject;

/**
 * Activity built on BaseActivity hooks: getLayoutId2 supplies the page layout, readIntentArgs
 * fills the model fields and bindViews renders them. Every setup method looks up the sender in
 * homeInfo to decide the logo's role cover.
 */
public class MemberCommentDetailAct extends BaseActivity {
    /**
     * Comment being shown, deserialized from the extras; its origin IM or post info decides which
     * layout the stub receives.
     */
    private PostComment postComment;
    /**
     * Home the comment belongs to. Every membership lookup passes it, and its privacy and creator
     * id feed getLogoCoverType for each logo's role cover.
     */
    private AldeRioInfo homeInfo;
    private long homeId;
    /**
     * Read from the extras; the value 6 switches the homeInfo lookup from AldeRioCache to
     * AldeRioController.
     */
    private int homePrivacy;
    /**
     * Placeholder for the origin content. ViewStub.inflate replaces the stub in its parent and may
     * run only once, so a single setup method must run per page.
     */
    private ViewStub viewStub;
    /**
     * Created only by setupVoiceItem, so it stays null for every other content type; onDestroy
     * releases it when present.
     */
    protected VoiceRecorder voicePlayer;
    /**
     * IM id of the voice message now playing, with 0 meaning nothing plays. playVoice and the
     * completion callback write it, and updateVoicePlayState compares against it.
     */
    private long playingImId;


    /**
     * Renders a post of item type 993 with the sender's logo and name, then hands the post and
     * home to CusBestImSetView for the body.
     */
    private void setupBestImSetItem(final AldeRioPostInfo postInfo) {
        viewStub.setLayoutResource(R.layout.item_post_comment_detail_list_best_im_set);
        viewStub.inflate();
        CusPersonLogoView logo = (CusPersonLogoView) findViewById(R.id.logo);
        logo.bindContact(postInfo.getSender());
        // With no member record the logo keeps the plain contact binding and gets no role cover.
        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                postInfo.getSender().getAccountId());
        if (member != null) {
            logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sender's person page inside the post's home, not inside homeInfo.
                ActivityNavigator.openPersonPageFrom(self, postInfo.getSender().getAccountId(), postInfo.getHomeId());
            }
        });
        ((TextView) findViewById(R.id.name)).setText(
                postInfo.getSender().getNameConcernBackupConcernQuanNick(postInfo.getHomeId()));
        CusBestImSetView cusBestImSetView = (CusBestImSetView) findViewById(R.id.cus_best_im_set);
        cusBestImSetView.bind(postInfo, homeInfo);
    }

    //绑定趣聊动态信息
    private void setupFaceChatPostItem(final AldeRioPostInfo postInfo) {
        // Only the first media item of the post is previewed; any further items are ignored here.
        viewStub.setLayoutResource(R.layout.item_post_comment_detail_list_face_chat_post_info);
        viewStub.inflate();
        final ImageView videoView = (ImageView) findViewById(R.id.video);
        MediaResource mr = postInfo.getMediaList().isEmpty() ? null :
                postInfo.getMediaList().get(0);
        // An empty media list leaves a gray placeholder and returns early, so the logo, name, play
        // button and click frame stay unbound.
        if (mr == null) {
            videoView.setImageResource(R.color.gray);
            return;
        }

        CusPersonLogoView logo = (CusPersonLogoView) findViewById(R.id.logo);
        logo.bindContact(postInfo.getSender());
        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                postInfo.getSender().getAccountId());
        if (member != null) {
            logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, postInfo.getSender().getAccountId(), postInfo.getHomeId());
            }
        });
        ((TextView) findViewById(R.id.name)).setText(
                postInfo.getSender().getNameConcernBackupConcernQuanNick(postInfo.getHomeId()));
        // Prefers the cover image path for the thumbnail and falls back to the media file path
        // when there is none.
        String url = mr.getFileImagePath();
        if (TextUtils.isEmpty(url)) {
            url = mr.getFilePath();
        }
        ImageLoader2.getInstance().loadImage(self, videoView, ImageUrlUtil.resolveImageUrl(url));

        View playView = findViewById(R.id.play_btn);
        // The play button stays visible only for file types 4 and 5, the same pair the click
        // handler sends to a player instead of the image viewer.
        if (mr.getFileType() != 5 && mr.getFileType() != 4) {
            playView.setVisibility(View.GONE);
        }

        View click_frame = findViewById(R.id.click_frame);
        if (click_frame != null) {
            click_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the first media item at click time instead of reusing the one
                    // captured during binding.
                    MediaResource mr = postInfo.getMediaList().isEmpty() ? null :
                            postInfo.getMediaList().get(0);
                    if (mr == null) {
                        return;
                    }
                    String url = ImageUrlUtil.resolveFileUrl(mr.getFilePath(), ServerUrls.domainUrl);
                    if (mr.getFileType() == 5 || mr.getFileType() == 4) {
                        // Posts with mtype 4 go to the full video player with relative paths, the
                        // home id and the post itself. Other mtypes use the simple media player
                        // with the fully resolved URL.
                        if (postInfo.getMtype() == 4) {
                            ActivityNavigator.openVideoPlayer(self,
                                    ImageUrlUtil.toRelativePath(url),
                                    ImageUrlUtil.toRelativePath(mr.getFileImagePath()),
                                    postInfo.getHomeId(),
                                    postInfo, false);
                        } else {
                            IntentUtil.openMediaPlayerSimple(self,
                                    ImageUrlUtil.resolveFileUrl(mr.getFilePath(), ServerUrls.domainUrl),
                                    ImageUrlUtil.toRelativePath(mr.getFileImagePath()),
                                    "");
                        }
                    } else {
                        String imagePath = mr.getFilePath();
                        String size = mr.getImageSize();
                        // Width and height start at 0 so a null or malformed size string still
                        // reaches the preview.
                        int width = 0;
                        int height = 0;
                        // The size is "width,height": "720,1280" gives 720 and 1280. "720" alone
                        // sets width to 720 and then fails on index 1, leaving height 0. A null
                        // size throws at once and leaves both values 0.
                        try {
                            width = Integer.parseInt(size.split(",")[0]);
                            height = Integer.parseInt(size.split(",")[1]);
                        } catch (Exception e) {
                        }

                        // Opens the image viewer from videoView as the source view, offset by the
                        // status bar height.
                        ImagePreviewHelper.showImageListDefault(self, imagePath,
                                mr.getFileImagePath(),
                                width,
                                height, videoView, 0, RecyclerViewUtil.getStatusBarHeight(self));
                    }
                }
            });
        }
    }

    /**
     * Renders a shared contact card: the message sender's logo and name, then a card filled from
     * the friendProfileSimple object in the message's ext JSON.
     */
    private void setupCardItem(final IM m) {
        viewStub.setLayoutResource(R.layout.item_post_comment_detail_list_card);
        viewStub.inflate();
        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                m.getFromAccount());

        CusPersonLogoView logo = (CusPersonLogoView) findViewById(R.id.logo);
        // A known member binds the logo from its member record. An unknown sender falls back to
        // the account id and logo URL carried by the message.
        if (member != null) {
            logo.bindContact(member);
        } else {
            logo.loadLogo(m.getFromAccount(), null, m.getFromAccountLogo());
        }
        if (member != null) {
            logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, m.getFromAccount(), m.getImGroupId());
            }
        });
        ((TextView) findViewById(R.id.name)).setText(m.getFromAccountName());

        final CusIMCardView cusIMCardView = (CusIMCardView) findViewById(R.id.card_frame);
        cusIMCardView.setVisibility(View.VISIBLE);

        final String extJson = m.getExtJson();
        // friendProfileSimple holds the recommended person's name, logo and account id.
        final JSONObject friendProfileSimple = JsonUtil.parseJsonValue(extJson,
                "friendProfileSimple", JSONObject.class);

        String name = JsonUtil.getJsonField(friendProfileSimple, "name",
                String.class);
        String logoUrl = JsonUtil.getJsonField(friendProfileSimple, "logo",
                String.class);
        // aid is both the friend check key and the click target, so the card opens the recommended
        // person, not the sender.
        final long aid = (long) JsonUtil.getJsonField(friendProfileSimple, "aid",
                Long.class);
        String socialId = JsonUtil.parseJsonValue(extJson, "socialId", String.class);
        cusIMCardView.setNameView(name);
        // The social id is shown only when it is non-empty and aid is already a friend. Otherwise
        // it is cleared; for example, a card with a social id for a non-friend shows no id.
        if (!TextUtils.isEmpty(socialId)) {
            cusIMCardView.setIdView(socialId);
            //是否是好友
            if (!ContactHelper.isFriend(aid)) {
                cusIMCardView.setIdView("");
            }
        } else {
            cusIMCardView.setIdView("");
        }
        cusIMCardView.setLogo(logoUrl);
        cusIMCardView.setTitle("推荐好友");
        View click_frame = findViewById(R.id.click_frame);
        if (click_frame != null) {
            click_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the recommended account's page by aid without any home context.
                    ActivityNavigator.openPersonPage(self, aid);
                }
            });
        }
    }

    /**
     * Renders a GIF message: sender header, GIF sized from the message's client JSON, and a tap to
     * open the image preview.
     */
    private void setupGifItem(final IM m) {
        viewStub.setLayoutResource(R.layout.item_post_comment_detail_list_gif);
        viewStub.inflate();
        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                m.getFromAccount());

        CusPersonLogoView logo = (CusPersonLogoView) findViewById(R.id.logo);
        if (member != null) {
            logo.bindContact(member);
        } else {
            logo.loadLogo(m.getFromAccount(), null, m.getFromAccountLogo());
        }
        if (member != null) {
            logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, m.getFromAccount(), m.getImGroupId());
            }
        });
        ((TextView) findViewById(R.id.name)).setText(m.getFromAccountName());


        final MyGifMovieView chatGifView = (MyGifMovieView) findViewById(R.id.gif_frame);
        // The size comes from clientJson.imageSize width and height. Any parse or unboxing failure
        // is swallowed, and the GIF view keeps its own sizing.
        try {
            JSONObject imageSizeJSON = m.getExtJsonNode("clientJson", "imageSize",
                    JSONObject.class);
            int width = (int) JsonUtil.getJsonField(imageSizeJSON, "width", Integer.class);
            int height = (int) JsonUtil.getJsonField(imageSizeJSON, "height", Integer.class);
            chatGifView.setGifSize(width, height);
        } catch (Exception e) {
        }
        try {
            String url = ImageUrlUtil.toRelativePath(m.getFilePath());
            String tempPath = m.getTempFilePath();
            File tileFile = TextUtils.isEmpty(tempPath) ? null : new File(tempPath);
            // A local temp file is used only when the temp path is local and the file exists;
            // otherwise the remote URL is built from the relative file path.
            if (ImageUrlUtil.isLocalPath(tempPath) && tileFile != null && tileFile.exists()) {
                ImageLoader2.getInstance().loadImage(self, chatGifView,
                        tempPath);
            } else {
                ImageLoader2.getInstance().loadImage(self, chatGifView,
                        ImageUrlUtil.resolveRemoteImageUrl(url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        View click_frame = findViewById(R.id.click_frame);
        if (click_frame != null) {
            click_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preview starts at index 0 and is offset by the status bar height.
                    ImagePreviewHelper.showImageMessage(self, m, chatGifView, 0,
                            RecyclerViewUtil.getStatusBarHeight(self));
                }
            });
        }
    }

    /**
     * Renders an image message; ImMessageImageHelper loads the picture into the layout's inner
     * image view and sizes it using the parent layout.
     */
    private void setupImageItem(final IM m) {
        viewStub.setLayoutResource(R.layout.item_post_comment_detail_list_image);
        viewStub.inflate();
        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                m.getFromAccount());

        CusPersonLogoView logo = (CusPersonLogoView) findViewById(R.id.logo);
        if (member != null) {
            logo.bindContact(member);
        } else {
            logo.loadLogo(m.getFromAccount(), null, m.getFromAccountLogo());
        }
        if (member != null) {
            logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, m.getFromAccount(), m.getImGroupId());
            }
        });
        ((TextView) findViewById(R.id.name)).setText(m.getFromAccountName());

        final IMPictureParentLayout parentLayout = (IMPictureParentLayout) findViewById(R.id.chat_pic);
        final ImageView imageView = parentLayout.getImPictureView();
        ImMessageImageHelper.loadImageMessage(self, imageView, m, parentLayout);

        TextView fileTimeView = (TextView) findViewById(R.id.file_time);
        // The duration label is hidden because this layout is shared with setupVideoItem, which
        // shows it.
        fileTimeView.setVisibility(View.GONE);
        View click_frame = findViewById(R.id.click_frame);
        if (click_frame != null) {
            click_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewHelper.showImageMessage(self, m, imageView,
                            0, RecyclerViewUtil.getStatusBarHeight(self));
                }
            });
        }
    }

    /**
     * Renders a location message: a map preview from the coordinates in the message text, and a
     * tap that opens the full map.
     */
    private void setupLocationItem(final IM m) {
        viewStub.setLayoutResource(R.layout.item_post_comment_detail_list_location);
        viewStub.inflate();
        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                m.getFromAccount());

        CusPersonLogoView logo = (CusPersonLogoView) findViewById(R.id.logo);
        if (member != null) {
            logo.bindContact(member);
        } else {
            logo.loadLogo(m.getFromAccount(), null, m.getFromAccountLogo());
        }
        if (member != null) {
            logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, m.getFromAccount(), m.getImGroupId());
            }
        });
        ((TextView) findViewById(R.id.name)).setText(m.getFromAccountName());
        //地图
        CusMapViewForBestImList mapView = (CusMapViewForBestImList) findViewById(R.id.map);
        String msg = m.getMsg();
        // The message text is JSON with lat, lng and location keys; it is parsed once here for the
        // preview.
        double lat = (double) JsonUtil.parseJsonValue(msg, "lat", Double.class);
        double lng = (double) JsonUtil.parseJsonValue(msg, "lng", Double.class);
        String address = JsonUtil.parseJsonValue(msg, "location", String.class);

        // showMap takes longitude first, then latitude.
        mapView.showMap(lng, lat, address);
        View click_frame = findViewById(R.id.click_frame);
        if (click_frame != null) {
            click_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msg = m.getMsg();
                    try {
                        // Re-parses on click with optDouble, which returns NaN for missing keys.
                        // Parse errors are only logged, so nothing opens.
                        JSONObject msgObj = new JSONObject(msg);
                        double lat = msgObj.optDouble("lat");
                        double lng = msgObj.optDouble("lng");
                        String location = msgObj.optString("location");
                        ActivityNavigator.openMapView(self,
                                location, lat, lng);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Renders a record set message; CusRecordSetView binds its summary from the whole message.
     */
    private void setupRecordSetItem(final IM m) {
        viewStub.setLayoutResource(R.layout.item_post_comment_detail_list_record_set);
        viewStub.inflate();
        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                m.getFromAccount());

        CusPersonLogoView logo = (CusPersonLogoView) findViewById(R.id.logo);
        if (member != null) {
            logo.bindContact(member);
        } else {
            logo.loadLogo(m.getFromAccount(), null, m.getFromAccountLogo());
        }
        if (member != null) {
            logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, m.getFromAccount(), m.getImGroupId());
            }
        });
        ((TextView) findViewById(R.id.name)).setText(m.getFromAccountName());
        //执行绑定数据
        ((CusRecordSetView) findViewById(R.id.record_set)).setData(m);
        View click_frame = findViewById(R.id.click_frame);
        if (click_frame != null) {
            click_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String extJson = m.getExtJson();
                    // Without ext JSON there is nothing to list, so the tap does nothing.
                    if (TextUtils.isEmpty(extJson)) {
                        return;
                    }
                    try {
                        // Stores the parsed ext JSON in ChatSummaryHelper before opening
                        // RecordSetListAct with extra from set to 11. Invalid JSON is caught and
                        // logged, and nothing opens.
                        ChatSummaryHelper.cacheJson(new JSONObject(extJson));
                        Intent intent = new Intent(self, RecordSetListAct.class);
                        intent.putExtra("from", 11);
                        IntentUtil.openIntent(self, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Renders a plain text message: sender header plus the raw message text.
     */
    private void setupTextItem(final IM m) {
        viewStub.setLayoutResource(R.layout.item_post_comment_detail_list_text);
        viewStub.inflate();
        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                m.getFromAccount());

        CusPersonLogoView logo = (CusPersonLogoView) findViewById(R.id.logo);
        if (member != null) {
            logo.bindContact(member);
        } else {
            logo.loadLogo(m.getFromAccount(), null, m.getFromAccountLogo());
        }
        if (member != null) {
            logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, m.getFromAccount(), m.getImGroupId());
            }
        });
        ((TextView) findViewById(R.id.name)).setText(m.getFromAccountName());

        ((TextView) findViewById(R.id.text)).setText(m.getMsg());
    }

    /**
     * Renders a video message by reusing the image layout, adding the duration label and play
     * icon, and opening the media player on tap.
     */
    private void setupVideoItem(final IM m) {
        viewStub.setLayoutResource(R.layout.item_post_comment_detail_list_image);
        viewStub.inflate();
        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                m.getFromAccount());

        CusPersonLogoView logo = (CusPersonLogoView) findViewById(R.id.logo);
        if (member != null) {
            logo.bindContact(member);
        } else {
            logo.loadLogo(m.getFromAccount(), null, m.getFromAccountLogo());
        }
        if (member != null) {
            logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, m.getFromAccount(),
                        m.getImGroupId());
            }
        });
        ((TextView) findViewById(R.id.name)).setText(m.getFromAccountName());

        TextView fileTimeView = ((TextView) findViewById(R.id.file_time));
        // The file time is in milliseconds: 125000 becomes 125 seconds, then 2 minutes and 5
        // seconds, each padded by DateUtil.padTwoDigits and joined with a colon. A time of 0 or
        // below hides the label.
        fileTimeView.setVisibility(View.VISIBLE);
        final long ftime = m.getFileTime();
        if (ftime > 0) {
            int times = (int) (ftime / 1000);
            int min = times / 60;
            int sec = times % 60;
            String times_s = DateUtil.padTwoDigits(min) + ":" + DateUtil.padTwoDigits(sec);
            fileTimeView.setText(times_s);
        } else {
            fileTimeView.setVisibility(View.GONE);
        }
        IMPictureParentLayout parentLayout = (IMPictureParentLayout) findViewById(R.id.chat_pic);
        // Without the picture layout the method returns before the thumbnail, play icon and click
        // action are set.
        if (parentLayout == null) {
            return;
        }
        ImageView imageView = parentLayout.getImPictureView();
        // The thumbnail loads from the cover image path; the tap plays the resolved full file URL.
        ImageLoader2.getInstance().loadImage(self, imageView, m.getFileImagePath());
        findViewById(R.id.video_play).setVisibility(View.VISIBLE);
        View click_frame = findViewById(R.id.click_frame);
        if (click_frame != null) {
            click_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.openMediaPlayerSimple(self,
                            ImageUrlUtil.resolveFileUrl(m.getFilePath(), ServerUrls.domainUrl),
                            ImageUrlUtil.toRelativePath(m.getFileImagePath()), "");
                }
            });
        }
    }

    /**
     * Renders a voice message and prepares playback: a fresh VoiceRecorder, the duration label and
     * the play animation.
     */
    private void setupVoiceItem(final IM m) {
        // inflate detaches the stub from its parent, so a second call finds getParent null and
        // skips inflating instead of throwing.
        if (viewStub.getParent() != null) {
            viewStub.setLayoutResource(R.layout.item_post_comment_detail_list_voice);
            viewStub.inflate();
        }

        // The completion callback clears playingImId and refreshes the animation so it returns to
        // its first frame.
        voicePlayer = new VoiceRecorder(self);
        voicePlayer.setRecordCallback(new VoiceRecorder.RecordCallbackAdapter() {
            @Override
            public void onPlayComplete() {
                playingImId = 0;
                updateVoicePlayState(m);
            }
        });

        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                m.getFromAccount());

        CusPersonLogoView logo = (CusPersonLogoView) findViewById(R.id.logo);
        if (member != null) {
            logo.bindContact(member);
        } else {
            logo.loadLogo(m.getFromAccount(), null, m.getFromAccountLogo());
        }
        if (member != null) {
            logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, m.getFromAccount(), m.getImGroupId());
            }
        });
        ((TextView) findViewById(R.id.name)).setText(m.getFromAccountName());

        TextView contentText = (TextView) findViewById(R.id.chat_voice_content);
        // Values above 60 are treated as milliseconds: 4500 becomes 4 seconds, and 500 becomes 0
        // and is raised to 1. A value of 60 or less, such as 45, is passed on as seconds. A zero
        // file time leaves the label in its layout default state.
        if (m.getFileTime() != 0) {
            long l = m.getFileTime();
            if (l > 60) { //单位 毫秒
                l = l / 1000; //转化为秒
                l = l < 1 ? 1 : l;
            }
            contentText.setText(TimeFormatter.formatVoiceLength(l));
            contentText.setVisibility(View.VISIBLE);
        }
        // Syncs the animation with playingImId on first bind.
        updateVoicePlayState(m);
        View click_frame = findViewById(R.id.click_frame);
        if (click_frame != null) {
            click_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays from the message's temp file path on the music stream; playVoice
                    // downloads the file first when that path does not exist.
                    int index = 0;
                    String url = m.getTempFilePath();
                    playVoice(m, index, url, VoiceRecorder.MUSIC_STREAM);
                }
            });
        }
    }

    /*
     * 更新语音播放动画状态
     * */
    private void updateVoicePlayState(IM m) {
        if (m == null) {
            return;
        }
        // chat_voice_play exists only in the voice layout, and its drawable must be an
        // AnimationDrawable for this cast to hold.
        final ImageView iv = (ImageView) findViewById(R.id.chat_voice_play);
        final AnimationDrawable drawable = (AnimationDrawable) iv.getDrawable();
        // The animation starts only for the message that is playing. For any other state it resets
        // to frame 0 and stops after a 200 ms delay on the view's queue.
        if (playingImId == m.getImId()) {
            if (!drawable.isRunning()) {
                drawable.start();
            }
        } else {
            iv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawable.selectDrawable(0);
                    drawable.stop();
                }
            }, 200);
        }
    }

    /**
     * Chooses the origin renderer. The origin IM message takes priority over post info. With
     * neither present, or with a file type that has no case, the stub stays uninflated.
     */
    private void bindOriginContent(boolean isFromComment) {
        if (postComment.getOriginIM() != null) {
            IM im = postComment.getOriginIM();
            int ft = im.getFileType();
            // Types 4 and 5 share the video renderer; any type not listed falls through without
            // inflating anything.
            switch (ft) {
                case 8:// 位置
                    setupLocationItem(im);
                    break;
                case 0:// 文字
                    setupTextItem(im);
                    break;
                case 1:// 图片
                    setupImageItem(im);
                    break;
                case 4:
                case 5:
                    setupVideoItem(im);
                    break;
                case 3:
                    setupVoiceItem(im);
                    break;
                case 15:// 记录集
                    setupRecordSetItem(im);
                    break;
                case 6: // 名片
                    setupCardItem(im);
                    break;
                case 2://gif
                    setupGifItem(im);
                    break;
            }
        } else if (postComment.getPostInfo() != null) {
            final AldeRioPostInfo postInfo = postComment.getPostInfo();
            // Item type 993 is fetched again from the server. A failure falls back to the post
            // already held, and success builds a new AldeRioPostInfo from the result. In both
            // cases the stub is inflated only when the callback runs.
            if (postInfo.getItemType() == 993) {
                AldeRioApi.fetchPostInfo(postInfo.getId(), new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errMsg) {
                        setupBestImSetItem(postInfo);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject result) {
                        final AldeRioPostInfo info = new AldeRioPostInfo(result);
                        setupBestImSetItem(info);
                    }

                });
            } else {
                // Every other post item type is rendered as a post preview from its first media
                // item.
                setupFaceChatPostItem(postInfo);
            }
        }

        // origin_bg is restyled only if the page has it, so a missing view is skipped.
        View originBg = findViewById(R.id.origin_bg);
        if (originBg != null) {
            // For a reply the origin block is indented by 42 dp and shown as a white rounded card
            // with 12 dp padding on each side. Otherwise it has no margin, a transparent
            // background and no padding.
            if (isFromComment) {
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) originBg.getLayoutParams();
                lp.leftMargin = ScreenUtil.dp2px(self, 42);
                originBg.requestLayout();
                originBg.setBackgroundResource(com.calnonia.ismpbc.R.drawable.cus_round_rect_ffffff_5dp);
                originBg.setPadding(ScreenUtil.dp2px(self, 12), ScreenUtil.dp2px(self, 12),
                        ScreenUtil.dp2px(self, 12), ScreenUtil.dp2px(self, 12));
            } else {
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) originBg.getLayoutParams();
                lp.leftMargin = 0;
                originBg.requestLayout();
                originBg.setBackgroundResource(R.color.transparent);
                originBg.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Sets the page title; the left button closes the activity, and the right and title taps do
     * nothing.
     */
    private void initTopbar() {
        Topbar topbar = (Topbar) this.findViewById(R.id.topbar);
        topbar.setTitle("详情");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
    }

    /**
     * Renders the page in order: top bar, stub lookup, commenter header, optional target comment,
     * then the origin content. The stub must be found before bindOriginContent inflates it.
     */
    @Override
    protected void bindViews(View rootView) {
        initTopbar();
        viewStub = (ViewStub) findViewById(R.id.view_stub);
        CusPersonLogoView senderLogo = (CusPersonLogoView) findViewById(R.id.sender_logo);
        senderLogo.bindContact(postComment.getSender());
        // The commenter's role cover is computed like the others, from homeInfo's privacy and
        // creator id.
        AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                postComment.getSender().getAccountId());
        if (member != null) {
            senderLogo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        senderLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, postComment.getSender().getAccountId(),
                        postComment.getHomeId());
            }
        });
        ((TextView) findViewById(R.id.sender_name)).setText(
                postComment.getSender().getNameConcernBackupConcernQuanNick(postComment.getHomeId()));
        ((TextView) findViewById(R.id.sender_comment_content)).setText(postComment.getContent());
        ((TextView) findViewById(R.id.time)).setText(
                DateUtil.formatRelativeTime(postComment.getCtime()));
        View target_comment_frame = findViewById(R.id.target_comment_frame);
        final PostComment targetComment = postComment.getTargetComment();
        // isCommentTo only checks that a target exists. A target with the same id as this comment
        // hides the frame but still makes bindOriginContent use the indented card style.
        boolean isCommentTo = targetComment != null;
        // A missing target, or one that is this comment itself, hides the reply frame.
        if (targetComment == null || targetComment.getId() == postComment.getId()) {
            target_comment_frame.setVisibility(View.GONE);
        } else {
            target_comment_frame.setVisibility(View.VISIBLE);
            CusPersonLogoView target_comment_logo = (CusPersonLogoView)
                    findViewById(R.id.target_comment_logo);
            target_comment_logo.bindContact(targetComment.getSender());

            AldeRioMember member2 = AldeRioController.getInstance().findMemberIn(homeInfo,
                    targetComment.getSender().getAccountId());
            if (member2 != null) {
                target_comment_logo.setCoverRole(member2.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            }
            target_comment_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPageFrom(self, targetComment.getSender().getAccountId(),
                            targetComment.getHomeId());
                }
            });
            ((TextView) findViewById(R.id.target_comment_name)).setText(
                    targetComment.getSender().getNameConcernBackupConcernQuanNick(targetComment.getHomeId()));
            ((TextView) findViewById(R.id.target_comment_text)).setText(targetComment.getContent());
        }
        // Origin content is bound last, after the header and reply frame are set.
        bindOriginContent(isCommentTo);
    }

    /**
     * Makes sure a voice file is on disk. An existing file at url runs localAction at once on the
     * caller's thread. Otherwise the remote file is copied in the background and
     * onNetUrlLoadFinished runs on the UI thread.
     */
    protected void downloadVoiceFile(final IM im, final int position, final String url,
                                     final Runnable localAction,
                                     final Runnable onNetUrlLoadFinished) {
        // Only a valid path is turned into a File, so a null or invalid url goes straight to the
        // download path.
        File file = StringUtil.isValidPath(url) ? new File(url) : null;
        if (file != null && file.exists()) {
            if (localAction != null) {
                localAction.run();
            }
            return;
        }
        // With no remote path there is nothing to fetch; the user gets a failure toast and neither
        // runnable runs.
        if (TextUtils.isEmpty(im.getFilePath())) {
            ToastUtil.showToast("获取语音文件失败");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String filePath = im.getFilePath();
                    // The destination is built by ImDbHelper from the message. A copy length above
                    // 0 counts as success, and the remote and local paths are written back to the
                    // message row.
                    String localDstPath = ImDbHelper.buildLocalVoicePath(im, false);
                    int len = FileUtil.copyFile(ImageUrlUtil.toRelativePath(filePath),
                            localDstPath);
                    if (len > 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("filepath", filePath);
                        cv.put("filelocalpath", localDstPath);
                        ImDbHelper.updateMessageFields(self, im.getImId(), cv);
                        // The UI callback is skipped once the activity is finishing.
                        if (!self.isFinishing() && onNetUrlLoadFinished != null) {
                            self.runOnUiThread(onNetUrlLoadFinished);
                        }
                    } else {
                        // A zero or negative copy length shows the failure toast and skips the
                        // callback. Exceptions are swallowed without any message.
                        ToastUtil.showToast("获取语音文件失败");
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Toggles playback for message m. Without storage permission it only requests it, and the user
     * must tap again after granting.
     */
    protected void playVoice(IM m, int position, String url, int mode) {
        IPermissionEnum.PERMISSION permission = IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE;
        if (!hasPermission(permission)) {
            requestPermissions(permission);
            return;
        }
        // On a first tap for an undownloaded file, the second runnable runs after the download. It
        // calls playVoice again with the local path, which now exists, so the first runnable
        // toggles playback.
        downloadVoiceFile(m, position,
                url,
                new Runnable() {
                    @Override
                    public void run() {
                        // Tapping the playing message stops it and clears the id. Tapping another
                        // message stops the current one and starts the new one. With nothing
                        // playing it just starts.
                        if (playingImId > 0) { // 正在播放中
                            if (playingImId == m.getImId()) { //点的当前播放的停止
                                voicePlayer.stopPlayback();
                                playingImId = 0;
                            } else { // 点的另一条新点
                                voicePlayer.stopPlayback();
                                playingImId = m.getImId();
                                voicePlayer.startPlayback(url, mode);
                            }
                        } else { // 未播放
                            playingImId = m.getImId();
                            voicePlayer.startPlayback(url, mode);
                        }
                        // The animation refreshes only for this message's view, the single voice
                        // view on the page.
                        updateVoicePlayState(m);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the same local path the download used and stores it as the
                        // message's temp path, so later taps find the file directly.
                        String localDstPath = ImDbHelper.buildLocalVoicePath(m, false);
                        m.setTempFilePath(localDstPath);
                        playVoice(m, position, localDstPath, mode);
                    }
                });
    }

    /**
     * Releases the voice player only if a voice item created one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (voicePlayer != null) {
            voicePlayer.releasePlayer();
        }
    }

    /**
     * Loads the page model. Without extras postComment stays null, which bindViews dereferences.
     */
    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras != null) {
            postComment = (PostComment) extras.getSerializable("VALUE_POST_COMMENT");
            // The comment is fetched again with no callback, so nothing in this activity consumes
            // the response.
            AldeRioApi.fetchPostComment(postComment.getId(), 0L, null);
            homePrivacy = extras.getInt("VALUE_HOME_PRIVACY");
            homeId = extras.getLong("VALUE_HOME_ID");
            // Homes with privacy 6 are looked up through AldeRioController; all others come
            // from AldeRioCache.
            if (homePrivacy == 6) {
                homeInfo = AldeRioController.getInstance().findInfo(homeId);
            } else {
                homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
            }
        }
    }


    /**
     * Page layout containing the top bar, commenter header, target comment frame and the view_stub
     * that receives the origin content.
     */
    @Override
    protected int getLayoutId2() {
        return R.layout.act_member_comment_detail;
    }
}
