/*
 * Hosts a GroupIMFragment in fragment_container, passing BUNDLE_NEED_TOPBAR as true in its
 * arguments. The fragment is set up and committed when bindViews runs.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.fragment.GroupIMFragment;

public class GroupIMAct extends BaseActivity {
    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_im;
    }

    @Override
    protected void bindViews(View view) {
        GroupIMFragment Fragment = new GroupIMFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBoolean("BUNDLE_NEED_TOPBAR", true);
        Fragment.setArguments(fragmentArgs);
        FragmentTransaction ft_EditMode = getSupportFragmentManager().beginTransaction();
        // Replace swaps out whatever fragment the container already holds, instead of stacking
        // another on top.
        ft_EditMode.replace(R.id.fragment_container, Fragment);
        ft_EditMode.commit();
    }

}
