/*
 * Binds search result rows for AldeRioInfo items into a recycled list layout. Each row shows the
 * item's name, highlighted where it contains the current keyword, its description rendered as rich
 * text and then highlighted, and a formatted creation date. It also shows a multi-image group
 * logo. The keyword is adapter-wide state set through setKeyword and read on every bind, so rows
 * bound afterwards use the new value.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.LXContactLogo;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FriendUtils;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.StringUtil;

import java.util.List;

public class SearchAldeRioListAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
    /**
     * An empty keyword means no highlighting; it stays empty until setKeyword is called.
     */
    private String keyword = "";
    private Context context;

    public SearchAldeRioListAdapter(Context context, List<AldeRioInfo> datas) {
        super(R.layout.item_search_global_for_imcover_list, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, AldeRioInfo homeInfo) {

        LXContactLogo imgLogo = viewHolder.getView(R.id.logoView);
        MultiLogoView groupLogo = viewHolder.getView(R.id.groupLogo);
        TextView tvName = viewHolder.getView(R.id.nameView);
        TextView tvContent = viewHolder.getView(R.id.contentView);
        TextView tvDate = viewHolder.getView(R.id.dateView);
        viewHolder.getView(R.id.im_conver_shadow);

        imgLogo.setVisibility(View.VISIBLE);
        imgLogo.setSourceType("3");
        tvName.setText(homeInfo.getName());
        // With a non-empty keyword the name is passed through the helper with the accent colour,
        // replacing the plain text set on the line above.
        tvName.setText(StringUtil.isEmpty(keyword) ? homeInfo.getName() : ChatSearchHelper.highlightKeyword(context.getResources().getColor(R.color.public_txt_color_6a70f8), homeInfo.getName(), keyword));
        String address = homeInfo.getDes();
        // The rich text is built against tvContent, but only its plain string is handed to
        // setHighlightText, which then applies the keyword to that view.
        SpannableString cs = RichTextUtil.buildRichText(address, context, false, tvContent);
        FriendUtils.setHighlightText(context, cs.toString(), tvContent, keyword);
        tvDate.setText(DateUtil.formatDayOrTimeFromMillis(homeInfo.getCreateTime()));
        // The single-contact logo is hidden again here, so each row ends with the multi-logo view
        // showing the group logos.
        imgLogo.setVisibility(View.GONE);
        groupLogo.setVisibility(View.VISIBLE);
        final List<String> groupLogos = homeInfo.getChatGroupLogos();
        // The second argument is the size reported by getGuestNumFirstCheckListSize, passed
        // alongside the logo URLs.
        groupLogo.setLogos(groupLogos, homeInfo.getGuestNumFirstCheckListSize());

    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
