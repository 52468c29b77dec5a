/*
 * Screen for drawing and confirming an unlock gesture. readIntentArgs reads type, which picks the
 * title and is sent back in the success Intent. bindViews puts GestureLockViewGroup into setup
 * mode. After a valid first draw the hint asks for a repeat; on a match the gesture string is
 * saved through GestureStorage, an Intent with a fixed action and the type is posted on eventBus,
 * and the screen closes.
 */
package com.calnonia.ismpbc.equity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

/**
 * 绘制解锁图案界面
 */
public class GestureEditActivity extends BaseActivity {

	private Topbar topbar;
	private TextView descText;
	private GestureLockViewGroup gestureLockView;
	/**
	 * Stays 0 unless readIntentArgs gets a bundle; 3, 4 and 5 select specific titles.
	 */
	private int type = 0;
	private String title = "";

	/**
	 * Maps type to a title and also stores it in the title field; any other value, including the
	 * default 0, takes the last branch.
	 */
	private String buildTitle() {
		if (type == 3) {
			title = "开启手势密码";
		} else if (type == 4) {
			title = "修改手势密码";
		} else if (type == 5) {
			title = "忘记手势密码";
		} else {
			title = "设置密码";
		}
		return title;
	}

	private void initGestureLock() {
		topbar.setTitle(buildTitle());
		topbar.setButtonImages(0, 0, 0);
		topbar.setButtonTexts("", "", "");
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {

			}

			@Override
			public void onMiddleClick(View v) {

			}
		});
		gestureLockView.setSetupMode(true);
		gestureLockView.setUnMatchExceedBoundary(10000);
		gestureLockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
			@Override
			public void onBlockSelected(int cId) {

			}

			@Override
			public void onGestureEvent(boolean matched) {
				if (matched) {
					showToast("设置成功");
					// Order here: store the chosen gesture string, post the event carrying type,
					// then finish.
					GestureStorage.saveGesture(self, gestureLockView.getChooseStr());

					Intent modifyIntent = new Intent("com.calnonia.ismpbc.equity.set.gesture.success");
					modifyIntent.putExtra("type", type);
					eventBus.post(modifyIntent);
					finish();
				} else {
					showToast("手势不一致，请重试");
				}
			}

			@Override
			public void onFirstInput(boolean flag) {
				// flag false means the first draw was rejected; the toast states the minimum
				// number of points.
				if (flag) {
					descText.setText("请再次输入以确认");
				} else {
					showToast("需要四个点以上");
				}
			}

			@Override
			public void onUnmatchedExceedBoundary() {
				showToast("错误5次...");
			}
		});
	}

	@Override
	protected void bindViews(View parentView) {
		topbar = (Topbar) findView(R.id.topbar);
		descText = (TextView) findView(R.id.tv_desc);
		gestureLockView = (GestureLockViewGroup) findView(R.id.id_gestureLockViewGroup);
		initGestureLock();
	}

	/**
	 * With a null bundle type stays 0; getInt also returns 0 when the key is absent, so both cases
	 * give the default title.
	 */
	@Override
	protected void readIntentArgs(Bundle paramBundle) {
		if (paramBundle != null) {
			type = paramBundle.getInt("type");
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_act_gesture_edit;
	}
}
