/*
 * Shows a relation chain as a list of person nodes, using one layout for the header node (type
 * 3001) and another for each following node (type 3002). Every node shows the user's logo and
 * name; body nodes also show the relation label.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.RelationChain;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

import java.util.List;

public class RelationChainAdapter extends BaseMultiItemQuickAdapter<RelationChain, BaseViewHolder> {
    private Context context;

    public RelationChainAdapter(Context context, List<RelationChain> data) {
        super(data);
        this.context = context;
        // Item types must be registered before rows are created, since getItemType picks the
        // layout.
        addItemType(3001, R.layout.item_relation_chain_header_node);
        addItemType(3002, R.layout.item_relation_chain_body_node);
    }

    @Override
    protected void convert(BaseViewHolder helper, RelationChain item) {
        CusPersonLogoView logo = helper.getView(R.id.logo);
        // The logo is bound only with a user, while the name falls back to an empty string, so a
        // recycled logo may still show the previous user.
        if (item.getUser() != null) {
            logo.bindContact(item.getUser());
        }
        TextView name = helper.getView(R.id.name);
        name.setText(item.getUser() != null ? item.getUser().getName() : "");
        // 关系节点显示称呼，无称呼时显示好友
        if(item.getItemType() == 3002) {
            TextView callTV = helper.getView(R.id.relation_name);
            if (StringUtil.isEmpty(item.getCall())) {
                callTV.setText("好友");
                callTV.setBackgroundColor(Color.parseColor("#d5d5d5"));
                callTV.setTextColor(Color.parseColor("#666666"));
            } else {
                callTV.setText(item.getCall());
                callTV.setBackgroundColor(context.getResources().getColor(R.color.main_blue));
                callTV.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }
}
