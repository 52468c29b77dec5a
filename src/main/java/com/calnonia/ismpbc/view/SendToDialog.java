/*
 * Builds a "send to" confirmation dialog on top of RecommendDialog. It shows the recipient's name
 * and a read-only preview of the item being sent. The dialog type picks the preview: a contact
 * card, an article row, a comment quote or a message row, each built by casting the untyped data
 * object. Previews reuse list layouts and adapter bind helpers. They then strip dividers, padding
 * and backgrounds and turn off clicks, so they only display.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.BusinessCard;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.roundRelativeLayou.RCRelativeLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.CusIMCardView;

public class SendToDialog extends RecommendDialog {
    /**
     * The item to preview. Its runtime class must match what the dialog type expects, or the cast
     * in the matching add method throws ClassCastException.
     */
    private Object data;


    public SendToDialog(Context context, int dialogType, AbsModel model, Object data) {
        // The superclass constructor runs before data is assigned below, so any content built
        // during it would see null data. initView() is called only after the assignment.
        super(context, dialogType, model, "", "");
        this.data = data;
        initView();
    }

    /**
     * Left empty, so this hook does nothing for this dialog.
     */
    @Override
    protected void init() {

    }


    private void addCloudContactView(ViewGroup rootLayout) {
        CusIMCardView cusIMCardView = new CusIMCardView(context);
        rootLayout.addView(cusIMCardView);

        CloudContact cloudContact = (CloudContact) data;
        cusIMCardView.setNameView(cloudContact.getName());

        BusinessCard bc = cloudContact.getBusinessCard();

        // Example: auth field "Finance" and industry "Banking" give "Finance领域 Banking". When both
        // are empty, the line is a single space.
        String field = bc.getAuthField();
        if (!TextUtils.isEmpty(field)) {
            field += "领域";
        } else {
            field = "";
        }

        String industry = bc.getAuthIndustry();

        cusIMCardView.setIdView(field + " " + (TextUtils.isEmpty(industry) ? "" : industry));

        cusIMCardView.setLogo(cloudContact);

        // A non-empty signature gets the 简介： prefix, and a null or empty one becomes an empty
        // title.
        String signature = cloudContact.getSignature();
        if (!TextUtils.isEmpty(signature)) {
            signature = "简介：" + signature;
        } else {
            signature = "";
        }
        cusIMCardView.setTitle(signature);

        cusIMCardView.resetView();
    }

    private void addArticleView(ViewGroup rootLayout) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_article_base_info, null);
        rootLayout.addView(itemView);

        BaseViewHolder vh = new BaseViewHolder(itemView);
        // Reuses the list item binder with null as its third argument. Clicks are then disabled
        // across the whole item tree, so the preview cannot be tapped.
        DiscussFollowAndRecommendAdapter.bindArticle(context, vh, null, (Article) data);
        WidgetUtil.disableClickableRecursive(itemView);
    }

    private void addCommentView(ViewGroup rootLayout) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_discuss_for_reply_quote, null);
        rootLayout.addView(itemView);

        BaseViewHolder vh = new BaseViewHolder(itemView);
        DiscussFollowAndRecommendAdapter.bindCommentItem(context, vh, (Comment) data, null);

        // The stats board and bottom line are removed only when the layout has them. The padding
        // and background steps below expect their ids to exist.
        View commentDataInfoBoard = itemView.findViewById(R.id.comment_data_info_board);
        if (commentDataInfoBoard != null) {
            ViewGroup parent = (ViewGroup) commentDataInfoBoard.getParent();
            parent.removeView(commentDataInfoBoard);
        }

        View bottomLine = itemView.findViewById(R.id.bottom_line);
        if (bottomLine != null) {
            ViewGroup parent = (ViewGroup) bottomLine.getParent();
            parent.removeView(bottomLine);
        }

        View contentContainer = itemView.findViewById(R.id.ll_ll);
        contentContainer.setPadding(0, 0, 0, 0);

        View root = itemView.findViewById(R.id.root_item_discuss_for_reply_quote);
        // 0x00000000 has zero alpha, so the row's background is fully transparent.
        root.setBackgroundColor(0x00000000);

        WidgetUtil.disableClickableRecursive(itemView);
    }

    private void addRmsgView(ViewGroup rootLayout) {
        Rmsg rmsg = (Rmsg) data;

        // Item types 1001, 1002, 1003 and 1101 choose specific layouts. Any other type, such as
        // 9999, falls back to the unknown-item layout.
        int itemType = rmsg.getItemType();
        int version = R.layout.item_rmsg_list_unknown;

        if (itemType == 1003) {
            version = R.layout.item_rmsg_list_vote;
        } else if (itemType == 1002) {
            version = R.layout.item_rmsg_list_share_url;
        } else if (itemType == 1101) {
            version = R.layout.item_rmsg_sb_join_relation_circle;
        } else if (itemType == 1001) {
            version = R.layout.item_rmsg_list_pic_and_text;
        } else {
            version = R.layout.item_rmsg_list_unknown;
        }

        // Only the container's horizontal padding is cleared, so the message row spans the full
        // width while top and bottom padding stay.
        rootLayout.setPadding(0, rootLayout.getPaddingTop(), 0, rootLayout.getPaddingBottom());
        View itemView = LayoutInflater.from(context).inflate(version, null);
        rootLayout.addView(itemView);

        View dividerLine = itemView.findViewById(R.id.public_divider_line);
        if (dividerLine != null) {
            dividerLine.setVisibility(View.GONE);
        }

        // The view with the root id must be an RCRelativeLayout. Its corner radius and padding are
        // set to zero.
        RCRelativeLayout root = itemView.findViewById(R.id.root);
        root.setRadius(0);
        root.setPadding(0, 0, 0, 0);

        BaseViewHolder vh = new BaseViewHolder(itemView);

        CommonRmsgAdapter.RenderConfig renderConfig = new CommonRmsgAdapter.RenderConfig();
        renderConfig.setContext(context);
        // ALL_FUNCTION_DISABLE is passed, so the shared binder renders the message in its disabled
        // form.
        renderConfig.setDisplayMode(CommonRmsgAdapter.Mode.ALL_FUNCTION_DISABLE);
        CommonRmsgAdapter.bindRmsg(vh, rmsg, renderConfig);
    }

    @Override
    protected void addExtraContent(View layout, LinearLayout contentLayout) {
        // Cleared first so that repeated calls do not stack previews. Any dialog type other than
        // 6, 29, 30, 33 or 34 leaves an empty content area under the header text.
        contentLayout.removeAllViews();
        TextView toWhoView = layout.findViewById(R.id.send_to_whom);
        toWhoView.setText("发送给" + model.getName());

        // Each type check is independent, and types 33 and 34 both render the message preview.
        if (dialogType == 6) {
            addCloudContactView(contentLayout);
        }
        if (dialogType == 29) {
            addArticleView(contentLayout);
        }
        if (dialogType == 30) {
            addCommentView(contentLayout);
        }

        if (dialogType == 33) {
            addRmsgView(contentLayout);
        }

        if (dialogType == 34) {
            addRmsgView(contentLayout);
        }
    }
}
