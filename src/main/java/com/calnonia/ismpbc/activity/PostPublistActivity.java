/*
 * Composes and publishes one post, which is either text with a background and text colour, up to
 * nine images, or one video. bindViews wires the views, then initAdapters, applyLaunchFlag,
 * bindListeners and loadVirtualHomes run in that order. The launch "flag" extra sets postType and
 * publishMode. The top bar's right button calls publish, which uploads any media first and then
 * hands the content, media JSON, location and privacy settings to publishPost. onActivityResult
 * feeds picked images, location, visible contacts and privacy filters back into the fields that
 * publishPost reads. Back navigation goes through confirmDiscard, which either stores a draft in
 * SharedPreferences or clears the draft stores.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PostGridAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import com.calnonia.ismpbc.view.video.SampleVideo;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.mention.text.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.chat.GroupAvatarHelper;
import app.sync.MediaUploader;
import itemtouch.ImageItemCallback;
import itemtouch.ItemDragController;
import app.location.LocationHelper;
import app.task2.NamedThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPublistActivity extends BaseActivity implements View.OnClickListener, ImageItemCallback {
    /**
     * Only read in onPermissionsResult, where it is passed to the image picker, so showPhotoPicker
     * must set it before it requests the permissions.
     */
    private int pickSource;//拍摄来源：1：拍照，2：从相册选择
    /**
     * Static handle to the "SHAR_TYPE_GRAPHIC" store, assigned in bindViews. It is static so the
     * publish-success callback and the discard dialog can clear it through the class name;
     * saveImageList writes the image draft through the editor below.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    private Topbar topbar;
    private EditText textEdit;
    private RelativeLayout rootBgLayout;
    private RelativeLayout textColorBg;
    private CardView cardView;
    private ImageView bgOneImage;
    private ImageView bgTwoImage;
    private ImageView bgThreeImage;
    private ImageView bgFourImage;
    private ImageView bgFiveImage;
    private Button whiteButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    /**
     * applyLaunchFlag pairs these two fields: postType 0 goes with publishMode 1, postType 2 with
     * publishMode 2, and postType 1 with publishMode 4.
     */
    private int postType;//上传类型0：文本，1：视频，2：图片
    private int publishMode = 2;//发表类型【1：文本，2：图片，4：视频】
    private LinearLayout locationLayout;
    private TextView addressText;
    /**
     * Sent with every post by publishPost; no code in this class changes it from 0.00.
     */
    private double amount = 0.00;
    private LinearLayout lookLayout;
    private LinearLayout remindLayout;
    /**
     * Filled only from the location picker result (request code 5); publishPost turns locationCity
     * into a city code and sends locationName as the place name.
     */
    private String locationName, locationCity;
    private ImageView localAddressImage;
    /**
     * When non-empty, handler message 7 adds it to the video upload list ahead of the video, and a
     * successful non-image post deletes it on a background thread.
     */
    private String recordPath;

    /**
     * Sent unchanged to requestPublishPost; no code in this class assigns them.
     */
    private int countA = 0, countB = 0, countC = 0, countD = 0;
    private int typeA = 2, typeB = 2;

    /**
     * -180 marks "no location". The location picker result replaces it, and so does publishPost's
     * random fallback point, which is then reused by any later call.
     */
    private double latitude = -180, longitude = -180;
    private String imagePath;
    /**
     * Set just before finish() in the success callback, so finish() can tell a published exit from
     * an abandoned one.
     */
    private boolean posted;//标识是否已经发送过了
    private String feelingJson;
    private String content;

    private RecyclerView imageRecycler;//发表图片的列表容器
    private ItemTouchHelper dragHelper;
    private ItemDragController dragController;
    private PostGridAdapter imageAdapter;
    private GeoCoder geoCoder;
    private EditText richTextEdit;//发表图文内容输入框
    /**
     * Filled by initAdapters with the ten bounds arrays in A to J order. Each array is {{min
     * longitude, min latitude}, {max longitude, max latitude}}, which is how publishPost indexes
     * it.
     */
    private ArrayList<double[][]> regionList;
    private double[][] regionBoundsA = {{115.580741, 39.708757}, {117.218101, 40.794175}};
    private double[][] regionBoundsB = {{116.914545, 38.893994}, {117.613643, 39.302571}};
    private double[][] regionBoundsC = {{121.081533, 30.883653}, {121.978401, 31.468946}};
    private double[][] regionBoundsD = {{112.885537, 22.871044}, {113.897389, 23.542779}};
    private double[][] regionBoundsE = {{113.791604, 22.42918}, {114.275683, 22.792169}};
    private double[][] regionBoundsF = {{118.635409, 31.909562}, {119.012554, 32.207257}};
    private double[][] regionBoundsG = {{114.137674, 30.40455}, {114.537815, 30.693167}};
    private double[][] regionBoundsH = {{111.649799, 37.003103}, {113.231966, 38.406310}};
    private double[][] regionBoundsI = {{115.121750, 27.885953}, {116.851096, 29.363138}};
    private double[][] regionBoundsJ = {{111.329634, 40.644500}, {112.005734, 41.02528}};
    private String flag;
    /**
     * Kept from bindViews so applyLaunchFlag can read the "list" extra for image posts.
     */
    private Intent launchIntent;
    private String videoPath;
    /**
     * Reused list that receives the video upload result; it is serialised with Gson into the media
     * JSON for publishPost.
     */
    private ArrayList<MediaResource> mediaResources = new ArrayList<>();
    //私密发布
    private int privacyType = 1;
    /**
     * Set from the privacy filter result. includeIds is used when privacyType is 1 and excludeIds
     * when it is 2; both are passed to requestPublishPost.
     */
    private String excludeIds, includeIds;
    //待显示的图片
    private List<ImageBean> selectedImages = new ArrayList<>();
    //暂存的图片
    private List<ImageBean> pickedImages = new ArrayList<>();
    /**
     * Becomes true once the plain text box passes 140 characters. After that, publish and the
     * draft dialog read richEdit instead of textEdit, and a text post is sent with an empty
     * feelingJson. Nothing in this class sets it back to false.
     */
    boolean richEditMode = false;//true为打开状态
    private EditText richEdit;
    private SampleVideo videoPlayer;//显示视频
    private FrameLayout videoFrame;
    private ImageView videoCover;
    /**
     * Created lazily by the first video publish and kept for later ones; the executor has one
     * thread, a 1024-slot queue and AbortPolicy for rejections.
     */
    private NamedThreadFactory threadFactory;
    private ThreadPoolExecutor uploadExecutor;
    private LinearLayout bgLayout;
    /**
     * Shows avatars of the contacts returned for request code 0, in a 5-column grid or a
     * horizontal row depending on the count.
     */
    private RecyclerView lookRecycler;
    private TextView homeNameText;
    /**
     * onActivityResult handles a privacy filter result only when this request code comes back with
     * result code 1009.
     */
    private int filterRequestCode = 222;
    /**
     * Comma-terminated list of contact account ids built in onActivityResult; for example, ids 11
     * and 12 give "11,12,".
     */
    private String accountIds = "";
    private ArrayList<CloudContact> selectedContacts;

    /**
     * Both names go into feelingJson for text posts and into the text draft; they keep these
     * defaults because nothing in this class reassigns them.
     */
    private String feelingBgName = "feelingBg_0";
    private String feelingTextColor = "textColor_0";

    /**
     * The same list instance is the data of the AllowLookAdapter created in bindViews, so
     * loadVirtualHomes refills it in place instead of replacing it.
     */
    private List<AldeRioInfo> virtualHomes = new ArrayList<>();

    /**
     * Uses the decor view's window token. peekDecorView returns null before the window has a decor
     * view, and in that case the keyboard is left alone.
     */
    private void hideKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Fetches the list (argument 0) and rebuilds virtualHomes from its "list" array, giving each
     * entry watch type 0. A missing or empty array leaves the list empty. Failures are ignored and
     * parse errors are only logged.
     */
    private void loadVirtualHomes() {
        AldeRioApi.requestAldeRioList(0, new GroupController.JsonCallback() {
            @Override
            public void onSuccess(Object arg0, JSONObject json) {
                try {
                    // Cleared first so that a repeated call replaces the rows instead of
                    // duplicating them.
                    virtualHomes.clear();
                    JSONArray jsonArr = json.optJSONArray("list");
                    if (jsonArr != null && jsonArr.length() > 0) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            final JSONObject obj = jsonArr.getJSONObject(i);
                            AldeRioInfo aldeRioInfo = new AldeRioInfo(obj);
                            aldeRioInfo.setWatchType(0);
                            virtualHomes.add(aldeRioInfo);
                        }
                    }
                    ((RecyclerView) findViewById(R.id.recyclerView_look)).getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object arg0, String arg1) {
            }
        });
    }

    /**
     * Starts a reverse-geocode request for the current latitude and longitude. When called from
     * initAdapters these still hold the -180 "no location" values.
     */
    private void reverseGeocode() {
        LatLng ptCenter = new LatLng(latitude, longitude);
        geoCoder.reverseGeoCode((new ReverseGeoCodeOption())
                .location(ptCenter));
        // 地址反编码检索查询结果回调函数
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            //根据经纬度反编码地址信息
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult != null) {
                    SearchResult.ERRORNO error = SearchResult.ERRORNO.NO_ERROR;
                }
            }

            //地址编码检索结果回调函数
            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {
            }
        });
    }


    @Override
    protected void bindViews(View view) {
        // The views are looked up before any helper runs, because initAdapters and applyLaunchFlag
        // touch imageRecycler, textEdit, topbar and the layouts found here.
        topbar = (Topbar) findViewById(R.id.act_sendthought_topbar);
        topbar.setupTitle("发表", Topbar.POSITION_RIGHT);
        rootBgLayout = (RelativeLayout) findViewById(R.id.act_sendthought_bg);
        ImageView bgImage = (ImageView) findViewById(R.id.iv_sendthought_bg);
        // Resets the stored background-image index to 0 every time the screen opens.
        SharedPrefUtils.putIntPref(self, "Feeling", "FeelingBgImg", 0);
        cardView = (CardView) findViewById(R.id.act_postpublish_cardview);
        imageRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        textEdit = (EditText) findViewById(R.id.act_sendthought_text);
        richTextEdit = (EditText) findViewById(R.id.RichEditText);
        textColorBg = (RelativeLayout) findViewById(R.id.act_sendthought_text_img_color_bg);
        whiteButton = (Button) findViewById(R.id.act_sendthought_btn_white);
        oneButton = (Button) findViewById(R.id.act_sendthought_btn_one);
        twoButton = (Button) findViewById(R.id.act_sendthought_btn_two);
        threeButton = (Button) findViewById(R.id.act_sendthought_btn_three);
        fourButton = (Button) findViewById(R.id.act_sendthought_btn_four);
        fiveButton = (Button) findViewById(R.id.act_sendthought_btn_five);
        sixButton = (Button) findViewById(R.id.act_sendthought_btn_six);

        bgOneImage = (ImageView) findViewById(R.id.act_sendthought_bg_one);
        bgTwoImage = (ImageView) findViewById(R.id.act_sendthought_bg_two);
        bgThreeImage = (ImageView) findViewById(R.id.act_sendthought_bg_three);
        bgFourImage = (ImageView) findViewById(R.id.act_sendthought_bg_four);
        bgFiveImage = (ImageView) findViewById(R.id.act_sendthought_bg_five);
        locationLayout = (LinearLayout) findViewById(R.id.act_sendthought_ll_location);
        addressText = (TextView) findViewById(R.id.act_sendthought_address);
        lookLayout = (LinearLayout) findViewById(R.id.act_sendthought_ll_look);
        LinearLayout ll_allow_look = (LinearLayout) findView(R.id.ll_allow_look);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView_look);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares virtualHomes, which is filled asynchronously by loadVirtualHomes at
        // the end of this method.
        AllowLookAdapter adapter = new AllowLookAdapter(this, virtualHomes);
        recyclerView.setAdapter(adapter);
        ImageView imageView = (ImageView) findView(R.id.iv_updown);
        homeNameText = (TextView) findViewById(R.id.homeNameTxt);
        remindLayout = (LinearLayout) findViewById(R.id.act_sendthought_ll_remind);

        richEdit = (EditText) findViewById(R.id.RichEdit_Tv);
        localAddressImage = (ImageView) findViewById(R.id.act_sendthought_adress_local_img);

        bgLayout = (LinearLayout) findViewById(R.id.act_sendthought_bg_ll);
        lookRecycler = (RecyclerView) findViewById(R.id.act_sendthought_rv);
        videoPlayer = (SampleVideo) findViewById(R.id.video_player);
        videoFrame = (FrameLayout) findView(R.id.fr_video);
        videoCover = (ImageView) findView(R.id.iv_video);
        videoFrame.setOnClickListener(this);
        rootBgLayout.setOnClickListener(this);
        whiteButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        bgOneImage.setOnClickListener(this);
        bgTwoImage.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        bgThreeImage.setOnClickListener(this);
        bgFourImage.setOnClickListener(this);
        bgFiveImage.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        lookLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        richEdit.setOnClickListener(this);

        // Opened before the launch handling so that the static editor exists for saveImageList,
        // confirmDiscard and the publish-success callback.
        prefs = getSharedPreferences("SHAR_TYPE_GRAPHIC", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        launchIntent = getIntent();
        // applyLaunchFlag calls flag.equals directly, so the activity must be started with a
        // "flag" extra.
        flag = launchIntent.getStringExtra("flag");//入口的标识
        imagePath = launchIntent.getStringExtra("path");
        String coverPicPath = launchIntent.getStringExtra("COVER_PICTURE");//视频封面图片
        // initAdapters must run before applyLaunchFlag: it creates selectedImages and
        // imageAdapter, which the image branch of applyLaunchFlag fills through refreshImageList.
        initAdapters();
        applyLaunchFlag();
        initData();
        bindListeners();
        loadVirtualHomes();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_post_publish;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Maps the entry flag to a post type. "0" and "from_myrecord" give text, "2" and
     * "FLAG_TYPE_GRAPHIC" give images from the "list" extra, and "FLAG_TYPE_VIDEO" treats the
     * "path" extra as the video. Any other flag leaves postType at its default 0, so the screen
     * falls back to text mode.
     */
    public void applyLaunchFlag() {//各入口
        List<ImageBean> list = null;

        if (flag.equals("0")) {
            postType = 0;
            textEdit.setTextColor(getResources().getColor(R.color.white));
        } else if (flag.equals("2") || flag.equals("FLAG_TYPE_GRAPHIC")) {
            postType = 2;
            // An image launch must carry a non-null "list" extra, because its size is read right
            // below.
            list = (List<ImageBean>) launchIntent.getSerializableExtra("list");
        } else if (flag.equals("FLAG_TYPE_VIDEO")) {
            postType = 1;
            videoPath = imagePath;
        } else if (flag.equals("from_myrecord")) {
            postType = 0;
            String recordContent = getIntent().getStringExtra("content");
            textEdit.setTextColor(getResources().getColor(R.color.white));
            if (StringUtils.isNotEmpty(recordContent)) {
                textEdit.setText(recordContent);
                textEdit.setSelection(recordContent.length());
            }

        }
        if (postType == 0) {
            textColorBg.setVisibility(View.VISIBLE);
            publishMode = 1;//只有文本
            topbar.setRightAreaTextBtnClickable(false);
        } else if (postType == 2) {//照片
            textColorBg.setVisibility(View.GONE);
            bgLayout.setVisibility(View.GONE);
            richTextEdit.setVisibility(View.VISIBLE);
            publishMode = 2;
            imageRecycler.setVisibility(View.VISIBLE);
            pickedImages = list;//待发图片
            // While there are fewer than nine images, an empty-path ImageBean is appended as the
            // "add" tile. For example, 3 photos become 4 entries, while 9 photos get no tile.
            if (pickedImages.size() < 9) {
                ImageBean holderImage = new ImageBean();
                holderImage.setPath("");//空图
                pickedImages.add(holderImage);
            }
            refreshImageList(pickedImages);
            // The list always holds at least the add tile at this point, so publishing is enabled
            // even when the launch list was empty.
            if (pickedImages.size() > 0) {
                topbar.setRightAreaTextBtnClickable(true);
            } else {
                topbar.setRightAreaTextBtnClickable(false);
            }
        } else if (postType == 1) {//视频

            // Without a video path the UI is left as it is and publishMode keeps its default of 2.
            if (!TextUtils.isEmpty(videoPath)) {
                publishMode = 4;
                getIntent().getLongExtra("fileTime", 0);

                if (StringUtils.isNotEmpty(videoPath)) {
                    topbar.setRightAreaTextBtnClickable(true);
                } else {
                    topbar.setRightAreaTextBtnClickable(false);
                }
                textColorBg.setVisibility(View.GONE);
                bgLayout.setVisibility(View.GONE);
                richTextEdit.setVisibility(View.VISIBLE);
                videoFrame.setVisibility(View.VISIBLE);
                // The cover thumbnail is loaded from the video file path itself.
                ImageLoader2.getInstance().loadImage(self, videoCover, videoPath);
            }
        }
    }

    /**
     * Builds the region table, the image grid and its drag support, the text watchers and the
     * geocoder. selectedImages is created here and handed to PostGridAdapter, so later code must
     * mutate this list in place (as refreshImageList does) rather than reassign it.
     */
    public void initAdapters() {
        regionList = new ArrayList<>();
        List<CloudContact> recentContacts = new ArrayList<>();
        selectedImages = new ArrayList<>();
        imageAdapter = new PostGridAdapter(self, selectedImages, this, true);

        regionList.add(regionBoundsA);
        regionList.add(regionBoundsB);
        regionList.add(regionBoundsC);
        regionList.add(regionBoundsD);
        regionList.add(regionBoundsE);
        regionList.add(regionBoundsF);
        regionList.add(regionBoundsG);
        regionList.add(regionBoundsH);
        regionList.add(regionBoundsI);
        regionList.add(regionBoundsJ);

        // Three columns per row. The drag controller is attached here but is only switched on by a
        // long press in bindListeners.
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        imageRecycler.setAdapter(imageAdapter);
        dragController = new ItemDragController(imageAdapter);
        dragHelper = new ItemTouchHelper(dragController);
        dragHelper.attachToRecyclerView(imageRecycler);

        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the publish button. Once the text reaches 141
                // characters, the card and background are hidden and the text moves into richEdit
                // with the cursor at its end. Later typing happens there.
                if (StringUtils.isNotEmpty(textEdit.getText().toString())) {
                    topbar.setRightAreaTextBtnClickable(true);
                    if (textEdit.getText().length() > 140) {
                        rootBgLayout.setVisibility(View.GONE);
                        cardView.setVisibility(View.GONE);
                        richEdit.setVisibility(View.VISIBLE);
                        richEditMode = true;
                        richEdit.setText(textEdit.getText().toString());
                        richEdit.setSelection(richEdit.getText().toString().length());//将光标移至文字末尾
                        content = richEdit.getText().toString();
                    }
                } else {
                    topbar.setRightAreaTextBtnClickable(false);
                }

            }
        });

        richEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the publish button in step with the long-text editor once it has taken
                // over from textEdit.
                if (StringUtils.isNotEmpty(richEdit.getText().toString())) {
                    topbar.setRightAreaTextBtnClickable(true);
                } else {
                    topbar.setRightAreaTextBtnClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The geocoder must exist before reverseGeocode uses it.
        geoCoder = GeoCoder.newInstance();
        reverseGeocode();
    }

    /**
     * Always rebuilds selectedImages from pickedImages, whatever list is passed in, by copying
     * each path into a new ImageBean. The parameter only decides disk caching, which stays enabled
     * only if every item reports isCache (an empty list keeps it enabled).
     */
    private void refreshImageList(List<ImageBean> tempImages) {
        selectedImages.clear();

        for (ImageBean item : pickedImages) {
            ImageBean imageBean = new ImageBean(item.getPath());
            selectedImages.add(imageBean);
        }
        boolean cache = true;
        for (ImageBean item : tempImages) {
            if (!item.isCache()) {
                cache = false;
                break;
            }
        }
        imageAdapter.setDiskCacheEnabled(cache);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a value from min inclusive to max exclusive; for example, (3, 5) gives 3 or 4. max
     * must be greater than min, otherwise Random.nextInt throws IllegalArgumentException.
     */
    private int randomInRange(int min, int max) {
        int rand = min + new Random().nextInt(max - min);
        return rand;
    }

    /**
     * Both menu entries request the same two permissions and differ only in pickSource. The picker
     * itself is opened from onPermissionsResult once both are granted.
     */
    private void showPhotoPicker() {
        String[] items = {"从手机相册选择", "拍一张"};
        ListMenuDialog menuDialog = new ListMenuDialog(self, items);
        menuDialog.setOnItemClickListener(new ListMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                if (position == 0) {//从相册选择
                    pickSource = 2;
                    requestPermissions(IPermissionEnum.PERMISSION.CAMERA,
                            IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                } else if (position == 1) {//拍照
                    pickSource = 1;
                    requestPermissions(IPermissionEnum.PERMISSION.CAMERA,
                            IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
        menuDialog.show();
    }

    public void initData() {
    }

    /**
     * An empty current list adopts the given list object itself. Otherwise the items are appended
     * only while the total stays at nine or fewer, and a larger total shows a toast and leaves the
     * list unchanged. Counts include placeholder tiles: 3 photos plus a tile (4) and a camera
     * result of photo plus tile (2) give 6 entries.
     */
    public void appendImages(List<ImageBean> list) {//追加图片
        imageRecycler.setVisibility(View.VISIBLE);
        if (pickedImages.size() == 0) {
            pickedImages = list;
        } else if (pickedImages.size() + list.size() <= 9) {
            pickedImages.addAll(list);
        } else {
            showToast("最多只能选择9张哦~");
        }
        refreshImageList(pickedImages);
    }

    public void bindListeners() {
        // The left area goes through the same keep-or-discard dialog as the back key, and the
        // right area starts publishing.
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onLeftAreaClick(View v) {//返回键
                confirmDiscard();
            }

            @Override
            public void onRightAreaClick(View v) {
                publish();
            }
        });
        imageAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Enables dragging only after a long press; returning false does not consume the
                // event.
                dragController.setDragEnabled(true);
                return false;
            }
        });
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null result means the grid is empty, and then a tap does nothing.
                ArrayList<MediaResource> mediaResources = buildMediaResources();
                if (mediaResources != null) {
                    // The last entry is the add tile when its path is empty, and tapping it opens
                    // the photo menu. For example, with 3 photos and a tile, position 3 opens the
                    // menu and positions 0 to 2 open the gallery.
                    if (position < 9 && position == pickedImages.size() - 1) {
                        if (StringUtils.isEmpty(pickedImages.get(position).getPath()))
                            showPhotoPicker();
                        else
                            ActivityNavigator.openGalleryDefault(self, mediaResources, position, TouchGalleryActivity.TYPE_RECORD);
                    } else {
                        ActivityNavigator.openGalleryDefault(self, mediaResources, position, TouchGalleryActivity.TYPE_RECORD);
                    }
                }


            }
        });
        // Deletes the tapped image from both lists. The matching pickedImages entry is found by
        // path, and only the first match is removed.
        imageAdapter.setDeleteListener(new PostGridAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                for (ImageBean item : pickedImages) {
                    if (item.getPath().equals(selectedImages.get(position).getPath())) {
                        pickedImages.remove(item);
                        break;
                    }
                }
                selectedImages.remove(position);
                imageAdapter.notifyItemRemoved(position);
                // If the grid is now empty, a fresh add tile is put back and publishing is
                // disabled.
                if (selectedImages.size() == 0) {
                    imageRecycler.setVisibility(View.VISIBLE);
                    pickedImages.add(new ImageBean());
                    refreshImageList(pickedImages);
                    topbar.setRightAreaTextBtnClickable(false);
                } else
                    topbar.setRightAreaTextBtnClickable(true);
                // Keeps an empty-path add tile as the last pickedImages entry: one is appended
                // only when the current last entry has a real path.
                if (StringUtils.isEmpty(pickedImages.get(pickedImages.size() - 1).getPath())) {
                } else {
                    pickedImages.add(new ImageBean());
                    refreshImageList(pickedImages);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Serialises the list with Gson under the given key. The whole store is cleared first, so this
     * key is the only one left, and commit writes synchronously. A null or empty list writes
     * nothing and keeps the previous contents.
     */
    public <T> void saveImageList(String key, List<T> imageList) {
        if (imageList == null || imageList.size() <= 0) {
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(imageList);
        prefsEditor.clear();
        prefsEditor.putString(key, json);
        prefsEditor.commit();
    }

    /**
     * Converts the grid into gallery/upload resources. With fewer than 9 entries the last one (the
     * add tile) is dropped, and at 9 or more only the first 9 are taken. For example, 4 entries
     * give 3 resources.
     */
    private ArrayList<MediaResource> buildMediaResources() {
        if (selectedImages == null || selectedImages.size() == 0) {
            return null;
        } else {
            ArrayList<MediaResource> mediaResources = new ArrayList<>();
            for (int i = 0, length = (selectedImages.size() < 9 ? selectedImages.size() - 1 : 9); i < length; i++) {
                MediaResource mediaResource = new MediaResource();
                mediaResource.setFilePath(selectedImages.get(i).getPath());
                // Paths ending in ".gif" get type 2; other paths, including empty ones, get type
                // 1.
                mediaResource.setFileType(StringUtils.isNotEmpty(selectedImages.get(i).getPath()) ? selectedImages.get(i).getPath().endsWith(".gif") ? 2 : 1 : 1);
                // The size is stored as "width,height" from the image's real dimensions.
                mediaResource.setImageSize(selectedImages.get(i).getRealWidth() + "," + selectedImages.get(i).getRealHeight());
                mediaResources.add(mediaResource);
            }
            return mediaResources;
        }
    }

    /**
     * Uploads the given local files, here the video and any record file. A non-empty result is
     * copied into the mediaResources field and published as its JSON. An empty result or an upload
     * failure sends message 6.
     */
    private void uploadImages(ArrayList<String> list) {
        MediaUploadHandler mUploader = new MediaUploadHandler(self);
        mUploader.setCallback(new MediaUploadHandler.UploadCallback() {
            @Override
            public void onFailure() {
                publishHandler.sendEmptyMessage(6);
            }

            @Override
            public void onSuccess(ArrayList<MediaResource> mediaResources) {
                if (mediaResources != null && mediaResources.size() > 0) {
                    if (PostPublistActivity.this.mediaResources != null) {
                        PostPublistActivity.this.mediaResources.clear();
                        PostPublistActivity.this.mediaResources.addAll(mediaResources);
                        Gson gson = new Gson();
                        String json = gson.toJson(PostPublistActivity.this.mediaResources);
                        publishPost(json);
                    }
                } else {
                    publishHandler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        mUploader.uploadVideos(list);
    }

    /**
     * Message 6 reports a failed send and clears the busy state. Message 7, queued by publish,
     * starts the video upload from the main looper.
     */
    private Handler publishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    PostPublistActivity.this.uploading = false;
                    showToast("发送失败,请稍后再试!");
                    dismissTip();
                    break;
                case 7:
                    ArrayList<String> path = new ArrayList<>();
                    if (!TextUtils.isEmpty(recordPath))
                        path.add(recordPath);
                    // A video path that already starts with "/upload" is sent directly as the
                    // media value without uploading. Any other path is uploaded together with the
                    // record file if one exists.
                    if (videoPath.startsWith("/upload")) {
                        publishPost(videoPath);
                    } else {
                        path.add(videoPath);
                        uploadImages(path);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * publish returns early while this is true; handler message 6 resets it to false.
     */
    private boolean uploading = false;

    /**
     * Reads the content from the editor that matches the mode, validates it, and then branches on
     * postType. Text goes straight to publishPost, images are uploaded with MediaUploader, and a
     * video is handed to publishHandler.
     */
    private void publish() {
        if (publishMode == 2 || publishMode == 4) {//两者都可以
            content = richTextEdit.getText().toString();
        } else if (publishMode == 1 && richEditMode) {//文本类型&富文本处于打开状态
            content = richEdit.getText().toString();
        } else {
            content = textEdit.getText().toString();
        }

        // Rejected only when there is no text, no grid entry and no video; text longer than 20000
        // characters is rejected as well.
        if (StringUtils.isEmpty(content) && selectedImages.size() == 0 && StringUtils.isEmpty(videoPath)) {
            ToastUtil.showToast("内容不能为空");
            dismissTipDelayed();
            return;
        } else if (content.length() > 20000) {
            showToast("你输入的内容过多！");
            dismissTipDelayed();
            return;
        }

        if (uploading)
            return;

        // A text post carries its background and text colour as a small JSON object, unless the
        // long-text editor is active, in which case feelingJson is empty. There is no media, so
        // the media argument is "".
        if (postType == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("feelingBgImgFlag", feelingBgName);
                jsonObject.put("feelingTextColor", feelingTextColor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showTipMessage("正在发送,请稍等...");
            if (!richEditMode) {
                feelingJson = jsonObject.toString();
            } else {
                feelingJson = "";//直接发送文本类型，不需要传递该参数
            }
            publishPost("");
        } else if (postType == 2) {
            if (selectedImages != null && selectedImages.size() > 0) {

                ArrayList<ImageBean> images = new ArrayList<>();
                for (ImageBean item : selectedImages) {
                    // Collects only entries with a real path, which skips the add tile.
                    if (!StringUtils.isEmpty(item.getPath())) {
                        images.add(item);
                    }
                }
                // The picked images are uploaded first; the post carries their server paths.
                showTipMessage("正在上传,请稍等...");
                MediaUploader uploader = new MediaUploader();
                uploader.setMediaCallback(new MediaUploader.MediaCallback() {
                    @Override
                    public void onSuccess(ArrayList<MediaResource> uploaded) {
                        publishPost(new Gson().toJson(uploaded));
                    }

                    @Override
                    public void onError() {
                        publishHandler.sendEmptyMessage(6);
                    }
                });
                // The same upload URL is given for both URL arguments. The resources come from
                // buildMediaResources, which already leaves out the trailing add tile.
                String uploadUrl = AldeRioApi.getUploadUrl(1, 0, 2, null);
                uploader.uploadMediaFiles(uploadUrl, uploadUrl, buildMediaResources());
            }

        } else if (!TextUtils.isEmpty(videoPath) && postType == 1) {
            // Video: the thread factory and executor are created once and reused. Playback is
            // paused before the upload starts through handler message 7.
            if (threadFactory == null) {
                threadFactory = new NamedThreadFactory.ThreadFactoryBuilder()
                        .setNamePattern("media-pool-%d").setDaemon(true).build();
            }
            if (uploadExecutor == null) {//初始化线程
                uploadExecutor = new ThreadPoolExecutor(1, 1, 0L,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024),
                        threadFactory,
                        new ThreadPoolExecutor.AbortPolicy());
            }
            publishMode = 4;
            if (videoPlayer != null) videoPlayer.onVideoPause();
            showTipMessage("正在上传,请稍等...");
            publishHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Sends the post. If no location was chosen (either coordinate still -180), a point is drawn
     * inside one randomly chosen bounds box at five-decimal precision. The point is stored in the
     * fields, so a retry reuses it.
     */
    public void publishPost(String mediaJson) {
        if (latitude == -180 || longitude == -180) {
            //获得经纬度
            double[][] temp = regionList.get(randomInRange(0, 9));
            // Corners are scaled by 100000 and truncated to ints. For box B this gives longitudes
            // 11691454 to 11761364 and latitudes 3889399 to 3930257. A random integer in each
            // range, divided by 100000, gives the coordinate.
            int minLongitude = (int) (temp[0][0] * 100000);
            int maxLongitude = (int) (temp[1][0] * 100000);
            int minLatitude = (int) (temp[0][1] * 100000);
            int maxLatitude = (int) (temp[1][1] * 100000);
            latitude = ((double) randomInRange(minLatitude, maxLatitude)) / 100000;
            longitude = ((double) randomInRange(minLongitude, maxLongitude)) / 100000;
        }
        String cityCode = "";
        // A city code is looked up only when a city came back from the location picker; otherwise
        // it is sent as "".
        if (!TextUtils.isEmpty(locationCity)) {
            LocationHelper locationHelper = new LocationHelper();
            cityCode = locationHelper.getCityCode(self, locationCity);
        }

        AldeRioApi.requestPublishPost("", content,
                0L, publishMode, 0L, mediaJson, "",
                accountIds, amount,
                countA, countB, countC, countD, typeA, typeB, "", latitude, longitude, locationName, cityCode,
                privacyType, excludeIds, includeIds, feelingJson, "",
                new GroupController.JsonCallback() {

                    @Override
                    public void onFailure(Object action, String info) {
                        // The server's message is shown and the tip dismissed. The draft stores
                        // are left untouched, so the user can try again.
                        showToast(info);
                        dismissTipDelayed();
                    }

                    @Override
                    public void onSuccess(Object action, JSONObject json) {
                        ToastUtil.showToast("发布成功");
                        // Clears the static image-draft store and the text, graphic-flag and video
                        // draft stores, so a published post is not offered again as a draft.
                        PostPublistActivity.prefsEditor.clear().commit();
                        SharedPrefUtils.clearPrefs(PostPublistActivity.this, "SHAR_TYPE_INFORMAL");
                        SharedPrefUtils.clearPrefs(PostPublistActivity.this, "SHAR_TYPE");
                        SharedPrefUtils.clearPrefs(PostPublistActivity.this, "SHAR_TYPE_VIDEO");
                        dismissTipDelayed();
                        // The record file is deleted on a separate thread after every successful
                        // post except image posts.
                        if (postType != 2 && !TextUtils.isEmpty(recordPath)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtils.deleteFile(recordPath);
                                }
                            }).start();
                        }
                        // Announces the new post on the event bus with this action string.
                        Intent intent = new Intent("com.calnonia.action.create.post.success");
                        eventBus.post(intent);
                        // Must be set before finish() so that finish() does not close the recorder
                        // screen.
                        posted = true;
                        finish();
                    }
                });
    }

    /**
     * After a grant that is not for location, the first empty-path entry (the add tile) is
     * removed, and the picker opens with the real images, a maximum of 9 and pickSource. A denial
     * shows a toast. The result of super is always returned.
     */
    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] results) {
        if (hasAllPermissions(results)) {
            if (permissions.length <= 0 || permissions[0] != IPermissionEnum.PERMISSION.LOCATION) {
                // Removal stops after the first match, so the loop never goes on after modifying
                // the list it iterates.
                for (ImageBean removedImageBean : pickedImages) {
                    if (StringUtils.isEmpty(removedImageBean.getPath())) {
                        pickedImages.remove(removedImageBean);
                        break;
                    }
                }

                GroupAvatarHelper.getInstance().pickImages(self, 9, pickedImages, false, pickSource);
            }
        } else {
            showToast("需要照相机权限");
        }
        return super.onPermissionsResult(requestCode, permissions, results);
    }

    /**
     * Asks whether to keep the edit. "不保留" clears the image, text, graphic-flag and video draft
     * stores and closes the screen. "保留" saves a draft for the current publishMode and closes, but
     * leaves the screen open with a toast when that mode has nothing to save.
     */
    public void confirmDiscard() {
        EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(this);
        builder
                .setMessage("将此次编辑保留");
        builder
                .setCancelButton("不保留", new EditDialog.DialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        // 清空SharedPreferences
                        prefsEditor.clear().commit();
                        SharedPrefUtils.clearPrefs(PostPublistActivity.this, "SHAR_TYPE_INFORMAL");
                        SharedPrefUtils.clearPrefs(PostPublistActivity.this, "SHAR_TYPE");
                        SharedPrefUtils.clearPrefs(PostPublistActivity.this, "SHAR_TYPE_VIDEO");
                        // 关闭窗体
                        PostPublistActivity.this.finish();
                    }
                });
        builder
                .setOkButton("保留", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {

                        // Mode 1 stores the text with its background and colour, and mode 2 stores
                        // a "1" flag plus the image list as JSON; that list is saved as it stands,
                        // including any empty add tile. Mode 4 stores the video path.
                        switch (publishMode) {
                            case 1:
                                if (!richEditMode) {//无富文本正常打开
                                    content = textEdit.getText().toString();
                                } else {
                                    content = richEdit.getText().toString();
                                }
                                if (StringUtils.isEmpty(content)) {
                                    ToastUtil.showToast("你没有输入哦！");
                                } else {
                                    SharedPrefUtils.putStringPref(PostPublistActivity.this, "SHAR_TYPE_INFORMAL", "SHAR_TYPE_INFORMAL_KEY_TEXT", content);
                                    SharedPrefUtils.putStringPref(PostPublistActivity.this, "SHAR_TYPE_INFORMAL", "SHAR_TYPE_INFORMAL_KEY_FEELINGBG", feelingBgName);
                                    SharedPrefUtils.putStringPref(PostPublistActivity.this, "SHAR_TYPE_INFORMAL", "SHAR_TYPE_INFORMAL_KEY_TEXTCOLOR", feelingTextColor);
                                    ToastUtil.showToast("已保留");
                                    PostPublistActivity.this.finish();
                                }
                                break;
                            case 2:
                                if (pickedImages.size() > 0) {
                                    SharedPrefUtils.putStringPref(PostPublistActivity.this, "SHAR_TYPE", "SHAR_TYPE_KEY_GRAPHIC", "1");
                                    saveImageList("SHAR_TYPE_GRAPHIC_KEY", pickedImages);
                                    ToastUtil.showToast("已保留");
                                    PostPublistActivity.this.finish();
                                } else {
                                    ToastUtil.showToast("没有图片可以保存哦！");
                                }
                                break;
                            case 4:
                                if (!StringUtils.isEmpty(videoPath)) {
                                    SharedPrefUtils.putStringPref(PostPublistActivity.this, "SHAR_TYPE_VIDEO", "SHAR_TYPE_VIDEO", videoPath);
                                    ToastUtil.showToast("已保留");
                                    PostPublistActivity.this.finish();
                                } else {
                                    ToastUtil.showToast("没有视频可以保存哦！");
                                }
                        }
                    }
                });
        builder.setOkTextColor(R.color.public_txt_color_87AEFF);
        builder.setMessageColor(R.color.public_txt_color_87AEFF);

        builder.create().show();
    }

    /**
     * Rows for the virtualHomes list, each showing the entry's name and its logo loaded from the
     * full URL.
     */
    private class AllowLookAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
        private Context context;

        public AllowLookAdapter(Context context, List<AldeRioInfo> data) {
            super(R.layout.activity_allow_look, data);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, AldeRioInfo item) {
            ImageView iv_sel = holder.getView(R.id.iv_sel);
            ImageView iv_head = holder.getView(R.id.iv_head);
            TextView tv_name = holder.getView(R.id.tv_name);
            tv_name.setText(item.getName());
            ImageLoader2.getInstance().loadImage(context, iv_head, ImageUrlUtil.getFullUrl(item.getLogo()));
        }
    }

    /**
     * Handles results from the image picker (7015), the contact chooser (0), the location picker
     * (5), member choosers (1004, 1005) and the privacy filter.
     */
    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // A cancelled picker returns no data. onPermissionsResult removed the add tile before
        // opening the picker, so the tile is put back here.
        if (data == null && requestCode == 7015) {
            imageRecycler.setVisibility(View.VISIBLE);
            pickedImages.add(new ImageBean());
            refreshImageList(pickedImages);
            return;
        }
        if (result == RESULT_OK) {
            ImageBean imageBean;
            List<ImageBean> imgList = new ArrayList<>();
            switch (requestCode) {
                // More than five contacts use a 5-column grid and one to four use a horizontal
                // row. The ids are then appended to accountIds.
                case 0://选择可见联系人后返回
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    //设置为横向滑动
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    selectedContacts = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
                    if (selectedContacts.size() > 5) {
                        lookRecycler.setLayoutManager(gridLayoutManager);
                    } else if (selectedContacts.size() > 0 && selectedContacts.size() < 5) {
                        lookRecycler.setLayoutManager(layoutManager);
                    }
                    LookHeadAdapter allowLookAdapter = new LookHeadAdapter(this, selectedContacts);
                    lookRecycler.setAdapter(allowLookAdapter);
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        accountIds += selectedContacts.get(i).getAccountId() + ",";
                    }
                    break;
                case 5: {//选择位置后返回
                    // When the "不显示位置" extra is absent and the title is still the "所在位置" default,
                    // the place name becomes empty. Missing coordinates default to -180, which
                    // makes publishPost fall back to a random point.
                    String pos = data.getStringExtra("不显示位置");
                    String locationStr = data.getStringExtra("key_return_title1");
                    if (pos == null && locationStr.equals("所在位置")) {
                        locationStr = "";
                    } else {
                        addressText.setText(locationStr);
                    }
                    locationCity = data.getStringExtra("key_return_position_city");
                    latitude = data.getDoubleExtra("key_return_position_lat", -180);
                    longitude = data.getDoubleExtra("key_return_position_lng", -180);
                    locationName = locationStr;

                    // locationCity is only checked once the name is non-empty, because of
                    // short-circuit evaluation. A city containing "火星" is shown the same way as no
                    // location.
                    if (TextUtils.isEmpty(locationStr) || locationCity.contains("火星")) {
                        addressText.setText("");
                        localAddressImage.setImageResource(R.drawable.ic_post_loc_n);
                    } else {
                        addressText.setText(locationStr);
                        localAddressImage.setImageResource(R.drawable.ic_post_loc_p);
                    }
                    break;
                }
                case 7015: {
                    int type = data.getIntExtra("type", -1);
                    // 相册图片返回
                    if (type == 0) {
                        imgList = (List<ImageBean>) data
                                .getSerializableExtra("back_with_photo");
                        if (imgList.size() == pickedImages.size()) {
                            boolean contained = false;
                            for (int i = 0; i < pickedImages.size(); i++) {//遍历，返回集合是否包含当前集合里的每一项
                                contained = false;
                                for (int j = 0; j < imgList.size(); j++) {
                                    if (pickedImages.get(i).getPath().equals(imgList.get(j).getPath())) {
                                        contained = true;
                                    }
                                }
                                if (!contained) {//返回集合不包含当前集合里的这一项
                                    break;
                                }
                            }
                            // A tile is appended to the current list first; if any path was
                            // missing, the returned list (without a tile) then replaces it.
                            pickedImages.add(new ImageBean());
                            if (!contained) {

                                pickedImages = imgList;
                                imageRecycler.setVisibility(View.VISIBLE);
                                refreshImageList(pickedImages);
                            }
                        } else {
                            // With different sizes the returned list replaces the current one, and
                            // it gets an add tile while it holds fewer than 9 entries.
                            pickedImages = imgList;
                            imageRecycler.setVisibility(View.VISIBLE);
                            if (imgList.size() < 9)
                                pickedImages.add(new ImageBean());
                            refreshImageList(pickedImages);
                        }
                        // 相机拍摄返回
                    } else if (type == 1) {
                        // Camera result: the one new photo plus an add tile are appended through
                        // appendImages, which enforces the nine-entry limit.
                        String path = data.getStringExtra("back_with_token_photo");
                        imageBean = new ImageBean();
                        imageBean.setPath(path);
                        imgList.add(imageBean);
                        imgList.add(new ImageBean());
                        appendImages(imgList);
                    }
                    if (imgList.size() > 0) {
                        topbar.setRightAreaTextBtnClickable(true);
                    }
                    break;
                }
                case 1004: {
                    AldeRioMember member = (AldeRioMember) data.getSerializableExtra("info");
                    // A result without a member returns from the method early, so the privacy
                    // filter handling below is skipped.
                    if (member == null) {
                        return;
                    }
                    UserModel user = new UserModel();
                    user.setUser_name(member.getName());
                    user.setUser_id("" + member.getAid());
                    break;
                }
                case 1005: {
                    AldeRioMember member = (AldeRioMember) data.getSerializableExtra("info");
                    if (member == null) {
                        return;
                    }
                    UserModel user2 = new UserModel();
                    user2.setUser_name(member.getName());
                    user2.setUser_id("" + member.getAid());
                    break;
                }
            }
        }
        // Privacy filter result. The "nameTv" extra must be non-null, and a non-empty id list
        // needs a non-empty "showNmae", because its first name is shown.
        if (requestCode == filterRequestCode && result == 1009) {//单独发布的过滤器回调
            if (result == 1009) {
                String excludeid = data.getStringExtra("BLACKAIDS");
                privacyType = data.getIntExtra("privacy", 0);
                String showNmae = data.getStringExtra("showNmae");
                String nameTv = data.getStringExtra("nameTv");
                // Long names are cut to six characters; for example, "abcdefgh" becomes "abcdef".
                if (nameTv.length() > 6) {
                    nameTv = nameTv.substring(0, 6);
                }
                String[] aids = null;
                if (!StringUtils.isEmpty(showNmae)) {
                    aids = showNmae.split(",");
                }
                // Privacy 1 with ids allows only those friends and privacy 2 with ids excludes
                // them. Without ids and without a name, the label is "公开" for 1 and "私密" for 2.
                // Otherwise the name is shown as the allowed or excluded entry.
                if (privacyType == 1 && !StringUtils.isEmpty(excludeid)) {// 指定可见好友
                    includeIds = excludeid;
                    homeNameText.setText("允许   " + aids[0] + "...");
                } else if (privacyType == 2 && !StringUtils.isEmpty(excludeid)) {// 指定不可见好友
                    excludeIds = excludeid;//选中的人
                    homeNameText.setText("除去   " + aids[0] + "...");
                } else if (privacyType == 1 && StringUtils.isEmpty(excludeid) && StringUtils.isEmpty(nameTv)) {
                    homeNameText.setText("公开");
                } else if (privacyType == 2 && StringUtils.isEmpty(excludeid) && StringUtils.isEmpty(nameTv)) {
                    homeNameText.setText("私密");
                } else if (privacyType == 1 && !StringUtils.isEmpty(nameTv)) {
                    homeNameText.setText("允许   " + nameTv + "...");
                } else if (privacyType == 2 && !StringUtils.isEmpty(nameTv)) {
                    homeNameText.setText("除去   " + nameTv + "...");
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same keep-or-discard dialog instead of closing directly.
        confirmDiscard();
    }

    /**
     * Shows one circular avatar per selected contact, loaded from the contact's full logo URL.
     */
    public class LookHeadAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

        public LookHeadAdapter(PostPublistActivity postPublistActivity, List<CloudContact> contacts) {
            super(R.layout.item_personpublish_head_show, contacts);

        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact item) {
            CircularImage logo = helper.getView(R.id.logo);
            ImageLoader2.getInstance().loadImage(self, logo, ImageUrlUtil.getFullUrl(item.getLogo()));
        }
    }

    @Override
    public void finish() {
        // Leaving a video post without publishing also closes the recorder screen, which is looked
        // up by class name in ActivityStack.
        if (!posted) {//未发表成功
            if (postType == 1) {//视频
                ActivityStack mActivityStack = ActivityStack.getInstance();
                if (mActivityStack.containsActivity("com.calnonia.ismpbc.activity.VideoRecorderActivity")) {
                    Activity activity = mActivityStack.findActivity("com.calnonia.ismpbc.activity.VideoRecorderActivity");
                    if (activity != null)//结束掉拍摄页面
                        activity.finish();
                }
            }
        }
        // The keyboard is hidden before the window closes.
        hideKeyboard();
        super.finish();
    }
}
