/*
 * Hosts SelectBatchIMToWhomFragment. The layout holds a single fragment container, and when the
 * views are bound a new fragment instance replaces its content in one committed transaction.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.fragment2.SelectBatchIMToWhomFragment;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

public class SelectBatchIMToWhomAct extends BaseActivity {
	
	@Override
	protected int getLayoutId2() {
		return R.layout.act_with_container_layout;
	}
	
	@Override
	protected void bindViews(View view) {
		SelectBatchIMToWhomFragment selectFragment = new SelectBatchIMToWhomFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, selectFragment);
		ft.commit();
	}
}
