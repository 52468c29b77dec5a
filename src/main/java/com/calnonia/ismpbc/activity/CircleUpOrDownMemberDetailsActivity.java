/*
 * Shows the details of another home and lets the user act on its relation to the home given by
 * homeId. The intent supplies homeId, the other home as homeInfo, a type and a dealId. bindViews
 * draws the intent copy of homeInfo first and then redraws it with fresher data from
 * EntityCacheController. The action button depends on type: types 0 and 1 open a confirmation
 * dialog that releases the relation, and type 2 agrees to a pending subordinate application. After
 * a successful action, the father or son count of the cached home for homeId is adjusted and
 * saved, and an update-group-info intent is posted on eventBus.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.WatchRoomSettingLabelView;
import com.calnonia.plugin.im.RoomApi;
import app.chat2.WatchRoomEntry;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleUpOrDownMemberDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView logoView;
    private TextView nameView;
    private TextView honoredCountView;
    private TextView fansCountView;
    private TextView contentView;
    private View contentFrame;
    private TextView actionButton;

    /**
     * The other home shown on the page. It is replaced whenever the server fetch in bindViews
     * loads.
     */
    private AldeRioInfo homeInfo;
    /**
     * The home whose cached father/son counts change after a successful action. It is also sent as
     * the first id in both API calls.
     */
    private long homeId;
    private int type;//0：上级 1：下级 2：下级客厅申请
    /**
     * Key for the application's status in QuanAssistantController, and sent with the agree
     * request.
     */
    private long dealId;

    private WatchRoomSettingLabelView labelView;

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_circle_upordown_memberdetails;
    }


    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            homeId = bundle.getLong("homeId");
            homeInfo = (AldeRioInfo) bundle.getSerializable("HomeInfo");
            type = bundle.getInt("type");
            dealId = bundle.getLong("dealId");
        }
    }


    @Override
    protected void bindViews(View rootView) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setButtonsVisible(true, false, false);
        topbar.getLine().setVisibility(View.VISIBLE);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });

        logoView = (ImageView) findView(R.id.iv_logo);
        nameView = (TextView) findView(R.id.tv_name);
        honoredCountView = (TextView) findView(R.id.tv_honored_count);
        fansCountView = (TextView) findView(R.id.tv_fans_count);
        contentView = (TextView) findView(R.id.tv_circle_content);

        contentFrame = findView(R.id.content_frame);
        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WatchRoomEntry.enterHomeSimple(self, homeInfo.getId(), null);
            }
        });

        // labelView must be bound before bindHomeInfo runs, because bindHomeInfo passes the home
        // to it.
        labelView = findViewById(R.id.quan_label_view);
        labelView.iconView.setVisibility(View.GONE);
        labelView.arrowView.setVisibility(View.GONE);
        labelView.titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        // actionButton must be found before refreshActionText, which writes its text and
        // background.
        actionButton = (TextView) findView(R.id.tv_btn);
        // The label is set before any request returns. For type 2 it reflects the deal status
        // already held in QuanAssistantController.
        refreshActionText();
        if (homeInfo != null) {
            bindHomeInfo();
        }
        actionButton.setOnClickListener(this);

        // Only onLoaded acts: it swaps in the server copy and redraws. onNotCached and onError do
        // nothing, so the intent copy stays on screen.
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class,
                homeInfo.getId(), true, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
                    @Override
                    public void onLoaded(AldeRioInfo data, boolean isUsedCache, JSONObject json) {
                        homeInfo = data;
                        bindHomeInfo();
                    }

                    @Override
                    public void onNotCached() {

                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn:
                if (type == 2) {
                    sendApplyRequest();
                } else {
                    showCancelDialog();
                }
                break;
        }
    }

    private void sendApplyRequest() {
        AldeRioApi.agreeSubHomeApply(homeId, homeInfo.getId(), dealId, new RoomApi.JsonCallback() {
            @Override
            public void onFailureDetail(Object tag, String content, String rawContent) {
                super.onFailureDetail(tag, content, rawContent);
                try {
                    JSONObject object = new JSONObject(rawContent);
                    int errorCode = object.optInt("code");
                    if (errorCode == -98 || errorCode == -6) {
                        QuanAssistantController.getInstance().setDealStatus(dealId, 1);
                    } else if (errorCode == -7) {
                        //申请时间过期
                        QuanAssistantController.getInstance().setDealStatus(dealId, -4);
                    }
                    refreshActionText();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // This text is immediately replaced: status is set to 1 below, so
                // refreshActionText takes its status == 1 branch and shows "已同意申请".
                actionButton.setText("申请已通过");
                actionButton.setBackground(getResources().getDrawable(R.drawable.bg_add_fans_no));
                QuanAssistantController.getInstance().setDealStatus(dealId, 1);
                AldeRioInfo currentHome = AldeRioCache.getInstance().getCachedInfo(homeId);
                // Accepting the application adds one subordinate to the current home. For example,
                // a son count of 3 becomes 4.
                currentHome.setSonCount(Math.max(0, currentHome.getSonCount() + 1));
                EntityCacheController.switchAccountCache().saveHome(currentHome);
                // The intent notifies other listeners on eventBus that group info changed.
                eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                refreshActionText();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {

            }
        });
    }

    /**
     * Types 0 and 1 change only the text and keep the layout's background. For type 2, status -4
     * gives "申请已过期" and status 1 gives "已同意申请", both on the bg_add_fans_no background. Any other
     * status shows the agree label on bg_btn_details_send. A type outside 0–2 leaves the button
     * untouched.
     */
    private void refreshActionText() {
        if (type == 0) {
            actionButton.setText("解除上级关系");
        } else if (type == 1) {
            actionButton.setText("解除下级关系");
        } else if (type == 2) {
            int status = QuanAssistantController.getInstance().getDealStatus(dealId);
            if (status == -4) {
                actionButton.setText("申请已过期");
                actionButton.setBackground(getResources().getDrawable(R.drawable.bg_add_fans_no));
            } else if (status == 1) {
                actionButton.setText("已同意申请");
                actionButton.setBackground(getResources().getDrawable(R.drawable.bg_add_fans_no));
            } else {
                actionButton.setText("同意下级客厅申请");
                actionButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_details_send));
            }
        }
    }

    //解除上下级关系
    private void showCancelDialog() {
        // Builds the confirmation dialog by hand from its own layout. tv_attention confirms and
        // tv_cancel dismisses.
        LayoutInflater inflater = (LayoutInflater) self
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final EditDialog dialog = new EditDialog(self, R.style.transparentFrameWindowStyle);
        View view = inflater.inflate(R.layout.dialog_circle_upordown_memberdetails, null);
        // Android requires window features to be requested before content is added to the window,
        // so this call must stay ahead of addContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tv_attention = (TextView) view.findViewById(R.id.tv_attention);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        dialog.show();

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the other home's id as a string. On success, type 0 lowers the father
                // count and type 1 lowers the son count, clamped at zero: a count of 0 gives
                // max(0, -1) = 0. The screen then closes. Failures are ignored.
                AldeRioApi.releaseHomeRelation(homeId, homeInfo.getId() + "", new RoomApi.JsonCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject data) {
                        AldeRioInfo currentHome = AldeRioCache.getInstance().getCachedInfo(homeId);
                        if (type == 0) {
                            currentHome.setFatherCount(Math.max(0, currentHome.getFatherCount() - 1));
                        } else if (type == 1) {
                            currentHome.setSonCount(Math.max(0, currentHome.getSonCount() - 1));
                        }
                        EntityCacheController.switchAccountCache().saveHome(currentHome);
                        eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                    }
                });
                // The dialog closes as soon as the request is sent, without waiting for the
                // response.
                dialog.dismiss();
            }
        });

    }

    /**
     * Fills the header from homeInfo. The guest line shows the size of the first-check guest list
     * through %d, and the fan count goes through StringUtil.formatCount. Runs once for the intent
     * copy and again when the server copy arrives.
     */
    private void bindHomeInfo() {
        ImageLoader2.getInstance().loadImage(self, logoView, homeInfo.getLogo());
        nameView.setText(homeInfo.getName());
        honoredCountView.setText(String.format("厅宾：%d", homeInfo.getGuestNumFirstCheckListSize()));
        fansCountView.setText(String.format("粉丝：%s", StringUtil.formatCount(homeInfo.getNewFollowerNum())));
        contentView.setText(homeInfo.getDes());
        labelView.setHomeInfo(homeInfo);
    }


}
