/*
 * Sets up a topic detail screen from act_topic_detail: bindViews registers this activity as click
 * listener on the back view and looks up the title, read-count and pager views from the root view,
 * and onClick switches on the clicked view's id.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.CusViewPager;

public class TopicDetailAct extends BaseActivity implements View.OnClickListener{
    @Override
    protected int getLayoutId2() {
        return R.layout.act_topic_detail;
    }

    @Override
    protected void bindViews(View rootView) {
        rootView.findViewById(R.id.back).setOnClickListener(this);
        TextView topicTitle = rootView.findViewById(R.id.topicTitle);
        TextView discussReadNum = rootView.findViewById(R.id.discussReadNum);
        CusViewPager viewPager = rootView.findViewById(R.id.view_pager);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.back:
        }
    }
}
