/*
 * Shows a home list of watch rooms: a header row with a "see all" link, a paging banner of ranked
 * rooms, a category header and one row per cached category. initViews builds the category rows
 * from the application's type cache and starts the first load. loadRankData rebuilds hotRoomList,
 * the adapter's own backing list, in a fixed order: header 1307, banner 1309, category header
 * 1303, then the 1304 category items. Parsed ranked rooms go into rankRoomList instead, which the
 * banner row reads each time it is bound. Pull-to-refresh and the first onRefreshTick also call
 * loadRankData, and event bus registration in onViewReady is paired with unregistering in
 * onCleanup.
 */
package com.calnonia.ismpbc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.QuanType;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ultraviewpager.UltraViewPager;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.AllHotWatchRoomListAct;
import com.calnonia.ismpbc.activity.TypeAndTagHomeListAct;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusGuestAndFanCountView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import app.account.BaseApplication;
import app.adapter2.AldeRioPagerAdapter;
import app.chat2.WatchRoomEntry;
import app.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchRoomHomeRankListFragment extends LazyFragment {
    protected SpringView springView;
    protected MyAdapter adapter;
    /**
     * This list is passed to MyAdapter and is the adapter's data, so it is cleared and refilled in
     * place and then notified; assigning a new list would leave the adapter showing the old one.
     */
    protected ArrayList<AldeRioInfo> hotRoomList = new ArrayList<>();
    /**
     * Ranked rooms parsed from the response; they are not recycler rows themselves but feed the
     * pager inside the 1309 banner row.
     */
    protected ArrayList<AldeRioInfo> rankRoomList = new ArrayList<>();
    // 行业数据
    private AldeRioInfo categoryHeaderInfo;
    /**
     * Built once in initViews and re-appended to hotRoomList after every successful load.
     */
    private ArrayList<AldeRioInfo> categoryItems = new ArrayList<>();
    protected RecyclerView recyclerView;

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }


    // 是否需要加载数据？。。用于判断 onRefreshTick 是否是首次调用
    private boolean needLoad = true;

    @Override
    public void onRefreshTick() {
        // Only the first tick loads; this is in addition to the load started from initViews, and
        // later ticks do nothing.
        if (needLoad) {
            needLoad = false;
            loadRankData();
        }
    }

    @Override
    protected void onLazyShown() {
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onViewReady() {
        // Must be balanced by the unregister in onCleanup.
        eventBus.register(this);
    }


    @Override
    protected void initViews(View rootView) {
        springView = this.findViewGeneric(R.id.springView);
        springView.setHeader(new SpringHeaderView(activity));
        // onLoadMore is empty, so this list never pages; only pull-down refresh reloads.
        springView.setListener(new SpringView.SpringListener() {

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                loadRankData();
            }
        });
        recyclerView = this.findViewGeneric(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MyAdapter(hotRoomList);
        // Adds 20dp of space after the last row.
        RecyclerViewUtil.addFooterSpace(activity, adapter, ScreenUtil.dp2px(activity, 20.0F));
        recyclerView.setAdapter(adapter);
        // 行业数据
        for (int i = 0; i < BaseApplication.getInstance().getQuanTypeCache().size(); i++) {
            QuanType quanType = (QuanType) BaseApplication.getInstance().getQuanTypeCache().get(i);
            AldeRioInfo aldeRioInfo = new AldeRioInfo();
            // watchType is the type shifted by 5, so type 1 gives 6 while the header below keeps
            // 5.
            aldeRioInfo.setWatchType(quanType.getType() + 5);
            // 1304 selects the item_hangye_item layout registered in MyAdapter.
            aldeRioInfo.setItemType(1304);
            aldeRioInfo.setName(quanType.getName());
            aldeRioInfo.setLogo(quanType.getLogo());
            aldeRioInfo.setType(quanType.getType());
            aldeRioInfo.setId(0l);
            categoryItems.add(aldeRioInfo);
        }
        categoryHeaderInfo = new AldeRioInfo();
        categoryHeaderInfo.setWatchType(5);
        categoryHeaderInfo.setItemType(1303);
        categoryHeaderInfo.setId(0l);
        // Both callbacks of loadRankData call hideLoading, so the spinner clears on success or
        // failure.
        showLoading();
        loadRankData();
    }


    @Override
    public void onCleanup() {
        eventBus.unregister(this);

    }


    @Override
    protected <T extends View> T findViewGeneric(int id) {
        return rootView.findViewById(id);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_watch_room_active_list;
    }


    @Override
    protected void initArguments(Bundle argumentBundle) {

    }


    @Override
    public void onEventMainThread(EventMessage eventMessage) {
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    protected void loadRankData() {
        // On failure only the refresh and loading states end; the lists are left as they were, so
        // earlier rows stay on screen.
        AldeRioApi.getWatchRoomRankList(0, -1, null, 6, null, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errstr) {
                springView.onFinishFreshAndLoad();
                hideLoading();
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                try {
                    // Both lists are emptied before rebuilding, so a refresh replaces rather than
                    // appends.
                    hotRoomList.clear();
                    rankRoomList.clear();
                    AldeRioInfo headerInfo = new AldeRioInfo();
                    headerInfo.setItemType(1307);
                    hotRoomList.add(headerInfo);


                    AldeRioInfo bannerInfo = new AldeRioInfo();
                    bannerInfo.setItemType(1309);
                    hotRoomList.add(bannerInfo);

                    JSONArray list = json.optJSONArray("list");
                    // A missing or empty "list" leaves rankRoomList empty, but the banner row is
                    // still added.
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {

                            JSONObject jsonObject = list.getJSONObject(i);
                            AldeRioInfo info = new AldeRioInfo(jsonObject);
                            rankRoomList.add(info);
                        }
                    }
                    // Category rows always follow the header and banner, whatever the rank
                    // response held.
                    hotRoomList.add(categoryHeaderInfo);
                    hotRoomList.addAll(categoryItems);

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                springView.onFinishFreshAndLoad();
                hideLoading();
            }
        });
    }

    /**
     * Maps each itemType to a layout; convert picks the binding branch by the holder's view type.
     */
    protected class MyAdapter extends BaseMultiItemQuickAdapter<AldeRioInfo, BaseViewHolder> {

        public MyAdapter(List<AldeRioInfo> data) {
            super(data);
            addItemType(1307, R.layout.item_home_rank_list_header_1);
            addItemType(1309, R.layout.item_home_rank_ultra_view_pager);
            addItemType(1304, R.layout.item_hangye_item);
            addItemType(1303, R.layout.item_hangye_header);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            // Header row: "see all" opens AllHotWatchRoomListAct.
            if (helper.getItemViewType() == 1307) {
                View see_all = helper.getView(R.id.see_all);
                see_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, AllHotWatchRoomListAct.class);
                        ActivityNavigator.startActivity(activity, intent);
                    }
                });

            } else if (helper.getItemViewType() == 1303) {
                TextView title = (TextView) helper.getView(R.id.title);
                title.setText("分类");
            } else if (helper.getItemViewType() == 1304) {
                ImageView logo = (ImageView) helper.getView(R.id.hangye_logo);
                TextView name = (TextView) helper.getView(R.id.hangye_name);
                View root = helper.getView(R.id.hangye_root);
                View divider = helper.getView(R.id.hangye_divider);
                // The divider is made visible first because holders are reused; it is then hidden
                // only for type 1.
                divider.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().loadImage(activity, logo, item.getLogo());
                name.setText(item.getName());
                if (item.getType() == 1) {
                    divider.setVisibility(View.GONE);
                }
                // Opens the type list with the type extra alone, unlike openTypeList, which also
                // adds a tag.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, TypeAndTagHomeListAct.class);
                        intent.putExtra("type", item.getType());
                        ActivityNavigator.startActivity(activity, intent);
                    }
                });
            } else if (helper.getItemViewType() == 1309) {
                UltraViewPager ultra_view_pager = (UltraViewPager) helper.getView(R.id.ultra_view_pager);
                int screentWidth = RecyclerViewUtil.getScreenWidth(activity);
                int gapWidth = ScreenUtil.dp2px(activity, 10 + 10 + 10);
                // Each page takes the screen width minus 30dp; for a 1080px screen where 30dp is
                // 90px, multiScreen is 1 - 90/1080, about 0.917.
                float multiScreen = 1 - (float) gapWidth / screentWidth;
                ultra_view_pager.setMultiScreen(multiScreen);
                ultra_view_pager.setAutoMeasureHeight(true);
                // The page count is ceil(size / 3) via integer math: 7 rooms give 6/3+1 = 3, 3
                // give 1, and 0 give -1/3 = 0 (Java truncates toward zero) + 1 = 1. A new pager
                // adapter is made on each bind.
                AldeRioPagerAdapter adapter = new AldeRioPagerAdapter(rankRoomList, ((rankRoomList.size() - 1) / 3) + 1, true);
                adapter.setMode(99);
                ultra_view_pager.setAdapter(adapter);
            } else {
                TextView rank = (TextView) helper.getView(R.id.rank);
                // Converts the adapter position to a zero-based rank by removing header views and
                // one more row; with no header views, position 1 gives rank 0, shown as "1".
                int rankPosition = helper.getAdapterPosition() - getHeaderLayoutCount() - 1;
                rank.setText(rankPosition + 1 + "");
                // The first three ranks get their own colours; the rest use dark grey.
                if (rankPosition == 0) {
                    rank.setTextColor(0xffffad38);
                } else if (rankPosition == 1) {
                    rank.setTextColor(0xff96a0bd);
                } else if (rankPosition == 2) {
                    rank.setTextColor(0xffc49b78);
                } else {
                    rank.setTextColor(0xff222222);
                }

                // 客厅名称
                TextView name_suffix = (TextView) helper.getView(R.id.name_suffix);
                // Both text views go back to wrap_content, and name_frame is set to match_parent
                // and relaid out, so a reused holder does not keep earlier widths.
                name_suffix.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                TextView name = (TextView) helper.getView(R.id.name);
                name.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                name.setText(item.getName());

                // joinFlag 1 takes precedence over followFlag and is the only bold case.
                if (item.getJoinFlag() == 1) {
                    name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    name_suffix.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    name_suffix.setText("的客厅（被围观）");
                } else {
                    if (item.getFollowFlag() == 1) {
                        name.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        name_suffix.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        name_suffix.setText("的客厅（围观）");
                    } else {
                        name.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        name_suffix.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        name_suffix.setText("的客厅");
                    }
                }

                View name_frame = helper.getView(R.id.name_frame);
                name_frame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                name_frame.requestLayout();

                ImageView multi_logo = (ImageView) helper.getView(R.id.multi_logo);
                String logo = item.getOnlyLogo();
                // An empty logo shows a grey colour instead of starting an image load.
                if (TextUtils.isEmpty(logo)) {
                    multi_logo.setImageResource(R.color.public_bg_color_999999);
                } else {
                    ImageLoader2.getInstance().loadImage(activity, multi_logo, ImageUrlUtil.formatImageUrl(logo));
                }

                CusGuestAndFanCountView fans = (CusGuestAndFanCountView) helper.getView(R.id.fans);
                fans.setFanCount(item.getNewFollowerNum());
                fans.setGuestCount(item.getGuestNum());

                // 标签
                int type = item.getType();
                // 总标签
                TextView label_total = (TextView) helper.getView(R.id.label_total);
                label_total.setText(item.getHangyeTypeStr());
                label_total.setVisibility(View.VISIBLE);
                // 具体标签，最多3个
                View label_1_frame = helper.getView(R.id.label_1_frame);
                View label_2_frame = helper.getView(R.id.label_2_frame);
                View label_3_frame = helper.getView(R.id.label_3_frame);
                TextView label_1 = (TextView) helper.getView(R.id.label_1);
                TextView label_2 = (TextView) helper.getView(R.id.label_2);
                TextView label_3 = (TextView) helper.getView(R.id.label_3);
                // All three label frames are hidden first so that a reused holder never shows
                // labels from an earlier item.
                label_1_frame.setVisibility(View.GONE);
                label_2_frame.setVisibility(View.GONE);
                label_3_frame.setVisibility(View.GONE);
                String[] labels = null;
                // Keywords split on single spaces; "a b c d" yields four labels of which only
                // three are shown, and a double space yields an empty label.
                if (!TextUtils.isEmpty(item.getKeywords())) {
                    // 把空格拆分成标签
                    labels = item.getKeywords().split(" ");
                }

                if (labels != null) {
                    // 1
                    if (labels.length > 0) {
                        label_1_frame.setVisibility(View.VISIBLE);
                        label_1.setText(labels[0]);
                        label_1.setTextColor(activity.getResources().getColor(R.color.public_txt_color_999999));
                        label_1.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_5percent_1000dp);
                        // A copy is needed because labels is reassigned above and so cannot be
                        // captured by the anonymous listener.
                        String[] finalLabels = labels;
                        label_1_frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTypeList(type, finalLabels[0]);
                            }
                        });
                    }
                    // 2
                    if (labels.length > 1) {
                        label_2_frame.setVisibility(View.VISIBLE);
                        label_2.setText(labels[1]);
                        label_2.setTextColor(activity.getResources().getColor(R.color.public_txt_color_999999));
                        label_2.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_5percent_1000dp);
                        String[] finalLabels = labels;
                        label_2_frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                openTypeList(type, finalLabels[1]);
                            }
                        });
                    }
                    // 3
                    if (labels.length > 2) {
                        label_3_frame.setVisibility(View.VISIBLE);
                        label_3.setText(labels[2]);
                        label_3.setTextColor(activity.getResources().getColor(R.color.public_txt_color_999999));
                        label_3.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_5percent_1000dp);
                        String[] finalLabels = labels;
                        label_3_frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTypeList(type, finalLabels[2]);
                            }
                        });
                    }
                }

                View content_frame = helper.getView(R.id.content_frame);
                // Tapping anywhere in the row body enters that room.
                content_frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterWatchRoom(item);
                    }
                });
            }
        }
    }

    /// 进入直播间
    protected void enterWatchRoom(AldeRioInfo info) {
        // The cast requires the host activity to be a BaseActivity, otherwise a ClassCastException
        // is thrown; only the room id varies, and the other arguments are fixed.
        WatchRoomEntry.enterHomeAtMessage((BaseActivity) activity, info.getId(), 0L, -1, null, 0L);
    }

    /**
     * Opens the list filtered by both type and tag, as used by the label taps in room rows.
     */
    protected void openTypeList(int type, String tag) {
        Intent intent = new Intent(activity, TypeAndTagHomeListAct.class);
        intent.putExtra("type", type);
        intent.putExtra("tag", tag);
        ActivityNavigator.startActivity(activity, intent);
    }

}
