/*
 * Shows the signed-in user's invitation poster, with avatar, name, invitation code and a QR code
 * for an invite link, and lets the user copy the code, save the poster or share it. bindViews
 * wires the views, builds the share targets from two resource arrays and starts
 * loadInvitationCode, which also runs on every resume; its success callback fills the views and
 * calls updateQrCode, which encodes buildInviteUrl. A share-item click captures shareBgLayout as a
 * bitmap and picks the target by the item's visible title. Saving to the gallery goes through a
 * storage-permission request, with pendingAction telling onPermissionsResult which request it is
 * answering. Forwarding inside the app parks an IM in ImMessageManager, opens a target picker with
 * request code 1000, and onActivityResult completes and sends that message.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.InvitationCode;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.util.BitmapSaver;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.share.FansInvitationCodeShareAdapter;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.account.BaseApplication;
import analytics.Analytics;
import common.AppUtils;
import app.config.ServerUrls;
import message.MessageSender;
import platform.AppInstallUtil;
import app.share.ShareHelper;
import app.share.ShareItem;
import app.share.ShareRewardHelper;
import statusbar.StatusBarHelper;

public class FansCodeActivity extends BaseActivity implements View.OnClickListener, FansInvitationCodeShareAdapter.FansShareItemClickListener {
    /**
     * Set to 0 by the save menu or 1 by the save event just before the storage permission is
     * requested; onPermissionsResult writes the poster only for these two values, and the initial
     * -1 makes it do nothing.
     */
    private int pendingAction = -1;
    private RelativeLayout titleBgLayout;
    private RelativeLayout shareBgLayout;
    private CircularImage headImage;
    private TextView nameText, codeText;
    private ImageView qrCodeImage, copyButton;
    /**
     * Current user id, read in updateQrCode; the invite URL, the SMS text and the copied link fall
     * back to it, so it is 0 until the first successful code load.
     */
    private long accountId;
    private Bitmap qrCodeBitmap;

    /**
     * Filled in bindViews from the share name and icon arrays; the adapter is built on this same
     * list.
     */
    private List<ShareItem> shareItems = new ArrayList<>();

    private InvitationCode invitationCode;


    private Tencent tencent;
    /**
     * Starts as ShareHelper.defaultShareUrl; the SMS and copy-link targets use it and fall back to
     * shareUrlPrefix plus accountId only when it is empty.
     */
    private String shareLink = ShareHelper.defaultShareUrl;
    private ShareContent shareContent = new ShareContent();
    /**
     * Stays empty until onItemClick saves a capture of the poster; the "更多分享" target attaches an
     * image only when it is non-empty.
     */
    private String shareImagePath = "";
    private RecyclerView shareRecyclerView;
    private FansInvitationCodeShareAdapter shareAdapter;

    /**
     * Created in bindViews with type 82, which makes onItemClick fill shareContent with invite
     * text and links; the "联兮好友" target sets it to 2, and later clicks then skip that fill step.
     */
    private MyRecord shareRecord;
    /**
     * Chooses which analytics events the share targets log; the branches handle 12, 13 and 14, and
     * 14 is the value set here.
     */
    private int sourceType = 14;

    public FansCodeActivity() {
        new IUiListener() {
            @Override
            public void onCancel() {
                Intent intent = new Intent("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE");
                EventBus.getDefault().post(intent);
                finish();
            }


            @Override
            public void onComplete(Object response) {
                Intent intent = new Intent("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE");
                intent.putExtra("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_DATA", ((JSONObject) response).toString());
                intent.putExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_OPENID", tencent.getOpenId());
                intent.putExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_ACCESSTOKEN", tencent.getAccessToken());

                EventBus.getDefault().post(intent);
                AppUtils.putString("shareSucGuide", "shareSucGuide");
                ShareRewardHelper.onShareSuccess(getApplicationContext());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        self.overridePendingTransition(0, R.anim.anim_guide_alpha_out);
                    }
                }, 1000);

            }

            @Override
            public void onError(UiError error) {

                Intent intent = new Intent("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE");
                EventBus.getDefault().post(intent);

                finish();
            }
        };
    }

    /**
     * Makes the status bar transparent over titleBgLayout, so bindViews must already have looked
     * that view up.
     */
    @Override
    public void initStatusBar() {
        StatusBarHelper.setTransparentForView(this, 0, titleBgLayout);
    }

    /**
     * Turns off the swipe-back gesture for this screen.
     */
    @Override
    protected void addColorBackground() {
        this.getSwipeBackLayout().setEnableGesture(false);
    }

    /**
     * Returns null without encoding when the content is empty or either size is zero or negative.
     * Otherwise it builds a width-by-height bitmap and cuts 15 px off every edge, so the result is
     * 30 px smaller on each axis. For example, 480 by 480 gives 450 by 450 taken from (15,15).
     * Sizes of 30 or less leave nothing to cut, and Bitmap.createBitmap rejects them.
     */
    private static Bitmap createQrBitmap(String content, int width, int height)
            throws WriterException {
        if (StringUtil.isEmpty(content) || width <= 0 || height <= 0) {
            Log.e("error",
                    "CreateTwoDCode param is null " + content + ",h=" + height
                            + ",w=" + width);
            return null;
        }
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.QR_CODE, width, height);

        // 二维矩阵转为一维像素数组,（一直横着排）
        int[] pixels = new int[width * height];
        // Fills the pixels row by row with index y * width + x, so the pixel at x=3, y=2 in a
        // 480-wide code sits at 963.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // A set module is drawn opaque black and every other pixel opaque white, so
                    // the code keeps full contrast on any background.
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // Crops the quiet-zone margin that the encoder leaves around the symbol.
        return Bitmap.createBitmap(bitmap, 15, 15, width - 30, height - 30);
    }

    /**
     * Looks up the views, registers this activity as the click listener for the copy, status, back
     * and menu views, and starts the code request. It then builds the horizontal share list, whose
     * titles are the strings that onItemClick switches on.
     */
    @Override
    protected void bindViews(View contentView) {
        LinearLayout imgeContainer = (LinearLayout) findView(R.id.ll_status);
        shareBgLayout = (RelativeLayout) findView(R.id.rl_invitationcode_bg);

        headImage = (CircularImage) findView(R.id.iv_head);
        ImageView backImage = (ImageView) findView(R.id.iv_back);
        ImageView menuImage = (ImageView) findView(R.id.iv_more);
        nameText = (TextView) findView(R.id.tv_name);
        codeText = (TextView) findView(R.id.tv_code);
        qrCodeImage = (ImageView) findView(R.id.iv_code);
        titleBgLayout = (RelativeLayout) findView(R.id.rl_title_bg);
        copyButton = (ImageView) findView(R.id.iv_copy);
        shareRecyclerView = (RecyclerView) findView(R.id.recycle_view);


        copyButton.setOnClickListener(this);
        imgeContainer.setOnClickListener(this);
        backImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        tencent =
                Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        loadInvitationCode();
        // Type 82 here is the value onItemClick tests before filling in the invite title, text and
        // URLs.
        shareRecord = new MyRecord();
        shareRecord.setType(82);
        int count = 0;


        LinearLayoutManager fullyLinearLayoutManager = new LinearLayoutManager(self, LinearLayoutManager.HORIZONTAL, false);
        shareRecyclerView.setLayoutManager(fullyLinearLayoutManager);

        shareAdapter = new FansInvitationCodeShareAdapter(self, shareItems);

        shareRecyclerView.setAdapter(shareAdapter);
        shareAdapter.setItemClickListener(this);

        String[] shareTitles = self.getResources().getStringArray(R.array.share_names_al);
        TypedArray itemDraws = self.getResources().obtainTypedArray(R.array.share_icons_al);
        // With count at 0 every title gets an item. Icon i is paired with title i, so both arrays
        // must list the targets in the same order, and the icon array must be at least as long as
        // the title array.
        for (int i = count; i < shareTitles.length; i++) {
            ShareItem shareItem = new ShareItem();
            shareItem.setIcon(itemDraws.getDrawable(i));
            shareItem.setTitle(shareTitles[i]);
            shareItems.add(shareItem);
        }
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] grantedPermissions, boolean[] ifUserAgree) {
        // Writes the poster to the gallery only when every requested permission was granted and
        // pendingAction is 0 (save menu) or 1 (save-image share item).
        if (hasAllPermissions(ifUserAgree) && (pendingAction == 0 || pendingAction == 1)) {
            //如果用户同意存储权限，则保存图片到本地相册
            String path = BitmapSaver.saveBitmap(self, BitmapSaver.captureViewBitmap(shareBgLayout));
            if (StringUtil.isNotEmpty(path)) {

                showToast("保存成功");
            } else {
                showToast("保存失败，请重新保存");
            }

        }
        // The base class gets the result whether or not the poster was saved.
        return super.onPermissionsResult(requestCode, grantedPermissions, ifUserAgree);
    }


    @Override
    public void afterContentSet() {
        // Registers for the events handled in onEventMainThread, such as the save request posted
        // by the "保存图片" share item; onActivityDestroyed removes the registration.
        eventBus.register(this);
    }


    /**
     * Sends the stored code, read from the FANS_CODE_NAME preferences under FANS_CODE with "" as
     * the default, and rebuilds the profile views and QR code from the JSON reply. A failed
     * request changes nothing on screen, so the last loaded values stay.
     */
    private void loadInvitationCode() {
        AldeRioApi.requestInvitationCode(
                SharedPrefUtils.getStringPrefOrDefault(self, "FANS_CODE_NAME", "FANS_CODE", ""),
                new RoomApi.JsonCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject josndata) {
                        // Every later step that needs the code depends on this field:
                        // buildInviteUrl, the influence screen extra and the share flow.
                        invitationCode = new InvitationCode(josndata);
                        if (invitationCode != null) {
                            ImageLoader2.getInstance().loadImage(
                                    self, headImage, invitationCode.getImg());
                            nameText.setText(invitationCode.getName());
                            codeText.setText(invitationCode.getId());
                            updateQrCode();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String error) {

                    }
                });
    }

    /**
     * Reads the user id before building the URL, because buildInviteUrl embeds accountId. The side
     * length is 240 dp, so on a 3.0-density screen it is 720 px before the 30 px crop leaves 690
     * px. If encoding yields null, the image shown before is kept.
     */
    private void updateQrCode() {
        accountId = BaseApplication.getInstance().getUserId();
        Bitmap bitmap = createQrBitmapOrNull(buildInviteUrl(), ScreenUtil.dp2px(self, 240.0F));
        qrCodeBitmap = bitmap;
        if (qrCodeBitmap != null) {
            qrCodeImage.setImageBitmap(qrCodeBitmap);
        }
    }

    /**
     * Turns an encoder exception into a logged stack trace and a null return, so callers only need
     * a null check.
     */
    private static Bitmap createQrBitmapOrNull(String content, int size) {
        Bitmap bitmap = null;
        try {
            bitmap = createQrBitmap(content, size, size);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Needs invitationCode to be non-null. With accountId 1001 and code AB12 the result is hostUrl
     * + "/fanrenlian/invite-code/index.html?accountId=1001&regCode=AB12&inviteType=2". Both values
     * are appended as they are, without encoding.
     */
    private String buildInviteUrl() {
        return ServerUrls.hostUrl + "/fanrenlian/invite-code/index.html?accountId="
                + accountId + "&regCode=" + invitationCode.getId() + "&inviteType=2";
    }

    /**
     * Ends the event registration made in afterContentSet.
     */
    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Handles only the save-to-gallery action and ignores every other intent. The gallery write
     * happens later, in onPermissionsResult, once the permission answer arrives.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent != null
                && "com.calnonia.action_save_img_to_gallery".equals(intent.getAction())) {

            pendingAction = 1;// 正在保存分享通知图

            requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);

        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_fans_invitation_code;
    }

    /**
     * Shows a single-item menu. Choosing its only row marks pendingAction 0 and asks for storage
     * permission, and onPermissionsResult then saves the poster.
     */
    private void showSaveMenu() {

        String[] functions = {"保存图片"};

        ListMenuDialog menuDialog = new ListMenuDialog(self, functions, false);
        menuDialog
                .setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseAdapter baseAdapter,
                                               int position) {
                        if (position == 0) {
                            pendingAction = 0;
                            requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                });
        menuDialog.show();

    }

    /**
     * Handles the four views registered in bindViews and ignores other ids.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                showSaveMenu();
                break;

            case R.id.ll_status://影响力
                // Passes the current invitationCode, which is still null if no load has succeeded
                // yet.
                intent = new Intent(this, InfluenceRankActivity.class);
                intent.putExtra("invitationCode", invitationCode);
                startActivity(intent);
                break;
            case R.id.iv_copy://复制
                // Anchors the copy popup on codeText at the last raw touch point recorded by
                // RecordTouchEventRelativeLayout.
                ActionMenu.PopupMenuBuilder menuBuilder = ActionMenu.with(codeText);
                menuBuilder.setTouchPoint(
                        RecordTouchEventRelativeLayout.getRawX(),
                        RecordTouchEventRelativeLayout.getRawY())
                        .setAnchor(codeText).setItemListener(
                        new ActionMenu.PopupMenuItemListener() {

                            @Override
                            public void onMenuItemClick(int position,
                                          ActionMenu.PopupMenuItem item, Object data) {
                                // Id 3 is the "复制" item added below. It copies the code shown
                                // in codeText.
                                if (item.getId() == 3
                                        && StringUtil.isNotEmpty(codeText.getText().toString())) {
                                    ClipboardUtil.copyToClipboard(
                                            self, codeText.getText().toString());

                                }
                            }
                        });
                // The id 3 given here is the one the item listener above checks before copying.
                menuBuilder.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                menuBuilder
                        .show();
                break;
        }
    }

    /**
     * 成员点击分享跳转
     *
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        // The target is chosen by the item's visible text, trimmed. A row without a share_way view
        // gives an empty title, which falls to the default case and does nothing.
        TextView shareWay = view.findViewById(R.id.share_way);
        String title = "";
        if (shareWay != null) {
            title = shareWay.getText().toString().trim();
        }

        // Nothing is shared until a code has loaded, since the content and URLs below need it.
        if (invitationCode == null) return;
        shareContent.setHttpImg(true);
        shareContent.setQQOnlyImg(false);
        // Every click, whatever the target, saves a fresh capture of the poster to the pictures
        // folder and keeps its path for the picUrl and the "更多分享" attachment.
        shareImagePath = BitmapSaver.saveBitmapToPictureDir(self, BitmapSaver.captureViewBitmap(shareBgLayout), false);

        if (shareRecord.getType() == 82) {
            shareContent.setContent(invitationCode.getName() + "邀请你加入联兮");
            shareContent.setTitle(invitationCode.getName() + "的邀请码");

            shareContent.setPicUrl(shareImagePath);
            shareContent.setImage(BitmapSaver.captureViewBitmap(shareBgLayout));
            // The WeChat URL and the generic URL are both the same invite link that the QR code
            // encodes.
            shareContent.setWxUrl(buildInviteUrl());
            shareContent.setUrl(buildInviteUrl());
            shareContent.setType(82);
        }

        // 换上空的 VmPolicy，分享时不检测 file:// Uri 暴露
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();

        }
        switch (title) {
            // Forwards the poster as a chat image inside the app. Without storage permission it
            // only requests it and returns, and pendingAction is not changed, so the user has to
            // tap again after granting.
            case "联兮好友":
                IPermissionEnum.PERMISSION permission = IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE;
                if (!hasPermission(permission)) {
                    requestPermissions(permission);
                    ToastUtil.showToast("需要读写权限");
                    return;
                }
                // Type 2 is what makes buildTransmitMessage attach the saved file as file type 1.
                shareRecord.setType(2);
                String shareFilePath = BitmapSaver.saveBitmap(self, BitmapSaver.captureViewBitmap(shareBgLayout));
                if (StringUtil.isEmpty(shareFilePath)) {
                    showToast("保存失败，请重新保存");
                    return;
                }
                shareRecord.setForwardPath(shareFilePath);
                shareRecord.setCreateTime(System.currentTimeMillis());
                onRecordUpdated(shareRecord);

                // Empties any earlier forward before the new message is stored and the forwarding
                // flags are set.
                ImMessageManager.getInstance().clearForward();

                //转发状态标识设置为true
                ImMessageManager.getInstance().setForwarding(true);
                ImMessageManager.getInstance().setShareForward(true);

                IM im = buildTransmitMessage(shareRecord, 0);
                ImMessageManager.getInstance().setForwardIm(im);
                Intent intent = new Intent(self, SelectTransmitTargetAct.class);
                // Request code 1000 is the one onActivityResult matches before sending the parked
                // message.
                ActivityNavigator.startActivityForResult(self, intent, 1000);
                break;
            case "微信好友":
                // The platform string set before ShareHelper.share names the target. When WeChat
                // is not installed, only a toast is shown.
                if (AppInstallUtil.isWechatInstalled(self)) {
                    shareContent.setPlatform("Wechat");
                    Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChat");
                    if (shareContent != null
                            && StringUtil.isNotEmpty(shareContent.getPlatform())) {
                        ShareHelper.share(self,
                                shareContent.getPlatform(), false,
                                shareContent);
                    }
                } else {
                    Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                }
                break;
            case "微信朋友圈":
                if (AppInstallUtil.isWechatInstalled(self)) {
                    shareContent.setPlatform("WechatMoments");
                    Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChatMoments");
                    // Only sourceType values 12, 13 and 14 log an extra event.
                    if (sourceType == 13) {
                        Analytics.getInstance().onEvent("clk_essenceDetail_wechatMoments");
                    } else if (sourceType == 12) {
                        Analytics.getInstance().onEvent("clk_homeDetail_share_wechatMoments");
                    } else if (sourceType == 14) {
                        Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChatMoments");
                    }
                    if (shareContent != null
                            && StringUtil.isNotEmpty(shareContent.getPlatform())) {
                        ShareHelper.share(self,
                                shareContent.getPlatform(), false,
                                shareContent);
                    }
                } else {
                    Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                }
                break;
            // Shows a notice only; nothing is shared.
            case "微博":
                Toast.makeText(self, "微博分享暂未开通~", Toast.LENGTH_SHORT)
                        .show();
                break;
            case "QQ好友":
                if (AppInstallUtil.isQQInstalled(self)) {
                    shareContent.setPlatform("QQ");
                    if (sourceType == 13) {
                        Analytics
                                .getInstance()
                                .onEvent(
                                        "clk_essenceDetail_share_qq");
                    } else if (sourceType == 12) {
                        Analytics.getInstance().onEvent("clk_homeDetail_share_qq");
                    } else if (sourceType == 14) {
                        Analytics.getInstance().onEvent("clk_mine_QRCode_shareQQ");
                    }
                    if (shareContent != null
                            && StringUtil.isNotEmpty(shareContent
                            .getPlatform())) {
                        ShareHelper.share(self, shareContent.getPlatform(), false, shareContent);
                    }
                } else {
                    Toast.makeText(self, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                }
                break;
            case "QQ空间":
                if (AppInstallUtil.isQQInstalled(self)) {
                    shareContent.setPlatform("QZone");
                    if (sourceType == 13) {
                        Analytics
                                .getInstance()
                                .onEvent(
                                        "clk_essenceDetail_share_qqzone");
                    } else if (sourceType == 12) {
                        Analytics.getInstance().onEvent(
                                "clk_homeDetail_share_qqzone");
                    } else if (sourceType == 14) {
                        Analytics.getInstance().onEvent("clk_mine_QRCode_shareQQZone");
                    }
                    if (shareContent != null
                            && StringUtil.isNotEmpty(shareContent
                            .getPlatform())) {
                        ShareHelper.share(self,
                                shareContent.getPlatform(),
                                false, shareContent);
                    }

                } else {
                    Toast.makeText(self, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                }
                break;
            // Posts the save action to the default EventBus, and onEventMainThread receives it
            // here, sets pendingAction 1 and asks for storage permission.
            case "保存图片":
                EventBus.getDefault().post(new Intent("com.calnonia.action_save_img_to_gallery"));
                break;
            // Builds the SMS body from the current content and the link. For a code owner named
            // Ann the content is "Ann邀请你加入联兮", which does not contain "圈子", so it becomes
            // "Ann邀请你加入联兮 <link> 【精英】". With empty content it is the share_to_sms text, a colon
            // and the link.
            case "短信":
                shareContent.setPlatform("ShortMessage");
                if (StringUtil.isNotEmpty(shareLink)) {
                    if (StringUtil.isNotEmpty(shareContent.getContent())) {
                        if (shareContent.getContent().contains("圈子")) {
                            shareContent
                                    .setContent(shareContent.getContent() + " "
                                            + shareLink + " 【圈子】");
                        } else {
                            shareContent
                                    .setContent(shareContent.getContent() + " "
                                            + shareLink + " 【精英】");
                        }
                    } else {
                        shareContent
                                .setContent(self
                                        .getString(R.string.share_to_sms)
                                        + ":" + shareLink);
                    }
                } else {
                    shareContent.setContent(self
                            .getString(R.string.share_to_sms) + ":"
                            + ShareHelper.shareUrlPrefix + accountId);
                }
                if (sourceType == 13) {
                    Analytics.getInstance().onEvent("clk_essenceDetail_share_sms");
                } else if (sourceType == 12) {
                    Analytics.getInstance().onEvent("clk_homeDetail_share_sms");
                }
                ShareHelper.share(self, shareContent.getPlatform(), false, shareContent);

                break;
            // Copies shareLink, or the prefix plus accountId when shareLink is empty.
            case "复制链接":
                if (StringUtil.isNotEmpty(shareLink)) {
                    KeyboardUtil.copyText(self,shareLink);
                } else {
                    KeyboardUtil.copyText(self,
                            ShareHelper.shareUrlPrefix + accountId);
                }
                if (sourceType == 13) {
                    Analytics.getInstance().onEvent("clk_essenceDetail_copylink");
                } else if (sourceType == 12) {
                    Analytics.getInstance().onEvent("clk_homeDetail_share_copylink");
                }
                break;
            // Opens the system chooser. The poster is attached only when the save at the top of
            // this method produced a path, and the storage permission check applies only in that
            // case.
            case "更多分享":
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (StringUtil.isNotEmpty(shareImagePath)) {
                    shareIntent.setType("image/*");
                    IPermissionEnum.PERMISSION permissionLocation = IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE;
                    if (!hasPermission(permissionLocation)) {
                        requestPermissions(permissionLocation);
                        ToastUtil.showToast("需要读写权限");
                        return;
                    }
                    String filePath = BitmapSaver.saveBitmapToPictureDir(self, BitmapSaver.captureViewBitmap(shareBgLayout), false);
                    if (StringUtil.isNotEmpty(filePath)) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File((filePath))));
                    }
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                // Starts the chooser in a new task.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                self.startActivity(Intent.createChooser(shareIntent, "分享"));
                break;
            default:
                break;
        }

    }

    public void onRecordUpdated(MyRecord record) {

    }

    /**
     * Turns the forwarded record into an outgoing chat message. The type argument becomes the
     * message id, and the recipient and topic stay 0 until onActivityResult sets the chosen
     * account and room. File type and path are set only for record type 2.
     */
    private IM buildTransmitMessage(MyRecord record, int type) {
        // 将附件消息的实体对象，转换为消息对象 以便发出
        IM im = new IM();
        im.setId(type);
        im.setStatus(0);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setToAccount(0L);
        im.setDate(record.getCreateTime());
        im.setTopicId(0L);
        im.setType(0);
        if (record.getType() == 2) {
            im.setFileType(1);
            im.setFilePath((record.getForwardPath()));
        }
        return im;
    }

    /**
     * Reloads the code on every resume, so the name, avatar, code and QR code follow changes made
     * on other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadInvitationCode();
    }

    /**
     * 邀请码已转发
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1000) {
                    IM im = ImMessageManager.getInstance().getForwardIm();
                    if (im == null) {
                        AppUtils.showToast("转发邀请码错误");
                        return;
                    }
                    // 转发成功
                    long toAccountId = intent.getLongExtra("toAccountId", -1);
                    long roomId = intent.getLongExtra("roomId", -1);
                    im.setToAccount(toAccountId);
                    im.setImGroupId(roomId);
                    sendImMessage(im);
                    //转发发送成功后重置转发队列
                    ImMessageManager.getInstance().clearForward();
                    Toast.makeText(self, "已转发", Toast.LENGTH_SHORT).show();
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    /**
     * 发送聊天信息
     *
     * @param record
     */
    private void sendImMessage(IM record) {
        if (record == null) {
            return;
        }

        if (record.getFileType() == 1
                || record.getFileType() == 5 || record.getFileType() == 5
                || record.getFileType() == 4
                || record.getFileType() == 2
                || record.getFileType() == 3
        ) {
            // 已上传到服务器的文件无需再次上传
            if (record.getFilePath().startsWith(
                    "/upload")) {
                record.setNeedToUpload(false);
            } else {
                record.setNeedToUpload(true);
            }
        }
        MessageSender.getInstance().send(self,
                6, record);
    }
}
