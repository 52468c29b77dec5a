/*
 * Lets the user choose who can see a published item and returns that choice to the caller. privacy
 * picks one of three modes. Modes 1 and 2 come from two rows with check icons. Mode 3 is a partial
 * choice made in TreeActivity, and its selected nodes show as up to three logos. The launch extras
 * supply the current nodes, privacy and organization id, and the done button returns them with
 * RESULT_OK.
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
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.treeview.TreeActivity;
import com.calnonia.ismpbc.treeview.TreeNode;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;

public class OrganizePublishWhoCanSeeAct extends BaseActivity implements View.OnClickListener {
    private ImageView justOrganizeIcon;//.上下组织&自己
    private ImageView lowlevelIcon;//.仅下组织&自己
    /**
     * Passed to TreeActivity and returned to the caller; replaced by the picker's value after a
     * partial pick.
     */
    private long organizationId;
    private CircularImage partlyLogo1Bg;
    private CircularImage partlyLogo2Bg;
    private CircularImage partlyLogo3Bg;
    private CircularImage partlyLogo1;
    private CircularImage partlyLogo2;
    private CircularImage partlyLogo3;

    /**
     * Nodes chosen for partial visibility, read from the "whiteList" extra and returned as
     * "selectList".
     */
    private ArrayList<TreeNode> selectedNodes = new ArrayList<>();

    /**
     * -1 until set, a value that checks neither row.
     */
    private int privacy = -1;


    @Override
    protected int getLayoutId2() {
        return R.layout.act_org_publish_who_can_see;
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            // A missing "whiteList" extra becomes an empty list, so refreshPartlyLogos and the
            // done button can test its size.
            selectedNodes = (ArrayList<TreeNode>) args.getSerializable("whiteList");
            if (selectedNodes == null) {
                selectedNodes = new ArrayList<>();
            }
            // If extras exist but lack privacy, getInt gives 0, so no row starts checked.
            privacy = args.getInt("privacy");
            organizationId = args.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
        }
    }

    private void setupTopbar(View v) {
        Topbar topbar = (Topbar) v.findViewById(R.id.topbar);
        topbar.setButtonsShown(true, false, false);
        topbar.setTitle("谁可以看");
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        RelativeLayout rlRoot = topbar.getButtonLayout(Topbar.POSITION_RIGHT);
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
                Intent intent = new Intent();
                intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", organizationId);
                // selectList is added only when at least one node is held; choosing row 1 or 2
                // after a partial pick does not clear the nodes, so they are still returned.
                if (selectedNodes != null && selectedNodes.size() > 0) {
                    intent.putExtra("selectList", selectedNodes);
                }
                // privacy is returned on every done tap, -1 included when nothing was chosen.
                intent.putExtra("privacy", privacy);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
    }


    private void bindOrganizeViews(View parent) {
        parent.findViewById(R.id.rl_just_organize_see).setOnClickListener(this);
        justOrganizeIcon = parent.findViewById(R.id.img_just_organize_see);
        parent.findViewById(R.id.rl_organize_lowlevel).setOnClickListener(this);
        lowlevelIcon = parent.findViewById(R.id.img_organize_lowlevel_see);
    }

    private void bindPartlyViews(View parent) {
        parent.findViewById(R.id.rl_organize_partly_see).setOnClickListener(this);
        partlyLogo1 = parent.findViewById(R.id.partlyVisible_logo_1);
        partlyLogo2 = parent.findViewById(R.id.partlyVisible_logo_2);
        partlyLogo3 = parent.findViewById(R.id.partlyVisible_logo_3);
        partlyLogo1Bg = parent.findViewById(R.id.partlyVisible_logo_1_bg);
        partlyLogo2Bg = parent.findViewById(R.id.partlyVisible_logo_2_bg);
        partlyLogo3Bg = parent.findViewById(R.id.partlyVisible_logo_3_bg);
    }

    /**
     * Clears only the two row icons; partial visibility has no check icon, only logos.
     */
    private void clearSelectionIcons() {
        justOrganizeIcon.setVisibility(View.GONE);
        lowlevelIcon.setVisibility(View.GONE);
    }

    /**
     * Hides all six logo views, then shows one logo and its background for each of the first three
     * nodes; five nodes show three logos, two nodes show two, and a null list leaves all hidden.
     */
    private void refreshPartlyLogos() {
        partlyLogo1.setVisibility(View.GONE);
        partlyLogo2.setVisibility(View.GONE);
        partlyLogo3.setVisibility(View.GONE);
        partlyLogo1Bg.setVisibility(View.GONE);
        partlyLogo2Bg.setVisibility(View.GONE);
        partlyLogo3Bg.setVisibility(View.GONE);
        if (selectedNodes != null) {
            if (selectedNodes.size() > 0) {
                partlyLogo1Bg.setVisibility(View.VISIBLE);
                partlyLogo1.setVisibility(View.VISIBLE);
                // The logo URL comes from the node's home info, expanded by
                // ImageUrlUtil.getFullUrl.
                ImageLoader2.getInstance().loadImage(self, partlyLogo1, ImageUrlUtil.getFullUrl(selectedNodes.get(0).getHomeInfo().getLogo()));
            }
            if (selectedNodes.size() > 1) {
                partlyLogo2Bg.setVisibility(View.VISIBLE);
                partlyLogo2.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().loadImage(self, partlyLogo2, ImageUrlUtil.getFullUrl(selectedNodes.get(1).getHomeInfo().getLogo()));
            }
            if (selectedNodes.size() > 2) {
                partlyLogo3Bg.setVisibility(View.VISIBLE);
                partlyLogo3.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().loadImage(self, partlyLogo3, ImageUrlUtil.getFullUrl(selectedNodes.get(2).getHomeInfo().getLogo()));
            }
        }
    }

    @Override
    protected void bindViews(View v) {
        setupTopbar(v);
        bindOrganizeViews(v);
        bindPartlyViews(v);
        clearSelectionIcons();
        // privacy 3 checks neither row and shows only through the logos.
        if (privacy == 1) {
            justOrganizeIcon.setVisibility(View.VISIBLE);
        } else if (privacy == 2) {
            lowlevelIcon.setVisibility(View.VISIBLE);
        }
        refreshPartlyLogos();
    }

    @Override
    public void onClick(View v) {
        // Used only by the partial row, which opens TreeActivity with the organization id.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_just_organize_see:
                clearSelectionIcons();
                justOrganizeIcon.setVisibility(View.VISIBLE);
                privacy = 1;
                break;
            case R.id.rl_organize_lowlevel:
                clearSelectionIcons();
                lowlevelIcon.setVisibility(View.VISIBLE);
                privacy = 2;
                break;
            case R.id.rl_organize_partly_see:
                intent.setClass(this, TreeActivity.class);
                intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", organizationId);
                // Request code 1001 is matched in onActivityResult.
                ActivityNavigator.startForResult(self, intent, 1001);
                // privacy is set to 3 only when the picker returns a result.
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // Cancelling the tree picker keeps the earlier privacy and nodes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001:
                // selectList may be absent and give null nodes, in which case refreshPartlyLogos
                // hides every logo and the done button leaves selectList out; a missing
                // organization id becomes 0.
                selectedNodes = (ArrayList<TreeNode>) data.getSerializableExtra("selectList");
                organizationId = data.getLongExtra("BUNDLE_KEY_ORGANIZATION_ID", 0);
                // Partial mode hides both row icons and redraws the logos from the new nodes.
                privacy = 3;
                clearSelectionIcons();
                refreshPartlyLogos();
                break;
        }

    }
}
