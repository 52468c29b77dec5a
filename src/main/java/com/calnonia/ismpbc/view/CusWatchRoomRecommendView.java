/*
 * Grid of recommended rooms, three per row, where each cell shows a logo and a name. The adapter
 * is built around the homeList field, so the grid shows whatever that list holds. Tapping a logo
 * opens that room through WatchRoomEntry. Building the view shows the loading indicator and then
 * calls getDataFromNet.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusLoadingView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

import app.chat2.WatchRoomEntry;

public class CusWatchRoomRecommendView extends RelativeLayout {
    /**
     * This list is handed to the adapter in initView and is the data source for the grid.
     */
    private ArrayList<AldeRioInfo> homeList = new ArrayList<>();
    private RecommendAdapter adapter;
    private RecyclerView recyclerView;
    private CusLoadingView loadingView;


    public CusWatchRoomRecommendView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_watch_room_recommend, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadingView = (CusLoadingView) findViewById(R.id.cus_loading_view);
        // Three columns in vertical scrolling, not reversed.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new RecommendAdapter(homeList);
        recyclerView.setAdapter(adapter);
        // This listener fires only for child views registered with addOnClickListener in convert,
        // which here is just the logo.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.multi_logo:
                        AldeRioInfo homeInfo = (AldeRioInfo) adapter.getItem(position);
                        // The context is cast to BaseActivity, so this view must be created from
                        // such an activity or a click throws ClassCastException.
                        WatchRoomEntry.enterHomeSimple((BaseActivity) getContext(),homeInfo.getId(),null);
                        break;
                }
            }
        });
        // The loading indicator is shown before the data call is made.
        loadingView.show();
        getDataFromNet();
    }

    public void getDataFromNet(){
    }

    public CusWatchRoomRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusWatchRoomRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public  interface RecommendListener{
    }

    public void setListener(final RecommendListener listener){
    }

    /**
     * Binds each AldeRioInfo to one grid cell built from item_cus_watch_room_recommend.
     */
    private class RecommendAdapter extends BaseQuickAdapter<AldeRioInfo,BaseViewHolder>{


        public RecommendAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_cus_watch_room_recommend, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            ImageView logoView = helper.getView(R.id.multi_logo);
            String logo = item.getOnlyLogo();
            // A room without a logo gets a flat grey colour instead of an image load.
            if (TextUtils.isEmpty(logo)){
                logoView.setImageResource(R.color.public_bg_color_999999);
            }else {
                ImageLoader2.getInstance().loadImage(CusWatchRoomRecommendView.this.getContext(),logoView,ImageUrlUtil.toImageUrl(logo));
            }
            // Registers the logo with the item-child click handler set up in initView.
            helper.addOnClickListener(logoView.getId());
            TextView nameView = helper.getView(R.id.name);
            // The width is set on every bind so that recycled cells size the name to its text.
            nameView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            nameView.setText(item.getName());
        }
    }
}
