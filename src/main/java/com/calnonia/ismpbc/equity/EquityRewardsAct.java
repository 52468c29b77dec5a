/*
 * Shows a three-column grid of reward tasks built from a fixed local list. bindViews sets up the
 * grid and creates the adapter over the still-empty list. initData then fills that list, and
 * refreshAdapter notifies the existing adapter. Tapping an item opens a single-button dialog with
 * the task name and its reward amount.
 */
package com.calnonia.ismpbc.equity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.LXDialog_Deprecated;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

import java.util.ArrayList;

public class EquityRewardsAct extends BaseActivity {

	private Topbar topbar;
	private RecyclerView recyclerView;
	private RewardsAdapter adapter;
	/**
	 * Created once and only appended to, never reassigned, so the adapter and the click handler
	 * both keep reading this instance.
	 */
	private ArrayList<RewardsModules> rewardsList = new ArrayList<>();

	/**
	 * The first call creates the adapter, hooks up clicks and attaches it to recyclerView; later
	 * calls only notify it, so recyclerView must be bound before the first call.
	 */
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new RewardsAdapter(self, rewardsList);
			adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					// Guards the index: position must be at most size minus 1, so with ten items
					// positions 0 to 9 pass.
					if (rewardsList != null && rewardsList.size() - 1 >= position) {
						RewardsModules rewardsModules = rewardsList.get(position);
						// The dialog message is a plus sign, the item's reward number and the
						// suffix frl, for example +10frl for a reward number of 10.
						LXDialog_Deprecated lxDialog = new LXDialog_Deprecated(
								self,
								rewardsModules.getName(),
								"+" + rewardsModules.getRewardsNum() + "frl",
								LXDialog_Deprecated.MODE.SINGLE_OK
						);
						// Both callbacks are empty, so either choice just closes the dialog.
						lxDialog.setCallback(new LXDialog_Deprecated.DialogCallback() {
							@Override
							public void onConfirm() {

							}

							@Override
							public void onCancel() {

							}
						});
						lxDialog.show();
					}
				}
			});
			recyclerView.setAdapter(adapter);
		}
	}

	private void initData() {
		// Grid order follows the add order below; names containing a newline are split across two
		// lines.
		RewardsModules modules1 = new RewardsModules(1, "记录", 10, false);
		RewardsModules modules2 = new RewardsModules(2, "拍摄\n拍照、视频", 10, false);
		RewardsModules modules3 = new RewardsModules(3, "会话", 10, false);
		RewardsModules modules4 = new RewardsModules(4, "创建客厅", 10, false);
		RewardsModules modules5 = new RewardsModules(5, "关注5个客厅", 10, false);
		RewardsModules modules6 = new RewardsModules(6, "脸聊", 10, false);
		RewardsModules modules7 = new RewardsModules(7, "站内加好友", 10, false);
		RewardsModules modules8 = new RewardsModules(7, "发布地盘\n固定、临时", 10, false);
		RewardsModules modules9 = new RewardsModules(7, "站外分享\n每天最多10次", 10, false);
		RewardsModules modules10 = new RewardsModules(7, "日程", 10, false);
		rewardsList.add(modules1);
		rewardsList.add(modules2);
		rewardsList.add(modules3);
		rewardsList.add(modules4);
		rewardsList.add(modules5);
		rewardsList.add(modules6);
		rewardsList.add(modules7);
		rewardsList.add(modules8);
		rewardsList.add(modules9);
		rewardsList.add(modules10);
		// The adapter already exists from bindViews, so this call only notifies it of the ten new
		// items.
		refreshAdapter();
	}

	@Override
	protected void bindViews(View parentView) {
		topbar = (Topbar) findView(R.id.topbar);
		recyclerView = (RecyclerView) findView(R.id.rlv_view);
		topbar.setTitle("奖励");
		topbar.setButtonImages(0, 0, 0);
		topbar.setButtonsVisible(true, false, false);
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View v) {
				self.finish();
			}

			@Override
			public void onRightClick(View v) {

			}

			@Override
			public void onMiddleClick(View v) {

			}
		});
		// Three columns scrolling vertically; ten items fill four rows, the last holding one item.
		GridLayoutManager linearLayoutManager = new GridLayoutManager(self, 3);
		linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// Creates the adapter over the empty list before initData adds the items and notifies it.
		refreshAdapter();
		initData();
	}

	@Override
	protected void readIntentArgs(Bundle paramBundle) {

	}

	@Override
	protected int getLayoutId2() {
		return R.layout.equity_act_rewards;
	}
}
