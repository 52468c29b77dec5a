/*
 * Builds the add-friend screen and wires each row to its own invite route: a search screen, local
 * contacts, prefilled SMS messages, QR scanning, face-to-face group creation and WeChat shares for
 * friend or fan invites. bindViews does all setup once: it attaches the click listeners, draws the
 * user's id as a QR bitmap and fills the account label from the current contact held by
 * BaseApplication. Both WeChat handlers write into the one shared shareContent field before
 * handing it to ShareHelper. The invite URLs are built on demand, on each tap, from the stored
 * registration code and the current user id.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.account.BaseApplication;
import analytics.Analytics;
import platform.AppInstallUtil;
import app.config.ServerUrls;
import app.share.ShareHelper;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.NavigationHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ContactSelectHelper;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.PrefsUtil;
import com.calnonia.util.StringUtils;

public class GroupAddFriendFansActivity extends BaseActivity {
    private Topbar topBar;
    /**
     * Reused by both WeChat invite handlers; each tap sets title, content, picture, URL, type and
     * platform again, so those fields carry nothing over from the previous share.
     */
    private ShareContent shareContent = new ShareContent();
    private TextView myIdText;
    private ImageView myQrCodeImage;
    private ImageView fansQrCodeImage;
    /**
     * Created in bindViews; only the local-contact row uses it, to request contact permission.
     */
    private ContactSelectHelper localContactHelper;

    /**
     * Looks up the stored registration code through PrefsUtil on every call, so a code saved later
     * is picked up. The parts are joined as they are, without URL encoding. With user id 123 and
     * code AB, the query ends showAccountId=123&resetQRCodeTime=0&inviteType=1&regCode=AB.
     */
    private String buildFriendsInviteUrl() {
        String regCode = PrefsUtil.getStringPrefOrDefault(self, "REG_CODE_NAME", "REG_CODE", "");
        return ServerUrls.hostUrl + "/fanrenlian/invite-friends/friends.html?showAccountId=" + BaseApplication.getInstance().getUserId() + "&resetQRCodeTime=0&inviteType=1&regCode="+regCode;
    }

    /**
     * Matches the friends URL except for the fans.html page and inviteType=2.
     */
    private String buildFansInviteUrl() {
        String regCode = PrefsUtil.getStringPrefOrDefault(self, "REG_CODE_NAME", "REG_CODE", "");

        return ServerUrls.hostUrl + "/fanrenlian/invite-friends/fans.html?showAccountId=" + BaseApplication.getInstance().getUserId() + "&resetQRCodeTime=0&inviteType=2&regCode="+regCode;
    }

    /**
     * The editText view acts only as a button here: tapping it opens SearchFriendFansActivity
     * instead of taking input.
     */
    private void setupEditTextClick(){
        final TextView input = (TextView) findView(R.id.editText);
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(self, SearchFriendFansActivity.class);
                ActivityNavigator.startActivity(self, i);
            }
        });
    }

    /**
     * Renders the current user id as a QR code bitmap into myQrCodeImage, sized from 200 dp
     * converted to pixels for the device density.
     */
    private void openQrCodeScanner(){
        myQrCodeImage.setImageBitmap(CaptureActivityDeprecated.generateQrCode(BaseApplication.getInstance().getUserId(), DimenUtils.dp2px(self, 200.0F), false));
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_calendar_add_friend_fans;
    }

    @Override
    protected void bindViews(View view) {


        // Must exist before the local-contact row can be tapped, because that row's listener calls
        // requestPermission on it.
        localContactHelper = new ContactSelectHelper(self);

        view.setFocusable(true);//setContentView获取焦点
        view.setFocusableInTouchMode(true);
        // Putting focus on the root keeps it off the child views when the screen opens.
        view.requestFocus();

        findView(R.id.select_local_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks open GroupLocalContactActivity, so the screen opens whether the
                // permission is granted or denied.
                localContactHelper.requestPermission(new ContactSelectHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ActivityNavigator.startActivity(self, new Intent(self, GroupLocalContactActivity.class));
                    }

                    @Override
                    public void onDenied() {
                        ActivityNavigator.startActivity(self, new Intent(self, GroupLocalContactActivity.class));
                    }
                });
            }
        });
        findView(R.id.rl_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An smsto: URI with no number opens the messaging app with no recipient filled
                // in. The sms_body extra prefills the message text.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "【悦聚】你的好友想邀请你加入悦聚，点击“yueju.example”可加入成为好友，一起玩转悦聚。");
                startActivity(intent);
            }
        });
        findView(R.id.rl_note_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                // The fans message includes the user's display name and numeric user id, which the
                // recipient can search for. The invite_friend_note_content string resource is
                // appended after it.
                String sb = "【悦聚】" + BaseApplication.getInstance().getName2() + "正在使用悦聚，邀请你成为粉丝好友，搜索我的粉丝好友ID：" +
                        BaseApplication.getInstance().getUserId() +
                        "就可以找到我。";
                intent.putExtra("sms_body", sb + self.getString(R.string.invite_friend_note_content));
                startActivity(intent);
            }
        });
        findViewById(R.id.select_local_contact_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the select_local_contact row, this row goes straight to NavigationHelper
                // without a permission request here.
                NavigationHelper.openLocalContacts(self);
            }
        });

        // Both QR rows and the my-QR image below open the same scanner through WidgetUtil.
        findView(R.id.qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.openQrScanner(self);
            }
        });
        findView(R.id.qrcode_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.openQrScanner(self);
            }
        });

        findViewById(R.id.face_to_face_create_group_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(self, FaceToFaceCreateGroupAct.class);
                ActivityNavigator.startActivity(self, i);
            }
        });

        //邀请好友
        findViewById(R.id.face_to_face_create_group_frame_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend invite links to the page built by buildFriendsInviteUrl and uses
                // share type 82.
                shareContent.setTitle(BaseApplication.getInstance().getName2() + "邀请你成为好友");
                shareContent.setContent("我正在使用悦聚，搜索我的悦聚号，加我为好友");
                shareContent.setPicUrl(BaseApplication.getInstance().getLogo2());
                shareContent.setWxUrl(buildFriendsInviteUrl());
                shareContent.setType(82);
                // If WeChat is not installed, only a toast appears and nothing is shared, although
                // shareContent has already been overwritten.
                if (AppInstallUtil.isWechatInstalled(self)) {
                    shareContent.setPlatform("Wechat");
                    // The friend share and the fan share log the same analytics event.
                    Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChat");
                    if (shareContent != null && StringUtils.isNotEmpty(shareContent.getPlatform())) {
                        ShareHelper.share(self, shareContent.getPlatform(), false, shareContent);
                    }
                } else {
                    Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //邀请粉丝
        findViewById(R.id.face_to_face_create_group_frame_wx_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContent.setTitle(BaseApplication.getInstance().getName2() + "邀请你成为粉丝好友");
                shareContent.setContent("我正在使用悦聚，搜索我的粉丝好友id，加我为粉丝好友");
                shareContent.setPicUrl(BaseApplication.getInstance().getLogo2());
                // The fan share differs from the friend share only in its title, its text and the
                // fans.html URL.
                shareContent.setWxUrl(buildFansInviteUrl());
                shareContent.setType(82);
                if (AppInstallUtil.isWechatInstalled(self)) {
                    shareContent.setPlatform("Wechat");
                    Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChat");
                    if (shareContent != null && StringUtils.isNotEmpty(shareContent.getPlatform())) {
                        ShareHelper.share(self, shareContent.getPlatform(), false, shareContent);
                    }
                } else {
                    Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageView qrcodeImage = (ImageView) findView(R.id.qrcode_img);
        myIdText = (TextView) findView(R.id.my_id);
        myQrCodeImage = (ImageView) findView(R.id.iv_my_qrcode);

        TextView myIdFansText = (TextView) findView(R.id.my_id_fans);
        fansQrCodeImage = (ImageView) findView(R.id.iv_my_qrcode_fans);


        String userId = "" + BaseApplication.getInstance().getUserId();
        StringUtils.isNotEmpty(userId);

        String socialId = BaseApplication.getInstance().getContact2().getSocialId();
        StringUtils.isNotEmpty(socialId);
        // The label shows the social id of the current contact, not the numeric user id carried by
        // the QR code and the invite links.
        myIdText.setText("我的悦聚号：" + BaseApplication.getInstance().getContact2().getSocialId());


        //点我的二维码，进入扫描界面
        myQrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.openQrScanner(self);
            }
        });
        //点粉丝好友二维码，进入我的二维码界面
        fansQrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the extra from=2 and starts GroupMyQRCodeAct directly with startActivity
                // instead of ActivityNavigator.
                Intent i = new Intent(GroupAddFriendFansActivity.this, GroupMyQRCodeAct.class);
                i.putExtra("from", 2);
                startActivity(i);
            }
        });

        // Runs after myQrCodeImage has been assigned above, because it draws into that view;
        // calling it earlier would use a null field.
        openQrCodeScanner();
        setupEditTextClick();

        topBar = (Topbar) findViewById(R.id.topbar);
        topBar.initTitle("添加好友", true, false, false);
        // The left topbar button closes the screen; right and title taps do nothing.
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
