/*
 * Feeds a RecyclerView with RmsgComment rows of several view types, and the constructor maps each
 * type number to its own layout. The base adapter picks a layout from each item's type and then
 * calls convert. convert fills only types 2015, 2017 and 2009, so the other registered types show
 * their layouts as inflated. Both comment types build a one-line preview, in which a label for the
 * first attached media wins over the text. Tapping either comment type opens the comment session,
 * passing the accountId given at construction.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusRmsgDescPraiseListView;
import com.calnonia.util.StringUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class RmsgDescCommentAndParticipationAdapter extends BaseMultiItemQuickAdapter<RmsgComment, com.chad.library.adapter.base.BaseViewHolder> {
    /**
     * Passed as the last argument whenever a row opens a comment session; set once in the
     * constructor.
     */
    private long accountId;

    public RmsgDescCommentAndParticipationAdapter(Context context, List<RmsgComment> datas, long accountId) {
        super(datas);
        this.accountId = accountId;
        // These numbers must match what items return from getItemType, since the base adapter
        // looks up the layout by that value.
        addItemType(2007, R.layout.item_rmsg_desc_praise_title);//赞title
        addItemType(2008, R.layout.item_rmsg_desc_praise_content_empty);//赞empty
        addItemType(2009, R.layout.item_rmsg_desc_praise_comment);//赞content
        addItemType(2013, R.layout.item_rmsg_desc_organization_title);//参与组织title
        addItemType(2014, R.layout.item_rmsg_desc_organization_content_empty);//参与组织empty
        addItemType(2015, R.layout.item_rmsg_desc_list_comment_2);
        addItemType(2017, R.layout.item_rmsg_desc_list_comment);
        addItemType(2016, R.layout.item_rmsg_desc_subscribe_account_title);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, final RmsgComment item) {
        // Type 2015 shows the sender name and the preview together in one TextView, built by
        // bindCommentText.
        if (item.getItemType() == 2015) {
            TextView t = (TextView) helper.getView(R.id.content);
            bindCommentText(t, item);

            helper.getView(R.id.discuss_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set again on every bind, so a recycled row opens the comment
                    // it currently shows.
                    WidgetUtil.openRmsgCommentSession(mContext, item.getRmsg(), item, item.getSessionAid(), item.getSender().getName(), item.getId(), accountId);
                }
            });

        } else if (item.getItemType() == 2017) {
            // Type 2017 lays out the sender's avatar, name, relative time and preview in separate
            // views.
            CusPersonLogoView logo = (CusPersonLogoView) helper.getView(R.id.logo);
            TextView time = (TextView) helper.getView(R.id.time);
            CusAutoSizeNameAndRelationDegreeView name = (CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.name);
            TextView content = (TextView) helper.getView(R.id.content);

            logo.bindContact(item.getSender());
            name.bindContactWithLayout(item.getSender(), CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, true);
            time.setText(DateUtil.formatPastTime(item.getCreateTime()));

            String preview = "";
            ArrayList<MediaResource> mediaList = item.getMediaList();
            // Only the first media item decides the label: types 1, 3, 5, 8 and 15 each give a
            // bracketed tag, and any other type leaves the preview empty so the text is used
            // instead.
            if(mediaList != null && item.getMediaList().size() > 0){
                int mediaType = item.getMediaList().get(0).getFileType();
                if(mediaType == 1){
                    preview = "[图片]";
                }else if(mediaType == 3){
                    preview = "[语音]";
                }else if(mediaType == 5){
                    preview =  "[视频]";
                }else if(mediaType == 8){
                    preview =  "[位置]";
                }else if (mediaType == 15) {
                    preview = "[聊天记录]";
                }
            }
            if(StringUtil.isNotEmpty(preview)){
                preview = preview;
            } else if(!TextUtils.isEmpty(item.getContent())){
                preview = item.getContent();
            }
            content.setText(preview);

            helper.getView(R.id.discuss_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WidgetUtil.openRmsgCommentSession(mContext, item.getRmsg(), item, item.getSessionAid(), item.getSender().getName(), item.getId(), accountId);
                }
            });

        } else if (item.getItemType() == 2009) {
            ((CusRmsgDescPraiseListView)helper.getView(R.id.praiseView)).setComment(item);
        }
    }

    /**
     * Builds "name : preview" using the same preview rule as type 2017, runs rich-text processing,
     * then colors the name. The text begins with the name, so indexOf finds it at 0. For example,
     * the name Ann with the preview hi gives "Ann : hi", with the span covering 0 to 3.
     */
    private void bindCommentText(TextView t, RmsgComment comment){
        String preview = "";
        ArrayList<MediaResource> mediaList = comment.getMediaList();
        if(mediaList != null && comment.getMediaList().size() > 0){
            int mediaType = comment.getMediaList().get(0).getFileType();
            if(mediaType == 1){
                preview = "[图片]";
            }else if(mediaType == 3){
                preview = "[语音]";
            }else if(mediaType == 5){
                preview =  "[视频]";
            }else if(mediaType == 8){
                preview =  "[位置]";
            }else if (mediaType == 15) {
                preview = "[聊天记录]";
            }
        }
        if(StringUtil.isNotEmpty(preview)){
            preview = preview;
        } else if(!TextUtils.isEmpty(comment.getContent())){
            preview = comment.getContent();
        }

        String text = comment.getSender().getName() + " : " + preview;
        SpannableString spannableString = new SpannableString(text);
        // The returned SpannableString replaces the local one, so the name span added below lands
        // on the object that is shown.
        spannableString = RichTextUtil.applyRichText(spannableString, mContext, t);

        //发送者名字颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.public_txt_color_538ECC));
        // SPAN_INCLUSIVE_INCLUSIVE makes the color also cover text inserted at either edge of the
        // name.
        spannableString.setSpan(colorSpan, text.indexOf(comment.getSender().getName()), text.indexOf(comment.getSender().getName()) + comment.getSender().getName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        t.setText(spannableString);
    }

}
