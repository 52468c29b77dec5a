/*
 * Lets the user pick any number of homes from the list returned by AldeRioApi.getAldeRioList and
 * hands the picks back to the calling screen. homeInfos is the same list object the adapter shows,
 * so loadHomeInfos refills it in place and then notifies the adapter. Taps toggle entries in
 * selectedInfos, which convert reads to show or hide each row's check mark. The right top-bar
 * callback returns selectedInfos as a Serializable inside a Bundle under the extra
 * "publishMyLivingRoom" with key "list", while the left one closes without setting a result.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishDynamicToMyLivingRoom extends BaseActivity {
    private List<AldeRioInfo> homeInfos = new ArrayList<>(); // 可选的主页
    private List<AldeRioInfo> selectedInfos = new ArrayList<>();// 被选中了的
    private AldeRioAdapter adapter;

    /**
     * 加载虚拟家园列表
     */
    private void loadHomeInfos() {
        // Failures are ignored, so the list stays as it was when the request fails.
        AldeRioApi.getAldeRioList(0, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jo) {
                try {
                    // The list is cleared before parsing, and the adapter is notified only when
                    // the reply holds at least one home.
                    homeInfos.clear();
                    JSONArray jHomes = jo.optJSONArray("list");
                    if (jHomes != null && jHomes.length() > 0) {
                        for (int i = 0; i < jHomes.length(); i++) {
                            JSONObject jHome = jHomes.getJSONObject(i);
                            AldeRioInfo info = new AldeRioInfo(jHome);
                            // Every parsed home gets watch type 0 before it is added.
                            info.setWatchType(0);
                            homeInfos.add(info);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, String errmsg) {
            }
        });
    }


    @Override
    protected void bindViews(View include) {
        final Topbar topbar = this.findViewById(R.id.topbar);
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        topbar.setButtonText("取消", Topbar.POSITION_LEFT);
        // The stock right button area is emptied and replaced by a custom "完成" label, 52 by 25 dp,
        // centred with a 15 dp right margin.
        RelativeLayout rightLayout = topbar.getButtonArea(Topbar.POSITION_RIGHT);
        rightLayout.removeAllViews();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView publishTv = new TextView(this);
        publishTv.setText("完成");
        publishTv.setTextColor(self.getResources().getColor(R.color.white));
        publishTv.setBackgroundResource(R.drawable.cus_rect_9b69fd_to_6a70f8_radius25_right_area);
        publishTv.setGravity(Gravity.CENTER);
        publishTv.setHeight(ScreenUtil.dp2px(this, 25));
        publishTv.setWidth(ScreenUtil.dp2px(this, 52));

        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
        publishTv.setLayoutParams(lp);
        rightLayout.addView(publishTv);


        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                // 完成
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // selectedInfos is an ArrayList, which is what makes the cast to Serializable
                // succeed; the homes are returned in the order they were selected.
                bundle.putSerializable("list", (Serializable) selectedInfos);
                intent.putExtra("publishMyLivingRoom", bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });

        // 可见范围
        RecyclerView recyclerViewLook = findViewById(R.id.recyclerView_look);
        recyclerViewLook.setLayoutManager(new LinearLayoutManager(this));
        // Passing homeInfos itself makes the adapter's data and the field one list, which is why
        // the click handler can index the field by position.
        adapter = new AldeRioAdapter(this, homeInfos);
        recyclerViewLook.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AldeRioInfo info = homeInfos.get(position);
                ImageView ivSel = view.findViewById(R.id.iv_sel);
                // A tap adds or removes the home, so tapping twice leaves it unselected.
                // Membership uses AldeRioInfo.equals.
                if (selectedInfos.contains(info)) {
                    selectedInfos.remove(info);
                    ivSel.setVisibility(View.GONE);
                } else {
                    selectedInfos.add(info);
                    ivSel.setVisibility(View.VISIBLE);
                }
                // Rebinding every row reruns convert, which sets each check mark from
                // selectedInfos, so the direct visibility change above is redrawn from the same
                // state.
                adapter.notifyDataSetChanged();
            }
        });

        // 加载全部的可发布的主页
        loadHomeInfos();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_publishdynamic_mylivingroom;
    }

    /**
     * 实现功能：主页列表
     */
    private class AldeRioAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
        private Context context;

        public AldeRioAdapter(Context context, List<AldeRioInfo> data) {
            super(R.layout.activity_allow_look, data);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            ImageView selectView = helper.getView(R.id.iv_sel);
            ImageView ivHead = helper.getView(R.id.iv_head);
            TextView tvName = helper.getView(R.id.tv_name);
            // Visibility is set in both directions because rows are recycled, and a reused row
            // would otherwise keep the previous row's mark.
            selectView.setVisibility(selectedInfos.contains(item) ? View.VISIBLE : View.GONE);

            String logo = item.getOnlyLogo();
            tvName.setText(item.getName());
            // With no logo the head view shows the colour resource public_bg_color_999999 instead
            // of loading an image; otherwise the logo is turned into a head URL and loaded.
            if (TextUtils.isEmpty(logo)) {
                ivHead.setImageResource(R.color.public_bg_color_999999);
            } else {
                ImageLoader2.getInstance().loadImage(context, ivHead, ImageUrlUtil.getHeadUrl(logo));
            }
        }
    }
}
