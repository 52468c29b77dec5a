/*
 * Builds a one-line summary of a message: the sender's logo and name, then a reply phrase and the
 * quoted target comment. Any text that does not fit beside the name moves to a second line.
 * setData fills the views synchronously and posts a task that runs after layout, measures the
 * width that is left and splits the text between the two comment views.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;

public class CusCommentStyleView extends LinearLayout {
    private CusPersonLogoView logoView;
    private CusAutoSizeNameAndRelationDegreeView senderNameView;
    private TextView firstCommentView;
    private TextView secondCommentView;

    public CusCommentStyleView(Context context) {
        super(context);
        initViews();
    }

    public CusCommentStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusCommentStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_comment_style, this);
        logoView = root.findViewById(R.id.comment_logo);
        senderNameView = root.findViewById(R.id.comment_sender_name);
        firstCommentView = root.findViewById(R.id.comment_1);
        secondCommentView = root.findViewById(R.id.comment_2);
    }

    public void setData(Rmsg rmsg) {
        logoView.bindContact(rmsg.getSender());

        // Caps the sender name at two thirds of the screen width so the comment text keeps some
        // room.
        senderNameView.setMaxNameAndWrapContentMode((int) (KeyboardUtil.getScreenWidth(getContext()) * 2.0F / 3.0F));
        senderNameView.bindContactDefault(rmsg.getSender());
        // Posted so it runs after layout, when widths are known; by then the first comment view
        // already holds the text set at the end of this method.
        senderNameView.post(new Runnable() {
            @Override
            public void run() {
                // the part of the text that does not fit beside the name goes to the second line
                int senderNameWidth = senderNameView.getWidth();
                // The width left for text is this view's width minus the name's width and 47dp of
                // fixed spacing (12 + 18 + 17).
                int width = getWidth() - senderNameWidth - ScreenUtil.dp2px(getContext(), 12 + 18 + 17);

                String cmtContent = firstCommentView.getText().toString();
                // breakText returns how many leading characters fit in that width; for example, 30
                // characters with 18 fitting puts characters 18 to 29 on the second line.
                int availableChars = firstCommentView.getPaint().breakText(cmtContent, true, width, null);
                if (availableChars == cmtContent.length()) {
                    secondCommentView.setVisibility(GONE);
                } else {
                    secondCommentView.setVisibility(VISIBLE);
                    secondCommentView.setText(firstCommentView.getText().toString().substring(availableChars, cmtContent.length()));
                }
            }
        });

        String replyStr;
        // Item type 1103 and category 1 together pick one of four fixed reply phrases.
        if (rmsg.getItemType() == 1103) {
            if (rmsg.getCategory() == 1) {
                replyStr = "赞了";
            } else {
                replyStr = "选推了分享号";
            }
        } else {
            if (rmsg.getCategory() == 1) {
                replyStr = "评论：";
            } else {
                replyStr = "评论了分享号：";
            }
        }

        RmsgComment comment = rmsg.getTargetRmsgComment();
        // A missing comment and null or empty content both become an empty string, so the
        // concatenation below never shows null.
        String sourceContent = comment == null ? "" : comment.getContent();
        sourceContent = TextUtils.isEmpty(sourceContent) ? "" : sourceContent;

        // Only the first media item is checked: file types 1 or 2 get one bracketed tag, 4 or 5
        // get another, and other types get none.
        if (comment != null && comment.getMediaList() != null && comment.getMediaList().size() > 0) {
            MediaResource mediaRsrc = comment.getMediaList().get(0);
            if (mediaRsrc.getFileType() == 1 || mediaRsrc.getFileType() == 2) {
                sourceContent = "[图片]" + sourceContent;
            } else if (mediaRsrc.getFileType() == 5 || mediaRsrc.getFileType() == 4) {
                sourceContent = "[视频]" + sourceContent;
            }
        }

        String content;
        // For item type 1103 the quoted source is dropped and only the phrase is shown.
        if (rmsg.getItemType() == 1103) {
            content = replyStr;
        } else {
            content = replyStr + sourceContent;
        }

        firstCommentView.setText(content);
    }
}
