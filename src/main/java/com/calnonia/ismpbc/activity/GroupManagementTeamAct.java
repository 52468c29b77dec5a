/*
 * Lists a group's creator and administrators and lets the user add or remove administrators.
 * homeId comes from the launching extras. loadMembers fetches the home's members, keeps those at
 * manager level or above in the members list the adapter shares, and updates the count label.
 * Adding goes through GroupAddAdminAct for a result and then addAdmins; removing happens inside
 * the adapter, which posts an Intent on EventBus that onEventMainThread answers by reloading.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.BaseQuickAdapterWithSwipeLayout;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupManagementTeamAct extends BaseActivity implements View.OnClickListener {


	/**
	 * Group id read from the intent; a value of zero makes readIntentArgs finish the screen.
	 */
	private long homeId;
	private SpringView springView;
	/**
	 * Shared by reference with MyAdapter, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<AldeRioMember> members = new ArrayList<>();
	private RecyclerView recyclerView;
	private MyAdapter adapter;

	private void loadMembers() {
		AldeRioApi.getHomeMembers(homeId, -1, 0, 200, new RoomApi.JsonCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject result) {

				// Old rows are cleared only once a response arrives, so a failed request keeps the
				// previous list on screen.
				if (members.size() > 0) members.clear();

				JSONArray list = result.optJSONArray("list");
				if (list != null && list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						AldeRioMember member = new AldeRioMember(list.optJSONObject(i));
						// Ordinary members are dropped; only entries whose isAboveManager is true
						// are shown and counted.
						if (!member.isAboveManager()) {
							continue;
						}
						members.add(member);
					}
				}
				// Count and list come from the same filtered list, e.g. one creator and two admins
				// give "当前管理员(3)".
				refreshAdminCount();
				adapter.notifyDataSetChanged();
				//刷新结束,隐藏刷新进度条
				springView.onFinishFreshAndLoad();
			}

			// A failure only stops the refresh indicator; the list and count stay as they were.
			@Override
			public void onFailure(Object tag, String descrip) {
				//刷新结束,隐藏刷新进度条
				springView.onFinishFreshAndLoad();
			}
		});
	}


	private void initViews() {
		((Topbar) findViewById(R.id.topbar)).initTitle("管理团队", 0, null);
		findViewById(R.id.addAdmin).setOnClickListener(this);
		springView = (SpringView) findViewById(R.id.swipeRefreshLayout);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		springView.setType(SpringView.Type.FOLLOW);
		springView.setGive(SpringView.Give.TOP);

		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		SpringHeaderView header = new SpringHeaderView(self);

		springView.setHeader(header);
		recyclerView.setLayoutManager(new LinearLayoutManager(self));
		// The adapter wraps members directly, so notifyDataSetChanged in loadMembers is enough to
		// show new data; homeId is handed over here and must already hold the intent value.
		adapter = new MyAdapter(self, members, homeId);
		recyclerView.setAdapter(adapter);
		springView.setListener(new SpringView.SpringListener() {
			@Override
			public void onRefresh() {
				loadMembers();
			}

			@Override
			public void onLoadMore() {

			}
		});
		// Initial load. Later loads come from pull-to-refresh, the add-admin result and the update
		// action handled in onEventMainThread.
		loadMembers();
	}

	private void refreshAdminCount() {
		((TextView) findViewById(R.id.adminNum)).setText(String.format("当前管理员(%d)", members.size()));
	}


	@Override
	public void afterContentSet() {
		// Pairs with the unregister in onActivityDestroyed and lets onEventMainThread receive
		// Intent events while the screen exists.
		eventBus.register(this);
	}

	@Override
	protected void bindViews(View root) {
		initViews();
	}

	@Override
	public void onActivityDestroyed() {
		eventBus.unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored, and only request 10000, the code used in onClick, is
		// handled.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 10000) {
			ArrayList<CloudContact> list = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
			String accountId = "";
			// Joins the picked ids with commas and no trailing one, e.g. ids 7 and 9 give "7,9".
			// An empty pick yields an empty string, which returns before any request.
			for (int i = 0; i < list.size(); i++) {
				accountId += list.get(i).getId() + (i == list.size() - 1 ? "" : ",");
			}
			final String finalAccountId = accountId;
			if (!StringUtil.isNotEmpty(finalAccountId))
				return;
			AldeRioApi.addAdmins(homeId, finalAccountId, new RoomApi.JsonCallback() {
				@Override
				public void onSuccess(Object tag, JSONObject result) {
					// A successful add reloads the list from the server instead of inserting the
					// picked contacts locally; a failure changes nothing.
					loadMembers();
				}

				@Override
				public void onFailure(Object tag, String descrip) {

				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.addAdmin) {
			Intent intent = new Intent(self, GroupAddAdminAct.class);
			intent.putExtra("homeId", homeId);
			ActivityNavigator.startActivityForResult(self, intent, 10000);
		}
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// Only this action triggers a reload; MyAdapter posts it after a successful removal.
		if ("com.calnonia.action.ACTION_AFTER_ADD_ADMIN_UPDATE_UI".equals(action)) {
			loadMembers();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_group_management_team;
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		super.readIntentArgs(bundle);
		if (bundle != null) {
			homeId = bundle.getLong("homeId");
			// Without a group id nothing can be loaded, so the screen closes at once.
			if (homeId == 0) {
				forceFinish();
			}
		}
	}

	/**
	 * Binds one management-team row; homeId is kept so the remove button can name the group in its
	 * request.
	 */
	public static class MyAdapter extends BaseQuickAdapterWithSwipeLayout<AldeRioMember, BaseViewHolder> {
		private Context context;
		private long homeId;

		public MyAdapter(Context context, List<AldeRioMember> data, long homeId) {
			super(R.layout.item_management_member, data);
			this.context = context;
			this.homeId = homeId;
		}

		@Override
		protected void convert(BaseViewHolder helper, final AldeRioMember member) {
			final TextView tvRemoveAdmin = (TextView) helper.getView(R.id.removeAdmin);
			ImageView logo = (ImageView) helper.getView(R.id.logo);
			ImageLoader2.getInstance().loadImage(context, logo, member.getLogo());
			TextView mgrName = (TextView) helper.getView(R.id.mgrName);
			// realTitle 1 marks the creator, whose remove button is hidden; 2 marks an
			// administrator with a visible remove button; any other value hides the title label.
			if (member.getRealTitle() == 1) {
				mgrName.setText("创建者");
				tvRemoveAdmin.setVisibility(View.GONE);
				mgrName.setBackgroundColor(context.getResources().getColor(R.color.blue1));
			} else if (member.getRealTitle() == 2) {
				mgrName.setText("管理员");
				tvRemoveAdmin.setVisibility(View.VISIBLE);
				mgrName.setBackgroundColor(context.getResources().getColor(R.color.main_yellow));
			} else {
				mgrName.setVisibility(View.GONE);
			}
			CusAutoSizeNameAndRelationDegreeView name = (CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.name);
			name.bindContactInMode(member, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);

			// A new listener is set on each bind, so a click targets the member currently shown in
			// that row.
			tvRemoveAdmin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AldeRioApi.removeAdmin(homeId, member.getId(), new RoomApi.JsonCallback() {
						@Override
						public void onSuccess(Object tag, JSONObject result) {
							// The local list is not changed here. The posted action makes the
							// activity reload from the server, and a failed removal posts nothing.
							EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_AFTER_ADD_ADMIN_UPDATE_UI"));
						}

						@Override
						public void onFailure(Object tag, String descrip) {

						}
					});
				}
			});
		}

	}
}
