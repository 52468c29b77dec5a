/*
 * Hosts a WatchRoomParentFragment in a layout without a top bar; bindViews only places that
 * fragment into fragment_container.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

import app.fragment2.WatchRoomParentFragment;

public class WatchRoomAct extends BaseActivity {

    @Override
    protected void bindViews(View view) {
        WatchRoomParentFragment wrpf = new WatchRoomParentFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so any fragment already in the container is removed first.
        ft.replace(R.id.fragment_container, wrpf);
        ft.commit();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_public_fragment_inner_no_topbar;
    }
}
