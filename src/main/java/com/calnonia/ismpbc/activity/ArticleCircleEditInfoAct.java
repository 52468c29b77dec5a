/*
 * Lets the user change a circle's logo and name, holding the changes locally until Save is
 * pressed. The logo bar opens a menu that either previews the logo or, once camera or storage
 * permission is granted, takes a photo or picks an image. onActivityResult turns each result into
 * pendingLogoPath; a camera photo goes through cropping first. The name bar opens a separate edit
 * screen whose result becomes newName. Saving is two-phase: a local logo is uploaded first, and on
 * success saveInfo runs again to send the name and logo, then writes them into homeInfo, which
 * readIntentArgs loads from the account cache.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.chat.ImagePreviewHelper;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.PublicEditController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.luck.picture.lib.PictureSelector;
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

/**
 * 文章圈编辑资料
 */
public class ArticleCircleEditInfoAct extends BaseActivity implements View.OnClickListener {

    private TopBarForMultiFunc topBar;
    private CusSettingBar logoBar;
    private CusSettingBar nameBar;
    private CusSettingBar bgBar;
    private ImageView logoView;

    private String pendingLogoPath; // 即将更换的logo头像，有可能为本地图片路径，只存在于开始修改到真正提交修改前有效
    private String uploadedLogoPath; // 即将更换的logo头像，这个就是真正新头像的路径，只存在于开始修改到真正提交修改前有效
    private String newName; // 新的名称

    private long homeId;
    /**
     * Cached model of the circle being edited; updated in place after a successful save.
     */
    private AldeRioInfo homeInfo;

    /**
     * Reset to false whenever a new image is chosen, so the next save uploads it again. The upload
     * success handler sets it to true before calling saveInfo again, so the second pass skips the
     * upload and sends the update.
     */
    private boolean logoUploadDone = false; // Logo上传是否完成

    /**
     * Save is enabled only when a logo is pending or newName is non-empty and differs from the
     * current name. Example: no pending logo and newName "A" while homeInfo's name is "A" gives a
     * disabled button.
     */
    private void refreshSaveButton() {
        if (TextUtils.isEmpty(pendingLogoPath)
                && (TextUtils.isEmpty(newName) || homeInfo.getName().equals(newName))) {
            topBar.setRightButtonEnabled(7, false);
        } else {
            topBar.setRightButtonEnabled(7, true);
        }
    }

    /**
     * A first press with an un-uploaded local logo only starts uploadLogo. uploadLogo calls back
     * into this method, which then takes the else branch and sends the update.
     */
    private void saveInfo() {
        // Captured before the async call so the success handler writes back exactly the values
        // that were sent.
        final String newNameValue = newName;
        final String logoUrl = uploadedLogoPath;
        if (!logoUploadDone && ImageUrlUtil.isValidPath(pendingLogoPath)) {
            uploadLogo();
        } else {
            showTipMessage("处理中");
            // newNameValue is null or empty when the name was not edited, and logoUrl is null when
            // no logo was uploaded.
            AldeRioApi.updateHomeInfo(homeId, newNameValue, null, null, -1, logoUrl, -1, null, -1, -1, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String msg) {
                    showError(msg);
                }

                @Override
                public void onSuccess(Object tag, JSONObject data) {
                    // Only non-empty values are copied into the cached model, so an unchanged
                    // field keeps its old value.
                    if (!TextUtils.isEmpty(newNameValue)) homeInfo.setName(newNameValue);
                    if (!TextUtils.isEmpty(logoUrl)) homeInfo.setLogo(logoUrl);
                    // Clearing the pending state makes the display getters fall back to homeInfo
                    // and lets refreshSaveButton disable Save again.
                    uploadedLogoPath = null;
                    pendingLogoPath = null;
                    logoUploadDone = false;
                    showSuccess("圈子资料已修改");
                    // Broadcast on the event bus so other screens listening for this action can
                    // reload the circle info.
                    eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                    refreshViews();
                }
            });
        }
    }

    /**
     * A valid pending image wins over the saved logo, so the preview shows the user's unsaved
     * choice.
     */
    private String getDisplayLogo() {
        if (ImageUrlUtil.isValidPath(pendingLogoPath)) return pendingLogoPath;
        return homeInfo.getLogo();
    }

    private String getDisplayName() {
        if (!TextUtils.isEmpty(newName)) return newName;
        return homeInfo.getName();
    }


    /**
     * Registers button 7 as the only right-hand button; the listener maps 99 to closing and 7 to
     * saving.
     */
    private void initTopBar() {
        topBar = findViewById(R.id.topbar);
        topBar.setTitleList("编辑资料");
        topBar.setRightButtons(new int[]{7});
        topBar.showArrowBack();
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int index) {
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onButtonClick(int index) {
                // 99: 返回, 7: 保存
                if (index == 99) {
                    finish();
                }
                if (index == 7) {
                    saveInfo();
                }
            }

        });
    }


    /**
     * The circular 50dp logo view is created once and appended to logoBar; later calls reuse it
     * and only reload the image.
     */
    private void refreshViews() {
        // logo
        if (logoView == null) {
            logoView = new CircularImage(self);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(self, 50f), ScreenUtil.dp2px(self, 50f));
            params.topMargin = ScreenUtil.dp2px(self, 10f);
            params.bottomMargin = ScreenUtil.dp2px(self, 10f);

            logoView.setLayoutParams(params);
            logoBar.addTailView(logoView);
        }
        // A pending image is a local path and is loaded as is; the saved logo is expanded to a
        // full URL with toFullUrl first.
        if (ImageUrlUtil.isValidPath(pendingLogoPath)) {
            ImageLoader2.getInstance().loadImage(self, logoView, pendingLogoPath);
        } else {
            ImageLoader2.getInstance().loadImage(self, logoView, ImageUrlUtil.toFullUrl(homeInfo.getLogo()));
        }
        nameBar.setTailText(getDisplayName());

        // Runs last so the Save button reflects the pending logo and name just shown.
        refreshSaveButton();
    }

    private void uploadLogo() {
        showTipMessage("正在上传头像");
        String url;
        try {
            int editBigSize[] = new int[2];
            // The upload endpoint is chosen by whether the image counts as a long image under
            // FileUtil.isLongImage.
            boolean longLogo = FileUtil.isLongImage(pendingLogoPath, editBigSize);
            if (longLogo) {
                url = AppSingleton.getInstance3().getLongImageUploadUrl();
            } else {
                url = AppSingleton.getInstance3().getImageUploadUrl();
            }
            HttpClient.uploadFile(url, pendingLogoPath, new RequestListener() {

                @Override
                public void onFailure(Object identify, HTTPException exception) {
                    showError("头像上传失败");
                }

                @Override
                public void onSuccess(Object identify, String result) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        JSONObject data = jObj.optJSONObject("data");
                        // The server's filePath becomes uploadedLogoPath, which the re-entered
                        // saveInfo sends as the new logo.
                        uploadedLogoPath = data.optString("filePath");
                        logoUploadDone = true;
                        saveInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new UploadProgressListener() {

                @Override
                public void onProgress(long fileSize, long offset, float progress, float speed) {
                    // Progress is a fraction; for example, 0.42 shows as "正在上传头像 42%".
                    showTipMessage("正在上传头像 " + (int) (progress * 100) + "%");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            showError("图片异常");
        }
    }

    @Override
    protected void bindViews(View contentView) {
        initTopBar();

        logoBar = findViewById(R.id.logo_bar);
        nameBar = findViewById(R.id.name_bar);
        bgBar = findViewById(R.id.bg_bar);

        logoBar.setOnClickListener(this);
        nameBar.setOnClickListener(this);
        bgBar.setOnClickListener(this);

        refreshViews();
    }

    @Override
    public boolean onPermissionsResult(int permissionId, PERMISSION[] permissions, boolean[] grantResults) {
        // Codes 1000 and 1001 match the requests made from the logo menu in onClick; nothing
        // happens unless every permission was granted.
        if (hasAllPermissions(grantResults)) {
            if (permissionId == 1000) {
                ArrayList<String> pathLists = new ArrayList<>();
                AppSingleton.getInstance3().takePhoto(self, 1, pathLists, false, false, 1);
            } else if (permissionId == 1001) {
                PhotoPicker.getInstance().pickFromAlbum(self, false);
            }
        }
        return super.onPermissionsResult(permissionId, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch reads the result Intent, so a null Intent (for example, a cancelled screen)
        // is ignored.
        if (data != null) {
            if (requestCode == 7012) {
                // 裁剪完成
                Uri output = UCrop.getOutput(data);
                // The cropped file's URI path becomes the pending logo; a missing output leaves
                // the previous choice unchanged.
                String path = output == null ? null : output.getPath();
                if (StringUtil.isNotEmpty(path)) {
                    pendingLogoPath = path;
                    logoUploadDone = false;
                    refreshViews();
                }

            } else if (requestCode == 7015) {
                // 拍照返回
                String tmpPath = data.getStringExtra("back_with_photo");
                if (StringUtil.isEmpty(tmpPath)) {
                    tmpPath = data.getStringExtra("back_with_token_photo");
                }
                if (StringUtil.isNotEmpty(tmpPath)) {
                    // A photo is not used directly; it is sent to cropping under 7012, so it comes
                    // back through the first branch.
                    AppSingleton.getInstance3().cropImage(self, tmpPath, 7012);
                } else {
                    ToastUtil.showShort(self, "拍照错误，请重试");
                }

            } else if (requestCode == 7011) {
                // 选择图片返回
                String filePath = data.getStringExtra("image-path");
                if (StringUtil.isNotEmpty(filePath)) {
                    if (!filePath.startsWith("file://")) {
                        filePath = "file://" + filePath;
                    }
                    pendingLogoPath = filePath;
                    logoUploadDone = false;
                    refreshViews();
                }
            } else if (requestCode == 1002) {
                // 编辑名字返回
                newName = data.getStringExtra("PublicEditController_RETURN_KEY_STRING");
                refreshViews();
            }else if (requestCode == 188){
                // Result of the PictureSelector picker: only the first item is used, and its
                // cropped path is preferred over the raw path.
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data); //返回选中的图片集合
                if (localMedia == null || localMedia.isEmpty()) {
                    return;
                }
                if (localMedia.get(0).getCutPath() != null){
                    pendingLogoPath = localMedia.get(0).getCutPath();
                }else{
                    pendingLogoPath = localMedia.get(0).getPath();
                }
                logoUploadDone = false;
                refreshViews();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == logoBar) {
            ListMenuDialog menuDialog = new ListMenuDialog(self, new String[]{"查看大图", "修改头像"});
            menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {

                @Override
                public void onItemSelected(BaseAdapter parentAdapter, int position) {
                    if (position == 0) {
                        // The preview gets both the saved logo and the displayed one, so an
                        // unsaved pending image can be previewed.
                        ImagePreviewHelper.showImageListDefault(self, homeInfo.getLogo(), getDisplayLogo(), 1, 1, logoView, 0, KeyboardUtil.getStatusBarHeight(self));
                    }
                    if (position == 1) {
                        String[] items = new String[]{"拍照", "从手机相册选择"};
                        ListMenuDialog subMenuDialog = new ListMenuDialog(self, items, false);
                        subMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {

                            @Override
                            public void onItemSelected(BaseAdapter parentAdapter, int position) {
                                if (position == 0) {
                                    requestPermissionsWithCode(1000, PERMISSION.CAMERA);
                                }
                                if (position == 1) {
                                    requestPermissionsWithCode(1001, PERMISSION.WRITE_EXTERNAL_STORAGE);
                                }
                            }
                        });
                        subMenuDialog.showAtBottom();
                    }
                }
            });
            menuDialog.showAtBottom();
        }
        if (v == nameBar) {
            // The edited name comes back through onActivityResult with request code 1002.
            WidgetUtil.openPublicEditAct(self, PublicEditController.EditType.CIRCLE_NAME, homeId, "编辑名字", getDisplayName(), 16, true, 1002);
        }

    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        super.readIntentArgs(intent);
        homeId = intent.getLong("BUNDLE_KEY_HOME_ID");
        homeInfo = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
        // Without a cached circle model there is nothing to edit, so the screen closes at once.
        if (homeInfo == null) {
            forceFinish();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_article_circle_edit_info;
    }
}
