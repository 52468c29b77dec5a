/*
 * Fragment listing the rooms related to one room id. The list is fetched from the server each time
 * the fragment becomes visible and on pull-up load-more, and each reply replaces the contents of
 * roomList, which the adapter holds by reference. For rooms neither joined nor followed, the
 * nested adapter opens a dialog whose two choices hand off to the follow and quiet-follow
 * listeners; their callbacks change the shared AldeRioInfo and refresh this adapter.
 */
package com.calnonia.ismpbc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.account.BaseApplication;
import app.fragment.LazyFragment;
import app.chat2.CacheRefresher;
import app.chat2.WatchRoomEntry;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.GroupImDetailsBaseActivity;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.tixa.core.observableView.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RelativeHomeListFragment extends LazyFragment {

    private SpringView springView;
    private ObservableRecyclerView recyclerView;
    private MyRelativeHomeListAdapter adapter;
    /**
     * A value of 6 makes onCreateView look the room up through AldeRioController instead of
     * AldeRioCache.
     */
    private int privacy = 0;
    /**
     * Read from the arguments bundle under roomId, stays 0 when no bundle is given, and is sent
     * with each list request.
     */
    private long roomId;
    private ArrayList<AldeRioInfo> roomList = new ArrayList<>();
    /**
     * Resolved in onCreateView, and only while still null.
     */
    private AldeRioInfo roomInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fra_relative_home_list;
    }

    @Override
    protected void initViews(View view) {
        this.springView = (SpringView) view.findViewById(R.id.springView);
        this.recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recyclerView);
        // onRefresh is left empty, so only load-more triggers a request.
        springView.setGive(SpringView.Give.BOTTOM);
        springView.setFooter(new SpringFooterView(activity));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Reloads the full list instead of appending a page, since loadRoomList clears
                // roomList before filling it.
                loadRoomList();
            }
        });
        LinearLayoutManager layoutManger = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManger);
        adapter = new MyRelativeHomeListAdapter(activity, roomList);
        // Adds 50dp of space after the rows; the empty view set below shows its tip when the list
        // has no items.
        RecyclerViewUtil.addFooterSpace(activity, adapter, ScreenUtil.dp2px(activity, 50.0F));
        View mEmptyView = LayoutInflater.from(activity).inflate(R.layout.layout_public_empty_view, null);
        final TextView tvTip = (TextView) mEmptyView.findViewById(R.id.tv_tip);
        tvTip.setText("还没有相关客厅");
        adapter.setEmptyView(mEmptyView);
        // After the adapter is attached, the host gets the list views through a cast to
        // GroupImDetailsBaseActivity, so any other host activity throws ClassCastException.
        recyclerView.setAdapter(adapter);

        ((GroupImDetailsBaseActivity) activity).onListViewsReady(recyclerView, springView);
        showLoading();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // Runs on every visibility change, shown or hidden: the bullet-comment overlay is always
        // asked to hide and the cache refresh for roomId always runs, while the list loads only
        // when visible.
        Intent i = new Intent("WatchRoomIMConverDetailsAct_INTENT_REQUEST_DANMU_VISIBLE");
        i.putExtra("show", false);
        EventBus.getDefault().post(i);//隐藏弹幕

        if (visible) {
            loadRoomList();
        }
        CacheRefresher.refresh(roomId, 2);
    }

    /**
     * 获取相关客厅
     */
    private void loadRoomList() {
        AldeRioApi.getRelativeHomeList(roomId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errmsg) {
                hideLoading();
                // Ends the spinner without touching roomList, so rows from the last successful
                // load stay on screen.
                springView.onFinishFreshAndLoad();

            }

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                try {
                    // Cleared before parsing; a missing or empty list array leaves roomList empty
                    // and the empty view appears.
                    roomList.clear();
                    JSONArray jArray = jsonObject.optJSONArray("list");
                    if (jArray != null && jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jobject = jArray.optJSONObject(i);
                            AldeRioInfo info = new AldeRioInfo(jobject);
                            roomList.add(info);
                        }
                    }
                    // Refreshes the adapter with the new row count; an exception while parsing
                    // skips this call but still ends loading below.
                    RecyclerViewUtil.refreshAdapter(recyclerView, adapter, roomList.size(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on both the normal and the exception path, so the spinner always stops
                // after a successful reply.
                hideLoading();
                springView.onFinishFreshAndLoad();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (roomInfo == null) {
            if (privacy == 6) {
                roomInfo = AldeRioController.getInstance().findInfo(roomId);
            } else {
                roomInfo = AldeRioCache.getInstance().getCachedInfo(roomId);
            }
        }
        return view;
    }

    @Override
    protected void onLazyShown() {
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Both values keep their defaults, roomId 0 and privacy 0, when the bundle is null; a
        // missing key also yields 0 from the Bundle getters.
        if (savedInstanceState != null) {
            roomId = savedInstanceState.getLong("roomId");
            privacy = savedInstanceState.getInt("privacy");
        }
    }

    /**
     * Binds AldeRioInfo rows and builds the follow dialog; the follow listeners reach back to it
     * to call notifyDataSetChanged after a success.
     */
    public static class MyRelativeHomeListAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
        private Context context;


        public MyRelativeHomeListAdapter(Context context, List<AldeRioInfo> list) {
            super(R.layout.item_relative_home_list, list);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder helper, final AldeRioInfo info) {
            // Widths are reset to WRAP_CONTENT on every bind because row holders are reused for
            // other items.
            TextView tv_name_suffix = (TextView) helper.getView(R.id.name_suffix);
            ViewGroup.LayoutParams layoutParams = tv_name_suffix.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            TextView txtRoomName = (TextView) helper.getView(R.id.name);
            ViewGroup.LayoutParams layoutParams1 = txtRoomName.getLayoutParams();
            layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            txtRoomName.setText(info.getName());
            //这个是个人客厅
            if (info.getPrivacy() == 3 && info.getCreatorAid() == BaseApplication.getInstance().getUserId()) {
                // Applies only to privacy 3 rooms created by the signed-in user, replacing the
                // room name with the user's own name plus a fixed suffix.
                txtRoomName.setText(BaseApplication.getInstance().getName2() + "的个人客厅");
            }
            // The suffix is blank for every privacy 3 room and for negative ids; for example, a
            // privacy 3 room made by another user shows its plain name with no suffix, while
            // privacy 0 with id 12 gets the suffix.
            if (info.getPrivacy() == 3 || info.getId() < 0) {
                tv_name_suffix.setText("");
            } else {
                tv_name_suffix.setText("的客厅");
            }
            View tv_n_frame = helper.getView(R.id.name_frame);
            ViewGroup.LayoutParams layoutParams2 = tv_n_frame.getLayoutParams();
            layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tv_n_frame.requestLayout();

            CusFollowStateButton follow_btn = (CusFollowStateButton) helper.getView(R.id.follow_btn);
            // The button reflects the joined and followed flags; the middle argument is always
            // false here.
            follow_btn.setState(info.getJoinFlag() == 1, false, info.getFollowFlag() == 1);
            follow_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on joined or followed rows do nothing; only rooms with both flags at
                    // 0 get the dialog.
                    if (info.getFollowFlag() == 0 && info.getJoinFlag() == 0) {//未关注
                        showQuietFollowDialog(info);
                    }
                }
            });

            ImageView iv_icon = helper.getView(R.id.multi_logo);
            String logoUrl = info.getOnlyLogo();
            // Rows without a logo get a flat color instead of an image load, which also replaces a
            // logo left on a reused holder.
            if (TextUtils.isEmpty(logoUrl)) {
                iv_icon.setImageResource(R.color.public_bg_color_999999);
            } else {
                ImageLoader2.getInstance().loadImage(context, iv_icon, ImageUrlUtil.formatUrl(logoUrl));
            }

            TextView label_total = helper.getView(R.id.label_total);
            label_total.setText(info.getHangyeTypeStr());

            View label_1_frame = helper.getView(R.id.label_1_frame);
            View label_2_frame = helper.getView(R.id.label_2_frame);
            View label_3_frame = helper.getView(R.id.label_3_frame);
            TextView label_1 = helper.getView(R.id.label_1);
            TextView label_2 = helper.getView(R.id.label_2);
            TextView label_3 = helper.getView(R.id.label_3);
            // All three labels are hidden first so a reused row never keeps labels from a previous
            // item.
            label_1_frame.setVisibility(View.GONE);
            label_2_frame.setVisibility(View.GONE);
            label_3_frame.setVisibility(View.GONE);

            String keywords = info.getKeywords();
            String[] keyArray = null;
            if (!TextUtils.isEmpty(keywords)) {
                // Keywords are split on single spaces and at most three are shown; for example, "a
                // b c d" fills labels a, b and c and drops d.
                keyArray = keywords.split(" ");
            }
            if (keyArray != null) {
                if (keyArray.length > 0) {
                    label_1_frame.setVisibility(View.VISIBLE);
                    label_1.setText(keyArray[0]);
                }
                if (keyArray.length > 1) {
                    label_2_frame.setVisibility(View.VISIBLE);
                    label_2.setText(keyArray[1]);
                }
                if (keyArray.length > 2) {
                    label_3_frame.setVisibility(View.VISIBLE);
                    label_3.setText(keyArray[2]);
                }
            }
            View content_frame = helper.getView(R.id.content_frame);
            content_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row body enters the room by id after casting context to
                    // BaseActivity, so the adapter's context must be one.
                    WatchRoomEntry.enterHomeSimple((BaseActivity) context, info.getId(), null);
                }
            });

            View room_view_divider = helper.getView(R.id.room_view_divider);
            // The divider is hidden only on the last data row; for example, with 1 header and 5
            // items, adapter position 5 gives 5 - 1 = 4, the last index, so no divider.
            room_view_divider.setVisibility(helper.getAdapterPosition() - getHeaderLayoutCount() == getData().size() - 1 ? View.GONE : View.VISIBLE);
        }

        /**
         * Builds a title-less dialog with quiet follow, follow and cancel choices and shows it
         * before wiring the clicks; both follow listeners get this adapter, the room and the
         * dialog, and their callbacks dismiss it only on success.
         */
        private void showQuietFollowDialog(final AldeRioInfo info) {
            final EditDialog dialog = new EditDialog(context, R.style.transparentFrameWindowStyle);
            LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater1.inflate(R.layout.dialog_frienddetails_quietly_attention, null);
            TextView tv_q_attention = (TextView) view.findViewById(R.id.tv_quiet_attention);
            TextView tv_attention = (TextView) view.findViewById(R.id.tv_attention);
            ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.show();

            tv_q_attention.setOnClickListener(new QuietFollowClickListener(this, info, dialog));
            tv_attention.setOnClickListener(new FollowClickListener(this, info, dialog));
            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }
}
