/*
 * Lets the user change a channel's name and logo. The channel id comes from the launching bundle.
 * bindViews sets up the top bar and the two setting bars, then fetches the Channel through the
 * account cache; refreshViews shows its name and logo once it arrives. Tapping a bar opens a text
 * editor (request 9) or a logo picker (request 1001). onActivityResult writes the returned value
 * into the loaded Channel, updates the view, and sends the whole channel to the server through
 * updateChannel.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout.LayoutParams;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.Topbar.TopbarListener;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.plugin.im.GroupController.MainThreadCallback;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

import com.calnonia.util.ToastHelper;

public class RmsgModifyChannelInfo extends BaseActivity implements OnClickListener {
	/**
	 * Read from the "channelid" bundle key; stays 0 when no bundle is given.
	 */
	private long channelId;
	/**
	 * Set only by the load callback; onClick ignores taps while it is still null.
	 */
	private Channel channel;
	private CusSettingBar nameBar;
	private CusSettingBar logoBar;
	/**
	 * Built on the first refreshViews and reused afterwards, so a second load only swaps the image
	 * instead of adding another view to the logo bar.
	 */
	private CircularImage avatarImage;

	@Override
	protected int getLayoutId2() {
		return R.layout.act_rmsg_modify_channelinfo;
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		super.readIntentArgs(bundle);
		if (bundle != null) {
			// getLong yields 0 when the key is absent.
			channelId = bundle.getLong("channelid");
		}
	}

	private void initViews() {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitle("修改信息");
		topbar.showButtons(true, false, false);
		topbar.setmListener(new TopbarListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {
			}

			@Override
			public void onTitleClick(View v) {
			}
		});
		logoBar = (CusSettingBar) findViewById(R.id.logo_bar);
		logoBar.setOnClickListener(this);
		nameBar = (CusSettingBar) findViewById(R.id.name_bar);
		nameBar.setOnClickListener(this);
	}

	private void refreshViews() {
		nameBar.setTailText(channel.getName());
		// The avatar view is created and attached only once; each later call just reloads the
		// image.
		if (this.avatarImage == null) {
			this.avatarImage = new CircularImage(self);
			// A 44dp square with 15dp top and bottom margins, converted to pixels for the current
			// screen density.
			LayoutParams layoutParams = new LayoutParams(ScreenUtil.dp2px(self, 44), ScreenUtil.dp2px(self, 44));
			layoutParams.topMargin = ScreenUtil.dp2px(self, 15);
			layoutParams.bottomMargin = ScreenUtil.dp2px(self, 15);
			avatarImage.setLayoutParams(layoutParams);
			logoBar.addTailView(avatarImage);
		}
		ImageLoader2.getInstance().loadImage(self, avatarImage, ImageUrlUtil.getImageUrl(channel.getLogo()));
	}

	private void loadChannel() {
		EntityCacheController.switchAccountCache().fetchModelFromServer(Channel.class, channelId, true,
				new EntityCacheController.AbsCacheCallback<Channel>() {
					@Override
					public void onNotCached() {
					}

					@Override
					public void onLoaded(Channel channel, boolean isCacheDirectlyUsable, JSONObject originJson) {
						// Writes the outer field, which the parameter shadows; this is what makes
						// onClick respond from now on.
						RmsgModifyChannelInfo.this.channel = channel;
						refreshViews();
					}

					@Override
					public void onError(String error) {
						// On error the bars stay empty and channel stays null, so taps keep being
						// ignored.
						ToastHelper.showError("俱乐部加载失败");
					}
				});
	}

	@Override
	protected void bindViews(View view) {
		initViews();
		loadChannel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match the ones passed in onClick. resultCode is not checked; only a null
		// data skips a case.
		switch (requestCode) {
		// result of the nickname editor
		case 9:
			if (data != null) {
				String content = data.getStringExtra("return_value");
				// A blank name is rejected with a toast and nothing is sent to the server.
				if (StringUtil.isBlank(content)) {
					ToastUtil.showToast("您还没有设置昵称！");
				} else {
					channel.setName(content);
					nameBar.setTailText(channel.getName());
					// The local object and the bar are changed before the server answers; a
					// failure only shows the error message, and the new value stays on screen.
					updateChannel(channel);
				}
			}
			break;
		// result of the logo picker
		case 1001:
			if (data != null) {
				String logoPath = data.getStringExtra("img");
				// A blank path is ignored. Otherwise the path is stored as returned and resolved
				// through ImageUrlUtil only for display.
				if (StringUtil.isNotBlank(logoPath)) {
					channel.setLogo(logoPath);
					ImageLoader2.getInstance().loadImage(self, avatarImage, ImageUrlUtil.getImageUrl(logoPath));
					updateChannel(channel);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends every field of the channel, not just the changed one, so description, tag, template
	 * ids and type go out with their current local values. The outcome is reported only by a
	 * toast.
	 */
	public static void updateChannel(Channel channel) {
		AldeRioApi.modifyChannel(channel.getId(), channel.getName(), channel.getLogo(), channel.getDes(), channel.getTag(),
				channel.getTemplateIds(), channel.getType(), new GroupController.JsonCallback() {
					@Override
					public void onFailure(Object postParams, String errorMessage) {
						ToastHelper.showMessage(errorMessage);
					}

					@Override
					public void onSuccess(Object postParams, JSONObject originJson) {
						ToastUtil.showToast("更新信息成功");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Both actions read fields of the channel, so taps before it loads are dropped.
		if (channel == null) {
			return;
		}
		if (v == nameBar) {
			// Opens the text editor prefilled with the current name; the result returns under
			// request code 9.
			IntentUtil.startTextEdit(self, 9, 1,
					16, "请输入昵称", "设置昵称", channel.getName());
		}
		if (v == logoBar) {
			// The logo picker's result returns under request code 1001 and carries the new path in
			// the "img" extra.
			ActivityNavigator.startChangeLogo(self, channel.getId(), channel.getLogo(), 1001);
		}
	}

}
