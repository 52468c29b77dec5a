/*
 * Binds IM conversations from a search to item_search_im_cover_list rows. The name and the
 * last-message text both pass through the keyword highlighter, the date through
 * DateUtil.formatSmartDate, and ImageLoader2 loads the logo into the row's image. setKeyword only
 * stores the keyword, and rows pick it up when they are next bound.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;

import java.util.List;

/**
 * Conversations found by a search: logo, name and last message, with the keyword highlighted.
 */
public class SearchIMCoverListAdapter extends BaseQuickAdapter<IMConver, BaseViewHolder> {

    protected final Context context;
    private String keyword;

    public SearchIMCoverListAdapter(Context context, List<IMConver> data) {
        super(R.layout.item_search_im_cover_list, data);
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Null text shows as empty, and a null or empty keyword returns the text plain, so setText
     * never receives null.
     */
    private CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        if (keyword == null || keyword.length() == 0) {
            return text;
        }
        return WidgetUtil.highlightKeyword(text, keyword, 0xFF3C8CFF);
    }

    @Override
    protected void convert(BaseViewHolder helper, IMConver item) {
        helper.setText(R.id.conver_name, highlight(item.getName()));
        // The message goes through highlight as well as the name, so a keyword found in either
        // place is styled.
        helper.setText(R.id.conver_msg, highlight(item.getMsgMax100()));
        helper.setText(R.id.conver_time, DateUtil.formatSmartDate(item.getIMDate()));
        // The holder's view is cast to ImageView, so the layout's conver_logo must be an
        // ImageView.
        ImageLoader2.getInstance().loadImage(context, (ImageView) helper.getView(R.id.conver_logo), item.getLogo());
    }
}
