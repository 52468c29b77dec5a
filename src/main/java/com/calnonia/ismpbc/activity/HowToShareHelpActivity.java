/*
 * Help screen that lists two ways to publish a comment by sharing. The top bar's back button
 * closes the screen, and its title and right buttons do nothing. Each of the two setting bars
 * opens ArticlePublishIntroduceAct with sharing enabled, its own share type (0 or 1) and its own
 * top-bar title. Both intents are started through ActivityNavigator.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;

public class HowToShareHelpActivity extends BaseActivity {
    private void initTopbar() {
        final Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("帮助");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();//标题栏的设置
        // The cast is to CusSettingBar but the variable is a RelativeLayout, which compiles only
        // because CusSettingBar is a RelativeLayout subtype.
        final RelativeLayout help1 = (CusSettingBar) findViewById(R.id.help_1);
        final RelativeLayout help2 = (CusSettingBar) findViewById(R.id.help_2);
        help1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, ArticlePublishIntroduceAct.class);
                // The target screen reads these three extras. Share type 0 is the copy-link route.
                intent.putExtra("BUNDLE_CAN_SHARE", true);
                intent.putExtra("BUNDLE_SHARE_TYPE", 0);//复制链接
                intent.putExtra("BUNDLE_TOP_BAR_TITLE", "通过“复制链接” 发布评论");
                ActivityNavigator.startActivity(self, intent);
            }
        });
        help2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent systemShareIntent = new Intent(self, ArticlePublishIntroduceAct.class);
                // Same extras as help1, but share type 1 selects the system-share route.
                systemShareIntent.putExtra("BUNDLE_CAN_SHARE", true);
                systemShareIntent.putExtra("BUNDLE_SHARE_TYPE", 1);//系统分享
                systemShareIntent.putExtra("BUNDLE_TOP_BAR_TITLE", "通过“系统分享” 发布评论");
                ActivityNavigator.startActivity(self, systemShareIntent);
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_how_to_share_help;
    }
}
