package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;

import java.util.List;

/**
 * Binds a list of members, showing each one's avatar, name and the date the relationship was
 * created. A divider is drawn under every row except the last data item.
 */
public class CircleUpOrDownMemberAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
    private Context context;
    /**
     * The list passed to the constructor; used only to find the index of the last item.
     */
    private List<AldeRioInfo> members;

    public CircleUpOrDownMemberAdapter(Context cxt, List<AldeRioInfo> list) {
        super(R.layout.item_circle_upordown_member, list);
        this.context = cxt;
        this.members = list;
    }

    @Override
    protected void convert(BaseViewHolder helper, final AldeRioInfo item) {
        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        TextView tv_time = (TextView) helper.getView(R.id.tv_time);
        ImageLoader2.getInstance().loadImage(context, iv_head, item.getLogo());
        tv_name.setText(item.getName());
        tv_time.setText(DateUtil.formatTimestamp(item.getCreateTime(), "MM月dd日")+"建立关系");
        LinearLayout divider_line = (LinearLayout) helper.getView(R.id.public_divider_line);
        // Data index with header rows excluded. With three members, index 2 hides the divider and
        // indexes 0 and 1 show it.
        int pos = helper.getAdapterPosition() - getHeaderLayoutCount();
        if (pos != members.size() - 1) {
            divider_line.setVisibility(View.VISIBLE);
        } else {
            divider_line.setVisibility(View.GONE);
        }

    }

}
