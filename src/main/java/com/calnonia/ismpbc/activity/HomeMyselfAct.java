/*
 * Hosts a PersonalSettingFragment inside the layout's container view, added and committed in one
 * fragment transaction when the views are bound.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

import app.fragment2.PersonalSettingFragment;

public class HomeMyselfAct extends BaseActivity {


    @Override
    protected void bindViews(View view) {

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        PersonalSettingFragment fragment = new PersonalSettingFragment();
        t.add(R.id.container, fragment);
        t.commit();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_home_myself;
    }
}
