/*
 * Binds villages to item_village_hor rows with name, description and logo, and can flag the first
 * row as the current village. The flag is fixed at construction, and each bind picks the flagged
 * row by its adapter position.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.util.ImageLoader2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Horizontal row of villages; the first one can be marked as the current.
 */
public class VillageHorAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {

    protected final Context context;

    public VillageHorAdapter(Context context, List<AldeRioInfo> data, boolean markFirst) {
        super(R.layout.item_village_hor, data);
        this.context = context;
        this.markFirst = markFirst;
    }

    private boolean markFirst;

    @Override
    protected void convert(final BaseViewHolder helper, final AldeRioInfo item) {
        helper.setText(R.id.home_name, item.getName());
        helper.setText(R.id.home_des, item.getDes());
        ImageLoader2.getInstance().loadImage(context, (ImageView) helper.getView(R.id.home_logo), item.getLogo());
        // The mark follows the position, not the item, so reordering the data moves it to
        // whichever village then sits at position 0.
        helper.getView(R.id.home_current).setVisibility(markFirst && helper.getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);
    }
}
