/*
 * Lets the user compose and publish a post: rich text with @mentions, up to nine images, or a
 * single video or audio file, plus an optional price, target groups, a location and comment and
 * share settings. readIntentArgs fills editType, mediaPath and mediaDuration, and bindViews uses
 * them to pick which editor controls are shown. submit validates the form, then picks a path by
 * editType. For paid video or audio it first cuts a trial clip on a one-thread executor and posts
 * message 7 or 8 to messageHandler on the main thread, which starts the upload. Every upload path
 * ends in sendPost, which sends the uploaded media as JSON to AldeRioApi.publishPost. The
 * submitting flag blocks a second submit while one is running, and published tells finish that the
 * post went out.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.account2.AccountApi;
import app.chat.GroupAvatarHelper;
import app.task2.NamedThreadFactory;

import com.audio.crop.soundfile.SoundFile;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PostGridAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.ActiveGZ;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.AmountInputFilter;
import com.calnonia.ismpbc.util.AudioUploader;
import com.calnonia.util.FileUtil;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import com.calnonia.ismpbc.util.PublishChoiceDialog;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.ismpbc.view.video.SampleAudio;
import com.calnonia.ismpbc.view.video.SampleVideo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.mabeijianxi.smallvideorecord2.FFMpegUtils;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.mention.text.RichEditText;
import com.mention.text.TopicModel;
import com.mention.text.UserModel;
import com.mention.text.OnEditTextUtilJumpListener;
import com.mention.text.RichEditBuilder;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.location.LocationHelper;
import itemtouch.ImageItemCallback;
import itemtouch.ItemDragController;

import analytics.Analytics;

import app.sync.MediaUploader;

import org.json.JSONObject;

/**
 * Acts as the click listener for the bottom toolbar icons and the location and group rows, and is
 * passed to PostGridAdapter as its item callback.
 */
public class GroupEditDynamicRecyclerAct extends BaseActivity implements View.OnClickListener,
        ImageItemCallback {
    private Topbar topbar;
    private RecyclerView recyclerView;
    private RichEditText contentEdit;
    private EditText priceEdit;
    private EditText titleEdit;
    private EditText trialTextEdit;
    private EditText trialImageEdit;
    private TextView typeView;
    private LinearLayout typeLayout;
    private LinearLayout seeLayout;
    private LinearLayout seeImgLayout;
    private LinearLayout tagLayout;
    private ImageView cameraImg;
    private ImageView photoImg;
    private ImageView atImg;
    private ImageView settingImg;
    private LinearLayout syncLayout;
    private TextView homeNameView;
    private ImageView locImg;
    private TextView addressView;
    private LinearLayout locLayout;
    private View titleView;
    private SampleVideo videoPlayer;
    private SampleAudio audioPlayer;
    private SwitchButton tagSwitch;

    /**
     * Stays 1 for image and text posts, becomes 3 for audio and 4 for video in submit, and is sent
     * to publishPost. The trial-image-count check in submit only runs while it is 1.
     */
    private int uploadType = 1;
    /**
     * Only read from priceEdit when the paid tag layout is visible. A value of zero unticks the
     * paid switch, and sendPost sends it multiplied by ten.
     */
    private double price = 0;
    /**
     * The trial text and image counts are only parsed for paid image posts. Both stay 0 otherwise.
     */
    private int trialTextCount = 0;
    private int trialImageCount = 0;
    /**
     * These hold the length of the trial clip in seconds, as chosen by getVideoQuality, not the
     * length of the whole file. Each stays 0 unless a paid media crop ran.
     */
    private int videoDuration = 0;
    private int audioDuration = 0;
    /**
     * Both default to 2 and are replaced by the result of the post settings screen (request 1002).
     */
    private int commentPermission = 2;
    private int sharePermission = 2;


    /**
     * This is the list the grid adapter shows. It is only assigned in initData. refreshImages
     * clears and refills this same object, so the adapter built on it stays in step.
     */
    private List<ImageBean> images;
    /**
     * The picker's current selection, which is the source for images. Picker results can replace
     * it with their own list objects.
     */
    private List<ImageBean> selectedImages = new ArrayList<>();
    /**
     * Holds the remote items plus the items returned by an upload. sendPost serializes it to the
     * JSON media string.
     */
    private ArrayList<MediaResource> mediaResources = new ArrayList<>();
    /**
     * uploadMedia collects the local image files that still need uploading here.
     */
    private ArrayList<MediaResource> videoResources;
    private PostGridAdapter imageAdapter;
    private String title = "";
    private String content;
    private String city;
    /**
     * These coordinates are used until the location picker returns. That result sets -180 for a
     * missing value, and sendPost treats -180 as "no location".
     */
    private double latitude = 39.96535007293225;
    private double longitude = 116.35872999999992;
    private String address;
    private String groupName;//家名称
    private int postType = 0;//动态类别 (0是普通,1是群精华)
    /**
     * A comma-joined list of extra group ids from the group picker (request 1003), with no
     * trailing comma.
     */
    private String selectedIds = "";
    /**
     * Built in sendPost from users, for example ids 12 and 34 give "12,34".
     */
    private String userIds = "";
    /**
     * Both lists are handed to RichEditBuilder in bindViews. users is read as the set of people
     * mentioned in the content.
     */
    private List<TopicModel> topics = new ArrayList<>();
    private List<UserModel> users = new ArrayList<>();

    /**
     * Set to 1 by the camera icon and 2 by the photo icon before permissions are requested.
     * onPermissionsResult passes it to the image picker.
     */
    private int pickSource;

    /**
     * Comes from the intent extra "id". A value of -1 puts the screen in createNew mode, where the
     * first group picked becomes postId.
     */
    private long postId;
    private ArrayList<AldeRioInfo> selectedHomes;

    /**
     * threadFactory and mediaExecutor are created lazily in submit. The executor has one worker
     * thread and a queue of 1024 jobs, and is shut down in onDestroy.
     */
    private NamedThreadFactory
            threadFactory;
    private ThreadPoolExecutor mediaExecutor;

    private String mediaPath;//通过路径上传
    /**
     * mediaPath with "_crop" put before its extension, for example "/a/b.mp4" becomes
     * "/a/b_crop.mp4". It is only set when a paid media post is cut.
     */
    private String cropPath;
    private SoundFile soundFile;
    /**
     * Set just before finish on a successful publish, so finish does not also close the video
     * recorder.
     */
    private boolean published;
    private int editType;//0,1,2分别对于图文,视频,音频
    private boolean createNew;

    /**
     * The media length in whole seconds, rounded by readIntentArgs. It drives the paid-switch
     * limit and the trial length.
     */
    private long mediaDuration;

    /**
     * Changes the prompt text and is passed on to the group list screen.
     */
    private boolean mapMode;
    /**
     * An optional thumbnail for the video player. If it is empty, the video file itself is loaded
     * as the thumbnail.
     */
    private String coverImagePath;
    /**
     * Created in initData and destroyed in onDestroy.
     */
    private GeoCoder geoCoder;

    // 城市边界
    private double[][] boundsL = new double[][]{{115.580741, 39.708757},
            {117.218101, 40.794175}}; // 北京
    private double[][] boundsM = new double[][]{{116.914545,38.893994},
            {117.613643,39.302571}}; // 天津
    private double[][] boundsN = new double[][]{{121.081533,30.883653},
            {121.978401,31.468946}};//上海
    private double[][] boundsO = new double[][]{{112.885537,22.871044},
            {113.897389,23.542779}};
    private double[][] boundsP = new double[][]{{113.791604,22.42918},
            {114.275683,22.792169}};//深圳
    private double[][] boundsQ = new double[][]{{118.635409,31.909562},
            {119.012554,32.207257}};//南京
    private double[][] boundsR = new double[][]{{114.137674,30.40455},
            {114.537815,30.693167}};//武汉
    private double[][] boundsS = new double[][]{{111.649799,37.003103},
            {113.231966,38.40631}};//太原
    private double[][] boundsT = new double[][]{{115.12175,27.885953},
            {116.851096,29.363138}};//南昌
    private double[][] boundsU = new double[][]{{111.329634,40.6445},
            {112.005734,41.02528}};//呼和浩特
    /**
     * Each entry is {{minLng, minLat}, {maxLng, maxLat}}. Entries are added in initData in a fixed
     * order, so sendPost can pick one by index.
     */
    private ArrayList<double[][]> cityRanges;

    /**
     * Built on first use and then reused, so a choice made earlier stays in the dialog.
     */
    private PublishChoiceDialog typePopup;

    private ItemTouchHelper touchHelper;
    /**
     * The long-press listener turns on dragging in the adapter's grid through this controller.
     */
    private ItemDragController dragController;
    private TextView promptView;

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // peekDecorView returns null when no decor view exists yet, which avoids creating one just
        // to hide the keyboard.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Fills the editor from a share intent. ACTION_SEND with text/plain sets the content and
     * title, ACTION_SEND with an image adds one picture, and ACTION_SEND_MULTIPLE adds every image
     * URI. Other actions or types are ignored. bindViews only calls this when the user is logged
     * in.
     */
    private void handleShareIntent() {
        String action = getIntent().getAction();
        String type = getIntent().getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String content = getIntent().getStringExtra("android.intent.extra.TEXT");
                String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
                if (content != null) {
                    contentEdit.setText(content);
                    // Puts the cursor at the end of the shared text.
                    contentEdit.setSelection(content.length());
                }
                if (title != null) {
                    titleEdit.setText(title);
                    titleEdit.setSelection(title.length());
                }
            } else if (type.startsWith("image/")) {
                Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    List<ImageBean> list = new ArrayList<>();
                    ImageBean imageBean = new ImageBean();
                    // Shared images are marked as not cached, which makes refreshImages turn off
                    // the adapter's disk cache.
                    String srcPath = FileUtil.getPathFromUri(self, uri);
                    imageBean.setPath(srcPath);
                    imageBean.setCache(false);
                    list.add(imageBean);
                    addImages(list);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                // The joined key is "android.intent.extra.STREAM", the same as
                // Intent.EXTRA_STREAM.
                ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra("android.intent" +
                        ".extra" +
                        "" +
                        ".STREAM");
                if (imageUris != null) {
                    List<ImageBean> list= new ArrayList<>();
                    for (Uri uri : imageUris) {
                        ImageBean imageBean = new ImageBean();
                        String srcPath = FileUtil.getPathFromUri(self, uri);
                        imageBean.setPath(srcPath);
                        imageBean.setCache(false);

                        list.add(imageBean);
                    }
                    // Goes through addImages so the nine-image limit still applies to shared
                    // batches.
                    addImages(list);
                }
            }
        }
    }

    /**
     * Called from bindViews before setListeners, because the listeners attach to imageAdapter,
     * which is created here.
     */
    private void initData() {
        images = new ArrayList<>();
        cityRanges = new ArrayList<>();
        videoResources = new ArrayList<>();
        selectedHomes = new ArrayList<>();
        imageAdapter = new PostGridAdapter(self, images, this, true);
        BaseApplication.getInstance();

        // The order of these adds fixes the index that sendPost picks at random.
        cityRanges.add(boundsL);
        cityRanges.add(boundsM);
        cityRanges.add(boundsN);
        cityRanges.add(boundsO);
        cityRanges.add(boundsP);
        cityRanges.add(boundsQ);
        cityRanges.add(boundsR);
        cityRanges.add(boundsS);
        cityRanges.add(boundsT);
        cityRanges.add(boundsU);
        geoCoder=GeoCoder.newInstance();
        // Starts a reverse geocode of the default coordinates, which fills in address when the
        // result arrives.
        reverseGeocode();
    }

    private void showTypeDialog() {
        if (typePopup != null) {
            typePopup.show();
        } else {
            // The first label shows the current postType. The chosen index is then stored as
            // postType, so the order of the two options matters.
            typePopup = new PublishChoiceDialog(this, (postType == 1) ? "专栏" : "留言薄",
                    "专栏",
                    "留言薄", postId);
            typePopup.setChoiceListener(new PublishChoiceDialog.OnChoiceListener() {
                @Override
                public void onChoiceSelected(String choice, int index) {
                    postType = index;
                    typeView.setText(choice);
                    // Choosing type 1 shows the paid switch. If the switch is already on, the
                    // price area opens again, and media posts hide the trial-text row.
                    if (postType == 1) {
                        tagSwitch.setVisibility(View.VISIBLE);
                        if (tagSwitch.isChecked()) {
                            tagLayout.setVisibility(View.VISIBLE);
                            if (editType != 0) {
                                seeLayout.setVisibility(View.GONE);
                            }
                        } else {
                            tagLayout.setVisibility(View.GONE);
                        }
                    } else {
                        tagSwitch.setVisibility(View.GONE);
                        tagLayout.setVisibility(View.GONE);
                    }
                }
            });
            typePopup.show();
        }
    }

    /**
     * Sends a reverse geocode request for latitude and longitude. The listener is set after the
     * request is sent. On success the listener rebuilds address as the city name plus the
     * district.
     */
    private void reverseGeocode() {
        LatLng latLng=new LatLng(latitude,longitude);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Shows the full geocoded address as a toast before checking the error code.
                ToastUtil.showToast(result.getAddress());
                //获取反向地址信息
                if (result.error == SearchResult.ERRORNO.NO_ERROR && result.getAddressDetail()!=null) {
                    String city=result.getAddressDetail().city;
                    if (StringUtil.isNotEmpty(city)){
                        address=city;
                    }
                    String area=result.getAddressDetail().district;
                    if (StringUtil.isNotEmpty(area)){
                        // If the city was empty, the district is appended to whatever address held
                        // before.
                        address=address+area;
                    }
                }
            }
        });
    }

    private void setListeners() {
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                submit();
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
        imageAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press turns on dragging. Returning false leaves the event unconsumed.
                dragController.setDragEnabled(true);
                return false;
            }
        });
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The gallery gets at most the first nine images. Nothing opens when the list is
                // empty.
                ArrayList<MediaResource> list = buildPreviewResources();
                if (list != null) {
                    ActivityNavigator.openGalleryDefault(self, list, position, TouchGalleryActivity.TYPE_RECORD);
                }
            }
        });
        imageAdapter.setDeleteListener(new PostGridAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // Removes the entry with the same path from selectedImages. The break is required
                // because removing inside a for-each loop would throw
                // ConcurrentModificationException on the next step.
                for (ImageBean bean : selectedImages) {
                    if (bean.getPath().equals(images.get(position).getPath())) {
                        selectedImages.remove(bean);
                        break;
                    }
                }
                // images and the adapter share a position index, so the removal uses the clicked
                // position directly.
                images.remove(position);
                if (images.size() == 0) {
                    seeImgLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
                imageAdapter.notifyItemRemoved(position);
            }
        });
        cameraImg.setOnClickListener(this);
        photoImg.setOnClickListener(this);
        atImg.setOnClickListener(this);
        settingImg.setOnClickListener(this);
        syncLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        locLayout.setOnClickListener(this);
        tagSwitch.setOnCheckedChangeListener(new compoundButtonOnCheckedChangeListener());
    }


    /**
     * 刷新文件结构
     */
    private void refreshImages(List<ImageBean> list) {
        // Rebuilds images from selectedImages, not from the parameter. The parameter is only used
        // to decide the disk-cache flag. Each copy is built from the path alone.
        images.clear();
        for (ImageBean bean : selectedImages) {
            final ImageBean imageBean = new ImageBean(bean.getPath());
            images.add(imageBean);
        }

        // The flag stays true only if every bean in the list is cached. A single shared image
        // (setCache false) turns the disk cache off for the whole grid, and an empty list leaves
        // it on.
        boolean newPath = true;
        for (ImageBean bean : list) {
            if (!bean.isCache()) {
                newPath = false;
                break;
            }
        }

        if (selectedImages.size() == 0) {
            seeImgLayout.setVisibility(View.GONE);
        } else {
            seeImgLayout.setVisibility(View.VISIBLE);
        }

        imageAdapter.setDiskCacheEnabled(newPath);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * min is inclusive and max is exclusive, so randomBetween(3, 6) returns 3, 4 or 5. max must be
     * greater than min, or Random.nextInt throws IllegalArgumentException.
     */
    private int randomBetween(int min, int max) {
        Random random = new Random();
        return (min + random.nextInt(max - min));
    }

    /**
     * 提交内容
     */
    private void submit() {
        this.content = contentEdit.getText().toString();
        title = titleEdit.getText().toString();
        String prize = priceEdit.getText().toString();
        String trialText = trialTextEdit.getText().toString();
        String trialImage = trialImageEdit.getText().toString();

        if (titleEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(title)) {
            showToast("标题不能为空");
            return;
        }

        // A post needs at least one of: images, a media file, or text.
        if ((images.size() == 0 && TextUtils.isEmpty(mediaPath)) && TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }

        // The title may be at most 20 characters and the content at most 20000.
        if (title.length()>20) {
            showToast("标题过长");
            return;
        }

        if (content.length() > 20_000) {
            showToast("你输入的内容过多！");
            return;
        }

        // While the paid area is visible a price is required. Paid image posts also need the trial
        // text count, and paid image posts with uploadType 1 need the trial image count.
        if (TextUtils.isEmpty(prize) && tagLayout.getVisibility() == View.VISIBLE) {
            showToast("要输入付费金额");
            return;
        }
        if (TextUtils.isEmpty(trialText) && tagLayout.getVisibility() == View.VISIBLE &&
                editType == 0) {
            showToast("请输入试看文字数量");
            return;
        }

        boolean haveTrail = TextUtils.isEmpty(trialImage) && tagLayout.getVisibility() == View.VISIBLE && editType == 0 && uploadType == 1;
        if (haveTrail) {
            showToast("请输入试看图片数量");
            return;
        }

        // Only paid image posts are parsed here. Invalid numbers raise NumberFormatException,
        // which is caught and shown as a toast. Example: content "hello" (5 characters) with a
        // trial count of 6 is rejected.
        if (tagLayout.getVisibility() == View.VISIBLE && editType == 0) {
            //开启了架子 判断 钱是否大于0
            try {
                price = Double.parseDouble(prize);
                if (price == 0) {
                    // Unticking the switch calls its listener, which hides the tag layout, so a
                    // zero price publishes as free.
                    tagSwitch.setChecked(false);
                } else {
                    if (!TextUtils.isEmpty(trialText)) {
                        trialTextCount = Integer.parseInt(trialText);
                        if (trialTextCount > content.length()) {
                            showToast("试看字数不能大于正文字数");
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(trialImage)) {
                        trialImageCount = Integer.parseInt(trialImage);
                        if (trialImageCount > images.size()) {
                            showToast("试看图片数量不能大于发布数量");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("请正确输入数量");
                return;
            }
        }

        // submitting is cleared by message 6 (upload failure) or a failed publish request; on
        // success the activity finishes.
        // This stops a second tap on "发布" from starting a parallel upload.
        if (!submitting) {
            // The flag is set before any work starts. The failure paths clear it through message 6
            // or sendPost's onFailure.
            submitting = true;

            if (!TextUtils.isEmpty(mediaPath) && editType == 2) {
                // The audio and video branches share one executor, so crop jobs run one at a time.
                // AbortPolicy throws RejectedExecutionException once 1024 jobs are queued.
                if (threadFactory == null) {
                    threadFactory = new NamedThreadFactory.Builder().setNamePattern("media-pool-%d")
                            .setDaemon(true).build();
                }
                if (mediaExecutor == null) {
                    mediaExecutor = new ThreadPoolExecutor(1, 1, 0,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory,
                            new ThreadPoolExecutor.AbortPolicy());
                }
                uploadType = 3;
                if (tagLayout.getVisibility() == View.VISIBLE) {
                    // Media posts parse the price here, because the try block above only runs when
                    // editType is 0.
                    price = Double.parseDouble(prize);
                }
                if (price == 0) {
                    tagSwitch.setChecked(false);
                }
                showTipMessage("正在上传,请稍等...");
                if (tagSwitch.isChecked() && tagSwitch.getVisibility() == View.VISIBLE) {
                    // A path of four characters or fewer is rejected before the substring calls,
                    // which need a dot to cut at.
                    if (mediaPath.length() <= 4) {
                        showToast("请选择正确的文件格式");
                        dismissTip();
                        return;
                    }
                    // Builds cropPath, for example "/m/a.mp3" becomes "/m/a_crop.mp3".
                    cropPath = mediaPath.substring(0, mediaPath.lastIndexOf(".")) + "_crop" +
                            mediaPath.substring(mediaPath.lastIndexOf("."), mediaPath.length());
                    // 付费音频先裁剪出试听片段再上传
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the executor thread and picks the trial length for the
                            // file's duration. Under 60 seconds it returns 0 and no clip is cut.
                            audioDuration = getVideoQuality(mediaDuration);
                            if (audioDuration != 0) {
                                String originPath = mediaPath.replaceFirst("file://", "").replaceAll("%20", " ");
                                File mFile = new File(originPath);
                                try {
                                    soundFile = SoundFile.create(mFile.getAbsolutePath(),
                                            null);
                                    if (soundFile == null) {
                                        messageHandler.sendEmptyMessage(6);
                                    }
                                } catch (Exception e) {
                                    messageHandler.sendEmptyMessage(6);
                                    e.printStackTrace();
                                }
                                File outFile = new File(cropPath);
                                try {
                                    // Writes the part of the sound file from 0 to audioDuration
                                    // into cropPath. Success posts message 8, which uploads on the
                                    // main thread. On failure the partial file is deleted and
                                    // message 6 is sent.
                                    soundFile.WriteFile(outFile, 0, audioDuration);
                                    messageHandler.sendEmptyMessage(8);
                                } catch (Exception e) {
                                    messageHandler.sendEmptyMessage(6);
                                    if (outFile.exists()) {
                                        outFile.delete();
                                    }
                                    StringWriter writer = new StringWriter();
                                    e.printStackTrace(new PrintWriter(writer));
                                }
                            }
                        }
                    };
                    mediaExecutor.execute(runnable);
                } else {
                    // Free audio skips cropping. cropPath is still unset, so message 8 uploads
                    // only the original file.
                    messageHandler.sendEmptyMessage(8);
                }
            } else if (!TextUtils.isEmpty(mediaPath) && editType == 1) {
                if (threadFactory == null) {
                    threadFactory = new NamedThreadFactory.Builder().setNamePattern("media-pool-%d")
                            .setDaemon(true).build();
                }
                if (mediaExecutor == null) {
                    mediaExecutor = new ThreadPoolExecutor(1, 1, 0,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory,
                            new ThreadPoolExecutor.AbortPolicy());
                }
                uploadType = 4;
                if (tagLayout.getVisibility() == View.VISIBLE) {
                    price = Double.parseDouble(prize);
                }
                if (price == 0) {
                    tagSwitch.setChecked(false);
                }
                // Pauses playback so the preview doesn't keep running while the upload is in
                // progress.
                if (videoPlayer != null) {
                    videoPlayer.onVideoPause();
                }
                showTipMessage("正在上传,请稍等...");
                if (tagSwitch.isChecked() && tagSwitch.getVisibility() == View.VISIBLE) {
                    if (mediaPath.length() <= 4) {
                        showToast("请选择正确的文件格式");
                        dismissTip();
                        return;
                    }
                    cropPath = mediaPath.substring(0, mediaPath.lastIndexOf(".")) + "_crop" +
                            mediaPath.substring(mediaPath.lastIndexOf("."), mediaPath.length());
                    // 付费视频先用FFmpeg裁剪出试看片段再上传
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            videoDuration = getVideoQuality(mediaDuration);
                            Boolean ret = true;
                            if (videoDuration != 0) {
                                String oPath = "";
                                String cPath = "";
                                if (!mediaPath.startsWith("file://")) {
                                    oPath = "file:/" + mediaPath;
                                    cPath = "file:/" + cropPath;
                                }
                                // Copies the first videoDuration seconds of the video into
                                // cropPath. The result decides between message 7 (upload) and
                                // message 6 (failure).
                                ret = FFMpegUtils.captureCopy(oPath, cPath, 0.0F, videoDuration);
                            }
                            if (ret) {
                                messageHandler.sendEmptyMessage(7);
                            } else {
                                messageHandler.sendEmptyMessage(6);
                            }
                        }
                    };
                    mediaExecutor.execute(runnable);
                } else {
                    // Free video goes straight to upload with only the original file.
                    messageHandler.sendEmptyMessage(7);
                }
            } else if (images != null && images.size() > 0) {
                showTipMessage("正在发送,请稍等...");
                // Copies the list so later edits to images during the upload don't change what is
                // sent.
                ArrayList<ImageBean> imgList = new ArrayList<>();
                imgList.addAll(images);
                uploadMedia(imgList);
            } else {
                showTipMessage("正在发送,请稍等...");
                // A text-only post has no media, so the JSON string is empty.
                sendPost("");
            }
        }
    }

    private boolean submitting = false;
    /**
     * Runs on the main thread because the Handler is created while the activity is being built.
     * Message 6 resets the submit state after a failure, 7 uploads video files through
     * uploadFiles, and 8 uploads audio files through uploadImages.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 6://发送失败
                    submitting = false;
                    showToast("发送失败,请稍后再试!");
                    dismissTip();
                    break;
                case 7://视频上传
                    // The trial clip, if one exists, is listed before the original. The uploader's
                    // result list then replaces mediaResources.
                    ArrayList<String> paths = new ArrayList<String>();
                    if (!TextUtils.isEmpty(cropPath)) {
                        paths.add(cropPath);
                    }
                    paths.add(mediaPath);
                    uploadFiles(paths);
                    break;
                case 8://音频上传
                    ArrayList<String> paths2 = new ArrayList<String>();
                    if (!TextUtils.isEmpty(cropPath)) {
                        paths2.add(cropPath);
                    }
                    paths2.add(mediaPath);
                    uploadImages(paths2);
                    break;
            }
            // Returning false lets Handler.handleMessage also run after this callback.
            return false;
        }
    });

    /**
     * Turns each image into a MediaResource, with type 2 for ".gif" and 1 otherwise, and size
     * "width,height". Local files are uploaded first and their results are added after the remote
     * entries. Then everything is serialized and passed to sendPost.
     */
    private void uploadMedia(List<ImageBean> imgList) {
        if (imgList.size() > 0) {
            mediaResources.clear();
            videoResources.clear();
            for (int i = 0; i < imgList.size(); i++) {
                ImageBean bean = imgList.get(i);
                MediaResource m = new MediaResource();
                m.setFilePath(bean.getPath());
                m.setFileType(StringUtil.isNotEmpty(bean.getPath()) && bean.getPath().endsWith(".gif") ?
                        2 : 1);
                m.setContent(bean.getContent());
                m.setImageSize(bean.getRealWidth() + "," + bean.getRealHeight());
                // Items that are already remote skip the upload and go straight into
                // mediaResources.
                if (ImageUrlUtil.isLocalFile(bean.getPath())) {
                    videoResources.add(m);
                } else {
                    mediaResources.add(m);
                }
            }

            if (videoResources != null && videoResources.size() > 0) {
                MediaUploader uploader = new MediaUploader();
                uploader.setStringCallback(new MediaUploader.UploadCallback() {
                    @Override
                    public void onFailure() {
                        messageHandler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onSuccess(ArrayList<MediaResource> list) {
                        if (list != null && mediaResources != null) {
                            Gson gson = new Gson();
                            // The uploaded items are added after the remote ones, so the JSON
                            // keeps the remote ones first.
                            mediaResources.addAll(list);
                            String json=gson.toJson(mediaResources);
                            sendPost(json);
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
                // Passes two upload URLs built by ImageUrlUtil along with the local files to
                // upload.
                uploader.uploadMediaFiles(ImageUrlUtil.buildUploadUrl(1,
                        2, 0), ImageUrlUtil.buildUploadUrl(1, 1, 0), videoResources);
            } else {
                Gson gson = new Gson();
                String json = gson.toJson(mediaResources);
                sendPost(json);
            }
        } else {
            // With an empty list this serializes whatever mediaResources already holds.
            Gson gson = new Gson();
            String json = gson.toJson(mediaResources);
            sendPost(json);
        }
    }

    /**
     * Builds gallery entries for at most the first nine images, with the same type and size rules
     * as uploadMedia. Returns null when there are no images so the click handler opens nothing.
     */
    private ArrayList<MediaResource> buildPreviewResources() {
        List<ImageBean> imgList = this.images;
        if (imgList == null || imgList.size() == 0) {
            return null;
        }
        ArrayList<MediaResource> mlist = new ArrayList<>();
        int count = imgList.size() < 9 ? imgList.size() : 9;
        for (int i = 0; i < count; i++) {
            MediaResource m = new MediaResource();
            m.setFilePath(imgList.get(i).getPath());
            m.setFileType(StringUtil.isNotEmpty(imgList.get(i).getPath()) && imgList.get(i).getPath().endsWith(".gif") ?
                    2 : 1);
            m.setImageSize(imgList.get(i).getRealWidth() + "," + imgList.get(i).getRealHeight());
            mlist.add(m);
        }
        return mlist;
    }

    /**
     * Uploads the audio paths, clip first if present. On success the returned list replaces
     * mediaResources and is published. An empty or null result is treated as a failure through
     * message 6.
     */
    private void uploadImages(ArrayList<String> filePaths) {
        AudioUploader uploader=new AudioUploader(self);
        uploader.uploadFiles(filePaths);
        uploader.setListener(new AudioUploader.UploadListener() {
            @Override
            public void onFailure() {
                messageHandler.sendEmptyMessage(6);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ArrayList<MediaResource> list) {
                if (list != null && list.size() > 0) {
                    if (mediaResources != null) {
                        mediaResources.clear();
                        mediaResources.addAll(list);
                        Gson gson = new Gson();
                        sendPost(gson.toJson(mediaResources));
                    }
                }else {
                    messageHandler.sendEmptyMessage(6);
                }
            }
        });
    }

    /**
     * The video version of the same flow. A non-empty result replaces mediaResources and is
     * published, and anything else sends message 6.
     */
    private void uploadFiles(ArrayList<String> cuttedList) {
        MediaUploadHandler mediaUploadHandler=new MediaUploadHandler(self);
        mediaUploadHandler.setCallback(new MediaUploadHandler.UploadCallback() {
            @Override
            public void onFailure() {
                messageHandler.sendEmptyMessage(6);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(ArrayList<MediaResource> list) {
                if (list!=null&&list.size()>0) {
                    if (mediaResources!=null) {
                        mediaResources.clear();;
                        mediaResources.addAll(list);
                        Gson gson=new Gson();
                        sendPost(gson.toJson(mediaResources));
                    }
                }else {
                    messageHandler.sendEmptyMessage(6);
                }
            }
        });
        mediaUploadHandler.uploadVideos(cuttedList);
    }

    /**
     * 发送动态
     * @param movieJson
     */
    public void sendPost(String movieJson) {
        // -180 comes from the location picker's defaults. A random point is then drawn inside one
        // city box. With boundsL, latitude is drawn from 3970875 to 4079417 divided by 100000,
        // that is 39.70875 to 40.79417.
        if (latitude==-180||longitude==-180) {
            int index=randomBetween(0,9);
            double[][] bounds=cityRanges.get(index);
            int left=(int)(bounds[0][0]*100_000);
            int top=(int)(bounds[0][1]*100_000);
            int right=(int)(bounds[1][0]*100_000);
            int bottom=(int)(bounds[1][1]*100_000);
            int targetX=randomBetween(top,bottom);
            int targetY=randomBetween(left,right);
            latitude=targetX/100_000.0;
            longitude=targetY/100_000.0;
        }
        String provinceCode="";
        // Without a city, provinceCode stays empty and address is set to a fixed placeholder
        // string.
        if (!TextUtils.isEmpty(city)) {
            LocationHelper helper=new LocationHelper();
            provinceCode=helper.getCityCode(self,city);
        }else {
            address="火星";
        }
        // Each id is added with a trailing comma, and the last comma is then cut off.
        if (users.size()>0) {
            for (UserModel model:users) {
                userIds+=model.getUser_id()+",";
            }
            if (!TextUtils.isEmpty(userIds)) {
                userIds=userIds.substring(0,userIds.length() - 1);
            }
        }

        // The price is sent times ten, for example 1.5 becomes 15.0.
        AldeRioApi.publishPost(title,content,postId,
                uploadType, postType, movieJson, selectedIds,userIds,
                price * 10, trialTextCount,
                trialImageCount, videoDuration, audioDuration, commentPermission,sharePermission,
                "", latitude,
                longitude, address, provinceCode, 1, "",
                "","","",
                new RoomApi.JsonCallback(){
            @Override
            public void onFailure(Object sender, String data) {
                // Clears submitting so the user can try again, and shows the server's message.
                submitting = false;
                dismissTip();
                showToast(data);
            }

            @Override
            public void onSuccess(Object sender, JSONObject json) {
                // Logs one analytics event for the post type and one for the media kind.
                if (postType == 1) {
                    Analytics.getInstance().onEvent("clk_essencePublish_publish");
                }
                if (editType==0) {
                    Analytics.getInstance().onEvent("clk_concern_pictxt_success");
                }else if (editType== 1 && !TextUtils.isEmpty(mediaPath)){
                    Analytics.getInstance().onEvent("clk_concern_video_success");
                }else if (editType== 2 && !TextUtils.isEmpty(mediaPath)){
                    Analytics.getInstance().onEvent("clk_concern_audio_success");
                }
                dismissTip();
                // After a successful media post, the temporary trial clip is deleted on a
                // background thread.
                if (editType!=0&&!TextUtils.isEmpty(cropPath)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.deleteFile(cropPath);
                        }
                    }).start();
                }
                ActiveGZ m = null;
                AldeRioPostInfo p=null;
                // activeJson is optional. If it is missing, both postInfo and active go back as
                // null in the result intent.
                if (json.optJSONObject("activeJson")!=null) {
                    m = new ActiveGZ(json.optJSONObject("activeJson"));
                    p=m.getInfo();
                }

                Intent intent = new Intent();
                intent.putExtra("postInfo",p);
                intent.putExtra("active",m);
                intent.putExtra("type",postType);
                setResult(Activity.RESULT_OK,intent);
                // Must be set before finish so the recorder activity is not closed as well.
                published=true;
                finish();
            }
        });
    }


    /**
     * The first batch becomes selectedImages itself. Later batches are added only if the total
     * stays at nine or less. Otherwise the whole batch is dropped with a toast, for example 7 held
     * plus 3 new is rejected. The grid is shown and refreshed either way.
     */
    public void addImages(List<ImageBean> list) {
        recyclerView.setVisibility(View.VISIBLE);
        if (selectedImages.size() == 0) {
            selectedImages = list;
        } else {
            if (selectedImages.size() + list.size() <= 9) {
                selectedImages.addAll(list);
            } else {
                showToast("最多只能选择9张哦~");
            }
        }
        refreshImages(selectedImages);
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] requestPermissions, boolean[] permissionsMap) {
        if (hasAllPermissions(permissionsMap)) {
            if (requestPermissions.length > 0) {
                PERMISSION code = requestPermissions[0];
                switch (code) {
                    case LOCATION:
                        break;
                    default:
                        GroupAvatarHelper.getInstance().openImagePicker(self,9, selectedImages, false, pickSource);
                        break;
                }
            } else {
                GroupAvatarHelper.getInstance().openImagePicker(self,9, selectedImages, false, pickSource);
            }
        } else {
            showToast("需要照相机权限");
        }
        return super.onPermissionsResult(requestCode, requestPermissions, permissionsMap);
    }

    @Override
    public void finish() {
        if (!published) {
            if (editType == 1) {
                ActivityStack stack = ActivityStack.getInstance();
                if (stack.hasActivity("com.calnonia.ismpbc.activity.VideoRecorderActivity")) {
                    Activity activity = stack.getActivity("com.calnonia.ismpbc.activity.VideoRecorderActivity");
                    if (activity != null)
                        activity.finish();
                }
            }
        }
        hideKeyboard();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1002:
                commentPermission = data.getIntExtra("comment", 2);
                sharePermission = data.getIntExtra("share", 2);
                break;
            case 1003://选择家
                ArrayList<AldeRioInfo> list= (ArrayList<AldeRioInfo>) data.getSerializableExtra("list");
                if (list!=null&&list.size()>0) {
                    selectedHomes.clear();
                    selectedIds="";
                    selectedHomes.addAll(list);
                    String names="";
                    // For an existing group, every selected id goes into selectedIds. In createNew
                    // mode the first group becomes postId and only the rest are listed. Example:
                    // groups 3, 5 and 8 give postId 3 and selectedIds "5,8".
                    if (!createNew) {
                        for (AldeRioInfo info:selectedHomes) {
                            names+=info.getNameAddSuffix()+",";
                            selectedIds+=info.getId()+",";
                        }
                    }else {
                        for (int i = 0;i<selectedHomes.size();i++) {
                            AldeRioInfo info=selectedHomes.get(i);
                            names+=info.getNameAddSuffix()+",";
                            if (i==0) {
                                postId=info.getId();
                            }else {
                                selectedIds+=info.getId() + ",";
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(names)) {
                        names=names.substring(0,names.length() - 1);
                    }
                    if (!TextUtils.isEmpty(selectedIds)) {
                        selectedIds=selectedIds.substring(0,selectedIds.length() - 1);
                    }

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // When not creating, the current group name is shown first in its own colour,
                    // followed by the picked names.
                    if (!createNew) {
                        String currentName=groupName+",";
                        SpannableString span0=new SpannableString(currentName);
                        span0.setSpan(new ForegroundColorSpan(self.getResources().getColor
                                (R.color.public_txt_color_59b1e9)), 0, currentName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(span0);
                    }
                    SpannableString span=new SpannableString(names);
                    span.setSpan(new ForegroundColorSpan(self.getResources().getColor(R.color
                            .public_txt_color_ef8324)), 0,
                            span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(span);
                    homeNameView.setText(builder);
                }
                break;
            case 4: {
                // Replaces the selection with the returned list and redraws the grid in one step.
                refreshImages(selectedImages = (List<ImageBean>) data.getSerializableExtra(
                        "M_LIST"));
                break;
            }
            case 7015: {
                // For type 0 the selection is only replaced if it changed. A result of the same
                // size whose every path is already selected is treated as unchanged and skipped. A
                // different size always replaces the selection.
                int type = data.getIntExtra("type", -1);
                if (type == 0) {
                    List<ImageBean> selectedResults = (List<ImageBean>) data.getSerializableExtra(
                            "back_with_photo");
                    if (selectedResults.size() == selectedImages.size()) {
                        boolean newPath = false;
                        for (int i = 0; i < selectedImages.size(); i++) {
                            newPath = false;
                            for (int j = 0; j < selectedResults.size(); j++) {
                                if (selectedImages.get(i).getPath().equals(selectedResults.get(j)
                                        .getPath())) {
                                    newPath = true;
                                    break;
                                }
                            }
                            if (!newPath) {
                                break;
                            }
                        }
                        if (!newPath) {
                            selectedImages = selectedResults;
                            recyclerView.setVisibility(View.VISIBLE);
                            refreshImages(selectedImages);
                        }
                    } else {
                        selectedImages = selectedResults;
                        recyclerView.setVisibility(View.VISIBLE);
                        refreshImages(selectedImages);
                    }
                } else if (type == 1) {
                    // For type 1 a single camera photo comes back as a path and goes through
                    // addImages, so the nine-image limit applies.
                    String filePath = data.getStringExtra("back_with_token_photo");
                    List<ImageBean> photoImages = new ArrayList<>();
                    ImageBean bean = new ImageBean();
                    bean.setPath(filePath);
                    photoImages.add(bean);
                    addImages(photoImages);
                }
                break;
            }
            // 1004 comes from the toolbar @ icon and 1005 from typing @ in the editor. Each passes
            // the member to the editor's own insert method. A missing member ends the method with
            // no change.
            case 1004:
                AldeRioMember member= (AldeRioMember) data.getSerializableExtra("info");
                if (member==null) {
                    return;
                }
                UserModel model=new UserModel();
                model.setUser_name(member.getName());
                model.setUser_id(member.getAid()+"");
                contentEdit.resolveAtResult(model);
                break;
            case 1005:
                AldeRioMember member5= (AldeRioMember) data.getSerializableExtra("info");
                if (member5==null) {
                    return;
                }
                UserModel model5=new UserModel();
                model5.setUser_name(member5.getName());
                model5.setUser_id(member5.getAid()+"");
                contentEdit.resolveAtResultByEnterAt(model5);
                break;
            case 5:
                String addr=data.getStringExtra("key_return_title2");
                city=data.getStringExtra("key_return_position_city");
                // A missing coordinate comes back as -180, which sendPost later treats as "no
                // location".
                latitude=data.getDoubleExtra("key_return_position_lat",-180);
                longitude=data.getDoubleExtra("key_return_position_lng",-180);
                // Tries to cut the country prefix and the city off addr. For example, with addr
                // "北京市海淀区" and city "北京市", split gives ["", "海淀区"] and address becomes "海淀区".
                if (addr.startsWith("中国")&&!TextUtils.isEmpty(addr)) {
                    String[] addrAarray=addr.split("中国");
                    if (addrAarray.length>0) {
                        String remainAddr=addrAarray[1];
                        if (city.startsWith(addr)) {
                            String[] addrArray1=remainAddr.split(city);
                            if (addrArray1.length>0) {
                                address=addrArray1[1];
                            }else {
                                address=city;
                            }
                        }else {
                            address=city;
                        }
                    }else {
                        address=city;
                    }
                }else {
                    if (addr.startsWith(city)) {
                        String[] addrArray1=addr.split(city);
                        if (addrArray1.length>0) {
                            address=addrArray1[1];
                        }else {
                            address=city;
                        }
                    }else {
                        address=city;
                    }
                }
                // For a real location, address is reset to city and the pin icon is turned on.
                // reverseGeocode then rebuilds address as city plus district when its result
                // arrives. Otherwise the address text is cleared and the icon is turned off.
                if (!TextUtils.isEmpty(addr)&&!city.contains("火星")) {
                    address=city;
                    addressView.setText(addr);
                    locImg.setImageResource(R.drawable.ic_post_loc_p);
                    reverseGeocode();
                }else {
                    addressView.setText("");
                    locImg.setImageResource(R.drawable.ic_post_loc_n);
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.atImg:
                String implodeWeiboIds = "";
                if (users.size() > 0) {
                    for (UserModel m : users) {
                        implodeWeiboIds += m.getUser_id() + ",";
                    }
                    if (!TextUtils.isEmpty(implodeWeiboIds)) {
                        implodeWeiboIds = implodeWeiboIds.substring(0, implodeWeiboIds.length
                                () - 1);
                    }
                }
                ActivityNavigator.openFollowPerson(self, BaseApplication.getInstance().getUserId(),
                        implodeWeiboIds, 1004);
                break;
            case R.id.photoImg:
                pickSource = 2;
                // Nine images already selected (size above 8) blocks opening the picker.
                if (images.size() > 8) {
                    showToast("最多选择9张");
                    return;
                }
                this.requestPermissions(PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.settingImg:
                ActivityNavigator.openPostSetting(self, commentPermission,sharePermission
                        , 1002);
                break;
            case R.id.cameraImg:
                pickSource=1;
                if (images.size() > 8) {
                    showToast("最多选择9张");
                    return;
                }
                this.requestPermissions(PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.synchronizedLl:
                if (!createNew) {
                    ActivityNavigator.openVillageList(self,postId,postType,mapMode, 1003);
                }else {
                    ActivityNavigator.openVillageList(self,-1L,postType,mapMode, 1003);
                }
                break;
            case R.id.typeLl:
                showTypeDialog();
                break;
            case R.id.locLl:
                ActivityNavigator.openAddressSearch(this, 5);
                break;
        }
    }

    @Override
    protected void bindViews(View contentView) {
        topbar= (Topbar) findViewById(R.id.topbar);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        titleEdit= (EditText) findViewById(R.id.titleEdt);
        titleView=findViewById(R.id.titleView);
        contentEdit= (RichEditText) findViewById(R.id.et_content);
        ImageView homeLocImg= (ImageView) findViewById(R.id.homeLocImg);
        homeNameView= (TextView) findViewById(R.id.homeNameTxt);
        cameraImg= (ImageView) findViewById(R.id.cameraImg);
        photoImg= (ImageView) findViewById(R.id.photoImg);
        atImg= (ImageView) findViewById(R.id.atImg);
        settingImg= (ImageView) findViewById(R.id.settingImg);
        tagSwitch= (SwitchButton) findViewById(R.id.tagSwBtn);
        promptView= (TextView) findViewById(R.id.promptingTxt);
        locLayout= (LinearLayout) findViewById(R.id.locLl);
        locImg= (ImageView) findViewById(R.id.locImg);
        addressView= (TextView) findViewById(R.id.addressTxt);
        syncLayout= (LinearLayout) findViewById(R.id.synchronizedLl);
        typeLayout = (LinearLayout) findViewById(R.id.typeLl);
        typeView = (TextView) findViewById(R.id.typeTxt);
        tagLayout = (LinearLayout) findViewById(R.id.tagLl);
        priceEdit= (EditText) findViewById(R.id.priceEdt);
        seeLayout= (LinearLayout) findViewById(R.id.seeRl);
        seeImgLayout = (LinearLayout) findViewById(R.id.seeImgRl);
        trialImageEdit = (EditText) findViewById(R.id.seeImgEdt);
        trialTextEdit= (EditText) findViewById(R.id.seeEdt);
        videoPlayer= (SampleVideo) findViewById(R.id.video_player);
        audioPlayer= (SampleAudio) findViewById(R.id.audioPlayer);
        initData();
        setListeners();
        topbar.setButtonsVisible(true, false, true);
        topbar.setRightButton("发布", Topbar.POSITION_RIGHT);
        if (editType == 0) {
            topbar.setTitle("发布图文");
            recyclerView.setVisibility(View.VISIBLE);
        }
        String text;
        if (postType==1) {
            titleEdit.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            text = "发布后可在“精华"+"”中查看，并同步在“帖子”中";
        }else {
            if (mapMode) {
                text = "发布后可在“帖子”中查看";
            }else {
                text = "发布后可在“关注”中查看";
            }
        }
        promptView.setText(text);

        // A three-column grid, with the drag helper attached to the same adapter the controller
        // wraps.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(imageAdapter);
        dragController = new ItemDragController(imageAdapter);
        touchHelper = new ItemTouchHelper(dragController);
        touchHelper.attachToRecyclerView(recyclerView);

        // An id of -1 means a new group post, so no current group name is shown.
        if (postId == -1) {
            createNew = true;
            groupName = "";
        } else {
            groupName = BaseApplication.getInstance().getLocationName();
        }
        if (!TextUtils.isEmpty(groupName)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String currentName = groupName;
            SpannableString span0 = new SpannableString(currentName);
            span0.setSpan(new
                            ForegroundColorSpan(self.getResources().getColor
                            (R.color.public_txt_color_157efb)), 0,
                    currentName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(span0);
            homeNameView.setText(builder);
        }
        // Share content is only applied for a logged-in user. Otherwise the login screen is
        // opened.
        if (GroupApplication.getInstance2().isLoggedIn()) {
            handleShareIntent();
        } else {
            AccountApi.goLoginActivity(self);
        }
        priceEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
        // Connects the editor to topics and users and sets the colours for mentions and topics.
        // Typing @ opens the follow list with request 1005.
        new RichEditBuilder().setEditText(contentEdit).setTopicModels(topics).setUserModels(users).setColorAtUser("#FF00C0")
                .setColorTopic("#F0F0C0")
                .setEditTextAtUtilJumpListener(new OnEditTextUtilJumpListener() {
                    @Override
                    public void notifyAt() {
                        //跳转到at页面
                        String implodeWeiboIds = "";
                        if (users.size() > 0) {
                            for (UserModel m : users) {
                                implodeWeiboIds += m.getUser_id() + ",";
                            }
                            if (!TextUtils.isEmpty(implodeWeiboIds)) {
                                implodeWeiboIds = implodeWeiboIds.substring(0, implodeWeiboIds.length() - 1);
                            }
                        }
                        ActivityNavigator.openFollowPerson(self, BaseApplication.getInstance().getUserId(), implodeWeiboIds, 1005);
                    }

                    @Override
                    public void notifyTopic() {
                    }
                }).builder();

        // Video mode hides the image grid and pickers, sets up the player and loads a thumbnail
        // from coverImagePath, or from the video file when there is no cover.
        if (editType == 1) {
            if (!TextUtils.isEmpty(mediaPath)) {
                topbar.setTitle("发布视频");
                recyclerView.setVisibility(View.GONE);
                cameraImg.setVisibility(View.GONE);
                photoImg.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setUp(mediaPath, false, "");
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.error(R.drawable.default_image_load);
                if (!TextUtils.isEmpty(coverImagePath)) {
                    Glide.with(self).load(Uri.fromFile(new File(coverImagePath))).apply
                            (requestOptions).into(imageView);
                } else {
                    Glide.with(self).load(Uri.fromFile(new File(mediaPath))).apply
                            (requestOptions).into(imageView);
                }
                videoPlayer.setThumbImageView(imageView);
                videoPlayer.setIsTouchWiget(true);
                videoPlayer.setRotateViewAuto(false);
                videoPlayer.setLockLand(false);
                videoPlayer.setShowFullAnimation(false);
                videoPlayer.setNeedLockFull(true);
                videoPlayer.setSeekRatio(1);
            }
        }

        // Audio mode shows the audio player and gives it the length in milliseconds, for example
        // 62 seconds becomes 62000.
        if (editType== 2) {
            if (!TextUtils.isEmpty(mediaPath)) {
                topbar.setTitle("发布音频");
                recyclerView.setVisibility(View.GONE);
                cameraImg.setVisibility(View.GONE);
                photoImg.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.VISIBLE);
                audioPlayer.setUp(mediaPath, false, "");
                audioPlayer.setIsTouchWiget(true);
                audioPlayer.setTime(mediaDuration * 1000);
                audioPlayer.setRotateViewAuto(false);
                audioPlayer.setLockLand(false);
                audioPlayer.setShowFullAnimation(false);
                audioPlayer.setNeedLockFull(true);
                audioPlayer.setSeekRatio(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (audioPlayer != null) {
            audioPlayer.setStandardVideoAllCallBack(null);
        }
        if (videoPlayer != null) {
            videoPlayer.setStandardVideoAllCallBack(null);
        }
        if (videoPlayer != null || audioPlayer != null) {
            GSYVideoView.releaseAllVideos();
        }
        if (mediaExecutor != null && !mediaExecutor.isShutdown()) {
            mediaExecutor.shutdown();
            mediaExecutor = null;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (geoCoder!=null) {
            geoCoder.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
        if (audioPlayer != null) {
            audioPlayer.onVideoPause();
        }
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras == null) {
            return;
        }
        this.mapMode=extras.getBoolean("isMap");
        this.postId = extras.getLong("id");
        this.postType = extras.getInt("type");
        this.editType = extras.getInt("edtType");
        if (editType == 1 || editType == 2) {
            this.mediaPath = extras.getString("path");
            this.coverImagePath=extras.getString("imgPath");
            MediaMetadataRetriever retriever=new MediaMetadataRetriever();
            retriever.setDataSource(mediaPath);
            String duration=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                long temp=Long.parseLong(duration);
                // 毫秒四舍五入为秒
                if (temp%1000>=500) {
                    mediaDuration=temp/1000+1;
                }else {
                    mediaDuration=temp/1000;
                }
            }
        }
    }

    /**
     * 按文件时长(秒)返回试看/试听截取的秒数，不足60秒返回0
     */
    private int getVideoQuality(long duration) {
        int audioDurationLength = 0;
        if (duration >= 60 && duration <= 180) {
            audioDurationLength = 30;
        } else if (duration > 180 && duration <= 360) {
            audioDurationLength = 60;
        } else if (duration > 360 && duration <= 600) {
            audioDurationLength = 120;
        } else if (duration > 600) {
            audioDurationLength = 300;
        }
        return audioDurationLength;
    }

    /**
     * Media under 60 seconds cannot be made paid. setChecked(false) calls this listener again with
     * false, which hides the tag layout. For media posts the trial-text row is hidden while the
     * price area is open.
     */
    class compoundButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (editType != 0 && mediaDuration < 60) {
                if (isChecked) {
                    showToast("文件小于1分钟，不允许付费");
                    tagSwitch.setChecked(false);
                    return;
                }
            }
            if (isChecked) {
                tagLayout.setVisibility(View.VISIBLE);
                if (editType != 0) {
                    seeLayout.setVisibility(View.GONE);
                }
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_edit_dynamic_recycler;
    }
}
