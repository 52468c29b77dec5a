/*
 * Shows a card with an organisation's logo, name, description and a QR code that encodes an invite
 * link, and lets the user share that link or save the card as a picture. readIntentArgs takes the
 * organisation id, and bindViews wires the views and starts loadHomeInfo. Its callback stores
 * homeInfo first and then encodes the QR code and fills the card. buildInviteUrl reads homeInfo,
 * so the QR image and shareToPlatform both depend on that load. Sharing checks for a null
 * homeInfo, and saving captures whatever the card shows at that moment.
 */
package com.calnonia.ismpbc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.share.ShareHelper;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.BitmapSaver;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import platform.AppInstallUtil;

import org.json.JSONObject;

/**
 * 该activity作用是生成邀请加入本组织的二维码
 */

public class OrganizeQRCodeAct extends BaseActivity implements View.OnClickListener {
    private Topbar topbar;
    /**
     * Card view that the save action turns into a bitmap, so the picture contains whatever it
     * shows at the time.
     */
    private View zxingLayout;
    private ImageView headImage;
    private TextView nameText;
    private ImageView qrCodeImage;
    private TextView desText;
    private Bitmap qrBitmap;
    /**
     * Square edge in pixels used for both the encoded bitmap and the ImageView; set once in
     * bindViews from 180 dp.
     */
    private int qrSize;
    /**
     * Stays null until the server fetch in loadHomeInfo answers; buildInviteUrl dereferences it,
     * so anything building the link must run after that.
     */
    private AldeRioInfo homeInfo;
    /**
     * Comes from the launching bundle and stays 0 when the bundle is null or lacks the key; it is
     * passed unchanged to the fetch.
     */
    private long organizationId;

    /** Encodes the invite link into the QR slot. Encoding failures are only logged, and the slot stays empty. */
    private void showQrCode() {
        try {
            // The encoder is asked for qrSize by qrSize pixels, the same size bindViews gives the
            // ImageView, so the image is shown at its own size.
            qrBitmap = CaptureActivityDeprecated.encodeQrCode(buildInviteUrl(), qrSize, qrSize);
            qrCodeImage.setImageBitmap(qrBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends query parameters to the H5 base address: the current user id, the contact's QR reset
     * time, a fixed inviteType of 1, the organisation id and a stored registration code. For
     * example, user 7, reset time 0, home 42 and code ab give
     * .../rm/invite/index.html?showAccountId=7&resetQRCodeTime=0&inviteType=1&homeId=42&regCode=ab.
     */
    private String buildInviteUrl() {
        CloudContact contactNow = GroupApplication.getInstance2().getContact2();
        // The registration code is read from shared preferences, and the given default is used
        // when none is stored.
        String regCode = SharedPrefUtils.getStringPrefOrDefault(self, "REG_CODE_NAME", "REG_CODE", "");
        StringBuilder sb = new StringBuilder();
        sb.append(ServerUrls.h5BaseUrl);
        sb.append("/rm/invite/index.html");
        // Precondition: homeInfo is already loaded, because this line reads its id.
        sb.append(String.format("?showAccountId=%d&resetQRCodeTime=%d&inviteType=%d&homeId=%d&regCode=%s", GroupApplication.getInstance2().getUserId(), contactNow.getResetQRCodeTime(), 1, homeInfo.getId(), regCode));
        return sb.toString();
    }

    /**
     * Sets the title and style; the back action finishes the activity.
     */
    private void initTopbar(View layout) {
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("订阅点二维码");
        topbar.setTitleStyle(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onExtraClick(View v) {


            }

            @Override
            public void onConfirmClick(View v) {


            }
        });
    }

    /**
     * Fetches the organisation with organizationId through the account-switched entity cache. Only
     * onLoaded changes the screen: it fills the QR code, logo, name and description. If onLoaded
     * never runs, the QR slot stays empty and sharing keeps refusing.
     */
    private void loadHomeInfo() {
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, organizationId, true, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {

            @Override
            public void onLoaded(AldeRioInfo home, boolean fromNetwork, JSONObject model) {
                // Setting this also unblocks sharing, which refuses to run while homeInfo is null.
                homeInfo = home;
                showQrCode();
                ImageLoader2.getInstance().loadImage(self, headImage, home.getLogo());
                nameText.setText(home.getName());
                desText.setText(home.getDes());
            }

            @Override
            public void onNotCached() {
            }

            @Override
            public void onError(String errMsg) {
            }


            @Override
            public void onRefreshed(AldeRioInfo newModel) {

            }
        });

    }

    @Override
    protected void bindViews(View layout) {
        initTopbar(layout);
        zxingLayout = findViewById(R.id.ll_zxing);
        headImage = findViewById(R.id.iv_head);
        nameText = findViewById(R.id.tv_name);
        qrCodeImage = findViewById(R.id.iv_qrcode);
        TextView hintText = findViewById(R.id.tv_hint);
        desText = findViewById(R.id.tv_des);

        // 180 dp converted to pixels for the current screen.
        qrSize = ScreenUtil.dp2px(self, 180.0F);
        // Gives the ImageView the same square size that the encoder uses.
        qrCodeImage.setLayoutParams(new LinearLayout.LayoutParams(qrSize, qrSize));
        // The QR code is drawn once the organisation is loaded (its id is in the link).
        loadHomeInfo();

        // Returning false leaves the long press unconsumed.
        qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        // All three action rows route to onClick below.
        findViewById(R.id.ll_wechat).setOnClickListener(this);
        findViewById(R.id.ll_wechat_moment).setOnClickListener(this);
        findViewById(R.id.ll_qrcode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat:
                shareToPlatform("Wechat");
                break;
            case R.id.ll_wechat_moment:
                shareToPlatform("WechatMoments");
                break;
            case R.id.ll_qrcode:
                // save the QR code area as an image
                Bitmap savedBitmap = BitmapSaver.captureViewBitmap(zxingLayout);
                // Writes the captured bitmap to the pictures directory; the toast with the path
                // appears only when the returned file name is non-empty.
                String fileName = BitmapSaver.saveBitmapToPictureDir(self, savedBitmap,
                        false);
                if (StringUtil.isNotEmpty(fileName)) {
                    ToastUtil.showToast("保存文件于：" + fileName + "成功!");
                }
                break;
        }
    }

    /**
     * Checks in order that the messaging app is installed and that the organisation has loaded. It
     * then builds a ShareContent with a title, the inviter's name, the app logo and the invite
     * link, and passes it to ShareHelper. Both Wechat keys put the link in the Wechat url field, a
     * third key uses the general url field, and any other key carries no link.
     */
    private void shareToPlatform(String pf) {
        if (!AppInstallUtil.isWechatInstalled(self)) {
            Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
            return;
        }
        // buildInviteUrl needs homeInfo, so sharing waits until loadHomeInfo has answered.
        if (homeInfo == null) {
            Toast.makeText(self, "组织信息加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "";
        ShareContent content = new ShareContent();
        CloudContact contactNow = GroupApplication.getInstance2().getContact2();
        content.setTitle("邀请加入组织");
        content.setContent(contactNow.getName() + "邀请你加入组织");
        content.setPicUrl(BaseApplication.getInstance().getLogo2());
        if (pf.equals("Wechat") || pf.equals("WechatMoments")) {
            url = buildInviteUrl();
            content.setWxUrl(url);
        } else if (pf.equals("QQ")) {
            url = buildInviteUrl();
            content.setUrl(url);
        }
        content.setType(82);
        content.setPlatform(pf);
        // The platform was just set from pf, so this check stops only an empty pf.
        if (StringUtil.isNotEmpty(content.getPlatform())) {
            ShareHelper.share(self, content.getPlatform(), false, content);
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        // Without a bundle or the key, organizationId stays 0 and loadHomeInfo fetches with that
        // id.
        if (bundle != null) {
            organizationId = bundle.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
        }

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.header_my_organize_qrcode;
    }
}
