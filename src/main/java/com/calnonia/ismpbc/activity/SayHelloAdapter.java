/*
 * Binds contact items to greeting rows, with each row's message text taken from the item's
 * greeting content.
 */
package com.calnonia.ismpbc.activity;

import android.widget.TextView;

import app.account.BaseApplication;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.R;

import java.util.List;

class SayHelloAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

    public SayHelloAdapter(List<CloudContact> data) {
        super(R.layout.activity_details_teply_message, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CloudContact item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_msg = helper.getView(R.id.tv_msg);
        tv_msg.setText(item.getSayHelloContent());


        // The name shown comes from the current account's own contact, not from the item, so every
        // row shows the same name.
        tv_name.setText(BaseApplication.getInstance().getAccountInfo().getContact().getName());

    }
}
