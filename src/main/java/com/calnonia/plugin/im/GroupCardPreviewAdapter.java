/*
 * RecyclerView adapter that shows each group card template as one text row. Its text is the
 * template description, or the placeholder "请输入" when empty, and its background comes from its
 * type. An optional listener gets the view and position of a tapped row.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

public class GroupCardPreviewAdapter extends RecyclerView.Adapter<GroupCardPreviewAdapter.TemplateViewHolder> {
    private LayoutInflater layoutInflater;
    private ArrayList<GroupCardTemplate> templates;
    private ItemClickListener itemClickListener;

    public GroupCardPreviewAdapter(Context context, ArrayList<GroupCardTemplate> templates) {
        this.layoutInflater = LayoutInflater.from(context);
        this.templates = templates;
    }

    public void setTemplates(ArrayList<GroupCardTemplate> templates) {
        // The list is replaced without any notify call, so rows already on screen change only when
        // the RecyclerView rebinds them.
        this.templates = templates;
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = layoutInflater.inflate(LayoutIds.item_card_template_preview, viewGroup, false);
        TemplateViewHolder holder = new TemplateViewHolder(view);
        // The text view is looked up once per holder here, and onBindViewHolder reuses it.
        holder.contentView = view.findViewById(IdRes.tv_content);
        return holder;
    }

    @Override
    public void onBindViewHolder(final TemplateViewHolder holder, final int position) {
        holder.contentView.setText(StringUtil.isNotEmpty(templates.get(position).getDesc()) ?
                templates.get(position).getDesc() : "请输入");
        // Type 1 gets the custom background; every other type, including 0, gets the fixed one.
        if (templates.get(position).getType() == 1) {
            holder.contentView.setBackgroundResource(DrawableIds.template_custom_bg);
        } else {
            holder.contentView.setBackgroundResource(DrawableIds.template_fixed_bg);
        }
        // The listener is attached at bind time, so rows bound before setItemClickListener stay
        // without one until they are rebound. The position passed is the one captured at that
        // bind.
        if (this.itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Row count is simply the size of the current list.
        return this.templates.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
        }
    }
}
