/*
 * Shows a menu of six rows about the user's own content, each opening another screen, plus a top
 * bar whose back button closes it. bindViews makes this activity the one click listener for every
 * row, and onClick tells the rows apart by view id. Five rows open an activity through
 * ActivityNavigator, and the QR-code row goes through JumpHelper.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.JumpHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.ismpbc.helper.ActivityNavigator;

public class MyMoreContentAct extends BaseActivity implements View.OnClickListener {

    @Override
    protected void bindViews(View root) {
        // Every row uses this activity as its listener, so adding a row means registering it here
        // and adding a matching id check in onClick.
        findView(R.id.my_publish_frame).setOnClickListener(this);
        findView(R.id.my_participate_frame).setOnClickListener(this);
        findView(R.id.collect_frame).setOnClickListener(this);
        findView(R.id.web_capture_frame).setOnClickListener(this);
        findView(R.id.ll_my_qrcode).setOnClickListener(this);
        findView(R.id.ll_help).setOnClickListener(this);

        TopBarForMultiFunc topBar = findViewById(R.id.topbar);
        topBar.setTitleList("我的更多内容");
        topBar.layoutTitleWithRight();
        topBar.showArrowBack();
        // Only onButtonClick acts; title, logo and mood taps are ignored on this screen.
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int idx) {
            }

            @Override
            public void onLogoClick() {
            }

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onButtonClick(int iconId) {
                // 99 is the back button
                if (iconId == 99) {
                    finish();
                }
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_more_content;
    }

    /**
     * The checks are separate ifs rather than else-if, but a view has a single id, so at most one
     * branch runs per tap.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_publish_frame) {
            Intent intent = new Intent(self, RmsgMyCreateListAct.class);
            ActivityNavigator.startActivity(self, intent);
        }

        if (v.getId() == R.id.my_participate_frame) {
            // Only the participate row is gated: when WidgetUtil.checkLoggedIn returns true, the
            // tap ends here without opening the list.
            if (WidgetUtil.checkLoggedIn(self)) {
                return;
            }
            Intent intent = new Intent(self, RmsgMyJoinListAct.class);
            ActivityNavigator.startActivity(self, intent);
        }

        if (v.getId() == R.id.collect_frame) {
            Intent intent = new Intent(self, RmsgMyCollectListAct.class);
            ActivityNavigator.startActivity(self, intent);
        }
        if (v.getId() == R.id.web_capture_frame) {
            Intent intent = new Intent(self, MyWebCaptureListAct.class);
            ActivityNavigator.startActivity(self, intent);
        }
        if (v.getId() == R.id.ll_my_qrcode) {
            JumpHelper.openQrCode(self, 1);
        }
        if (v.getId() == R.id.ll_help) {
            Intent intent = new Intent(self, HowToShareHelpActivity.class);
            ActivityNavigator.startActivity(self, intent);
        }
    }
}
