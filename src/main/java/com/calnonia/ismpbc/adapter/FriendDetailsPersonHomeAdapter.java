/*
 * Fills each row with a group's combined logo image and its name, taken from an AldeRioInfo entry.
 */
package com.calnonia.ismpbc.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.MultiLogoLikeWechat;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.MultiLogoView;

import java.util.List;

public class FriendDetailsPersonHomeAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
    public FriendDetailsPersonHomeAdapter(List<AldeRioInfo> list) {
        super(R.layout.item_frienddetails_personhome, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, AldeRioInfo item) {
        // The view is cast to MultiLogoView, so the layout's view must be that class or the bind
        // fails with a ClassCastException.
        MultiLogoLikeWechat imageView = (MultiLogoView) helper.getView(R.id.item_friend_home_img);
        TextView textView = (TextView) helper.getView(R.id.item_friend_home_name);
        // A null item leaves both views with whatever content they held before.
        if (item != null){
            // The logo view receives the group logos together with a size value from the item,
            // which it uses alongside the images.
            imageView.setImages(item.getChatGroupLogos(), item.getGuestNumFirstCheckListSize());
            textView.setText(item.getName());
        }
    }
}
