/*
 * Builds and publishes a post made of text, either a grid of up to nine pictures or a single
 * video, an optional shared-article card, a location, a privacy choice and a set of target rooms.
 * mediaList is the shared state behind the grid: refreshMediaList keeps a path-less add tile in it
 * and sorts that tile last, and countMediaItems, buildMediaResources and updateSendButtonState all
 * read that layout. bindViews sets things up in order: geocoder and city boxes, then the grid
 * adapter, then intent-driven content, then the publish handler. Results from pickers, the camera,
 * location, privacy and room screens come back through onActivityResult, and each one updates
 * mediaList or the fields that publishPost later receives.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusLoadingView;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PostGridDragToDeleteAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.DragSwipeCallback;
import com.calnonia.imcache.helper.GridDragCallback;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.UploadInBackgroundController;
import com.calnonia.ismpbc.view.video.SampleVideo;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.util.ActivityLauncher;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import itemtouch.ImageItemCallback;
import app.config.ServerUrls;
import app.location.LocationHelper;

public class PostDynamicActivity extends BaseActivity implements View.OnClickListener, ImageItemCallback {
    /**
     * Static, so it is shared by every instance and is reassigned each time bindViews runs.
     */
    public static SharedPreferences graphicPrefs;
    /**
     * Each box holds two corner pairs. Index [0] is the minimum corner and [1] the maximum.
     * onActivityResult reads the first value of a pair as longitude and the second as latitude,
     * and draws a random point inside one box only when the location screen returns no
     * coordinates.
     */
    private final double[][] cityRangeZ = {{115.580741, 39.708757}, {117.218101, 40.794175}};
    private final double[][] cityRangeA = {{116.914545, 38.893994}, {117.613643, 39.302571}};
    private final double[][] cityRangeB = {{121.081533, 30.883653}, {121.978401, 31.468946}};
    private final double[][] cityRangeC = {{112.885537, 22.871044}, {113.897389, 23.542779}};
    private final double[][] cityRangeD = {{113.791604, 22.429180}, {114.275683, 22.792169}};
    private final double[][] cityRangeE = {{118.635409, 31.909562}, {119.012554, 32.207257}};
    private final double[][] cityRangeF = {{114.137674, 30.404550}, {114.537815, 30.693167}};
    private final double[][] cityRangeG = {{111.649799, 37.003103}, {113.231966, 38.406310}};
    private final double[][] cityRangeL = {{115.121750, 27.885953}, {116.851096, 29.363138}};
    private final double[][] cityRangeM = {{111.329634, 40.644500}, {112.005734, 41.025280}};
    private Topbar topbar;
    private EditText contentEdit;
    private ImageView articleImageView;
    private TextView articleTitleView;
    private TextView addressView;
    private TextView homeNameView;
    /**
     * 拖拽删除区域
     */
    private View deleteFrame;
    private IMPictureParentLayout imagePictureLayout;
    private IMPictureParentLayout videoPictureLayout;
    private FrameLayout videoFrame;
    private LinearLayout locationLayout;
    private ViewGroup picFrame;
    private String locationTitle;
    private String locationCity;
    private GeoCoder geoCoder;
    private ImageView locationIconView;
    /**
     * imageWidth and imageHeight hold the thumbnail size that initFromIntent computes for
     * intent-supplied media. Both are passed to publishPost as they are, so media added later
     * through the grid leaves them unchanged (0 when the intent brought none).
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Stays null until a rooms result (request 10092) arrives, and publishPost receives it either
     * way.
     */
    private ArrayList<AldeRioInfo> aldeRioInfos;
    private TextView publishTypeText;
    private View watchRoomFrame;
    private View multiLogoFrame1;
    private View multiLogoFrame2;
    private View multiLogoFrame3;
    private View smallBoardFrame;
    private CusLoadingView loadingView2;
    private ImageView multiLogoView1;
    private ImageView multiLogoView2;
    private ImageView multiLogoView3;
    private ArrayList<double[][]> cityBounds;
    /**
     * -180 marks "no coordinate". reverseGeocode runs with these values at start-up, and
     * onActivityResult tests for this value before generating a random point.
     */
    private double latitude = -180;
    private double longitude = -180;
    private GridDragCallback dragCallback;
    private ArrayList<MediaResource> mediaResources = new ArrayList<>();
    /**
     * initGeoCoder replaces this list with a new one before initRecyclerView builds the adapter,
     * so the adapter receives the replacement. Building the adapter first would hand it the list
     * that is then discarded.
     */
    private List<ImageBean> mediaList = new ArrayList<>();
    private RecyclerView mediaRecycler;
    private PostGridDragToDeleteAdapter dragAdapter;
    private ItemTouchHelper itemTouchHelper;
    private String mediaPath;
    private String coverPath;
    /**
     * Matched together with resultCode 1009 at the end of onActivityResult to read the audience
     * and privacy screen's result.
     */
    private int requestCodeCrop = 222;
    private int postType;
    private String articleContent;
    private String articleUrl;
    private String articleTitle;
    /**
     * Set to 1, 2 or 3 by the 10091 result, or to whatever the 1009 result carries; it is sent as
     * publishPost's last argument.
     */
    private int privacy = 1;
    /**
     * readIntentArgs overwrites this and sets it to null when the bundle has no "flag" key, which
     * is why initFromIntent checks for null.
     */
    private String flag = "0";
    private long fileTime = 0L;
    /**
     * 2 is a picture post from the intent, 4 a video from the intent and 7 a shared article.
     * Values 4 and 7 let publishing go ahead without text or grid media.
     */
    private int shareType = 2;
    /**
     * The fileType sent with intent media: 1 for a picture, 2 for a path ending in ".gif", 5 for a
     * video.
     */
    private int mediaType;
    private int pickSource;
    private boolean published;
    /**
     * Holds a city code from LocationHelper. It stays empty when the location screen returns no
     * city.
     */
    String locationAddress = "";

    private Comparator<ImageBean> mediaComparator;
    /**
     * The add tile. It is recognised either through contains/remove against this instance or by
     * its empty path, and the comparator in refreshMediaList keeps it at the end of the list.
     */
    private ImageBean addButtonItem = new ImageBean();

    /**
     * Enforces the grid limit and then re-sorts. The first item with a real path sets the limit:
     * an image (mime 1) allows 9, anything else allows 1. With nine images plus the tile the size
     * is 10 > 9, so the tile is dropped. With eight images and no tile, 8 < 9, so it is added
     * back. A video plus the tile gives size 2 > 1, so the tile goes. A list holding only the tile
     * keeps the default limit of 9 and is left as is.
     */
    private void refreshMediaList() {
        if (mediaList.isEmpty()) {
            // 空列表：添加 addButton 作为第一个元素
            mediaList.add(addButtonItem);
        } else {
            int maxMedia = 9;
            for (int i = 0; i < mediaList.size(); i++) {
                if (!TextUtils.isEmpty(mediaList.get(i).getPath())) {
                    // Only the first real item is checked, so a grid starting with an image keeps
                    // the 9 limit even if a video follows it.
                    maxMedia = mediaList.get(i).getMimeType() == 1 ? 9 : 1;
                    break;
                }
            }

            if (mediaList.contains(addButtonItem) && mediaList.size() > maxMedia) {
                // 有 addButton 且数量 > maxMedia：移除 addButton
                mediaList.remove(addButtonItem);
            } else if (!mediaList.contains(addButtonItem) && mediaList.size() < maxMedia) {
                mediaList.add(addButtonItem);
            }
        }

        // Built once on first use and reused on every later refresh.
        if (mediaComparator == null) {
            mediaComparator = new Comparator<ImageBean>() {
                @Override
                public int compare(ImageBean item1, ImageBean item2) {
                    // Any item with an empty path sorts after the other item, which pushes the add
                    // tile to the end. Real items compare equal.
                    if (TextUtils.isEmpty(item1.getPath())) return 1;
                    if (TextUtils.isEmpty(item2.getPath())) return -1;
                    return 0;
                }
            };
        }

        // Collections.sort is stable, so real items keep their added order and only the tile moves
        // last; countMediaItems and handleItemClick depend on the tile being last.
        Collections.sort(mediaList, mediaComparator);
        dragAdapter.notifyDataSetChanged();
    }

    /**
     * Publishing is enabled when there is trimmed text, at least one item with a real path, or a
     * video or shared article held outside mediaList (shareType 4 or 7). The
     * loop stops at the first real item whichever type it is, so only that item decides between
     * image and video.
     */
    private void updateSendButtonState() {
        boolean hasText = !TextUtils.isEmpty(contentEdit.getText().toString().trim());

        boolean hasImage = false;
        boolean hasVideo = false;

        // The add tile has no path and is skipped, so a grid holding only the tile counts as no
        // media.
        for (ImageBean item : mediaList) {
            if (!TextUtils.isEmpty(item.getPath())) {
                if (item.getMimeType() == 1) {
                    hasImage = true;
                    break;
                }
                if (item.getMimeType() == 2) {
                    hasVideo = true;
                    break;
                }
            }
        }

        if (hasText || hasImage || hasVideo || shareType == 4 || shareType == 7) {
            topbar.setRightAreaTextBtnClickable(true);
        } else {
            topbar.setRightAreaTextBtnClickable(false);
        }
    }

    /**
     * peekDecorView returns null when the window has no decor view yet, and then there is no token
     * to hide the keyboard from.
     */
    private void hideKeyboard() {
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    @Override
    public void afterContentSet() {
        // Registers for onEventMainThread. onActivityDestroyed unregisters, so delete events from
        // other screens reach this class only while it is alive.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void bindViews(View view) {
        // Builds the top bar, finds the views, and then runs the set-up helpers in an order that
        // matters (see below). After that it applies the shared-article extras and sets the first
        // publish-button state.
        topbar = (Topbar) findViewById(R.id.act_sendthought_topbar);
        topbar.setAreaText("发布", Topbar.POSITION_RIGHT);
        topbar.setAreaText("取消", Topbar.POSITION_LEFT);

        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout rightLayout = topbar.getArea(Topbar.POSITION_RIGHT);
        // Clears the right area, including the text set just above, and puts in a custom
        // pill-shaped publish button 52dp × 25dp, inset 15dp from the right.
        rightLayout.removeAllViews();
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView rightBtn = new TextView(this);
        rightBtn.setText("发布");
        rightBtn.setTextColor(self.getResources().getColor(R.color.white));
        rightBtn.setBackgroundResource(R.drawable.cus_rect_9b69fd_to_6a70f8_radius25_right_area);
        rightBtn.setGravity(Gravity.CENTER);
        rightBtn.setHeight(ScreenUtil.dp2px(this, 25));
        rightBtn.setWidth(ScreenUtil.dp2px(this, 52));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
        rightBtn.setLayoutParams(layoutParams);
        rightLayout.addView(rightBtn);


        // The drop zone shown while a grid item is dragged. Its colour switches to red while the
        // dragged item hovers over it.
        deleteFrame = findViewById(R.id.drag_pic_to_delete_frame);
        picFrame = (ViewGroup) findViewById(R.id.pic_frame);
        ViewGroup rootView = (ViewGroup) findViewById(R.id.root);

        contentEdit = (EditText) findView(R.id.et_content);
        // Each edit re-runs updateSendButtonState, so typing or clearing the text can enable or
        // disable publishing.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });
        // 给EditText设置触摸事件监听器
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果触摸的是EditText的可滚动区域
                if (RecyclerViewUtil.canVerticalScroll(contentEdit)) {
                    // 请求父视图不要拦截触摸事件
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // 当处理完自己需要的滚动后，再将事件交给父视图处理
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // 返回false，因为我们并没有完全消费掉事件
                // 除非我们确实要阻止其他事件的处理，否则应该返回false
                return false;
            }
        });
        imagePictureLayout = (IMPictureParentLayout) findViewById(R.id.iv_sendthought_bg);
        imagePictureLayout.setOnClickListener(this);
        RelativeLayout rlBg = (RelativeLayout) findView(R.id.rl_sendthought_bg);
        addressView = (TextView) findViewById(R.id.act_sendthought_address);
        mediaRecycler = (RecyclerView) findView(R.id.rv_img);

        LinearLayout linearLayout = (LinearLayout) findView(R.id.ll_for_article);
        articleImageView = (ImageView) findView(R.id.im_article_title);
        articleTitleView = (TextView) findView(R.id.tv_article_title);

        homeNameView = (TextView) findViewById(R.id.homeNameTxt);

        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        locationIconView = (ImageView) findViewById(R.id.act_sendthought_adress_local_img);

        SampleVideo videoPlayer = (SampleVideo) findViewById(R.id.video_player);
        videoFrame = (FrameLayout) findView(R.id.fr_video);
        videoPictureLayout = (IMPictureParentLayout) findView(R.id.iv_video);
        videoFrame.setOnClickListener(this);

        watchRoomFrame = view.findViewById(R.id.fl_watch_room);
        // Kept invisible until the rooms screen returns, at which point the 10092 case shows it.
        watchRoomFrame.setVisibility(View.INVISIBLE);
        multiLogoFrame1 = view.findViewById(R.id.multi_logo_frame_1);
        multiLogoFrame2 = view.findViewById(R.id.multi_logo_frame_2);
        multiLogoFrame3 = view.findViewById(R.id.multi_logo_frame_3);
        smallBoardFrame = view.findViewById(R.id.small_board_content_frame);
        smallBoardFrame.setVisibility(View.GONE);
        loadingView2 = (CusLoadingView) view.findViewById(R.id.cus_loading_view_small_board);
        // The spinner stays visible until showAldeRioLogos hides it and shows the logo row.
        loadingView2.show();
        multiLogoView1 = (ImageView) view.findViewById(R.id.multi_logo_1);
        multiLogoView2 = (ImageView) view.findViewById(R.id.multi_logo_2);
        multiLogoView3 = (ImageView) findViewById(R.id.multi_logo_3);
        ((LinearLayout) findViewById(R.id.publish_mypost)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.publish_mylivingroom)).setOnClickListener(this);
        publishTypeText = (TextView) findViewById(R.id.publish_mypost_type);

        // initGeoCoder must run before initRecyclerView because it replaces mediaList.
        // initRecyclerView must run before initFromIntent because refreshMediaList calls
        // dragAdapter.notifyDataSetChanged, which needs the adapter to exist.
        initGeoCoder();
        initRecyclerView();
        setLocationClickListener();
        initFromIntent();
        setTopbarListener();

        graphicPrefs = getSharedPreferences("SHAR_TYPE_GRAPHIC", MODE_PRIVATE);
        SharedPreferences.Editor editor3 = graphicPrefs.edit();

        // The article branch applies only when the extra equals its own key literal. It then sets
        // shareType 7, shows the article card, hides the picture preview and fills the card's
        // title and cover.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("SHAR_TYPE_ARTICLE"))) {

            String SHARTYPEARTICLE = getIntent().getStringExtra("SHAR_TYPE_ARTICLE"); //文章
            articleTitle = getIntent().getStringExtra("title");
            articleUrl = getIntent().getStringExtra("url");
            articleContent = getIntent().getStringExtra("content");
            coverPath = getIntent().getStringExtra("img");

            if (!"".equals(SHARTYPEARTICLE) && SHARTYPEARTICLE.equals("SHAR_TYPE_ARTICLE")) {
                //是文章
                shareType = 7;
                linearLayout.setVisibility(View.VISIBLE);
                imagePictureLayout.setVisibility(View.GONE);
                articleTitleView.setText(articleTitle);

                // A cover that is not a valid path is cleared, so the card falls back to the
                // built-in share icon and publishPost receives an empty "img".
                if (!StringUtil.isValidPath(coverPath)) {
                    coverPath = "";
                }
                //设置图片
                if (StringUtil.isNotEmpty(coverPath)) {
                    ImageLoader2.getInstance().loadImage(this, articleImageView, coverPath);
                } else {
                    ImageLoader2.getInstance().loadImageRes(this, articleImageView, R.drawable.icon_shareweb);
                }

            }
        }
        // Re-evaluated here because shareType may have just become 7, which allows publishing with
        // no text or media.
        updateSendButtonState();
    }

    /**
     * Chooses postType from flag. "2" or "FLAG_TYPE_GRAPHIC" gives 2 and reads the picture list.
     * "FLAG_TYPE_VIDEO" gives 1 and takes the video path from mediaPath. "from_myrecord" or any
     * other value, including null, leaves postType at 0, so neither preview is set up.
     */
    public void initFromIntent() {
        Intent intent = getIntent();
        List<ImageBean> imageBeanList = null;
        if (flag != null) {
            if (flag.equals("2") || flag.equals("FLAG_TYPE_GRAPHIC")) { //图文
                postType = 2;
                imageBeanList = (List<ImageBean>) intent.getSerializableExtra("list");
            } else if (flag.equals("FLAG_TYPE_VIDEO")) {
                postType = 1;
                coverPath = mediaPath;
                mediaType = 5;
            } else if (flag.equals("from_myrecord")) {
                postType = 0;
                String content = getIntent().getStringExtra("content");
            }
        }

        if (postType == 2) {
            shareType = 2;
            imagePictureLayout.setVisibility(View.VISIBLE);
            // Only the first image of the intent list is used. It goes into the grid, becomes
            // coverPath, and sizes and loads the picture preview.
            if (imageBeanList.size() > 0) {
                ImageBean imageBean = imageBeanList.get(0);
                mediaList.add(imageBean);
                refreshMediaList();
                coverPath = imageBean.getPath();

                BitmapUtils.ImageSize imageSize = BitmapUtils.getImageSize(coverPath);
                // The thumbnail size computed here becomes both the preview's layout size and the
                // imageWidth/imageHeight sent when publishing.
                int[] size = ImMessageImageHelper.computeThumbSize(self, imageSize.width, imageSize.height, 3);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.height = size[1];
                params2.width = size[0];
                imageWidth = size[0];
                imageHeight = size[1];
                imagePictureLayout.getImPictureView().setLayoutParams(params2);
                ImageLoader2.getInstance().loadImage(self,
                        imagePictureLayout.getImPictureView(), ImageUrlUtil.resolveThumbnailUrl(coverPath));
                mediaType = 1;

                if (StringUtil.isNotEmpty(imageBean.getPath())) {
                    String path = imageBean.getPath();
                    // The suffix test here is case-sensitive, so ".GIF" stays mediaType 1.
                    // buildMediaResources lower-cases the path before its own check.
                    if (path.endsWith(".gif")) {
                        mediaType = 2;
                    }
                }
            }
        } else if (postType == 1) {
            // A video post is set up only when mediaPath was non-empty. Without a path, shareType
            // stays 2 and the video frame stays hidden.
            if (!TextUtils.isEmpty(coverPath)) {
                shareType = 4;
                fileTime = getIntent().getLongExtra("fileTime", 0);
                videoFrame.setVisibility(View.VISIBLE);
                imagePictureLayout.setVisibility(View.GONE);

                // The preview is sized from the video's first frame, using the same thumbnail
                // sizing as the picture branch.
                Bitmap bitmap = BitmapUtils.getVideoFrame(coverPath); //视频第一帧
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int[] size = ImMessageImageHelper.computeThumbSize(self, w, h, 3);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.height = size[1];
                params2.width = size[0];
                imageWidth = size[0];
                imageHeight = size[1];
                videoPictureLayout.getImPictureView().setLayoutParams(params2);
                ImageLoader2.getInstance().loadImage(self,
                        videoPictureLayout.getImPictureView(), ImageUrlUtil.resolveThumbnailUrl(coverPath));
                mediaType = 5;
            }
        }
    }

    /**
     * Fills cityBounds with the ten boxes in a fixed order, replaces mediaList, creates the
     * GeoCoder and sends the first reverse-geocode request with the coordinates still at -180.
     */
    public void initGeoCoder() {
        cityBounds = new ArrayList<>();
        mediaList = new ArrayList<>();
        cityBounds.add(cityRangeZ);
        cityBounds.add(cityRangeA);
        cityBounds.add(cityRangeB);
        cityBounds.add(cityRangeC);
        cityBounds.add(cityRangeD);
        cityBounds.add(cityRangeE);
        cityBounds.add(cityRangeF);
        cityBounds.add(cityRangeG);
        cityBounds.add(cityRangeL);
        cityBounds.add(cityRangeM);
        geoCoder = GeoCoder.newInstance();
        reverseGeocode();
    }

    /**
     * The right button publishes and the left one cancels through finish(). The center area does
     * nothing.
     */
    public void setTopbarListener() {
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightAreaClick(View view) {
                String content = contentEdit.getText().toString();
                String link = "";
                // For a shared article the link is sent as
                // {"link":{"url","title","content","img"}}. If building the JSON throws, link
                // stays empty and the post is still sent.
                if (shareType == 7) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("url", articleUrl);
                        jsonObject2.put("title", articleTitle);
                        jsonObject2.put("content", articleContent);
                        jsonObject2.put("img", coverPath);
                        jsonObject.put("link", jsonObject2);
                        link = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Without a cover from the intent, the first picture or video picked into the grid
                // is the post's media (a post carries one file).
                String filePath = coverPath;
                int fileType = mediaType;
                if (TextUtils.isEmpty(filePath) && countMediaItems() > 0) {
                    filePath = mediaList.get(0).getPath();
                    // In the fallback, a grid item with mime 2 is sent as type 5 (video) and
                    // everything else as 1. A picked GIF therefore goes out as type 1 here, unlike
                    // buildMediaResources.
                    fileType = mediaList.get(0).getMimeType() == 2 ? 5 : 1;
                }
                // Hands the whole post to the background uploader and returns at once. This screen
                // and those above MainActivity are then closed without waiting for the upload.
                UploadInBackgroundController.getInstance().publishPost(aldeRioInfos, content,
                        fileType,
                        fileTime,
                        filePath,
                        latitude, longitude,
                        locationTitle,
                        locationAddress,
                        shareType, link, imageWidth, imageHeight, privacy);

                // A camera screen still on the stack is finished first. finishAbove then runs 200
                // ms later instead of at once, which puts that finish ahead of the stack cleanup.
                String mClassName = FaceChatCameraActivity.class.getName();
                // 判断是否存在拍摄页面
                Activity mainActivity = ActivityStack.getInstance().findActivity(mClassName);
                long delayMillis = 0;
                if (mainActivity != null) {
                    mainActivity.finish();
                    delayMillis = 200;
                }
                // 延迟跳转
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityStack.getInstance().finishAbove(MainActivity.class.getName());
                    }
                }, delayMillis);
            }

            @Override
            public void onLeftAreaClick(View view) {
                finish();
            }

            @Override
            public void onCenterAreaClick(View view) {

            }
        });
    }

    @Override
    public void finish() {
        // When a video post leaves without publishing, the recorder screen is found by its full
        // class-name string and finished too. Both back and cancel go through this override.
        if (!published && postType == 1) {
            ActivityStack activityStack = ActivityStack.getInstance();
            String activityClassName = "com.calnonia.ismpbc.activity.VideoRecorderActivity";
            if (activityStack.containsActivity(activityClassName)) {
                Activity activity = activityStack.findActivity(activityClassName);
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        // The keyboard is hidden before super.finish(), while the decor view still exists.
        hideKeyboard();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            // Shows the grid again and re-runs the tile and button logic, then returns before the
            // RESULT_OK switch.
            if (requestCode == 7015) {
                mediaRecycler.setVisibility(View.VISIBLE);
                refreshMediaList();
                updateSendButtonState();
                return;
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            List<ImageBean> selectList = new ArrayList<>();

            switch (requestCode) {
                case 5: // 地点选择界面
                    //不显示位置
                    String nolocation = data.getStringExtra("不显示位置");
                    locationTitle = data.getStringExtra("key_return_title1");
                    // The title is kept when the "no location" extra is present or when the title
                    // differs from the placeholder text. Otherwise it is cleared, and publishPost
                    // receives an empty locationTitle.
                    if (nolocation != null || !locationTitle.equals("所在位置")) {
                        //显示所在位置
                        addressView.setText(locationTitle);
                    } else {
                        locationTitle = "";
                    }
                    locationCity = data.getStringExtra("key_return_position_city");
                    latitude = data.getDoubleExtra("key_return_position_lat", -180);
                    longitude = data.getDoubleExtra("key_return_position_lng", -180);
                    // This decides the final label. A non-empty title whose city does not contain
                    // the checked literal is shown with the active icon. Otherwise the label is
                    // blanked and the inactive icon is used, whatever was set above.
                    if (!TextUtils.isEmpty(locationTitle) && !locationCity.contains("火星")) {
                        addressView.setText(locationTitle);
                        locationIconView.setImageResource(R.drawable.ic_post_loc_p);
                    } else {
                        addressView.setText("");
                        locationIconView.setImageResource(R.drawable.ic_post_loc_n);
                    }
                    // Coordinates are scaled to 1e-5 degree integers and then drawn at random. For
                    // example, with the first box, (int)(39.708757 × 100000) = 3970875 and
                    // (int)(40.794175 × 100000) = 4079417, so y falls in 3970875..4079416 and
                    // latitude = y / 100000.0, between 39.70875 and 40.79416.
                    if (latitude == -180 || longitude == -180) {
                        // 没有坐标时在预设城市范围内随机取点
                        double[][] ar = cityBounds.get(randomInRange(0, 9));
                        double xMin = ar[0][0], yMin = ar[0][1];
                        double xMax = ar[1][0], yMax = ar[1][1];
                        int x_max = (int) (xMax * 100000);
                        int y_max = (int) (yMax * 100000);
                        int x_min = (int) (xMin * 100000);
                        int y_min = (int) (yMin * 100000);
                        int y = randomInRange(y_min, y_max);
                        int x = randomInRange(x_min, x_max);
                        latitude = y / 100000.0;
                        longitude = x / 100000.0;
                    }

                    if (!TextUtils.isEmpty(locationCity)) {
                        // Only runs when a city came back; otherwise locationAddress keeps its
                        // earlier value.
                        locationAddress = new LocationHelper().getCityCode(self, locationCity);
                    }
                    break;
                case 1005:
                    // A null member returns early. A non-null one is read but not kept, so these
                    // results (1004 as well) change nothing on this screen.
                    AldeRioMember homeMember = (AldeRioMember) data.getSerializableExtra("info");
                    if (homeMember == null) {
                        return;
                    }
                    break;
                case 1004:
                    AldeRioMember m2 = (AldeRioMember) data.getSerializableExtra("info");
                    if (m2 == null) {
                        return;
                    }
                    break;

                case 188:
                    // Each picked file becomes an ImageBean, using the compressed path when the
                    // picker supplied one. The beans are appended after the add tile, and
                    // refreshMediaList then moves the tile to the end and applies the 9-or-1
                    // limit.
                    List<LocalMedia> selectList1 = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectList1.size(); i++) {
                        ImageBean imageBean = new ImageBean();
                        imageBean.setRealWidth(selectList1.get(i).getWidth());
                        imageBean.setRealHeight(selectList1.get(i).getHeight());
                        imageBean.setMimeType(PictureMimeType.getMimeType(selectList1.get(i).getMimeType()));
                        if (selectList1.get(i).getCompressPath() != null) {
                            imageBean.setPath(selectList1.get(i).getCompressPath());
                        } else {
                            imageBean.setPath(selectList1.get(i).getPath());
                        }
                        selectList.add(imageBean);
                    }
                    mediaList.addAll(selectList);
                    refreshMediaList();
                    updateSendButtonState();
                    break;
                case 10091:
                    // type must be 0..3, because it indexes the four labels. Types 1 and 2 map to
                    // privacy 1, type 3 to privacy 3, and type 0 (or the default-free fallthrough)
                    // to privacy 2.
                    int type = data.getIntExtra("publishMyPost", 1);
                    String[] strArray = {"不发布", "公开", "仅好友可见", "秘密"};
                    publishTypeText.setText(strArray[type]);
                    if (type == 1 || type == 2) {
                        privacy = 1;
                    } else if (type == 3) {
                        privacy = 3;
                    } else {
                        privacy = 2;
                    }
                    break;
                case 10092:
                    Bundle bundle = data.getBundleExtra("publishMyLivingRoom");
                    // The bundle and its "list" must be present, because showAldeRioLogos
                    // reads the list's size.
                    aldeRioInfos = (ArrayList<AldeRioInfo>) bundle.getSerializable("list");
                    watchRoomFrame.setVisibility(View.VISIBLE);
                    showAldeRioLogos(aldeRioInfos);
                    break;
                case 10021: //拍摄返回
                    // The camera result is checked in order: single picture, then a picture list
                    // (read through PictureSelector from the same Intent), then a video path. The
                    // first one present is the only one added.
                    String returnKeyPic = data.getStringExtra(FaceChatCameraActivity.returnKeyPic);
                    String returnKeyPicList = data.getStringExtra(FaceChatCameraActivity.returnKeyPicList);
                    if (!TextUtils.isEmpty(returnKeyPic)) {//表示是单张图 用这个
                        ImageBean bean = new ImageBean();
                        bean.setMimeType(1);
                        bean.setPath(returnKeyPic);
                        mediaList.add(bean);
                        refreshMediaList();
                        updateSendButtonState();
                    } else if (!TextUtils.isEmpty(returnKeyPicList)) {//表示是选取图片多张图
                        List<LocalMedia> selectList11 = PictureSelector.obtainMultipleResult(data);
                        for (int i = 0; i < selectList11.size(); i++) {
                            ImageBean imageBean = new ImageBean();
                            imageBean.setRealWidth(selectList11.get(i).getWidth());
                            imageBean.setRealHeight(selectList11.get(i).getHeight());
                            imageBean.setMimeType(PictureMimeType.getMimeType(selectList11.get(i).getMimeType()));
                            if (selectList11.get(i).getCompressPath() != null) {
                                imageBean.setPath(selectList11.get(i).getCompressPath());
                            } else {
                                imageBean.setPath(selectList11.get(i).getPath());
                            }
                            selectList.add(imageBean);
                        }
                        mediaList.addAll(selectList);
                        refreshMediaList();
                        updateSendButtonState();
                    } else {
                        String returnVideo = data.getStringExtra(FaceChatCameraActivity.returnKeyVideo);
                        if (!TextUtils.isEmpty(returnVideo)) {
                            ImageBean bean = new ImageBean();
                            bean.setMimeType(2);
                            bean.setPath(returnVideo);
                            mediaList.add(bean);
                            refreshMediaList();
                            updateSendButtonState();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // nameTv must be non-null because its length is read. It is cut to its first 6 characters.
        // When showNmae is given, only the part before its first comma is shown.
        if (requestCode == requestCodeCrop && resultCode == 1009) {
            String selectIds = data.getStringExtra("BLACKAIDS");
            privacy = data.getIntExtra("privacy", 0);
            String showNmae = data.getStringExtra("showNmae");
            String nameTv = data.getStringExtra("nameTv");
            if (nameTv.length() > 6) {
                nameTv = nameTv.substring(0, 6);
            }

            String[] split = null;
            if (!StringUtil.isEmpty(showNmae)) {
                split = showNmae.split(",");
            }
            // Label rules: ids present give "允许"/"除去" plus the first shown name, for privacy 1 or
            // 2. No ids and no name give "公开" or "私密". No ids but a name give the prefix plus
            // nameTv. For example, privacy 2, ids "7", showNmae "x,y" → "除去   x...". Any other
            // privacy leaves the label unchanged.
            if (privacy == 1 && !StringUtil.isEmpty(selectIds)) {
                homeNameView.setText("允许" + "   " + split[0] + "...");
            } else if (privacy == 2 && !StringUtil.isEmpty(selectIds)) {
                homeNameView.setText("除去" + "   " + split[0] + "...");
            } else if (privacy == 1 && StringUtil.isEmpty(selectIds) && StringUtil.isEmpty(nameTv)) {
                homeNameView.setText("公开");
            } else if (privacy == 2 && StringUtil.isEmpty(selectIds) && StringUtil.isEmpty(nameTv)) {
                homeNameView.setText("私密");
            } else if (privacy == 1 && !StringUtil.isEmpty(nameTv)) {
                homeNameView.setText("允许" + "   " + nameTv + "...");

            } else if (privacy == 2 && !StringUtil.isEmpty(nameTv)) {
                homeNameView.setText("除去" + "   " + nameTv + "...");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through finish() so the recorder cleanup and keyboard hiding also
        // happen.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Location opens the search screen as request 5. The picture preview opens a one-item
        // gallery on coverPath. The video frame plays coverPath resolved against the server
        // domain. The rooms and post-type rows start requests 10092 and 10091.
        switch (v.getId()) {
            case R.id.ll_location:
                ActivityNavigator.openAddressSearch(this, 5);
                break;
            case R.id.iv_sendthought_bg:
                ArrayList<MediaResource> mediaResources = new ArrayList<>();
                MediaResource mediaResource = new MediaResource();
                mediaResource.setFilePath(coverPath);
                mediaResources.add(mediaResource);
                ActivityNavigator.openGalleryDefault(self, mediaResources, 0,
                        TouchGalleryActivity.TYPE_RECORD);
                break;
            case R.id.fr_video:
                ActivityNavigator.openMediaPlayerWithSilence(self, -1L, -1L, ImageUrlUtil.resolveUrl(
                                coverPath,
                                ServerUrls.domainUrl),
                        ImageUrlUtil.resolveUrl(
                                coverPath,
                                ServerUrls.domainUrl)
                        , null, "", false, fileTime, true, -1);
                break;
            case R.id.publish_mylivingroom:
                Intent livingRoomIntent = new Intent(this, PublishDynamicToMyLivingRoom.class);
                startActivityForResult(livingRoomIntent, 10092);
                break;
            case R.id.publish_mypost:
                Intent myPostIntent = new Intent(this, PublishDynamicToMyPost.class);
                startActivityForResult(myPostIntent, 10091);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (!"PostDynamicActivity_INTENT_DELETE_SELECTED_DATA".equals(action)) {
            return;
        }
        String removePath = intent.getStringExtra("path");
        if (TextUtils.isEmpty(removePath)) {
            return;
        }
        for (int i = 0; i < mediaList.size(); i++) {
            if (removePath.endsWith(mediaList.get(i).getPath())) {
                mediaList.remove(i);
                refreshMediaList();
                updateSendButtonState();
                dragAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Sets up a 3-column grid with nested scrolling off, so it moves with the page. The
     * ItemTouchHelper's callback wraps the adapter and reports drag, hover and delete events back
     * here.
     */
    private void initRecyclerView() {
        mediaRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        dragAdapter = new PostGridDragToDeleteAdapter(self, mediaList, this, true);
        mediaRecycler.setNestedScrollingEnabled(false);
        mediaRecycler.setAdapter(dragAdapter);
        dragCallback = new GridDragCallback(dragAdapter);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(mediaRecycler);

        // 设置拖拽删除监听
        dragCallback.setListener(new DragSwipeCallback.DragListener() {
            @Override
            public void onDragStarted(int pos) {

                // Removes the item at pos. When items remain and the count is not 8, only that row
                // is notified. At 8 (for example, 9 images with no tile minus one), or when the
                // list becomes empty (a lone video removed), a full refresh puts the add tile
                // back.
                mediaList.remove(pos);
                if (!mediaList.isEmpty() && mediaList.size() != 8) { //不等于8是因为只剩下8个了 要显示 加号图标
                    dragAdapter.notifyItemRemoved(pos);
                } else {
                    refreshMediaList();
                    updateSendButtonState();
                }
            }

            @Override
            public void onDragFinished() {
                deleteFrame.setVisibility(View.GONE);
            }

            @Override
            public void onHoverChanged(boolean isHovering) {
                deleteFrame.setBackgroundResource(isHovering ? R.color.red : R.color.gray);
            }
        });


        dragAdapter.enableDragItem(itemTouchHelper);
        dragAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // 1. 重置拖拽状态
                dragCallback.resetDragState();

                // 2. 显示删除区域
                deleteFrame.setVisibility(View.VISIBLE);
                deleteFrame.setBackgroundResource(R.color.gray);

                // 只有真正开始拖拽时才启动
                itemTouchHelper.startDrag(viewHolder);

                // 3. 启用悬浮检测（只有真正拖拽时）
                dragCallback.setHoverEnabled(true);
                // 4. 设置删除区域的位置，让它显示在屏幕底部
                int[] location = new int[2];
                picFrame.getLocationOnScreen(location);
                // Moves the drop zone down by the screen height minus picFrame's top on screen
                // minus the zone's own height. For example, 2000 − 600 − 150 = 1250 px, so the
                // zone sits on the bottom edge of the screen.
                deleteFrame.setTranslationY(KeyboardUtil.getScreenHeight(PostDynamicActivity.this.self) - location[1] - deleteFrame.getHeight());

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            }
        });

        // 添加点击监听
        dragAdapter.setItemClickListener(new PostGridDragToDeleteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // buildMediaResources skips the path-less tile, and the tile is sorted last. Real
                // items therefore keep their grid positions, and tapping the tile gives a position
                // equal to the list size. For example, three images with the tile: tapping
                // position 3 opens the pick dialog.
                handleItemClick(position, buildMediaResources());
            }
        });

        // 添加删除监听
        dragAdapter.setDeleteListener(new PostGridDragToDeleteAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // refreshMediaList already notifies the whole data set. The extra
                // notifyItemRemoved then animates the removed row.
                mediaList.remove(position);
                refreshMediaList();

                dragAdapter.notifyItemRemoved(position);
                updateSendButtonState();
            }
        });


        // Starting from the empty list, this adds the add tile so the grid first shows just that
        // tile.
        refreshMediaList();

        updateSendButtonState();

    }

    /**
     * Sends a reverse-geocode request for the current latitude and longitude and registers the
     * result listener afterwards. At start-up both coordinates are still the -180 markers.
     */
    private void reverseGeocode() {
        LatLng latLng = new LatLng(latitude, longitude);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null) {
                    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    }
                }

            }
        });
    }

    /**
     * Hides the spinner and shows at most three logo slots, one for each of the first three
     * entries. An entry without a logo gets a plain grey fill. The raw list's elements are cast to
     * AldeRioInfo.
     */
    private void showAldeRioLogos(ArrayList vhlist) {
        loadingView2.hide();
        smallBoardFrame.setVisibility(View.VISIBLE);
        multiLogoFrame1.setVisibility(View.GONE);
        multiLogoFrame2.setVisibility(View.GONE);
        multiLogoFrame3.setVisibility(View.GONE);

        if (vhlist.size() > 0) {
            multiLogoFrame1.setVisibility(View.VISIBLE);
            AldeRioInfo vh = (AldeRioInfo) vhlist.get(0);
            String logo = vh.getOnlyLogo();
            if (TextUtils.isEmpty(logo)) {
                multiLogoView1.setImageResource(R.color.public_bg_color_999999);
            } else {
                ImageLoader2.getInstance().loadImage(this, multiLogoView1, ImageUrlUtil.resolveLogoUrl(logo));
            }
        }
        if (vhlist.size() > 1) {
            multiLogoFrame2.setVisibility(View.VISIBLE);
            AldeRioInfo vh = (AldeRioInfo) vhlist.get(1);
            String logo = vh.getOnlyLogo();
            if (TextUtils.isEmpty(logo)) {
                multiLogoView2.setImageResource(R.color.public_bg_color_999999);
            } else {
                ImageLoader2.getInstance().loadImage(this, multiLogoView2, ImageUrlUtil.resolveLogoUrl(logo));
            }
        }
        if (vhlist.size() > 2) {
            multiLogoFrame3.setVisibility(View.VISIBLE);
            AldeRioInfo vh = (AldeRioInfo) vhlist.get(2);
            String logo = vh.getOnlyLogo();
            if (TextUtils.isEmpty(logo)) {
                multiLogoView3.setImageResource(R.color.public_bg_color_999999);
            } else {
                ImageLoader2.getInstance().loadImage(this, multiLogoView3, ImageUrlUtil.resolveLogoUrl(logo));
            }
        }
    }

    // 随机生成范围
    private int randomInRange(int min, int max) {
        // Returns a value in min..max−1 from a new Random each call, and needs max > min. For
        // example, randomInRange(3, 7) yields 3, 4, 5 or 6. With max ≤ min, nextInt throws
        // IllegalArgumentException.
        Random random = new Random();
        return min + random.nextInt(max - min);
    }

    private void setLocationClickListener() {
        locationLayout.setOnClickListener(this);
    }

    /**
     * Both options limit the new selection to 9 minus the current real items. For example, four
     * images plus the tile leave room for 5.
     */
    private void showPickMediaDialog() {
        final String[] str = new String[]{"从手机相册选择", "拍一张"};
        ListMenuDialog dialog = new ListMenuDialog(self, str);
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                int faceType = 2;
                switch (position) {
                    case 0: {
                        pickSource = 2;
                        PhotoPicker.getInstance().pickImages(self, 9 - countMediaItems());
                    }
                    break;
                    case 1: {//拍摄
                        pickSource = 1;
                        Intent intent = new Intent(self, FaceChatCameraActivity.class);
                        // faceType 0 when the first real item is an image, 6 when there are no
                        // real items, and 2 when the grid starts with a video. It tells the camera
                        // screen what may be captured next.
                        if (!mediaList.isEmpty() && countMediaItems() != 0) {
                            if (mediaList.get(0).getMimeType() == 1) {
                                faceType = 0;
                            }
                        } else {
                            faceType = 6;
                        }
                        intent.putExtra(FaceChatCameraActivity.faceTypeKey, faceType);
                        intent.putExtra(FaceChatCameraActivity.selectMaxKey, 9 - countMediaItems());
                        intent.putExtra("tagForActive", "tagForActive");
                        ActivityLauncher.startForResult(self, intent, 10021);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens the pick dialog for the add tile or any position past the real items. A video
     * (fileType 5) opens the full player. Anything else opens the gallery in manage mode at the
     * tapped position.
     */
    private void handleItemClick(int position, ArrayList<MediaResource> mediaResources) {
        if (mediaResources == null || mediaResources.isEmpty() || position >= mediaResources.size()) {
            showPickMediaDialog();
            return;
        }

        MediaResource clickedItem = mediaResources.get(position);
        if (TextUtils.isEmpty(clickedItem.getFilePath())) {
            showPickMediaDialog();
            return;
        }

        if (clickedItem.getFileType() == 5) { // 视频
            ActivityNavigator.openMediaPlayerFull(self, -1L, -1L, ImageUrlUtil.resolveMediaUrl(
                            clickedItem.getFilePath()),
                    ImageUrlUtil.resolveMediaUrl(
                            clickedItem.getFilePath())
                    , null, "", false, clickedItem.getFileTime(), false, true, -1);
        } else { // 图片
            ActivityNavigator.openGalleryDefault(self,
                    mediaResources,
                    position,
                    TouchGalleryActivity.TYPE_MANAGE);
        }

    }

    /**
     * Counts the real items by leaving out a trailing path-less tile. It relies on
     * refreshMediaList keeping the tile last. For example, [a, b, tile] → 2 and nine images with
     * no tile → 9.
     */
    private int countMediaItems() {
        if (mediaList == null || mediaList.isEmpty()) {
            return 0;
        }

        int count = mediaList.size();
        // 如果最后一个是 addButton（通过空路径判断），不计入数量
        if (!TextUtils.isEmpty(mediaList.get(mediaList.size() - 1).getPath())) {
            count = mediaList.size();
        } else {
            count = mediaList.size() - 1;
        }
        return count;
    }

    /**
     * Returns null for an empty list, and otherwise one entry per item with a real path. The type
     * is 2 for a ".gif" path in any case, 5 for mime 2, and 1 otherwise; the size is
     * "width,height" from the bean.
     */
    private ArrayList<MediaResource> buildMediaResources() {
        if (mediaList == null || mediaList.size() == 0) {
            return null;
        }
        ArrayList<MediaResource> fargAddPics = new ArrayList<>();
        int size = mediaList.size();
        MediaResource mediaResource;
        for (int i = 0; i < size; i++) {
            mediaResource = new MediaResource();
            mediaResource.setFilePath(mediaList.get(i).getPath());
            if (StringUtil.isNotEmpty(mediaList.get(i).getPath())) {
                int type = 1;
                if (mediaList.get(i).getPath().toLowerCase().endsWith(".gif")) {
                    type = 2;
                } else if (mediaList.get(i).getMimeType() == 2) {
                    type = 5;
                }
                mediaResource.setFileType(type);
                mediaResource.setImageSize(mediaList.get(i).getRealWidth() + "," + mediaList.get(i).getRealHeight());
                fargAddPics.add(mediaResource);
            }
        }
        return fargAddPics;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_postdynamic;
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        super.readIntentArgs(intent);
        if (intent != null) {
            flag = intent.getString("flag");
            mediaPath = intent.getString("path");
        }
    }
}
