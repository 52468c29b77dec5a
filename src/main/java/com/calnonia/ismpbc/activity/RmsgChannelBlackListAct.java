/*
 * Shows the signed-in user's channel blacklist as a vertical list and opens a channel's detail
 * screen when its row is tapped. On each resume, initRecyclerView builds a fresh adapter over the
 * channels field and starts loadChannelList. That method's success callback clears the same list,
 * refills it from the server's "list" array, and then notifies the adapter. Rows change only
 * through this in-place mutation followed by a notify.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmsgChannelBlackListAct extends BaseActivity {
    /**
     * Shared between the adapter and loadChannelList. It is cleared and refilled in place and
     * never reassigned, so the adapter always sees the current rows.
     */
    private List<Channel> channels = new ArrayList<>();
    private ChannelBlackListAdapter adapter;

    @Override
    protected void bindViews(View rootView) {
        Topbar topbar = findViewById(R.id.topbar);
        // Only the left button is shown, and it finishes the screen; the center and right
        // callbacks do nothing.
        topbar.setButtonsVisible(true,false,false);
        topbar.setTitle("俱乐部黑名单");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChannelBlackListAdapter(channels);
        recyclerView.setAdapter(adapter);
        loadChannelList();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume rather than once in bindViews. Coming back from a channel's
        // detail screen therefore rebuilds the list and reloads it, picking up any blacklist
        // change made there.
        initRecyclerView();
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_channel_blacklist;
    }

    private class ChannelBlackListAdapter extends BaseQuickAdapter<Channel, BaseViewHolder> {
        public ChannelBlackListAdapter(List<Channel> channels) {
            super(R.layout.item_rmsg_channel_blacklist, channels);
        }

        @Override
        protected void convert(BaseViewHolder helper, Channel channel) {
            ImageView img_channel_logo = helper.getView(R.id.channelLogo);
            // The stored logo value is turned into a full address by ImageUrlUtil.getFullUrl
            // before it is loaded into the row image.
            ImageLoader2.getInstance().loadImage(self, img_channel_logo, ImageUrlUtil.getFullUrl(channel.getLogo()));
            TextView tv_channel_name = helper.getView(R.id.channelName);
            tv_channel_name.setText(channel.getName());

            // Tapping the info area passes the channel id under BUNDLE_KEY_CHANNEL_ID, the key
            // RmsgChannelSettingDetailAct reads in its readIntentArgs.
            helper.getView(R.id.ll_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(self, RmsgChannelSettingDetailAct.class);
                    intent.putExtra("BUNDLE_KEY_CHANNEL_ID", channel.getId());
                    ActivityNavigator.startActivity(self, intent);
                }
            });
        }
    }

    private void loadChannelList() {
        // Requests the blacklist for the current user id with the argument 1. On failure the
        // server message is shown as a toast and the list keeps its previous rows.
        AldeRioApi.getBlackList(GroupApplication.getInstance2().getUserId(), 1, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String t) {
                ToastUtil.showToast(t);
            }

            @Override
            public void onSuccess(Object tag, JSONObject object) {
                // The list is cleared first so a reload replaces the rows instead of appending to
                // them. A missing or empty "list" array leaves it empty, and the final notify then
                // shows no rows.
                channels.clear();
                JSONArray array = object.optJSONArray("list");
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject obj = array.getJSONObject(i);
                            Channel channel = new Channel(obj);
                            channels.add(channel);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
