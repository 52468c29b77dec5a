/*
 * Starts the ways an image reaches the app: the system camera writing into the upload cache
 * folder, the PictureSelector gallery and camera, the app's InsActivity and PicSelectAct screens,
 * and the crop screen. It also hands out upload addresses and loads group logos. The pickers and
 * the camera start activities for a result and return nothing, so the caller's onActivityResult
 * must read the answer under the request code used. The shared instance holds one piece of state,
 * the file of the latest camera shot, which openCamera(Activity) sets and getCameraFile reads back
 * after the camera returns.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calnonia.core.model.ImageBean;
import com.calnonia.ismpbc.activity.InsActivity;
import com.calnonia.ismpbc.login.Reg2;
import com.calnonia.util.GlideEngine;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.PathConfig;
import com.calnonia.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.account.BaseApplication;

/**
 * Picks, shoots and crops pictures for avatars, group logos and posts, and names the upload
 * addresses. One-shot pickers run PictureSelector (results by PictureSelector.obtainMultipleResult
 * under PictureConfig.CHOOSE_REQUEST); the post pickers, given a source or a request code, run the
 * app's own InsActivity (see openInsPicker); the camera writes the camera file
 * (request 7014); crops run ClipImageAct and come back under "image-path".
 */
public class GroupAvatarHelper {

    /**
     * Request code of the system camera started by openCamera(Activity); 7015 is shared by
     * openGallery(Activity) and openImagePicker, so a result under it can come from either screen.
     */
    public static final int REQUEST_CAMERA = 7014;
    public static final int REQUEST_GALLERY = 7015;

    /**
     * Made lazily in getInstance; the synchronized getter keeps two threads from making two
     * helpers, and so two separate camera files.
     */
    private static GroupAvatarHelper instance;

    /**
     * Replaced by each openCamera(Activity) call and never cleared, so only the latest shot can be
     * reached here; null until the camera has been opened once.
     */
    private File cameraFile;

    protected GroupAvatarHelper() {
    }

    public static synchronized GroupAvatarHelper getInstance() {
        if (instance == null) {
            instance = new GroupAvatarHelper();
        }
        return instance;
    }

    // ---------- upload addresses ----------

    public String getUploadUrl() {
        // getUploadUrl and getImageUploadUrl give the same address; the gif address differs only
        // in the second argument and the long-image one only in the third.
        return ImageUrlUtil.getUploadUrl(2, 1, 1);
    }

    public String getImageUploadUrl() {
        return ImageUrlUtil.getUploadUrl(2, 1, 1);
    }

    public String getGifUploadUrl() {
        return ImageUrlUtil.getUploadUrl(2, 2, 1);
    }

    public String getLongImageUploadUrl() {
        return ImageUrlUtil.getUploadUrl(2, 1, 0);
    }

    // ---------- files ----------

    /** The folder for pictures on their way to upload. */
    public String getTempDir() {
        // getExternalCacheDir gives null when shared storage is not available, so the internal
        // cache is used instead; either way the folder is PathConfig's temp name under that cache.
        File dir = new File(BaseApplication.getInstance().getExternalCacheDir() != null
                ? BaseApplication.getInstance().getExternalCacheDir() : BaseApplication.getInstance().getCacheDir(),
                PathConfig.getTempDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** The file that the last camera shot went to. */
    public File getCameraFile() {
        return cameraFile;
    }

    public File getTakePhotoFile() {
        return cameraFile;
    }

    // ---------- camera ----------

    /** Shoots a photo into the camera file (request 7014). */
    public void openCamera(Activity activity) {
        // A millisecond timestamp keeps shots apart; the file itself is written by the camera app,
        // not here.
        cameraFile = new File(getTempDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
            // Without this grant the camera app could not write into the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** PictureSelector's camera; mimeType as PictureMimeType (1 picture, 2 video). */
    public void openCamera(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        // A mimeType of 0 means pictures; any other value goes to PictureSelector as it is. The
        // result comes under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(activity).openCamera(mimeType == 0 ? PictureMimeType.ofImage() : mimeType)
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(crop)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public void takePhoto(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openCamera(activity, maxCount, selected, crop, showCamera, mimeType);
    }

    // ---------- pickers ----------

    /** One picture from the device's pictures (request 7015, paths under "images_strlist"). */
    public void openGallery(Activity activity) {
        // The page size lives in PathConfig and openInsPicker sets it too, so it is set here just
        // before the screen starts.
        PathConfig.setPageSize(1);
        activity.startActivityForResult(new Intent(activity, PicSelectAct.class), REQUEST_GALLERY);
    }


    /**
     * The picker: up to maxCount items of mimeType (0 all, 1 pictures, 2 videos), the given ones
     * already selected, cropping and the camera entry as asked; answers under requestCode.
     */
    public void openMediaPicker(Activity activity, int maxCount, List<?> selected, boolean showVideo, boolean showBottom,
                                int pos, int requestCode) {
        openInsPicker(activity, maxCount, selected, showVideo, showBottom, pos, requestCode);
    }

    /**
     * The app's own picker screen (InsActivity): pos 0 album, camera and video, 1 camera, 2 album,
     * 4 camera and video; up to maxCount pictures, the given ones already ticked. It answers under
     * requestCode with "type" (0 album, 1 camera) and "back_with_photo" (the ImageBean list, or one
     * path when maxCount is 1) or "back_with_token_photo".
     */
    public void openInsPicker(Activity activity, int maxCount, List<?> selected, boolean showVideo, boolean showBottom,
                              int pos, int requestCode) {
        // A maxCount of 0 or less is raised to 1.
        PathConfig.setPageSize(Math.max(1, maxCount));
        ArrayList<ImageBean> list = new ArrayList<>();
        // Preselected items may be ImageBeans or paths: an ImageBean with an empty path is
        // dropped, a String is wrapped in a new ImageBean, and anything else, null included, is
        // skipped.
        if (selected != null) {
            for (Object o : selected) {
                if (o instanceof ImageBean && !TextUtils.isEmpty(((ImageBean) o).getPath())) {
                    list.add((ImageBean) o);
                } else if (o instanceof String) {
                    list.add(new ImageBean((String) o));
                }
            }
        }
        // The list travels inside a Bundle under "list", and that Bundle under the "bundle" extra,
        // so InsActivity reads it two levels deep.
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        Intent intent = new Intent(activity, InsActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra("showBtmRl", showBottom);
        intent.putExtra("showVideo", showVideo);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @SuppressWarnings("unchecked")
    private void openPictureSelector(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera,
                                     int mimeType, int requestCode) {
        // maxCount is clamped as in openInsPicker, and multiple selection is chosen only above 1:
        // maxCount 0 gives a single-choice picker of one item, maxCount 9 a multiple-choice one of
        // up to nine.
        PictureSelectionModel model = PictureSelector.create(activity)
                .openGallery(mimeType == 0 ? PictureMimeType.ofAll() : mimeType)
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(Math.max(1, maxCount))
                .selectionMode(maxCount > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .isCamera(showCamera)
                .isEnableCrop(crop);
        // Unlike openInsPicker, only LocalMedia objects and String paths are kept here; ImageBeans
        // are dropped.
        List<LocalMedia> medias = toLocalMedia(selected);
        if (!medias.isEmpty()) {
            model.selectionData(medias);
        }
        model.forResult(requestCode);
    }

    /**
     * Answers under PictureConfig.CHOOSE_REQUEST, the code a caller of this or of any six-argument
     * alias below must check.
     */
    public void openMediaPicker(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openPictureSelector(activity, maxCount, selected, crop, showCamera, mimeType, PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * This and the other six-argument pick, select and open names below only pass on to
     * openMediaPicker; the seven-argument pickImages goes to openInsPicker instead.
     */
    public void openGallery(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openMediaPicker(activity, maxCount, selected, crop, showCamera, mimeType);
    }

    public void pickMedia(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openMediaPicker(activity, maxCount, selected, crop, showCamera, mimeType);
    }

    public void pickImages(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openMediaPicker(activity, maxCount, selected, crop, showCamera, mimeType);
    }

    public void pickImages(Activity activity, int maxCount, List<?> selected, boolean showVideo, boolean showBottom,
                           int pos, int requestCode) {
        openInsPicker(activity, maxCount, selected, showVideo, showBottom, pos, requestCode);
    }

    public void pickImage(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openMediaPicker(activity, maxCount, selected, crop, showCamera, mimeType);
    }

    public void openPictureSelector(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openMediaPicker(activity, maxCount, selected, crop, showCamera, mimeType);
    }

    public void openPicker(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openMediaPicker(activity, maxCount, selected, crop, showCamera, mimeType);
    }

    public void openAlbum(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openMediaPicker(activity, maxCount, selected, crop, showCamera, mimeType);
    }

    public void selectImages(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openMediaPicker(activity, maxCount, selected, crop, showCamera, mimeType);
    }

    public void selectPhotos(Activity activity, int maxCount, List<?> selected, boolean crop, boolean showCamera, int mimeType) {
        openMediaPicker(activity, maxCount, selected, crop, showCamera, mimeType);
    }

    /** Pictures for a post: up to maxCount, source 1 the camera, 2 the album; answers under 7015. */
    public void openImagePicker(Activity activity, int maxCount, List<?> selected, boolean showVideo, int source) {
        // The bottom bar is shown and source becomes InsActivity's pos, so source 1 opens the
        // camera and 2 the album.
        openInsPicker(activity, maxCount, selected, showVideo, true, source, REQUEST_GALLERY);
    }

    public void pickImages(Activity activity, int maxCount, List<?> selected, boolean showVideo, int source) {
        openImagePicker(activity, maxCount, selected, showVideo, source);
    }

    /** One picture, with the camera entry when showCamera; mimeType as in openMediaPicker. */
    public void pickImage(Activity activity, boolean showCamera, boolean crop, int mimeType) {
        openMediaPicker(activity, 1, null, crop, showCamera, mimeType);
    }

    public void openImagePicker(Activity activity, boolean showCamera, boolean crop, int mimeType) {
        pickImage(activity, showCamera, crop, mimeType);
    }

    /** Called once storage may be read: opens the one-picture picker. */
    public void handleStorageGranted(Activity activity, boolean showCamera, boolean crop, int mimeType) {
        pickImage(activity, showCamera, crop, mimeType);
    }

    public void showPhotoPicker(Activity activity, boolean crop) {
        pickImage(activity, true, crop, PictureMimeType.ofImage());
    }

    // ---------- crop ----------

    /** A 1:1 crop of the picture; the result comes under "image-path" with requestCode. */
    public void startCrop(Activity activity, Fragment fragment, String path, int requestCode) {
        // Nothing starts for a null activity or an empty path, so the caller then gets no result
        // at all.
        if (activity == null || TextUtils.isEmpty(path)) {
            return;
        }
        // fragment may be null, as the three-argument overloads pass.
        Reg2.startClipImage(activity, fragment, path, requestCode);
    }

    public void startCrop(Activity activity, String path, int requestCode) {
        startCrop(activity, null, path, requestCode);
    }

    public void cropImage(Activity activity, Fragment fragment, String path, int requestCode) {
        startCrop(activity, fragment, path, requestCode);
    }

    public void cropImage(Activity activity, String path, int requestCode) {
        startCrop(activity, null, path, requestCode);
    }

    public void cropPhoto(Activity activity, Fragment fragment, String path, int requestCode) {
        startCrop(activity, fragment, path, requestCode);
    }

    public void startCropImage(Activity activity, Fragment fragment, String path, int requestCode) {
        startCrop(activity, fragment, path, requestCode);
    }

    // ---------- display ----------

    /** Shows a group's logo; without one, the default logo of its kind. */
    public static void loadGroupIcon(Context context, String logoUrl, int privacy, int roomType, ImageView view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(logoUrl)) {
            // An empty or null logo shows the platform's gallery placeholder and skips Glide.
            view.setImageResource(android.R.drawable.ic_menu_gallery);
            return;
        }
        // Stored logo values are turned into full addresses before Glide loads them.
        Glide.with(context).load(ImageUrlUtil.toFullUrl(logoUrl)).into(view);
    }

    /**
     * Returns a new list, empty for null input; each String becomes a LocalMedia with only its
     * path set, and LocalMedia items are kept as they are.
     */
    private static List<LocalMedia> toLocalMedia(List<?> selected) {
        List<LocalMedia> medias = new ArrayList<>();
        if (selected == null) {
            return medias;
        }
        for (Object o : selected) {
            if (o instanceof LocalMedia) {
                medias.add((LocalMedia) o);
            } else if (o instanceof String) {
                LocalMedia media = new LocalMedia();
                media.setPath((String) o);
                medias.add(media);
            }
        }
        return medias;
    }
}
