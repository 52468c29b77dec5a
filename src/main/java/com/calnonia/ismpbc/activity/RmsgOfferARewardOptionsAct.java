/*
 * Lets the user choose one of seven fixed reward options and returns the chosen position. Each
 * option is a pair of drawable and string resource ids. The adapter draws the icon and name and
 * shows a check mark only on the row that matches selectedIndex. Tapping a row moves the mark
 * directly on the bound views. The right top-bar button returns selectedIndex under
 * "INTENT_REWARDOPTION" with RESULT_OK, or shows a toast when nothing is chosen.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.Topbar.TopbarListener;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RmsgOfferARewardOptionsAct extends BaseActivity {
	/**
	 * Each entry is {drawable id, string id}; list order defines the index that is returned.
	 */
	private ArrayList<int[]> rewardOptions = new ArrayList<>();
	private RewardOptionAdapter rewardAdapter;
	/**
	 * Position in rewardOptions, or -1 for no choice.
	 */
	private int selectedIndex = -1;

	@Override
	protected int getLayoutId2() {
		return R.layout.act_offer_a_reward_option;
	}

	@Override
	protected void bindViews(View view) {
		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(self));
		// The order of these adds fixes each option's returned index, from 0 for the first to 6
		// for the last.
		rewardOptions.add(new int[] { R.drawable.icon_reward_no, R.string.name_reward_no });
		rewardOptions.add(new int[] { R.drawable.icon_reward_meal, R.string.name_reward_meal });
		rewardOptions.add(new int[] { R.drawable.icon_reward_money, R.string.name_reward_money });
		rewardOptions.add(new int[] { R.drawable.icon_reward_lifetime, R.string.name_reward_lifetime });
		rewardOptions.add(new int[] { R.drawable.icon_reward_cow, R.string.name_reward_cow });
		rewardOptions.add(new int[] { R.drawable.icon_reward_gift, R.string.name_reward_gift });
		rewardOptions.add(new int[] { R.drawable.icon_reward_coffee, R.string.name_reward_coffee });
		recyclerView.setAdapter(rewardAdapter = new RewardOptionAdapter(rewardOptions));

		rewardAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Hides the old mark first; getViewByPosition gives null when that row has no
				// bound view, hence the check.
				if (selectedIndex != -1) {
					ImageView imageView = (ImageView) adapter.getViewByPosition(recyclerView, selectedIndex, R.id.iv_reward_selected);
					if (imageView != null) {
						imageView.setVisibility(View.GONE);
					}
				}
				ImageView imageView = (ImageView) adapter.getViewByPosition(recyclerView, position, R.id.iv_reward_selected);
				imageView.setVisibility(View.VISIBLE);
				// Stored so that convert marks this row again when it is rebound after scrolling.
				selectedIndex = position;
			}
		});
		initTopbar(view);
	}

	protected void confirmSelection() {
		// With no choice the screen stays open and only a toast is shown.
		if (selectedIndex == -1) {
			ToastUtil.showToast("请先选择一项!");
		} else {
			Intent intent = new Intent();
			// The position, 0 to 6 in the order the options were added.
			intent.putExtra("INTENT_REWARDOPTION", selectedIndex);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	protected void initTopbar(View view) {
		Topbar topbar = (Topbar) view.findViewById(R.id.topbar);
		topbar.showButtons(true, false, true);
		topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
		topbar.setTitle("添加悬赏选项");
		RelativeLayout relativeLayout = topbar.getButtonLayout(Topbar.POSITION_RIGHT);
		// The right button's default content is removed and replaced by a rounded 52x25dp text
		// view, centred with a 15dp right margin.
		relativeLayout.removeAllViews();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView button = new TextView(this);
		button.setText("完成");
		button.setTextColor(self.getResources().getColor(R.color.white));
		button.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		button.setHeight(ScreenUtil.dp2px(this, 25));
		button.setWidth(ScreenUtil.dp2px(this, 52));

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
		button.setLayoutParams(layoutParams);
		relativeLayout.addView(button);

		topbar.setmListener(new TopbarListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {
				// The right button confirms the choice instead of closing right away.
				confirmSelection();
			}

			@Override
			public void onTitleClick(View v) {

			}
		});
	}

	@Override
	protected void readIntentArgs(Bundle bundle) {
		super.readIntentArgs(bundle);
		if (bundle != null) {
			// getInt yields 0 when the key is absent, so a bundle without it preselects the first
			// option rather than leaving -1.
			selectedIndex = bundle.getInt("INTENT_REWARDOPTION");
		}
	}

	private class RewardOptionAdapter extends BaseQuickAdapter<int[], BaseViewHolder> {

		public RewardOptionAdapter(List<int[]> data) {
			super(R.layout.item_reward_option, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, int[] item) {
			ImageView opIconView = (ImageView) helper.getView(R.id.iv_reward_icon);
			opIconView.setImageResource(item[0]);
			TextView nameView = (TextView) helper.getView(R.id.iv_reward_name);
			nameView.setText(item[1]);

			ImageView imageView = (ImageView) helper.getView(R.id.iv_reward_selected);
			// Reset first because rows are recycled and could still show a mark from another
			// position.
			imageView.setVisibility(View.GONE);

			if (selectedIndex != -1) {
				int[] opopModel = rewardOptions.get(selectedIndex);
				// Compares drawable ids, which differ for every option, so this matches only the
				// row at selectedIndex.
				if (opopModel[0] == item[0]) {
					imageView.setVisibility(View.VISIBLE);
				}
			}

		}

	}
}
