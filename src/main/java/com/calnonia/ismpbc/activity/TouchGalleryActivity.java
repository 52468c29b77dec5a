/*
 * Shows a swipeable full-screen gallery of the MediaResource items passed in the launch intent,
 * with a page counter, a "view original" download button, long-press action menus and forwarding
 * of the current image as an IM message. parseIntent builds mediaList, optionally reordering it
 * from per-item row-count strings. bindViews then wires the ImagePagerAdapter and listeners, and
 * starts a Handler loop that refreshes the original-picture button and download progress every 20
 * ms. Saving goes through a storage permission request, a Glide download and mainHandler message
 * 20. Forwarding builds transpondRecord in showActionDialog, opens a target picker for request
 * 1000, and onActivityResult turns the choice into an IM and sends it. Every action reads the
 * shared currentPosition, which setCurrentIndex keeps in step with the pager.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import http.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.Result;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.controller.TransferStateManager;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.ImagePagerAdapter;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.LXDialog_Deprecated;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.SmoothImageView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.util.MediaPathResolver;
import com.calnonia.ismpbc.view.CusTouchViewPager;
import com.calnonia.ismpbc.view.LocalRecordDrawerLayout;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.qrcode.QrCodeScanner;
import com.calnonia.util.ActivityStarter;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.EventManager;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import analytics.Analytics;
import org.json.JSONException;
import org.json.JSONObject;
import app.account.BaseApplication;
import app.config.ServerUrls;
import app.chat2.FavoriteManager;
import message.MessageSender;

/**
 * 普通照片触摸类
 */
public class TouchGalleryActivity extends BaseActivity implements uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener, View.OnClickListener,
        http.RequestListener, SmoothImageView.OnTransformListener {

    /**
     * Values for the "type" extra; in this class only TYPE_MANAGE changes behavior, by showing the
     * menu button in bindViews.
     */
    public static int TYPE_VIEW = 1;
    public static int TYPE_RECORD = 2;
    public static int TYPE_MANAGE = 3;
    public static int REQUEST_CODE_EDIT = 1001;
    /**
     * Computed once when the class loads and ends with a separator, so file names are appended
     * directly in mainHandler.
     */
    private static final String PICTURE_DIR = StoragePaths.getExternalYbDir("PICTURE") + File.separator;
    /**
     * The menu listeners in showActionDialog branch on the selected index, so the order here is
     * part of the contract: send is 0, save is 1 and favorite is 2. The QR variant inserts the
     * scan entry at index 2 and pushes favorite to 3.
     */
    private static String[] MENU_IMAGE_ITEMS = new String[]{"发送", "保存图片", "收藏"};
    private static String[] MENU_IMAGE_QR_ITEMS = new String[]{"发送", "保存图片", "扫描图中二维码", "收藏"};
    /**
     * Entries for the iType 2 dialog built in showActionDialog.
     */
    private static String[] MENU_VIDEO_ITEMS = new String[]{"保存视频", "删除"};

    private TextView tvCommentCount;
    private TextView tvPraiseCount;
    private TextView tvComment;
    private LinearLayout llTranspond;
    private TextView seeOriginalView;
    /**
     * Starts as TYPE_VIEW and is replaced by the "type" extra in parseIntent.
     */
    private int type = TYPE_VIEW;

    /**
     * The logged-in contact; its account id becomes the owner when an image is collected as a
     * favorite.
     */
    private CloudContact userContact;

    // 保存
    private Map<String, Boolean> checkedPaths = new HashMap<String, Boolean>();

    // 转发
    private boolean haveTranspond;
    /**
     * Rebuilt by every showActionDialog call to wrap only the current media item with record type
     * 2; buildIM reads it when the forwarding result arrives.
     */
    private MyRecord transpondRecord;
    /**
     * Read from the "isShowBottomDialog" extra; when false, long presses are not consumed and no
     * action menu opens.
     */
    private boolean showBottomDialog;
    /**
     * Destination of a video save, written before the download starts and read by mainHandler
     * message 10001 to scan and report the file.
     */
    private String videoSavePath;
    /**
     * Drives the polling loop started in startProgressPolling and also carries the post-download
     * cleanup posted from the Glide callback.
     */
    private Handler refreshHandler;

    /**
     * Start geometry of the opening animation, taken from the launch arguments and handed to the
     * adapter only when needTransition is true.
     */
    private int picStartX, picStartY, picWidth, picHeight, changeHeight;
    /**
     * Bitmap that mainHandler message 1 writes out and then recycles, so it has to be reassigned
     * before another message 1 is sent.
     */
    protected Bitmap bitmap;
    /**
     * The same list object is given to ImagePagerAdapter, so every removal or path change here
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();

    private CheckBox praiseCheckBox;
    private ImageButton menuButton;
    private FrameLayout containerLayout;
    private CusTouchViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private RelativeLayout topBar;
    private TextView imagesNumText;

    /**
     * 当前选中的图片索引
     */
    private int clickIndex;
    /**
     * Index of the page on screen; menus, saving, deleting and the polling loop all read the item
     * at this index.
     */
    private int currentPosition = 0;

    /**
     * 保存到sd卡的文件名
     */
    private String savedFileName = "default_pic";

    /**
     * 是否需要执行动画
     */
    private boolean needTransition = false;

    /**
     * 动画是否完成
     */
    private boolean transitionFinished = false;

    /**
     * 加载图片时所用的缩略图尺寸
     */
    private int thumbnailSuffix = 3;

    /**
     * Gains one record per showActionDialog call; forwarding itself always uses the latest
     * transpondRecord.
     */
    private List<MyRecord> transpondRecords = new ArrayList<MyRecord>();

    /**
     * Read by buildIM; in onActivityResult the forwarding path declares locals with the same
     * names, so the chosen target is written onto the IM after buildIM instead.
     */
    private long toAccount = 0, imGroupId = 0;
    private int roomType = -1;

    /**
     * Maps a page position to the Glide target of its original-picture load, so a cancel can clear
     * that request.
     */
    private HashMap<Integer, Target> glideTargets = new HashMap<Integer, Target>();

    /**
     * On API 23 and above, resets the decor view's system UI flags to visible, then colors the
     * status bar black.
     */
    @Override
    protected void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        statusbar.StatusBarHelper.setStatusBarColor(this, getResources()
                .getColor(R.color.black), 0);
    }

    /**
     * Cleared in onDestroy; the polling handler checks it first and returns without rescheduling,
     * which ends the loop.
     */
    private boolean running = true;

    /**
     * 轮询：更新"查看原图"按钮状态，并更新下载进度。
     */
    private void startProgressPolling() {
        // The no-argument Handler constructor binds to the Looper of the calling thread, and each
        // message handles one refresh and then queues the next.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Returning here skips the sendEmptyMessageDelayed at the end, so the loop stops
                // for good.
                if (!running) return;
                try {
                    updateOriginalPicButton(currentPosition);

                    // The label follows one of three states. While downloading, it shows the
                    // progress and hides itself at 100. If a local path is known but not yet
                    // downloaded, it shows the file size. Otherwise it is hidden.
                    String filePath = mediaList.get(currentPosition).getFilePath();
                    String localPath = EventManager.getInstance().getLocalPath(filePath);

                    if (EventManager.getInstance().isDownloading(filePath)) {
                        int progress = TransferStateManager.getInstance().getProgress(localPath);
                        // At 100 the button is hidden and the downloading flag is cleared, so the
                        // next pass falls to the size or hidden branch instead of showing "100%".
                        if (progress == 100) {
                            hideSeeOriginal();
                            EventManager.getInstance().clearDownloading(filePath);
                        } else {
                            // A progress value of 42 shows as "42%".
                            seeOriginalView.setText(progress + "%");
                        }
                    } else if (!TextUtils.isEmpty(localPath) && !EventManager.getInstance().isDownloaded(filePath)) {
                        int fileSize = EventManager.getInstance().getFileSize(filePath);
                        seeOriginalView.setText("查看原图(" + KeyboardUtil.formatSize(fileSize) + ")");
                    } else {
                        seeOriginalView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A 20 ms delay means about fifty refreshes per second while the activity lives.
                sendEmptyMessageDelayed(0, 20);
            }
        };
        // The first message is only queued, so the first refresh runs after bindViews returns and
        // the views and list are in place.
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * 更新"查看原图"按钮的显示/隐藏。
     * 无需检查、无本地路径或为网络地址 → GONE；已下载 → GONE；否则 → VISIBLE。
     */
    private void updateOriginalPicButton(int index) {
        // Any of five conditions hides the button: empty path, check flag already off, no local
        // path mapping, or a network URL as the shown or file path. Clearing the flag makes every
        // later call for this item return at the second test.
        String filePath = mediaList.get(index).getFilePath();
        if (TextUtils.isEmpty(filePath)
                || !mediaList.get(index).isNeedCheckOriginalPic()
                || TextUtils.isEmpty(EventManager.getInstance().getLocalPath(filePath))
                || ImageUrlUtil.isNetUrl(mediaList.get(index).getRealShowPicPath())
                || ImageUrlUtil.isNetUrl(filePath)) {
            mediaList.get(index).setNeedCheckOriginalPic(false);
            seeOriginalView.setVisibility(View.GONE);
            return;
        }
        // Once the original is on disk, the flag is cleared as well, so this item never shows the
        // button again.
        if (EventManager.getInstance().isDownloaded(filePath)) {
            // 已下载 → 隐藏按钮，并清空"需要检查"标记
            mediaList.get(index).setNeedCheckOriginalPic(false);
            seeOriginalView.setVisibility(View.GONE);
        } else {
            // 未下载 → 显示按钮
            seeOriginalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 通过 Glide 加载原图，显示到当前 photoView 上并标记下载完成。
     */
    private void loadOriginalPic(String filePath) {
        // Loads the locally mapped copy of the original, not filePath itself.
        String localPath = EventManager.getInstance().getLocalPath(filePath);
        // Captured once: if the user swipes before the load finishes, the result still lands on
        // the page that was current when the download began.
        final ImageView photoView = pagerAdapter.getPhotoViewByPosition(currentPosition);

        // 临时容器，接收 Glide 回调后再设到 photoView
        ImageView tempView = new ImageView(self);
        tempView.setLayoutParams(new ViewGroup.LayoutParams(
                photoView.getWidth(), photoView.getHeight()));
        tempView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        Target target = ImageLoader2.getInstance().loadImageWithConfig(
                self, tempView, localPath, null, new com.bumptech.glide.request.RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Cancelling the download makes the polling loop drop the percentage and
                        // show the size label again.
                        com.calnonia.util.ToastUtil.showToast(self, "原图下载失败", 0);
                        EventManager.getInstance().cancelDownload(filePath);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Assumes the loader delivers a BitmapDrawable; its intrinsic size picks
                        // the scale type before the image is swapped in.
                        BitmapDrawable drawable = (BitmapDrawable) resource;
                        int drawableWidth = drawable.getIntrinsicWidth();
                        int drawableHeight = drawable.getIntrinsicHeight();
                        BitmapUtils.setScaleTypeFor(self, photoView, drawableWidth, drawableHeight);
                        photoView.setImageDrawable(drawable);
                        // The flag is cleared on refreshHandler's thread, in order with the
                        // polling messages, and only if the download was not cancelled first.
                        refreshHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!EventManager.getInstance().isDownloading(filePath)) return;
                                EventManager.getInstance().clearDownloading(filePath);
                            }
                        });
                        return false;
                    }
                });
        // Stored under the position current at request time, which is the key onSeeOriginalClick
        // later removes.
        glideTargets.put(currentPosition, target);
    }

    private void showTopBar() {
        // Fades the bar in over 500 ms after making it visible.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        topBar.setVisibility(View.VISIBLE);
        topBar.startAnimation(alphaAnimation);
    }

    private void hideTopBar() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        // The bar is set GONE before the fade-out starts; the running animation still draws it
        // fading away.
        topBar.setVisibility(View.GONE);
        topBar.startAnimation(alphaAnimation);
    }

    /**
     * 根据 rowCountAry 和 rowCountAryAndroid 计算媒体文件在数组中的索引。
     * 解析出错时返回已累加的部分结果。
     */
    private static int computeMediaIndex(String rowCountAry, String rowCountAryAndroid) {
        // Sums the counts of the rows before the item's row, then adds its offset in that row. For
        // example, "3,2,4" with "2,1" gives row 2, so 3 + 2 = 5, plus 1 makes index 6. If either
        // string is empty the result is 0.
        if (StringUtil.isEmpty(rowCountAry) || StringUtil.isEmpty(rowCountAryAndroid)) {
            return 0;
        }
        int index = 0;
        try {
            String[] countParts = rowCountAry.split(",");
            String[] androidParts = rowCountAryAndroid.split(",");
            if (androidParts == null) {
                return 0;
            }
            // The first Android part is the row number, and its value is how many leading entries
            // of rowCountAry are summed.
            int currentRow = Integer.parseInt(androidParts[0]);
            if (countParts == null) {
                return 0;
            }
            for (int i = 0; i < currentRow; i++) {
                index += Integer.parseInt(countParts[i]);
            }
            index += Integer.parseInt(androidParts[1]);
            return index;
        } catch (Exception e) {
            e.printStackTrace();
            return index;
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 carries only the file name; the image data comes from the bitmap
                    // field.
                    String name = (String) msg.obj;
                    File dirFile = new File(PICTURE_DIR);
                    // Creates the picture directory on demand so the FileOutputStream below has a
                    // parent to write into.
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    File myCaptureFile = new File(PICTURE_DIR + name);
                    BufferedOutputStream bos;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                        // JPEG at quality 85.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                        bos.flush();
                        bos.close();
                        // The media scanner broadcast makes the new file show up in gallery apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(PICTURE_DIR + name)));
                        sendBroadcast(intent);
                        IntentLauncher.recycleBitmap(bitmap);
                        Toast.makeText(self, "图片保存于" + PICTURE_DIR + name, Toast.LENGTH_LONG).show();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                case 20:
                    // The obj is the file Glide downloaded, and the copy target name comes from
                    // savedFileName, which saveCurrentImage set earlier.
                    File filePic = (File) msg.obj;
                    File targetDir = new File(PICTURE_DIR);
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    File copyTarget = new File(PICTURE_DIR + savedFileName);
                    try {
                        FileUtil.copyFile(filePic, copyTarget, true);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(PICTURE_DIR + savedFileName)));
                        sendBroadcast(intent);
                        Toast.makeText(self, "图片保存于" + PICTURE_DIR + savedFileName, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10001:
                    // Ends the waiting state begun with showWaiting before the download started.
                    dismissTipDelayed();
                    // A result of zero or below counts as failure. The branch for a path that is
                    // already local sends 1, so it reports success without any download.
                    int downloadResult = (Integer) msg.obj;
                    if (downloadResult <= 0) {
                        Toast.makeText(self, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(videoSavePath)));
                        sendBroadcast(intent);
                        Toast.makeText(self, "视频保存于" + videoSavePath, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

    };

    @Override
    protected int getLayoutId2() {
        return R.layout.act_touchgallery;
    }

    /**
     * The base class transition is disabled; when needTransition is set, the enter and exit
     * animation runs through the pager adapter.
     */
    @Override
    public boolean isTransitionEnabled() {
        return false;
    }

    @Override
    protected void bindViews(View containerView) {
        // parseIntent has to come first, because initViews reads haveTranspond and mediaList, and
        // the adapter below is built on mediaList.
        parseIntent();

        initViews();

        startProgressPolling();

        // Removes any padding so the pager fills the whole container.
        containerLayout.setPadding(0, 0, 0, 0);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        pagerAdapter = new ImagePagerAdapter(this, mediaList);
        pagerAdapter.setThumbnailSuffix(thumbnailSuffix);
        // Only with a transition do the start geometry and this activity as listener reach the
        // adapter; otherwise onTransformComplete is never wired up.
        if (needTransition) {
            pagerAdapter.setTransitionParameters(picStartX, picStartY, picWidth, picHeight, changeHeight);
            pagerAdapter.setTransitionListener(this);
        }

        pagerAdapter.setOnViewTapListener(this);
        if (type == TYPE_MANAGE) {
            menuButton.setVisibility(View.VISIBLE);
        }
        menuButton.setOnClickListener(this);

        // Keeps one page on each side alive, so neighbors are ready when swiping.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(clickIndex);

        // The page listener is added only below, so the initial page does not pass through
        // onPageSelected; the counter and currentPosition are set here instead.
        setCurrentIndex(clickIndex);

        praiseCheckBox.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping brings the top bar back even if a tap had hidden it.
                topBar.setVisibility(View.VISIBLE);
                setCurrentIndex(position);
            }
        });

        pagerAdapter.setOnItemLongClickListener(new ImagePagerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(View v, int imgIndex) {
                // Runs a QR decode on the current file and then opens the menu with the QR entry
                // (type 3) or the plain image menu (type 1). The long press is consumed even when
                // the path is empty and no menu opens.
                if (showBottomDialog) {
                    if (StringUtil.isNotEmpty(mediaList.get(currentPosition).getFilePath())) {
                        QrCodeScanner.getInstance().decodeImage(self,
                                mediaList.get(currentPosition).getFilePath(), new QrCodeScanner.DecodeCallback() {
                                    @Override
                                    public void onResult(boolean success, Result decodeResult) {
                                        if (success) {
                                            showActionDialog(3, null);
                                        } else {
                                            showActionDialog(1, null);
                                        }
                                    }
                                });
                    }
                    return true;
                }
                return false;
            }
        });
        pagerAdapter.setOnItemClickListener(new ImagePagerAdapter.OnItemClickListener() {

            @Override
            public void onItemClicked(View view, int position) {
                // A single tap behaves like back, so with a transition it plays the exit
                // animation.
                onBackPressed();
            }
        });
    }

    private void initViews() {
        imagesNumText = (TextView) findView(R.id.images_num);
        containerLayout = (FrameLayout) findView(R.id.fl_container);
        LinearLayout descLayout = (LinearLayout) findView(R.id.ll_desc);
        topBar = (RelativeLayout) findView(R.id.top_bar);
        RelativeLayout bottomBarLayout = (RelativeLayout) findView(R.id.rl_bottombar);
        viewPager = (CusTouchViewPager) findView(R.id.gallery_viewer);
        menuButton = (ImageButton) findView(R.id.ibtn_menu);
        tvCommentCount = (TextView) findView(R.id.tv_comment_count);
        tvPraiseCount = (TextView) findView(R.id.tv_praise_count);
        tvComment = (TextView) findView(R.id.tv_comment);
        praiseCheckBox = (CheckBox) findView(R.id.cb_priase);
        TextView tvDate = (TextView) findView(R.id.tv_date);
        TextView tvContent = (TextView) findView(R.id.tv_content);
        llTranspond = (LinearLayout) findView(R.id.ll_transpond);
        seeOriginalView = (TextView) findView(R.id.see_original);

        tvComment.setOnClickListener(this);
        tvCommentCount.setOnClickListener(this);
        tvPraiseCount.setOnClickListener(this);
        llTranspond.setOnClickListener(this);
        seeOriginalView.setOnClickListener(this);

        // Shows the forward row only when the caller passed "isHaveTranspond".
        if (haveTranspond) {
            llTranspond.setVisibility(View.VISIBLE);
        } else {
            llTranspond.setVisibility(View.GONE);
        }

        // The counter bar appears at start only for more than one item; with exactly one, a tap
        // closes the gallery in onViewTap.
        if (mediaList != null && mediaList.size() > 1) {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the original download: a tap while downloading cancels it, and a tap otherwise
     * starts it.
     */
    private void onSeeOriginalClick() {
        String filePath = mediaList.get(currentPosition).getFilePath();
        if (EventManager.getInstance().isDownloading(filePath)) {
            EventManager.getInstance().cancelDownload(filePath);
            // 取消对应的 Glide 请求
            Target target = glideTargets.remove(Integer.valueOf(currentPosition));
            ImageLoader2.getInstance().clearRequest(this, target);
        } else {
            String localPath = EventManager.getInstance().getLocalPath(filePath);
            // Marks localPath pending in TransferStateManager, the same key the polling loop reads
            // progress from.
            TransferStateManager.getInstance().markPendingByKey(localPath);
            EventManager.getInstance().startDownload(filePath);
            loadOriginalPic(filePath);
        }
    }

    private void hideSeeOriginal() {
        seeOriginalView.setVisibility(View.GONE);
    }

    private void downloadAndSaveImage(String filePath, final String fileName) {
        // Prefers the local copy when the original is already downloaded, otherwise uses the given
        // path, and KeyboardUtil.toFilePath turns it into the loader's URL.
        String filePathNew = EventManager.getInstance().isDownloaded(filePath)
                ? EventManager.getInstance().getLocalPath(filePath) : filePath;
        String fileUrl = KeyboardUtil.toFilePath(filePathNew);
        ImageLoader2.getInstance().downloadOnly(self, fileUrl, new SimpleTarget<File>() {

            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                // The result goes to mainHandler as message 20 only if the file exists; otherwise
                // the user sees no feedback.
                if (resource != null && resource.exists()) {
                    Message msg = new Message();
                    msg.what = 20;
                    msg.obj = resource;
                    mainHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Maps the record type to an IM file type and uses only the first media entry. Type 1 becomes
     * text (0), 2 becomes 1, 3 becomes 3, and 4 becomes 5 with a cover path. Types 2 to 4 need a
     * non-empty media list. Any other type leaves the file type unset.
     */
    private IM buildIM(MyRecord record, int id) {
        IM im = new IM();
        im.setId(id);
        im.setStatus(0);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setToAccount(toAccount);
        im.setImGroupId(imGroupId);
        // Uses the roomType field, whose default of -1 makes the flag true.
        im.setWatchRoomIM(roomType != 6);// 围观群聊
        im.setDate(record.getCreateTime());
        im.setTopicId(0);
        im.setType(0);
        if (record.getType() == 1) {
            im.setFileType(0);
            im.setMsg(record.getContent());
        } else if (record.getType() == 3) {
            // The stored file time is multiplied by 1000 in long arithmetic, so 12 becomes 12000.
            im.setFileTime(record.getMediaList().get(0).getFileTime() * 1000l);
            im.setFileType(3);
            im.setFilePath(record.getMediaList().get(0).getFilePath());
        } else if (record.getType() == 4) {
            im.setFileTime(record.getMediaList().get(0).getFileTime() * 1000l);
            im.setFileType(5);
            im.setFilePath(record.getMediaList().get(0).getFilePath());
            im.setFileImagePath(record.getMediaList().get(0).getFileImagePath());
        } else if (record.getType() == 2) {
            im.setFileType(1);
            im.setFilePath(record.getMediaList().get(0).getFilePath());
        }
        return im;
    }

    private void deleteCurrentMedia() {
        // Other screens are told about the deletion through the event bus before the local list
        // changes.
        Intent intent = new Intent("com.calnonia.action.ACTION_DELETE_IMG_GALLERY");
        intent.putExtra("id", mediaList.get(currentPosition).getFromPersonAid());
        eventBus.post(intent);

        // The list shared with the adapter shrinks here; an empty list closes the gallery.
        mediaList.remove(currentPosition);
        if (mediaList.size() == 0) {
            finish();
        } else {
            // Removing the first item keeps the index at 0 and only refreshes the counter and
            // pages.
            if (currentPosition == 0) {
                setCurrentIndex(0);
                pagerAdapter.notifyDataSetChanged();
            } else if (currentPosition > mediaList.size()) {
                currentPosition = mediaList.size() - 1;
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentPosition);
            } else {
                // Otherwise the view steps back one page: with four items at index 2, removal
                // leaves three and index 1.
                currentPosition -= 1;
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }

    private void showMenuDialog() {
        // The first entry is the question text, and only index 1 carries the delete action.
        final ListMenuDialog menuDialog = new ListMenuDialog(self,
                new String[]{"要删除这张照片吗？", "删除"}, true);
        menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                if (position == 1) {
                    Intent intent = new Intent("PostDynamicActivity_INTENT_DELETE_SELECTED_DATA");
                    intent.putExtra("path", mediaList.get(currentPosition).getFilePath());
                    eventBus.post(intent);

                    // The removed path is announced first, then the item is removed from the list
                    // the adapter shares.
                    mediaList.remove(currentPosition);
                    if (mediaList.isEmpty()) {
                        finish();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                        // Deleting the last page moves the index back one: three items at index 2
                        // leave two, so the index becomes 1.
                        if (currentPosition == mediaList.size()) {
                            setCurrentIndex(currentPosition - 1);
                        } else {
                            setCurrentIndex(currentPosition);
                        }
                    }
                }
            }
        });
        menuDialog.showAtBottom();
    }

    /**
     * The counter is 1-based, so index 0 of five items reads "1/5". The null check covers calls
     * made before initViews has found the view.
     */
    private void setCurrentIndex(int index) {
        currentPosition = index;
        if (null != imagesNumText) {
            imagesNumText.setText((index + 1) + "/" + mediaList.size());
        }
    }

    /**
     * Shows the same network error toast whatever request failed.
     */
    @Override
    public void onFailure(Object tag, HTTPException e) {
        Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Animation geometry defaults to 0 when absent, and thumbnailSuffix keeps its default of 3.
     * The base implementation runs after these fields are set.
     */
    @Override
    protected void readIntentArgs(Bundle args) {
        if (null != args) {
            needTransition = args.getBoolean("INTENT_NEED_TRANSITION_ANIMATION", false);
            picStartX = args.getInt("INTENT_PIC_START_X", 0);
            picStartY = args.getInt("INTENT_PIC_START_Y", 0);
            picWidth = args.getInt("INTENT_PIC_WIDTH", 0);
            picHeight = args.getInt("INTENT_PIC_HEIGHT", 0);
            changeHeight = args.getInt("INTENT_CHANGE_HEIGHT", 0);
            thumbnailSuffix = args.getInt("INTENT_THUMBNAIL_SUFFIX", thumbnailSuffix);
        }
        super.readIntentArgs(args);
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissionEnums, boolean[] grantResults) {
        // The save runs only when every permission was granted and the first requested one is
        // storage write; the base class handles the result in every case.
        boolean defaultResimiosSuccess = hasAllPermissions(grantResults);
        if (defaultResimiosSuccess) {
            // 回调业务
            if (permissionEnums[0] == PERMISSION.WRITE_EXTERNAL_STORAGE) {// 保存图片
                saveCurrentImage();
            }
        }
        return super.onPermissionsResult(requestCode, permissionEnums, grantResults);
    }

    protected void parseIntent() {
        Intent intent = getIntent();
        // Missing extras fall back to the first item and TYPE_VIEW.
        clickIndex = intent.getIntExtra("clickIndex", 0);
        type = intent.getIntExtra("type", TYPE_VIEW);
        long fromAccountId = intent.getLongExtra("fromAid", -1);
        long id = intent.getLongExtra("id", -1);

        haveTranspond = intent.getBooleanExtra("isHaveTranspond", false);
        showBottomDialog = intent.getBooleanExtra("isShowBottomDialog", false);

        // The list from the intent is passed through MediaPathResolver, and its result replaces
        // mediaList.
        mediaList = (ArrayList<MediaResource>) intent.getSerializableExtra("mediaList");
        mediaList = (ArrayList<MediaResource>) MediaPathResolver.resolveFilePaths(mediaList);
        userContact = GroupApplication.getInstance2().getContact2();

        if (mediaList.size() > 0) {
            int fileType = mediaList.get(0).getFileType();

            // Reordering happens only when the first item carries both row strings; the other
            // items are not checked, and one with empty strings maps to index 0.
            if (StringUtil.isNotEmpty(mediaList.get(0).getRowCountAryAndroid())
                    && StringUtil.isNotEmpty(mediaList.get(0).getRowCountAry())) {
                // Each item goes into the slot computeMediaIndex gives it. Two items with the same
                // index overwrite each other, and a slot no item maps to stays null in the rebuilt
                // list.
                MediaResource resMedia[] = new MediaResource[mediaList.size()];
                /** 根据计算出的索引重新排序 **/
                for (MediaResource media : mediaList) {
                    int index = computeMediaIndex(media.getRowCountAry(), media.getRowCountAryAndroid());

                    /** 防止索引超过数组大小越界 **/
                    if (index > (mediaList.size() - 1)) {
                        // An index past the end is clamped to the last slot: with four items, a
                        // computed 6 lands in slot 3.
                        resMedia[mediaList.size() - 1] = media;
                    } else {
                        resMedia[index] = media;
                    }

                }

                mediaList.clear();
                Collections.addAll(mediaList, resMedia);
            }
        }

        // 保存图片初始化：注册 URL key
        if (mediaList.size() > 0) {
            for (MediaResource media : mediaList) {
                // Registers every item's URL key with false before any save.
                checkedPaths.put(ImageUrlUtil.buildUrlKey(media.getFilePath(), ServerUrls.domainUrl), false);
            }
        }
    }

    protected void saveCurrentImage() {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // The name is a 14-digit local timestamp from the pattern above, followed by whatever
        // FileUtil.getFileExtension returns for the path.
        String filename = dateFormat.format(date);

        String path = mediaList.get(currentPosition).getFilePath();
        String fileType = FileUtil.getFileExtension(path);
        // Stored in the field because message 20 reads it only when the download arrives; a second
        // save started meanwhile changes the name used.
        savedFileName = filename + fileType;

        downloadAndSaveImage(path, savedFileName);
    }

    @Override
    public void finish() {
        // No enter animation for the next screen, and a fade-out for this one.
        super.finish();
        overridePendingTransition(0, R.anim.anim_alpha_out);
    }

    /**
     * 显示操作菜单
     *
     * @param iType 1图片，2视频，3含二维码的图片
     */
    public void showActionDialog(int iType, Result result) {
        // Strips the apiBaseUrl prefix from the current item's path in place, which changes the
        // shared MediaResource and not just the copy being forwarded.
        MediaResource media = mediaList.get(currentPosition);
        String filePath = media.getFilePath();
        media.setFilePath(filePath.startsWith(ServerUrls.apiBaseUrl)
                ? filePath.replace(ServerUrls.apiBaseUrl, "") : filePath);
        ArrayList<MediaResource> singleMediaList = new ArrayList<MediaResource>();
        singleMediaList.add(media);
        transpondRecord = new MyRecord();
        transpondRecord.setMediaList(singleMediaList);
        transpondRecord.setType(2);
        // Each call appends a new record, and the forwarding result in onActivityResult sends
        // transpondRecord, the record built by the latest call.
        transpondRecords.add(transpondRecord);
        // Type 1 gets the three-entry image menu, type 3 the four-entry QR menu and type 2 the
        // video entries; any other type builds no dialog.
        ListMenuDialog listdialog = null;
        if (iType == 1) {// 照片
            listdialog = new ListMenuDialog(this, MENU_IMAGE_ITEMS);
            listdialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    if (position == 0) {
                        if (iType == 1) {
                            // The drawer gets the record, and ImMessageManager is reset to hold
                            // only the IM for this image before the target picker opens with
                            // request code 1000.
                            LocalRecordDrawerLayout mDrawerLayout = new LocalRecordDrawerLayout(self);
                            mDrawerLayout.setTranspondRecord(transpondRecord);
                            ImMessageManager.getInstance().clearMessages();
                            ImMessageManager.getInstance().setShowAll(true);
                            ImMessageManager.getInstance().setAllowAllFileTypes(true);
                            ImMessageManager.getInstance().addMessage(buildIM(transpondRecord, 0));
                            Intent intent = new Intent(self, SelectTransmitTargetAct.class);
                            ActivityStarter.startForResult(self, intent, 1000);
                        } else {
                            String imgPath = mediaList.get(currentPosition).getFilePath();
                            if (imgPath.startsWith("/upload") || imgPath.startsWith("http://")) {
                                videoSavePath = createVideoFilePath();
                                showWaiting();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            int result = FileUtil.downloadFile(imgPath, videoSavePath);
                                            Message msg = new Message();
                                            msg.what = 10001;
                                            msg.obj = result;
                                            mainHandler.sendMessage(msg);
                                        } catch (Exception e) {

                                        }

                                    }

                                }.start();
                            } else {
                                videoSavePath = imgPath;
                                Message msg = new Message();
                                msg.what = 10001;
                                msg.obj = 1;
                                mainHandler.sendMessage(msg);
                            }

                        }
                    } else if (position == 1) {
                        if (iType == 2) {
                            deleteCurrentMedia();
                        } else {
                            if (checkedPaths != null) {
                                // A grant comes back through onPermissionsResult, which calls
                                // saveCurrentImage.
                                requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
                            } else {
                                Toast.makeText(TouchGalleryActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else if (position == 2) {
                        if (iType == 1) {
                            // Only server-relative "/upload" paths or remote URLs are collected; a
                            // purely local file is skipped without feedback.
                            String path = transpondRecord.getMediaList().get(0).getFilePath();
                            if (path.startsWith("/upload") || StringUtil.isRemoteUrl(transpondRecord.getMediaList().get(0).getFilePath())) {
                                FavoriteManager.getInstance().collect(self, userContact.getAccountId(), transpondRecord.getType(), "",
                                        transpondRecord.getMediaList(), null);
                            }
                        }
                    }

                }
            });
        }
        // 二维码
        if (iType == 3) {
            listdialog = new ListMenuDialog(this, MENU_IMAGE_QR_ITEMS);
            listdialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    if (position == 0) {
                        if (iType == 3) {
                            // Same forward path as the plain image menu: one prepared IM, then the
                            // picker for request 1000.
                            LocalRecordDrawerLayout mDrawerLayout = new LocalRecordDrawerLayout(self);
                            mDrawerLayout.setTranspondRecord(transpondRecord);
                            ImMessageManager.getInstance().clearMessages();
                            ImMessageManager.getInstance().setShowAll(true);
                            ImMessageManager.getInstance().setAllowAllFileTypes(true);
                            ImMessageManager.getInstance().addMessage(buildIM(transpondRecord, 0));
                            Intent intent = new Intent(self, SelectTransmitTargetAct.class);
                            ActivityStarter.startForResult(self, intent, 1000);
                        } else {
                            String imgPath = mediaList.get(currentPosition).getFilePath();
                            if (imgPath.startsWith("/upload") || imgPath.startsWith("http://")) {
                                videoSavePath = createVideoFilePath();
                                showWaiting();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            int result = FileUtil.downloadFile(imgPath, videoSavePath);
                                            Message msg = new Message();
                                            msg.what = 10001;
                                            msg.obj = result;
                                            mainHandler.sendMessage(msg);
                                        } catch (Exception e) {

                                        }

                                    }

                                }.start();
                            } else {
                                videoSavePath = imgPath;
                                Message msg = new Message();
                                msg.what = 10001;
                                msg.obj = 1;
                                mainHandler.sendMessage(msg);
                            }
                        }
                    } else if (position == 1) {
                        if (iType == 2) {
                            deleteCurrentMedia();
                        } else {
                            if (checkedPaths != null) {
                                requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
                            } else {
                                Toast.makeText(TouchGalleryActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else if (position == 2) {
                        if (iType == 3) {
                            String imagePath = transpondRecord.getMediaList().get(0).getFilePath();
                            if (StringUtil.isNotEmpty(imagePath)) {
                                // Decodes from the local path that ImageUrlUtil resolves. Success
                                // hands the result to QrCodeScanner, and failure shows a
                                // single-button notice whose callbacks do nothing.
                                QrCodeScanner.getInstance().decodeImage(self, ImageUrlUtil.resolveLocalPath(imagePath), new QrCodeScanner.DecodeCallback() {
                                    @Override
                                    public void onResult(boolean success, Result decodeResult) {
                                        if (success) {
                                            QrCodeScanner.getInstance().handleResult(self, decodeResult, 0);
                                        } else {
                                            LXDialog_Deprecated dialogRecord = new LXDialog_Deprecated(
                                                    self, "提示", "无法识别二维码。", LXDialog_Deprecated.MODE.SINGLE_OK);

                                            dialogRecord.setCallback(new LXDialog_Deprecated.DialogCallback() {
                                                @Override
                                                public void onConfirm() {
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                            dialogRecord.show();
                                        }
                                    }
                                });
                            }
                        }
                    } else if (position == 3) {
                        if (iType == 3) {
                            String imagePath = transpondRecord.getMediaList().get(0).getFilePath();
                            // Unlike the plain image menu, this collects only "/upload" paths, not
                            // other remote URLs.
                            if (imagePath.startsWith("/upload")) {
                                FavoriteManager.getInstance().collect(self, userContact.getAccountId(), transpondRecord.getType(), "",
                                        transpondRecord.getMediaList(), null);
                            }
                        }
                    }
                }
            });
        }
        if (iType == 2) {
            listdialog = new ListMenuDialog(this, MENU_VIDEO_ITEMS);
        }
        // isShowing guards against showing the same dialog twice.
        if (listdialog != null && !listdialog.isShowing()) {
            listdialog.showAtBottom();
        }
    }

    /**
     * Creates the VIDEO directory on demand and names the file by the current millisecond count
     * plus ".mp4".
     */
    private String createVideoFilePath() {
        String dir = StoragePaths.getExternalYbDir("VIDEO") + File.separator;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String curtime = System.currentTimeMillis() + ".mp4";
        return dir + curtime;
    }

    @Override
    protected void initStatusBar() {
        // Sets the status bar to transparent.
        statusbar.StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent), 0);
    }

    /**
     * Layout-bound back handler that follows the same transition rules as the system back key.
     */
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request 10002 deletes the current item the same way the video menu
        // does.
        if (requestCode == 10002) {
            if (resultCode == Activity.RESULT_OK) {
                deleteCurrentMedia();
            }
        }
        switch (requestCode) {
            // With data, the edited image path replaces the current item's path, the pages
            // refresh, and the change is posted with the item's id.
            case 1002:
                if (null != data) {
                    String filePath = data.getStringExtra("IMAGE_SAVE_PATH");
                    mediaList.get(currentPosition).setFilePath(filePath);
                    pagerAdapter.notifyDataSetChanged();
                    Intent intent = new Intent("com.calnonia.action.ACTION_MODIFY_ONE_MY_RECORD");
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("recordId", mediaList.get(currentPosition).getFromPersonAid());
                    eventBus.post(intent);
                }

                break;
            default:
                break;
        }

        if (null != data) {
            switch (requestCode) {
                case 1002:
                    String filePath = data.getStringExtra("IMAGE_SAVE_PATH");
                    break;
                case 1000:
                    // Missing extras default to -1, and a roomType of -1 marks the message as a
                    // watch-room IM.
                    long toAccount = data.getLongExtra("toAccountId", -1);
                    long imGroupId = data.getLongExtra("roomId", -1);
                    int roomType = data.getIntExtra("privacy", -1);
                    IM ivm = buildIM(transpondRecord, 0);
                    // The watch-room flag, target account and group are set before the thread
                    // lookup.
                    ivm.setWatchRoomIM(roomType != 6);// 围观群聊
                    ivm.setToAccount(toAccount);
                    ivm.setImGroupId(imGroupId);
                    // The thread id from ImThreadManager becomes the IM's group id before sending.
                    long threadId = ImThreadManager.getOrCreateThreadId(self, ivm, 0);
                    ivm.setGroupId(threadId);
                    sendIM(ivm);
                    break;
            }
        }
    }

    private void sendIM(IM im) {
        if (im == null) {
            return;
        }

        // Every file type in 1 to 5 needs an upload unless its path is already server-relative
        // ("/upload..."); text messages (type 0) skip this step.
        if (im.getFileType() == 1 || im.getFileType() == 5 || im.getFileType() == 4
                || im.getFileType() == 2 || im.getFileType() == 3) {
            if (im.getFilePath().startsWith("/upload")) {
                im.setNeedToUpload(false);
            } else {
                im.setNeedToUpload(true);
            }
        }
        MessageSender.getInstance().send(self, 6, im);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the comment or praise counts simply closes the gallery.
            case R.id.tv_comment_count:
            case R.id.tv_praise_count:
                finish();
                break;
            case R.id.tv_comment:
                Analytics.getInstance().onEvent(self, "clk_detail_addComment");
                break;

            case R.id.ibtn_menu:
                showMenuDialog();
                break;
            // Only type-5 media on local storage is size-checked before forwarding.
            case R.id.ll_transpond:
                // 转发前检查视频大小限制
                MediaResource media = mediaList.get(currentPosition);
                if (media.getFileType() == 5) {
                    String filePath = media.getFilePath();
                    // 52428800 bytes is 50 × 1024 × 1024, the 50M named in the dialog. File.length
                    // returns 0 for a missing file, so such a file passes the check.
                    if (!filePath.startsWith("/upload") && (new File(filePath).length() >= 52428800L)) {
                        showSizeLimitDialog();
                        return;
                    }
                }

                // Opens contact selection; the extra arguments are passed through to
                // ActivityNavigator unchanged.
                ActivityNavigator.openSelectContacts(this, 1, null, 1);
                break;
            case R.id.see_original:
                onSeeOriginalClick();
                break;
            default:
                break;
        }
    }

    private void showSizeLimitDialog() {
        // A single-button notice that only dismisses itself.
        new EditDialog.DialogBuilder(self).setHideCancelButton(true)
                .setMessage("内容超过50M，暂时无法发送").
                setOkButton("我知道了", new EditDialog.DialogBuilder.OnButtonClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, View view) {

                                dialog.dismiss();
                            }
                        }
                ).create().show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A status "s" of 1 posts a ProfileUpdateEvent and shows a tag-specific toast. Any other
     * status shows a generic failure and logs the code and message. A response that is not JSON is
     * only printed.
     */
    @Override
    public void onSuccess(Object tag, String response) {
        try {
            JSONObject jsRet = new JSONObject(response);
            String msg = jsRet.optString("msg");
            int status = jsRet.optInt("s");
            int errorCode = jsRet.optInt("errorCode");
            if (status == 1) {
                eventBus.post(new ProfileUpdateEvent(true));
                if (tag.equals("sendPraise")) {
                    Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
                } else if (tag.equals("sendComment")) {
                    Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                Log.e("TAG", "errorcode" + errorCode + "msg" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Mode 2 closes the activity, mode 99 only marks the animation done, and any other mode also
     * paints the container black before marking it done.
     */
    @Override
    public void onTransformComplete(int mode) {
        if (mode == 2) {
            finish();
        } else if (mode == 99) {
            transitionFinished = true;
        } else {
            containerLayout.setBackgroundColor(Color.BLACK);
            transitionFinished = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the polling loop: a message already queued is still delivered but returns before
        // rescheduling.
        running = false;
        super.onDestroy();
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // With a single item there is no counter bar to toggle, so a tap closes the gallery.
        if (mediaList != null && mediaList.size() == 1) {
            onBackPressed();
            return;
        }
        if (topBar != null) {
            if (topBar.isShown()) {
                hideTopBar();
            } else {
                showTopBar();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (needTransition) {
            // Back is ignored until the enter animation reports completion, so the exit animation
            // cannot start halfway through it.
            if (!transitionFinished) {
                return;
            }
            // When the adapter starts the exit animation, the bar and background are cleared after
            // 50 ms and the activity is left open; onTransformComplete finishes it on mode 2. If
            // the adapter declines, the activity finishes at once.
            if (pagerAdapter.startTransitionOut(mediaList.get(currentPosition).getFilePath())) {
                topBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topBar.setVisibility(View.INVISIBLE);
                        containerLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 50);
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

}
