/*
 * Offers three publish templates and opens the recommend-article publish page for the chosen one,
 * closing itself first. The channel template and the share-account template both pass an empty
 * Channel, while the friend Q&A template passes a Channel with id 9999 and category 1.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.util.WidgetUtil;

public class PublishChoiceTemplateAct extends BaseActivity implements View.OnClickListener {

    @Override
    protected void bindViews(View include) {
        Topbar topbar = include.findViewById(R.id.topbar);
        topbar.setButtonVisibility(true, false, true);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                PublishChoiceTemplateAct.this.finish();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onCenterClick(View v) {
            }
        });

        // These ids are looked up on the activity rather than on include, so they must exist in
        // the act_publish_choice_template layout.
        findViewById(R.id.template_channel).setOnClickListener(this);
        findViewById(R.id.template_friend_qa).setOnClickListener(this);
        findViewById(R.id.template_shareaccount).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // finish only schedules this screen's removal, so the start call below still runs, and the
        // chooser is no longer in the back stack when the user comes back.
        PublishChoiceTemplateAct.this.finish();
        switch (v.getId()) {
            case R.id.template_channel:
                WidgetUtil.openPublishRecommendArticle(self, new Channel());
                break;
            case R.id.template_friend_qa:
                // The friend Q&A template differs from the others only through these two fields;
                // every other field of the Channel keeps its default.
                Channel channel = new Channel();
                channel.setId(9999);
                channel.setCategory(1);
                WidgetUtil.openPublishRecommendArticle(self, channel);
                break;
            case R.id.template_shareaccount:
                WidgetUtil.openPublishRecommendArticle(self, new Channel());
                break;
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_publish_choice_template;
    }
}
