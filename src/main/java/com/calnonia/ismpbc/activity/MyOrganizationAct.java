/*
 * Hosts MyOrganizationFragment in a layout without a top bar.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

import app.fragment2.MyOrganizationFragment;

public class MyOrganizationAct extends BaseActivity {
    @Override
    protected void bindViews(View root) {
        // When the container already holds a fragment, such as one the fragment manager restores
        // after the activity is recreated, nothing is added, so two copies never stack.
        if (this.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        MyOrganizationFragment fragment = new MyOrganizationFragment();
        // Creates a new MyOrganizationFragment when the container holds none and hands it, with
        // R.id.fragment_container, to the transaction.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_public_fragment_inner_no_topbar;
    }
}
