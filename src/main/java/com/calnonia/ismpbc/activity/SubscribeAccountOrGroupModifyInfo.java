package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.IntentHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusSubscribeAccountLogoCover;
import com.calnonia.ismpbc.view.SubscribeGroupLogoView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

public class SubscribeAccountOrGroupModifyInfo extends BaseActivity implements View.OnClickListener {

    private AldeRioInfo homeInfo;
    private CusSettingBar logoBar;
    private CusSettingBar nameBar;
    private int infoType;// 1订阅号 2订阅群

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_modify_channelinfo;
    }

    @Override
    protected void bindViews(View view) {
        // initTopBar assigns nameBar and logoBar, so it must run before showNameAndLogo.
        initTopBar();

        showNameAndLogo();
    }

    @Override
    protected void readIntentArgs(Bundle b2) {
        super.readIntentArgs(b2);
        if (b2 != null) {
            // This key carries the whole serialized AldeRioInfo. It must be present, since
            // showNameAndLogo reads it unguarded.
            homeInfo = (AldeRioInfo) b2.getSerializable("INTENT_HOMEINFO_ID");
            infoType = b2.getInt("INTENT_HOMEINFO_TYPE");
        }
    }

    private void initTopBar() {
        Topbar topBar = (Topbar) findView(R.id.topbar);
        topBar.setTitle("修改头像名称");
        topBar.showButtons(true, false, false);
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onMiddleClick(View view) {

            }
        });

        logoBar = (CusSettingBar) findViewById(R.id.logo_bar);
        logoBar.setOnClickListener(this);
        nameBar = (CusSettingBar) findViewById(R.id.name_bar);
        nameBar.setOnClickListener(this);
    }

    private void showNameAndLogo() {
        nameBar.setTailText(homeInfo.getName());
        showLogo(ImageUrlUtil.toImageUrl(homeInfo.getLogo()));
    }

    private void showLogo(String url) {
        // An infoType other than 1 or 2 shows no logo at all.
        if (infoType == 2) {
            addGroupLogo(url);
        } else if (infoType == 1) {
            addAccountLogo(url);
        }
    }

    /**
     * Every call creates and adds a new view to logoBar, including the calls made after each logo
     * edit.
     */
    private void addAccountLogo(String url) {
        // 添加图片:
        CusSubscribeAccountLogoCover ivLogo = new CusSubscribeAccountLogoCover(self);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(self, 50.0F),
                ScreenUtil.dp2px(self, 50.0F));
        ivLogo.setLayoutParams(lp);
        logoBar.addTailView(ivLogo);
        ivLogo.setDate(url);// 显示图片
    }

    private void addGroupLogo(String url) {
        SubscribeGroupLogoView logoView = new SubscribeGroupLogoView(self);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(self, 50.0F),
                ScreenUtil.dp2px(self, 50.0F));
        logoView.setLayoutParams(lp);
        logoBar.addTailView(logoView);
        // The group view reads its image from homeInfo, not from the url argument.
        logoView.setData(homeInfo);
    }

    @Override
    public void onClick(View v) {
        if (v == nameBar) {
            // Request code 9 is what onActivityResult matches to pick up the edited name.
            ActivityNavigator.openTextInput(self, 9, 1, 16, "请输入名称", "设置名称", homeInfo
                .getName());
        }
        if (v == logoBar) {
            // Request code 1001 routes the edited logo back to onActivityResult.
            IntentHelper.openLogoEdit(self, homeInfo.getId(), homeInfo.getLogo(), 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Only a null intent skips the update.
        if (requestCode == 9) {
            if (data != null) {
                String name = data.getStringExtra("return_value");
                if (StringUtil.isEmpty(name)) {
                    ToastUtil.showToast("您还没有设置名称！");
                } else {
                    // homeInfo is updated first, so saveHomeInfo sends the new name.
                    homeInfo.setName(name);
                    nameBar.setTailText(homeInfo.getName());
                    saveHomeInfo();
                }
            }
        } else if (requestCode == 1001) {
            if (data != null) {
                String baseImg = data.getStringExtra("img");
                if (StringUtil.isNotEmpty(baseImg)) {
                    // This must precede showLogo, because the group logo view reads the logo from
                    // homeInfo.
                    homeInfo.setLogo(baseImg);
                    showLogo(ImageUrlUtil.toImageUrl(baseImg));
                    saveHomeInfo();
                }
            }
        }
    }

    /**
     * Sends the whole record, so every field not edited here is resent with its current value.
     * With no callback, the outcome is not handled.
     */
    private void saveHomeInfo() {
        AldeRioApi.modifyHomeInfo(homeInfo.getId(),
            homeInfo.getName(), homeInfo.getDes(), homeInfo.getKeywords(), homeInfo.getType(),
            homeInfo.getLogo(), homeInfo.getColor(), homeInfo.getBackground(), homeInfo.getSuffixType(),
            homeInfo.getPrivacy(), null);
    }
}
