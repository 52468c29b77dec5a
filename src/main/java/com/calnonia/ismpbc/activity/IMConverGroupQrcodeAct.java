/*
 * Shows a QR card for a home, either a group or a room, and lets the user save or share it.
 * readIntentArgs builds the QR text from homeId, privacy, type and the user's nickname, then loads
 * homeInfo. fillContent, which bindViews calls, draws the logos, title and QR bitmap and works out
 * whether saving is forbidden. Saving asks for the storage permission, then captures the card
 * layout in onPermissionsResult. Sharing writes qrBitmap to a file and opens a send chooser.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.BitmapSaver;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.plugin.qrcode.QrcodeConfig;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import app.account.BaseApplication;

import analytics.Analytics;

import java.io.File;
import java.io.FileOutputStream;

public class IMConverGroupQrcodeAct extends BaseActivity {
    private AldeRioInfo homeInfo;
    private long homeId;
    private int privacy;
    private int type;
    private String qrContent;
    private Bitmap qrBitmap;
    private Topbar topbar;
    private MultiLogoView logoView;
    private TextView titleView;
    private ImageView qrcodeView;
    private TextView saveView;
    private TextView shareView;
    private LinearLayout containLayout;
    private String title = "群二维码名片";
    private ListMenuDialog menuDialog;
    /**
     * Resolved once, when the activity is created, and shared by the write and the Uri in
     * shareQrcode.
     */
    private final String saveDir = StoragePaths.getDefaultExternalYbDir() + File.separator;

    private View logoFrame;
    private ImageView logoImage;

    private TextView forbiddenCover;
    /**
     * Set in fillContent and checked by handleMenuChoice before saving.
     */
    private boolean saveForbidden;

    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras != null) {
            this.homeId = extras.getLong("homeId");
            // Privacy defaults to 6 and type to 0 when the extras are missing.
            this.privacy = extras.getInt("privacy", 6);
            this.type = extras.getInt("type", 0);
            this.title = extras.getString("title", this.title);
            // Privacy 6 uses the group URL; otherwise type 0 uses the watch-room URL and any other
            // type the live URL. Example: homeId 42, privacy 6 gives BASE_GROUP_URL +
            // "?homeId=42&nickname=" + the user's name.
            if (this.privacy == 6) {
                this.qrContent = QrcodeConfig.BASE_GROUP_URL + "?homeId=" + this.homeId + "&nickname=" + BaseApplication.getInstance().getName2();
            } else if (this.type == 0) {
                this.qrContent = QrcodeConfig.BASE_WATCH_ROOM_URL + "?homeId=" + this.homeId + "&nickname=" + BaseApplication.getInstance().getName2();
            } else {
                this.qrContent = QrcodeConfig.BASE_LIVE_URL + "?homeId=" + this.homeId + "&nickname=" + BaseApplication.getInstance().getName2();
            }
            // As in the URL choice, privacy 6 looks the home up through AldeRioController and any
            // other value through AldeRioCache.
            if (this.privacy == 6) {
                this.homeInfo = AldeRioController.getInstance().findInfo(this.homeId);
            } else {
                this.homeInfo = AldeRioCache.getInstance().getCachedInfo(this.homeId);
            }
            if (this.homeInfo == null)
                forceFinish();
        }
    }

    @Override
    protected void bindViews(View view) {
        this.topbar = (Topbar) findView(R.id.topbar);
        this.logoView = (MultiLogoView) findView(R.id.logoView);
        this.titleView = (TextView) findView(R.id.tv_title);
        this.qrcodeView = (ImageView) findView(R.id.groupqrcode);
        this.containLayout = (LinearLayout) findView(R.id.ll_contain);
        this.saveView = (TextView) findView(R.id.tv_save);
        this.shareView = (TextView) findView(R.id.tv_share);
        TextView mDescView = (TextView) findView(R.id.desc);
        this.logoFrame = findViewById(R.id.watch_room_logo_frame);
        this.logoImage = (ImageView) findViewById(R.id.watch_room_logo_view);
        this.forbiddenCover = (TextView) findViewById(R.id.forbidden_cover);
        fillContent();
    }

    private void fillContent() {
        // privacy 6 shows the group logos, otherwise a single logo image
        if (this.privacy == 6) {
            logoFrame.setVisibility(View.GONE);
            this.logoView.showLogos(this.homeInfo.getChatGroupLogos(), this.homeInfo.getGuestNumFirstCheckListSize());
        } else {
            logoView.setVisibility(View.GONE);
            ImageLoader2.getInstance().loadImage(self, logoImage, ImageUrlUtil.toImageUrl(homeInfo.getOnlyLogo()));
        }
        this.topbar.setTitle(this.title);
        this.topbar.setButtonIcons(0, 0, R.drawable.top_point_menu);
        this.topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                showMenu();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
        showGroupName();
        try {
            // A 220 dp square converted to pixels. If encoding throws, the exception is only
            // printed and the image view stays empty.
            this.qrBitmap = CaptureActivityDeprecated.createQrcodeBitmap(this.qrContent, ScreenUtil.dp2px(self, 220.0F), ScreenUtil.dp2px(self, 220.0F));
            this.qrcodeView.setImageBitmap(this.qrBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The share button calls shareQrcode directly, so saveForbidden does not gate it; the save
        // button goes through handleMenuChoice.
        this.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareQrcode();
            }
        });
        this.saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleMenuChoice(0);
            }
        });
        // Saving is blocked only when approvalFlag is 0, unless the home's privacy is 0 and type
        // is 1. Example: approval 0, privacy 0, type 1 hides the cover and allows saving; approval
        // 0 with type 0 shows it and forbids saving; any nonzero approvalFlag hides it.
        if (homeInfo.getApprovalFlag() == 0) {
            if (!(homeInfo.getPrivacy() == 0 && type == 1)) {
                forbiddenCover.setVisibility(View.VISIBLE);
                saveForbidden = true;
            } else {
                forbiddenCover.setVisibility(View.GONE);
            }
        } else {
            forbiddenCover.setVisibility(View.GONE);
        }
        // The text is replaced whenever privacy is 0, whether or not the cover is visible.
        if (this.homeInfo.getPrivacy() == 0) {
            forbiddenCover.setText("该客厅已开启邀请厅宾确认\n只可通过邀请才能进入客厅成为厅宾");
        }
    }

    /**
     * Choice 0 only requests permissions; the image is saved in onPermissionsResult. The menu
     * built in showMenu has a single entry, so it only ever passes 0. The forbidden check runs
     * before any choice, including the permission request.
     */
    private void handleMenuChoice(int choice) {
        if (saveForbidden) {
            ToastUtil.show("不能保存该二维码");
            return;
        }
        if (choice == 0) {
            requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
        } else if (choice == 1) {
            shareQrcode();
        }
    }

    /**
     * Creates the directory and file if needed, then writes the bitmap's bytes. Any exception
     * returns null instead of the file.
     */
    private File saveBitmap(Bitmap bitmap, String dir, String name) {
        try {
            File directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File photo = new File(dir, name);
            if (!photo.exists()) {
                photo.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(photo);
            byte[] buff = BitmapUtils.toByteArray(bitmap);
            fos.write(buff);
            fos.flush();
            fos.close();
            return photo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The Uri is rebuilt from the same directory and name rather than taken from the File that
     * saveBitmap returns.
     */
    private void shareQrcode() {
        saveBitmap(this.qrBitmap, this.saveDir, "qrcode_" + this.homeInfo.getId() + "icon_error_money.png");
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/*");
        shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.saveDir + "qrcode_" + this.homeInfo.getId() + "icon_error_money.png")));
        shareIntent.putExtra("android.intent.extra.SUBJECT", "星桥名片");
        shareIntent.putExtra("android.intent.extra.TEXT", "扫一扫下面的二维码图案，加入该群会话。");
        shareIntent.setFlags(268435456);
        // An empty VmPolicy, as the other share screens set, so the file Uri may leave the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        startActivity(Intent.createChooser(shareIntent, "分享"));
    }

    /**
     * The label is the group wording for privacy 6 and the room wording otherwise. There is one
     * entry, so the position passed on is always 0.
     */
    private void showMenu() {
        String saveLabel;
        if (this.privacy == 6) {
            saveLabel = "保存群二维码";
        } else {
            saveLabel = "保存客厅二维码";
        }
        this.menuDialog = new ListMenuDialog(self, new String[]{saveLabel});
        this.menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int pos) {
                handleMenuChoice(pos);
            }
        });
        this.menuDialog.showAtBottom();
    }

    private void showGroupName() {
        this.titleView.setText(this.homeInfo.getName());
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.im_groupim_qrcode;
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        super.onPermissionsResult(requestCode, permissions, grantResults);
        // The method returns true on every path, whether or not it saved. Without every permission
        // it stops here with no message.
        if (!hasAllPermissions(grantResults)) {
            return true;
        }
        this.containLayout.setDrawingCacheBackgroundColor(-1);
        // Captures containLayout (logo, title and QR) as shown on screen, not qrBitmap alone. A
        // non-empty returned path counts as success.
        if (StringUtil.isNotEmpty(BitmapSaver.saveBitmap(self, BitmapSaver.captureViewBitmap(this.containLayout)))) {
            Analytics.getInstance().onEvent("clk_mine_QRCode_savePic");
            // The path in the message is built from the storage root and account id, not from the
            // path BitmapSaver returned.
            showToast("二维码保存在" + StoragePaths.externalRootDir + "/" + GroupApplication.getInstance2().getAccountId() + "/xingqiao");
            return true;
        }
        showToast("保存失败，请重新保存");
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
