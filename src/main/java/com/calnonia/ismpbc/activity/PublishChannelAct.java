/*
 * Shows the publish menu: three fixed entries that each start a publish activity, and a list of
 * the current user's channels loaded from the server. The fixed entries go through openPublishPage
 * with a number code, while tapping a channel row passes that Channel to
 * WidgetUtil.openPublishByTemplate. bindViews creates the adapter with an empty list before it
 * calls loadChannels, because the success callback writes into channelAdapter and needs it to
 * exist.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实现功能：发布按钮的选择发布频道。
 */
public class PublishChannelAct extends BaseActivity implements View.OnClickListener{
    private Topbar topbar;
    /**
     * Holds the channel rows; its data is replaced as a whole by setNewData when the server
     * returns channels.
     */
    private ChannelAdapter2 channelAdapter;

    /**
     * 打开发布动态，推荐文章，投票页面
     */
    private void openPublishPage(Class cls, long this_pager) {
        // The number passed as this_pager is stored under the key "channelId", so the started
        // activity reads the publish kind from that key; for example the vote entry sends 3.
        Intent it = new Intent();
        Bundle extras = new Bundle();
        //1、发布动态，2、发布推荐文章，3、发布投票
        extras.putLong("channelId", this_pager);
        it.putExtras(extras);
        it.setClass(this, cls);
        startActivity(it);
    }

    private void initTopbar(View include) {
        topbar = include.findViewById(R.id.topbar);
        topbar.setButtonVisibility(true, false, false);
        topbar.setTitle("发布");
        // Only the left button has behaviour: it closes this screen, while the right and centre
        // callbacks do nothing.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                PublishChannelAct.this.finish();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
    }

    private void loadChannels() {
        // The request is keyed by the logged-in user's id from BaseApplication; on failure the
        // server message is shown as a toast and the list keeps its current rows.
        AldeRioApi.getMyChannelList(BaseApplication.getInstance().getUserId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errmsg) {
                ToastUtil.show(errmsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                JSONArray jChannels = jsonObject.optJSONArray("list");
                List<Channel> channels = new ArrayList<>();
                // When "list" is missing or has no entries, setNewData is not called, so the
                // adapter keeps whatever rows it already had, which is none on the first load.
                if (jChannels != null && jChannels.length() > 0) {
                    for (int i = 0; i < jChannels.length(); i++) {
                        // Each entry is parsed on its own, so a malformed entry is logged and
                        // skipped while the rest still appear; for example three entries with the
                        // second one bad give two rows.
                        try {
                            JSONObject jChannel = jChannels.getJSONObject(i);
                            channels.add(new Channel(jChannel));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    channelAdapter.setNewData(channels);
                }
            }
        });
    }

    @Override
    protected void bindViews(View include) {
        initTopbar(include);
        include.findViewById(R.id.moment).setOnClickListener(this);
        include.findViewById(R.id.recommend).setOnClickListener(this);
        include.findViewById(R.id.vote).setOnClickListener(this);

        RecyclerView recyclerView = include.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        channelAdapter = new ChannelAdapter2(new ArrayList<>());
        recyclerView.setAdapter(channelAdapter);

        //加载目前所存在的频道
        loadChannels();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the three registered ids falls through the switch without action.
        switch (v.getId()) {
            //发布动态，推荐文章，投票等。1、发布动态，2、发布推荐文章，3、发布投票
            case R.id.moment:
                openPublishPage(PublishMomentAct.class, 1);
                break;
            case R.id.recommend:
                openPublishPage(PublishRecommendArticleAct.class, 2);
                break;
            case R.id.vote:
                openPublishPage(PublishVoteAct.class, 3);
                break;
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_publish_channel;
    }

    /**
     * Binds one Channel per row of item_publish_self_channel, filling its logo and name and
     * attaching the click handler.
     */
    private class ChannelAdapter2 extends BaseQuickAdapter<Channel, BaseViewHolder> {
        public ChannelAdapter2(List<Channel> data) {
            super(R.layout.item_publish_self_channel, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Channel channel) {
            RelativeLayout rl_channel = helper.getView(R.id.rl_channel);
            ImageView channelIcon = helper.getView(R.id.channelIcon);
            TextView channelName = helper.getView(R.id.channelName);

            // The stored logo value is turned into a loadable URL by ImageUrlUtil.getLogoUrl
            // before the image loader draws it.
            ImageLoader2.getInstance().loadImage(mContext, channelIcon, ImageUrlUtil.getLogoUrl(channel.getLogo()));
            channelName.setText(channel.getName());

            // A new listener is set on every bind because rows are recycled; it captures the
            // channel of the current position, so a reused row opens the channel it now shows.
            rl_channel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WidgetUtil.openPublishByTemplate(self, channel);
                }
            });
        }
    }
}
