/*
 * Settings page for one subscription group, identified by the organisation id in the intent
 * bundle. Each onResume refetches the group through the entity cache and shows its name,
 * description, member total and subscribed-account count. If the group's status is negative, the
 * page closes with a message instead. Row clicks open related screens, and the description
 * editor's result returns through onActivityResult, which updates the local copy, the label and
 * the server. Deleting asks for confirmation, calls the quit API and, on success, posts two
 * event-bus intents before closing.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.SubscribeGroupLogoView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtils;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class SubscribeGroupSettingDetailAct extends BaseActivity implements CusSettingBar.OnCheckChangeListener, View.OnClickListener {

	private long orgId;
	/**
	 * Null until the first onLoaded. The click handlers, onActivityResult and the quit callback
	 * read it.
	 */
	private AldeRioInfo homeInfo;
	private CusSettingBar reportBar;
	private TextView descView;
	private TextView totalNumView;

	private void showDeleteDialog() {
		// Only the OK button has an action, so quitSubscription runs only after the user confirms.
		new EditDialog.DialogBuilder(self).setMessage("确认删除并退出该订阅群吗？").setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, View view) {
				quitSubscription();
			}
		}).create().show();
	}

	private void loadHomeInfo() {
		EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, orgId, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
					@Override
					public void onNotCached() {
					}

					@Override
					public void onLoaded(AldeRioInfo aldeRioInfo, boolean fromCache, JSONObject jsonObject) {
						homeInfo = aldeRioInfo;
						// A negative status is treated as deleted: the user is told and the page
						// closes instead of showing the data.
						if (homeInfo.getStatus() < 0) {
							ToastUtil.showMessage("该订阅群已删除");
							finish();
						} else {
							showHomeInfo();
						}
					}

					@Override
					public void onError(String s) {
					}

					@Override
					public void onRefreshed(AldeRioInfo aldeRioInfo) {
					}
				}
		);
		// Requested on every load alongside the cache fetch; a failure is shown as a toast.
		AldeRioApi.getHomeRelations(orgId, new RoomApi.JsonCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				String upHomeIds = jo.optString("upHomeIds");
				String downHomeIds = jo.optString("downHomeIds");
				upHomeIds.split(",");
				downHomeIds.split(",");
			}

			@Override
			public void onFailure(Object tag, String errMsg) {
				ToastUtil.showError(errMsg);
			}
		});
	}

	private void quitSubscription() {
		AldeRioApi.deleteAndQuitHome(orgId, new RoomApi.JsonCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				// The group id goes in as both homeId and roomId. A second intent with no extras
				// is posted after it.
				Intent intent = new Intent("com.calnonia.ismpbc.ACTION_FINISH_GROUP_CHAT_DETAIL_ACT");
				intent.putExtra("homeId", homeInfo.getId());
				intent.putExtra("roomId", homeInfo.getId());
				eventBus.post(intent);
				eventBus.post(new Intent("GroupSubscribeAccountFragment_INTENT_ACTION_REFRESH_PAGE"));
				finish();
			}

			@Override
			public void onFailure(Object tag, String errMsg) {
				ToastUtil.showError(errMsg);
			}
		});
	}

	private void showHomeInfo() {
		SubscribeGroupLogoView subscribeAccountLogoView = findViewById(R.id.subscribe_group_logo);
		subscribeAccountLogoView.setData(homeInfo);
		TextView orgName = findViewById(R.id.orgName);
		orgName.setText(homeInfo.getName());
		descView = findViewById(R.id.desc);
		descView.setText(homeInfo.getDes());
		totalNumView = findViewById(R.id.totalNum);
		// Wraps the total in parentheses, so 12 shows as "(12)".
		totalNumView.setText(String.format("(%d)", homeInfo.getTotalNum()));
		TextView subscribeAccountNum = findViewById(R.id.subscribe_account_num);
		String subscribeHomeIds = homeInfo.getSubscribeHomeIds();
		// Counts comma-separated ids, so "3,7,9" gives 3. An empty string gives 0 rather than the
		// 1 that split returns for "".
		int subscribeAccountCount = StringUtils.isNotEmpty(subscribeHomeIds) ? subscribeHomeIds.split(",").length : 0;
		subscribeAccountNum.setText(String.format("(%d)", subscribeAccountCount));
	}

	@Override
	protected void bindViews(View view) {
		Topbar topbar = findViewById(R.id.topbar);
		topbar.setTitleWithIcon("订阅群详情页", 0, null);
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onRightClick(View view) {

			}

			@Override
			public void onLeftClick(View view) {
				finish();
			}

			@Override
			public void onTitleClick(View view) {
			}
		});
		reportBar = findViewById(R.id.report);
		reportBar.setCheckBoxStateChangeListener(this);
		findViewById(R.id.ll_delete).setOnClickListener(this);
		findViewById(R.id.rl_totalNum).setOnClickListener(this);
		findViewById(R.id.rl_org_mgr).setOnClickListener(this);
		findViewById(R.id.rl_org_chat_setting).setOnClickListener(this);
		findViewById(R.id.ll_info).setOnClickListener(this);
		findViewById(R.id.rl_intro).setOnClickListener(this);
		findViewById(R.id.rl_subscribe_num).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 18 is the request code used when the description editor is opened from rl_intro. Null
		// data means nothing came back, so the old description stays.
		if (requestCode == 18 && data != null) {
			String desc = data.getStringExtra("return_value");
			homeInfo.setDes(desc);
			descView.setText(desc);
			// Sends every current field back with the new description, passing null as the
			// callback.
			AldeRioApi.updateHomeInfo(homeInfo.getId(), homeInfo.getName(), homeInfo.getDes(), homeInfo.getKeywords(), homeInfo.getType(), homeInfo.getLogo(), homeInfo.getColor(), homeInfo.getBackground(), homeInfo.getSuffixType(), homeInfo.getPrivacy(), null);
		}
	}

	@Override
	public void onClick(View v) {
		// Shared by the cases that call setClass. ll_info, rl_intro and rl_subscribe_num build
		// their own homeInfoIntent instead.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.ll_info://订阅号信息
				// ll_info and rl_intro read homeInfo, so they assume loadHomeInfo has already
				// delivered it; rl_subscribe_num does nothing until it has.
				Intent homeInfoIntent = new Intent(self, SubscribeAccountOrGroupModifyInfo.class);
				homeInfoIntent.putExtra("INTENT_HOMEINFO_ID", homeInfo);
				homeInfoIntent.putExtra("INTENT_HOMEINFO_TYPE", 2);
				startActivity(homeInfoIntent);
				break;
			case R.id.rl_totalNum:
				intent.setClass(self, OrganizeSubscriberListAct.class);
				intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", orgId);
				ActivityNavigator.start(self, intent);
				break;
			case R.id.rl_intro://简介
				homeInfoIntent = new Intent(self, SubscribeAccountOrGroupEditDescAct.class);
				homeInfoIntent.putExtra("INTENT_HOMEINFO", homeInfo);
				homeInfoIntent.putExtra("INTENT_HOMEINFO_TYPE", 2);
				startActivityForResult(homeInfoIntent, 18);
				break;
			case R.id.ll_delete:
				showDeleteDialog();
				break;
			case R.id.rl_org_mgr:
				intent.setClass(self, OrganizeManagerListAct.class);
				intent.putExtra("BUNDLE_KEY_MANAGER_TYPE", 2);
				intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", orgId);
				ActivityNavigator.start(self, intent);
				break;
			case R.id.rl_subscribe_num: {
				if (homeInfo == null) {
					break;
				}
				 homeInfoIntent = new Intent(self, SubscribeGroupSubAccountListAct.class);
				homeInfoIntent.putExtra("INTENT_HOME_ID", homeInfo.getId());
				ActivityNavigator.start(self, homeInfoIntent);

				break;
			}
			case R.id.rl_org_chat_setting:
				intent.setClass(self, TalkGroupIMSettingAct.class);
				// The chat settings screen receives the organisation id as its room id.
				intent.putExtra("ARG_ROOM_ID", orgId);
				ActivityNavigator.start(self, intent);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so changes made on screens opened from here show on return.
		loadHomeInfo();
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		super.readIntentArgs(bundle);
		if (null != bundle) {
			// A missing id defaults to 0, which shows a message and closes the page at once.
			orgId = bundle.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
			if (orgId == 0) {
				ToastUtil.showMessage("订阅群加载失败");
				forceFinish();
			}
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_subscriber_group_setting_detail;
	}

	@Override
	public void onCheckedChanged(CusSettingBar bar, SwitchButton swButton, boolean checked) {
	}
}
