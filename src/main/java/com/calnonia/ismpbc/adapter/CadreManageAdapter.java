/*
 * Binds each AldeRioMember of a list to an item_cadre_manage row with its name, title and logo
 * image; BaseQuickAdapter inflates the layout and calls convert once per item.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.util.ImageLoader2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Cadres (managers) of a home and their titles.
 */
public class CadreManageAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {

    protected final Context context;

    public CadreManageAdapter(Context context, List<AldeRioMember> data) {
        super(R.layout.item_cadre_manage, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AldeRioMember item) {
        helper.setText(R.id.member_name, item.getName());
        helper.setText(R.id.member_title, item.getTitle());
        // The logo is loaded by the shared ImageLoader2 instance into the row's ImageView, using
        // the context given to the constructor, which this class uses only here.
        ImageLoader2.getInstance().loadImage(context, (ImageView) helper.getView(R.id.member_logo), item.getLogo());
    }
}
