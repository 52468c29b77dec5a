/*
 * A vote-publishing screen that behaves like PublishVoteAct except that it hides all toggles after
 * binding; its other overrides just delegate to the parent.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

public class InterimPublishVoteAct extends PublishVoteAct {
	
	@Override
	protected void bindViews(View root) {
		super.bindViews(root);
		hideAllToggles();
	}

	@Override
	protected void readIntentArgs(Bundle args) {
		super.readIntentArgs(args);
	}

	@Override
	protected int getLayoutId2() {
		return super.getLayoutId2();
	}

}
