/*
 * Shows one feelings post full screen, with its content coloured by
 * CircleOfFriendAdapter.getFeelingColor and its default icon from the same adapter, and closes on
 * a tap on the scroll area or the text. readIntentArgs looks for the post only in the saved-state
 * bundle under "aldeRioPostInfo", and shows a toast and closes when none is found. The event bus
 * is registered once content is set and unregistered when the activity is destroyed.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CircleOfFriendAdapter;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

import statusbar.StatusBarHelper;
import com.calnonia.util.ToastHelper;

public class CircleOfFriendFeelingsDetailAct extends BaseActivity {

    private AldeRioPostInfo postInfo;
    private ImageView feelingsImage;
    private TextView feelingsText;
    private ScrollView scrollView;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_circle_of_friend_feelings_detail;
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        // Only the saved-state bundle is read; a launch with no saved state leaves postInfo null
        // and takes the close path below.
        if (savedInstanceState != null) {
            postInfo = (AldeRioPostInfo) savedInstanceState.getSerializable("aldeRioPostInfo");
        }

        if (postInfo == null) {
            ToastHelper.show(self, "参数异常");
            finish();
        }

    }

    @Override
    protected void bindViews(View view) {
        feelingsImage = (ImageView) findView(R.id.iv_feelings);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        feelingsText = (TextView) findView(R.id.tv_feelings);
        scrollView = (ScrollView) findView(R.id.sl_view);

        // Taps on the scroll area and on the text both close the screen.
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feelingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //不消费触摸事件，交给点击处理
        feelingsText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Posts where isFeelings() is false leave the text and image as the layout defines them.
        if (postInfo.isFeelings()) {
            feelingsText.setText(postInfo.getContent());
            // The colour comes back as a resource id from the adapter's static helper and is
            // resolved here against this activity's resources.
            feelingsText.setTextColor(self.getResources().getColor(CircleOfFriendAdapter.getFeelingColor(postInfo)));
            feelingsImage.setImageResource(CircleOfFriendAdapter.getDefaultFeelingIcon(self, postInfo));
        }
    }

    @Override
    protected void initStatusBar() {
        StatusBarHelper.setTranslucent(CircleOfFriendFeelingsDetailAct.this, 0, feelingsText);
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }


}
