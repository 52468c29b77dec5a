/*
 * Renders a compact preview of a AldeRioPostInfo inside the cus_list_heart_point_active layout.
 * setData is the single entry point. It inflates the four media ViewStubs once, caches them in
 * fields and hides every section. It then shows the title if present, otherwise the content text,
 * otherwise hands the post to bindImageMedia and then bindVideoMedia. Both binders branch on the
 * file type of the first media item: the image binder fills a single large preview or a
 * RecyclerView grid, and the video binder fills a cover frame or an audio bar. For a paid post the
 * current user neither bought nor sent, the grid adapter gets seeImg as its count and the gallery
 * opens only those images.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.MediaPlayerActivity;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.ismpbc.adapter.PostGridShowAdapter;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.widget.view.selectphoto.view.MyImageView;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;
import app.account.BaseApplication;
import app.config.ServerUrls;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Compact card for a AldeRioPostInfo. It shows the title, the content text or the media
 * preview, and at most one of them. Media sections live in ViewStubs that are inflated on the
 * first setData.
 */
public class CusMiniPostInfoView extends RelativeLayout {
    /**
     * Views produced by the four ViewStubs; they are null until the first setData. They are kept
     * in fields because an inflated ViewStub leaves the hierarchy, so it cannot be found or
     * inflated a second time.
     */
    private View singleMediaView;
    private View gridMediaView;
    private View rootView;
    private View audioView;

    public CusMiniPostInfoView(Context context) {
        super(context);
        inflateLayout();
    }

    public CusMiniPostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public CusMiniPostInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    /**
     * Every constructor calls this, so the layout with its stubs and fixed views is attached under
     * this RelativeLayout before setData runs.
     */
    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.cus_list_heart_point_active, this);
    }

    /**
     * Binds image media only. It returns at once when the first item has type 5 or 3, leaving that
     * item to bindVideoMedia. One item goes to the single preview, two or more go to the grid, and
     * a null or empty list hides both image sections. Only the first item's type is checked, so a
     * mixed list is routed by that item alone.
     */
    private void bindImageMedia(final AldeRioPostInfo info, final View singleMediaView, final View gridMediaView, final View rootView) {
        //判断无图片
        int count = 0;
        if (info.getMediaList() != null && info.getMediaList().size() > 0) {
            MediaResource mr = info.getMediaList().get(0);
            if (mr.getFileType() == 5 || mr.getFileType() == 3) {
                //视频或音频则返回
                return;
            }
            if (info.getMediaList().size() == 1) {
                if (rootView.getVisibility() == View.VISIBLE)
                    rootView.setVisibility(View.GONE);
                singleMediaView.setVisibility(View.VISIBLE);
                ImageView ivGif = findViewById(R.id.iv_gif);
                MyImageView image = findViewById(R.id.child_image);
                ivGif.setVisibility(GONE);
                bindSingleImage(info, image, ivGif);
                if (gridMediaView.getVisibility() == View.VISIBLE) {
                    gridMediaView.setVisibility(View.GONE);
                }
            } else {
                if (rootView.getVisibility() == View.VISIBLE)
                    rootView.setVisibility(View.GONE);
                gridMediaView.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = findViewById(R.id.recyclerView);
                if (singleMediaView.getVisibility() == View.VISIBLE)
                    singleMediaView.setVisibility(View.GONE);
                // Each item becomes an ImageBean with its full URL and a pixel size parsed from a
                // "width,height" string. For example, "800,600" gives 800 x 600, while an empty
                // string or one without a comma falls back to 500 x 500.
                final List<ImageBean> imageList = new ArrayList<>();
                for (MediaResource resource : info.getMediaList()) {
                    ImageBean imageBean = new ImageBean(ImageUrlUtil.getFullUrl(resource.getFilePath(), ServerUrls.FILE_SERVER));
                    if (!TextUtils.isEmpty(resource.getImageSize())) {
                        String arr[] = resource.getImageSize().split(",");
                        if (arr.length > 1){
                            imageBean.setRealWidth(Integer.parseInt(arr[0]));
                            imageBean.setRealHeight(Integer.parseInt(arr[1]));
                        }else {
                            imageBean.setRealWidth(500);
                            imageBean.setRealHeight(500);
                        }
                    } else {
                        imageBean.setRealWidth(500);
                        imageBean.setRealHeight(500);
                    }
                    imageList.add(imageBean);
                }
                recyclerView.setHasFixedSize(true);
                GridLayoutManager manager;
                // Two or four images get a two-column grid, and any other count gets three
                // columns. For example, 4 images fill 2 rows of 2, and 5 images fill a row of 3
                // and a row of 2.
                if (info.getMediaList().size() == 2 || info.getMediaList().size() == 4){
                    manager = new GridLayoutManager(getContext(), 2);
                }else {
                    manager = new GridLayoutManager(getContext(), 3);
                }
                recyclerView.setLayoutManager(manager);
                // count is handed to the adapter. For a paid post that the current user neither
                // bought nor sent, count is seeImg when there are more images than seeImg, and 0
                // otherwise. In every other case count is the full list size. For example, 6
                // images with seeImg 2 give count 2, and 2 images with seeImg 3 give count 0.
                if (info.getPrice() > 0 && !(info.isBuyFlag()) && info.getSender().getAccountId()!= BaseApplication.getInstance().getUserId()) {
                    if (info.getMediaList().size() > info.getSeeImg()) {
                        count = info.getSeeImg();
                    }else {
                        count = 0;
                    }
                }else {
                    count = info.getMediaList().size();
                }
                // The right margin follows count, not the column count: it is 140dp when count is
                // 2 or 4 and 160dp otherwise. So 4 images with count 3 get two columns but the
                // 160dp margin. The cast requires the RecyclerView's parent to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                if (count == 2 || count == 4){
                    lp.setMargins(ScreenUtil.dp2px(getContext(), 5), ScreenUtil.dp2px(getContext(), 10), ScreenUtil.dp2px(getContext(), 140), 0);
                }else {
                    lp.setMargins(ScreenUtil.dp2px(getContext(), 5), ScreenUtil.dp2px(getContext(), 10), ScreenUtil.dp2px(getContext(), 160), 0);
                }
                final PostGridShowAdapter adapter;
                // The adapter is created once per RecyclerView and is afterwards given new data,
                // so rebinding the same card reuses it.
                if (recyclerView.getAdapter() == null) {
                    adapter = new PostGridShowAdapter(getContext(), imageList, count, true);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter = (PostGridShowAdapter) recyclerView.getAdapter();
                    adapter.replaceData(imageList, count);
                }
                // The listener is set again on every bind, so the anonymous class captures the
                // current info rather than one from an earlier bind.
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Unlike the count rule above, this check also requires seeImg > 0, so a
                        // paid post with seeImg 0 opens the full list.
                        boolean showPrice = info.getPrice() > 0 && info.getSeeImg() > 0 && !(info.isBuyFlag())&& info.getSender().getAccountId()!= BaseApplication.getInstance().getUserId();
                        if (showPrice) {
                            List<MediaResource> tempList = new ArrayList<>();
                            // When there are more images than seeImg, the gallery receives only
                            // the first seeImg items and taps on later cells are ignored. For
                            // example, with seeImg 2, position 3 returns while position 1 opens
                            // the second image. When seeImg is at least the list size, the whole
                            // list opens.
                            if (info.getMediaList().size() > info.getSeeImg()) {
                                for (int i = 0; i < info.getSeeImg(); i++) {
                                    tempList.add(info.getMediaList().get(i));
                                }
                                if (position > (info.getSeeImg() - 1)) {
                                    return;
                                }
                                ActivityNavigator.openGalleryDefault(getContext(), tempList, position, TouchGalleryActivity.TYPE_RECORD);
                            } else {
                                ActivityNavigator.openGalleryDefault(getContext(), info.getMediaList(), position, TouchGalleryActivity.TYPE_RECORD);
                            }

                        } else {
                            ActivityNavigator.openGalleryDefault(getContext(), info.getMediaList(), position, TouchGalleryActivity.TYPE_RECORD);
                        }
                    }
                });
            }
        } else {
            // With no media both image sections are hidden; video and audio sections are left to
            // bindVideoMedia.
            if (singleMediaView.getVisibility() == View.VISIBLE) {
                singleMediaView.setVisibility(View.GONE);
            }
            if (gridMediaView.getVisibility() == View.VISIBLE) {
                gridMediaView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the single preview from the first media item and sets one badge view for two icons.
     * Type 2 shows the GIF icon. Otherwise, a "width,height" size that
     * BitmapUtils.getLongImageType reports as above 0 shows the long-image icon, and anything else
     * hides the badge.
     */
    private void bindSingleImage(final AldeRioPostInfo info, final MyImageView previewImage, final ImageView imageView) {
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        boolean isLong = false;
        boolean isGif = false;
        final List<MediaResource> mediaList = info.getMediaList();
        if (mediaList.get(0).getFileType() == 2) {
            imageView.setImageResource(R.drawable.icon_image_gif);
            imageView.setVisibility(View.VISIBLE);
            isGif = true;
        } else {
            imageView.setVisibility(View.GONE);
            String imageSize = mediaList.get(0).getImageSize();
            if (StringUtils.isNotEmpty(imageSize) && imageSize.split(",").length == 2) {
                int widthMetod = Integer.valueOf(imageSize.split(",")[0]);
                int heightMetod = Integer.valueOf(imageSize.split(",")[1]);
                if (BitmapUtils.getLongImageType(getContext(), widthMetod, heightMetod) > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.icon_image_long);
                    isLong = true;
                } else {
                    imageView.setVisibility(View.GONE);
                    isLong = false;
                }
            }
        }
        String url = ImageUrlUtil.getFullUrl(mediaList.get(0).getFilePath(), ServerUrls.FILE_SERVER);
        // 初始化
        previewImage.setRealMovieWidth(0);
        previewImage.setRealMovieHeight(0);

        // These sizes are in pixels. A long image is shown 120dp wide and 200dp tall. Other images
        // are scaled by BitmapUtils.getScaleRatio against a 200dp height and the screen width less
        // 102dp.
        int longPreview = ScreenUtil.dp2px(getContext(), 200);
        int shortPreview = ScreenUtil.dp2px(getContext(), 120);
        int displayWidth = KeyboardUtil.getScreenWidth(getContext()) - ScreenUtil.dp2px(getContext(), 102);

        // Only non-GIF images are requested through the thumbnail URL; a GIF loads the full file
        // URL.
        if (!isGif) {
            // 生成缩略图
            url = ImageUrlUtil.getThumbnailUrl(url);
        }
        // The size string is parsed again here without the format check above. A null, short or
        // non-numeric value throws, and the catch falls back to a 200dp square; a GIF without a
        // size also ends up there.
        try {
            String imageSize1 = mediaList.get(0).getImageSize();
            int d_width = (int) (Integer.parseInt(imageSize1.split(",")[0]) * 1.0f);
            int d_height = (int) (Integer.parseInt(imageSize1.split(",")[1]) * 1.0f);
            float divRatio = BitmapUtils.getScaleRatio(displayWidth, longPreview, d_width, d_height);
            if (isLong) {
                // 长图样式
                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                previewImage.setRealMovieWidth(shortPreview);
                previewImage.setRealMovieHeight(longPreview);
            } else {
                // 按宽高比要求显示
                previewImage.setRealMovieWidth((int) (d_width * divRatio));
                previewImage.setRealMovieHeight((int) (d_height * divRatio));
            }
        } catch (Exception e) {
            previewImage.setRealMovieWidth(ScreenUtil.dp2px(getContext(), 200));
            previewImage.setRealMovieHeight(ScreenUtil.dp2px(getContext(), 200));
        }
        // requestLayout applies the new size before the load, which is sized to what the view
        // reports through getWidgetWidth and getWidgetHeight.
        previewImage.requestLayout();
        ImageLoader2.getInstance().loadImageWithOverride(getContext(), previewImage, url, previewImage.getWidgetWidth(), previewImage.getWidgetHeight());
        // A tap opens MediaPlayerActivity with the full URL in the "url" extra when the first item
        // has type 5. Otherwise it opens the gallery at index 0 with the whole media list.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaList.get(0).getFileType() == 5) {
                    getContext().startActivity(new Intent(getContext(), MediaPlayerActivity.class)
                            .putExtra("url", ImageUrlUtil.getFullUrl(mediaList.get(0).getFilePath(), ServerUrls.FILE_SERVER)));
                } else {
                    ActivityNavigator.openGalleryDefault(getContext(), info.getMediaList(), 0, TouchGalleryActivity.TYPE_RECORD);
                }
            }
        });
    }

    /**
     * Binds the first media item when it is not an image. Types 5 and 4 show the cover frame with
     * a duration and open the video player on tap. Type 3 shows the audio bar with its total time,
     * and any other type hides both. Because this runs after bindImageMedia, hiding the image
     * sections here matters for type 4, which bindImageMedia does not skip.
     */
    private void bindVideoMedia(final AldeRioPostInfo info, final View singleMediaView, final View gridMediaView, final View rootView, final View audioView) {
        //判断无视频
        if (info.getMediaList() != null && info.getMediaList().size() > 0) {
            final MediaResource resource = info.getMediaList().get(0);
            if (resource.getFileType() == 5 || resource.getFileType() == 4) {
                if (audioView.getVisibility() == View.VISIBLE) {
                    audioView.setVisibility(View.GONE);
                }
                if (singleMediaView.getVisibility() == View.VISIBLE) {
                    singleMediaView.setVisibility(View.GONE);
                }
                if (gridMediaView.getVisibility() == View.VISIBLE) {
                    gridMediaView.setVisibility(View.GONE);
                }
                rootView.setVisibility(View.VISIBLE);
                FrameLayout flRoot = findViewById(R.id.fl_root);
                flRoot.setVisibility(View.VISIBLE);
                TextView fileTimeText = findViewById(R.id.file_time);
                fileTimeText.setVisibility(View.VISIBLE);
                // fileTime is treated as seconds. For example, 125 gives minute 2 and second 5,
                // each passed through DateUtil.formatTwoDigits and joined with a colon. Zero or a
                // negative value hides the label instead.
                long fileTime = resource.getFileTime();
                if (fileTime <= 0) {
                    fileTimeText.setVisibility(View.GONE);
                } else {
                    int seconds = (int) fileTime;
                    int minute = seconds / 60;
                    int second = seconds % 60;
                    fileTimeText.setText(DateUtil.formatTwoDigits(minute) + ":" + DateUtil.formatTwoDigits(second));
                }
                ImageView ivVideo = findViewById(R.id.iv_video);
                ImageLoader2.getInstance().loadImage(getContext(), ivVideo, ImageUrlUtil.getFullUrl(resource.getFileImagePath(), ServerUrls.FILE_SERVER));
                flRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A paid post with seeMp4 > 0 that the current user neither bought nor
                        // sent plays the first item. Otherwise the second item plays when the list
                        // has more than one entry, and the first item plays when it does not. The
                        // cover always comes from the first item and the title from the post.
                        boolean showPrice = info.getPrice() > 0 && info.getSeeMp4() > 0 && !(info.isBuyFlag()) && info.getSender().getAccountId() != BaseApplication.getInstance().getUserId();
                        String url;
                        if (showPrice) {
                            // 未购买的付费内容只播放第一个资源
                            url = ImageUrlUtil.getFullUrl(resource.getFilePath(), ServerUrls.FILE_SERVER);
                        } else {
                            url = info.getMediaList().size() > 1
                                    ? ImageUrlUtil.getFullUrl(info.getMediaList().get(1).getFilePath(), ServerUrls.FILE_SERVER)
                                    : ImageUrlUtil.getFullUrl(resource.getFilePath(), ServerUrls.FILE_SERVER);
                        }
                        ActivityNavigator.openVideoPlayer(getContext(), ImageUrlUtil.getFullUrl(url, ServerUrls.FILE_SERVER),
                                ImageUrlUtil.getFullUrl(resource.getFileImagePath(), ServerUrls.FILE_SERVER), info.getTitle());
                    }
                });
            } else if (resource.getFileType() == 3) {
                if (rootView.getVisibility() == View.VISIBLE)
                    rootView.setVisibility(View.GONE);
                if (singleMediaView.getVisibility() == View.VISIBLE) {
                    singleMediaView.setVisibility(View.GONE);
                }
                if (gridMediaView.getVisibility() == View.VISIBLE) {
                    gridMediaView.setVisibility(View.GONE);
                }
                audioView.setVisibility(View.VISIBLE);
                SeekBar progressSeek= findViewById(R.id.progress);
                TextView totalText = findViewById(R.id.total);
                // fileTime is in seconds while stringForTime takes milliseconds, hence the factor
                // 1000; for example, 90 becomes 90000.
                totalText.setText(CommonUtil.stringForTime((int) resource.getFileTime() * 1000));
            } else {
                // Any other type, images included, hides only the video and audio sections and
                // leaves whatever bindImageMedia showed.
                if (rootView.getVisibility() == View.VISIBLE)
                    rootView.setVisibility(View.GONE);
                if (audioView.getVisibility() == View.VISIBLE) {
                    audioView.setVisibility(View.GONE);
                }
            }
        } else {
            if (rootView.getVisibility() == View.VISIBLE) {
                rootView.setVisibility(View.GONE);
            }
            if (audioView.getVisibility() == View.VISIBLE) {
                audioView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null post hides the whole card and leaves the cached stub views as they were.
     */
    public void setData(final AldeRioPostInfo info) {
        if (info == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // The stubs are looked up on every call but used only while the matching field is null;
        // after inflation these lookups find nothing.
        ViewStub singleViewStub = findViewById(R.id.singleViewStub);
        ViewStub gridViewStub = findViewById(R.id.recyclerViewStub);
        ViewStub rootViewStub = findViewById(R.id.rootViewStub);
        ViewStub audioViewStub = findViewById(R.id.audioViewStub);
        ViewStub topicViewStub = findViewById(R.id.topicViewStub);
        // 避免重复展开
        if (singleMediaView == null) {
            singleMediaView = singleViewStub.inflate();
        }
        if (gridMediaView == null) {
            gridMediaView = gridViewStub.inflate();
        }
        if (rootView == null) {
            rootView = rootViewStub.inflate();
        }
        if (audioView == null) {
            audioView = audioViewStub.inflate();
        }

        LinearLayout ll_feed = findViewById(R.id.ll_feed);

        // Copies the left margin onto the right, so cardViewGl has equal margins on both sides.
        View cardViewGl = findViewById(R.id.cardViewGl);
        ViewGroup.MarginLayoutParams cardViewLp = (ViewGroup.MarginLayoutParams) cardViewGl.getLayoutParams();
        cardViewLp.rightMargin = cardViewLp.leftMargin;
        cardViewGl.requestLayout();
        TextView titleTxt = findViewById(R.id.titleTxt);
        TextView tv_content = findViewById(R.id.tv_content);
        // Every section starts hidden, so a reused card shows nothing from its previous post, and
        // each branch below turns on only what it fills.
        singleMediaView.setVisibility(View.GONE);
        gridMediaView.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        titleTxt.setVisibility(View.GONE);
        tv_content.setVisibility(View.GONE);
        // A non-empty title returns before content or media are bound, so a titled post shows no
        // media. A non-empty content likewise stops before media.
        String title = info.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(title);
            return;
        }
        String content = info.getContent();
        if (!TextUtils.isEmpty(content)) {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(content);
            return;
        }
        // Order matters here: bindVideoMedia runs last and can hide the image sections that
        // bindImageMedia showed.
        bindImageMedia(info, singleMediaView, gridMediaView, rootView);
        bindVideoMedia(info, singleMediaView, gridMediaView, rootView, audioView);
    }

}
