/*
 * Screen titled "添加我的方式" with a top bar and three setting bars for address book, id and QR code.
 * bindViews sets up the top bar, whose left button finishes the activity, then finds the three
 * bars and makes this activity their click listener.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

public class WayOfAddingMeAct extends BaseActivity implements View.OnClickListener {

    private Topbar topbar;

    /**
     * Found in bindViews, and all three send their clicks to this activity's onClick.
     */
    private CusSettingBar addressBookBar, idBar, qrcodeBar;

    /**
     * 标题栏目
     */
    private void initTopbarTitle() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("添加我的方式");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_way_of_adding_me;
    }

    @Override
    protected void bindViews(View activityRootView) {

        initTopbarTitle();

        addressBookBar = findViewById(R.id.address_book_bar);
        idBar = findViewById(R.id.id_bar);
        qrcodeBar = findViewById(R.id.qrcode_bar);

        addressBookBar.setOnClickListener(this);
        idBar.setOnClickListener(this);
        qrcodeBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
}
