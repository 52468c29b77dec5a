/*
 * Shows the signed-in user's invitation card. It fetches the invitation code record, fills in the
 * avatar, name and code, and draws a QR code of an invite URL built from the account ID and the
 * code. Every save or share path captures the drawn card view as a bitmap, so these paths rely on
 * invitationCode having loaded. Saving goes through a storage permission request, and the result
 * handler reads permissionAction to learn why it was asked. Forwarding to an in-app contact stages
 * an IM message in ImMessageManager and opens a target picker with request code 1000, and
 * onActivityResult completes and sends that staged message.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.calnonia.plugin.share.InvitationCodeShareAdapter;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.CopyHelper;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;
import analytics.Analytics;
import app.config.ServerUrls;
import hint.HintUtil;
import platform.AppInstallUtil;
import message.MessageSender;
import app.share.ShareHelper;
import app.share.ShareItem;
import app.share.ShareRewardHelper;
import statusbar.StatusBarHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyInvitationCodeActivity extends BaseActivity implements View.OnClickListener, InvitationCodeShareAdapter.InvitationShareItemClickListener {


    /**
     * Displays qrBitmap once refreshQrCode has built it; left unchanged when QR generation returns
     * null.
     */
    private ImageView codeImage;
    private Bitmap qrBitmap;//二维码
    private long accountId;//账户ID
    /**
     * Null until the first successful loadInvitationCode response; onItemClick returns early while
     * it is null, and buildInviteUrl dereferences it.
     */
    private InvitationCode invitationCode;

    /**
     * Card container that BitmapSaver captures for every save and share path, so what users send
     * is this whole view, not qrBitmap alone.
     */
    private RelativeLayout invitationCodeBg;
    private RelativeLayout titleBg;
    private CircularImage headImage;
    private TextView nameText;
    private TextView codeText;
    private ImageView copyButton;
    private RecyclerView recyclerView;


    private InvitationCodeShareAdapter shareAdapter;//分享方式适配器
    /**
     * Never reassigned in this class, so SMS and copy-link use this value (or the prefix plus
     * accountId fallback) rather than the URL from buildInviteUrl.
     */
    private String shareCode = ShareHelper.defaultShareUrl;//分享链接
    /**
     * Overwritten on each share tap with the freshly saved card path; the "more share" branch
     * attaches an image only when it is non-empty.
     */
    private String sharePicPath = "";//分享卡片路径

    /**
     * Tells onPermissionsResult which request is pending: -1 before any save, 0 from the save
     * dialog, 1 from the gallery event; it is not reset after a result.
     */
    private int permissionAction = -1;
    private Tencent tencent;
    private List<ShareItem> shareItems = new ArrayList();
    /**
     * Starts as type 82 so onItemClick fills shareContent with invite text and URLs; the in-app
     * contacts branch switches it to 2 and never restores it, so later taps reuse shareContent as
     * earlier taps left it.
     */
    private MyRecord shareRecord;
    private ShareContent shareContent = new ShareContent();
    /**
     * Selects which analytics event names the share branches log; it is 14 here and nothing in
     * this class changes it.
     */
    private int sourceType = 14;
    /**
     * Passed to Tencent.shareToQQ; every outcome posts an Intent with the same QQ response action
     * on the EventBus, and each path ends by finishing this screen.
     */
    IUiListener qqListener = new IUiListener() {

        @Override
        public void onCancel() {
            Intent responseIntent = new Intent("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE");
            EventBus.getDefault().post(responseIntent);
            MyInvitationCodeActivity.this.finish();
        }

        @Override
        public void onComplete(Object response) {
            Intent responseIntent = new Intent("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE");
            // Only success attaches the JSON response plus the SDK's openid and access token; the
            // cast assumes the SDK hands back a JSONObject.
            responseIntent.putExtra("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_DATA", ((JSONObject) response).toString());
            responseIntent.putExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_OPENID", MyInvitationCodeActivity.this.tencent.getOpenId());
            responseIntent.putExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_ACCESSTOKEN", MyInvitationCodeActivity.this.tencent.getAccessToken());
            EventBus.getDefault().post(responseIntent);
            HintUtil.showTip("shareSucGuide", "shareSucGuide");
            ShareRewardHelper.notifyShared(MyInvitationCodeActivity.this.getApplicationContext());
            // Waits 1000 ms before finishing so the success tip stays visible, then plays the
            // fade-out animation instead of the default exit.
            MyInvitationCodeActivity.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyInvitationCodeActivity.this.finish();
                    MyInvitationCodeActivity.this.self.overridePendingTransition(0, R.anim.anim_guide_alpha_out);
                }
            }, 1000L);
        }

        @Override
        public void onError(UiError error) {
            Intent responseIntent = new Intent("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE");
            EventBus.getDefault().post(responseIntent);
            MyInvitationCodeActivity.this.finish();
        }
    };

    /**
     * Encodes data as a w by h QR BitMatrix and paints it into an ARGB bitmap. Empty data or a
     * non-positive size logs and returns null. The crop needs both sizes above 30. Example: w = h
     * = 720 fills a 518400-entry pixel array and returns a 690 by 690 bitmap.
     */
    private static Bitmap createQrBitmap(String data, int w, int h) throws WriterException {
        if (!StringUtil.isEmpty(data) && w > 0 && h > 0) {
            int curw = w;
            int curh = h;
            BitMatrix matrix = (new MultiFormatWriter()).encode(data, BarcodeFormat.QR_CODE, w, h);
            // Row-major buffer: pixel (x, y) sits at y * curw + x, matching the stride curw passed
            // to setPixels.
            int[] pixels = new int[curw * curh];

            for (int y = 0; y < curh; ++y) {
                for (int x = 0; x < curw; ++x) {
                    if (matrix.get(x, y)) {
                        // -16777216 is 0xFF000000, opaque black for set modules, and -1 is
                        // 0xFFFFFFFF, opaque white for the rest.
                        pixels[y * curw + x] = -16777216;
                    } else {
                        pixels[y * curw + x] = -1;
                    }
                }
            }

            Bitmap bitmap;
            bitmap = Bitmap.createBitmap(curw, curh, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, curw, 0, 0, curw, curh);
            // 裁掉四周 15px 的留白
            return Bitmap.createBitmap(bitmap, 15, 15, curw - 30, curh - 30);
        } else {
            Log.e("error", "CreateTwoDCode param is null " + data + ",h=" + h + ",w=" + w);
            return null;
        }
    }

    /**
     * Reads the user ID into accountId first because buildInviteUrl embeds it; must run only after
     * invitationCode is set. At density 3, 240 dp is 720 px, giving a 690 px QR after the crop.
     */
    private void refreshQrCode() {
        accountId = BaseApplication.getInstance().getUserId();
        //set qrcode
        qrBitmap = createQrBitmapOrNull(buildInviteUrl(), ScreenUtil.dp2px(self, 240.0F));
        if (null != qrBitmap) {
            codeImage.setImageBitmap(qrBitmap);
        }
    }

    /**
     * Turns a WriterException into null so callers test only for null; the later null check
     * returns the same value either way.
     */
    private static Bitmap createQrBitmapOrNull(String data, int wh) {
        Bitmap bit = null;
        try {
            bit = createQrBitmap(data, wh, wh);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (null != bit) {
            return bit;
        }
        return null;
    }

    /**
     * Posts the SDK call onto handler, so shareToQQ runs after onItemClick has returned, with
     * qqListener receiving the outcome.
     */
    private void shareToQq(final Bundle params) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                MyInvitationCodeActivity.this.tencent.shareToQQ(MyInvitationCodeActivity.this.self, params, MyInvitationCodeActivity.this.qqListener);
            }
        };
        this.handler.post(r);
    }

    /**
     * Asks for the code whose key is stored in shared preferences under CODE_NAME /
     * INVITATION_CODE. It runs from bindViews and every onResume. Failures are ignored, so the
     * views keep whatever they last showed.
     */
    private void loadInvitationCode() {

        AldeRioApi.requestInvitationCode(SharedPrefUtils.getString(self, "CODE_NAME", "INVITATION_CODE", ""), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errno) {

            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                // Replaces the model on each success, then fills the views and calls refreshQrCode
                // so the QR always encodes the newest code.
                invitationCode = new InvitationCode(result);
                if (null != invitationCode) {
                    ImageLoader2.getInstance().loadImage(self, headImage, invitationCode.getImg());
                    nameText.setText(invitationCode.getName());
                    codeText.setText(invitationCode.getId());

                    refreshQrCode();
                }
            }
        });
    }

    /**
     * Dereferences invitationCode, so call it only after a successful load. Example: hostUrl +
     * "/portal/invite-code/index.html?accountId=42&regCode=AB12&inviteType=1".
     */
    private String buildInviteUrl() {
        return ServerUrls.hostUrl + "/portal/invite-code/index.html?accountId=" + accountId
                + "&regCode=" + invitationCode.getId()
                + "&inviteType=1";
    }

    /**
     * Builds a draft message from the current user with recipient 0 and topic 0; onActivityResult
     * later fills in the real recipient and group. Only records of type 2 get fileType 1 and a
     * file path.
     */
    private IM buildForwardMessage(MyRecord r, int id) {
        IM im = new IM();
        im.setId(id);
        im.setStatus(0);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setToAccount(0);
        im.setDate(r.getCreateTime());
        im.setTopicId(0);
        im.setType(0);
        if (r.getType() == 2) {
            im.setFileType(1);
            im.setFilePath(r.getForwardPath());
        }
        return im;
    }

    /**
     * Offers a single "save image" item; choosing it only records action 0 and requests storage
     * permission, and the save itself happens in onPermissionsResult.
     */
    private void showSaveDialog() {
        String[] items = new String[]{"保存图片"};
        ListMenuDialog menu = new ListMenuDialog(self, items, false);
        menu.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                if (position == 0) {
                    //保存动作
                    permissionAction = 0;
                    requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
        menu.show();
    }


    /**
     * For file types 1 to 5, a path starting with "/upload" counts as already on the server and
     * skips upload; any other path, such as a local file path, is flagged for upload. Null
     * messages are dropped.
     */
    private void sendImMessage(IM im) {
        if (im == null) {
            return;
        }
        if (im.getFileType() == 1
                || im.getFileType() == 5
                || im.getFileType() == 4
                || im.getFileType() == 2
                || im.getFileType() == 3) {
            if (im.getFilePath().startsWith("/upload")) {
                im.setNeedToUpload(false);
            } else {
                im.setNeedToUpload(true);
            }
        }
        MessageSender.getInstance().send(self, 6, im);
    }

    /**
     * Registers for EventBus delivery so onEventMainThread receives the save-to-gallery Intent;
     * paired with the unregister in onActivityDestroyed.
     */
    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    public void initStatusBar() {
        StatusBarHelper.setStatusBar(this, 0, titleBg);
    }

    @Override
    protected void addColorBackground() {
        // Turns off the swipe-back gesture for this screen.
        getSwipeBackLayout().setEnableGesture(false);
    }

    /**
     * Looks up views, wires click handlers, creates the QQ SDK instance, starts the first code
     * load, and builds the share row. The row is filled from two parallel resource arrays matched
     * by index, so the icon array needs at least as many entries as the name array.
     */
    @Override
    protected void bindViews(View contentView) {
        LinearLayout statusLayout = (LinearLayout) findView(R.id.ll_status);
        invitationCodeBg = (RelativeLayout) findView(R.id.rl_invitationcode_bg);
        headImage = (CircularImage) findView(R.id.iv_head);
        ImageView backImage = (ImageView) findView(R.id.iv_back);
        ImageView moreImage = (ImageView) findView(R.id.iv_more);
        nameText = (TextView) findView(R.id.tv_name);
        codeText = (TextView) findView(R.id.tv_code);
        codeImage = (ImageView) findView(R.id.iv_code);
        titleBg = (RelativeLayout) findView(R.id.rl_title_bg);
        copyButton = (ImageView) findView(R.id.iv_copy);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        copyButton.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);

        // Created before any share tap; qqListener later reads the openid and access token from
        // this same instance.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        loadInvitationCode();

        shareRecord = new MyRecord();
        shareRecord.setType(82);
        LinearLayoutManager manager = new LinearLayoutManager(self, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        // The adapter gets the shareItems list itself, which the loop below fills after the
        // adapter is attached.
        shareAdapter = new InvitationCodeShareAdapter(self, shareItems);
        recyclerView.setAdapter(shareAdapter);
        shareAdapter.setItemClickListener(this);
        String[] shareName = self.getResources().getStringArray(R.array.share_names_al);
        TypedArray shareIcon = self.getResources().obtainTypedArray(R.array.share_icons_al);
        for (int i = 0; i < shareName.length; i++) {
            ShareItem shareItem = new ShareItem();
            shareItem.setIcon(shareIcon.getDrawable(i));
            shareItem.setName(shareName[i]);
            shareItems.add(shareItem);
        }
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // Action 0 comes from the save dialog and action 1 from the save-image share item. It
        // saves a snapshot of the card view, and an empty file name means the save failed.
        if (hasAllPermissions(grantResults)) {
            if (permissionAction == 0 || permissionAction == 1) {
                final Bitmap b = BitmapSaver.captureViewBitmap(invitationCodeBg);
                String fileName = BitmapSaver.saveBitmap(self, b);
                if (StringUtil.isNotEmpty(fileName)) {
                    showToast("保存成功");
                } else {
                    showToast("保存失败，请重新保存");
                }
            }
        }
        // Always hands the result on to the base class, whether or not the save ran.
        return super.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reads the label of the tapped item's share_way TextView and switches on that text, so the
     * names in share_names_al must match the case strings exactly. Before the switch, every tap
     * saves the card and refreshes shareContent; a label with no matching case does only that.
     */
    @Override
    public void onItemClick(View view, int position) {
        String shareWay = "";
        TextView shareWayText = (TextView) view.findViewById(R.id.share_way);
        if (shareWayText != null) {
            shareWay = shareWayText.getText().toString().trim();
        }
        if (invitationCode == null) {
            return;
        }
        shareContent.setHttpImg(true);
        shareContent.setQQOnlyImg(false);
        // Captures and saves the card on each tap, even for branches such as Weibo or copy-link
        // that never read sharePicPath.
        sharePicPath = BitmapSaver.saveBitmapToPictureDir(self, BitmapSaver.captureViewBitmap(invitationCodeBg), false);

        // Fills invite title, text, image and URLs only while shareRecord is still type 82.
        if (shareRecord.getType() == 82) {
            shareContent.setContent(invitationCode.getName() + "邀请你加入星友");
            shareContent.setTitle(invitationCode.getName() + "的邀请码");
            shareContent.setPicUrl(sharePicPath);
            shareContent.setImage(BitmapSaver.captureViewBitmap(invitationCodeBg));
            shareContent.setWxUrl(buildInviteUrl());
            shareContent.setUrl(buildInviteUrl());
            shareContent.setType(82);
        }

        StrictMode.VmPolicy.Builder policyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(policyBuilder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            policyBuilder.detectFileUriExposure();
        }
        switch (shareWay) {
            // WeChat friend share: requires WeChat to be installed, otherwise shows an install
            // prompt, and sends through ShareHelper with the "Wechat" platform.
            case "微信好友":
                if (AppInstallUtil.isWechatInstalled(self)) {
                    this.shareContent.setPlatform("Wechat");
                    Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChat");
                    if (this.shareContent != null && StringUtil.isNotEmpty(this.shareContent.getPlatform())) {
                        ShareHelper.share(this.self, this.shareContent.getPlatform(), false, this.shareContent);
                    }
                } else {
                    Toast.makeText(this.self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                }
                break;
            // WeChat Moments share works like the friend case but uses the "WechatMoments"
            // platform.
            case "微信朋友圈":
                if (AppInstallUtil.isWechatInstalled(self)) {
                    shareContent.setPlatform("WechatMoments");
                    Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChatMoments");
                    if (sourceType == 13) {
                        Analytics.getInstance().onEvent("clk_essenceDetail_wechatMoments");
                    } else if (sourceType == 12) {
                        Analytics.getInstance().onEvent("clk_homeDetail_share_wechatMoments");
                    } else if (sourceType == 14) {
                        Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChatMoments");
                    }
                    if (shareContent != null && StringUtil.isNotEmpty(shareContent.getPlatform())) {
                        ShareHelper.share(self, shareContent.getPlatform(), false, shareContent);
                    }
                } else {
                    Toast.makeText(this.self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                }
                break;
            case "微博":
                // Weibo only shows a not-available toast.
                Toast.makeText(this.self, "微博分享暂未开通~", Toast.LENGTH_SHORT).show();
                break;
            // Unlike the other platforms, QQ friend sharing builds an SDK parameter Bundle from
            // shareContent and goes through shareToQq, so qqListener handles the outcome and
            // closes the screen.
            case "QQ好友":
                if (AppInstallUtil.isQQInstalled(self)) {
                    shareContent.setPlatform("QQ");
                    if (sourceType == 13) {
                        Analytics.getInstance().onEvent("clk_essenceDetail_share_qq");
                    } else if (sourceType == 12) {
                        Analytics.getInstance().onEvent("clk_homeDetail_share_qq");
                    } else if (sourceType == 14) {
                        Analytics.getInstance().onEvent("clk_mine_QRCode_shareQQ");
                    }
                    if (shareContent != null && StringUtil.isNotEmpty(shareContent.getPlatform())) {
                        Bundle params = new Bundle();
                        params.putString("title", shareContent.getTitle());
                        params.putString("targetUrl", shareContent.getUrl());
                        params.putString("summary", shareContent.getContent());
                        params.putString("appName", BaseApplication.getInstance().getResources().getString(R.string.app_name));
                        params.putInt("req_type", 1);
                        params.putInt("cflag", 0);
                        // The image is the local card path saved at the top of this method.
                        params.putString("imageUrl", shareContent.getPicUrl());
                        this.shareToQq(params);
                    }

                } else {
                    Toast.makeText(this.self, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                }
                break;
            // QQ Zone share goes through ShareHelper with the "QZone" platform and needs QQ
            // installed.
            case "QQ空间":
                if (AppInstallUtil.isQQInstalled(self)) {
                    shareContent.setPlatform("QZone");
                    if (sourceType == 13) {
                        Analytics.getInstance().onEvent("clk_essenceDetail_share_qqzone");
                    } else if (sourceType == 12) {
                        Analytics.getInstance().onEvent("clk_homeDetail_share_qqzone");
                    } else if (sourceType == 14) {
                        Analytics.getInstance().onEvent("clk_mine_QRCode_shareQQZone");
                    }
                    if (shareContent != null && StringUtil.isNotEmpty(shareContent.getPlatform())) {
                        ShareHelper.share(self, shareContent.getPlatform(), false, shareContent);
                    }
                } else {
                    Toast.makeText(this.self, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                }
                break;
            // In-app contact forwarding. Without storage permission it asks for it and returns,
            // and the user must tap again because nothing resumes the share. Otherwise it saves
            // the card, stages a file message and opens the target picker for request code 1000.
            case "联兮好友":
                if (!hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                    ToastUtil.showToast("需要读写权限");
                    return;
                }
                shareRecord.setType(2);
                //create a file to write bitmap data;
                String shareFilePath = BitmapSaver.saveBitmap(self, BitmapSaver.captureViewBitmap(invitationCodeBg));
                if (StringUtil.isEmpty(shareFilePath)) {
                    showToast("保存失败，请重新保存");
                    return;
                }
                shareRecord.setForwardPath(shareFilePath);
                shareRecord.setCreateTime(System.currentTimeMillis());
                onRecordUpdated(shareRecord);
                // Clears older staged messages so the popFirstMessage in onActivityResult returns
                // this forward message.
                ImMessageManager.getInstance().clearMessages();
                ImMessageManager.getInstance().setShowAll(true);
                ImMessageManager.getInstance().setAllowAllFileTypes(true);
                IM forwardIm = buildForwardMessage(shareRecord, 0);
                ImMessageManager.getInstance().addMessage(forwardIm);
                Intent targetIntent = new Intent(self, SelectTransmitTargetAct.class);
                ActivityNavigator.startActivityForResult(self, targetIntent, 1000);
                break;
            // SMS text is the invite line plus shareCode and a tag picked by whether the text
            // contains "圈子". Example: name "Ann" gives "Ann邀请你加入星友 <shareCode> 【精英】", because that
            // text has no "圈子".
            case "短信":
                shareContent.setPlatform("ShortMessage");
                shareContent.setContent(invitationCode.getName() + "邀请你加入星友");
                if (StringUtil.isNotEmpty(shareCode)) {
                    if (StringUtil.isNotEmpty(shareContent.getContent())) {
                        if (shareContent.getContent().contains("圈子")) {
                            shareContent.setContent(shareContent.getContent() + " " + shareCode + " 【圈子】");
                        } else {
                            shareContent.setContent(shareContent.getContent() + " " + shareCode + " 【精英】");
                        }
                    } else {
                        shareContent.setContent(self.getString(R.string.share_to_sms) + ":" + shareCode);
                    }
                } else {
                    // With an empty shareCode, falls back to the SMS string resource, the share
                    // prefix and accountId.
                    shareContent.setContent(self.getString(R.string.share_to_sms) + ":" + ShareHelper.shareUrlPrefix + accountId);
                }
                if (sourceType == 13) {
                    Analytics.getInstance().onEvent("clk_essenceDetail_share_sms");
                } else if (sourceType == 12) {
                    Analytics.getInstance().onEvent("clk_homeDetail_share_sms");
                }
                ShareHelper.share(self, shareContent.getPlatform(), false, shareContent);
                break;
            case "保存图片":
                // Goes through the EventBus rather than saving here; onEventMainThread receives
                // it, sets action 1 and requests permission.
                EventBus.getDefault().post(new Intent("com.calnonia.action_save_img_to_gallery"));
                break;
            case "复制链接":
                // Copies shareCode, or the share prefix plus accountId when it is empty.
                if (StringUtil.isNotEmpty(shareCode)) {
                    ClipboardUtil.copy(self, shareCode);
                } else {
                    ClipboardUtil.copy(self, ShareHelper.shareUrlPrefix + accountId);
                }
                if (sourceType == 13) {
                    Analytics.getInstance().onEvent("clk_essenceDetail_copylink");
                } else if (sourceType == 12) {
                    Analytics.getInstance().onEvent("clk_homeDetail_share_copylink");
                }
                break;
            case "更多分享":
                // Generic ACTION_SEND chooser. An image is attached only when sharePicPath is
                // non-empty, storage permission is held, and a second save succeeds; without
                // permission it requests it and returns.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                if (StringUtil.isNotEmpty(sharePicPath)) {
                    intent.setType("image/*");
                    if (!hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        ToastUtil.showToast("需要读写权限");
                        return;
                    }
                    Bitmap bitmap = BitmapSaver.captureViewBitmap(invitationCodeBg);
                    String fileName = BitmapSaver.saveBitmapToPictureDir(self, bitmap, false);
                    if (StringUtil.isNotEmpty(fileName)) {
                        Uri u = Uri.fromFile(new File(fileName));
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                    }
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                // FLAG_ACTIVITY_NEW_TASK is set on the send intent before it is wrapped in the
                // chooser.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                self.startActivity(Intent.createChooser(intent, "分享"));
                break;
        }
    }

    @Override
    public void onActivityDestroyed() {
        // Balances the register in afterContentSet so the destroyed screen stops receiving events.
        eventBus.unregister(this);
    }

    /**
     * Only a RESULT_OK return from the picker (request 1000) matters. It pops the staged message,
     * sets recipient account and room from the extras (-1 when missing), sends it and clears the
     * queue. An empty queue shows an error instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1000) {
            IM im = ImMessageManager.getInstance().popFirstMessage();
            if (im == null) {
                HintUtil.showError("转发邀请码错误");
                return;
            }
            // Reads the extras only after the RESULT_OK check, on the assumption that the picker
            // always returns data then.
            long toAccount = data.getLongExtra("toAccountId", -1);
            long roomId = data.getLongExtra("roomId", -1);
            im.setToAccount(toAccount);
            im.setImGroupId(roomId);
            sendImMessage(im);
            ImMessageManager.getInstance().clearMessages();
            Toast.makeText(self, "已转发", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_status:
                Intent intent = new Intent(this,InfluenceRankActivity.class);
                // Passes the current invitationCode, which is still null if the load has not yet
                // succeeded.
                intent.putExtra("invitationCode",invitationCode);
                startActivity(intent);
                break;
            case R.id.iv_more:
                showSaveDialog();
                break;
            case R.id.iv_copy:
                // Shows a one-item popup at the last recorded raw touch position, anchored to
                // codeText; item id 3 copies the displayed code when it is non-empty.
                final ActionMenu.PopupMenuBuilder builder = ActionMenu.create(codeText);
                builder.atPosition(RecordTouchEventRelativeLayout.getRawX(),
                        RecordTouchEventRelativeLayout.getRawY()).setAnchor(codeText)
                        .setListener(new ActionMenu.PopupMenuItemListener() {
                            @Override
                            public void onItemClick(int which, ActionMenu.PopupMenuItem item, Object tag) {
                                if (item.getId() == 3) {
                                    String code = codeText.getText().toString();
                                    if (StringUtil.isNotEmpty(code)) {
                                        CopyHelper.copyText(self, code);
                                    }
                                }
                            }
                        });
                builder.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                builder.show();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the in-app contacts branch once shareRecord has its saved path and creation time,
     * before the forward message is built.
     */
    public void onRecordUpdated(MyRecord sendRecord) {

    }

    /**
     * Handles only the save-to-gallery action. It sets permissionAction before requesting, and
     * onPermissionsResult saves the card for it as for the dialog save.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        // Reacts only to the save-to-gallery action; Intents for other actions and null Intents
        // pass through without effect.
        if (intent != null && "com.calnonia.action_save_img_to_gallery".equals(intent.getAction())) {
            permissionAction = 1;
            requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInvitationCode();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_myinvitation_code;
    }
}
