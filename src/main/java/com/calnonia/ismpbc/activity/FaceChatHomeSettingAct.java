/*
 * A settings screen for the single home given by the homeId extra. Its pin switch starts from the
 * topFlag extra, and each toggle sends the new value to the server; if the call fails, the switch
 * flips back. The unfollow button calls the server and, on success, posts event-bus intents so
 * that list screens can update, then closes. bindViews relies on the values that readIntentArgs
 * stores.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class FaceChatHomeSettingAct extends BaseActivity {

	private Topbar topBar;

	private boolean topFlag;
	private long homeId;

	private CusSettingBar topFlagBar;
	private View unfollowButton;

	private void initTopBar() {
		topBar = findViewById(R.id.topbar);
		topBar.setTitle("设置");
		topBar.setmListener(new Topbar.TopbarListener() {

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
	}

	@Override
	protected void bindViews(View view) {
		initTopBar();

		topFlagBar = findViewById(R.id.top_flag_frame);
		CusSettingBar findHistoryBar = findViewById(R.id.find_history_frame);
		CusSettingBar reportBar = findViewById(R.id.report_frame);
		unfollowButton = findViewById(R.id.button);

		topFlagBar.setCheckBoxState(topFlag);
		// The switch state is sent as 1 for checked and 0 for unchecked.
		topFlagBar.setCheckBoxStateChangeListener((CusSettingBar settingBar, SwitchButton switchButton, boolean checked) -> {
			AldeRioApi.setHomeTopFlag(homeId, checked ? 1 : 0, new RoomApi.JsonCallback() {
				@Override
				public void onFailure(Object tag, String message) {
					ToastUtil.showMessage(message);
					// The switch has already moved by the time this runs, so a failure sets it
					// back to its previous state.
					settingBar.setCheckBoxState(!checked);
				}

				@Override
				public void onSuccess(Object tag, JSONObject response) {
					// Asks the list screen to reload so it shows the new pin state.
					eventBus.post(new Intent("AllFaceChatListAct_INTENT_UPDATE_LIST"));
				}
			});
		});

		unfollowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AldeRioApi.unfollowHome(homeId, new RoomApi.JsonCallback() {
					@Override
					public void onFailure(Object tag, String message) {
						ToastUtil.showMessage(message);
					}

					@Override
					public void onSuccess(Object tag, JSONObject response) {
						// Carries the homeId so the receiver can tell which home was unfollowed.
						Intent _intent = new Intent("GroupFaceChatHomeVideoListAct_INTENT_UNFOLLOW");
						_intent.putExtra("homeId", homeId);
						eventBus.post(_intent);
						eventBus.post(new Intent("AllFaceChatListAct_INTENT_UPDATE_LIST"));
						finish();
					}
				});
			}
		});

	}

	@Override
	protected void readIntentArgs(Bundle args) {
		if (args != null) {
			// Missing extras default to false and 0.
			topFlag = args.getBoolean("topFlag");
			homeId = args.getLong("homeId");

		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_face_chat_home_setting;
	}
}
