/*
 * Builds and publishes a "moment" post of text plus either up to nine images or one video, shown
 * in a three-column grid the user can reorder, tap or drag onto a delete strip. The intent's
 * "flag" and "path" values decide whether the grid starts with a passed-in image or a video.
 * Album, camera and crop results come back through onActivityResult and are appended to
 * imageBeans. After every change, refreshImageList re-applies the add-button rule and the
 * ordering. On submit, publishWithMedia uploads local files first, then sendMoment posts the text
 * and the serialized media list and finishes the screen on success.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.google.gson.Gson;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PostGridDragToDeleteAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.DragSwipeCallback;
import com.calnonia.imcache.helper.GridDragCallback;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;
import app.config.ServerUrls;
import listener.DismissListener;
import com.calnonia.util.Logger;
import app.sync.MediaUploader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class OrganizePublishMomentAct extends BasePublishActivity {
    private static final String MOMENT_TAG = OrganizePublishMomentAct.class.getSimpleName();

    private View deleteFrame;
    private ViewGroup picFrame;
    private EditText contentEdit;
    private RecyclerView picRecycler;

    private PostGridDragToDeleteAdapter dragGridAdapter;
    /**
     * Backing list for the grid: real media entries first, followed by at most one addButtonBean
     * that has no path; refreshImageList restores that shape after every change.
     */
    private List<ImageBean> imageBeans = new ArrayList<>();
    /**
     * Set from the intent bundle in readIntentArgs and read once by initContent. It becomes null
     * if the bundle has no "flag" key, a case initContent checks for.
     */
    private String flag = "0";

    private FrameLayout videoFrame;
    private IMPictureParentLayout videoView;
    /**
     * Chosen by initContent from flag: 2 means start from an image passed in the intent, 1 means
     * start from a video path, 0 means no initial media.
     */
    private int contentType;
    private String mediaPath;
    /**
     * Single sentinel entry that renders as the "add" cell; it is recognised by identity in
     * submitMoment and by its empty path elsewhere.
     */
    private ImageBean addButtonBean = new ImageBean();
    private GridDragCallback dragHelper;
    private ItemTouchHelper itemTouchHelper;
    private Comparator<ImageBean> imageComparator;

    private String initialPath;
    /**
     * Sent with the post as its publish type; publishWithMedia recomputes it from seeType on every
     * submit.
     */
    private int momentPublishType = 1;
    /**
     * Duration read from the "fileTime" extra for an initial video and handed to the player when
     * the video frame is tapped.
     */
    private long videoTime = 0;
    private int cameraRequested = 0;
    private ArrayList<MediaResource> mediaResources = new ArrayList<>(); /*已经上传好的媒体资源*/

    @Override
    public int getSelectedType() {
        return 1;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_org_publish_moment;
    }

    @Override
    protected void bindViews(View res) {
        super.bindViews(res);
        deleteFrame = findViewById(R.id.drag_pic_to_delete_frame);
        picFrame = (ViewGroup) findViewById(R.id.pic_frame);
        contentEdit = (EditText) findViewById(R.id.et_content);
        picRecycler = (RecyclerView) findViewById(R.id.rv_img);
        // The list is replaced before setupImageGrid builds the adapter with it, so the adapter
        // receives this instance and not the field's initial one.
        imageBeans = new ArrayList<ImageBean>();
        videoFrame = findView(R.id.fr_video);
        videoView = findView(R.id.iv_video);
        videoFrame.setOnClickListener(this);
        setupImageGrid();
        initContent();
    }

    /**
     * Relies on flag and initialPath having been filled by readIntentArgs. Intent extras not
     * covered by those two values are read directly from getIntent().
     */
    public void initContent() { /*初始化内容，根据不同类型*/
        List<ImageBean> imageBeans = null;
        if (flag != null) {
            if (flag.equals("2") || flag.equals("FLAG_TYPE_GRAPHIC")) {
                contentType = 2;
                // The "list" extra is cast to a list of ImageBean. For the image case, the block
                // below uses only its first element.
                imageBeans = (List<ImageBean>) getIntent().getSerializableExtra("list");
            } else if (flag.equals("FLAG_TYPE_VIDEO")) {
                contentType = 1;
                mediaPath = initialPath;
            } else if (flag.equals("from_myrecord")) {
                contentType = 0;
                String content = getIntent().getStringExtra("content");
            }
        }
        if (contentType == 2) { /*图文内容*/
            // Only the first passed-in image is added. refreshImageList then appends the add
            // button, because one image is below the nine-image limit.
            if (imageBeans.size() > 0) {
                ImageBean bean = imageBeans.get(0);
                this.imageBeans.add(bean);
                refreshImageList();
                updateSubmitState();
                mediaPath = bean.getPath();
                BitmapUtils.ImageSize sizeTemp = BitmapUtils.getImageSize(mediaPath);
                int[] pictureSize = ImMessageImageHelper.computeThumbSize(self,
                        sizeTemp.width, sizeTemp.height, 3);
                int width = pictureSize[0];
                int height = pictureSize[1];
                if (StringUtil.isNotBlank(bean.getPath())) {
                    bean.getPath().endsWith(".gif");
                }
            }
        } else if (contentType == 1) { /*视频内容*/
            // An empty initialPath leaves the grid with just the add button, because nothing is
            // added here.
            if (!TextUtils.isEmpty(mediaPath)) { /*展示视频里的内容*/
                videoTime = getIntent().getLongExtra("fileTime", 0);
                addVideo(mediaPath);
                videoFrame.setVisibility(View.VISIBLE);
                // The thumbnail's on-screen size comes from the first video frame's dimensions
                // scaled by computeThumbSize. It is applied as explicit layout params before the
                // thumbnail URL is loaded.
                Bitmap bitmap = BitmapUtils.getVideoFrame(mediaPath);
                int[] pictureSize = ImMessageImageHelper.computeThumbSize(self,
                        bitmap.getWidth(), bitmap.getHeight(), 3);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = pictureSize[1];
                params.width = pictureSize[0];
                int width = pictureSize[0];
                int height = pictureSize[1];
                videoView.getImPictureView().setLayoutParams(params);
                ImageLoader2 loader = ImageLoader2.getInstance();
                loader.loadImage(self,videoView.getImPictureView(), ImageUrlUtil.getVideoThumbUrl(mediaPath));
            }

        }
    }

    private void setupImageGrid() {
        // Three columns, so nine images fill three full rows.
        picRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        dragGridAdapter = new PostGridDragToDeleteAdapter(self, imageBeans, null, true);
        picRecycler.setNestedScrollingEnabled(false);
        picRecycler.setAdapter(dragGridAdapter);
        dragHelper = new GridDragCallback(dragGridAdapter);
        itemTouchHelper = new ItemTouchHelper(dragHelper);
        itemTouchHelper.attachToRecyclerView(picRecycler);
        // GridDragCallback reports drag events here; the ItemTouchHelper attached above performs
        // the drag itself.
        dragHelper.setListener(new DragSwipeCallback.DragListener() {
            @Override
            public void onDragStarted(int position) {
                // The entry is removed from the list as soon as this callback fires. A full
                // refresh is needed only when the add button may have to come back: at zero
                // entries, or at 8, which follows removing one from a full grid of nine images
                // without a button (9 → 8, then the button is re-added). Otherwise, only the
                // removed row is animated.
                imageBeans.remove(position);
                if (imageBeans.isEmpty() || imageBeans.size() == 8) {
                    refreshImageList();
                    updateSubmitState();
                    return;
                }
                dragGridAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onHoverChanged(boolean flag) {
                // Red while the hover flag is true and gray otherwise, so the strip signals
                // whether releasing now lands on it.
                deleteFrame.setBackgroundResource(flag ? R.color.red : R.color.gray);
            }

            @Override
            public void onDragFinished() {
                deleteFrame.setVisibility(View.GONE);
            }
        });

        dragGridAdapter.enableDragItem(itemTouchHelper);
        dragGridAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // The drag state is reset before the drag starts so that hover results from an
                // earlier drag do not carry over. The strip is made visible in gray first, and
                // hover tracking is turned on only after startDrag.
                dragHelper.resetDragState();
                deleteFrame.setVisibility(View.VISIBLE);
                deleteFrame.setBackgroundResource(R.color.gray);
                itemTouchHelper.startDrag(viewHolder);
                dragHelper.setHoverEnabled(true);
                int[] location = new int[2];
                picFrame.getLocationOnScreen(location);
                Logger.debug(MOMENT_TAG, "DeviceHeight:" + KeyboardUtil.getScreenHeight(self) +
                        ";picDeleteFrame:" + deleteFrame.getHeight()
                        + ";location[0]:" + location[0] + ";location[1]:" + location[1]);
                // The strip is shifted down by the screen height minus the grid frame's top on
                // screen minus the strip height. Example: a 2000 px screen, the frame at y = 600
                // and a 150 px strip give a shift of 1250 px.
                deleteFrame.setTranslationY(KeyboardUtil.getScreenHeight(self) - location[1] - deleteFrame.getHeight());
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            }
        });

        dragGridAdapter.setItemClickListener(new PostGridDragToDeleteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The resource list skips entries without a path. Because the add button is sorted
                // last, grid positions of real items match indexes here, and a position at or past
                // the end is the add cell.
                ArrayList<MediaResource> mediaResources = buildMediaResources();
                if (mediaResources == null || mediaResources.isEmpty() || position >= mediaResources.size()) {
                    showPickMenu();
                    return;
                }
                MediaResource resource = mediaResources.get(position);
                if (TextUtils.isEmpty(resource.getFilePath())) {
                    showPickMenu();
                    return;
                }
                // File type 4 is a video and opens the full-screen player. Any other type opens
                // the gallery over all current resources at the tapped index.
                if (resource.getFileType() == 4) {
                    ActivityNavigator.openMediaPlayerFull(self, -1, -1, ImageUrlUtil.getMediaUrl(resource.getFilePath())
                            , ImageUrlUtil.getMediaUrl(resource.getFilePath()), null, "", false, resource.getFileTime(), false, false, -1);
                } else {
                    ActivityNavigator.openGalleryDefault(self, mediaResources, position, TouchGalleryActivity.TYPE_MANAGE);
                }
            }
        });

        dragGridAdapter.setDeleteListener(new PostGridDragToDeleteAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // The list is refreshed before the removal is notified, so the add button rule is
                // applied to the list the adapter sees.
                imageBeans.remove(position);
                refreshImageList();
                dragGridAdapter.notifyItemRemoved(position);
                updateSubmitState();
            }
        });
        refreshImageList();
        updateSubmitState();
    }

    /**
     * Adds the video to the grid. Mime type 2 marks the entry as a video. This caps the grid at
     * one item and makes it upload as file type 4.
     */
    private void addVideo(String path) {
        ImageBean bean = new ImageBean();
        bean.setMimeType(2);
        bean.setPath(path);
        this.imageBeans.add(bean);
        refreshImageList();
        updateSubmitState();
    }

    /**
     * The limit comes from the first entry that has a path: mime type 1 allows nine entries, and
     * anything else allows one. Example: one video gives a limit of 1, so no add cell is shown;
     * three images without a button give 3 < 9, so the button is appended.
     */
    private void refreshImageList() {
        if (!imageBeans.isEmpty()) { /*重置添加图片按钮*/
            int maxSize = 9;
            for (int i = 0; i < imageBeans.size(); i++) {
                if (!TextUtils.isEmpty(imageBeans.get(i).getPath())) {
                    if (imageBeans.get(i).getMimeType() == 1) {
                        maxSize = 9;
                        break;
                    } else {
                        maxSize = 1;
                        break;
                    }
                }
            }
            // When new items push the list past the limit, the button is dropped. Example: 8
            // images plus the button, then 2 picked, gives 11 entries; the button is removed,
            // leaving 10.
            if (imageBeans.contains(addButtonBean) && imageBeans.size() > maxSize) {
                imageBeans.remove(addButtonBean);
            } else if ((imageBeans.contains(addButtonBean) || imageBeans.size() < maxSize) && !imageBeans.contains(addButtonBean)) {
                imageBeans.add(addButtonBean);
            }
        } else {
            // An empty list still shows the add cell, so the user can always pick media.
            imageBeans.add(addButtonBean);
        }
        if (imageComparator == null) {
            imageComparator = new Comparator<ImageBean>() {
                @Override
                public int compare(ImageBean first, ImageBean second) {
                    // An entry with an empty path compares as greater than the other entry, and an
                    // entry with a path compares as smaller than one without. Collections.sort is
                    // stable, so entries with paths keep their relative order and the path-less
                    // add button moves to the end.
                    if (TextUtils.isEmpty(first.getPath())) {
                        return 1;
                    } else if (TextUtils.isEmpty(second.getPath())) {
                        return -1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(imageBeans, imageComparator);
        dragGridAdapter.notifyDataSetChanged();
    }

    private void updateSubmitState() {
        String content = contentEdit.getText().toString().trim();
        TextUtils.isEmpty(content);
        for (int i = 0; i < imageBeans.size(); i++) {
            ImageBean bean = imageBeans.get(i);
            if (!TextUtils.isEmpty(bean.getPath()) && bean.getMimeType() == 1) {/*图片消息*/
                break;
            } else if (!TextUtils.isEmpty(bean.getPath()) && bean.getMimeType() == 2) { /*视频消息*/
                break;
            }
        }
    }

    @Override
    protected void initTopbar(View res) {
        super.initTopbar(res);
        topbar.setTitle(getPublishButtonText());
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View res) {
                submitMoment();
            }

            @Override
            public void onLeftClick(View res) {
                finish();
            }

            @Override
            public void onTitleClick(View res) {
            }
        });
    }

    /**
     * Text is required. The media list check runs on the raw list, which still contains the add
     * button; the button is filtered out only afterwards.
     */
    private void submitMoment() {
        String strContent = contentEdit.getText().toString();
        if (StringUtil.isBlank(strContent)) {
            ToastUtil.show("此刻你想说些什么!");
            return;
        }
        if (imageBeans == null || imageBeans.size() == 0) {
            ToastUtil.show("请选择要发布的图片!");
            return;
        }
        KeyboardUtil.hideKeyboard(self, contentEdit);
        showLoading();
        // The add button is excluded by identity, not by path, so only real entries reach the
        // upload step.
        List<ImageBean> beans = new ArrayList<>();
        for (int i = 0; i < imageBeans.size(); i++) {
            if (imageBeans.get(i) != addButtonBean) {
                beans.add(imageBeans.get(i));
            }
        }
        publishWithMedia(strContent, beans);
    }

    /**
     * Counts real entries, treating a last entry without a path as the add button. Example: four
     * photos plus the button give 5 - 1 = 4, so the album picker is then asked for 9 - 4 = 5 more.
     */
    private int getPictureCount() {
        int count = 0;
        if (imageBeans != null && !imageBeans.isEmpty()) {
            count = imageBeans.size();
            if (TextUtils.isEmpty(imageBeans.get(imageBeans.size() - 1).getPath())) {
                count -= 1;
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 7015 without data is handled before the result code is checked.
        // The grid is shown again and refreshed, with no new item added.
        if (data == null && requestCode == 7015) {
            picRecycler.setVisibility(View.VISIBLE);
            refreshImageList();
            updateSubmitState();
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188: /*相册选择结果*/
                    // Each picked item keeps its real size and library mime type. The compressed
                    // path is used when the picker produced one, and the original path otherwise.
                    List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                    List<ImageBean> imageBeans = new ArrayList<>();
                    for (int i = 0; i < mediaList.size(); i++) {
                        ImageBean bean = new ImageBean();
                        bean.setRealWidth(mediaList.get(i).getWidth());
                        bean.setRealHeight(mediaList.get(i).getHeight());
                        bean.setMimeType(PictureMimeType.getMimeType(mediaList.get(i).getMimeType()));
                        if (mediaList.get(i).getCompressPath() != null) {
                            bean.setPath(mediaList.get(i).getCompressPath());
                        } else {
                            bean.setPath(mediaList.get(i).getPath());
                        }
                        imageBeans.add(bean);
                    }
                    // New items are appended after the add button. The following refresh sorts the
                    // button back to the end or drops it if the limit is now exceeded.
                    this.imageBeans.addAll(imageBeans);
                    refreshImageList();
                    updateSubmitState();
                    break;
                case 7012:
                    // Result of the crop started from case 7015. The cropped file is added to the
                    // grid as a JPEG image.
                    String cutoutPath = UCrop.getOutput(data).getPath();
                    if (StringUtil.isNotBlank(cutoutPath)) {/*照相机裁切后的路径*/
                        Logger.error(MOMENT_TAG, "照相机: " + cutoutPath);
                        ImageBean bean = new ImageBean();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decoding with inJustDecodeBounds fills only outWidth and outHeight
                        // without loading pixels, which is enough to record the real size.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(cutoutPath, options);
                        bean.setRealWidth(options.outWidth);
                        bean.setRealHeight(options.outHeight);
                        bean.setMimeType(PictureMimeType.getMimeType("image/jpeg"));
                        bean.setPath(cutoutPath);
                        this.imageBeans.add(bean);
                        refreshImageList();
                        updateSubmitState();
                    }
                    break;
                case 7015:
                    if (data != null) {
                        // The photo path is taken from "back_with_photo", or from
                        // "back_with_token_photo" when the first is blank.
                        String photoPath = data.getStringExtra("back_with_photo");
                        if (StringUtil.isBlank(photoPath)) {
                            photoPath = data.getStringExtra("back_with_token_photo");
                        }
                        if (StringUtil.isNotBlank(photoPath)) {
                            // The photo is not added here. It is sent to cropping, and the cropped
                            // file returns as request 7012.
                            AppSingleton.getInstance().startCrop(self,
                                    photoPath, 7012);
                        } else {
                            Logger.info(self, "拍照错误，请重试");
                        }
                    }
                    break;
                case 10003: /*照相机*/
                    String videoPath = data.getStringExtra("RETURN_KEY_VIDEO");
                    String picPath = data.getStringExtra("RETURN_KEY_PIC");
                    // When the camera returns both a picture and a video path, the picture wins
                    // and the video is ignored.
                    if (!TextUtils.isEmpty(picPath)) { /*照相机录拍*/
                        ImageBean bean = new ImageBean();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(picPath, options);
                        bean.setRealWidth(options.outWidth);
                        bean.setRealHeight(options.outHeight);
                        bean.setMimeType(PictureMimeType.getMimeType("image/jpeg"));
                        bean.setPath(picPath);
                        this.imageBeans.add(bean);
                        refreshImageList();
                        updateSubmitState();
                    } else if (!TextUtils.isEmpty(videoPath)) {
                        addVideo(videoPath);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The video frame plays mediaPath resolved against the server domain, using the duration
        // stored in videoTime.
        if (view.getId() == R.id.fr_video) {
            ActivityNavigator.openMediaPlayerWithSilence(self, -1, -1, ImageUrlUtil.getFullUrl(mediaPath
                    , ServerUrls.domainUrl), ImageUrlUtil.getFullUrl(mediaPath, ServerUrls.domainUrl), null, "", false, videoTime, true, -1);
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // A null bundle leaves flag at "0" and initialPath unset, and initContent then adds no
        // initial media.
        if (bundle != null) {
            flag = bundle.getString("flag");
            initialPath = bundle.getString("path");
        }
    }

    private void showPickMenu() { /*显示按钮*/
        final String menus[] = new String[]{"从手机相册选择", "拍一张"};
        ListMenuDialog menuDialog = new ListMenuDialog(self, menus);
        menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter baseAdapter, int position) {
                switch (position) {
                    case 0:
                        // The album picker is limited to the free slots out of nine, counted
                        // without the add button.
                        PhotoPicker.getInstance().pickPhotos(self, 9 - getPictureCount());
                        break;
                    case 1:
                        // The camera opens only after the permission result arrives in
                        // onPermissionsResult.
                        requestPermissions(IPermissionEnum.PERMISSION.CAMERA);
                        break;
                    default:
                        break;
                }
            }
        });
        menuDialog.show();
    }

    /**
     * momentPublishType is 1 only for seeType 3. mediaResources is cleared first, so a repeated
     * submit does not send items twice.
     */
    private void publishWithMedia(String argTxt, List<ImageBean> urls) {
        // The two branches differ only in the value of momentPublishType; the javadoc above covers
        // which seeType gives which.
        if (seeType == 3) {
            momentPublishType = 1;
        } else {
            momentPublishType = 0;
        }

        ArrayList<MediaResource> uploadResource = new ArrayList<>();
        // type is overwritten for each entry, so after the loop it reflects the last entry. A grid
        // holding a single video, as refreshImageList allows, ends with 2.
        int type = 1;
        ArrayList<String> localMediaPaths = new ArrayList<>();
        if (urls.size() > 0) {
            mediaResources.clear();
            for (int i = 0; i < urls.size(); i++) {
                final ImageBean imgBean = urls.get(i);
                MediaResource resource = new MediaResource();
                resource.setFilePath(imgBean.getPath());
                // A path ending in ".gif" is checked before the mime type, so a GIF gets type 2
                // even if its mime type is 2. An entry without a path is treated as a plain image.
                if (StringUtil.isNotBlank(imgBean.getPath())) {
                    if (imgBean.getPath().endsWith(".gif")) {
                        resource.setFileType(2);
                    } else if (imgBean.getMimeType() == 2) {
                        resource.setFileType(4);
                    } else {
                        resource.setFileType(1);
                    }
                } else {
                    resource.setFileType(1);
                }

                resource.setContent(imgBean.getContent());
                resource.setImageSize(imgBean.getRealWidth() + "," + imgBean.getRealHeight());
                if (resource.getFileType() == 4) { /*视频*/
                    type = 2;
                    localMediaPaths.add(imgBean.getPath());
                    uploadResource.add(resource);
                } else { /*图片*/
                    type = 1;
                    // Local images are queued for upload. Remote ones already have a server path
                    // and go straight into mediaResources.
                    if (ImageUrlUtil.isLocalPath(resource.getFilePath())) {
                        uploadResource.add(resource);
                    } else {
                        mediaResources.add(resource);
                    }
                }
            }
            // Videos go through MediaUploadHandler with only their local paths. Images go through
            // MediaUploader with the queued resources and two upload paths.
            if (type == 2) {
                MediaUploadHandler uploadHandler = new MediaUploadHandler(self);
                uploadHandler.setCallback(new MediaUploadHandler.UploadCallback() {
                    @Override
                    public void onFailure() {
                        showError("上传失败");
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess(ArrayList<MediaResource> list) {
                        // The uploaded resources are appended after any remote images already
                        // collected, and the combined list is serialized with Gson as the media
                        // argument. An empty or null result is reported as an upload failure.
                        if (list != null && list.size() > 0) {
                            if (mediaResources != null) {
                                Gson gson = new Gson();
                                mediaResources.addAll(list);
                                String result = gson.toJson(mediaResources);
                                publishMoment(argTxt, result, seeType, momentPublishType);
                            }
                        } else {
                            showError("上传失败");
                        }
                    }
                });
                uploadHandler.uploadVideos(localMediaPaths);
            } else if (type == 1) {
                MediaUploader mediaUploader = new MediaUploader();
                mediaUploader.setMediaCallback(new MediaUploader.UploadCallback() {
                    @Override
                    public void onFailure() {
                        showError("上传失败");
                    }

                    @Override
                    public void onSuccess(ArrayList<MediaResource> uploadedResources) {
                        // Unlike the video path, an empty but non-null list still publishes,
                        // sending only the resources already collected.
                        if (uploadedResources != null && mediaResources != null) {
                            Gson gson = new Gson();
                            mediaResources.addAll(uploadedResources);
                            String result = gson.toJson(mediaResources);
                            publishMoment(argTxt, result, seeType, momentPublishType);
                        }
                    }

                    @Override
                    public void onProgress() {

                    }
                });
                mediaUploader.uploadMediaFiles(ImageUrlUtil.getUploadPath(1, 2, 0), ImageUrlUtil.getUploadPath(1, 1, 0), uploadResource);
            }
        } else {
            // With no media entries, mediaResources is not cleared, so its current contents are
            // serialized. On a first submit, that is an empty list, sent as "[]".
            Gson gson = new Gson();
            String result = gson.toJson(mediaResources);
            publishMoment(argTxt, result, seeType, momentPublishType);
        }
    }

    /**
     * ConId and parConId are passed as empty strings, so when seePrivacy is not 1, 2 or 3, both
     * IDs sent are empty.
     */
    private void publishMoment(String argTxt, String argMedia, int seeType, int momentPublishType) {
        sendMoment(argTxt, argMedia, seeType, momentPublishType, "", "");
    }

    /**
     * The IDs depend on seePrivacy. With 1, the organization is the target. With 2, the
     * organization is the parent. With 3, both IDs come from the generated home lists. Any other
     * value passes ConId and parConId through unchanged.
     */
    private void sendMoment(String argTxt, String argMedia, int seeType, int momentPublishType, String ConId, String parConId) {
        String convertId = ConId;
        String parentConvertId = parConId;
        if (seePrivacy == 1) {
            convertId = String.valueOf(organizationId);
            parentConvertId = "";
        } else if (seePrivacy == 2) {
            convertId = "";
            parentConvertId = String.valueOf(organizationId);
        } else if (seePrivacy == 3) {
            convertId = generatePubHomeIds();
            parentConvertId = generateParentHomeIds();
        }
        AldeRioApi.publishMoment("", argTxt, "", 0L,
                1, latitude, longitude, locationTitle, locationName
                , argMedia, discussType, 2, seeType, momentPublishType, getHint(), getSubHint(), ""
                , "", publishType, organizationId, convertId, parentConvertId, 1, pendingType, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        // Only a failed request; a refusal by the server goes to onError below.
                        showError(getString(R.string.net_error));
                    }

                    @Override
                    public void onFailure(Object tag, String errorMsg) {

                    }

                    @Override
                    public void onError(Object tag, String errno, String errmsg) {
                        // The check requires "sensitiveList" after the first character of errmsg.
                        // When SensitiveWordChecker.check returns true, pendingType is set to 1
                        // and no error is shown; any other error shows errno.
                        if (errmsg.indexOf("sensitiveList") > 0) {
                            if (SensitiveWordChecker.check(self, errmsg)) {
                                pendingType = 1;
                            }
                        } else {
                            showError(errno);
                        }
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject resp) {
                        // optInt yields 0 when "addActiveScore" is absent, so the score popup
                        // appears only for a positive value.
                        int addScore = resp.optInt("addActiveScore");
                        if (addScore > 0) {
                            WidgetUtil.showFloatIntegralView(self, addScore);
                        }
                        // The list-update intent is posted on the event bus before finish. This
                        // runs only after the success message is dismissed, not when the response
                        // arrives.
                        showSuccessWithCallback("发布成功", new DismissListener() {
                            @Override
                            public void onDismiss() {
                                eventBus.post(new Intent("com.calnonia.help.action.INTENT_ACTION_UPDATE_DATA_LIST"));
                                finish();
                            }
                        });
                    }
                });
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // The camera opens only when every requested permission was granted and cameraRequested is
        // still 0.
        if (hasAllPermissions(grantResults) && cameraRequested == 0) {
            // The camera gets 2 when the grid has exactly one entry and 0 otherwise. Its result
            // returns as request 10003.
            int flag = (imageBeans.size() == 1) ? 2 : 0;
            ActivityNavigator.openCamera(self, flag, 10003);
        }
        return super.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns null for an empty list. Otherwise, it returns one resource per entry that has a
     * path, so the add button is skipped. The GIF check lowercases the path, and size is stored as
     * "width,height".
     */
    private ArrayList<MediaResource> buildMediaResources() {
        if (imageBeans == null || imageBeans.size() == 0) {
            return null;
        }
        ArrayList<MediaResource> mediaList = new ArrayList<>();
        int mediaListSize = imageBeans.size();
        for (int i = 0; i < mediaListSize; i++) {
            MediaResource mediaResource = new MediaResource();
            mediaResource.setFilePath(imageBeans.get(i).getPath());
            if (StringUtil.isNotBlank(imageBeans.get(i).getPath())) {
                if (imageBeans.get(i).getPath().toLowerCase().endsWith(".gif")) {
                    mediaResource.setFileType(2);
                } else {
                    if (imageBeans.get(i).getMimeType() == 2) {
                        mediaResource.setFileType(4);
                    } else {
                        mediaResource.setFileType(1);
                    }
                }
                mediaResource.setImageSize(imageBeans.get(i).getRealWidth() + "," + imageBeans.get(i).getRealHeight());
                mediaList.add(mediaResource);
            }
        }
        return mediaList;
    }
}
