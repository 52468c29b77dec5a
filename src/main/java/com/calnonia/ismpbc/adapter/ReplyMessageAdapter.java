package com.calnonia.ismpbc.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;

import java.util.Arrays;
import java.util.List;

public class ReplyMessageAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, String type) {

        TextView nameTv= helper.getView(R.id.tv_name);
        TextView msgTv= helper.getView(R.id.tv_msg);
        // Each item is "name:message", split at the first colon only, so the message keeps any
        // later colons. An item with no colon shows an empty message.
        List<String> typeList= Arrays.asList(type.split(":", 2));

        nameTv.setText(typeList.get(0));
        msgTv.setText(typeList.size() > 1 ? typeList.get(1) : "");

    }

    protected ReplyMessageAdapter() {
        super(0);
    }
}
