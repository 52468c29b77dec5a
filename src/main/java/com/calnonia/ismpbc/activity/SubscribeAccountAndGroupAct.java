/*
 * Hosts a single SubscribeAccountFragment in the layout's container; bindViews returns early when
 * the container already holds a fragment, as it does after the framework restores fragments when
 * the activity is recreated, so a second copy is not added on top.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

import app.fragment2.SubscribeAccountFragment;

public class SubscribeAccountAndGroupAct extends BaseActivity{
    @Override
    protected void bindViews(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.container) != null) {
            return;
        }
        FragmentTransaction transactions = fragmentManager.beginTransaction();
        // A new fragment is added only when the container holds none yet.
        transactions.add(R.id.container,new SubscribeAccountFragment());
        transactions.commit();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_subscribe_account_and_group;
    }
}
