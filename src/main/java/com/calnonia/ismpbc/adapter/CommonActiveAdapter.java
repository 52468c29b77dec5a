/*
 * Binds a mixed feed of home activity entries into a RecyclerView through the quick-adapter
 * library: the constructor maps each entry's item type to a layout, and convert sends each type
 * family to its own binder (person recommendations, home cards, chat-derived content, plain home
 * actions). In compact mode, face-chat and media entries first look their post up in a static
 * cache shared by every instance, or fetch it, and rebind only if the holder still shows the same
 * entry. Voice playback state lives in adapter fields and is redrawn through notifyDataSetChanged.
 * Likes, comments, collecting, forwarding and downloads go to app helpers and report back through
 * callbacks, a Handler or toasts.
 */
package com.calnonia.ismpbc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.model.PersonLabel;
import com.calnonia.core.model.QuanType;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusExpandTextView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusVoiceSeekBarView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.MyGifMovieView;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.BestImDetailsForFaceChatAct;
import com.calnonia.ismpbc.activity.RecordSetListAct;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.IMInGroup;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.ChatSummaryHelper;
import com.calnonia.ismpbc.view.CusBestImSetForFaceChatView;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.ismpbc.view.CusMapViewForActiveList;
import com.calnonia.ismpbc.view.CusRecordSetView;
import com.calnonia.ismpbc.view.CusWatchRoomShareCardView;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.ismpbc.view.video.MyVideoPlayer;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.ActivityUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;

import app.account.BaseApplication;
import app.config.ServerUrls;
import message.MessageSender;
import app.fragment2.ActiveListFragment;
import app.location.LocationHelper;
import app.chat.ImagePreviewHelper;
import app.chat2.FavoriteManager;
import app.chat2.WatchRoomEntry;
import app.share.ShareMenuDialog;
import com.calnonia.util.ToastUtil;
import app.voice.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CommonActiveAdapter extends BaseMultiItemQuickAdapter<ActiveAboutHome, BaseViewHolder> {
    /**
     * Post details fetched by findPostInfo, held in one static list shared by every adapter
     * instance and every list. Entries are matched by post id and replaced in place by
     * cachePostInfo, so each id appears at most once; nothing in this class removes entries.
     */
    private static ArrayList<AldeRioPostInfo> cachedPostInfos = new ArrayList<>();
    /**
     * IM messages collected by cacheIm, unique by imId; a later message with the same imId
     * replaces the earlier one at the same index.
     */
    private ArrayList<IM> imList = new ArrayList<>();
    Context context;
    //按动态id记录文字内容的展开状态
    private SparseArray<Integer> progressByIdMap = new SparseArray<>();
    /**
     * Face-chat posts that addFaceChatVideoMessages turns into video messages; this class only
     * reads the list.
     */
    ArrayList<AldeRioPostInfo> postInfoList = new ArrayList<>();
    /**
     * Display mode. Value 1 is a compact style: no divider or sender name, 12dp padding, a wider
     * text margin, a post lookup before face-chat and media binding, and no navigation on
     * content-card root clicks. Any other value keeps the default list look.
     */
    int listType = 0;

    static {
        new ArrayList<>();
    }

    public CommonActiveAdapter(Context context, List<ActiveAboutHome> data) {
        super(data);
        new SparseArray<>();
        this.context = context;
        // The entry's own getItemType value is the RecyclerView view type, so every value an entry
        // can return needs a matching addItemType registration below.
        setMultiTypeDelegate(new MultiTypeDelegate<ActiveAboutHome>() {
            @Override
            protected int getItemType(ActiveAboutHome activeAboutHome) {
                return activeAboutHome.getItemType();
            }
        });

        // Types 195 to 198 are post-based media entries that bindContentItem hands to
        // bindMediaItem; 197 and 198 share one layout, and 195 uses the url card layout for link
        // posts.
        addItemType(195, R.layout.item_group_active_list_im_chat_url_card_type_for_publish_active);
        addItemType(196, R.layout.item_group_active_list_im_chat_video_type_for_publish_active);
        addItemType(197, R.layout.item_group_active_list_im_chat_image_type_for_publish_active);
        addItemType(198, R.layout.item_group_active_list_im_chat_image_type_for_publish_active);

        // 199 is a face-chat post; like 195 to 198 it falls in the 195–300 range that convert
        // sends to bindContentItem, which then calls bindFaceChatItem.
        addItemType(199, R.layout.item_group_active_list_im_face_chat_type);

        /*聊天文字 共用外层框             文字*/
        addItemType(200, R.layout.item_group_active_square_list_im_chat_text_type_left);
        addItemType(203, R.layout.item_group_active_square_list_im_chat_text_type_left);

        /*聊天消息 共用外层框            图片*/
        addItemType(201, R.layout.item_group_active_list_im_chat_image_type);
        addItemType(202, R.layout.item_group_active_list_im_chat_gif_type);
        /*聊天消息 共用外层框            视频*/
        addItemType(205, R.layout.item_group_active_list_im_chat_video_type);
        addItemType(204, R.layout.item_group_active_list_im_chat_video_type);

        addItemType(207, R.layout.item_group_active_list_im_chat_watch_room_share_type);
        addItemType(208, R.layout.item_group_active_list_im_chat_location_type);

        /*精彩IM*/
        addItemType(215, R.layout.item_group_active_list_im_chat_record_set_type);
        /*朋友动态 共用外层框   视频集*/
        addItemType(222, R.layout.item_group_active_list_im_chat_video_set_feed_type);
        addItemType(223, R.layout.item_group_active_list_im_chat_url_card_type);

        addItemType(406, R.layout.item_group_active_list_watch_room_style);
        addItemType(405, R.layout.item_group_active_list_watch_room_style);
        /*登录送官方一起看*/
        addItemType(409, R.layout.item_group_active_list_new_login_watch_room_recommend_style);
        /*新人欢迎*/
        addItemType(408, R.layout.item_group_active_list_new_user_welcome_type);
        /*推荐人脉*/
        addItemType(407, R.layout.item_group_active_list_person_recommend_type);

        /*普通动态 共用外层框            图文*/
        addItemType(900, R.layout.item_group_active_list_all_type);
        addItemType(901, R.layout.item_group_active_list_all_type);
        addItemType(902, R.layout.item_group_active_list_all_type);

        /*未知*/
        addItemType(999, R.layout.item_group_active_list_unknown);

        /*所有消息(动态类型)*/
        addItemType(10200, R.layout.item_group_active_square_list_im_chat_text_type_left);
        // All 10xxx types share the left text layout. convert routes the whole 10195–10300 range
        // to bindContentItem, where only 10200 (text) and 10203 (voice) get a content block.
        addItemType(10203, R.layout.item_group_active_square_list_im_chat_text_type_left);
        addItemType(10205, R.layout.item_group_active_square_list_im_chat_text_type_left);
        addItemType(10222, R.layout.item_group_active_square_list_im_chat_text_type_left);
        addItemType(10201, R.layout.item_group_active_square_list_im_chat_text_type_left);
        addItemType(10202, R.layout.item_group_active_square_list_im_chat_text_type_left);

        (voicePlayer = new VoiceRecorder(context)).setOnPlayCompleteListener(new VoiceRecorder.OnPlayCompleteListener() {
            @Override
            public void onComplete() {
                voicePlaying = false;
                playingImId = -1L;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If building the holder for a view type throws, the stack trace is printed and the holder
        // is built with the unknown-type layout 999 instead. A bad layout then shows a placeholder
        // row rather than the exception leaving this method.
        try {
            return super.onCreateViewHolder(parent, viewType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateViewHolder(parent, 999);
    }

    /*设置title数据*/
    @Override
    protected void convert(final BaseViewHolder helper, final ActiveAboutHome item) {
        //设置上下直接的线
        View view = helper.getView(R.id.public_divider_line);
        // Shared header work runs first, then each item-type family returns into its own binder.
        // Types 999 and 408 keep only their static layout after the header step.
        View frameRoot = helper.getView(R.id.frame_root);
        TextView tvPersonName = helper.getView(R.id.person_name);
        // Compact mode hides the divider and the sender name and pads the card root 12dp on every
        // side; requestLayout applies the new padding.
        if (listType == 1) {
            if (view != null)
                view.setVisibility(View.GONE);
            if (tvPersonName != null)
                tvPersonName.setVisibility(View.GONE);
            if (frameRoot != null) {
                frameRoot.setPadding(ScreenUtil.dip2px(this.context, 12), ScreenUtil.dip2px(this.context, 12), ScreenUtil.dip2px(this.context, 12), ScreenUtil.dip2px(this.context, 12));
                frameRoot.requestLayout();
            }
        } else {
            // In default mode the divider is hidden under the last data row. Subtracting the
            // header count turns the holder's adapter position into a data index: with one header
            // and five entries, adapter position 5 is index 4, the last one.
            if (view != null) {
                view.setVisibility(helper.getAdapterPosition() - getHeaderLayoutCount() == getData().size() - 1 ? View.GONE : View.VISIBLE);
            }
        }

        if (view != null) {
            view.setVisibility(View.GONE);
        }

        /*未知*/
        if (item.getItemType() == 999) {
            return;
        }
        /*新人欢迎*/
        if (item.getItemType() == 408) {
            return;
        }
        /*推荐人脉*/
        if (item.getItemType() == 407) {
            // Recommendation rows have no single sender, so they return before the avatar and name
            // header below.
            bindRecommendPersons(helper, item);
            return;
        }

        // 405 and 406 are plain home cards and 409 is a home card with a member grid; bindHomeCard
        // tells them apart by item type.
        if (item.getItemType() == 406 || item.getItemType() == 405) {
            bindHomeCard(helper, item);

            /*登录送官方一起看*/
        } else if (item.getItemType() == 409) {

            bindHomeCard(helper, item);

        } else {

            //设置头像
            CusPersonLogoView rivHead = helper.getView(R.id.logo);

            TextView tvCheck = helper.getView(R.id.action);
            TextView tvTime = helper.getView(R.id.time);

            // The shown name is whatever the sender model returns for this entry's home id, so it
            // can depend on the home as well as the sender.
            String realName = item.getSender().getNameConcernBackupConcernQuanNick(item.getHomeId());
            if (tvPersonName != null) {
                tvPersonName.setText(realName);
                tvPersonName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(context, item.getSenderAid());
                    }
                });
            }

            String time = DateUtil.formatTime(item.getCreateTime());
            if (tvTime != null)
                tvTime.setText(time);
            long senderAid = item.getSenderAid();

            rivHead.setBorderWidth(ScreenUtil.dip2px(this.context, 2));
            rivHead.bindPerson(item.getSender());
            rivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(context, senderAid);
                }
            });
            //设置动态信息
            //设置标题和配图
            if ((item.getItemType() >= 195 && item.getItemType() <= 300)
                    || (item.getItemType() >= 10195 && item.getItemType() <= 10300)) {
                bindContentItem(helper, item);
                return;
            }
            // The home comes from the entry, or from its post when the entry carries none.
            // marqueeHomeId is 0 when neither has one, and a card click then calls openHome with
            // 0.
            AldeRioInfo homeBasic = item.getHomeInfo();
            if (homeBasic == null) {
                if (item.getPostInfo() != null) {
                    homeBasic = item.getPostInfo().getHomeInfo();
                }
            }
            long marqueeHomeId = homeBasic == null ? 0 : homeBasic.getId();

            CharSequence msg;
            // For 900, 901 and 902 the action text reads created, followed or joined, and a tap
            // anywhere on the card opens the home. Types not listed get empty text and no root
            // click listener from this switch.
            switch (item.getItemType()) {
                case 900:
                    msg = "创建了";
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        long targetId = marqueeHomeId;

                        public void onClick(View v) {
                            WatchRoomEntry.openHome((BaseActivity) context, targetId, null);
                        }
                    });
                    break;
                case 901:
                    msg = "关注了";
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        long targetId = marqueeHomeId;

                        public void onClick(View v) {
                            WatchRoomEntry.openHome((BaseActivity) context, targetId, null);
                        }
                    });
                    break;
                case 902:
                    msg = "加入了";
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        long targetId = marqueeHomeId;

                        public void onClick(View v) {
                            WatchRoomEntry.openHome((BaseActivity) context, targetId, null);
                        }
                    });
                    break;
                case 200:
                    msg = new SpannableString("正在聊天");
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        long targetId = marqueeHomeId;

                        public void onClick(View v) {
                            WatchRoomEntry.openHomeIm((BaseActivity) context, targetId, item.getIm().getImId(), null, item.getIm().getDate());
                        }
                    });
                    break;
                case 199:
                    msg = new SpannableString("正在发布脸聊");
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        long targetId = marqueeHomeId;

                        public void onClick(View v) {
                            WatchRoomEntry.openHome((BaseActivity) context, targetId, null);
                        }
                    });
                    break;
                default:
                    msg = "";
                    break;
            }

            // The action label is made visible even when msg is empty, as it is for types outside
            // the switch.
            if (tvCheck != null) {
                tvCheck.setText(msg);
                tvCheck.setVisibility(View.VISIBLE);
            }
        }
    }

    /*设置内容类型的动态item*/
    private void bindContentItem(BaseViewHolder helper, ActiveAboutHome item) {
        // Binds every chat-derived entry. The location and home header come first, then a root
        // click that opens the home's topic, then one content block chosen by item type. Content
        // views start hidden, and each type shows only its own block.
        LinearLayout contentFrameLayout = helper.getView(R.id.ll_content);
        TextView tvContent = helper.getView(R.id.content);
        ImageView imHot = helper.getView(R.id.im_active_hot);
        TextView tvMore = helper.getView(R.id.tv_content_more);
        TextView tvLocation = helper.getView(R.id.active_address);
        //设置位置信息
        double lng = item.getLng();
        double lat = item.getLat();

        if (tvLocation != null) {

            // Distance text shows only when both coordinates are positive, the account's location
            // flag is 1 and the list's location mode is 2. A coordinate of 0 or below hides it.
            if (lat > 0 && lng > 0) {

                if (BaseApplication.getInstance().getAccountInfo().getDisShowLocationFlag() == 1 && ActiveListFragment.getLocationMode() == 2) {
                    tvLocation.setVisibility(View.VISIBLE);
                    String address = LocationHelper.getDistanceRangeText(mContext, lat, lng);
                    tvLocation.setText(address);
                } else {
                    tvLocation.setVisibility(View.GONE);
                }

            } else {
                tvLocation.setVisibility(View.GONE);
            }

        }

        // Text, its container and the hot badge start hidden, so a recycled holder shows none of
        // them unless the text branch below turns them back on. tvContent decides whether this
        // layout has the three views at all.
        if (tvContent != null) {
            tvContent.setVisibility(View.GONE);
            contentFrameLayout.setVisibility(View.GONE);
            imHot.setVisibility(View.GONE);
        }
        AldeRioInfo homeBasic = item.getHomeInfo();
        if (homeBasic == null) {
            if (item.getPostInfo() != null) {
                homeBasic = item.getPostInfo().getHomeInfo();
            }
        }

        // Homes with privacy 3 show their bare name, and other known homes show the name followed
        // by "的客厅".
        String des = "";
        if (homeBasic == null) {
            des = "";
        } else if (homeBasic.getPrivacy() == 3) {
            des = homeBasic.getName();
        } else {
            des = homeBasic.getName() + "的客厅";
        }

        // With no home, homeId is 0: the home header frame is hidden and the root click below
        // returns without opening anything.
        long homeId = homeBasic == null ? 0 : homeBasic.getId();
        helper.getView(R.id.frame_2).setVisibility(homeId == 0 ? View.GONE : View.VISIBLE);
        TextView tvHomeName = helper.getView(R.id.home_name);

        tvHomeName.setText(des);
        /*房间名称*/
        tvHomeName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WatchRoomEntry.openHome((BaseActivity) context, homeId, null);
            }
        });
        helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Topic, IM id and date come from the entry's IM when it has one, and stay 0
                // otherwise. Type-10 entries with feed type 4 open the entry's own topic in mode
                // 1. All others open the IM's topic when it is non-zero, or topic 0, in mode 0.
                long targetTopicId = 0;
                long targetImId = 0;
                long date = 0;
                if (item.getIm() != null) {
                    targetTopicId = item.getIm().getTopicId();
                    targetImId = item.getIm().getImId();
                    date = item.getIm().getDate();
                }
                if (homeId == 0) {
                    return;
                }
                if (listType != 1) {
                    if (item.getType() == 10 && item.getFeedType() == 4) {
                        WatchRoomEntry.openHomeTopic((BaseActivity) context, homeId, item.getTopicId(), targetImId, 1, null, date);
                    } else if (targetTopicId != 0) {
                        WatchRoomEntry.openHomeTopic((BaseActivity) context, homeId, targetTopicId, targetImId, 0, null, date);
                    } else {
                        WatchRoomEntry.openHomeTopic((BaseActivity) context, homeId, 0, targetImId, 0, null, date);
                    }
                }
            }
        });

        //设置内容
        if (item.getItemType() == 199) {
            bindFaceChatItem(helper, item, true);
        }
        //媒体
        if (item.getItemType() >= 195 && item.getItemType() <= 198) {
            bindMediaItem(helper, item, true);
        }

        // The voice block is hidden here; only bindVoiceItem, for 203 and 10203, shows it again.
        View voiceRootFrame = helper.getView(R.id.voice_root_frame);
        if (voiceRootFrame != null) {
            voiceRootFrame.setVisibility(View.GONE);
        }
        // Without an IM the card shows the '数据异常' placeholder and returns, so the 222 and 223
        // blocks after this if-else are skipped too.
        if (item.getIm() == null) {
            if (tvContent != null) {
                contentFrameLayout.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText("数据异常");
            }
            return;
        } else {
            //文字
            if (item.getItemType() == 200 || item.getItemType() == 10200) {
                if (tvContent != null) {
                    contentFrameLayout.setVisibility(View.VISIBLE);
                    tvContent.setVisibility(View.VISIBLE);
                    // The hot badge is only switched on here; the reset above hides it on every
                    // other bind.
                    if (item.getHotFlag() == 1) {
                        imHot.setVisibility(View.VISIBLE);
                    }
                    tvContent.setText(item.getIm().getMsg());
                    setTextContent(tvContent, tvMore, item);
                }
            }

            if (item.getItemType() == 203 || item.getItemType() == 10203) {
                bindVoiceItem(helper, item.getIm());
            }

            if (item.getItemType() == 201) {
                IMPictureParentLayout imPictureParentLayout = helper.getView(R.id.chat_pic);
                imPictureParentLayout.reset();
                ImageView imageView = imPictureParentLayout.getImPictureView();
                //设置一起看列表上图片数据
                item.getIm().setActiveType(true, listType);
                ImMessageImageHelper.showImage(context, imageView, item.getIm(), imPictureParentLayout);

                imPictureParentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // sourceType comes from setSourceType and is passed straight through to
                        // the image preview.
                        ImagePreviewHelper.showImageMessage((Activity) context, item.getIm(), imageView, sourceType, KeyboardUtil.getScreenHeight(context));

                    }
                });
            }

            if (item.getItemType() == 202) {
                // Any exception in the GIF block is printed and the remaining GIF steps are
                // skipped, rather than the exception leaving convert.
                try {
                MyGifMovieView gifFrame = helper.getView(R.id.gif_frame);

                try {
                    // The size comes from clientJson.imageSize. If it is missing or malformed, the
                    // inner catch skips setSize and the view keeps whatever size it already had.
                    JSONObject sizeObje = item.getIm().getExtJsonNode("clientJson", "imageSize", JSONObject.class);
                    gifFrame.setSize(JsonUtil.optValue(sizeObje, "width", Integer.class), JsonUtil.optValue(sizeObje, "height", Integer.class));
                } catch (Exception e) {
                }
                String imagePath = ImageUrlUtil.toFullUrl(item.getIm().getFilePath());
                String tempFilePath = item.getIm().getTempFilePath();
                File file = null;
                if (!TextUtils.isEmpty(tempFilePath)) {
                    file = new File(tempFilePath);
                }
                // An existing local temp file is loaded in place of the remote URL; an empty temp
                // path, a non-local path or a deleted file all fall back to the remote image.
                if (ImageUrlUtil.isLocalFile(tempFilePath) && file != null && file.exists()) {
                    ImageLoader2.getInstance().load(mContext, gifFrame, tempFilePath);
                } else {

                    ImageLoader2.getInstance().load(mContext, gifFrame, ImageUrlUtil.toImageUrl(imagePath));
                }
                //文件添加图片预览功能
                gifFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePreviewHelper.showImageMessage((Activity) context, item.getIm(), gifFrame, sourceType, KeyboardUtil.getScreenHeight(context));
                    }
                });
            }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (item.getItemType() == 204 || item.getItemType() == 205) {
                MyVideoPlayer myWatchVideo = helper.getView(R.id.my_watch_video);
                View videoFrame = helper.getView(R.id.video_frame);
                //设置一起看列表上视频数据
                item.getIm().setActiveType(true, listType);
                // calcImSize returns {width, height} in pixels for the list mode set just above.
                // If either value is 0, only the height is forced to 180dp and the width keeps its
                // layout value.
                int[] sizePic = ImMessageImageHelper.calcImSize(mContext, item.getIm());
                ToastUtil.log("asd", "asd   " + sizePic[0] + "   " + sizePic[1]);
                if (sizePic[0] == 0 || sizePic[1] == 0) {
                    videoFrame.getLayoutParams().height = ScreenUtil.dip2px(this.context, 180);
                    videoFrame.requestLayout();
                } else {
                    videoFrame.getLayoutParams().width = sizePic[0];
                    videoFrame.getLayoutParams().height = sizePic[1];
                    videoFrame.requestLayout();
                }
                TextView tvFileTime = helper.getView(R.id.file_time);
                tvFileTime.setVisibility(View.VISIBLE);
                // The IM's file time is in milliseconds. For example, 125000 gives 125 seconds,
                // then min 2 and sec 5, and twoDigits formats them as 02:05. A time of 0 or less
                // hides the label.
                long fileTime = item.getIm().getFileTime();
                if (fileTime <= 0) {
                    tvFileTime.setVisibility(View.GONE);
                } else {
                    int fileTimeSec = (int) (fileTime / 1000);
                    int min = fileTimeSec / 60;
                    int sec = (fileTimeSec % 60);
                    String minStr = DateUtil.twoDigits((min));
                    String secStr = DateUtil.twoDigits((sec));
                    tvFileTime.setText(minStr + ":" + secStr);
                }
                ImageView imageView = myWatchVideo.thumbImageView;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String filePath = ImageUrlUtil.toFullUrl(item.getIm().getFileImagePath());
                ImageLoader2.getInstance().load(mContext, imageView, filePath);
                // The player takes the duration in seconds, hence the division by 1000.
                myWatchVideo.setPlayTimeInfo(0, fileTime / 1000, tvFileTime);
                //视频添加播放功能
                myWatchVideo.setPlayVideoListenter(new MyVideoPlayer.PlayVideoListener() {
                    @Override
                    public void onHelpClicked() {
                        // The full-screen player gets the file path joined to the server domain,
                        // the cover URL and the inline player's current position.
                        String videoPath = ImageUrlUtil.joinUrl(item.getIm().getFilePath(), ServerUrls.domainUrl);
                        ActivityUtil.playVideo(context, videoPath,
                                ImageUrlUtil.toFullUrl(item.getIm().getFileImagePath()), "", false, myWatchVideo.getCurrentPositionWhenPlaying());
                    }
                });
            }

            if (item.getItemType() == 207) {
                CusWatchRoomShareCardView cusWatchRoomShareCardView = helper.getView(R.id.watch_room_share);
                cusWatchRoomShareCardView.applyBackground();
                long roomId = 0;
                // For 207 the message text holds the room id. Text that is not a number leaves
                // roomId at 0, and the card is bound and opened with 0.
                try {
                    roomId = Long.parseLong(item.getIm().getMsg());
                } catch (Exception e) {
                }
                cusWatchRoomShareCardView.bindHomeInfo(roomId, 0);
                long finalRoomId = roomId;
                cusWatchRoomShareCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WatchRoomEntry.openHome((BaseActivity) context, finalRoomId, null);
                    }
                });

            }

            if (item.getItemType() == 208) {
                CusMapViewForActiveList cusMapViewForActiveList = (CusMapViewForActiveList) helper.getView(R.id.map);
                // For 208 the message text is a JSON object with lng, lat and location. The map is
                // drawn from it at bind time, and the text is parsed again on click so openMap
                // gets latitude before longitude, in the order it takes them.
                String msg = item.getIm().getMsg();
                cusMapViewForActiveList.showMap(JsonUtil.parseValue(msg, "lng", Double.class), JsonUtil.parseValue(msg, "lat", Double.class), JsonUtil.parseValue(msg, "location", String.class));
                cusMapViewForActiveList.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            JSONObject jsAdr = new JSONObject(msg);
                            double latitude = jsAdr.optDouble("lat");
                            double longitude = jsAdr.optDouble("lng");
                            String location = jsAdr.optString("location");
                            ActivityNavigator.openMap(context, location, latitude, longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // reset clears the recycled card before setData. The click does nothing for an empty
            // extJson. Otherwise it parses the record set before starting RecordSetListAct with
            // from 0, so a parse error stops the launch.
            if (item.getItemType() == 215) {
                CusRecordSetView cusRecordSetView = helper.getView(R.id.record_set_card);
                cusRecordSetView.reset();
                cusRecordSetView.setData(item.getIm());
                cusRecordSetView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String extJson = item.getIm().getExtJson();
                        if (TextUtils.isEmpty(extJson)) {
                            return;
                        }
                        try {
                            ChatSummaryHelper.parseRecordSet(new JSONObject(extJson));
                            Intent intent = new Intent(context, RecordSetListAct.class);
                            intent.putExtra("from", 0);
                            ActivityUtil.startActivity(context, intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // 222 reads the videoSetFeed object from the IM's extJson. A cached post is set at once
        // through the callback. On a miss, the parsed copy is shown now and the fetched one
        // replaces it when the request succeeds. The click always passes the parsed copy to
        // BestImDetailsForFaceChatAct.
        if (item.getItemType() == 222) {
            CusBestImSetForFaceChatView cusBestImSetForFaceChatView = helper.getView(R.id.video_feed_set);
            cusBestImSetForFaceChatView.reset();
            JSONObject videoSetJs = JsonUtil.parseValue(item.getIm().getExtJson(), "videoSetFeed", JSONObject.class);
            if (videoSetJs != null) {
                AldeRioPostInfo postInfo = new AldeRioPostInfo(videoSetJs);
                boolean cached = findPostInfo(postInfo.getId(), false, new PostInfoCallback() {
                    @Override
                    public void onLoaded(AldeRioPostInfo data) {
                        cusBestImSetForFaceChatView.setData(data, null);
                    }
                });
                if (!cached) {
                    cusBestImSetForFaceChatView.setData(postInfo, null);
                }
                cusBestImSetForFaceChatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BestImDetailsForFaceChatAct.setCurrentPost(postInfo);
                        Intent i = new Intent(context, BestImDetailsForFaceChatAct.class);
                        i.putExtra("homeId", postInfo.getHomeId());
                        i.putExtra("homePrivacy", postInfo.getHomePrivacy());
                        i.putExtra("waitForNetData", true);
                        ActivityUtil.startActivity(context, i);
                    }
                });
            }

        }

        //精彩IM中的链接
        if (item.getItemType() == 223) {
            bindUrlCard(helper, item);
        }

    }

    /**
     * Plain TextViews just get the raw message. A CusExpandTextView gets rich text, a width, a
     * six-line limit and the saved expand state for this entry id (0 when none is saved). Every
     * state change is written back to progressByIdMap, so a recycled row comes back in the same
     * state.
     */
    private void setTextContent(TextView tvContent, TextView tvMore, ActiveAboutHome item) {
        tvContent.setVisibility(View.VISIBLE);
        String msg = item.getIm().getMsg();
        if (!(tvContent instanceof CusExpandTextView)) {
            tvContent.setText(msg);
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            SpannableString content = RichTextUtil.toRichText(new SpannableString(msg), mContext, true, item.getIm().getFromAccount());
            int expandState = progressByIdMap.get(item.getId(), 0);
            // maxWidth is the screen width minus side padding. At density 3, 86dp is about 258px,
            // so a 1080px screen leaves about 822px; compact mode's 110dp is about 330px and
            // leaves about 750px.
            int defaultPadding = ScreenUtil.dip2px(mContext, 86.0F);
            int padding = listType == 1 ? ScreenUtil.dip2px(mContext, 110.0F) : defaultPadding;
            int maxWidth = KeyboardUtil.getScreenWidth(mContext) - padding;
            CusExpandTextView expandTextView = (CusExpandTextView) tvContent;
            expandTextView.setListener(new CusExpandTextView.ExpandListener() {
                @Override
                public void onStateChanged(int state) {
                    progressByIdMap.put(item.getId(), state);
                }

                @Override
                public boolean canExpand(int state) {
                    return true;
                }
            });
            expandTextView.setContent(content, maxWidth, 6, expandState);
        } else {
            tvContent.setText(msg);
        }
    }

    /**
     * Binds a face-chat post: its first video, the comment and like counts, the like icon, the
     * collect state and the share menu. The post must have at least one media entry, and the
     * comment, like and collect actions do nothing for a post id of 0.
     */
    final void bindFaceChatItem(BaseViewHolder helper, final ActiveAboutHome item, boolean needAsyncLoadInfo) {
        if (listType == 1 && needAsyncLoadInfo) {
            // In listType 1 the post is looked up before binding. A cache hit rebinds
            // synchronously through the callback with needAsyncLoadInfo false, so the return below
            // keeps the item from being bound twice. A miss binds the current data now and binds
            // again when the network answer arrives, if the holder still shows this item.
            final boolean[] sync = {true};
            boolean cached = findPostInfo(item.getPostInfo().getId(), false, new PostInfoCallback() {
                @Override
                public void onLoaded(AldeRioPostInfo data) {
                    item.setPostInfo(data);
                    if (!sync[0] && !isBoundTo(helper, item)) {
                        return;
                    }
                    bindFaceChatItem(helper, item, false);
                }
            });
            sync[0] = false;
            if (cached) {
                return;
            }
        }
        //显示第一个
        final MediaResource media = item.getPostInfo().getMediaList().get(0);
        TextView tvFileTime = helper.getView(R.id.video_time_view);
        // The media's file time is passed to formatMinutesSeconds and setPlayTimeInfo as is,
        // unlike the millisecond IM time that bindContentItem divides by 1000.
        long fileTime = (int) media.getFileTime();
        String timeStr = TimeFormatter.formatMinutesSeconds(fileTime);
        tvFileTime.setText(timeStr);

        MyVideoPlayer myWatchVideo = helper.getView(R.id.my_watch_video);
        String filePath = media.getFileImagePath();
        ImageView imageView = myWatchVideo.thumbImageView;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader2.getInstance().load(mContext, imageView, ImageUrlUtil.toFullUrl(filePath));
        myWatchVideo.setPlayVideoListenter(new MyVideoPlayer.PlayVideoListener() {
            @Override
            public void onHelpClicked() {
                String videoPath = ImageUrlUtil.joinUrl(media.getFilePath(), ServerUrls.domainUrl);

                ActivityNavigator.openVideoPlayerWithPosition(context, ImageUrlUtil.toFullUrl(videoPath), ImageUrlUtil.toFullUrl(media.getFileImagePath()),
                        item.getHomeId(), item.getPostInfo(), false,
                        myWatchVideo.getCurrentPositionWhenPlaying());
            }
        });
        // setPlayTimeInfo gets mode 199 here, where the other video binders pass 0.
        myWatchVideo.setPlayTimeInfo(199, fileTime, tvFileTime);
        //设置数据到底部评论
        AldeRioPostInfo postInfoForActive = item.getPostInfo();
        postInfoForActive.setActiveAboutHome(item);
        /*评论*/
        View frameComment = helper.getView(R.id.comment_frame);
        final ImageView commentImg = helper.getView(R.id.commentImg);
        final TextView commentTxt = helper.getView(R.id.commentTxt);
        //绑定评论数
        commentTxt.setText("" + postInfoForActive.getCommentsNum());
        frameComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments(helper, item, 0);
            }
        });
        /*赞*/
        View frameLike = helper.getView(R.id.like_frame);
        final ImageView likeImg = helper.getView(R.id.likeImg);
        final TextView likeTxt = helper.getView(R.id.likeTxt);
        likeTxt.setText("" + postInfoForActive.getLikeCount());
        // A post the user has not liked shows the not-praised icon; a liked one shows the icon for
        // its like type.
        if (!postInfoForActive.isLikeFlag()) {
            likeImg.setImageResource(R.drawable.face_chat_white_42_not_praise);
        } else {
            likeImg.setImageResource(FeedPraiseHelper.praiseIcon(postInfoForActive.getLikeType()));
        }

        frameLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postInfoForActive.getId() == 0) {
                    return;
                }
                onLikeClick(helper, likeImg, postInfoForActive);
            }
        });
        frameLike.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (postInfoForActive.getId() == 0) {
                    return false;
                }
                onLikeLongClick(helper, likeImg, postInfoForActive);
                return true;
            }
        });

        View frameCollect = helper.getView(R.id.collect_frame);
        ImageView collectImg = helper.getView(R.id.collectImg);
        // The collect state is looked up by the first media's file path. The same boolean goes to
        // the share menu listener, so the menu reflects the state at bind time.
        boolean isCollected = false;
        if (postInfoForActive.getMediaList() != null && postInfoForActive.getMediaList().size() > 0) {
            MediaResource mediaRes = postInfoForActive.getMediaList().get(0);
            isCollected = FavoriteManager.getInstance().isCollected(context, mediaRes.getFilePath());
        }
        collectImg.setImageResource(isCollected ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
        frameCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postInfoForActive.getId() == 0) {
                    return;
                }
                toggleCollect(postInfoForActive, false);
            }
        });

        final View multiMenuFrame = helper.getView(R.id.multi_menu_frame);
        multiMenuFrame.setOnClickListener(new ShareClickListener(this, postInfoForActive, isCollected));

    }

    /**
     * Collects or uncollects the post's first media, keyed by its file path; with no media it only
     * shows the failure toast. An uncollected item is collected as kind 4, and the list redraws on
     * success while failure is silent. A collected item is uncollected with result toasts, unless
     * isCollectPage is true, in which case nothing happens.
     */
    final void toggleCollect(AldeRioPostInfo postInfo, final boolean isCollectPage) {
        ArrayList<MediaResource> mediaList = new ArrayList<>();
        if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
            MediaResource mediaRes = postInfo.getMediaList().get(0);
            mediaList.add(mediaRes);
        }
        if (mediaList.isEmpty()) {
            ToastUtil.show("收藏失败");
            return;
        }
        if (!FavoriteManager.getInstance().isCollected(context, mediaList.get(0).getFilePath())) {
            FavoriteManager.getInstance().collect((BaseActivity) context, postInfo.getAid(), 4, "", mediaList, new FavoriteManager.FavoriteCallback() {
                @Override
                public void onSuccess() {
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure() {

                }
            });
        } else if (!isCollectPage) {
            FavoriteManager.getInstance().cancelCollect((BaseActivity) context, mediaList.get(0).getFilePath(), new FavoriteManager.FavoriteCallback() {
                @Override
                public void onSuccess() {
                    ToastUtil.show("取消收藏成功");
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    ToastUtil.show("取消收藏失败");
                }
            });
        }
    }

    //图片消息和视频消息时候用
    final void bindMediaItem(BaseViewHolder helper, final ActiveAboutHome item, boolean needAsyncLoadInfo) {
        // Compact mode follows the same post lookup and rebind scheme as bindFaceChatItem.
        if (listType == 1 && needAsyncLoadInfo) {
            final boolean[] sync = {true};
            boolean cached = findPostInfo(item.getPostInfo().getId(), false, new PostInfoCallback() {
                @Override
                public void onLoaded(AldeRioPostInfo data) {
                    item.setPostInfo(data);
                    if (!sync[0] && !isBoundTo(helper, item)) {
                        return;
                    }
                    bindMediaItem(helper, item, false);
                }
            });
            sync[0] = false;
            if (cached) {
                return;
            }
        }

        // The post is linked back to this entry before any handler below captures it.
        item.getPostInfo().setActiveAboutHome(item);
        TextView tvSendTag = helper.getView(R.id.time_2);
        // The send time on time_2 shows only for entries without a home.
        if (item.getHomeId() == 0) {
            tvSendTag.setText(DateUtil.formatTime(item.getCreateTime()));
            tvSendTag.setVisibility(View.VISIBLE);
        } else {
            tvSendTag.setVisibility(View.GONE);
        }
        TextView tvLocation = (TextView) helper.getView(R.id.active_address);
        String addressStr = item.getPostInfo().getAddress();
        if (TextUtils.isEmpty(addressStr)) {
            tvLocation.setVisibility(View.GONE);
        } else {

            // The post address shows only when it is non-empty and the account's location flag is
            // 1.
            if (BaseApplication.getInstance().getAccountInfo().getDisShowLocationFlag() == 1) {
                tvLocation.setVisibility(View.VISIBLE);
                tvLocation.setText(addressStr);
            } else {
                tvLocation.setVisibility(View.GONE);
            }

        }
        View activeDeleteImg = helper.getView(R.id.active_delete);

        // The delete icon is visible only on the current user's own entries, but the delete
        // listener is attached on every bind.
        if (item.getSenderAid() == BaseApplication.getInstance().getUserId()) {
            activeDeleteImg.setVisibility(View.VISIBLE);
        } else {
            activeDeleteImg.setVisibility(View.GONE);
        }

        activeDeleteImg.setOnClickListener(new DeleteClickListener(this, item));
        //如果是图片消息之外的，此处if代表是url
        if (item.getPostInfo().getMediaList() == null || item.getPostInfo().getMediaList().isEmpty()) {
            bindUrlCard(helper, item);
            return;
        }
        // A throwaway IM is filled from the media so the IM image helpers and the preview can
        // treat post media like a chat message; it is not sent anywhere here.
        final IM im = new IM();
        final MediaResource media = item.getPostInfo().getMediaList().get(0);

        // File types 1 and 2 take the image path and 4 and 5 the video path; any other type binds
        // no media below.
        if (media.getFileType() == 1 || media.getFileType() == 2) {
            String imageSize = media.getImageSize();
            im.setTempFilePath(media.getFileLocalPath());
            im.setFilePath(media.getFilePath());
            im.setFileImagePath(media.getFilePath());

            // imageSize is a 'width,height' string: for example, '720,1280' becomes {width:'720',
            // height:'1280'} under imageSize. A value without a comma throws on index 1, and the
            // catch leaves the size node out.
            if (!TextUtils.isEmpty(imageSize)) {
                try {
                    JSONObject jsSizeObj = new JSONObject();
                    jsSizeObj.put("width", imageSize.split(",")[0]);
                    jsSizeObj.put("height", imageSize.split(",")[1]);
                    im.addExtJsonNode("imageSize", jsSizeObj);
                } catch (Exception e) {
                }

            }
            IMPictureParentLayout imPictureParentLayout = helper.getView(R.id.chat_pic);
            imPictureParentLayout.reset();
            ImageView imageView = imPictureParentLayout.getImPictureView();
            //设置一起看列表上图片数据
            if (media.getFileType() == 1) {

                im.setActiveType(true, listType);
                ImMessageImageHelper.showImage(context, imageView, im, imPictureParentLayout);

            } else {
                String imagePath = ImageUrlUtil.toFullUrl(im.getFilePath());
                String tempFilePath = im.getTempFilePath();
                File file = null;
                if (!TextUtils.isEmpty(tempFilePath)) {
                    file = new File(tempFilePath);
                }
                im.setActiveType(true, listType);
                int[] sizePic = ImMessageImageHelper.calcImSize(mContext, im);
                if (sizePic[0] == 0 || sizePic[1] == 0) {
                    imPictureParentLayout.setSize(imPictureParentLayout.getWidth(), ScreenUtil.dip2px(this.context, 180));
                } else {
                    imPictureParentLayout.setSize(sizePic[0], sizePic[1]);
                }
                if (ImageUrlUtil.isLocalFile(tempFilePath) && file != null && file.exists()) {
                    ImageLoader2.getInstance().load(mContext, imageView, tempFilePath);

                } else {

                    ImageLoader2.getInstance().load(mContext, imageView, imagePath);
                }
            }

            imPictureParentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewHelper.showImageMessage((Activity) context, im, imageView, sourceType, KeyboardUtil.getScreenHeight(context));
                }
            });

        } else if (media.getFileType() == 5 || media.getFileType() == 4) {
            View videoFrame = helper.getView(R.id.video_frame);
            try {
                //设置一起看列表上视频数据
                String imageSize = media.getImageSize();
                ToastUtil.log("asd", "asd   " + imageSize);
                int[] sizePic = ImMessageImageHelper.calcVideoSize(mContext, Integer.parseInt(imageSize.split(",")[0]), Integer.parseInt(imageSize.split(",")[1]), 1, listType);

                if (sizePic[0] == 0 || sizePic[1] == 0) {
                    videoFrame.getLayoutParams().height = ScreenUtil.dip2px(this.context, 180);
                    videoFrame.requestLayout();
                } else {
                    videoFrame.getLayoutParams().width = sizePic[0];
                    videoFrame.getLayoutParams().height = sizePic[1];
                    videoFrame.requestLayout();
                }
            } catch (Exception e) {
            }
            MyVideoPlayer myWatchVideo = helper.getView(R.id.my_watch_video);
            TextView tvFileTime = helper.getView(R.id.file_time);
            tvFileTime.setVisibility(View.VISIBLE);
            // The media file time is in seconds here: 125 gives min 2 and sec 5, shown as 02:05,
            // and 0 or less hides the label.
            long fileTime2 = media.getFileTime();
            if (fileTime2 <= 0) {
                tvFileTime.setVisibility(View.GONE);
            } else {
                int min = (int) fileTime2 / 60;
                int sec = (int) fileTime2 % 60;
                String minStr = DateUtil.twoDigits((min));
                String secStr = DateUtil.twoDigits((sec));
                tvFileTime.setText(minStr + ":" + secStr);
            }

            myWatchVideo.setPlayTimeInfo(0, fileTime2, tvFileTime);
            //添加视频封面
            String filePath = ImageUrlUtil.toFullUrl(media.getFileImagePath());
            ImageView imageView = myWatchVideo.thumbImageView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.getInstance().load(mContext, imageView, filePath);
            //视频添加播放功能
            myWatchVideo.setPlayVideoListenter(new MyVideoPlayer.PlayVideoListener() {
                @Override
                public void onHelpClicked() {
                    ActivityUtil.playVideo(context, ImageUrlUtil.joinUrl(media.getFilePath(), ServerUrls.domainUrl),
                            ImageUrlUtil.toFullUrl(media.getFileImagePath()), "", false,
                            myWatchVideo.getCurrentPositionWhenPlaying());
                }
            });
        }

    }

    //设置推荐人脉内容
    private void bindRecommendPersons(BaseViewHolder helper, ActiveAboutHome item) {
        // Binds up to two recommended contacts into two fixed slots. Both slots start hidden, and
        // a slot is shown only when the list has a contact for it, so an empty list shows just the
        // time.
        CusPersonLogoView rivHead1 = (CusPersonLogoView) helper.getView(R.id.person_logo_1);
        CusPersonLogoView rivHead2 = (CusPersonLogoView) helper.getView(R.id.person_logo_2);
        TextView tvName1 = helper.getView(R.id.person_name_1);
        TextView tvName2 = helper.getView(R.id.person_name_2);
        TextView tvFans1 = helper.getView(R.id.person_fans_1);
        TextView tvFans2 = helper.getView(R.id.person_fans_2);
        CusFollowStateButton btnFollow1 = helper.getView(R.id.person_follow_btn_1);
        CusFollowStateButton btnFollow2 = helper.getView(R.id.person_follow_btn_2);

        ImageView ivLabelBg1 = helper.getView(R.id.label_bg_1);
        ImageView ivLabelBg2 = helper.getView(R.id.label_bg_2);

        View labelFrame1_1 = helper.getView(R.id.label_1_frame_1);
        View labelFrame1_2 = helper.getView(R.id.label_1_frame_2);
        View labelFrame2_1 = helper.getView(R.id.label_2_frame_1);
        View labelFrame2_2 = helper.getView(R.id.label_2_frame_2);
        View labelFrame3_1 = helper.getView(R.id.label_3_frame_1);
        View labelFrame3_2 = helper.getView(R.id.label_3_frame_2);
        TextView tvLabel1_1 = helper.getView(R.id.label_1_1);
        TextView tvLabel1_2 = helper.getView(R.id.label_1_2);
        TextView tvLabel2_1 = helper.getView(R.id.label_2_1);
        TextView tvLabel2_2 = helper.getView(R.id.label_2_2);
        TextView tvLabel3_1 = helper.getView(R.id.label_3_1);
        TextView tvLabel3_2 = helper.getView(R.id.label_3_2);
        TextView tvTime = helper.getView(R.id.time);
        View frame1 = helper.getView(R.id.person_frame_1);
        View frame2 = helper.getView(R.id.person_frame_2);
        View labelRootFrame1 = helper.getView(R.id.label_root_frame_1);
        View labelRootFrame2 = helper.getView(R.id.label_root_frame_2);

        frame1.setVisibility(View.GONE);
        frame2.setVisibility(View.GONE);

        String dateStr = DateUtil.formatTime(item.getCreateTime());
        tvTime.setText(dateStr);

        ArrayList<CloudContact> cloudContactArrayList = item.getRecommendPersonList();

        if (cloudContactArrayList.size() > 0) {
            final CloudContact cloudContact = cloudContactArrayList.get(0);
            frame1.setVisibility(View.VISIBLE);
            frame1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(context, cloudContact.getAccountId());
                }
            });
            //绑定头像logo
            rivHead1.setBorderWidth(ScreenUtil.dip2px(this.context, 2));
            rivHead1.bindPerson(cloudContact);
            //绑定名字
            tvName1.setText(cloudContact.getName());
            //绑定粉丝数
            tvFans1.setText(StringUtil.formatCount(cloudContact.getFansCount()) + "粉");
            //绑定关注状态
            boolean isFollow = cloudContact.getRelationFlag() == 2 || cloudContact.getRelationFlag() == 4;
            btnFollow1.setFollow(isFollow);
            if (isFollow) {
                btnFollow1.setVisibility(View.GONE);
                btnFollow1.setOnClickListener(null);
            } else {
                btnFollow1.setVisibility(View.VISIBLE);
                btnFollow1.setOnClickListener(new AddContactClickListener(this, cloudContact));
            }

            /*群标签处理*/
            List<PersonLabel> labelArrayList = cloudContact.getLabelList();

            if (labelArrayList.isEmpty()) {
                labelRootFrame1.setVisibility(View.GONE);
            } else {
                PersonLabel personLabel = labelArrayList.get(0);
                labelRootFrame1.setVisibility(View.VISIBLE);
                // Only the first label is shown. Its type string is parsed as a number and lowered
                // by one to index the type cache, so type '3' reads index 2; a non-numeric type
                // throws.
                QuanType quanType = (QuanType) BaseApplication.getInstance().getQuanTypeCache().get(Integer.parseInt(personLabel.getType()) - 1);
                ImageLoader2.getInstance().load(this.context, ivLabelBg1, quanType.getLogoActive());

                labelFrame1_1.setVisibility(View.GONE);
                labelFrame2_1.setVisibility(View.GONE);
                labelFrame3_1.setVisibility(View.GONE);
                ArrayList<String> sonLabelArrayList = personLabel.getSonLabelList();
                // Up to three sub-labels fill the three tag frames in order, after all three were
                // hidden above; sub-labels beyond the third are not shown.
                if (!sonLabelArrayList.isEmpty()) {
                    if (sonLabelArrayList.size() > 0) {
                        labelFrame1_1.setVisibility(View.VISIBLE);
                        tvLabel1_1.setText(sonLabelArrayList.get(0));
                    }

                    if (sonLabelArrayList.size() > 1) {
                        labelFrame2_1.setVisibility(View.VISIBLE);
                        tvLabel2_1.setText(sonLabelArrayList.get(1));
                    }

                    if (sonLabelArrayList.size() > 2) {
                        labelFrame3_1.setVisibility(View.VISIBLE);
                        tvLabel3_1.setText(sonLabelArrayList.get(2));
                    }
                }
            }
        }

        // The second slot repeats the first with its own views, but its follow button gets a
        // different listener class.
        if (cloudContactArrayList.size() > 1) {
            final CloudContact cloudContact = cloudContactArrayList.get(1);
            frame2.setVisibility(View.VISIBLE);
            frame2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(context, cloudContact.getAccountId());
                }
            });
            //绑定头像logo
            rivHead2.setBorderWidth(ScreenUtil.dip2px(this.context, 2));
            rivHead2.bindPerson(cloudContact);
            tvName2.setText(cloudContact.getName());
            tvFans2.setText(StringUtil.formatCount(cloudContact.getFansCount()) + "粉");
            boolean isFollow = cloudContact.getRelationFlag() == 2 || cloudContact.getRelationFlag() == 4;
            btnFollow2.setFollow(isFollow);
            if (isFollow) {
                btnFollow2.setVisibility(View.GONE);
                btnFollow2.setOnClickListener(null);
            } else {
                btnFollow2.setVisibility(View.VISIBLE);
                btnFollow2.setOnClickListener(new ConcernContactClickListener(this, cloudContact));
            }
            /*群标签处理*/
            List<PersonLabel> labelArrayList = cloudContact.getLabelList();

            if (labelArrayList.isEmpty()) {
                labelRootFrame2.setVisibility(View.GONE);
            } else {
                PersonLabel personLabel = labelArrayList.get(0);
                labelRootFrame2.setVisibility(View.VISIBLE);
                QuanType quanType = (QuanType) BaseApplication.getInstance().getQuanTypeCache().get(Integer.parseInt(personLabel.getType()) - 1);
                ImageLoader2.getInstance().load(this.context, ivLabelBg2, quanType.getLogoActive());

                labelFrame1_2.setVisibility(View.GONE);
                labelFrame2_2.setVisibility(View.GONE);
                labelFrame3_2.setVisibility(View.GONE);
                ArrayList<String> sonLabelArrayList = personLabel.getSonLabelList();
                if (!sonLabelArrayList.isEmpty()) {
                    if (sonLabelArrayList.size() > 0) {
                        labelFrame1_2.setVisibility(View.VISIBLE);
                        tvLabel1_2.setText(sonLabelArrayList.get(0));
                    }

                    if (sonLabelArrayList.size() > 1) {
                        labelFrame2_2.setVisibility(View.VISIBLE);
                        tvLabel2_2.setText(sonLabelArrayList.get(1));
                    }

                    if (sonLabelArrayList.size() > 2) {
                        labelFrame3_2.setVisibility(View.VISIBLE);
                        tvLabel3_2.setText(sonLabelArrayList.get(2));
                    }
                }
            }
        }
    }

    /**
     * Binds home cards for 405, 406 and 409. The header (logo, name, owner and counts line, follow
     * button) is shared; 409 then shows a member grid, and the others show up to two recent chats
     * or face-chat posts chosen by feed type. The entry must carry home info.
     */
    private void bindHomeCard(BaseViewHolder helper, final ActiveAboutHome item) {
        ImageView rvHomeLogo = helper.getView(R.id.home_logo);
        TextView tvHomeName = helper.getView(R.id.home_name);
        CusFollowStateButton btnFollow = helper.getView(R.id.home_follow_btn);
        TextView tvAction = helper.getView(R.id.action);
        View frame1 = helper.getView(R.id.im_frame_1);
        View frame2 = helper.getView(R.id.im_frame_2);
        CusPersonLogoView imSenderView1 = (CusPersonLogoView) helper.getView(R.id.im_sender_1);
        CusPersonLogoView imSenderView2 = (CusPersonLogoView) helper.getView(R.id.im_sender_2);
        TextView tvTime1 = helper.getView(R.id.im_time_1);
        TextView tvTime2 = helper.getView(R.id.im_time_2);
        TextView tvSeverName1 = helper.getView(R.id.im_sender_name_1);
        TextView tvSeverName2 = helper.getView(R.id.im_sender_name_2);
        TextView tvMsg1 = helper.getView(R.id.im_sender_msg_1);
        TextView tvMsg2 = helper.getView(R.id.im_sender_msg_2);
        View root = helper.getView(R.id.root);
        //设置分割 线
        View slideView = helper.getView(R.id.space);
        // The spacer starts hidden; only a 405 card shows it again, at the end of this method.
        if (slideView != null) {
            slideView.setVisibility(View.GONE);
        }
        int feedType = item.getFeedType();
        final AldeRioInfo homeInfo = item.getHomeInfo();
        // Both the card and the home name open the home with view type 1 for feed type 2, and -1
        // otherwise.
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WatchRoomEntry.openHomeWithViewType((BaseActivity) context, homeInfo.getId(), 0, feedType == 2 ? 1 : -1, null, 0);
            }
        });
        tvHomeName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WatchRoomEntry.openHomeWithViewType((BaseActivity) context, homeInfo.getId(), 0, feedType == 2 ? 1 : -1, null, 0);
            }
        });

        String logo = homeInfo.getOnlyLogo();
        // An empty logo shows a plain color resource instead of loading an image.
        if (TextUtils.isEmpty(logo)) {
            rvHomeLogo.setImageResource(R.color.public_bg_color_999999);
        } else {
            ImageLoader2.getInstance().load(this.context, rvHomeLogo, ImageUrlUtil.toImageUrl(logo));
        }

        CharSequence actionText = "厅主：" + homeInfo.getCreator().getName() + "    " //
                + "厅宾：" + StringUtil.formatCount(homeInfo.getGuestNum()) + "    "//
                + "粉丝：" + StringUtil.formatCount(homeInfo.getNewFollowerNum());
        tvAction.setText(actionText);

        String homeName = homeInfo.getName() + "的客厅";
        tvHomeName.setText(homeName);

        btnFollow.setUnClickableColorResId(R.drawable.cus_round_white_1000dp);
        // The button state reflects the join and follow flags, but the button is shown and
        // clickable only when the home is neither joined nor followed.
        btnFollow.setState(homeInfo.getJoinFlag() == 1, false, homeInfo.getFollowFlag() == 1);
        if (homeInfo.getJoinFlag() == 0 && homeInfo.getFollowFlag() == 0) {
            btnFollow.setVisibility(View.VISIBLE);
            btnFollow.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    AldeRioApi.followHome(homeInfo.getId(), new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object httpTag, String errMsg) {
                            ToastUtil.show(errMsg);
                        }

                        @Override
                        public void onSuccess(Object httpTag, JSONObject response) {
                            // On success, every loaded entry with this entry's id is marked
                            // followed and takes newFollowerNum from the response. The list then
                            // redraws, which hides the button for those entries, and an Intent
                            // with the refresh action is posted on the EventBus for subscribers.
                            for (int i = 0; i < getData().size(); i++) {
                                ActiveAboutHome activeAboutHome = getData().get(i);
                                if (activeAboutHome.getId() == item.getId()) {
                                    activeAboutHome.getHomeInfo().setFollowFlag(1);
                                    int newFollowerNum = JsonUtil.optValue(response, "newFollowerNum", Integer.class);
                                    activeAboutHome.getHomeInfo().setNewFollowerNum(newFollowerNum);
                                }
                            }
                            notifyDataSetChanged();
                            Intent intent = new Intent("WatchRoomFragment_INTENT_REFRESH_DATA");
                            EventBus.getDefault().post(intent);
                        }
                    });
                }
            });
        } else {
            btnFollow.setVisibility(View.GONE);
        }

        // 409 cards stop after the header and show the home's members instead of chat rows.
        if (item.getItemType() == 409) {
            bindMemberGrid(helper, item);
            return;
        }

        // Both chat rows start hidden. Feed type 1 fills them from the chat list and feed type 2
        // from the face-chat list, up to two each; any other feed type leaves both hidden.
        frame1.setVisibility(View.GONE);
        frame2.setVisibility(View.GONE);

        if (feedType == 1) {
            ArrayList<IM> imArrayList = item.getChatList();
            if (imArrayList.size() > 0) {
                final IM im = imArrayList.get(0);
                frame1.setVisibility(View.VISIBLE);
                imSenderView1.setBorderWidth(ScreenUtil.dip2px(this.context, 2));
                imSenderView1.bindPerson(im.getSender());
                imSenderView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(context, im.getSender().getAccountId());
                    }
                });
                String dateStr = DateUtil.formatTime(im.getDate());
                tvTime1.setText(dateStr);
                tvSeverName1.setText(im.getSender().getName());
                tvMsg1.setText(im.getMsgMax100(im.getMsgForActiveList()));

            }

            if (imArrayList.size() > 1) {
                final IM im = imArrayList.get(1);
                frame2.setVisibility(View.VISIBLE);
                imSenderView2.setBorderWidth(ScreenUtil.dip2px(this.context, 2));
                imSenderView2.bindPerson(im.getSender());
                imSenderView2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(context, im.getSender().getAccountId());
                    }
                });
                String dateStr = DateUtil.formatTime(im.getDate());
                tvTime2.setText(dateStr);
                tvSeverName2.setText(im.getSender().getName());
                tvMsg2.setText(im.getMsgMax100(im.getMsgForActiveList()));
            }

        } else if (feedType == 2) {
            ArrayList<AldeRioPostInfo> faceChatList = item.getFaceChatList();
            if (faceChatList.size() > 0) {
                final AldeRioPostInfo postInfo = faceChatList.get(0);
                frame1.setVisibility(View.VISIBLE);
                imSenderView1.setBorderWidth(ScreenUtil.dip2px(this.context, 2));
                imSenderView1.bindPerson(postInfo.getSender());
                imSenderView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(context, postInfo.getSender().getAccountId());
                    }
                });
                String dateStr = DateUtil.formatTime(postInfo.getCtime());
                tvTime1.setText(dateStr);
                tvSeverName1.setText(postInfo.getSender().getName());
                tvMsg1.setText("发布了一条" + "[" + "脸聊" + "]");
            }

            if (faceChatList.size() > 1) {
                final AldeRioPostInfo postInfo = faceChatList.get(1);
                frame2.setVisibility(View.VISIBLE);
                imSenderView2.setBorderWidth(ScreenUtil.dip2px(this.context, 2));
                imSenderView2.bindPerson(postInfo.getSender());
                imSenderView2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(context, postInfo.getSender().getAccountId());
                    }
                });
                String dateStr = DateUtil.formatTime(postInfo.getCtime());
                tvTime2.setText(dateStr);
                tvSeverName2.setText(postInfo.getSender().getName());
                tvMsg2.setText("发布了一条" + "[" + "脸聊" + "]");
            }
        }

        View tagView = helper.getView(R.id.recommend_tag);

        // A 405 card replaces the counts line with a fixed text and hides the follow button and
        // recommend tag, overriding what the header step set.
        if (item.getItemType() == 405) {
            btnFollow.setVisibility(View.GONE);
            tvAction.setText("该客厅正在热聊~");
            tagView.setVisibility(View.GONE);
            if (slideView != null) {
                slideView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists the home's members in a three-column vertical grid. A new layout manager and
     * PersonRecommendAdapter are created on every bind, so a recycled row never keeps the previous
     * home's members.
     */
    private void bindMemberGrid(BaseViewHolder helper, ActiveAboutHome item) {
        TextView tvTime = helper.getView(R.id.time);
        String time = DateUtil.formatTime(item.getCreateTime());
        tvTime.setText(time);

        RecyclerView rvPersons = helper.getView(R.id.person_recycler_view);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvPersons.setLayoutManager(gridLayoutManager);
        AldeRioInfo home = item.getHomeInfo();
        PersonRecommendAdapter personRecommendAdapter = new PersonRecommendAdapter(home.getMemberList());
        rvPersons.setAdapter(personRecommendAdapter);
        rvPersons.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WatchRoomEntry.openHomeWithViewType((BaseActivity) context, item.getHomeId(), 0, -1, null, 0);
            }
        });

    }

    /**
     * Entry point for voice rows. It passes 0 as the source and its own from value as the show
     * flag given to the player, together with the IM's local voice path.
     */
    public void playVoice(IM im, int from) {
        playVoiceInternal(im, 0, ImDbHelper.getVoicePath(im), from);
    }

    /**
     * Playback state shared by all voice rows. voicePlaying and playingImId (-1 when none) say
     * which clip plays, and voicePaused is set by the seek bar's pause and play. bindVoiceItem
     * reads all three to draw each row.
     */
    protected VoiceRecorder voicePlayer;
    private boolean voicePlaying;
    private boolean voicePaused = false;
    private long playingImId;

    /**
     * Handles the forward picker's result: only RESULT_OK with request code 10102 forwards. A
     * missing account, room or privacy defaults to -1, and a missing talk channel to 0.
     */
    public void onForwardResult(int reqCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (reqCode) {
            case 10102:
                forwardVideo(data.getLongExtra("toAccountId", -1), data.getLongExtra("roomId", -1), data.getIntExtra("privacy", -1), data.getIntExtra("talkChannel", 0));
                break;
            default:
                break;
        }

    }

    /**
     * Sends the first video of currentPostInfo as a new outgoing video message; nothing is sent
     * when no post is set or it has no media. The media time goes from seconds to milliseconds (30
     * becomes 30000), and privacy 0 marks a watch-room message. The thread id is resolved from the
     * filled IM, so it comes after the other setters.
     */
    final void forwardVideo(long toAccountId, long roomId, int privacy, int talkChannel) {
        AldeRioPostInfo postInfo = currentPostInfo;
        if (postInfo != null && !postInfo.getMediaList().isEmpty()) {
            MediaResource media = currentPostInfo.getMediaList().get(0);
            IM im = new IM();
            im.setDate(System.currentTimeMillis());
            im.setStatus(0);
            im.setAccountId(BaseApplication.getInstance().getUserId());
            im.setFromAccount(BaseApplication.getInstance().getUserId());
            im.setToAccount(toAccountId);
            im.setImGroupId(roomId);
            im.setShowFlagNew(talkChannel);
            im.setTopicId(0L);
            im.setType(0);
            im.setFileTime(media.getFileTime() * 1000L);
            im.setFileType(5);
            im.setFilePath(media.getFilePath());
            im.setFileImagePath(media.getFileImagePath());
            im.setNeedToUpload(false);
            im.setWatchRoomIM(privacy == 0);
            im.setGroupId(ImThreadManager.getOrCreateThreadId(context, im, 0));
            MessageSender.getInstance().send((Activity) context, 6, im);
            ToastUtil.show("已转发");
        }
    }

    /**
     * Uploads a local file for an account and room; the result goes to FileDownloadCallback, built
     * with the same arguments.
     */
    final void submitVideo(long accountId, long roomId, String filePath) {
        AldeRioApi.submitVideo(filePath, accountId, roomId, 0, new FileDownloadCallback(this, accountId, roomId, filePath));
    }

    /**
     * Submits the post's first media path as the current user with room 0; onDone and the post go
     * to RetryableRequestCallback. The post must have at least one media entry.
     */
    final void submitPostVideo(AldeRioPostInfo postInfo, Runnable onDone) {
        AldeRioApi.submitVideo(postInfo.getMediaList().get(0).getFilePath(), GroupApplication.getInstance2().getUserId(), 0L, 0,
                new RetryableRequestCallback(this, onDone, postInfo));
    }

    /**
     * Builds a .mp4 path in the app's VIDEO folder, named after the current time in milliseconds.
     * The folder is created first if missing; the file itself is not created.
     */
    final String createVideoSavePath() {
        String dir = StoragePaths.getDir("VIDEO") + File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".mp4";
        return dir + fileName;
    }

    /**
     * Turns each face-chat post that has media into a video IM from its sender and adds it to the
     * message manager. Ids count only posts with media, so posts [with, without, with] get ids 0
     * and 1; file time goes from seconds to milliseconds.
     */
    final void addFaceChatVideoMessages() {
        long index = 0L;
        for (int i = 0; i < postInfoList.size(); i++) {
            AldeRioPostInfo postInfo = postInfoList.get(i);
            MediaResource media;
            if (postInfo.getMediaList().isEmpty()) {
                media = null;
            } else {
                media = postInfo.getMediaList().get(0);
            }
            if (media != null) {
                IM im = new IM();
                im.setFromFaceChat(true);
                im.setFromAccount(postInfo.getAid());
                im.setFromAccountName(postInfo.getSender().getRealName());
                im.setFromAccountLogo(postInfo.getSender().getLogo());
                im.setFileType(5);
                im.setFilePath(media.getFilePath());
                im.setFileImagePath(media.getFileImagePath());
                im.setFileTime(media.getFileTime() * 1000L);
                im.setId(index);
                ImMessageManager.getInstance().addMessage(im);
                index = 1L + index;
            }
        }
    }

    final void cacheIm(IM im) {
        for (int i = 0; i < imList.size(); i++) {
            if (imList.get(i).getImId() == im.getImId()) {
                imList.set(i, im);
                return;
            }
        }
        imList.add(im);
    }

    /**
     * Opens the report page with the post's id and first media path; the post must have at least
     * one media entry.
     */
    final void reportFeed(AldeRioPostInfo postInfo) {
        GroupReportModel model = new GroupReportModel();
        model.setFeedId(postInfo.getId());
        model.setReportedcurl(postInfo.getMediaList().get(0).getFilePath());
        ActivityNavigator.openReport(context, 0, model);
    }

    /**
     * Opens the shared comment board for an entry. It does nothing when neither the entry nor its
     * post has an id, or when no board was given to setCommentBoard. An entry with an IM is
     * commented as a chat message (app type 10002) through a fresh post carrying the IM's sender
     * and id; otherwise the entry's own post is used with app type 10003.
     */
    private void showComments(BaseViewHolder helper, ActiveAboutHome item, int uiType) {
        if (item.getId() == 0 && (item.getPostInfo() == null || item.getPostInfo().getId() == 0)) {
            return;
        }
        if (commentBoard == null) {
            return;
        }
        IMInGroup im = item.getIm();
        AldeRioPostInfo postInfo = im != null ? new AldeRioPostInfo() : item.getPostInfo();
        if (im != null) {
            postInfo.setAid(im.getFromAccount());
            postInfo.setId(im.getImId());
        }
        commentBoard.setAppType(im != null ? 10002 : 10003);
        commentBoard.bindPostInfo(postInfo, true);
        commentBoard.setUiType(uiType);
        commentBoard.setCommentNumChangeListener(new CommentNumChangeListener(this, item, im, postInfo, helper));
        commentBoard.showBoard();
    }

    /**
     * A long press opens the reaction menu on the post's current like type; it does nothing for
     * post id 0.
     */
    public void onLikeLongClick(final BaseViewHolder helper, final View view, final AldeRioPostInfo postInfo) {
        if (postInfo.getId() == 0) {
            return;
        }
        FeedPraiseHelper.prepare();
        showLikeMenu(helper, view, postInfo, postInfo.getLikeType(), 0);
    }

    public void onLikeClick(BaseViewHolder helper, View view, AldeRioPostInfo postInfo) {
        if (postInfo.getId() == 0) {
            return;
        }
        FeedPraiseHelper.prepare();
        // A tap likes with type 1 when the post is not liked yet, and removes the like otherwise.
        if (!postInfo.isLikeFlag()) {
            sendLike(helper, view, postInfo, 1);
        } else {
            cancelLike(helper, postInfo);
        }
    }

    protected void showLikeMenu(final BaseViewHolder helper, final View anchor, AldeRioPostInfo postInfo, int currentLikeType, long appTag) {
        float[] pos = getAnchorPosition(anchor);
        showLikePopup(helper, anchor, postInfo, currentLikeType, appTag, pos[0], pos[1], (int) pos[2]);
    }

    /**
     * Returns {x, y, top offset} for the reaction popup. Without an anchor it uses the last raw
     * touch point, adds the status bar height to y, and uses a 20dp offset. With an anchor it uses
     * its on-screen center: a 60x40 view at (100, 400) gives (130, 420) and an offset of half its
     * height, 20px.
     */
    public static float[] getAnchorPosition(View anchor) {
        float[] position = new float[3];
        if (anchor == null) {
            position[0] = RecordTouchEventRelativeLayout.getRawX();
            position[1] = RecordTouchEventRelativeLayout.getRawY() + KeyboardUtil.getStatusBarHeight(BaseApplication.getInstance());
            position[2] = (float) ScreenUtil.dip2px(BaseApplication.getInstance(), 20);
            return position;
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            position[0] = (float) (location[0] + anchor.getWidth() / 2);
            position[1] = (float) (location[1] + anchor.getHeight() / 2);
            position[2] = (float) (ScreenUtil.dip2px(BaseApplication.getInstance(), 0) + anchor.getHeight() / 2);
            return position;
        }
    }

    protected void showLikePopup(final BaseViewHolder helper, final View anchor, final AldeRioPostInfo postInfo, int currentLikeType, long appTag, float x, float y, int topOffset) {
        FeedPraiseHelper.newPopupBuilder(anchor, 0)
                .setTarget(postInfo.getHomeId(), 0, 10003, postInfo.getId())
                .setSelectedIndex(FeedPraiseHelper.indexOfPraiseType(currentLikeType))
                .setPosition(x, y)
                .setOffset(topOffset)
                .setPostInfo(postInfo)
                .setListener(new FeedPraiseHelper.PraiseActionListener() {
                    @Override
                    public void onPraiseSelected(int index, Object tag, int likeType) {
                        // Choosing the index equal to likeType only resets the selection, and
                        // index 6 does nothing. Any other index sends a like of the type at that
                        // index, then resets the selection to defaultType, which is 0.
                        if (index == likeType) {
                            FeedPraiseHelper.resetSelected(defaultType());
                            return;
                        }
                        if (index == 6) {
                            return;
                        }
                        sendLike(helper, anchor, postInfo, FeedPraiseHelper.praiseTypeAt(index));
                        FeedPraiseHelper.resetSelected(defaultType());
                    }

                    @Override
                    public void onItemBind(CloudContact person, CusPersonLogoView target) {
                        // Avatars inside the popup go through bindPersonLogo with defType 0 and
                        // the person's own logo as the fallback.
                        bindPersonLogo(target, postInfo.getHomeId(), person.getAccountId(), 0, person.getLogo());
                    }

                    @Override
                    public void onPersonClick(CloudContact person) {
                        ActivityNavigator.openPersonPageFrom(context, person.getAccountId(), 0L);
                    }
                })
                .show();
    }

    /**
     * Resolves a member record for an avatar. For a home id above 0 it uses the cached home when
     * its id matches, and otherwise asks the controller for both member and home. For other ids it
     * tries the contact map, then the temporary contact map. The current user always gets their
     * own logo; a found member goes through bindMember, and anyone else falls back to bindAccount
     * with fallbackLogo. The cover type is set only when both home and member are known.
     */
    public void bindPersonLogo(CusPersonLogoView target, long homeId, long accountId, int defType, String fallbackLogo) {
        if (target == null) {
            return;
        }
        target.setBorderWidth(ScreenUtil.dip2px(context, 2));
        AldeRioInfo room = null;
        AldeRioMember member = null;
        if (homeId > 0) {
            room = AldeRioCache.getInstance().getCachedInfo(homeId);
            if (room != null && room.getId() == homeId) {
                member = AldeRioController.getInstance().findMemberIn(room, accountId);
            } else {
                member = AldeRioController.getInstance().findMember(homeId, accountId);
                room = AldeRioController.getInstance().findInfo(homeId);
            }
        } else {
            CloudContact cloudContact = ContactHelper.getContactMap(mContext).get(accountId);
            if (cloudContact != null) {
                member = new AldeRioMember();
                member.setProfileSimple(cloudContact);
            } else {
                CloudContact cloudContact1 = ContactHelper.getTempContactMap(mContext).get(accountId);
                if (cloudContact1 != null) {
                    member = new AldeRioMember();
                    member.setProfileSimple(cloudContact1);
                }
            }
        }
        if (accountId == BaseApplication.getInstance().getUserId()) {
            target.showLogo(0, null, BaseApplication.getInstance().getLogo2());
            if (room != null && member != null) {
                target.setCoverType(member.getLogoCoverType(room.getPrivacy(), room.getCreatorAid()));
            }
        } else if (member != null) {
            target.bindMember(member, defType, homeId == 0);
            if (room != null) {
                target.setCoverType(member.getLogoCoverType(room.getPrivacy(), room.getCreatorAid()));
            }
        } else {
            target.bindAccount(accountId, null, fallbackLogo, defType, homeId == 0);
        }
    }

    private int defaultType() {
        return 0;
    }

    /**
     * True only while the holder still shows this exact entry object. The header count is removed
     * to get the data index, and an unbound holder's position comes out negative. Async callbacks
     * use it so they do not write into a recycled row.
     */
    private boolean isBoundTo(BaseViewHolder helper, ActiveAboutHome item) {
        int pos = helper.getAdapterPosition() - getHeaderLayoutCount();
        return pos >= 0 && pos < getData().size() && getData().get(pos) == item;
    }

    /**
     * Like and unlike call the feed API and pass the post, the like type where there is one, and
     * the holder to their callback objects.
     */
    protected void sendLike(final BaseViewHolder helper, final View view, final AldeRioPostInfo postInfo, final int likeType) {
        FeedApi.like(postInfo.getId(), likeType, new LikeRequestCallback(this, postInfo, likeType, helper));
    }

    protected void cancelLike(BaseViewHolder helper, AldeRioPostInfo postInfo) {
        FeedApi.unlike(postInfo.getId(), new UnlikeRequestCallback(this, postInfo, helper));
    }

    /**
     * Needs the storage permission: without it, the permission is requested and this tap plays
     * nothing. Once the file exists, the ready runnable toggles playback: tapping the playing clip
     * stops it, tapping another clip switches to it, and with nothing playing it starts. The down
     * runnable runs after a fresh download and calls this method again with the recomputed path,
     * which now finds the file.
     */
    protected void playVoiceInternal(final IM im, final int from, final String voicePath, final int showFlag) {

        if (!((BaseActivity) context).hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            ((BaseActivity) context).requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
            return;
        }
        downloadVoice(im, from, voicePath, new Runnable() {
            public void run() {
                if (voicePlaying) {
                    if (playingImId == im.getImId()) {
                        voicePlayer.stop();
                        playingImId = -1;
                        voicePlaying = false;
                    } else {
                        voicePlayer.stop();
                        playingImId = im.getImId();
                        voicePlaying = true;
                        voicePlayer.play(voicePath, showFlag);
                    }
                } else {
                    voicePlaying = true;
                    voicePlayer.play(voicePath, showFlag);
                    playingImId = im.getImId();
                }
                notifyDataSetChanged();
            }
        }, new Runnable() {
            public void run() {
                String voicePath = ImDbHelper.getVoicePath(im);
                playVoiceInternal(im, from, voicePath, showFlag);
            }
        });
    }

    /**
     * Handler bound to the looper of the thread that builds the adapter. 1011 reports a download
     * result and 10001 a video save to savePath; each obj is the Integer download result, positive
     * on success. A saved video is broadcast to the media scanner after the pending tip is
     * dismissed.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1011:
                    if ((Integer) msg.obj > 0) {
                        Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 10001:
                    ((BaseActivity) context).dismissTipDelayed();
                    if ((Integer) msg.obj > 0) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(savePath)));
                        context.sendBroadcast(intent);
                        Toast.makeText(context, "视频保存于" + savePath, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs ready at once when the local voice file exists. Otherwise, if the IM has a remote path,
     * a background thread downloads it to the IM's voice path. On success, down runs on the UI
     * thread unless the activity is finishing; on failure, 1011 is posted so the Handler shows the
     * failure toast. Exceptions inside the thread are swallowed.
     */
    protected void downloadVoice(final IM voiceIM, int sourceType, final String voicePath, final Runnable ready, final Runnable down) {
        if (StringUtil.isNotEmpty(voicePath) && new File(voicePath).exists()) {
            if (ready != null) {
                ready.run();
            }
        } else {
            if (TextUtils.isEmpty(voiceIM.getFilePath())) {
                Toast.makeText(context, "获取语音文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String filePath = voiceIM.getFilePath();
                        // The remote path is kept on the IM, so getVoicePath gives the same local
                        // path that the retry lookup uses.
                        String tempPath = ImDbHelper.getVoicePath(voiceIM);
                        int x = FileUtil.download(ImageUrlUtil.toFullUrl(filePath), tempPath);
                        if (x > 0) {
                            if (!((BaseActivity) context).isFinishing()) {
                                if (down != null) {
                                    ((BaseActivity) context).runOnUiThread(down);
                                }
                            }
                        } else {
                            Message.obtain(handler, 1011, Integer.valueOf(x)).sendToTarget();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Target of the last video save; the Handler's 10001 branch uses it for the scan broadcast and
     * the toast.
     */
    String savePath;

    /**
     * showComments needs a board set here; until then, comment taps do nothing.
     */
    public void setCommentBoard(FaceChatListCommentBoardView board) {
        commentBoard = board;
    }

    private FaceChatListCommentBoardView commentBoard;
    ShareContent shareContent;
    ShareMenuDialog dialog;
    /**
     * Post that forwardVideo sends; it sends nothing while this is null.
     */
    AldeRioPostInfo currentPostInfo;

    /**
     * Call before binding; see the listType field for what value 1 changes. Rows already on screen
     * pick up a new value only when they are bound again.
     */
    public void setListType(int type) {
        this.listType = type;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    private int sourceType;

    /**
     * Looks up a post by id. Unless fromNetOnly is set, a cached copy goes to the callback during
     * this call and true is returned. Otherwise a detail request starts and false is returned: on
     * success the parsed post is cached and then delivered, and on failure the callback is never
     * called.
     */
    public static boolean findPostInfo(long postId, boolean fromNetOnly, final PostInfoCallback callback) {
        if (!fromNetOnly) {
            for (int i = 0; i < cachedPostInfos.size(); i++) {
                AldeRioPostInfo item = cachedPostInfos.get(i);
                if (item.getId() == postId) {
                    callback.onLoaded(item);
                    return true;
                }
            }
        }
        AldeRioApi.getPostDetail(postId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object httpTag, String errMsg) {
            }

            @Override
            public void onSuccess(Object httpTag, JSONObject response) {
                AldeRioPostInfo postInfo = new AldeRioPostInfo(response);
                cachePostInfo(postInfo);
                callback.onLoaded(postInfo);
            }
        });
        return false;
    }

    private static void cachePostInfo(AldeRioPostInfo postInfo) {
        for (int i = 0; i < cachedPostInfos.size(); i++) {
            AldeRioPostInfo item = cachedPostInfos.get(i);
            if (item.getId() == postInfo.getId()) {
                cachedPostInfos.set(i, postInfo);
                return;
            }
        }
        cachedPostInfos.add(postInfo);
    }

    private void bindUrlCard(BaseViewHolder helper, ActiveAboutHome item) {
        String postInfoJson = item.getPostInfo().getExtJsonStr();
        if (!TextUtils.isEmpty(postInfoJson)) {
            try {
                JSONObject jsExt = new JSONObject(postInfoJson);
                if (jsExt.has("link")) {
                    JSONObject jsLink = jsExt.optJSONObject("link");
                    final String ext_childPic = jsLink.optString("img");
                    String title = TextUtils.isEmpty(jsLink.optString("title")) ? "[网页]" : jsLink.optString("title");
                    final String ext_childUrl = jsLink.optString("url");
                    final String ext_childTitle = title;
                    final String ext_content = jsLink.optString("content");

                    ImageView imgCard = (ImageView) helper.getView(R.id.url_card_img);
                    TextView tvCardTitle = (TextView) helper.getView(R.id.url_card_title);
                    View url_card_root = helper.getView(R.id.url_card_root_frame);
                    if (TextUtils.isEmpty(ext_childPic)) {
                        ImageLoader2.getInstance().loadResource(context, imgCard, R.drawable.icon_shareweb);
                    } else {
                        ImageLoader2.getInstance().load(context, imgCard, ext_childPic);
                    }
                    tvCardTitle.setText(ext_childTitle);
                    url_card_root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IM forwardIm = new IM();
                            forwardIm.setSendToNet(true);
                            forwardIm.setAccountId(BaseApplication.getInstance().getUserId());
                            forwardIm.setFromAccount(item.getSenderAid());
                            forwardIm.setFileType(23);
                            forwardIm.setDate(item.getCreateTime());
                            //是否发送extJosn到网络
                            forwardIm.setSendExtJson(true);
                            forwardIm.setNeedToUpload(false);
                            try {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject clientObj = new JSONObject();
                                JSONObject linkObj2 = new JSONObject();
                                linkObj2.put("url", ext_childUrl);
                                linkObj2.put("title", ext_childTitle);
                                linkObj2.put("content", ext_content);
                                linkObj2.put("img", ext_childPic);
                                clientObj.put("link", linkObj2);
                                jsonObject.put("clientJson", clientObj);
                                forwardIm.setExtJson(jsonObject.toString());
                                ActivityNavigator.forwardIm(context, forwardIm);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show("网页数据异常");
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Shows the voice row and wires a tap to playVoice. File times above 500 are taken as
     * milliseconds, so 12000 becomes 12 seconds while 8 stays 8. The shown length is at least 1,
     * so 0 is shown as 1.
     */
    protected void bindVoiceItem(BaseViewHolder helper, final IM im) {
        View rootFrame = helper.getView(R.id.voice_root_frame);
        rootFrame.setVisibility(View.VISIBLE);
        rootFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playVoice(im, VoiceRecorder.PLAY_FROM_LIST);
            }
        });
        TextView voiceTimeView = (TextView) helper.getView(R.id.chat_voice_content);
        View voiceParent = helper.getView(R.id.chat_voice_parent);
        ImageView vDisplay = helper.getView(R.id.chat_voice_play);

        final CusVoiceSeekBarView seekBar = helper.getView(R.id.voice_seek_bar);
        //获取当前语音的时间
        long fileTime = im.getFileTime();
        if (im.getFileTime() > 500) {
            fileTime /= 1000;
        }

        long max = Math.max(fileTime, 1);
        voiceTimeView.setText(TimeFormatter.formatVoiceLength(max));
        final AnimationDrawable animationDrawable = (AnimationDrawable) vDisplay.getDrawable();

        // The seek bar drives the shared MediaPlayer directly. Pause also sets voicePaused, so a
        // later rebind does not restart the animation.
        seekBar.setOnVoiceSeekBarChangeListener(new CusVoiceSeekBarView.VoiceSeekBarListener() {
            @Override
            public void onPlay() {
                if (voicePlayer != null) {
                    voicePaused = false;
                    voicePlayer.getMediaPlayer().start();
                    if (!animationDrawable.isRunning())
                        animationDrawable.start();
                }
            }

            @Override
            public void onSeekTo(int time) {
                if (voicePlayer != null) {
                    voicePlayer.seekTo(time);
                }
            }

            @Override
            public void onPause() {
                if (voicePlayer != null) {
                    voicePaused = true;
                    voicePlayer.getMediaPlayer().pause();
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                }
            }
        });
        // Only the row whose IM id matches playingImId shows the seek bar. That bar becomes
        // playingVoiceView and resumes progress from the player's current position. Other rows
        // reset the animation to its first frame after 100ms and hide the seek bar.
        if (voicePlaying && playingImId == im.getImId()) {
            if (!animationDrawable.isRunning() && !voicePaused) {
                animationDrawable.start();
            }
            if (playingVoiceView != null && playingVoiceView.getTargetId() == im.getId()) {
                seekBar.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
            playingVoiceView = seekBar;
            seekBar.setTargetId(im.getId());
            seekBar.startProgress(im.getFileTime(), voicePlayer.getPlayPosition(), true, 0, voicePlayer.getMediaPlayer());
        } else {
            //停止播放
            vDisplay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            }, 100);
            if (playingVoiceView != null && playingVoiceView.getTargetId() == im.getId()) {
                seekBar.setVisibility(View.GONE);
            } else {
                seekBar.setVisibility(View.GONE);
            }
            voiceTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Seek bar of the row most recently bound as playing; bindVoiceItem replaces it.
     */
    protected CusVoiceSeekBarView playingVoiceView;

    /**
     * Adapter for the 409 member grid; as an inner class it uses the outer adapter's context for
     * sizing and navigation.
     */
    private class PersonRecommendAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {
        public PersonRecommendAdapter(List<AldeRioMember> data) {
            super(R.layout.item_watch_room_active_person_recommend, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioMember member) {
            CusPersonLogoView logoView = helper.getView(R.id.person_logo);
            logoView.setBorderWidth(ScreenUtil.dip2px(CommonActiveAdapter.this.context, 2.0F));
            logoView.bindPerson(member);
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(CommonActiveAdapter.this.context, member.getAccountId());
                }
            });
            ((TextView) helper.getView(R.id.person_name)).setText(member.getName());
        }
    }

    /**
     * Receives a post from findPostInfo: during the call on a cache hit, or later once the detail
     * request succeeds.
     */
    public interface PostInfoCallback {
        void onLoaded(AldeRioPostInfo data);
    }
}
