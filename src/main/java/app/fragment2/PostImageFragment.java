/*
 * Runs the media step of a post editor: a three-column grid of picked images, or one video, that
 * ends in an empty-path placeholder cell which opens the picker when tapped. Picker and camera
 * results, deletions and drags all change the shared imageBeans list and then call refreshView.
 * That call adds or drops the placeholder, sorts it to the end and lights or grays the publish
 * button. When isInputValid passes, submitMedia uploads local images first and then videos. It
 * collects the results in the mediaResources field and sends them as JSON to noteElement and
 * mediaListener.
 */
package app.fragment2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.config.ServerUrls;
import com.calnonia.util.ToastUtil;
import app.sync.MediaUploader;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.google.gson.Gson;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.DragSwipeCallback;
import com.calnonia.imcache.helper.GridDragCallback;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.ismpbc.activity.note.NoteElement;
import com.calnonia.ismpbc.adapter.PostGridDragToDeleteAdapter;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.StringUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import note.publish.PublishFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements View.OnClickListener only for taps on the video preview frame, which is wired in
 * initViews.
 */
public class PostImageFragment extends PublishFragment implements View.OnClickListener {
    private static final String TAG = PostImageFragment.class.getSimpleName();
    private View deleteFrame;
    private ViewGroup picFrame;
    private ItemTouchHelper itemTouchHelper;
    private GridDragCallback dragHelper;
    public RecyclerView recyclerView;
    private PostGridDragToDeleteAdapter adapter;
    private FrameLayout videoFrame;
    private Context context;
    /**
     * Holds the picked media plus, while there is room, the placeholder bean. initViews replaces
     * this instance before the adapter is built, so every later change must go through this same
     * list and be followed by an adapter notify.
     */
    private List<ImageBean> imageBeans = new ArrayList<>();
    private IMPictureParentLayout videoView;
    private String currentPath;
    private String videoPath;
    /**
     * With the default "0", loadInitialData matches none of its source branches, sourceType stays
     * 0 and nothing is preloaded.
     */
    private String sourceFlag = "0";
    private int sourceType;
    /**
     * Created lazily on the first updateImageList call and reused for every later sort.
     */
    private Comparator<ImageBean> pathComparator;
    /**
     * Upper bound on grid entries: 9, or 1 when initArguments sees selection mode 1.
     */
    private int maxCount = 9;
    public ImageBean placeholderBean = new ImageBean(); // 占位图，路径为空，排序后位于末尾
    /**
     * Video length read from the "fileTime" intent extra in loadInitialData and handed to the
     * media player in onClick.
     */
    private long fileTime = 0;
    private NoteElement noteElement;
    /**
     * 1 means single selection and 2, the default, means multiple selection; it drives maxCount,
     * the picker call and the hint text.
     */
    private int selectionMode = 2;
    /**
     * An empty value shows the album/camera dialog; "DIRECTLY_SELECT_MEDIA" or
     * "DIRECTLY_SELECT_CAMERA" skip it.
     */
    private String directSelectMode = "";
    /**
     * Output of submitMedia: already-remote images plus each upload result. This field is distinct
     * from the local list of the same name inside submitMedia.
     */
    private ArrayList<MediaResource> mediaResources = new ArrayList<MediaResource>();


    /**
     * Upload callbacks send message 6 here so the failure toast is shown from this handler's
     * looper. Returning false lets normal Handler dispatch go on.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 6) {
                showToastText("发送失败,请稍后再试!");
            }
            return false;
        }
    });
    // 更新图片列表
    private void updateImageList() {
        // An empty list gets only the placeholder, so the grid always shows at least the add cell.
        if (imageBeans.isEmpty()) {
            imageBeans.add(placeholderBean);
        } else {
            // The limit starts at maxCount. The first entry that has a path sets it: an image
            // (mime type 1) keeps maxCount, and anything else, such as a video, caps it at 1.
            int maxImg = maxCount;
            for (int i = 0; i < imageBeans.size(); i++) {
                // 以第一个有路径的条目决定上限：图片为maxCount，视频为1
                if (!TextUtils.isEmpty(imageBeans.get(i).getPath())) {
                    maxImg = (imageBeans.get(i).getMimeType() == 1) ? maxCount
                            : 1;
                    break;
                }
            }
            // Example with maxCount 9: nine images plus the placeholder make 10 > 9, so the
            // placeholder is removed. After a delete leaves 8 images and no placeholder, 8 < 9
            // adds it back. With one video, [video, placeholder] is 2 > 1, so the placeholder
            // goes.
            if (imageBeans.contains(placeholderBean) && imageBeans.size() > maxImg) {
                imageBeans.remove(placeholderBean);
            } else if (!imageBeans.contains(placeholderBean) && imageBeans.size() < maxImg) {
                imageBeans.add(placeholderBean);
            }
        }
        // Empty paths sort after non-empty ones and pathed entries compare equal. Collections.sort
        // is stable, so picked items keep their order and only the placeholder moves to the end.
        if (pathComparator == null) {
            pathComparator = new Comparator<ImageBean>() {
                @Override
                public int compare(ImageBean b1, ImageBean b2) {
                    if (TextUtils.isEmpty(b1.getPath())) {
                        return 1;
                    } else {
                        if (TextUtils.isEmpty(b2.getPath())) {
                            return -1;
                        }
                        return 0;
                    }
                }
            };
        }
        Collections.sort(imageBeans, pathComparator);
        // The adapter is still null when this runs before initRecyclerView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 更新发布按钮状态
    private void updatePublishButton() {
        // Scans for the first entry with a path and mime type 1 (image) or 2 (video). Either one
        // lights the button. A pathed entry with any other mime type is skipped, so the button
        // stays gray if only such entries exist.
        boolean ballTextNull = true;
        boolean hasVideo = false;
        for (int i = 0; i < imageBeans.size(); i++) {
            ImageBean dvo = imageBeans.get(i);
            if (!TextUtils.isEmpty(dvo.getPath()) && dvo.getMimeType() == 1) {
                ballTextNull = false;
                break;
            } else if (!TextUtils.isEmpty(dvo.getPath()) && dvo.getMimeType() == 2) {
                ballTextNull = false;
                hasVideo = true;
                break;
            }
        }
        if (ballTextNull && !hasVideo) {
            if (stateListener != null) {
                stateListener.onStateChanged(this, "UPDATE_PUBLISH_BUTTON_GRAY");
            }
        } else {
            if (stateListener != null) {
                stateListener.onStateChanged(this, "UPDATE_PUBLISH_BUTTON_LIGHT");
            }
        }
    }

    // 获取已添加图片个数
    private int getImageCount() {
        // Relies on the placeholder sorting last. [a, b, placeholder] gives 2, and nine images
        // with the placeholder trimmed give 9.
        if (imageBeans == null || imageBeans.isEmpty()) {
            return 0;
        } else if (!TextUtils.isEmpty(imageBeans.get(imageBeans.size() - 1).getPath())) {
            return imageBeans.size();
        } else {
            return imageBeans.size() - 1;
        }
    }

    private void initRecyclerView() {
        // Three columns, so a full set of nine fills a 3×3 grid.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new PostGridDragToDeleteAdapter(context, imageBeans, null, true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // DeleteRectDragHelper supplies the screen area that counts as the delete zone. The
        // ItemTouchHelper built on it performs the actual drag.
        dragHelper = new DeleteRectDragHelper(adapter);
        itemTouchHelper = new ItemTouchHelper(dragHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        dragHelper.setListener(new DragSwipeCallback.DragListener() {
                                   @Override
                                   public void onDragStarted(int position) {
                                       // Removes the entry at the reported position. A full
                                       // refresh is needed only when the list becomes empty or
                                       // falls to maxCount - 1, because then the placeholder must
                                       // come back. Example: nine images, remove one, size 8 →
                                       // refreshView re-adds and sorts it. Otherwise only the
                                       // removal is animated and the publish button is not
                                       // recomputed.
                                       imageBeans.remove(position);
                                       if (imageBeans.isEmpty() || imageBeans.size() == maxCount - 1) {
                                           refreshView();
                                       } else {
                                           adapter.notifyItemRemoved(position);
                                       }
                                   }

                                   @Override
                                   public void onDragFinished() {
                                       // Hides the delete strip that onItemDragStart showed.
                                       deleteFrame.setVisibility(View.GONE);
                                   }

                                   @Override
                                   public void onHoverChanged(boolean hover) {
                                       // Red while the dragged cell hovers over the delete area,
                                       // gray otherwise.
                                       if (hover) {
                                           deleteFrame.setBackgroundResource(R.color.red);
                                       } else {
                                           deleteFrame.setBackgroundResource(R.color.gray);
                                       }
                                   }
                               }

        );
        adapter.enableDragItem(itemTouchHelper);
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // Resets the helper's drag state before showing the gray delete strip and starting
                // the drag, then enables hover tracking so onHoverChanged fires.
                dragHelper.resetDragState();
                deleteFrame.setVisibility(View.VISIBLE);
                deleteFrame.setBackgroundResource(R.color.gray);
                itemTouchHelper.startDrag(viewHolder);
                dragHelper.setHoverEnabled(true);
                int[] location = new int[2];
                picFrame.getLocationOnScreen(location);
                ToastUtil.d(TAG, "DeviceHeight:" + KeyboardUtil.getScreenHeight(context)
                        + ";picDeleteFrame:" + deleteFrame.getHeight()
                        + ";location[0]:" + location[0]
                        + ";location[1]:" + location[1]
                        + ";location[1] - picDeleteFrame.height:" + (location[1] - deleteFrame.getHeight())
                );
                // The 10-pixel offset matches the fixed top of 10 used in computeDeleteRect, so
                // the visible strip and the hit area line up.
                deleteFrame.setTranslationY(10);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int pos, RecyclerView.ViewHolder viewHolder1, int pos2) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            }


        });

        adapter.setItemClickListener(new PostGridDragToDeleteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // buildMediaResources skips empty paths, so with the placeholder sorted last its
                // indices match grid positions. Example: [a, b, placeholder] gives two resources,
                // and tapping position 2 hits the size check and opens the picker.
                ArrayList<MediaResource> mediaResources = buildMediaResources();
                if (mediaResources == null || mediaResources.isEmpty() || position >= mediaResources.size()) {
                    openPicker();
                } else {
                    MediaResource mediaResource = mediaResources.get(position);
                    if (TextUtils.isEmpty(mediaResource.getFilePath())) {//占位图
                        openPicker();
                    } else {//打开预览
                        // File type 4 is the video case set in buildMediaResources and plays full
                        // screen. Every other type opens the gallery on the whole list at the
                        // tapped index.
                        if (mediaResource.getFileType() == 4) {
                            ActivityNavigator.openMediaPlayerFull(context, -1, -1,
                                    ImageUrlUtil.getMediaUrl(mediaResource.getFilePath()),
                                    ImageUrlUtil.getMediaUrl(mediaResource.getFilePath()), null, "", false,
                                    mediaResource.getFileTime(), false, false, -1);
                        } else {
                            ActivityNavigator.openGalleryDefault(context, mediaResources, position, TouchGalleryActivity.TYPE_MANAGE);
                        }

                    }
                }
            }
        });

        adapter.setDeleteListener(new PostGridDragToDeleteAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // updateImageList fixes up the placeholder and sort and calls notifyDataSetChanged
                // itself. The removal notice and button update then follow.
                imageBeans.remove(position);
                updateImageList();
                adapter.notifyItemRemoved(position);
                updatePublishButton();
            }
        });
        // The first refresh turns the empty list into a lone placeholder and grays the publish
        // button.
        refreshView();
    }

    private void openPicker() {
        // In multi-select mode the picker is limited to the free slots: maxCount 9 with three
        // picked gives 9 - 3 = 6.
        if (directSelectMode.equals("DIRECTLY_SELECT_MEDIA")) {
            if (selectionMode == 2) {
                PhotoPicker.getInstance().selectMultiple(getActivity(), maxCount
                        - getImageCount());
            } else {
                PhotoPicker.getInstance().selectSingle(getActivity());
            }
        } else if (directSelectMode.equals("DIRECTLY_SELECT_CAMERA")) {
            // The camera opens only after the permission result arrives in onPermissionsResult.
            requestPermissionsDefault(IPermissionEnum.PERMISSION.CAMERA);
        } else {
            // Menu index 0 picks from the album and index 1 takes a photo. The switch below relies
            // on this order.
            String[] array = new String[]{"从手机相册选择",
                    "拍一张"};
            ListMenuDialog selDialog = new ListMenuDialog(context, array);
            selDialog
                    .setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {

                        @Override
                        public void onItemSelected(BaseAdapter adapter, int position) {
                            switch (position) {
                                case 0:
                                    if (selectionMode == 2) {
                                        PhotoPicker.getInstance().selectMultiple(getActivity(), maxCount
                                                - getImageCount());
                                    } else {
                                        PhotoPicker.getInstance().selectSingle(getActivity());
                                    }

                                    break;
                                case 1:
                                    requestPermissionsDefault(IPermissionEnum.PERMISSION.CAMERA);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            selDialog.showAtBottom();
        }
    }

    /**
     * Returns null for an empty list, and the caller treats that like a placeholder tap. Entries
     * with empty paths are never added.
     */
    private ArrayList<MediaResource> buildMediaResources() {
        if (imageBeans == null || imageBeans.size() == 0) {
            return null;
        }
        ArrayList<MediaResource> ms = new ArrayList<MediaResource>();
        for (int i = 0; i < imageBeans.size(); i++) {
            MediaResource mediaResource = new MediaResource();
            mediaResource.setFilePath(imageBeans.get(i).getPath());
            if (StringUtil.isNotEmpty(imageBeans.get(i).getPath())) {
                // The path is lowercased, so ".GIF" also maps to type 2. Mime type 2 maps to 4 and
                // everything else to 1.
                if (imageBeans.get(i).getPath().toLowerCase().endsWith(".gif")) {
                    mediaResource.setFileType(2);
                } else if (imageBeans.get(i).getMimeType() == 2) {
                    mediaResource.setFileType(4);
                } else {
                    mediaResource.setFileType(1);
                }
                // The size is sent as "width,height", for example "1080,1920".
                mediaResource.setImageSize(imageBeans.get(i).getRealWidth() + "," + imageBeans.get(i)
                        .getRealHeight());
                ms.add(mediaResource);
            }
        }
        return ms;
    }

    /**
     * The list is settled first so the button state is computed from the final contents.
     */
    public void refreshView() {
        updateImageList();
        updatePublishButton();
    }

    //加载初始数据
    public void loadInitialData() {
        List list = null;
        // The flag picks sourceType: "2" or "FLAG_TYPE_GRAPHIC" gives 2 and reads the serialized
        // "list" extra, "FLAG_TYPE_VIDEO" gives 1 and uses videoPath, and "from_myrecord" gives 0.
        if (sourceFlag != null) {
            if (sourceFlag.equals("2") || sourceFlag.equals("FLAG_TYPE_GRAPHIC")) {
                sourceType = 2;
                list = (List<ImageBean>) getActivity()
                        .getIntent().getSerializableExtra("list");
            } else if (sourceFlag.equals("FLAG_TYPE_VIDEO")) {
                sourceType = 1;
                currentPath = videoPath;
            } else if (sourceFlag.equals("from_myrecord")) {
                sourceType = 0;
                String res = getActivity().getIntent().getStringExtra("content");
            }
        }
        // For type 2, only the first bean of the incoming list is added to the grid, and its size
        // is read to compute a thumbnail size.
        if (sourceType == 2) {
            if (list.size() > 0) {
                ImageBean imageBean = (ImageBean) list.get(0);
                imageBeans.add(imageBean);
                currentPath = imageBean.getPath();
                BitmapUtils.ImageSize imageSize = BitmapUtils.getImageSize(currentPath);
                int[] size = ImMessageImageHelper.computeThumbSize(
                        context, imageSize.width, imageSize.height, 3);
                int thumbWidth = size[0];
                int thumbHeight = size[1];
                if (StringUtil.isNotEmpty(imageBean.getPath())) {
                    if (imageBean.getPath().endsWith(".gif")) {
                    } else {
                    }
                }
            }
        } else if (sourceType == 1) {
            // For a video, the separate video frame is shown. Its preview is sized from one
            // decoded frame through computeThumbSize, where index 0 is width and index 1 is
            // height, and then loaded from the thumbnail URL.
            if (!TextUtils.isEmpty(currentPath)) {
                fileTime = getActivity().getIntent().getLongExtra(
                        "fileTime", 0);
                videoFrame.setVisibility(View.VISIBLE);
                Bitmap bitmap = BitmapUtils.getVideoFrame(currentPath);
                int[] sz = ImMessageImageHelper.computeThumbSize(context, bitmap.getWidth(), bitmap.getHeight(),
                        3);
                LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.height = sz[1];
                params.width = sz[0];
                int thumbWidth = sz[0];
                int thumbHeight = sz[1];
                videoView.getImPictureView().setLayoutParams(params);
                ImageLoader2.getInstance().loadImage(context, videoView.getImPictureView(), ImageUrlUtil.getThumbnailUrl(currentPath));
            }
        }
    }

    /**
     * Returns the live list including the placeholder. Callers that add to it must call
     * refreshView afterwards.
     */
    public List<ImageBean> getImageBeans() {
        return imageBeans;
    }

    /** The picked images and videos, without the add-cell placeholder. */
    public List<ImageBean> getSelectedImages() {
        List<ImageBean> selected = new ArrayList<ImageBean>();
        for (ImageBean bean : imageBeans) {
            // Compares by identity, so only the shared placeholder instance is left out.
            if (bean != placeholderBean) {
                selected.add(bean);
            }
        }
        return selected;
    }

    /** The media submitted last (uploaded or already remote), as sent with the post. */
    public ArrayList<MediaResource> getMediaList() {
        return mediaResources;
    }

    public void submitMedia() {
        // This local list collects only local-file images to upload. The field of the same name
        // receives remote images directly, plus each upload's results.
        ArrayList<MediaResource> mediaResources = new ArrayList<MediaResource>();
        final ArrayList<String> videoResources = new ArrayList<String>();
        List<ImageBean> ibs = getImageBeans();
        List<ImageBean> ibs2 = new ArrayList<ImageBean>();
        // Drops the placeholder by identity before building resources.
        for (int i = 0; i < ibs.size(); i++) {
            if (ibs.get(i) != placeholderBean) {
                ibs2.add(ibs.get(i));
            }
        }
        if (ibs2.size() > 0) {
            // The field is reset only when there is media to submit. In the else branch below it
            // is sent as it stands.
            this.mediaResources.clear();
            // 本地图片先上传，视频随后上传
            boolean hasImage = false;
            boolean hasVideo = false;
            for (int i = 0; i < ibs2.size(); i++) {
                ImageBean imageBean = ibs2.get(i);
                MediaResource mediaResource = new MediaResource();
                mediaResource.setFilePath(imageBean.getPath());
                // Type defaults to 1 (image), becomes 2 for a ".gif" path and 4 for mime type 2.
                int imgtype = 1;
                if (StringUtil.isNotEmpty(imageBean.getPath())) {
                    if (imageBean.getPath().endsWith(".gif")) {
                        imgtype = 2;
                    } else if (imageBean.getMimeType() == 2) {
                        imgtype = 4;
                    }
                }
                mediaResource.setFileType(imgtype);
                mediaResource.setContent(imageBean.getContent());
                mediaResource.setImageSize(imageBean.getRealWidth() + "," + imageBean.getRealHeight());
                if (imgtype == 4) {
                    hasVideo = true;
                    videoResources.add(imageBean.getPath());
                } else {
                    // Images with local paths go into the upload list; remote ones are kept as
                    // they are in the field.
                    if (ImageUrlUtil.isLocalFile(imageBean.getPath())) {
                        mediaResources.add(mediaResource);
                    } else {
                        this.mediaResources.add(mediaResource);
                    }
                    hasImage = true;
                }
            }
            final MediaUploadHandler uploadHandler = new MediaUploadHandler(context);
            // The video callback is set up first. Videos start uploading here only when no local
            // images are waiting. Otherwise the image uploader's success callback starts them.
            if (hasVideo) {
                uploadHandler.setCallback(new MediaUploadHandler.UploadCallback() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess(ArrayList<MediaResource> mediaResources) {
                        // An empty or null result counts as failure and shows the toast through
                        // message 6.
                        if (mediaResources == null || mediaResources.size() <= 0) {
                            handler.sendEmptyMessage(6);
                        } else {
                            if (PostImageFragment.this.mediaResources != null) {
                                Gson gson = new Gson();
                                // Video results are appended after any image results already in
                                // the field, then the whole list is serialized. noteElement is
                                // updated only when a listener is present.
                                PostImageFragment.this.mediaResources.addAll(mediaResources);
                                String mediaList = gson.toJson(PostImageFragment.this.mediaResources);
                                if (mediaListener != null) {
                                    noteElement.setMediaList(mediaList);
                                    mediaListener.onMediaChanged(PostImageFragment.this,
                                            mediaList);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        handler.sendEmptyMessage(6);
                    }
                });
                if (mediaResources.isEmpty()) {
                    uploadHandler.uploadVideos(videoResources);
                }
            }
            // Images are uploaded when there are any and either no video exists or local images
            // exist. Example: one remote image and one video skip this block. The video uploads
            // alone and its result joins the remote image already in the field.
            if (hasImage && (!hasVideo || !mediaResources.isEmpty())) {
                MediaUploader mediaUploader = new MediaUploader();
                mediaUploader.setMediaCallback(new MediaUploader.UploadCallback() {
                    @Override
                    public void onError() {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onProgress() {

                    }

                    @Override
                    public void onSuccess(ArrayList<MediaResource> mediaResources) {
                        if (mediaResources != null) {
                            if (PostImageFragment.this.mediaResources != null) {
                                Gson gson = new Gson();
                                PostImageFragment.this.mediaResources.addAll(mediaResources);
                                // When videos are pending, the video upload is chained and this
                                // callback returns. The video callback then publishes the combined
                                // JSON once.
                                if (!videoResources.isEmpty()) {
                                    uploadHandler.uploadVideos(videoResources);
                                    return;
                                }
                                String mediaList = gson.toJson(PostImageFragment.this.mediaResources);
                                if (mediaListener != null) {
                                    noteElement.setMediaList(mediaList);
                                    mediaListener.onMediaChanged(PostImageFragment.this,
                                            mediaList);
                                }
                            }
                        }
                    }
                });

                mediaUploader.uploadMediaFiles(ImageUrlUtil.buildUploadPath(1, 2, 0),
                        ImageUrlUtil.buildUploadPath(1, 1, 0),
                        mediaResources);
            }
        } else {
            // With nothing selected, the field is serialized as it stands, empty on the first
            // call, and passed on the same way.
            Gson gson = new Gson();
            String mediaList = gson.toJson(this.mediaResources);
            if (mediaListener != null) {
                noteElement.setMediaList(mediaList);
                mediaListener.onMediaChanged(PostImageFragment.this, mediaList);
            }
        }


    }

    @Override
    protected void initViews(View view) {

        // Views must be found before initRecyclerView, which uses recyclerView, deleteFrame and
        // picFrame. loadInitialData runs last, after the adapter is built on the fresh list.
        context = getActivity();
        deleteFrame = findViewGeneric(R.id.drag_pic_to_delete_frame);
        picFrame = (ViewGroup) findViewGeneric(R.id.pic_frame);
        recyclerView = (RecyclerView) findViewGeneric(R.id.rv_img);
        imageBeans = new ArrayList<ImageBean>();
        videoFrame = (FrameLayout) findViewGeneric(R.id.fr_video);
        videoView = (IMPictureParentLayout) findViewGeneric(R.id.iv_video);
        videoFrame.setOnClickListener(this);
        initRecyclerView();
        loadInitialData();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        if (allPermissionsGranted(grantResults)) {
            // Only the first granted permission is checked. Type 2 is used when the list holds
            // exactly one entry, for example only the placeholder before anything is picked, and 0
            // otherwise. Request code 10003 is the one onActivityResult handles for camera output.
            if (permissions[0] == IPermissionEnum.PERMISSION.CAMERA) {
                int type = 0;
                if (imageBeans.size() == 1) {
                    type = 2;
                }
                ActivityNavigator.openCamera(getContext(), type, 10003);
            }

        }
        // super is always consulted, whether or not the camera was opened.
        return super.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean isInputValid() {
        // Returns false when nothing is picked. Otherwise it starts submitMedia as a side effect.
        // Upload results come back through callbacks and mediaListener, not through this return
        // value.
        int count = getImageCount();
        if (count < 1) {
            return false;
        } else {
            submitMedia();
            return true;
        }
    }

    @Override
    public String getHint() {
        // Mode 1 asks for exactly one image; any other mode asks for at least one.
        if (selectionMode == 1) {
            return "请选择一张图片";
        } else {
            return "请至少选择一张图片";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 7015 with no data is handled before the result code check: the grid is shown
        // again and refreshed.
        if (data == null && requestCode == 7015) {
            recyclerView.setVisibility(View.VISIBLE);
            refreshView();
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    List<ImageBean> ibs = new ArrayList<ImageBean>();
                    for (int i = 0; i < selectList.size(); i++) {
                        ImageBean imageBean = new ImageBean();
                        imageBean.setRealWidth(selectList.get(i).getWidth());
                        imageBean.setRealHeight(selectList.get(i).getHeight());
                        imageBean.setMimeType(PictureMimeType.getMimeType(selectList.get(i).getMimeType()));
                        if (selectList.get(i).getCompressPath() != null) {
                            imageBean.setPath(selectList.get(i).getCompressPath());
                        } else {
                            imageBean.setPath(selectList.get(i).getPath());
                        }
                        ibs.add(imageBean);
                    }
                    // The button is lit right away for a non-empty pick; refreshView below
                    // computes the same state again from the full list.
                    if (ibs.size() > 0) {
                        if (stateListener != null) {
                            stateListener.onStateChanged(this, "UPDATE_PUBLISH_BUTTON_LIGHT");
                        }
                    }
                    // New beans land after the placeholder. refreshView sorts the placeholder back
                    // to the end and removes it when the count goes over the limit, for example 3
                    // + 6 images plus the placeholder is 10 > 9.
                    getImageBeans().addAll(ibs);
                    refreshView();
                    break;
                case 10003:
                    String videoPath = data.getStringExtra("RETURN_KEY_VIDEO");
                    String picPath = data.getStringExtra("RETURN_KEY_PIC");
                    // A photo path wins over a video path when both are returned. Only the photo's
                    // bounds are decoded (inJustDecodeBounds), so its size is known without
                    // loading pixels.
                    if (!TextUtils.isEmpty(picPath)) {
                        ImageBean imageBean = new ImageBean();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(picPath, opts);
                        imageBean.setRealWidth(opts.outWidth);
                        imageBean.setRealHeight(opts.outHeight);
                        imageBean.setMimeType(PictureMimeType.getMimeType("image/jpeg"));
                        imageBean.setPath(picPath);
                        getImageBeans().add(imageBean);
                        refreshView();
                    } else if (!TextUtils.isEmpty(videoPath)) {
                        ImageBean imageBean = new ImageBean();
                        // Camera videos get mime type 2, which buildMediaResources and submitMedia
                        // treat as video.
                        imageBean.setMimeType(2);
                        imageBean.setPath(videoPath);
                        getImageBeans().add(imageBean);
                        refreshView();
                    }
                    break;
            }
        }
    }

    /**
     * 拖拽删除区域的计算
     */
    class DeleteRectDragHelper extends GridDragCallback {

        public DeleteRectDragHelper(BaseItemDraggableAdapter adapter) {
            super(adapter);
        }

        /**
         * 计算删除矩形区域
         */
        @Override
        protected Rect computeDeleteRect(RecyclerView container) {
            int[] location = new int[2];
            picFrame.getLocationOnScreen(location);
            int deleteLeft = location[0];
            int deleteTop = 10;
            int deleteRight = deleteLeft + KeyboardUtil.getScreenWidth(BaseApplication.getInstance());
            int deleteBottom = deleteFrame.getHeight() + deleteTop;
            ToastUtil.e(TAG, "generateDeleteRect--->left:" + deleteLeft + ";\ttop:" + deleteTop + ";\tright:" + deleteRight + ";\tbottom:" + deleteBottom
                    + ";\tleft:" + deleteFrame.getLeft() + ";\ttop:" + deleteFrame.getTop() + ";\tright:" + deleteFrame.getRight() + ";\tbottom:" + deleteFrame.getBottom());
            return new Rect(deleteLeft, deleteTop, deleteRight, deleteBottom);
        }
    }

    @Override
    public void onClick(View v) {
        // Plays the video at currentPath with the server host applied, passing fileTime from
        // loadInitialData.
        if (v.getId() == R.id.fr_video) {
            ActivityNavigator.openMediaPlayerWithSilence(
                    context, -1, -1,
                    ImageUrlUtil.getMediaUrlWithHost(currentPath, ServerUrls.DOMAIN_URL),
                    ImageUrlUtil.getMediaUrlWithHost(currentPath, ServerUrls.DOMAIN_URL),
                    null, "", false, fileTime, true, -1);
        }
    }

    @Override
    protected void initArguments(Bundle arguments) {
        // Missing arguments keep the defaults: multiple selection, an empty direct mode and no
        // note element.
        if (arguments != null) {
            this.noteElement = (NoteElement) arguments.getSerializable("BUNDLE_NOTE_ELEMENT");
            selectionMode = arguments.getInt("BUNDLE_SELECTION_MODE", 2);
            directSelectMode = arguments.getString("BUNDLE_DIRECTLY_SELECT_MODE", "");
        }
        // Any mode other than 1 yields the nine-item limit.
        if (selectionMode == 1) {
            maxCount = 1;
        } else {
            maxCount = 9;
        }
        // A fresh NoteElement is created when none was passed, so submitMedia always has one to
        // store the JSON in.
        if (noteElement == null) {
            noteElement = new NoteElement();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_cus_sudoku;
    }

}
