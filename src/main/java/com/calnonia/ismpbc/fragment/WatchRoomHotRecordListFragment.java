/*
 * Shows a scrolling list of room records fetched through AldeRioApi, newest hot-record date first,
 * with pull-to-refresh and load-more. initViews must run before any load, because the network
 * callbacks use springView and adapter. The first onRefreshTick loads 50 rows. A refresh reloads
 * from scratch, while load-more sends the ids already shown so the server can skip them and the
 * new rows are appended. The records list is handed to MyAdapter. Each successful response changes
 * records, re-sorts it and then calls notifyDataSetChanged.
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

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.BaseQuickAdapterWithSwipeLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.VideoChatMessageListAct;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusGuestAndFanCountView;
import com.calnonia.ismpbc.view.CusLastChatPersonListView;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat2.WatchRoomEntry;
import app.fragment.LazyFragment;

public class WatchRoomHotRecordListFragment extends LazyFragment
        implements TopBarForMultiFunc.ButtonListener, TopBarForMultiFunc.AttachCallback {

    private MyAdapter adapter;
    protected SpringView springView;
    protected RecyclerView recyclerView;
    /**
     * Built on the first sortRecords call and reused for every later sort.
     */
    private Comparator<AldeRioInfo> comparator;
    /**
     * Holds every row loaded so far across pages. It is cleared only when a response arrives for a
     * load made without exclude ids.
     */
    private ArrayList<AldeRioInfo> records = new ArrayList<>();
    /**
     * Makes sure only the first onRefreshTick starts a load; later ticks do nothing.
     */
    private boolean firstLoad = true;

    /**
     * A null or empty excludeIds means the response replaces the list; otherwise its rows are
     * added to it. Both callbacks end with hideLoading and onFinishFreshAndLoad, so the spinners
     * stop whether the call fails or succeeds.
     */
    private void loadRecords(final int requestCount, final String excludeIds) {
        AldeRioApi.getWatchRoomHotRecordList(requestCount, excludeIds,
                new RoomApi.JsonCallback() {

                    @Override
                    public void onFailure(Object tag, String errMsg) {
                        // On failure records and the adapter are left as they were.
                        hideLoading();
                        springView.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject result) {
                        // TextUtils.isEmpty is true for both null and "". So a load-more made
                        // while records is empty sends "" and is handled like a fresh load.
                        if (TextUtils.isEmpty(excludeIds)) {
                            records.clear();
                        }
                        // If "list" is absent, optJSONArray returns null and array.length()
                        // throws, which is caught. A bad entry stops parsing there but keeps the
                        // rows already added. In both cases the sort and notify below still run.
                        try {
                            JSONArray array = result.optJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jo = array.getJSONObject(i);
                                AldeRioInfo info = new AldeRioInfo(jo);
                                records.add(info);
                            }
                        } catch (Exception e) {
                        }
                        // Sorting after an append places load-more rows by date, not simply at the
                        // end of the list.
                        sortRecords();
                        adapter.notifyDataSetChanged();
                        hideLoading();
                        springView.onFinishFreshAndLoad();
                    }

                });
    }

    private void sortRecords() {
        if (comparator == null) {
            comparator = new Comparator<AldeRioInfo>() {
                @Override
                public int compare(AldeRioInfo o1, AldeRioInfo o2) {
                    // Orders by date descending, e.g. dates 200 and 100 give -1, so 200 comes
                    // first.
                    if (o1.getHotRecord().getDate() > o2.getHotRecord().getDate()) {
                        return -1;
                    } else if (o1.getHotRecord().getDate() < o2.getHotRecord().getDate()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
        }
        // Collections.sort is stable, so rows with equal dates keep their received order.
        Collections.sort(records, comparator);
    }

    @Override
    public void onRefreshTick() {
        if (firstLoad) {
            firstLoad = false;
            loadRecords(50, null);
        }
    }

    @Override
    protected void initViews(View rootView) {
        this.springView = findViewGeneric(R.id.springView);

        springView.setHeader(new SpringHeaderView(activity));
        springView.setFooter(new SpringFooterView(activity));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Asks for at least as many rows as are shown, so a refresh does not shrink the
                // list. With 120 loaded it requests 120; with 10 it requests 50.
                loadRecords(Math.max(50, records.size()), null);
            }

            @Override
            public void onLoadMore() {
                // Joins the current ids with commas and no trailing comma, e.g. ids 7, 9, 12 give
                // "7,9,12".
                String excludeIds = "";
                for (int i = 0; i < records.size(); i++) {
                    excludeIds = excludeIds + records.get(i).getId()
                            + (i == records.size() - 1 ? "" : ",");
                }
                loadRecords(50, excludeIds);
            }
        });

        this.recyclerView = (RecyclerView) findViewGeneric(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        this.recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter(records);
        // Adds 20dp of space below the last row.
        RecyclerViewUtil.addBottomSpace(activity, adapter,
                DimenUtils.dp2px(activity, 20.0F));
        recyclerView.setAdapter(adapter);
        // The loading view stays up until the first loadRecords callback hides it.
        showLoading();
    }

    @Override
    public void onButtonClick(int buttonId) {
        // Button id 2 is the one registered as the right button in onAttach.
        if (buttonId == 2) {
            Intent it = new Intent(activity, VideoChatMessageListAct.class);
            ActivityNavigator.startActivity(activity, it);
        }
    }

    @Override
    public void onAttach(TopBarForMultiFunc topBar) {
        topBar.setRightButtons(new int[]{2});
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewGeneric(int id) {
        // The cast is unchecked. A caller assigning to the wrong view type gets a
        // ClassCastException at that assignment.
        return (T) rootView.findViewById(id);
    }

    @Override
    protected void onLazyShown() {

    }

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    protected void initArguments(Bundle bundle) {
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated for the fragment; initViews looks up springView and recyclerView in it.
        return R.layout.fra_watch_room_hot_record_list;
    }

    /**
     * Binds each AldeRioInfo row into item_watch_room_list_for_haowai. Rows are fully filled only
     * for item type 1300.
     */
    protected class MyAdapter
            extends BaseQuickAdapterWithSwipeLayout<AldeRioInfo, BaseViewHolder> {
        public MyAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_watch_room_list_for_haowai, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final AldeRioInfo vhi) {
            // Type 999 rows are left unbound. onCreateViewHolder falls back to this same view type
            // when inflation fails.
            if (vhi.getItemType() == 999)
                return;

            View contentFrame = helper.getView(R.id.content_frame);
            // Any type other than 999 and 1300 keeps the inflated layout with no data bound.
            if (vhi.getItemType() == 1300) {
                TextView dateView = (TextView) helper.getView(R.id.dateView);
                dateView.setText(DateUtil.formatDayOrTimeFromMillis(vhi.getHotRecord().getDate()));

                TextView nameSuffix = (TextView) helper.getView(R.id.name_suffix);
                // Wrap-content width lets the suffix sit right after the name text instead of a
                // fixed slot.
                nameSuffix.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                TextView nameView = (TextView) helper.getView(R.id.name);
                nameView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                nameView.setText(vhi.getName());
                // The join flag wins over the follow flag. Only the join case is bold, and each
                // branch resets the typeface so recycled rows don't keep the old style.
                if (vhi.getJoinFlag() == 1) {
                    nameView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    nameSuffix.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    nameSuffix.setText("的客厅（被围观）");
                } else if (vhi.getFollowFlag() == 1) {
                    nameView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    nameSuffix.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    nameSuffix.setText("的客厅（围观）");
                } else {
                    nameView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    nameSuffix.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    nameSuffix.setText("的客厅");
                }

                View nameFrame = helper.getView(R.id.name_frame);
                nameFrame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                // requestLayout applies the changed width of the name frame.
                nameFrame.requestLayout();
                ImageView multiLogo = (ImageView) helper.getView(R.id.multi_logo);
                String multiLogoStr = vhi.getOnlyLogo();
                // An empty logo gets a plain colour fill. Otherwise a recycled row would keep the
                // previous row's image.
                if (TextUtils.isEmpty(multiLogoStr)) {
                    multiLogo.setImageResource(R.color.public_bg_color_999999);
                } else {
                    ImageLoader2.getInstance().loadImage(activity,
                            multiLogo, ImageUrlUtil.getImageUrl(multiLogoStr));
                }
                // 粉丝数
                CusGuestAndFanCountView fans =  helper.getView(R.id.fans);
                fans.setFanCount(vhi.getNewFollowerNum());
                fans.setGuestCount(vhi.getGuestNum());

                TextView labelTotal = (TextView) helper.getView(R.id.label_total);
                labelTotal.setText(vhi.getHangyeTypeStr());

                // 标签
                View label1Frame = helper.getView(R.id.label_1_frame);
                View label2Frame = helper.getView(R.id.label_2_frame);
                View label3Frame = helper.getView(R.id.label_3_frame);
                final TextView label1 = (TextView) helper.getView(R.id.label_1);
                final TextView label2 = (TextView) helper.getView(R.id.label_2);
                final TextView label3 = (TextView) helper.getView(R.id.label_3);
                // All three label frames are hidden first because views are recycled, then up to
                // three are shown again.
                label1Frame.setVisibility(View.GONE);
                label2Frame.setVisibility(View.GONE);
                label3Frame.setVisibility(View.GONE);

                String[] lableList = null;
                if (!TextUtils.isEmpty(vhi.getKeywords())) {
                    // Splits on single spaces. "a b c d" shows a, b and c and drops d, while "a
                    // b" yields "a", "" and "b", so the middle label shows empty.
                    lableList = vhi.getKeywords().split(" ");
                }

                if (lableList != null) {
                    if (lableList.length > 0) {
                        label1Frame.setVisibility(View.VISIBLE);
                        label1.setText(lableList[0]);
                    }
                    if (lableList.length > 1) {
                        label2Frame.setVisibility(View.VISIBLE);
                        label2.setText(lableList[1]);
                    }
                    if (lableList.length > 2) {
                        label3Frame.setVisibility(View.VISIBLE);
                        label3.setText(lableList[2]);
                    }
                }
                CusLastChatPersonListView cusLastChatPersonListView = helper.getView(R.id.last_chat_person_list_view);
                cusLastChatPersonListView.setHomeInfo(vhi);
                ArrayList<CloudContact> chatPersons = vhi.getLastChatPersonList();
                // The chat list is refreshed before and after setChatList. The second refresh is
                // posted to the main thread's queue, so it runs after this bind returns.
                cusLastChatPersonListView.refreshChatList();
                cusLastChatPersonListView.setChatList(chatPersons);
                cusLastChatPersonListView.post(new Runnable() {
                    @Override
                    public void run() {
                        cusLastChatPersonListView.refreshChatList();
                    }
                });
                // The listener is reset on every bind, so a recycled row opens the room of the row
                // it now shows.
                contentFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WatchRoomEntry.enterHomeSimple((BaseActivity) activity, vhi.getId(), null);

                    }
                });
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // If inflating fails, the error is logged and the row is rebuilt with view type 999,
            // which convert leaves unbound.
            try {
                return super.onCreateViewHolder(parent, viewType);
            } catch (Exception e) {
                e.printStackTrace();
                return super.onCreateViewHolder(parent, 999);
            }
        }
    }
}
