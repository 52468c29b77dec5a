/*
 * Shows an avatar image at full screen width and lets the user replace it from the camera or the
 * gallery, or save the displayed image to storage. The top-bar menu stores the choice in
 * pickSource before asking for permissions, and onPermissionsResult reads pickSource to act once
 * every permission is granted. Captured, picked or cropped images come back through
 * onActivityResult, which stores the path in imagePath, shows the image and calls uploadAvatar.
 * After a successful upload imagePath holds the server's filePath and the screen closes; finish
 * returns the new path as the "img" result only when it differs from the image passed in.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.BitmapSaver;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import upload.UploadProgressListener;

import http.RequestListener;

import com.calnonia.util.ToastUtil;

public class GroupMyHeaderIconAct extends BaseActivity {
    private Topbar topbar;
    private ImageView ivImg;
    /**
     * Supplies the upload URLs and the picker and crop helpers.
     */
    private AppSingleton avatarManager;
    /**
     * The "img" extra, kept as the baseline that finish compares against.
     */
    private String originalImg;
    /**
     * Records which menu item started the permission request: 0 camera, 1 gallery, 2 save.
     */
    private int pickSource = 0;
    /**
     * Set to originalImg in initData, and later to each picked, cropped or uploaded path.
     */
    private String imagePath = "";
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    private void initViews() {
        topbar = (Topbar) findView(R.id.topbar);
        ivImg = (ImageView) findView(R.id.iv_img);
    }
    private void uploadAvatar() {
        showWaiting();
        try {
            // Paths ending in ".gif" or ".GIF" go to the GIF upload URL; all other paths go to the
            // image URL.
            HttpClient.upload(imagePath.endsWith(".gif") || imagePath.endsWith(".GIF") ? avatarManager.getGifUploadUrl()
                    : avatarManager.getImageUploadUrl(), imagePath, new RequestListener() {
                @Override
                public void onSuccess(Object flag, String response) {
                    dismissTip();
                    showToast("头像上传成功");
                    // The server path is read from data.filePath; if the JSON fails to parse,
                    // imagePath keeps the local path and the screen still closes.
                    try {
                        JSONObject jo = new JSONObject(response);
                        JSONObject jodata = jo.optJSONObject("data");
                        String filePath = jodata.optString("filePath");
                        imagePath = filePath;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Closing here makes finish return the new path to the caller.
                    finish();
                }

                @Override
                public void onFailure(Object flag, HTTPException e) {
                    dismissTip();
                    showToast("头像上传失败");
                }
            }, new UploadProgressListener() {
                @Override
                public void onProgress(long pic, long total, float pastPro, float realPerc) {
                }
            });
        } catch (IOException e) {
            // If the upload cannot start, the spinner is hidden and no toast is shown.
            e.printStackTrace();
            dismissTip();
        }
    }

    private void initData() {
        avatarManager = AppSingleton.getInstance3();
        getIntent().getLongExtra("id", -1);
        originalImg = getIntent().getStringExtra("img");

        topbar.setTitle("头像");
        topbar.setIcon(R.drawable.top_point_menu_white, Topbar.POSITION_RIGHT);
        topbar.setIcon(R.drawable.top_goback_white, Topbar.POSITION_LEFT);
        topbar.setBackgroundColor(getResources().getColor(R.color.black));
        topbar.setTitleTextColor(R.color.white);
        topbar.setButtonVisibility(true, false, true);
        topbar.getLine().setVisibility(View.GONE);

        // Width and height are both the screen width, so the image area is square.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(self),
                ScreenUtil.getScreenWidth(self));

        ivImg.setLayoutParams(params);
        // Starting equal means finish sets no result unless a new image is chosen.
        imagePath = originalImg;
        ImageLoader2.getInstance().loadImage(self, ivImg, originalImg);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                String[] ary = new String[] { "拍照", "从手机相册选择", "保存头像" };
                ListMenuDialog menu = new ListMenuDialog(self, ary, false);
                menu.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseAdapter adapter, int index) {
                        // Menu index maps directly to pickSource: "拍照" 0, "从手机相册选择" 1, "保存头像" 2.
                        switch (index) {
                            case 0:
                                pickSource = 0;
                                requestPermissions(PERMISSION.CAMERA);
                                break;
                            case 1:
                                pickSource = 1;
                                // The gallery option asks for camera and storage permission, while
                                // saving asks only for storage.
                                requestPermissions(PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE);
                                break;
                            case 2:
                                pickSource = 2;
                                requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
                                break;
                        }
                    }
                });

                menu.showAtBottom();

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });


    }

    @Override
    protected void bindViews(View contentView) {
        initViews();
        initData();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] results) {

        // If any permission is denied, nothing happens and pickSource keeps its value until the
        // next menu choice.
        if (hasAllPermissions(results)) {
            // pickSource 0 opens the camera, 1 opens the picker, and anything else saves the
            // image.
            if(pickSource==0){
                PhotoPicker.getInstance().openCamera(this,true);
            }else if(pickSource==1){
                AppSingleton.getInstance3().openPicker(self, 1, new ArrayList<>(), false, false, 1);
            }else{
                // Captures what ivImg is currently showing, so a newly picked image is saved
                // rather than the original; an empty returned path counts as failure.
                String path = BitmapSaver.saveBitmap(self,
                        BitmapSaver.captureViewBitmap(ivImg));
                if(StringUtils.isNotEmpty(path)){
                    showToast("保存成功:"+path);
                }else{
                    showToast("保存失败，请重新保存");
                }
            }

        }
        // Always delegates to the base class, whether or not the permissions were granted.
        return super.onPermissionsResult(requestCode, permissions, results);
    }
    @Override
    public void finish() {
        // imagePath is never null when this runs because it is set to "" in its declaration and
        // uploadAvatar only assigns strings.
        if (!imagePath.equals(originalImg)) {
            Intent data = new Intent();
            data.putExtra("img", imagePath);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, for example a cancelled picker, are ignored.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 7015:
                // The photo path can arrive in either of two extras; a non-empty path is cropped
                // with request code 7012, which the last case handles.
                String backWithPhoto = data
                        .getStringExtra("back_with_photo");
                if (StringUtils.isEmpty(backWithPhoto))
                    backWithPhoto = data
                            .getStringExtra("back_with_token_photo");
                if (StringUtils.isNotEmpty(backWithPhoto)) {
                    AppSingleton.getInstance3().cropImage(self, backWithPhoto, 7012);
                } else {
                    ToastUtil.show(self, "拍照错误，请重试");
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                selectedMedia = PictureSelector.obtainMultipleResult(data);
                // A cropped path is preferred over the original file path of the first selected
                // item.
                if (selectedMedia != null && selectedMedia.get(0).getCutPath() != null) {
                    imagePath = selectedMedia.get(0).getCutPath();
                } else {
                    imagePath = selectedMedia.get(0).getPath();
                }
                ImageLoader2.getInstance().loadImage(self, ivImg, imagePath);

                uploadAvatar();
                break;
            case UCrop.REQUEST_CROP: {
                final Uri resultUri = UCrop.getOutput(data);
                // The output Uri is used as a full string, scheme included.
                if (!TextUtils.isEmpty(resultUri.toString())) {
                    imagePath = resultUri.toString();
                }
                ImageLoader2.getInstance().loadImage(self,
                        ivImg, imagePath);
                uploadAvatar();
                break;
            }
            case 7011: {
                String path = data.getStringExtra("image-path");
                if (StringUtils.isNotEmpty(path)) {
                    if (!path.startsWith("file://")) {
                        path = "file://" + path;
                    }
                    imagePath = path;
                    ImageLoader2.getInstance().loadImage(self,
                            ivImg, path);
                    uploadAvatar();
                }
            }
            break;
            case 7012: {
                final Uri resultUri = UCrop.getOutput(data);
                // Unlike the UCrop.REQUEST_CROP case, this case keeps only the Uri path, without
                // the scheme.
                String path = resultUri.getPath();
                if (StringUtils.isNotEmpty(path)) {
                    imagePath = path;
                    ImageLoader2.getInstance().loadImage(self,
                            ivImg, path);
                    uploadAvatar();
                }
            }

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // On API 21 and above, content is laid out behind a transparent status bar, and this is
        // reapplied on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_headericon;
    }
}
