/*
 * Horizontal share-menu adapter that binds each ShareItem's icon and name into
 * cus_group_sharemenu_item and gives every item the same width: a fifth of the screen width after
 * 100 is taken off.
 */
package com.calnonia.plugin.share;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.util.ScreenUtil;

import java.util.List;

import app.res2.LayoutIds;
import res.ViewIds;

import app.share.ShareItem;

public class GroupShareAdapter extends BaseQuickAdapter<ShareItem, BaseViewHolder> {

    private int itemWidth = 0;
    private Context context;

    public GroupShareAdapter(Context context, List<ShareItem> data) {
        super(LayoutIds.cus_group_sharemenu_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareItem item) {
        LinearLayout linearLayout = helper.getView(ViewIds.ll_ll);

        TextView tv = helper.getView(ViewIds.share_way);
        ImageView iv = helper.getView(ViewIds.share_icon);
        // A screen width of 1080 gives (1080 - 100) / 5 = 196. The width goes into the existing
        // params, which are then replaced by fresh params with that width and a wrap-content
        // height.
        itemWidth = helper.getView(ViewIds.ll_ll).getLayoutParams().width = (ScreenUtil.getScreenWidth(context) - 100) / 5;
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        iv.setImageDrawable(item.getIcon());
        tv.setText(item.getName());

    }
}
