/*
 * Works as a transparent pass-through page that either closes at once or enters a watch room and
 * closes when entry ends. readIntentArgs stores homeId and topicId before bindViews uses them; a
 * null bundle leaves both at 0.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import app.chat2.WatchRoomEntry;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;

/**
 * 透明跳板页：房间已缓存且房间详情页已打开时直接结束，否则进入房间后结束
 */
public class GoToWatchRoomTransparentAct extends BaseActivity {

	private long homeId;
	private long topicId;

	@Override
	protected void readIntentArgs(Bundle intent) {
		if (intent != null) {
			homeId = intent.getLong("homeId");
			topicId = intent.getLong("topicId");
		}
	}

	@Override
	protected void addColorBackground() {
		// The swipe-back gesture is switched off because isTransitionEnabled returns false.
		getSwipeBackLayout().setEnableGesture(isTransitionEnabled());
	}

	@Override
	public boolean isTransitionEnabled() {
		return false;
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_transparent;
	}

	@Override
	protected void bindViews(View mainView) {
		// Entry is skipped only when the home is cached and a WatchRoomIMConverDetailsAct is on
		// the activity stack; both must hold.
		if (AldeRioCache.getInstance().isCached(homeId)
				&& ActivityStack.getInstance().findActivity(WatchRoomIMConverDetailsAct.class.getName()) != null) {
			finish();
		} else {
			showWaiting();
			WatchRoomEntry.enterHomeWithCallback(self, homeId, topicId, new WatchRoomEntry.EnterCallback() {
				@Override
				public void onResult(boolean error) {
					dismissTipDelayed();
					finish();
				}
			});
		}
	}

}
