/*
 * Binds each ShareItem's icon and name into a cus_group_share_white row and forwards taps on the
 * row's container to an optional FansShareItemClickListener, along with the item's position. The
 * listener can be set through setItemClickListener or the public field, and taps are dropped while
 * it is null.
 */
package com.calnonia.plugin.share;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.res2.LayoutIds;
import res.ViewIds;

import app.share.ShareItem;

public class FansInvitationCodeShareAdapter extends BaseQuickAdapter<ShareItem, BaseViewHolder> {
    public FansShareItemClickListener itemClickListener;

    public FansInvitationCodeShareAdapter(Context context, List<ShareItem> data) {
        super(LayoutIds.cus_group_share_white, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ShareItem item) {
        LinearLayout linearLayout = holder.getView(ViewIds.ll_ll);
        TextView textView = holder.getView(ViewIds.share_way);
        ImageView iv = holder.getView(ViewIds.share_icon);
        iv.setImageDrawable(item.getIcon());
        textView.setText(item.getName());
        // A new listener is attached on each bind, and the position is read from the holder when
        // the tap happens, so it reflects the item's current place in the list.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    public void setItemClickListener(FansShareItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface FansShareItemClickListener {
        public void onItemClick(View view, int position);
    }
}
