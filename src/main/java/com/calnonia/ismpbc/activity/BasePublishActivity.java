/*
 * Base screen for composing a post to an organization. It binds the shared top bar, the type
 * toggles, the visibility, comment-permission and location rows, and gathers media from the
 * picker, camera, crop and video screens into the PostImageFragment's list. Settings screens
 * opened with request codes 1000, 1001 and 1100 return values that onActivityResult stores in
 * protected fields such as seePrivacy, selectedNodes, discussType and the location fields. Tapping
 * a different type toggle starts another publish activity with the channel, organization id and
 * publish type, then finishes this one. submitMedia uploads videos first and local images after,
 * and hands the combined list as JSON to the OnPublishDataListener.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.PageNavigator;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.treeview.TreeNode;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import app.fragment2.PostImageFragment;
import app.sync.MediaUploader;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses report their toggle through getSelectedType and may override the hint methods. The
 * layout must contain every id looked up in bindViews, because the found views are used without
 * null checks.
 */
public abstract class BasePublishActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = BasePublishActivity.class.getSimpleName();
    protected Topbar topbar;
    private View momentToggleLayout;
    private View recommendToggleLayout;
    private View voteToggleLayout;
    private ImageView momentIcon;
    private ImageView recommendIcon;
    private ImageView voteIcon;
    private TextView whoDiscussText;
    private TextView whoSeeText;
    private RelativeLayout whoSeeLayout;
    protected RelativeLayout inviteWhoSeeLayout;
    protected long organizationId;
    protected PostImageFragment imageAdapter;
    /**
     * Receives the JSON produced by submitMedia; while it is null, a finished upload delivers
     * nothing.
     */
    public OnPublishDataListener callback;
    /**
     * A value of 2 shows the who-can-see row and changes the publish label to the organization
     * form. When the saved bundle lacks the key it defaults to 2.
     */
    protected int publishType;
    private String cachePath;
    /**
     * Organizations picked on the who-can-see screen. Result 1000 replaces the whole list, and it
     * feeds the logo row and both id builders.
     */
    protected ArrayList<TreeNode> selectedNodes = new ArrayList<>();
    /**
     * -180 marks "no position". The location result uses the same default, and onActivityResult
     * rejects a result that still carries it.
     */
    protected double latitude = -180;
    protected double longitude = -180;
    protected String locationTitle = "";
    protected String locationName = "";
    private CircularImage logo1;
    private CircularImage logo2;
    private CircularImage logo3;
    private CircularImage logo1Bg;
    private CircularImage logo2Bg;
    private CircularImage logo3Bg;
    protected int seeType = 1;
    /**
     * 2 lets everyone comment and 1 forbids comments; the label is only updated for these two
     * values.
     */
    protected int discussType = 2;
    protected AldeRioInfo channelInfo = null;

    // 1 仅组织内可见，2 所有下级组织可见
    protected int seePrivacy = 1;
    protected int pendingType = 0;
    /**
     * Final media list for one submit, in upload order. It is cleared only when a submit has
     * attachments.
     */
    private ArrayList<MediaResource> uploadedResources = new ArrayList<>();

    /**
     * 1 is the moment toggle, 2 the recommend toggle and 3 the vote toggle, as refreshPublishIcons
     * maps them; any other value leaves every icon in its normal state.
     */
    public abstract int getSelectedType();

    /**
     * Privacy 1 and 2 show a text label. Privacy 3 swaps the label for up to three organization
     * logos taken from selectedNodes.
     */
    private void refreshWhoSeeVisibility() {
        if (seePrivacy != 3) {
            whoSeeText.setVisibility(View.VISIBLE);
            whoSeeLayout.setVisibility(View.GONE);
            if (seePrivacy == 1) {
                whoSeeText.setText("仅组织内可见");
            } else if (seePrivacy == 2) {
                whoSeeText.setText("所有下级组织可见");
            }
        } else {
            // With privacy 3 and an empty or null selection, nothing here changes, so the row
            // keeps whatever it showed before.
            if (selectedNodes != null && selectedNodes.size() > 0) {
                whoSeeText.setVisibility(View.GONE);
                whoSeeLayout.setVisibility(View.VISIBLE);
                // All six logo views are hidden first, so a selection that shrinks from three
                // nodes to one doesn't leave stale logos. For example, two nodes show logo1 and
                // logo2 while logo3 stays hidden.
                logo1.setVisibility(View.GONE);
                logo2.setVisibility(View.GONE);
                logo3.setVisibility(View.GONE);
                logo1Bg.setVisibility(View.GONE);
                logo2Bg.setVisibility(View.GONE);
                logo3Bg.setVisibility(View.GONE);
                if (selectedNodes.size() > 0) {
                    logo1Bg.setVisibility(View.VISIBLE);
                    logo1.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(self, logo1, ImageUrlUtil.getImageUrl(selectedNodes.get(0).getHomeInfo().getLogo()));
                }
                if (selectedNodes.size() > 1) {
                    logo2Bg.setVisibility(View.VISIBLE);
                    logo2.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(self, logo2, ImageUrlUtil.getImageUrl(selectedNodes.get(1).getHomeInfo().getLogo()));
                }
                if (selectedNodes.size() > 2) {
                    logo3.setVisibility(View.VISIBLE);
                    logo3Bg.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(self, logo3, ImageUrlUtil.getImageUrl(selectedNodes.get(2).getHomeInfo().getLogo()));
                }


            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        // Only the bundle passed in is read. When it is null, channelInfo, organizationId and
        // publishType keep their field defaults.
        if (savedInstanceState != null) {
            channelInfo = (AldeRioInfo) savedInstanceState.getSerializable("channel");
            organizationId = savedInstanceState.getLong("BUNDLE_KEY_ORGANIZATION_ID");
            // getLong returns 0 when the key is absent, so a missing organization id closes the
            // screen with a toast. publishType is still read right after.
            if (organizationId == 0) {
                ToastUtil.toast("组织加载失败");
                forceFinish();
            }
            publishType = savedInstanceState.getInt("INTENT_PUBLISH_TYPE", 2);
        }
    }

    @Override
    protected void bindViews(View parent) {
        // The top bar is set up before any other view lookup.
        initTopbar(parent);
        logo1 = findViewById(R.id.logo_1);
        logo2 = findViewById(R.id.logo_2);
        logo3 = findViewById(R.id.logo_3);
        logo1Bg = findViewById(R.id.logo_1_bg);
        logo2Bg = findViewById(R.id.logo_2_bg);
        logo3Bg = findViewById(R.id.logo_3_bg);
        momentToggleLayout = findViewById(R.id.ll_toggle_moment);
        momentToggleLayout.setOnClickListener(this);
        recommendToggleLayout = findViewById(R.id.ll_toggle_recommend);
        recommendToggleLayout.setOnClickListener(this);
        voteToggleLayout = findViewById(R.id.ll_toggle_vote);
        voteToggleLayout.setOnClickListener(this);
        momentIcon = findViewById(R.id.iv_toggle_moment);
        recommendIcon = findViewById(R.id.iv_toggle_recommend);
        voteIcon = findViewById(R.id.iv_toggle_vote);
        // Runs only after the three toggle icons are bound, because refreshPublishIcons sets
        // images on them directly.
        refreshPublishIcons();
        findViewById(R.id.location_frame).setOnClickListener(this);
        inviteWhoSeeLayout = findViewById(R.id.invite_who_see);
        // Outside publish type 2 the row is hidden and gets no listener, so the who-can-see screen
        // (request 1000) can't be opened from here.
        if (publishType == 2) {
            inviteWhoSeeLayout.setVisibility(View.VISIBLE);
            inviteWhoSeeLayout.setOnClickListener(this);
        } else {
            inviteWhoSeeLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.invite_who_discuss).setOnClickListener(this);
        whoDiscussText = findViewById(R.id.who_discuss);
        // With the default discussType of 2 the label starts as "everyone may comment"; values
        // other than 1 and 2 leave the layout's own text.
        if (discussType == 2) {
            whoDiscussText.setText("所有人均可评论");
        } else if (discussType == 1) {
            whoDiscussText.setText("禁止评论");
        }
        whoSeeText = findViewById(R.id.tv_whocansee);
        whoSeeLayout = findViewById(R.id.rl_whocansee);
        // Must follow the whoSeeText and whoSeeLayout lookups, which refreshWhoSeeVisibility
        // dereferences.
        refreshWhoSeeVisibility();
        // The image fragment is created here. onActivityResult and submitMedia both use it, so
        // they depend on bindViews having run.
        imageAdapter = new PostImageFragment();

    }

    /**
     * Every icon is reset to its normal drawable first, so exactly one shows as pressed
     * afterwards, or none if getSelectedType is outside 1 to 3.
     */
    protected void refreshPublishIcons() {
        momentIcon.setImageResource(R.drawable.icon_channel_publish_pic_normal);
        recommendIcon.setImageResource(R.drawable.icon_channel_publish_link_normal);
        voteIcon.setImageResource(R.drawable.icon_channel_publish_vote_normal);
        if (getSelectedType() == 1) {
            momentIcon.setImageResource(R.drawable.icon_channel_publish_pic_pressed);
        } else if (getSelectedType() == 2) {
            recommendIcon.setImageResource(R.drawable.icon_channel_publish_link_pressed);
        } else if (getSelectedType() == 3) {
            voteIcon.setImageResource(R.drawable.icon_channel_publish_vote_pressed);
        }
    }


    /**
     * Both hint methods return an empty string unless a subclass overrides them.
     */
    protected String getHint() {
        return "";
    }

    protected String getSubHint() {
        return "";
    }


    /**
     * Joins each node's home id with commas and no trailing comma. For example, ids 5 and 9 give
     * "5,9", one node gives "5" and an empty selection gives "".
     */
    protected String generatePubHomeIds() {

        String homeIds = "";
        for (int i = 0; i < selectedNodes.size(); i++) {
            homeIds = homeIds + selectedNodes.get(i).getHomeInfo().getId() + (i == selectedNodes.size() - 1 ? "" : ",");
        }
        ToastUtil.logDebug(TAG, "generatePubHomeIds: " + homeIds);
        return homeIds;
    }

    /**
     * Keeps the text before the first '#' of each parent id, comma-joined. For example, "12#3" and
     * "7#1" give "12,7"; an id with no '#' is kept whole.
     */
    protected String generateParentHomeIds() {

        String homeIds = "";
        for (int i = 0; i < selectedNodes.size(); i++) {
            String[] str = selectedNodes.get(i).getParentId().split("#");
            homeIds = homeIds + str[0] + (i == selectedNodes.size() - 1 ? "" : ",");
        }
        ToastUtil.logDebug(TAG, "generateextHomeIds: " + homeIds);
        return homeIds;
    }

    public String getPublishButtonText() {
        if (publishType == 2) {
            return "发布到组织";
        } else {
            return "发布";
        }
    }

    protected void hideToggles() {
        momentToggleLayout.setVisibility(View.GONE);
        recommendToggleLayout.setVisibility(View.GONE);
        voteToggleLayout.setVisibility(View.GONE);
    }

    /**
     * setButtonText places the label, but removeAllViews then clears the right button layout, and
     * a custom pill-shaped TextView is added in its place. No click handler is attached to it
     * here.
     */
    protected void initTopbar(View parent) {
        topbar = parent.findViewById(R.id.topbar);
        topbar.setShowButtons(true, false, true);
        topbar.setButtonText("发布", Topbar.POSITION_RIGHT);
        RelativeLayout addTb = topbar.getButtonLayout(Topbar.POSITION_RIGHT);
        addTb.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView tvFinish = new TextView(this);
        tvFinish.setText("发布");
        tvFinish.setTextColor(self.getResources().getColor(R.color.white));
        tvFinish.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        tvFinish.setGravity(Gravity.CENTER);
        tvFinish.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // Sizes are given in dp and converted to pixels with ScreenUtil: 25 high, 52 wide, with a
        // 15 right margin.
        tvFinish.setHeight(ScreenUtil.dip2px(this, 25));
        tvFinish.setWidth(ScreenUtil.dip2px(this, 52));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0,
                ScreenUtil.dip2px(this, 15),
                0);
        tvFinish.setLayoutParams(layoutParams);
        addTb.addView(tvFinish);

    }

    /**
     * Packs the same three keys that readIntentArgs reads, then finishes this screen so only the
     * newly started composer remains.
     */
    public void startPublishActivity(Class aClass) {
        Intent dostory = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel", channelInfo);
        bundle.putLong("BUNDLE_KEY_ORGANIZATION_ID", organizationId);
        bundle.putInt("INTENT_PUBLISH_TYPE", publishType);
        dostory.putExtras(bundle);
        dostory.setClass(self, aClass);
        com.calnonia.ismpbc.helper.ActivityNavigator.startActivity(self, dostory);
        finish();
    }


    /**
     * 设置发布的回调
     *
     * @param callback
     */
    public void setCallback(OnPublishDataListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first. Any result other than RESULT_OK is ignored, which also guarantees that
        // every later branch runs with RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Missing extras fall back to privacy -1, a null node list and organization id 0. The
        // refresh then shows the label only for privacy 1 or 2.
        if (requestCode == 1000) {
            seePrivacy = data.getIntExtra("privacy", -1);
            selectedNodes = (ArrayList<TreeNode>) data.getSerializableExtra("selectList");
            organizationId = data.getLongExtra("BUNDLE_KEY_ORGANIZATION_ID", 0);
            refreshWhoSeeVisibility();
        }
        if (requestCode == 1001) {
            // A missing extra gives 0, which leaves the comment label unchanged.
            discussType = data.getIntExtra("privacy", 0);
            if (discussType == 2) {
                whoDiscussText.setText("所有人均可评论");
            } else if (discussType == 1) {
                whoDiscussText.setText("禁止评论");
            }
        }
        if (requestCode == 1100) {// 定位
            // Title and coordinates are stored before validation, so locationTitle keeps the new
            // value even when the coordinates are rejected below.
            locationTitle = data.getStringExtra("key_return_title2");

            latitude = data.getDoubleExtra(
                    "key_return_position_lat", -180);
            longitude = data.getDoubleExtra(
                    "key_return_position_lng", -180);
            data.getStringExtra("key_return_title1");
            String city = data.getStringExtra("key_return_position_city");
            String district = data.getStringExtra(
                    "key_return_position_district");
            // Either coordinate still at the -180 default means the picker sent no position. The
            // method returns here with a toast, skipping all media handling.
            if (latitude == -180 || longitude == -180) {
                ToastUtil.showToast(self, "位置信息异常");
                return;

            }
        }

        // A camera return with RESULT_OK but no data only re-shows and refreshes the image list.
        if (data == null && requestCode == 7015) {
            imageAdapter.recyclerView.setVisibility(View.VISIBLE);
            imageAdapter.refreshView();
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<ImageBean> imageBeans = new ArrayList<>();
            switch (requestCode) {
                case 188: //图片选择
                    // Each picked item becomes an ImageBean carrying its width, height and mime
                    // type. The compressed path is used when the picker produced one, otherwise
                    // the original path.
                    List<LocalMedia> mSelectList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < mSelectList.size(); i++) {
                        ImageBean imageBean = new ImageBean();
                        imageBean.setRealWidth(mSelectList.get(i).getWidth());
                        imageBean.setRealHeight(mSelectList.get(i).getHeight());
                        imageBean.setMimeType(PictureMimeType.getMimeType(mSelectList.get(i).getMimeType()));
                        if (mSelectList.get(i).getCompressPath() != null) {
                            imageBean.setPath(mSelectList.get(i).getCompressPath());
                        } else {
                            imageBean.setPath(mSelectList.get(i).getPath());
                        }
                        imageBeans.add(imageBean);
                    }
                    // New items are appended after the existing ones, so earlier picks keep their
                    // order.
                    imageAdapter.getImageBeans().addAll(imageBeans);
                    imageAdapter.refreshView();
                    break;
                case 7015: // 拍照
                    if (data != null) {
                        // Reads the photo path from "back_with_photo" and falls back to
                        // "back_with_token_photo". An empty result from both shows the retry
                        // toast.
                        String photoPath = data.getStringExtra("back_with_photo");
                        if (StringUtil.isEmpty(photoPath)) {
                            photoPath = data.getStringExtra("back_with_token_photo");
                        }
                        if (StringUtil.isNotEmpty(photoPath)) {
                            // The photo is sent to cropping rather than added directly; the
                            // cropped file comes back under request 7012.
                            AppSingleton.getInstance3().startCrop(this,
                                    photoPath,
                                    7012);
                        } else {
                            ToastUtil.showToast(self, "拍照错误，请重试");
                        }
                    }
                    break;
                case 7012: // 拍照返回结果
                    // The cropped file path is taken from the UCrop output URI.
                    Uri resultUri = UCrop.getOutput(data);
                    String cropPath = resultUri.getPath();
                    if (StringUtil.isNotEmpty(cropPath)) {
                        ToastUtil.logError(TAG, "照相机: " + cropPath);

                        ImageBean imageBean = new ImageBean();
                        // inJustDecodeBounds reads only the width and height from the file header,
                        // so the cropped image is measured without loading its pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(cropPath, options);
                        imageBean.setRealWidth(options.outWidth);
                        imageBean.setRealHeight(options.outHeight);
                        imageBean.setMimeType(PictureMimeType.getMimeType("image/jpeg"));
                        imageBean.setPath(cropPath);
                        imageAdapter.getImageBeans().add(imageBean);
                        imageAdapter.refreshView();
                    }
                    break;
                // When both extras are present the still picture wins and the video is ignored.
                case 10003:
                    String video = data.getStringExtra("RETURN_KEY_VIDEO");
                    String pic = data.getStringExtra("RETURN_KEY_PIC");
                    if (!TextUtils.isEmpty(pic)) {
                        ImageBean imageBean = new ImageBean();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(pic, options);
                        imageBean.setRealWidth(options.outWidth);
                        imageBean.setRealHeight(options.outHeight);
                        imageBean.setMimeType(PictureMimeType.getMimeType("image/jpeg"));
                        imageBean.setPath(pic);
                        imageAdapter.getImageBeans().add(imageBean);
                        imageAdapter.refreshView();

                    } else if (!TextUtils.isEmpty(video)) {
                        ImageBean imageBean = new ImageBean();
                        // Mime type 2 is what submitMedia later maps to media type 4 and sends to
                        // the video uploader.
                        imageBean.setMimeType(2);
                        imageBean.setPath(video);
                        imageAdapter.getImageBeans().add(imageBean);
                        imageAdapter.refreshView();
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Each row routes to its own screen, and the request codes here must match the branches in
        // onActivityResult.
        switch (v.getId()) {
            // The three toggles relaunch a concrete publish screen through startPublishActivity,
            // which also finishes the current one.
            case R.id.ll_toggle_moment:
                startPublishActivity(OrganizePublishMomentAct.class);
                break;
            case R.id.ll_toggle_recommend:
                startPublishActivity(OrganizePublishRecommendArticleAct.class);
                break;
            case R.id.ll_toggle_vote:
                startPublishActivity(OrganizePublishVoteAct.class);
                break;
            case R.id.invite_who_discuss:
                // The current discussType is sent so the picker can show the present choice; the
                // answer returns as request 1001.
                Intent discuss = new Intent(self, OrganizePublishWhoCanDiscussAct.class);
                discuss.putExtra("privacy", discussType);
                discuss.putExtra("BUNDLE_KEY_ORGANIZATION_ID", organizationId);
                com.calnonia.ismpbc.helper.ActivityNavigator.startActivityForResult(self, discuss, 1001);
                break;
            case R.id.invite_who_see:
                // Sends the current seePrivacy and organization id; the result under 1000 brings
                // back privacy, the node list and the organization id.
                Intent in = new Intent(self, OrganizePublishWhoCanSeeAct.class);
                in.putExtra("BUNDLE_KEY_ORGANIZATION_ID", organizationId);
                in.putExtra("privacy", seePrivacy);
                com.calnonia.ismpbc.helper.ActivityNavigator.startActivityForResult(self, in, 1000);
                break;
            case R.id.location_frame:
                PageNavigator.openLocationSearch(self,
                        1100);
                break;
        }

    }

    /***
     * 添加发布回调接口
     */
    public interface OnPublishDataListener {

        /**
         * Receives a JSON array of MediaResource objects serialized by Gson.
         */
        public void onDataReady(String data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only drops the cached path string; no file work is done here.
        if (StringUtil.isNotEmpty(cachePath)) {
            cachePath = null;
        }
    }

    /** Uploads the local images and hands every entry of the field to the callback. */
    private void uploadImages(ArrayList<MediaResource> localImages) {
        // Both destination paths come from ImageUrlUtil.buildUploadPath. Results are appended to
        // the field, so entries already there, such as remote images and uploaded videos, stay
        // ahead of the new ones.
        MediaUploader uploader = new MediaUploader();
        uploader.setMediaCallback(new MediaUploader.UploadCallback() {
            @Override
            public void onFailure() {
                // A failure only shows a message; the callback is not invoked.
                showError("上传失败");
            }

            @Override
            public void onSuccess(ArrayList<MediaResource> resources) {
                // Unlike the video upload, an empty list still completes the publish here.
                // A null one produces neither an error nor a callback.
                if (resources != null) {
                    if (BasePublishActivity.this.uploadedResources != null) {
                        Gson gson = new Gson();
                        BasePublishActivity.this.uploadedResources.addAll(resources);
                        String json = gson.toJson(BasePublishActivity.this.uploadedResources);
                        if (callback != null) {
                            callback.onDataReady(json);
                        }
                    }

                }
            }

            @Override
            public void onStart() {

            }
        });
        uploader.uploadMediaFiles( ImageUrlUtil.buildUploadPath(1, 2, 0),ImageUrlUtil.buildUploadPath(1, 1, 0),
                localImages);
    }

    /**
     * Call only after bindViews, since it reads the image fragment. Each attached item becomes a
     * MediaResource, and delivery to the callback always happens asynchronously once uploads
     * finish, except when there are no attachments.
     */
    protected void submitMedia() {
        // This local list shadows the field of the same name. Local images go here to be
        // uploaded. Items already remote go straight into the field, so in the final JSON the
        // remote entries come before the freshly uploaded ones.
        ArrayList<MediaResource> uploadedResources = new ArrayList<>();
        ArrayList<String> uploadPaths = new ArrayList<>();
        List<ImageBean> list = imageAdapter.getImageBeans();
        List<ImageBean> realList = new ArrayList<>();
        // The fragment's placeholderBean is filtered out by identity, so it is never uploaded or
        // serialized.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != imageAdapter.placeholderBean) {
                realList.add(list.get(i));
            }
        }
        if (realList.size() > 0) {
            // Clearing here drops results from an earlier submit before this one rebuilds the
            // list.
            this.uploadedResources.clear();
            // 1 上传图片，2 上传视频
            int fileType = 1;
            for (int i = 0; i < realList.size(); i++) {
                ImageBean imageBean = realList.get(i);
                MediaResource mediaResource = new MediaResource();
                mediaResource.setFilePath(imageBean.getPath());
                // A path ending in ".gif" becomes 2 even if its mime type is 2. Otherwise mime
                // type 2 becomes 4 (video), and everything else, including an empty path, stays 1.
                int mediaType = 1; // 默认图片
                if (StringUtil.isNotEmpty(imageBean.getPath())) {
                    if (imageBean.getPath().endsWith(".gif")) {
                        mediaType = 2;
                    } else if (imageBean.getMimeType() == 2) {
                        mediaType = 4;
                    }
                }
                mediaResource.setFileType(mediaType);
                mediaResource.setContent(imageBean.getContent());
                // The size is stored as "width,height"; for example, a 1080 by 1920 photo gives
                // "1080,1920".
                mediaResource.setImageSize(imageBean.getRealWidth() + "," + imageBean.getRealHeight());

                // For a video only its path is kept. The MediaResource built above is not stored,
                // because the upload handler returns its own entries.
                if (mediaType == 4) {
                    uploadPaths.add(imageBean.getPath());
                    fileType = 2;
                } else {

                    // Local files are queued for upload, while items already on the server are
                    // kept as they are in the field.
                    if (ImageUrlUtil.isLocalPath(imageBean.getPath())) {
                        uploadedResources.add(mediaResource);
                    }else{
                        this.uploadedResources.add(mediaResource);
                    }
                }
            }

            if (fileType == 2) {
                MediaUploadHandler handler = new MediaUploadHandler(self);
                handler.setCallback(new MediaUploadHandler.UploadCallback() {


                    @Override
                    public void onFailure() {
                        showError("上传失败");
                    }


                    @Override
                    public void onSuccess(ArrayList<MediaResource> resources) {
                        // A null or empty video result is treated as a failure.
                        if (resources != null && resources.size() > 0) {
                            if (BasePublishActivity.this.uploadedResources != null) {
                                Gson gson = new Gson();
                                // Uploaded videos are appended after the remote images already in
                                // the field.
                                BasePublishActivity.this.uploadedResources.addAll(resources);
                                // Unqualified, this name refers to the local list captured from
                                // submitMedia, not the field. When local images remain,
                                // uploadImages takes over and sends the JSON itself, so this path
                                // returns without calling back.
                                if (uploadedResources.size() > 0) {
                                    uploadImages(uploadedResources);
                                    return;
                                }
                                String json = gson.toJson(BasePublishActivity.this.uploadedResources);
                                if (callback != null) {
                                    callback.onDataReady(json);
                                }
                            }
                        } else {
                            showError("上传失败");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                // Only the collected video paths are uploaded here; local images wait until the
                // video upload succeeds.
                handler.uploadVideos(uploadPaths);

            } else if (fileType == 1) {
                // With no videos, the local images are uploaded straight away; remote images are
                // already in the field.
                uploadImages(uploadedResources);
            }

        } else {
            // With no attachments the field is serialized as it stands, without clearing, and
            // delivered at once. On a first submit Gson turns the empty list into "[]".
            Gson gson = new Gson();
            String json = gson.toJson(this.uploadedResources);
            if (callback != null) {
                callback.onDataReady(json);
            }
        }


    }
}
