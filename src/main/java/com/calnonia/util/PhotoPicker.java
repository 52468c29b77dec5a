package com.calnonia.util;

import android.app.Activity;

import com.luck.picture.lib.config.PictureMimeType;

import java.util.List;

import app.chat.GroupAvatarHelper;

/**
 * Opens the picture picker (PictureSelector, through GroupAvatarHelper). Results come back to the
 * activity under PictureConfig.CHOOSE_REQUEST. crop asks for a crop step after the pick.
 */
public class PhotoPicker {

    /** 0: pictures are sent as they are; any other value lets them be compressed. */
    public static int selectedQuality = 0;

    /** The most pictures one pick may return. */
    private static final int MAX_COUNT = 9;

    private static PhotoPicker instance;

    public static synchronized PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    private GroupAvatarHelper helper() {
        return GroupAvatarHelper.getInstance();
    }

    // ---------- one picture from the gallery ----------

    public void openGallery(Activity activity, boolean crop, boolean showCamera) {
        helper().openMediaPicker(activity, 1, null, crop, showCamera, PictureMimeType.ofImage());
    }

    public void openGallery(Activity activity, boolean crop) { openGallery(activity, crop, false); }
    public void openAlbum(Activity activity, boolean crop) { openGallery(activity, crop, false); }
    public void openPicker(Activity activity, boolean crop) { openGallery(activity, crop, false); }
    public void pickFromAlbum(Activity activity, boolean crop) { openGallery(activity, crop, false); }
    public void pickPhoto(Activity activity, boolean crop) { openGallery(activity, crop, false); }
    public void selectSingle(Activity activity) { openGallery(activity, false, false); }

    // ---------- several pictures ----------

    public void pickImages(Activity activity, int maxCount) {
        helper().openMediaPicker(activity, maxCount, null, false, true, PictureMimeType.ofImage());
    }

    public void pickPhotos(Activity activity, int maxCount) { pickImages(activity, maxCount); }
    public void selectMultiple(Activity activity, int maxCount) { pickImages(activity, maxCount); }

    /** Up to nine pictures, those in selected already ticked. */
    public void openGallery(Activity activity, List<?> selected) {
        helper().openMediaPicker(activity, MAX_COUNT, selected, false, true, PictureMimeType.ofImage());
    }

    public void pick(Activity activity, List<?> selected) { openGallery(activity, selected); }

    // ---------- camera ----------

    public void openCamera(Activity activity, boolean crop) {
        helper().openCamera(activity, 1, null, crop, false, PictureMimeType.ofImage());
    }

    /** crop may be null: no crop step. */
    public void takePhoto(Activity activity, Boolean crop) {
        openCamera(activity, crop != null && crop);
    }
}
