/*
 * Shows one remark image at full width and offers a bottom menu to save it, add it to favorites or
 * remove it, reporting the outcome to the caller. bindViews looks up the views, then initData
 * reads the image path and source aid from the launching intent, sizes the view and wires the
 * menu. Saving waits for a storage permission and finishes in onPermissionsResult. Removing and
 * the back button both return the path under the "remarkImage" extra, with result code 111 or 112
 * telling them apart.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.BitmapSaver;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import app.config.ServerUrls;
import app.chat2.FavoriteManager;

import java.util.ArrayList;
import java.util.List;

public class RemarkBigImgActivity extends BaseActivity {
    private String imagePath;
    private Intent resultIntent;
    private Topbar topbar;
    private ImageView image;
    /**
     * Records the last menu choice; onPermissionsResult does work only when it is 0, the save
     * choice.
     */
    private int pendingAction = 0;
    /**
     * 收藏时传入的来源 aid
     */
    private long fromAid;
    /**
     * 收藏时使用的文件路径
     */
    private String filePath;

    @Override
    protected void bindViews(View view) {
        // Views must be looked up first, because initData immediately uses topbar and image.
        findViews();
        initData();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions,
                                       boolean[] grantResults) {
        // The save runs only when every requested permission was granted; otherwise nothing is
        // saved and no toast appears.
        if (hasAllPermissions(grantResults)) {
            if (pendingAction == 0) {// 保存图片
                View view = image;
                // The picture is taken from the ImageView itself rather than read from the file at
                // imagePath.
                Bitmap pic = BitmapSaver.captureViewBitmap(view);
                String saveImagePath = BitmapSaver.saveBitmap(self, pic);
                if (StringUtil.isNotEmpty(saveImagePath)) {
                    showToast("保存成功");
                } else {
                    showToast("保存失败，请重新保存");
                }
            }
        }
        return super.onPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initData() {
        imagePath = getIntent().getStringExtra("img");
        // Defaults to 0 when the caller passes no fromAid, and is passed unchanged to the favorite
        // call.
        fromAid = getIntent().getLongExtra("fromAid", 0);
        filePath = imagePath;
        topbar.setTitle("附加图片");
        topbar.setRightButtonImage(R.drawable.top_point_menu_normal, Topbar.POSITION_RIGHT);
        topbar.setButtonsVisible(true, false, true);
        // Forces a square view whose side equals the screen width, for example 1080 by 1080 on a
        // screen 1080 pixels wide.
        image.setLayoutParams(new RelativeLayout.LayoutParams(
                ScreenUtil.getScreenWidth(self), ScreenUtil.getScreenWidth(self)));
        ImageLoader2.getInstance().loadImage(self, image, imagePath);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                String[] lastChaptersData = {"保存图片", "收藏", "删除图片",};
                final ListMenuDialog listMenuDialog = new ListMenuDialog(self, lastChaptersData, false);
                listMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseAdapter btr, int i) {
                        switch (i) {
                            case 0:// 保存
                                pendingAction = 0;
                                // Saving itself happens in onPermissionsResult, not here.
                                requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                                break;
                            case 1:// 收藏
                                pendingAction = 1;
                                List<MediaResource> list = new ArrayList<>();
                                MediaResource mediaResource = new MediaResource();
                                // Each favorite sends a one-item list holding the path with the
                                // server prefix stripped.
                                mediaResource.setFilePath(getLocalFilePath());
                                list.add(mediaResource);
                                FavoriteManager.getInstance().collect(self, fromAid, 2, null, list, null);
                                break;
                            case 2:// 删除
                                pendingAction = 2;
                                // Clearing the path first means the caller receives an empty
                                // remarkImage under code 111.
                                imagePath = "";
                                // The component in this intent does not route the result;
                                // setResult returns it to whichever activity started this one for
                                // a result.
                                resultIntent = new Intent(RemarkBigImgActivity.this, RemarkActivity.class);
                                resultIntent.putExtra("remarkImage", imagePath);
                                setResult(111, resultIntent);
                                finish();
                                break;
                        }
                    }
                });
                listMenuDialog.showAtBottom();
            }

            @Override
            public void onBackClick(View view) {
                resultIntent = new Intent(RemarkBigImgActivity.this, RemarkActivity.class);
                // Back returns the path unchanged under code 112.
                resultIntent.putExtra("remarkImage", imagePath);
                setResult(112, resultIntent);
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        image = (ImageView) findView(R.id.iv_img);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_remark_bigimg;
    }

    /**
     * 去掉图片路径中的服务器地址前缀，收藏时使用
     */
    public String getLocalFilePath() {
        // Null and empty paths both yield an empty string.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        String tmpFilePath = filePath;
        // String.replace removes every occurrence of the base URL, not just the leading one. The
        // shortened value is written back into filePath, so later calls start from the
        // already-stripped path.
        if (tmpFilePath.startsWith(ServerUrls.apiBaseUrl)) {
            filePath = filePath.replace(ServerUrls.apiBaseUrl, "");
        }
        return filePath;
    }
}
