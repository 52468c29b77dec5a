/*
 * Shows the subscribers of one home, whose id comes from the intent bundle, in a pull-to-refresh
 * list. bindViews starts the home-info fetch, sets up the top bar and wires the adapter. Each
 * onResume, refresh or load-more calls the member-list API, and MemberListCallback and
 * MemberListLoader then fill the members list the adapter displays. homeInfo, members and
 * refreshLayout are package-visible because those two classes read and write them directly.
 * homeInfo comes from an asynchronous cache fetch, so it is set only once that fetch delivers.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubscribeAccountSettingSubMemberListAct extends BaseActivity {

	/**
	 * Set only by loadHomeInfo's onLoaded. MemberListLoader reads its creator id to leave the
	 * creator out of the list.
	 */
	AldeRioInfo homeInfo;
	private long homeId;
	private MyAdapter adapter;
	/**
	 * The adapter is built on this same list, so rows that MemberListLoader adds or clears here
	 * are what the adapter shows.
	 */
	List<AldeRioMember> members = new ArrayList<>();
	CusCanRefreshLayout refreshLayout;
	private int selectedPosition;

	private void initTopBar() {
		TopBarForMultiFunc topBarForMultiFunc = findViewById(R.id.topbar);
		topBarForMultiFunc.setTitleList("全部订阅者");
		topBarForMultiFunc.layoutTitleLeft();
		topBarForMultiFunc.showArrowBack();
		topBarForMultiFunc.layoutScrollForButtons();
		topBarForMultiFunc.setListener(new TopBarForMultiFunc.TopBarListener() {
			@Override
			public void onLogoClick() {
			}

			@Override
			public void onMoodClick() {
			}

			@Override
			public void onButtonClick(int i) {
				// 99 is the only button id handled; it closes the screen, and other ids do
				// nothing.
				if (i == 99) {
					finish();
				}
			}

			@Override
			public void onTitleClick(int i) {
			}
		});
		// Assigned here, not in initData, so initTopBar must run before initData, which uses it.
		refreshLayout = findViewById(R.id.cus_can_refresh_layout);
	}

	private void initData() {
		refreshLayout.setCurPageSize(200);

		adapter = new MyAdapter(members);
		// The empty view is inflated against the recycler view's parent and stands in for the list
		// while members is empty.
		adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) refreshLayout.getRecyclerView().getParent());
		refreshLayout.setAdapter(adapter);
		// onRefresh() reloads with page 0, which clears the list first; onLoadMore() uses page 1, which
		// appends to what is already shown.
		refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
			@Override
			public void onRefresh() {
				loadMembers(0);
			}

			@Override
			public void onLoadMore() {
				loadMembers(1);
			}
		});

		((SimpleItemAnimator) refreshLayout.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				if (position >= 0 && position <= members.size()) {
					selectedPosition = position;
				}
			}
		});
	}

	@Override
	protected void bindViews(View view) {
		// The order matters. loadHomeInfo only starts the fetch. initTopBar must assign
		// refreshLayout before initData reads it.
		loadHomeInfo();
		initTopBar();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideLoading();
		// Every return to the screen reloads page 0, which clears and refills the list.
		loadMembers(0);
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		if (null != bundle) {
			// Stays 0 when the bundle is null or lacks the key, and the API calls then use id 0.
			homeId = bundle.getLong("BUNDLE_KEY_HOME_ID");
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_subscribe_account_note_list;
	}

	public class MyAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {
		public MyAdapter(List<AldeRioMember> data) {
			super(R.layout.item_subscribeaccount_sub_group, data);
		}

		@Override
		protected void convert(BaseViewHolder holder, AldeRioMember item) {
			TextView text = holder.getView(R.id.tv_name);
			ImageView iv_img = holder.getView(R.id.iv_img);
			ImageLoader2.getInstance().loadImage(mContext, iv_img, ImageUrlUtil.getFullUrl(item.getProfileSimple().getLogo()));
			text.setText(item.getProfileSimple().getName());
			TextView time = holder.getView(R.id.time);
			time.setText(DateUtil.formatSmartDate(item.getJoinTime()));
			View root = holder.getView(R.id.root);
			root.setBackgroundResource(R.drawable.default_ripple);
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}
	}

	private void loadHomeInfo() {
		// Only onLoaded acts. On an error or a cache miss, homeInfo keeps its previous value,
		// which is null on the first load.
		EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, homeId, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
					@Override
					public void onNotCached() {
					}

					@Override
					public void onLoaded(AldeRioInfo aldeRioInfo, boolean fromCache, JSONObject jsonObject) {
						homeInfo = aldeRioInfo;
					}

					@Override
					public void onError(String s) {
					}

					@Override
					public void onRefreshed(AldeRioInfo aldeRioInfo) {
					}
				}
		);
	}

	private void loadMembers(int curPage) {
		// The page number travels only with the callback; the request itself carries just homeId.
		AldeRioApi.getHomeMemberList(homeId, new MemberListCallback(this, curPage));
	}

}
