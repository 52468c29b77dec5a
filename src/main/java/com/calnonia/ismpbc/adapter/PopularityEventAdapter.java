/*
 * Binds one popularity record row: the other person's logo and name, a fixed phrase chosen by the
 * record type, the elapsed time since creation and the score text.
 */
package com.calnonia.ismpbc.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.PopularityRecord;
import com.calnonia.util.DateUtil;

import java.util.List;

public class PopularityEventAdapter extends BaseQuickAdapter<PopularityRecord, BaseViewHolder> {
    public PopularityEventAdapter(List<PopularityRecord> list) {
        super(R.layout.item_popularity_record, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, PopularityRecord popularityRecord) {
        CusAutoSizeNameAndRelationDegreeView contentView = helper.getView(R.id.event_content);
        TextView timeView = helper.getView(R.id.event_time);
        TextView valueView = helper.getView(R.id.value);
        TextView typeView = helper.getView(R.id.content);
        CusPersonLogoView logoView = helper.getView(R.id.logo);
        logoView.bindContact(popularityRecord.getOppPerson());
        // Types 1 to 5 each map to their own fixed phrase; any other type leaves content empty, so
        // the type view shows no text.
        int contentType = popularityRecord.getType();
        String content = "";
        switch (contentType) {
            case 1:
                content = "成为了你的朋友";
                break;
            case 2:
                content = "关注了你";
                break;
            case 3:
                content = "评论了你";
                break;
            case 4:
                content = "赞了你";
                break;
            case 5:
                content = "收藏了你的内容";
                break;
        }
        typeView.setText(content);
        // The same person bound to the logo above is bound here to the name view, in LEFT mode.
        contentView.bindContactInMode(popularityRecord.getOppPerson(), CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);
        // createTime is shown as a past-time string rather than a raw timestamp.
        timeView.setText(DateUtil.formatPastTime(popularityRecord.getCreateTime()));
        valueView.setText(popularityRecord.getScoreString());
    }
}
