/*
 * Builds the add-fans page: it shows the user's QR code and social ID and wires entries for ID
 * search, QR scanning, SMS invites and WeChat sharing. The local-contacts and face-to-face entries
 * get click handlers but are hidden. bindViews does all the wiring in one pass and ends by drawing
 * the QR code, setting up the search entry and configuring the top bar, whose back button closes
 * the page.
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
import com.calnonia.ismpbc.util.GroupController;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ContactSelectHelper;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;

public class GroupAddFansActivity extends BaseActivity {
	private Topbar topbar;
	private ContactSelectHelper contactHelper;
	private ShareContent shareContent;
	private ImageView qrCodeImage;
	private TextView myIdText;
	private ImageView myQrCodeImage;
	private TextView desc1Text;
	private TextView desc2Text;

	public GroupAddFansActivity() {
		super();
		// Created once per activity and reused; each share tap overwrites its fields.
		shareContent = new ShareContent();
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_calendar_add_fans;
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
		TextView tv = (TextView) findView(R.id.editText);
		// The field shows a fixed label, and tapping it opens SearchAccountFansActivity.
		tv.setText("社交ID");
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, SearchAccountFansActivity.class); // 引导搜索好友的逻辑
				ActivityNavigator.startActivity(self, intent);
			}
		});

	}

	@Override
	protected void bindViews(View mainView) {
		contactHelper = new ContactSelectHelper(this.self);
		// Focus is requested on the root view so it, rather than an inner field, holds focus when
		// the page opens.
		mainView.setFocusable(true);
		mainView.setFocusableInTouchMode(true);
		mainView.requestFocus();
		View selectLocalContact = findView(R.id.select_local_contact);
		// The entry is hidden; if shown, granting or denying the contacts permission both lead to
		// GroupLocalContactActivity.
		selectLocalContact.setVisibility(View.GONE);
		selectLocalContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 校验手机通信录权限
				contactHelper.requestPermission(new ContactSelectHelper.PermissionCallback() {
					@Override
					public void onGranted() {
						ActivityNavigator.startActivity(self,
								new Intent(GroupAddFansActivity.this.self, GroupLocalContactActivity.class));
					}

					@Override
					public void onDenied() {
						ActivityNavigator.startActivity(self,
								new Intent(GroupAddFansActivity.this.self, GroupLocalContactActivity.class));
					}
				});
			}
		});
		View qrcode = findView(R.id.qrcode);
		qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the click event before the scanner opens.
				Analytics.getInstance().onEvent(self, "clk_qrcode_scanner");
				GroupController.openScanner(self);
			}
		});
		View face_to_face_create_group_frame = findViewById(R.id.face_to_face_create_group_frame);
		// Hidden on this page; its listener would open FaceToFaceCreateGroupAct.
		face_to_face_create_group_frame.setVisibility(View.GONE);
		face_to_face_create_group_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, FaceToFaceCreateGroupAct.class); // 发起面对面聚群
				ActivityNavigator.startActivity(self, intent);
			}
		});
		findView(R.id.rl_note_fans).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty smsto: address leaves the choice of recipient to the messaging app; the
				// body joins the user's name and user id with the invite_friend_note_content
				// string.
				Uri uri = Uri.parse("smsto:");
				Intent pendingIntent = new Intent(Intent.ACTION_SENDTO, uri);
				String sms_content = "【星聊】" + BaseApplication.getInstance().getName2() + "正在使用星聊，邀请你成为粉丝好友，搜索我的粉丝好友ID："
						+ BaseApplication.getInstance().getUserId() + "就可以找到我。";
				pendingIntent.putExtra("sms_body", sms_content + GroupAddFansActivity.this.self.getString(R.string.invite_friend_note_content));
				startActivity(pendingIntent);
			}
		});

		findViewById(R.id.face_to_face_create_group_frame_wx).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fills the reused ShareContent with this page's title, text, logo and an invite
				// link carrying the user id. The share starts only when WeChat is installed;
				// otherwise a short toast asks the user to install it and nothing is sent.
				shareContent.setTitle(BaseApplication.getInstance().getName2() + "邀请你成为粉丝好友");
				shareContent.setContent("我正在使用星聊，搜索我的粉丝好友id，加我为粉丝好友");
				shareContent.setPicUrl(BaseApplication.getInstance().getLogo2());
				shareContent.setWxUrl("http://web.example/invite-friends/fans.html?showAccountId="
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

		qrCodeImage = (ImageView) findView(R.id.qrcode_img);
		myIdText = (TextView) findView(R.id.my_id);
		myQrCodeImage = (ImageView) findView(R.id.iv_my_qrcode);
		desc1Text = (TextView) findView(R.id.tv_add_friend_or_fans_des1);
		desc2Text = (TextView) findView(R.id.tv_add_friend_or_fans_des2);

		desc1Text.setText("邀请微信好友成为粉丝好友");
		desc2Text.setText("邀请微信中的朋友成为粉丝好友");

		// The ID label is set only when the contact's account id is non-zero; otherwise it keeps
		// its layout text.
		if (BaseApplication.getInstance().getContact2().getAccountId() != 0) {
			myIdText.setText("我的社交ID：" + BaseApplication.getInstance().getUserId());
		}

		myQrCodeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupAddFansActivity.this, GroupMyQRCodeAct.class);
				// Passes from=2 to GroupMyQRCodeAct, while the add-friend page opens the same
				// activity with no extra.
				intent.putExtra("from", 2);
				startActivity(intent);
			}
		});

		// Called after qrCodeImage is bound above, since showQrCode writes its bitmap there.
		showQrCode();
		setupSearchEntry();

		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitleBar("添加粉丝好友", true, false, false);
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
