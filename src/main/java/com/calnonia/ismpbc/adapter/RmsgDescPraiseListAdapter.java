/*
 * Shows a list of contacts, one row each, with the avatar and name bound from the CloudContact;
 * every row uses the single layout registered for type 19.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;

import java.util.List;

import com.calnonia.util.ToastUtil;

public class RmsgDescPraiseListAdapter extends BaseMultiItemQuickAdapter<CloudContact, BaseViewHolder> {

    public RmsgDescPraiseListAdapter(Context context, List<CloudContact> datas) {
        super(datas);
        // Rows get this layout only when each CloudContact reports type 19 from getItemType.
        addItemType(19, R.layout.item_rmsg_desc_list_praise);
    }

    @Override
    protected void convert(BaseViewHolder helper, CloudContact item) {
        // Passes a tag and the item's type to ToastUtil.e on every bind.
        ToastUtil.e("RmsgDescriptionAct", "getItemType:"+item.getItemType());

        CusPersonLogoView logo = (CusPersonLogoView) helper.getView(R.id.logo);
        CusAutoSizeNameAndRelationDegreeView name = (CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.name);
        logo.bindContact(item);
        name.bindContactWithLayout(item, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, true);
    }
}
