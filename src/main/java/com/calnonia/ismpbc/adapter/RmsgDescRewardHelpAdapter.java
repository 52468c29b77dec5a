/*
 * Lists contacts, each with an avatar, a name and a count line built from
 * getAccountHelpCountInChannel; every row uses the layout registered for type 19.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;

import java.util.List;

public class RmsgDescRewardHelpAdapter extends BaseMultiItemQuickAdapter<CloudContact, BaseViewHolder> {
    public RmsgDescRewardHelpAdapter(Context context, List<CloudContact> datas) {
        super(datas);
        // Items must report type 19 from getItemType to get this layout.
        addItemType(19, R.layout.item_rmsg_desc_list_help);
    }
    @Override
    protected void convert(BaseViewHolder helper, final CloudContact item) {
        CusPersonLogoView logo = (CusPersonLogoView) helper.getView(R.id.logo);
        CusAutoSizeNameAndRelationDegreeView name = (CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.name);
        TextView helpCount = (TextView) helper.getView(R.id.helpCount);
        logo.bindContact(item);
        name.bindContactWithLayout(item, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, true);
        // %d needs an integral value; a count of 3 yields "共成功完成承接3单".
        helpCount.setText(String.format("共成功完成承接%d单", item.getAccountHelpCountInChannel()));
    }
}
