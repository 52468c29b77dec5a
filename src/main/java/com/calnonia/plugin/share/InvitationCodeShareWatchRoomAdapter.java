/*
 * Binds each ShareItem's icon and name and reports taps on the item container, with the item's
 * position, to an optional WatchRoomShareItemClickListener. The constructor is protected and
 * passes 0 as the layout id to BaseQuickAdapter, so instances come from subclasses or from code in
 * this package.
 */
package com.calnonia.plugin.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import res.ViewIds;

import app.share.ShareItem;

public class InvitationCodeShareWatchRoomAdapter extends BaseQuickAdapter<ShareItem, BaseViewHolder> {
    public WatchRoomShareItemClickListener itemClickListener;


    @Override
    protected void convert(BaseViewHolder holder, ShareItem item) {
        LinearLayout linearLayout = holder.getView(ViewIds.ll_ll);
        TextView textView = holder.getView(ViewIds.share_way);
        ImageView iv = holder.getView(ViewIds.share_icon);
        iv.setImageDrawable(item.getIcon());
        textView.setText(item.getName());
        // A new listener is set on every bind and reads the holder's layout position when tapped;
        // nothing happens while itemClickListener is null.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    protected InvitationCodeShareWatchRoomAdapter() {
        super(0);
    }

    public interface WatchRoomShareItemClickListener {
        public void onItemClick(View view, int position);
    }
}
