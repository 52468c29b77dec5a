/*
 * Fragment showing a menu of personal entries, where a single click handler picks the screen to
 * open by view id. initViews sets the row listeners once, hides the title bar but still configures
 * it, and then calls refreshMenuVisibility so the rows match the current login state.
 * refreshMenuVisibility is public and can be called again whenever the login state changes.
 */
package com.calnonia.ismpbc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.account.BaseApplication;
import app.fragment.BaseFragment;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.HowToShareHelpActivity;
import com.calnonia.ismpbc.activity.MyWebCaptureListAct;
import com.calnonia.ismpbc.activity.RmsgMyCollectListAct;
import com.calnonia.ismpbc.activity.RmsgMyCreateListAct;
import com.calnonia.ismpbc.activity.RmsgMyJoinListAct;
import com.calnonia.imcache.helper.NavigationHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.ismpbc.helper.ActivityNavigator;

public class MyMoreContentFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected void initViews(View view) {


        findView(R.id.my_publish_frame).setOnClickListener(this);
        findView(R.id.my_participate_frame).setOnClickListener(this);
        findView(R.id.collect_frame).setOnClickListener(this);
        findView(R.id.web_capture_frame).setOnClickListener(this);
        findView(R.id.ll_my_qrcode).setOnClickListener(this);
        findView(R.id.ll_help).setOnClickListener(this);
        findView(R.id.ll_setting).setOnClickListener(this);

        TopBarForMultiFunc mTopBar = (TopBarForMultiFunc) findViewGeneric(R.id.topbar);
        mTopBar.setVisibility(View.GONE);
        mTopBar.setTitleList("我的更多内容");
        mTopBar.layoutTitleWithRight();
        mTopBar.showArrowBack();
        mTopBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {
            }

            @Override
            public void onTitleClick(int position) {
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onButtonClick(int position) {
                // Only button position 99 finishes the host activity; the other title bar
                // callbacks do nothing.
                if (position == 99) finishActivity();
            }
        });


        // Runs once at creation, so rows start hidden for a signed-out user; a later login change
        // needs another call.
        refreshMenuVisibility();

    }

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_more_content;
    }


    public void refreshMenuVisibility() {
        // Every row but ll_setting follows the login state, so settings stays reachable when
        // signed out; for example, isLoggedIn false gives View.GONE for the six other rows.
        int visibility = BaseApplication.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE;
        findView(R.id.my_publish_frame).setVisibility(visibility);
        findView(R.id.my_participate_frame).setVisibility(visibility);
        findView(R.id.collect_frame).setVisibility(visibility);
        findView(R.id.web_capture_frame).setVisibility(visibility);
        findView(R.id.ll_my_qrcode).setVisibility(visibility);
        findView(R.id.ll_help).setVisibility(visibility);
    }

    /**
     * The checks are separate ifs rather than else-if, and a click runs the branch whose id it
     * matches; most branches build an explicit Intent and start it through ActivityNavigator,
     * while the QR code and settings rows go through NavigationHelper.
     */
    @Override
    public void onClick(View v) {
        //我发布的
        if (v.getId() == R.id.my_publish_frame) {
            Intent it = new Intent(activity, RmsgMyCreateListAct.class);
            ActivityNavigator.startActivity(activity, it);
        }
        //我参与的
        if (v.getId() == R.id.my_participate_frame) {
            // Only this entry checks login before opening; when WidgetUtil.checkLoggedIn returns
            // true, nothing is started.
            if (WidgetUtil.checkLoggedIn(activity)) return;
            Intent it = new Intent(activity, RmsgMyJoinListAct.class);
            ActivityNavigator.startActivity(activity, it);
        }
        //我收藏的
        if (v.getId() == R.id.collect_frame) {
            Intent it = new Intent(activity, RmsgMyCollectListAct.class);
            ActivityNavigator.startActivity(activity, it);
        }

        //我的截图
        if (v.getId() == R.id.web_capture_frame) {
            Intent it = new Intent(activity, MyWebCaptureListAct.class);
            ActivityNavigator.startActivity(activity, it);
        }

        //我的二维码
        if (v.getId() == R.id.ll_my_qrcode) {
            NavigationHelper.openQrCode(activity, 1);
        }

        // 怎样分享
        if (v.getId() == R.id.ll_help) {
            Intent i = new Intent(activity, HowToShareHelpActivity.class);
            ActivityNavigator.startActivity(activity, i);
        }

        //设置
        if (v.getId() == R.id.ll_setting) {
            // Uses getActivity() here, whereas the other branches use the activity field.
            NavigationHelper.openSettings(getActivity());
        }
    }

}
