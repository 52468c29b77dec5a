package com.calnonia.ismpbc.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

import app.fragment2.PersonalSettingFragment;

/**
 * Screen that only hosts PersonalSettingFragment, placed into R.id.container when views are bound.
 */
public class HomeMyselfAct extends BaseActivity {


    @Override
    protected void bindViews(View view) {

        FragmentTransaction t = getSupportFragmentManager().a();
        PersonalSettingFragment fragment = new PersonalSettingFragment();
        t.b(R.id.container, fragment);
        t.g();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_home_myself;
    }
}
