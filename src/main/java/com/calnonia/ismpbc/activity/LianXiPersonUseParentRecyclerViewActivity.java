/*
 * Shows one account's profile page. The contact is fetched from the account entity cache by the
 * account id read from the intent arguments. The contact is then placed twice in a list so the
 * parent recycler view renders a header row and a bottom pager row, and the pager holds six
 * per-channel message pages. Event-bus intents reload the contact, rebind the user info bar,
 * refresh the top-bar buttons or attach a bridge to the bottom button bar. Each category page
 * checks checkContactVisible before it requests anything, and then pages its list by the contact's
 * account id.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.account.BaseApplication;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.model.BridgeBean;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerMultiTypeAdapterUseCanRefresh;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewHolder;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewUseCanRefresh;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusAllChannelTitleView;
import com.calnonia.ismpbc.view.CusBottomButtonsBarForPersonalPage;
import com.calnonia.ismpbc.view.CusUserInfoBar;
import com.calnonia.ismpbc.view.RemarkNameDialog;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calnonia.util.TipHelper;

public class LianXiPersonUseParentRecyclerViewActivity extends BaseActivity {
	private CusUserInfoBar userInfoBar;
	private TopBarForMultiFunc topBar;
	private View topBarFrame;

	private ParentRecyclerViewUseCanRefresh contentView;
	private PersonPageAdapter adapter;

	private CusBottomButtonsBarForPersonalPage bottomButtonsBar;

	/**
	 * Stays "0" when the intent carries no "source" string; it is handed, with the contact, to the
	 * bottom button bar.
	 */
	private String source = "0";

	/**
	 * Holds the same contact twice: getItemViewType maps position 0 to the header and position 1
	 * to the bottom pager.
	 */
	private ArrayList<CloudContact> contacts = new ArrayList<>();
	private long accountId;
	private CloudContact contact;
	/**
	 * Never changed here; getCurrentPage caps it by the index of the last created page.
	 */
	private int initialPage = 0;
	private TextView coverText;

	@Override
	public void afterContentSet() {
		// Paired with the unregister in onActivityDestroyed, so intents stop reaching
		// onEventMainThread after destruction.
		eventBus.register(this);
	}

	@Override
	protected void initStatusBar() {
		super.initStatusBar();
		ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true).init();
	}

	@Override
	protected void bindViews(View v) {
		initViews(v);
	}

	@Override
	public void onActivityDestroyed() {
		eventBus.unregister(this);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if ("GroupCloudContactsTabFragment_EVENT_UPDATE_FOLLOW_NUM".equals(intent.getAction())) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		if ("com.calnonia.lx.help.group.ACTION_UPDATE_PERSON_REMARK".equals(intent.getAction())) {
			loadContact();
		}
		if ("com.calnonia.action.ACTION_DELETE_FRIEND".equals(intent.getAction())) {
			// A missing extra reads as 0, so only a deletion of this page's own account reloads
			// the contact.
			long aid = intent.getLongExtra("aid", 0);
			if (aid != accountId)
				return;
			loadContact();
		}
		if ("com.calnonia.action.ACTION_FRIEND_OFTEN_FLAG_UPDATE".equals(intent.getAction())) {
			try {
				long accountId = intent.getLongExtra("accountId", 0);
				// The -1 default marks a missing flag, and such events are ignored.
				int oftenFlag = intent.getIntExtra("oftenFlag", -1);
				if (oftenFlag < 0)
					return;
				if (accountId != this.accountId)
					return;
				// The surrounding catch silently drops the update if the contact has not loaded
				// yet.
				this.contact.setOftenFriendFlag(oftenFlag);
				userInfoBar.bind(contact, CusUserInfoBar.Mode.PERSONAL_PAGE);
			} catch (Exception e) {

			}
		}
		if ("INTENT_CALL_CHANGE".equals(intent.getAction())) {
			try {
				// Wrapped because updateRightButtons dereferences the contact, which is null
				// before the first load finishes.
				updateRightButtons();
			} catch (Exception e) {
			}
		}
		if ("com.calnonia.action.update.request_bridge_finish".equals(intent.getAction())) {
			BridgeBean bridgeBean = (BridgeBean) intent.getSerializableExtra("INTENT_BRIDGE");
			if (bridgeBean == null)
				return;
			// Bridge results that arrive before the contact is loaded are dropped.
			if (this.contact == null)
				return;
			this.contact.setBridge(bridgeBean);
			bottomButtonsBar.bindContact(contact, source);
		}
	}

	@Override
	protected void readIntentArgs(Bundle args) {
		accountId = args.getLong("user_aid");
		source = args.getString("source", source);
	}

	private void initData() {
		// The list is refilled in place so an existing adapter, built on this same list, only
		// needs notifyDataSetChanged.
		contacts.clear();
		// one item for the header, one for the bottom pager
		contacts.add(contact);
		contacts.add(contact);
		if (adapter == null) {
			adapter = new PersonPageAdapter(contacts);
			contentView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		bottomButtonsBar.bindContact(contact, source);
		updateRightButtons();
		checkContactVisible();
	}

	private void updateRightButtons() {
		// no right buttons on one's own page
		if (accountId != BaseApplication.getInstance().getCurrentAccountId()) {
			// Friends get two buttons, 31 when a current call is set or 30 otherwise, followed by
			// 29; non-friends get only 29. onButtonClick handles these ids.
			boolean isFriend = contact.getFriendFlag() == 1;
			boolean isCall = !TextUtils.isEmpty(contact.getCurCall());
			if (isFriend)
				topBar.setRightButtons(new int[] { isCall ? 31 : 30, 29 });
			else
				topBar.setRightButtons(new int[] { 29 });
		}
	}

	private boolean checkContactVisible() {
		// Returns false for a missing contact, a status below zero, or a stranger flag of 1. The
		// bar is hidden only in the first two cases: for example, status 0 with stranger flag 1
		// keeps the bar visible but still returns false.
		if (contact == null || (contact.getStatus() < 0 || contact.getStrangeFlag() == 1)) {
			if (contact == null || (contact != null && contact.getStatus() < 0)) {
				bottomButtonsBar.setVisibility(View.GONE);
			} else
				bottomButtonsBar.setVisibility(View.VISIBLE);
			return false;
		}
		return true;
	}

	private void loadContact() {
		// onNotCached shows the waiting tip, and onLoaded dismisses it before storing the contact
		// and rebuilding the page through initData.
		EntityCacheController.switchAccountCache().fetchModel(CloudContact.class, accountId,
				new EntityCacheController.AbsCacheCallback<CloudContact>() {
					@Override
					public void onNotCached() {
						showWaiting();
					}

					@Override
					public void onError(String err) {
						dismissTipDelayed();
						// Only this exact error text toasts and closes the page; any other error
						// just dismisses the tip.
						if (err.equals("账户不存在")) {
							ToastUtil.showToast("账户不存在");
							finish();
						}
					}

					@Override
					public void onLoaded(CloudContact contact, boolean isCache, JSONObject raw) {
						dismissTipDelayed();
						LianXiPersonUseParentRecyclerViewActivity.this.contact = contact;
						initData();
					}
				});
	}

	private String getStatusHint() {
		// The status check comes first, so its hint wins when both conditions hold; a visible
		// contact yields an empty string.
		if (contact.getStatus() < 0) {
			return "该用户已注销";
		} else if (contact.getStrangeFlag() == 1) {
			return "5度以外陌生人内容不可见";
		}
		return "";
	}

	private void initTopBar() {
		topBar = findViewById(R.id.topbar);
		topBar.setMode(1);
		ImmersionBar.setTitleBar(this, topBar);
		topBar.showBackIcon(R.drawable.top_back_darkest);

		topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
			@Override
			public void onTitleClick(int btn) {

			}

			@Override
			public void onLogoClick() {

			}

			@Override
			public void onButtonClick(int button) {
				// 31 / 30: edit remark name
				if (button == 31 || button == 30) {
					RemarkNameDialog dialog = new RemarkNameDialog(self);
					dialog.setContact(contact);
					dialog.show();
				}
				// 29: more settings
				if (button == 29) {
					// Opens the settings screen for the contact's account id.
					WidgetUtil.openMoreSetting(self, contact.getAccountId());
				}
				// 99: back
				if (button == 99) {
					finish();
				}
			}

			@Override
			public void onMoodClick() {

			}
		});
	}

	protected void initViews(View v) {
		topBarFrame = findViewById(R.id.topbar_frame);
		contentView = findViewById(R.id.can_content_view);
		contentView.initRefresh();
		bottomButtonsBar = findViewById(R.id.bottom_button);

		initTopBar();
		// Called last so the top bar and bottom bar fields are already assigned when initData uses
		// them.
		loadContact();
	}

	/**
	 * Supplies the header and pager view holders. It keeps the pager holder so refreshPages can
	 * reach every category page it created.
	 */
	public class PersonPageAdapter extends ParentRecyclerMultiTypeAdapterUseCanRefresh<CloudContact> {

		public PersonPageAdapter(ArrayList<CloudContact> data) {
			super(data);
		}

		protected PagerViewHolder pagerHolder;

		@Override
		protected ParentRecyclerViewHolder onCreatePagerViewHolder(ViewGroup parent) {
			pagerHolder = new PagerViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_lianxi_personal_page_bottom_pager, parent, false));
			return pagerHolder;
		}

		@Override
		protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			return new BaseViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(R.layout.header_personal_page, parent, false));
		}

		@Override
		protected void refreshPages(ParentRecyclerViewHolder holder, int position, CloudContact data) {
			try {
				// Notifies each created page's adapter; the catch covers a pager holder that does
				// not exist yet.
				for (int i = 0; i < pagerHolder.pages.size(); i++) {
					pagerHolder.pages.get(i).getAdapter().notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void bindHeader(BaseViewHolder holder, int position, CloudContact data) {
			// Assigns the activity's field, which the often-friend event later rebinds.
			userInfoBar = holder.getView(R.id.user_info_bar);
			userInfoBar.bind(data, CusUserInfoBar.Mode.PERSONAL_PAGE);
		}

		@Override
		protected ViewType getItemViewType(CloudContact data, int position) {
			if (position == 0) {
				return ViewType.HEADER;
			} else {
				return ViewType.BOTTOM_VIEW_PAGER;
			}
		}
	}

	/**
	 * One page per channel, holding its own message list that its adapter displays and loadRmsgs
	 * fills.
	 */
	public class MyCategoryView extends CusCanRefreshLayout {
		private ArrayList<Rmsg> rmsgs;
		private String category;

		public MyCategoryView(Context context, String category) {
			super(context);
			this.category = category;
			initView();
		}

		public void initView() {
			rmsgs = new ArrayList<>();
			CommonRmsgAdapter adapter = new CommonRmsgAdapter(self, rmsgs);
			adapter.setDisplayMode(CommonRmsgAdapter.Mode.FUNCTION_MORE_AND_RELATION_DEGREE_DISABLE);
			adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) getRecyclerView().getParent());
			setAdapter(adapter);
			setCurPageSize(20);
			setListener(new Listener() {
				@Override
				public void onRefresh() {
					reload();
				}

				@Override
				public void onLoadMore() {
					// Load-more passes the joined ids of the already loaded items as idFrom, which
					// loadRmsgs treats as a next-page request.
					loadRmsgs(IdListJoiner.joinIds(rmsgs), 0);
				}
			});
			// For hidden contacts, refresh and load-more are disabled and no request is ever made.
			if (!checkContactVisible()) {
				setRefreshEnable(false);
				setLoadMoreEnable(false);
			} else
				reload();
		}

		public void reload() {
			loadRmsgs(null, 0);
		}

		private void loadRmsgs(final String idFrom, final long idTo) {
			// a full reload keeps at least as many items as are already shown
			int pageSize = TextUtils.isEmpty(idFrom) ? Math.max(20, rmsgs.size()) : 20;

			// With 45 items shown, a refresh asks for 45 items, while a first load or any
			// load-more asks for 20.
			AldeRioApi.requestRmsgList(contact.getAccountId(), null, null, category, null, 0, 0, 0, 0, idFrom,
					pageSize, new RoomApi.MainThreadParsingCallback() {

						@Override
						public void onFailure(Object tag, String msg) {
							TipHelper.showTip(msg);
							showFirstPageData(null);
						}

						@Override
						public Object onSuccess(Object tag, JSONObject json) {
							// A missing or empty "list" gives an empty result, and entries that
							// fail to parse are skipped with a stack trace.
							JSONArray rmsgList = JsonUtil.getValue(json, "list", JSONArray.class);
							ArrayList<Rmsg> list = new ArrayList<Rmsg>();
							if (rmsgList != null && rmsgList.length() > 0) {
								for (int i = 0; i < rmsgList.length(); i++) {
									try {
										JSONObject obj = rmsgList.getJSONObject(i);
										list.add(new Rmsg(obj));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							return list;
						}

						@Override
						public void onResponse(Object tag, final Object data) {
							showFirstPageData(new ItemCountProvider() {
								@Override
								public int getItemCount() {
									// The clearing happens inside the count callback, so a full
									// reload replaces the items and a load-more appends to them.
									// The count returned is the number of new items only.
									if (TextUtils.isEmpty(idFrom)) {
										rmsgs.clear();
									}
									@SuppressWarnings("unchecked")
									ArrayList<Rmsg> list = (ArrayList<Rmsg>) data;
									if (list == null)
										return 0;
									else {
										rmsgs.addAll(list);
										return list.size();
									}
								}
							});
						}
					});
		}
	}

	public class PagerViewHolder extends ParentRecyclerViewHolder {

		public PagerViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Filled by createPage in creation order, and read by refreshPages and getCurrentPage.
		 */
		protected ArrayList<CusCanRefreshLayout> pages = new ArrayList<>();
		private ViewPager viewPager;
		private CusAllChannelTitleView channelTitleView;

		@Override
		protected void initPagerViews(View itemView) {
			coverText = itemView.findViewById(R.id.cover_text);
			// When the contact is hidden, a cover over the pager shows the status hint.
			if (!checkContactVisible()) {
				coverText.setVisibility(View.VISIBLE);
				coverText.setText(getStatusHint());
			} else
				coverText.setVisibility(View.GONE);

			channelTitleView = itemView.findViewById(R.id.all_channel_title);
			channelTitleView.setAccountId(accountId);
			channelTitleView.setOnTitleClickListener(new CusAllChannelTitleView.OnTitleClickListener() {
				@Override
				public void onTitleSelected(int position) {
					// Title clicks move the pager, and onPageSelected moves the title selection
					// back with false passed, keeping both in step.
					viewPager.setCurrentItem(position, true);
				}
			});
		}

		@Override
		protected CusCanRefreshLayout createPage(int position) {
			// The channel id is looked up by page position, so channelIds needs at least as many
			// entries as getPageCount returns.
			MyCategoryView page = new MyCategoryView(self, CusAllChannelTitleView.channelIds[position]);
			pages.add(page);
			return page;
		}

		@Override
		public int getCurrentPage() {
			int pages = this.pages.size() - 1;
			return Math.min(initialPage, pages);
		}

		@Override
		protected ViewPager getViewPager() {
			// Looked up once and then reused.
			if (viewPager == null)
				viewPager = itemView.findViewById(R.id.viewPager);
			return viewPager;
		}

		@Override
		protected void onPageSelected(int position) {
			channelTitleView.selectChannel(position, false);
		}

		@Override
		protected int getPageCount() {
			return 6;
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_lianxi_person_use_parent_recycler_view;
	}
}
