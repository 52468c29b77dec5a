/*
 * Lets the user pick one official channel category and returns it to the caller. Entries come from
 * the channel type JSON array cached on GroupApplication, and each object becomes an
 * OfficialChannelNode row with a logo and a name. When that cache is null, loadOfficialChannelList
 * is started and the adapter is built from the empty list. Tapping a row sets RESULT_OK with the
 * chosen node as the Serializable extra "category" and finishes.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.OfficialChannelNode;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelCategoryListAct extends BaseActivity {

    private static final String LOG_TAG = "ChannelCategoryListAct";

    @Override
    protected void bindViews(View contentView) {
        Topbar topbar = contentView.findViewById(R.id.topbar);
        topbar.setButtonVisibility(true, false, false);
        topbar.setTitle("选择分类");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }
        });

        List<OfficialChannelNode> list = new ArrayList<>();

        JSONArray channelTypeList = GroupApplication.getInstance2().getChannelTypeList();
        // With no cached array only the load is started, and nothing here adds to list afterwards,
        // so the adapter built below starts empty.
        if (channelTypeList == null) {
            GroupApplication.getInstance2().loadOfficialChannelList();
        } else {
            for (int i = 0; i < channelTypeList.length(); i++) {
                // A malformed entry throws JSONException inside this try, so only that entry is
                // skipped and the rest are still added.
                try {
                    JSONObject indObj =  channelTypeList.getJSONObject(i);
                    OfficialChannelNode officialChannelNode = new OfficialChannelNode(indObj);
                    list.add(officialChannelNode);
                    ToastUtil.logDebug(LOG_TAG, "officialChannelNode: "+officialChannelNode.getName()+";"+officialChannelNode.getLogo()+";"+officialChannelNode.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ChannelCategoryAdapter channelSearchAdapter = new ChannelCategoryAdapter(list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(channelSearchAdapter);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_channel_category_list;
    }

    private class ChannelCategoryAdapter extends BaseQuickAdapter<OfficialChannelNode, BaseViewHolder> {


        public ChannelCategoryAdapter(List<OfficialChannelNode> dataList) {
            super(R.layout.item_channel_category, dataList);
        }

        @Override
        protected void convert(BaseViewHolder helper, OfficialChannelNode item) {
            ImageView imgArrow = helper.getView(R.id.logo);
            // Logo paths go through ImageUrlUtil.getFullUrl before loading.
            ImageLoader2.getInstance().loadImage(self, imgArrow, ImageUrlUtil.getFullUrl(item.getLogo()));

            TextView tv = helper.getView(R.id.name);
            tv.setText(item.getName());

            ImageView arrow = helper.getView(R.id.arrow);

            helper.getView(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check icon is set just before setResult and finish, so it shows only
                    // while the activity closes.
                    arrow.setImageResource(R.drawable.check_agree_on);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // putSerializable requires OfficialChannelNode to implement Serializable; the
                    // caller reads the node back under the key "category".
                    bundle.putSerializable("category", item);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });


       }

    }
}
