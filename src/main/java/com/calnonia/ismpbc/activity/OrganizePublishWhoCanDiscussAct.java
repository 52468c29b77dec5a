/*
 * Lets the user choose whether a published item can be commented on and returns that choice to the
 * caller. privacy and organizationId come from the launch extras. A tap on either row moves the
 * check icon and sets privacy: the allow row sets 2 and the forbid row sets 1. The done button
 * returns both values with RESULT_OK.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ScreenUtil;

public class OrganizePublishWhoCanDiscussAct extends BaseActivity implements View.OnClickListener {
    private ImageView allowDiscussIcon;
    private ImageView forbidDiscussIcon;
    private long organizationId;

    /**
     * Stays 2, the allow row, when the screen is opened without extras.
     */
    private int privacy = 2;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_org_publish_who_can_discuss;
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            // If extras exist but lack this key, getInt yields 0, which matches neither row, so no
            // icon starts checked.
            privacy = args.getInt("privacy");
            // Only handed back in the result; this screen never changes it.
            organizationId = args.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
        }
    }

    private void setupTopbar(View v) {
        Topbar topbar = (Topbar) v.findViewById(R.id.topbar);
        topbar.setButtonsShown(true, false, false);
        topbar.setTitle("谁可以评论");
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        RelativeLayout rlRoot = topbar.getButtonLayout(Topbar.POSITION_RIGHT);
        // Replaces the topbar's default right button content with a custom done label, 52x25 dp
        // and 15 dp from the right edge.
        rlRoot.removeAllViews();
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView tvDone = new TextView(this);
        tvDone.setText("完成");
        tvDone.setTextColor(self.getResources().getColor(R.color.white));
        tvDone.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        tvDone.setGravity(Gravity.CENTER);
        tvDone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvDone.setHeight(ScreenUtil.dp2px(this, 25));
        tvDone.setWidth(ScreenUtil.dp2px(this, 52));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlp.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
        tvDone.setLayoutParams(rlp);
        rlRoot.addView(tvDone);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                // Returns the current privacy and the received organization id; leaving by the
                // left button returns no result.
                Intent intent = new Intent();
                intent.putExtra("privacy", privacy);
                intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", organizationId);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
    }

    private void bindPrivacyViews(View parent) {
        parent.findViewById(R.id.rl_allow_discuss).setOnClickListener(this);
        parent.findViewById(R.id.rl_forbid_discuss).setOnClickListener(this);

        allowDiscussIcon = (ImageView) parent.findViewById(R.id.img_allow_discuss);
        forbidDiscussIcon = (ImageView) parent.findViewById(R.id.img_forbid_discuss);
    }

    /**
     * Hides both check icons so that only the one shown afterwards is visible.
     */
    private void clearSelectionIcons() {
        allowDiscussIcon.setVisibility(View.GONE);
        forbidDiscussIcon.setVisibility(View.GONE);
    }

    @Override
    protected void bindViews(View v) {
        setupTopbar(v);
        bindPrivacyViews(v);
        // Both icons start hidden and only the one matching privacy is shown.
        clearSelectionIcons();
        if (privacy == 2) {
            allowDiscussIcon.setVisibility(View.VISIBLE);
        } else if (privacy == 1) {
            forbidDiscussIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row clears both icons, shows its own and sets privacy; clicks from other views are
        // ignored.
        switch (v.getId()) {
            case R.id.rl_allow_discuss:
                clearSelectionIcons();
                allowDiscussIcon.setVisibility(View.VISIBLE);
                privacy = 2;
                break;
            case R.id.rl_forbid_discuss:
                clearSelectionIcons();
                forbidDiscussIcon.setVisibility(View.VISIBLE);
                privacy = 1;
                break;
        }
    }

}
