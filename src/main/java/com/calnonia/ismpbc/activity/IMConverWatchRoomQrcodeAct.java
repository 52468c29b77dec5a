/*
 * Shows a watch room's QR invite card and lets the user save it or share its invite link.
 * readIntentArgs reads the home id, privacy and room type from the bundle it is given, builds
 * qrUrl and looks up homeInfo. bindViews then fills the card through setupViews and builds the
 * share row through initShareList; both read homeInfo and roomType. Saving goes through a storage
 * permission request, and onPermissionsResult captures containerLayout as an image. A tap on the
 * share row is routed by its label to SMS, contacts, WeChat, QQ or an in-app forward; the forward
 * queues an IM in ImMessageManager and sends it once the target picker returns.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import app.account.BaseApplication;
import compat.ColorUtil;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.BitmapSaver;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.plugin.qrcode.QrCodeUrls;
import com.calnonia.plugin.share.InvitationCodeShareAdapter;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.calnonia.util.ScreenUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import app.config.ServerUrls;
import platform.AppInstallUtil;
import message.MessageSender;
import app.share.ShareHelper;
import app.share.ShareItem;
import app.share.ShareRewardHelper;
import statusbar.StatusBarHelper;
import com.calnonia.util.TipsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements the share adapter's click listener, so taps on the share row arrive in onItemClick.
 */
public class IMConverWatchRoomQrcodeAct extends BaseActivity implements InvitationCodeShareAdapter.InvitationShareItemClickListener {
    private LinearLayout containerLayout;
    private ImageView remarkImage;
    private ImageView downloadButton;
    private TextView saveText;
    private TextView shareText;
    private ListMenuDialog moreMenu;
    /**
     * Set once when the activity is built; it ends with a separator, so a file name can be
     * appended to it directly.
     */
    private final String saveDir = StoragePaths.getDefaultExternalYbDir() + File.separator;
    /**
     * Assigned only when QR generation in setupViews succeeds, so it stays null if that step
     * throws.
     */
    private Bitmap qrBitmap;
    private AldeRioInfo homeInfo;
    private Topbar topbar;
    /**
     * Read from the bundle and used in the QR URL and the contacts intent; the shared file name
     * uses homeInfo.getId() instead.
     */
    private long homeId;
    private TextView titleText;
    private TextView creatorNameText;
    private TextView guestNumText;
    private TextView fanNumText;
    private MultiLogoView logoView;
    private View logoFrame;
    private ImageView logoImage;
    private CusPersonLogoView creatorLogo;
    /**
     * Default topbar title; replaced by the bundle's "title" entry when one is present.
     */
    private String title = "群二维码名片";
    /**
     * Built in readIntentArgs and drawn into the QR code; onItemClick appends the inviter's id to
     * it to make the share link.
     */
    private String qrUrl;
    private TextView forbiddenCover;
    /**
     * Defaults to 6 when the bundle lacks it; 6 picks the group URL, the multi-logo view and the
     * AldeRioController lookup.
     */
    private int privacy;
    /**
     * 0 (the default) means a guest invite; any other value is treated as a follower invite in
     * titles, SMS text and URLs.
     */
    private int roomType;

    //share
    private List<ShareItem> shareItems = new ArrayList<>();
    private InvitationCodeShareAdapter shareAdapter;
    /**
     * Set by initShareList; handleSaveOption and onItemClick both return early while it is true.
     */
    private boolean shareDisabled;
    private Tencent tencent;
    private RecyclerView recyclerView;
    private LinearLayout shareLayout;

    /**
     * Fixed at 14 and never reassigned, so in the QQ branches only the third analytics event ever
     * fires.
     */
    private int shareSource = 14;

    /**
     * Posts the SDK call onto handler instead of making it inline; the result comes back through
     * qqListener.
     */
    private void shareToQq(final Bundle params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(self, params, qqListener);
            }
        });
    }

    /**
     * Each outcome posts an Intent with the same action on EventBus and then closes the activity.
     * Only completion adds the response JSON, open id and access token, logs an event and grants
     * the share reward.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
            Intent cancelIntent = new Intent("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE");
            EventBus.getDefault().post(cancelIntent);
            finish();
        }

        @Override
        public void onComplete(Object arg0) {
            Intent completeIntent = new Intent("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE");
            // The cast assumes the SDK hands back a JSONObject; any other type throws a
            // ClassCastException here.
            completeIntent.putExtra("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_DATA", ((JSONObject) arg0).toString());
            completeIntent.putExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_OPENID", tencent.getOpenId());
            completeIntent.putExtra("com.calnonia.plugin.activity.QQCALLBACKACT_RESPONSE_ACCESSTOKEN", tencent.getAccessToken());
            EventBus.getDefault().post(completeIntent);
            TipsUtil.logEvent("shareSucGuide", "shareSucGuide");

            ShareRewardHelper.grantShareReward(getApplicationContext());
            // Closing is held back by 1000 ms, and then the default exit animation is replaced by
            // an alpha fade-out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    self.overridePendingTransition(0, R.anim.anim_guide_alpha_out);
                }
            }, 1000);

        }

        @Override
        public void onError(UiError arg0) {
            Intent errorIntent = new Intent("com.calnonia.plugin.activity.QQCallBackAct_RESPONSE_TYPE");
            EventBus.getDefault().post(errorIntent);
            finish();
        }
    };

    /**
     * Builds one ShareItem per entry in the names array and takes the icon at the same index from
     * the typed array, so the two arrays are read in lockstep.
     */
    private void initShareList() {
        shareLayout = (LinearLayout) findView(R.id.ll_for_group_share_layout);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        shareAdapter = new InvitationCodeShareAdapter(self, shareItems);
        recyclerView.setAdapter(shareAdapter);

        shareAdapter.setItemClickListener(this);
        String[] names = self.getResources().getStringArray(R.array.share_names_for_group_all);
        TypedArray ar = self.getResources().obtainTypedArray(R.array.share_icons_for_group_all);
        for (int i = 0; i < names.length; i++) {
            ShareItem shareItem = new ShareItem();
            shareItem.setIcon(ar.getDrawable(i));
            shareItem.setName(names[i]);
            shareItems.add(shareItem);
        }

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        //不满足分享条件时，分享栏置灰并禁止分享
        if (homeInfo.getApprovalFlag() == 0 && !(homeInfo.getPrivacy() == 0 && roomType == 1)) {
            shareLayout.setAlpha(0.2f);
            shareDisabled = true;
        }
        // A room with privacy 0 and type 1 is still disabled when followerFlag is 2, even though
        // the first check passed it.
        if (homeInfo.getFollowerFlag() == 2 && (homeInfo.getPrivacy() == 0 && roomType == 1)) {
            shareLayout.setAlpha(0.2f);
            shareDisabled = true;
        }
    }

    /**
     * Fills the card from homeInfo. Privacy 6 shows the multi-logo collage and hides the
     * single-logo frame; any other value hides the collage and loads getOnlyLogo into the single
     * image.
     */
    private void setupViews() {
        if (privacy == 6) {
            logoFrame.setVisibility(View.GONE);
            logoView.setImages(homeInfo.getChatGroupLogos(), homeInfo.getGuestNumFirstCheckListSize());
        } else {
            logoView.setVisibility(View.GONE);
            ImageLoader2.getInstance().loadImage(self, logoImage, ImageUrlUtil.getFullUrl(homeInfo.getOnlyLogo()));
        }
        topbar.setTitle(title);
        topbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        topbar.setIcon(R.drawable.bg_back_white_arrow, Topbar.POSITION_LEFT);
        topbar.setIcon(R.drawable.top_point_menu_white, Topbar.POSITION_RIGHT);
        topbar.getTitleView().setTextColor(ColorUtil.getColor(self, R.color.white));
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                showMenu();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        // Sets the name, creator and counts before the QR code is drawn.
        bindHomeInfo();

        // Draws a 240dp square QR of qrUrl. On failure the trace is printed and the image is left
        // blank.
        try {
            Bitmap bitmap = CaptureActivityDeprecated.createQrCodeBitmap(qrUrl, ScreenUtil.dp2px(self, 240), ScreenUtil.dp2px(self, 240));
            qrBitmap = bitmap;
            remarkImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The share text sends the bare QR file to the system chooser.
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQrcodeImage();
            }
        });

        // Saving from the text goes through choice 0, so it too waits for the storage permission.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSaveOption(0);
            }
        });

        // The cover ends up visible exactly when (approvalFlag 0 and not a privacy-0, type-1 room)
        // or (followerFlag 2 in a privacy-0, type-1 room). These are the same cases in which
        // initShareList sets shareDisabled.
        if (homeInfo.getApprovalFlag() == 0) {
            if (homeInfo.getPrivacy() == 0 && roomType == 1) {
                forbiddenCover.setVisibility(View.GONE);
            } else {
                forbiddenCover.setVisibility(View.VISIBLE);
            }
        } else {
            forbiddenCover.setVisibility(View.GONE);
        }
        if (homeInfo.getFollowerFlag() == 2 && (homeInfo.getPrivacy() == 0 && roomType == 1)) {
            forbiddenCover.setVisibility(View.VISIBLE);
        }
        // Cover text is set only for privacy 0, so any other privacy keeps whatever text the
        // layout gives it.
        if (homeInfo.getPrivacy() == 0) {
            if (roomType == 1) {
                forbiddenCover.setText("该客厅已禁止客厅外用户进入");
            } else {
                forbiddenCover.setText("该客厅已开启邀请厅宾确认\n只可通过邀请才能进入客厅成为厅宾");
            }
        }
    }

    /**
     * Choice 0 only asks for storage permission. The actual save happens in
     * onPermissionsResult once it is granted. When sharing is disabled no choice runs; a toast
     * says the code cannot be saved.
     */
    private void handleSaveOption(int which) {
        if (shareDisabled) {
            ToastUtil.showToast("不能保存该二维码");
            return;
        }
        if (which == 0) {
            requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
        } else if (which == 1) {
            shareQrcodeImage();
        }
    }

    public void onRecordPrepared(MyRecord record) {
    }

    /**
     * Fills an IM with the current user as both account and sender; toAccount 0 is later
     * overwritten in onActivityResult with the picked target. Only a type 2 record gets file type
     * 1 and a file path.
     */
    private IM buildImMessage(MyRecord record, int id) {
        IM im = new IM();
        im.setId(id);
        im.setStatus(0);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setToAccount(0);
        im.setDate(record.getCreateTime());
        im.setTopicId(0);
        im.setType(0);
        if (record.getType() == 2) {
            im.setFileType(1);
            //filePath 不以 /upload 开头时，发送前会先上传该图片
            im.setFilePath(record.getForwardPath());
        }
        return im;
    }

    private void sendImMessage(IM im) {
        if (im == null) return;
        // A path such as "/upload/a.png" is already on the server and is sent as is; a local
        // capture path is flagged for upload before sending.
        if (im.getFilePath().startsWith("/upload")) {
            im.setNeedToUpload(false);
        } else {
            im.setNeedToUpload(true);
        }
        MessageSender.getInstance().send(self, 6, im);
    }

    private void shareQrcodeImage() {
        // The file is rewritten on every share. The same name is rebuilt below, so both copies
        // must stay identical. Example: homeId 5 gives "qrcode_5icon_error_money.png".
        saveBitmap(qrBitmap, saveDir, "qrcode_" + homeInfo.getId() + "icon_error_money.png");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(
                new File(saveDir + "qrcode_" + homeInfo.getId() + "icon_error_money.png")));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "云桥名片");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "扫一扫下面的二维码图案，加入该群会话。");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same empty VmPolicy as the share rows set, so the file Uri may leave the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        startActivity(Intent.createChooser(shareIntent, "分享"));
    }

    /**
     * Creates the directory and file when missing and writes the PNG bytes over the whole file. It
     * returns the file, or null if any step throws; shareQrcodeImage does not check the result.
     */
    private File saveBitmap(Bitmap bitmap, String path, String name) {
        try {
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File f = new File(path, name);
            if (!f.exists()) {
                f.createNewFile();
            }

            // Opening the stream truncates an existing file, so an older QR image with the same
            // name is fully replaced.
            FileOutputStream fos = new FileOutputStream(f);
            byte[] bytes = BitmapUtils.toPngBytes(bitmap);
            fos.write(bytes);
            fos.flush();
            fos.close();
            return f;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The menu holds a single entry, so its position is always 0, which handleSaveOption treats as
     * save.
     */
    private void showMenu() {
        String[] exchanges = new String[]{"保存图片"};
        moreMenu = new ListMenuDialog(self, exchanges);
        moreMenu.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter baseAdapter, int position) {
                handleSaveOption(position);
            }
        });
        moreMenu.showAtBottom();
    }

    /**
     * Looks up the creator among homeInfo's members by creator id and shows their name for this
     * home along with the formatted guest and follower counts.
     */
    private void bindHomeInfo() {
        titleText.setText(homeInfo.getName());
        AldeRioMember creator = AldeRioController.getInstance().findMemberIn(homeInfo, homeInfo.getCreatorAid());
        creatorNameText.setText(creator.getNameConcernBackupConcernQuanNick(homeInfo.getId()));
        guestNumText.setText("厅宾：" + StringUtil.formatCount(homeInfo.getGuestNum()));
        fanNumText.setText("粉丝：" + StringUtil.formatCount(homeInfo.getNewFollowerNum()));
        // The id is captured once, so the avatar click opens this creator's page even if the view
        // is rebound later.
        final long accountId = creator.getAccountId();
        creatorLogo.bindContact(creator);
        creatorLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPage(self, accountId);
            }
        });
    }

    @Override
    public void initStatusBar() {
        // Makes the status bar translucent with the topbar offset beneath it, and switches the bar
        // to light mode.
        StatusBarHelper.setTranslucentForView(this, 0, topbar);
        StatusBarHelper.setLightMode(this);
    }

    @Override
    @SuppressLint("ResourceType")
    protected void bindViews(View convertView) {
        // Every view has to be found before setupViews runs, since it writes to all of them
        // straight away.
        topbar = (Topbar) findView(R.id.topbar);
        logoView = (MultiLogoView) findView(R.id.logoView);
        titleText = (TextView) findView(R.id.tv_title);
        creatorLogo = (CusPersonLogoView) findView(R.id.creator_logo);
        creatorNameText = (TextView) findView(R.id.home_creator_name);
        guestNumText = (TextView) findView(R.id.home_guest_num);
        fanNumText = (TextView) findView(R.id.home_fan_num);
        remarkImage = (ImageView) findView(R.id.groupqrcode);
        containerLayout = (LinearLayout) findView(R.id.ll_contain);
        saveText = (TextView) findView(R.id.tv_save);
        shareText = (TextView) findView(R.id.tv_share);
        TextView descView = (TextView) findView(R.id.desc);
        downloadButton = (ImageView) findView(R.id.groupqc_download);
        logoFrame = findViewById(R.id.watch_room_logo_frame);
        logoImage = findViewById(R.id.watch_room_logo_view);
        forbiddenCover = findViewById(R.id.forbidden_cover);

        // Returns false, so the long press is not reported as consumed.
        remarkImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                IMConverWatchRoomQrcodeAct.this.showMenu();
                return false;
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        // setupViews fills the card first; initShareList then builds the row and decides
        // shareDisabled.
        setupViews();
        initShareList();
    }

    /**
     * requestCode is not checked, so any granted request, including the one from the
     * forward-to-friend branch, captures containerLayout and saves it. It always returns true.
     */
    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] results) {
        super.onPermissionsResult(requestCode, permissions, results);
        if (hasAllPermissions(results)) {
            containerLayout.setDrawingCacheBackgroundColor(Color.WHITE);
            String imgPath = BitmapSaver.saveBitmap(self,
                    BitmapSaver.captureViewBitmap(containerLayout));
            if (StringUtil.isNotEmpty(imgPath)) {
                Analytics.getInstance().onEvent("clk_mine_QRCode_savePic");
                // The toast path is made of the external app directory, the user id and "lianxi".
                showToast("二维码保存在"+ StoragePaths.externalYbDir +"/"
                        + GroupApplication.getInstance2().getUserId()+"/lianxi");
            } else {
                showToast("保存失败，请重新保存");
            }
        }
        return true;
    }

    /**
     * Holds the most recent record built for forwarding to an in-app friend.
     */
    private MyRecord forwardRecord;

    /**
     * Routes by the trimmed text of the tapped row's share_way view, not by position, so labels
     * must match the case strings exactly. A missing label gives "" and falls through to default.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (shareDisabled) return;
        TextView shareWayText = (TextView) view.findViewById(R.id.share_way);
        String shareWay = "";
        if (shareWayText != null) {
            shareWay = shareWayText.getText().toString().trim();
        }

        ShareContent content = new ShareContent();
        content.setHttpImg(true);
        content.setQQOnlyImg(false);
        // With homeId 5 and user id 7, the link ends
        // "?homeId=5&nickname=<name>&inviteAccountId=7".
        String url = qrUrl + "&inviteAccountId=" + BaseApplication.getInstance().getUserId();
        String logo = homeInfo.getLogo();
        // roomType 0 uses the guest wording and any other value uses the follower wording; the
        // same split applies to the SMS body below.
        content.setTitle(roomType == 0 ?
                String.format("%s邀请你加入【%s的客厅】成为厅宾", BaseApplication.getInstance().getName2(), homeInfo.getName()) :
                String.format("%s邀请你加入【%s的客厅】成为粉丝", BaseApplication.getInstance().getName2(), homeInfo.getName()));
        content.setContent(String.format("来自：%s的客厅", homeInfo.getName()));
        // Unlike the card, which loads getOnlyLogo, the shared picture is getLogo placed after
        // apiBaseUrl.
        content.setPicUrl(ServerUrls.apiBaseUrl + logo);
        content.setWxUrl(url);
        content.setUrl(url);
        content.setType(82);

        // 使用空的 VmPolicy，file:// Uri 不再被检测
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        switch (shareWay) {
            case "短信":
                // smsto: with no number opens the SMS composer with only the body filled in.
                Uri uri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", String.format(roomType == 0 ?
                                "【云桥】%s邀请你成为【%s的客厅】的厅宾，成为厅宾后可在客厅畅聊，有众多粉丝围观，点击链接即可成为厅宾，链接地址：%s" :
                                "【云桥】%s邀请你关注【%s的客厅】，成为粉丝后可围观大咖们的精彩内容，点击链接即可关注客厅，链接地址：%s",
                        BaseApplication.getInstance().getName2(),
                        homeInfo.getName(),
                        url));
                startActivity(intent);
                break;

            // Passes the home id and invite link on; forGuest is true only for roomType 0.
            case "手机联系人":
                Intent localContactInviteIntent = new Intent(self, WatchRoomInviteGuestFromLocalContactActivity.class);
                localContactInviteIntent.putExtra("homeId", homeId);
                localContactInviteIntent.putExtra("url", url);
                localContactInviteIntent.putExtra("forGuest", roomType == 0 ? true : false);
                IntentUtil.startActivity(self, localContactInviteIntent);
                break;

            case "微信好友":
                if (AppInstallUtil.isWechatInstalled(self)) {
                    content.setPlatform("Wechat");
                    Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChat");
                    if (StringUtil.isNotEmpty(content.getPlatform())) {
                        ShareHelper.share(self, content.getPlatform(), false, content);
                    }
                } else {
                    Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                }
                break;

            case "QQ好友":
                //分享到QQ
                if (AppInstallUtil.isQQInstalled(self)) {
                    content.setPlatform("QQ");
                    if (shareSource == 13) {
                        Analytics.getInstance().onEvent("clk_essenceDetail_wechatMoments");
                    } else if (shareSource == 12) {
                        Analytics.getInstance().onEvent("clk_homeDetail_share_wechatMoments");
                    } else if (shareSource == 14) {
                        Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChatMoments");
                    }
                    if (StringUtil.isNotEmpty(content.getPlatform())) {
                        Bundle params = new Bundle();
                        params.putString("title", content.getTitle()); // 分享标题
                        params.putString("targetUrl", content.getUrl()); // 分享URL
                        params.putString("summary", content.getContent());
                        params.putString("appName",
                                BaseApplication.getInstance().getResources().getString(R.string.app_name));
                        params.putInt("req_type", 1);
                        params.putInt("cflag", 0);
                        params.putString("imageUrl", content.getPicUrl());
                        shareToQq(params);
                    }
                } else {
                    Toast.makeText(self, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                }
                break;

            // Saving from the share row only posts an EventBus intent; nothing in this activity
            // handles it.
            case "保存图片":
                EventBus.getDefault().post(new Intent("com.calnonia.action_save_img_to_gallery"));
                break;

            case "微信朋友圈":
                if (AppInstallUtil.isWechatInstalled(self)) {
                    content.setPlatform("WechatMoments");
                    Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChatMoments");
                    if (StringUtil.isNotEmpty(content.getPlatform())) {
                        ShareHelper.share(self, content.getPlatform(), false, content);
                    }
                } else {
                    Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                }
                break;

            case "QQ空间":
                //分享到QQ空间
                if (AppInstallUtil.isQQInstalled(self)) {
                    content.setPlatform("QZone");
                    if (shareSource == 13) {
                        Analytics.getInstance().onEvent("clk_essenceDetail_wechatMoments");
                    } else if (shareSource == 12) {
                        Analytics.getInstance().onEvent("clk_homeDetail_share_wechatMoments");
                    } else if (shareSource == 14) {
                        Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChatMoments");
                    }
                    if (StringUtil.isNotEmpty(content.getPlatform())) {
                        ShareHelper.share(self, content.getPlatform(), false, content);
                    }
                } else {
                    Toast.makeText(self, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                }
                break;

            // Without the storage permission it asks for it and returns, so the user has to tap
            // again after granting it.
            case "联兮好友":
                IPermissionEnum.PERMISSION permission = IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE;
                boolean has = this.hasPermission(permission);
                if (!has) {
                    this.requestPermissions(permission);
                    ToastUtil.showToast("需要读写权限");
                    return;
                }
                forwardRecord = new MyRecord();
                forwardRecord.setType(2);
                String imgPath = BitmapSaver.saveBitmap(self,
                        BitmapSaver.captureViewBitmap(containerLayout));
                if (StringUtil.isEmpty(imgPath)) {
                    showToast("保存失败，请重新保存");
                    return;
                }
                forwardRecord.setForwardPath(imgPath);
                forwardRecord.setCreateTime(System.currentTimeMillis());
                onRecordPrepared(forwardRecord);
                // The queue is cleared before the record is added, so popFirstMessage in
                // onActivityResult gets exactly this message.
                ImMessageManager.getInstance().clearMessages();
                ImMessageManager.getInstance().setShowAll(true);
                ImMessageManager.getInstance().setAllowAllFileTypes(true);
                ImMessageManager.getInstance().addMessage(buildImMessage(forwardRecord, 0));
                Intent _intent = new Intent(self, SelectTransmitTargetAct.class);
                // Request code 1000 is the one onActivityResult matches to send the queued
                // message.
                IntentUtil.startActivityForResult(self, _intent, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * A cancelled or failed pick returns early and leaves the queued message in ImMessageManager
     * until the next clear.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1000:
                IM imMessage = ImMessageManager.getInstance().popFirstMessage();
                if (imMessage == null) {
                    TipsUtil.showToast("转发邀请码错误");
                    return;
                }
                // Both ids fall back to -1 when the picker leaves them out; whichever one the
                // picker sets picks a person or a group.
                long toAccountId = intent.getLongExtra("toAccountId", -1);
                long imGroupId = intent.getLongExtra("roomId", -1);
                imMessage.setToAccount(toAccountId);
                imMessage.setImGroupId(imGroupId);
                sendImMessage(imMessage);
                // Clearing after the send stops a later forward from popping this message again.
                ImMessageManager.getInstance().clearMessages();
                Toast.makeText(self, "已转发", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume from Lollipop on: the layout extends under a transparent
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Reads its values from the Bundle it is given; when that is null it returns with all defaults
     * kept and homeInfo left null.
     */
    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        if (bundle == null)
            return;
        homeId = bundle.getLong("homeId");
        privacy = bundle.getInt("privacy", 6);
        roomType = bundle.getInt("type", 0);
        title = bundle.getString("title", title);
        // For example, with privacy missing (so 6) the group URL is used; privacy 0 with type 1
        // gives the follower URL, and with type 0 the guest URL.
        if (privacy == 6) {
            qrUrl = QrCodeUrls.groupUrl + "?homeId=" + homeId + "&nickname=" + BaseApplication.getInstance().getName2();
        } else {
            if (roomType == 0) {
                qrUrl = QrCodeUrls.guestUrl + "?homeId=" + homeId + "&nickname=" + BaseApplication.getInstance().getName2();
            } else {
                qrUrl = QrCodeUrls.followerUrl + "?homeId=" + homeId + "&nickname=" + BaseApplication.getInstance().getName2();
            }
        }
        // Privacy 6 homes come from AldeRioController, all others from AldeRioCache.
        if (privacy == 6) {
            homeInfo = AldeRioController.getInstance().findInfo(homeId);
        } else {
            homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
        }
        // When neither source has the home, forceFinish is called.
        if (homeInfo == null) {
            forceFinish();
            return;
        }
    }

    /**
     * Supplies the card layout whose views bindViews looks up.
     */
    @Override
    protected int getLayoutId2() {
        return R.layout.im_watchroomim_qrcode;
    }
}
