/*
 * Picker for the circles a post should also go to. The caller's preselected ids arrive in the
 * bundle, and the list shows locally cached circles before a type-6 server request replaces them
 * and caches each parsed entry. Tapping a row adds or removes its id in selectedIdList, and submit
 * is enabled only while that list is non-empty. Submitting returns the ids as the activity result.
 * Selection is kept by id, so a preselected id whose circle is not in the list is still returned.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusSubmitButton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class MyCircleListAct extends BaseActivity {
    private Topbar topbar;
    private CusCanRefreshLayout refreshLayout;
    private CircleAdapter circleAdapter;
    private ArrayList<AldeRioInfo> circles=new ArrayList<>();
    /**
     * Holds ids, not AldeRioInfo objects, so selection survives a reload that brings new objects.
     */
    private ArrayList<Long> selectedIdList=new ArrayList<>();
    private CusSubmitButton submitButton;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_circle_list;
    }

    @Override
    protected void bindViews(View container) {
        initTopbar();
        refreshLayout = findViewById(R.id.cus_can_refresh_layout);
        // One page only: load-more is off and pull-to-refresh reruns loadCircles.
        refreshLayout.setAutoLoadMoreEnable(false);
        refreshLayout.setCurPageSize(0);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadCircles();
            }

            @Override
            public void onLoadMore() {

            }
        });
        View emptyView = LayoutInflater.from(self).inflate(R.layout.layout_public_empty_view, null);
        TextView tvTip = emptyView.findViewById(R.id.tv_tip);
        tvTip.setText("还没有圈子~");
        circleAdapter = new CircleAdapter(circles);
        circleAdapter.setEmptyView(emptyView);
        refreshLayout.setAdapter(circleAdapter);
        // Shows the cached circles, then starts the network request.
        loadLocalCircles();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle!=null){
            // A missing key leaves selectedIdList empty; found ids are appended to it.
            ArrayList<Long> tempList= (ArrayList<Long>) bundle.getSerializable("BUNDLE_KEY_SELECTED_CIRCLE_ID_LIST");
            if (tempList!=null){
                selectedIdList.addAll(tempList);
            }
        }
    }

    //加载本地圈子
    private void loadLocalCircles(){
        // Cached circles go straight into circles, the adapter's own list, so something appears
        // before the server replies.
        ArrayList<AldeRioInfo> tempList= EntityCacheController.switchAccountCache().getJoinedHomesPrivacy6();
        circles.addAll(tempList);
        loadCircles();
    }

    //加载网络圈子
    private void loadCircles(){
        // onSuccess turns the reply into a list and onResponse applies it. onFailure keeps
        // whatever circles are already shown and passes null to the refresh layout.
        AldeRioApi.requestHomeList(6, new RoomApi.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.show(msg);
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object tag, JSONObject result) {
                ArrayList<AldeRioInfo> list=new ArrayList<>();
                JSONArray jsonArray=result.optJSONArray("list");
                // Entries that fail to parse are logged and skipped, and the rest are cached with
                // flag false. The cache is saved once after the loop, and only when the array is
                // non-empty.
                if (jsonArray!=null&&jsonArray.length()>0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject json=jsonArray.getJSONObject(i);
                            AldeRioInfo homeInfo=new AldeRioInfo(json);
                            EntityCacheController.switchAccountCache().saveHomeWithFlag(homeInfo,false);
                            list.add(homeInfo);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    EntityCacheController.saveCache();
                }
                return list;
            }

            @Override
            public void onResponse(Object tag, Object o) {
                ArrayList<AldeRioInfo> list= (ArrayList<AldeRioInfo>) o;
                // The list is swapped inside getItemCount, so the clear and refill happen when the
                // layout asks for the count; a null result leaves the list empty.
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        circles.clear();
                        if (o!=null){
                            circles.addAll(list);
                        }
                        return circles.size();
                    }
                });
            }
        });
    }

    private void initTopbar(){
        topbar =  findViewById(R.id.topbar);
        topbar.setTitle("同时发布到圈子");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightAreaClick(View view) {

            }

            @Override
            public void onLeftAreaClick(View view) {
                finish();
            }

            @Override
            public void onTitleAreaClick(View view) {

            }
        });
        submitButton=WidgetUtil.addSubmitButton(topbar, new CusSubmitButton.ClickListener() {
            @Override
            public void onSubmit() {
                confirmSelection();
            }
        });
        updateSubmitEnable();
    }

    private boolean isSelected(AldeRioInfo bean){
        // contains compares the boxed Long ids by equals.
        return selectedIdList.contains(bean.getId());
    }

    //选择与取消
    private void toggleSelection(AldeRioInfo bean) {
        if (selectedIdList.contains(bean.getId())) {
            // Long.valueOf makes this remove(Object), which matches by value; an int argument
            // would remove by position instead.
            selectedIdList.remove(Long.valueOf(bean.getId()));
        } else {
            selectedIdList.add(bean.getId());
        }
        // Both refreshes run on each toggle, so the button state and the check boxes follow the
        // same list.
        updateSubmitEnable();
        circleAdapter.notifyDataSetChanged();
    }

    private void confirmSelection(){
        Intent intent=new Intent();
        // The same ArrayList goes back as a Serializable extra.
        intent.putExtra("RETURN_KEY_SELECTED_CIRCLE_ID_LIST",selectedIdList);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void updateSubmitEnable(){
        // Called only after initTopbar has set submitButton. An empty selection disables submit,
        // so this screen never returns an empty list.
        submitButton.setEnable(!selectedIdList.isEmpty());
    }

    private class CircleAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
        public CircleAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_my_circle_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            // The whole row toggles selection; the check box is set from isSelected on each bind.
            View rootView=helper.getView(R.id.root);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(item);
                }
            });
            CheckBox checkBox=helper.getView(R.id.check_box);
            checkBox.setChecked(isSelected(item));
            ImageView logoView=helper.getView(R.id.logo);
            ImageLoader2.getInstance().loadImage(self, logoView, ImageUrlUtil.getImageUrl(item.getLogo()));
            TextView nameView=helper.getView(R.id.name);
            nameView.setText(item.getName());
        }
    }
}
