/*
 * Binds each RewardsModules entry to an item_rewards_module cell of a BaseQuickAdapter grid: the
 * name, the reward amount, and a dimmed name once the entry is finished.
 */
package com.calnonia.ismpbc.equity;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;

import java.util.List;

/**
 * Grid of the ways to earn rewards, each with its reward.
 */
public class RewardsAdapter extends BaseQuickAdapter<RewardsModules, BaseViewHolder> {

    private final Context context;

    public RewardsAdapter(Context context, List<RewardsModules> data) {
        super(R.layout.item_rewards_module, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RewardsModules item) {
        helper.setText(R.id.rewards_name, item.getName());
        // Reward label; for example, rewardsNum 20 shows "+20frl".
        helper.setText(R.id.rewards_num, "+" + item.getRewardsNum() + "frl");
        // Finished entries are dimmed to half opacity, not hidden; the explicit 1f restores full
        // opacity when a recycled cell gets an unfinished entry.
        helper.getView(R.id.rewards_name).setAlpha(item.isFinished() ? 0.5f : 1f);
    }
}
