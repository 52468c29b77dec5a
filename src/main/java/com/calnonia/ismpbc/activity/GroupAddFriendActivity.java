/*
 * Builds the add-friend page: it shows the user's QR code and friend ID and wires entries for
 * invite codes, ID search, the local contact list, QR scanning, face-to-face group creation,
 * WeChat sharing and SMS invites. All of it is bound in bindViews, which ends by drawing the QR
 * code, setting up the search entry and configuring the top bar. When the user has a social ID,
 * the on-page label shows it; otherwise it shows the numeric user id.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.account.BaseApplication;
import analytics.Analytics;
import platform.AppInstallUtil;
import app.share.ShareHelper;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.PageRouter;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ContactSelectHelper;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;

public class GroupAddFriendActivity extends BaseActivity {

	private Topbar topbar;
	private ContactSelectHelper contactHelper;
	private ShareContent shareContent;
	private ImageView qrCodeImage;
	private TextView myIdText;
	private ImageView myQrCodeImage;
	private TextView desc1Text;
	private TextView desc2Text;

	public GroupAddFriendActivity() {
		// Builds the one ShareContent reused by every WeChat share tap; the superclass constructor
		// runs implicitly first.
		shareContent = new ShareContent();
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_calendar_add_friend;
	}

	// 展示自己的二维码
	private void showQrCode() {
		// Encodes the current user id into a QR bitmap sized from 200 dp converted to screen
		// pixels.
		Bitmap bmp = CaptureActivityDeprecated.encodeQrCode(BaseApplication.getInstance().getUserId(),
				ScreenUtil.dp2px(self, 200), false);
		qrCodeImage.setImageBitmap(bmp);
	}

	// 社交ID搜索入口
	private void setupSearchEntry() {
		findView(R.id.editText).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens SearchAccountActivity, the friend search, rather than the fans search used
				// on the add-fans page.
				Intent intent = new Intent(self, SearchAccountActivity.class); // 引导搜索好友的逻辑
				ActivityNavigator.startActivity(self, intent);
			}
		});
	}

	@Override
	protected void bindViews(View mainView) {
		contactHelper = new ContactSelectHelper(this.self);
		mainView.setFocusable(true);
		mainView.setFocusableInTouchMode(true);
		mainView.requestFocus();

		View inviteCode = findViewById(R.id.invite_code);
		inviteCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Navigation to the invite code list is left to PageRouter.
				PageRouter.openInviteCodeList(self);
			}
		});
		// Unlike on the add-fans page this entry stays visible; the granted and denied permission
		// callbacks both open GroupLocalContactActivity, so the page opens either way.
		findView(R.id.select_local_contact).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 校验手机通信录权限
				contactHelper.requestPermission(new ContactSelectHelper.PermissionCallback() {

					@Override
					public void onGranted() {
						com.calnonia.ismpbc.helper.ActivityNavigator.startActivity(self,
								new Intent(self, GroupLocalContactActivity.class));
					}

					@Override
					public void onDenied() {
						com.calnonia.ismpbc.helper.ActivityNavigator.startActivity(self,
								new Intent(self, GroupLocalContactActivity.class));
					}
				});
			}
		});
		View qrcode = findView(R.id.qrcode);
		qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The scanner opens through WidgetUtil, with no analytics event logged here.
				WidgetUtil.openQrScanner(self);
			}
		});
		View face_to_face_create_group_frame = findViewById(R.id.face_to_face_create_group_frame);
		face_to_face_create_group_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, FaceToFaceCreateGroupAct.class); // 发起面对面聚群
				com.calnonia.ismpbc.helper.ActivityNavigator.startActivity(self, intent);
			}
		});

		findViewById(R.id.face_to_face_create_group_frame_wx).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refills the shared ShareContent with this page's title, text, logo and an invite
				// link carrying the user id. It is shared on the Wechat platform only when the app
				// is installed; otherwise a short toast is shown and nothing is sent.
				shareContent.setTitle(BaseApplication.getInstance().getName2() + "邀请你成为好友");
				shareContent.setContent("我正在使用星聊，搜索我的好友id，加我为好友");
				shareContent.setPicUrl(BaseApplication.getInstance().getLogo2());
				shareContent.setWxUrl("http://web.example/invite-friends/friends.html?showAccountId="
						+ BaseApplication.getInstance().getUserId());
				shareContent.setType(82);
				if (AppInstallUtil.isWeChatInstalled(self)) {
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

		findView(R.id.rl_note).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:");
				// The empty smsto: address leaves the choice of recipient to the messaging app.
				Intent pendingIntent = new Intent(Intent.ACTION_SENDTO, uri);
				// The SMS carries the social ID from the account info and, like the on-page label,
				// falls back to the user id when no social ID is set.
				String socialId = BaseApplication.getInstance().getAccountInfo().getContact().getSocialId();
				String shownId = StringUtils.isNotEmpty(socialId) ? socialId
						: String.valueOf(BaseApplication.getInstance().getUserId());
				String sms_content = "【星聊】" + BaseApplication.getInstance().getName2() + "正在使用星聊，邀请你成为好友，搜索我的好友ID："
						+ shownId + "就可以找到我。";
				// The invite_friend_note_content string is appended after the ID sentence.
				pendingIntent.putExtra("sms_body", sms_content + GroupAddFriendActivity.this.self.getString(R.string.invite_friend_note_content));
				startActivity(pendingIntent);
			}
		});

		qrCodeImage = (ImageView) findView(R.id.qrcode_img);
		myIdText = (TextView) findView(R.id.my_id);
		myQrCodeImage = (ImageView) findView(R.id.iv_my_qrcode);
		desc1Text = (TextView) findView(R.id.tv_add_friend_or_fans_des1);
		desc2Text = (TextView) findView(R.id.tv_add_friend_or_fans_des2);

		desc1Text.setText("邀请微信好友成为好友");
		desc2Text.setText("邀请微信中的朋友成为好友");

		// The label reads the social ID from getContact2, while the SMS reads it through
		// getAccountInfo; with no social ID the label falls back to the user id.
		if (StringUtils.isNotEmpty(BaseApplication.getInstance().getContact2().getSocialId())) {
			myIdText.setText("我的好友ID：" + BaseApplication.getInstance().getContact2().getSocialId());
		} else {
			myIdText.setText("我的社交ID：" + BaseApplication.getInstance().getUserId());
		}

		myQrCodeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens GroupMyQRCodeAct with no extras.
				startActivity(new Intent(self, GroupMyQRCodeAct.class));
			}
		});

		// Called after qrCodeImage is bound above, since showQrCode writes its bitmap there.
		showQrCode();
		setupSearchEntry();

		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitleBar("添加好友", true, false, false);
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onTitleClick(View v) {
			}

			@Override
			public void onRightClick(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Both lifecycle overrides only call through to the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
