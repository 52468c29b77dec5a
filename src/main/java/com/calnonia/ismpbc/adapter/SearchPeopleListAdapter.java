/*
 * Binds CloudContact rows for a people search to a single fixed layout. Each row loads the
 * contact's avatar, highlights the keyword in the name when one is set, and styles a follow label
 * from the contact's relation flag.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;

import java.util.List;

public class SearchPeopleListAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
    private Context context;
    /**
     * Starts empty, so names show unhighlighted until a keyword is set.
     */
    private String keyword = "";

    public SearchPeopleListAdapter(Context context, List<CloudContact> data) {
        super(R.layout.item_find_qc_figure_list, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CloudContact item) {

        ImageView icon = helper.getView(R.id.iv_head);
        TextView title = helper.getView(R.id.tv_name);
        TextView des = helper.getView(R.id.tv_des);
        TextView attention = helper.getView(R.id.tv_attention);
        // A null item leaves every view as the recycled holder last showed it.
        if (item != null) {

            CusPersonLogoView logoView = helper.getView(R.id.cus_person_logo);
            // The layout may not contain this view, so binding is skipped when it is absent.
            if (logoView != null) {
                logoView.bindContact(item);
            }
            ImageLoader2.getInstance().loadImage(context, icon, item.getLogo());
            // With an empty keyword the plain name is shown; otherwise the keyword is highlighted
            // in the name using the resource color.
            title.setText(StringUtil.isEmpty(keyword) ? item.getName() : ChatSearchHelper.highlightKeyword(context.getResources().getColor(R.color.public_txt_color_6a70f8), item.getName(), keyword));

            des.setVisibility(View.GONE);
            // Both the description and the follow label are hidden here, so the styling below
            // changes how the label would look but does not make it visible.
            attention.setVisibility(View.GONE);


            // Relation flags 2 and 4 get the already-followed style; every other value, including
            // 0, gets the follow-prompt style.
            if (item.getRelationFlag() == 2 || item.getRelationFlag() == 4) {
                attention.setText("已关注");
                attention.setBackgroundResource(R.drawable.bg_btn_find_figure_already_attention);
                attention.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
            } else {
                attention.setText("+关注");
                attention.setBackgroundResource(R.drawable.bg_btn_find_figure_attention);
                attention.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
