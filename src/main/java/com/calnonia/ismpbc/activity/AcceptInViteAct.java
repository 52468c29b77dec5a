/*
 * Shows an invitation screen opened from a URI. bindViews finds the views, then initData reads
 * homeId, inviteType and showAccountId from the URI's query parameters and wires both buttons. An
 * inviteType of 1 or 2 opens showAccountId's person page at once and passes that type through as
 * the last argument. The go-to-village button enters the hall if one is set, and otherwise either
 * closes the screen or enters the home by homeId. Every finish plays a custom exit animation.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.Hall;
import com.calnonia.ismpbc.presenter.JoinAndQuitHomePresenter;
import com.calnonia.util.StringUtil;
import statusbar.StatusBarHelper;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AcceptInViteAct extends BaseActivity {

    private long homeId = 0;
    private int inviteType;
    private long showAccountId = 0;
    private TextView acceptButton;
    private TextView gotoVillageButton;
    /**
     * When non-null, a click on the go-to-village button enters this hall instead of using homeId.
     */
    private Hall hall;
    private CardView cardView;

    private void initViews() {
        ImageView headView = (ImageView) findView(R.id.iv_head);
        TextView nameView = (TextView) findView(R.id.tv_name);
        TextView leaderView = (TextView) findView(R.id.tv_leader);
        TextView villagerView = (TextView) findView(R.id.tv_villager);
        TextView fansView = (TextView) findView(R.id.tv_fans);
        acceptButton = (TextView) findView(R.id.tv_accept);
        gotoVillageButton = (TextView) findView(R.id.tv_goto_village);
        TextView messageView = (TextView) findView(R.id.tv_message);
        cardView = (CardView) findView(R.id.cv_cv);
        cardView.setVisibility(View.VISIBLE);
    }

    private void initData() {
        Uri uri = getIntent().getData();
        if (null != uri) {
            if (StringUtil.isNotEmpty(uri.getQueryParameter("homeId"))) {
                // The value has to parse as a decimal long.
                // If the parameter is absent or empty, homeId stays 0.
                homeId = Long.parseLong(uri.getQueryParameter("homeId"));
            }
            if (StringUtil.isNotEmpty(uri.getQueryParameter("roomId"))) {
                int roomId = Integer.valueOf(uri.getQueryParameter("roomId"));
            }
            if (StringUtil.isNotEmpty(uri.getQueryParameter("type"))) {
                int fromerType = Integer.valueOf(uri.getQueryParameter("type"));
            }
            if (StringUtil.isNotEmpty(uri.getQueryParameter("subType"))) {
                int subType = Integer.valueOf(uri.getQueryParameter("subType"));
            }
            if (StringUtil.isNotEmpty(uri.getQueryParameter("inviteType"))) {
                // Integer.valueOf throws NumberFormatException on non-numeric text. If inviteType
                // is absent it stays 0, and 0 matches neither person-page branch below.
                inviteType = Integer.valueOf(uri.getQueryParameter("inviteType"));
            }
            if (StringUtil.isNotEmpty(uri.getQueryParameter("showAccountId"))) {
                // If this parameter is absent, showAccountId stays 0, and that 0 is what a
                // person-page call below would receive.
                showAccountId = Long.parseLong(uri.getQueryParameter("showAccountId"));
            }
            String inviteCode = uri.getQueryParameter("inviteCode");
            String inviteId = uri.getQueryParameter("inviteId");
            // Uri.getBooleanQueryParameter gives false when the parameter is missing, false for
            // "false" or "0" ignoring case, and true for any other value.
            boolean isValidFlag = uri.getBooleanQueryParameter("isValidFlag", false);
            // This must run after showAccountId is parsed. For example,
            // inviteType=2&showAccountId=5 calls openPersonPageWithFrom(self, 5, 0, "", 2).
            if (inviteType == 1) {
                ActivityNavigator.openPersonPageWithFrom(self,showAccountId,0,"",1);
            } else if(inviteType == 2) {
                ActivityNavigator.openPersonPageWithFrom(self,showAccountId,0,"",2);
            }
        }
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        gotoVillageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A set hall takes priority. Only without one does the button's current label
                // decide between closing and entering the home.
                if (hall != null) {
                    JoinAndQuitHomePresenter.enterHall(self, hall);
                } else {
                    if (gotoVillageButton.getText().toString().equals("我知道了")) {
                        AcceptInViteAct.this.finish();
                    } else {
                        JoinAndQuitHomePresenter.enterHome(self, homeId);
                    }
                }
                // The screen closes after the hall or home entry has been started.
                AcceptInViteAct.this.finish();
            }
        });
    }

    @Override
    protected void initStatusBar() {
        StatusBarHelper.setColor(this, getResources().getColor(R.color.transparent), 0);
    }

    /**
     * initViews has to run first, because initData sets click listeners on acceptButton and
     * gotoVillageButton, which initViews assigns.
     */
    @Override
    protected void bindViews(View parent) {
        initViews();
        initData();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_accept_invite;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish. The 0 means no enter animation for the screen underneath; the
        // leaving screen uses the exit animation resource.
        overridePendingTransition(0,R.anim.anim_at_act_exit);
    }
}
