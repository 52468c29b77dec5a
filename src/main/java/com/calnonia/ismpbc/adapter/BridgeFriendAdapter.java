/*
 * Binds each BridgeBean of a list to one item_bridge_friend row, showing its content and creation
 * time; BaseQuickAdapter inflates the row layout and calls convert once for each item it shows.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;

import com.calnonia.core.model.BridgeBean;
import com.calnonia.ismpbc.R;
import com.calnonia.util.DateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Requests to bridge to a friend of a friend.
 */
public class BridgeFriendAdapter extends BaseQuickAdapter<BridgeBean, BaseViewHolder> {

    protected final Context context;

    public BridgeFriendAdapter(Context context, List<BridgeBean> data) {
        super(R.layout.item_bridge_friend, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final BridgeBean item) {
        helper.setText(R.id.bridge_content, item.getContent());
        // The creation time goes through DateUtil.formatSmartDate rather than being shown as a raw
        // value.
        helper.setText(R.id.bridge_time, DateUtil.formatSmartDate(item.getCreateTime()));
    }
}
