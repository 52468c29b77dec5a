/*
 * Shows two switches on a chat settings screen, and their behaviour depends on the "mode" int read
 * from the intent bundle. The do-not-disturb switch reads and writes an int in the
 * SP_DISTURB_TO_FANS_FLAG preferences under a key chosen by mode, and it posts an EventMessage on
 * every toggle. The pin switch reads one conversation row through the IM conversation content
 * provider and writes a mode-dependent column back when toggled. Both init methods branch on mode
 * and use both bars, so bindViews looks the bars up before calling them.
 */
package com.calnonia.ismpbc.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.util.SharedPrefUtils;

import app.account.BaseApplication;

import org.greenrobot.eventbus.EventBus;

public class FansFriendMessageSettingAct extends BaseActivity {

	private Topbar topBar;
	private CusSettingBar disturbBar, topChatBar;
	//IM Face(面对面) 这里接受Mode的值，用于区分消息设置的页面
	private int mode = 0;
	/**
	 * Set once in initDisturbSwitch and read again by the change listener, so the initial read and
	 * every later write use the same key.
	 */
	private String prefKey;
	
	private void initDisturbSwitch() {
		if(mode==0){
			prefKey="KEY_DISTURB_TO_FANS_FLAG_IM";
		}else{
			prefKey="KEY_DISTURB_TO_FANS_FLAG_FACE_CHAT";
		}
		// The default is 1, so with no stored value the switch starts on; only 1 reads as on, and
		// any other stored value reads as off.
		int disturb = SharedPrefUtils.getIntPref(self, "SP_DISTURB_TO_FANS_FLAG", prefKey, 1);
		if (disturb == 1) {
			disturbBar.setCheckBoxState(true);
		} else {
			disturbBar.setCheckBoxState(false);
		}
		disturbBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {

			
			@Override
			public void onCheckedChanged(CusSettingBar sb, SwitchButton button, boolean isChecked) {
				// Off is written as -1 rather than 0, which the read above still treats as off.
				SharedPrefUtils.putIntPref(self, "SP_DISTURB_TO_FANS_FLAG", prefKey, isChecked?1:-1);
				// Posted on every toggle so subscribers on the default EventBus can react; the
				// code 9000000 is passed through as is.
				EventMessage eventMessage = new EventMessage(
						9000000);
				EventBus.getDefault().post(eventMessage);
			}
		});
	}
	private void initTopChatSwitch() {
		// 置顶聊天
		// 查询会话的置顶状态（rids:-1320，imgroupid:0）
		String[] imRef = new String[] { BaseApplication.getInstance().getUserId()+"", "-1320", "0" };
		Cursor cursor = self.getContentResolver().query(
				ImConversationUri.getConversationUri(self), null,
				"accountid =? and (rids =? ) and imgroupid =? ", imRef, null);
		// The switch gets a state and a listener only when a matching row exists; with no row the
		// bar keeps its layout state and no update is wired to it.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			// 开关变化时要更新的字段
			final String column;
			int topChat = 0;
			if(mode==0){
				topChatBar.setTitleText("置顶聊天");
				column="type";
				topChat = cursor.getInt(cursor.getColumnIndexOrThrow("type"));	
			}else{
				topChatBar.setTitleText("脸聊置顶");
				column="top_face_chat";
				topChat = cursor.getInt(cursor.getColumnIndexOrThrow("top_face_chat"));	
			}
			
			// Only a stored 999999 shows as pinned; the listener writes 999999 or 0, so any other
			// value, such as 1, shows as unpinned.
			if (topChat==999999) {
				topChatBar.setCheckBoxState(true);
			} else {
				topChatBar.setCheckBoxState(false);
			}
			// Closed before the listener is attached, because the listener never reads the cursor
			// and issues its own update with a fresh selection.
			cursor.close();
			topChatBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {
				
				@Override
				public void onCheckedChanged(CusSettingBar sb, SwitchButton button, boolean isChecked) {
					// Rebuilt on each toggle, so the user id is read at the moment of the change.
					String[] imRefs = new String[] { BaseApplication.getInstance().getUserId()+"", "-1320", "0" };
					ContentValues values = new ContentValues();
					values.put(column,isChecked?999999:0);
					self.getContentResolver()
							.update(ImConversationUri.getConversationUri(self), values,
									"accountid =? and (rids =? ) and imgroupid =? ", imRefs);

				}
			});
		}else if (cursor != null) {
			cursor.close();
		}
	}
	private void initTopbar() {
		topBar = (Topbar) findViewById(R.id.topbar);
		topBar.setTitle("设置");
	}
	@Override
	protected void bindViews(View contentView) {
		initTopbar();
		disturbBar = (CusSettingBar) findViewById(R.id.group_disturb_frame);
		topChatBar = (CusSettingBar) findViewById(R.id.group_send_top_frame);
		initDisturbSwitch();
		initTopChatSwitch();
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		super.readIntentArgs(bundle);
		if(bundle!=null){
			mode=bundle.getInt("mode");
		}
	}
	@Override
	protected int getLayoutId2() {
		return R.layout.act_fans_friend_message_setting;
	}

}
