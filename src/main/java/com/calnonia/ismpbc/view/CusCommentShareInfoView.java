/*
 * Lays out a comment as a display-only share card: setData binds the comment through
 * DiscussFollowAndRecommendAdapter.bindCommentItem and then adds a QR code encoding a URL built
 * from ServerUrls.commentUrl. The view wraps itself in a BaseViewHolder so that routine can look
 * up its children by id. After binding, the data board and bottom line are removed, padding and
 * background are cleared, and clicking is disabled across the content.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.config.ServerUrls;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.zxing.WriterException;
import com.calnonia.core.widget.view.CusExpandTextView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.KeyboardUtil;

public class CusCommentShareInfoView extends LinearLayout {

    public CusCommentShareInfoView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_comment_share_info, this);
    }

    public void setData(Comment comment){
        BaseViewHolder holder = new BaseViewHolder(this);
        CusDiscussUserAvatarView cusDiscussUserAvatarView = holder.getView(R.id.cus_person_logo2);
        cusDiscussUserAvatarView.setCanJumpToPersonalPage(false);
        DiscussFollowAndRecommendAdapter.bindCommentItem(getContext(), holder, comment, null);
        CusExpandTextView cusExpandTextView = (CusExpandTextView) findViewById(R.id.content_expandable);
        cusExpandTextView.setOnlyEllipsis(true);
        // The text is laid out for the screen width minus 50dp and limited to 5 lines, with
        // only-ellipsis mode switched on just before.
        cusExpandTextView.setExpandableText(comment.getContent()
                , KeyboardUtil.getScreenWidth(getContext()) - DimenUtils.dp2px(getContext(), 50)
                , 5, 0);
        ImageView qr_code = (ImageView) findViewById(R.id.qr_code);
        // The format receives the article id and then the comment id, so comment.getArticle() must
        // be non-null.
        String url = String.format(ServerUrls.commentUrl, comment.getArticle().getId(), comment.getId());
        try {
            qr_code.setImageBitmap(CaptureActivityDeprecated.createQRCode(url
                    , DimenUtils.dp2px(getContext(), 70)
                    , DimenUtils.dp2px(getContext(), 70)));
        } catch (WriterException e) {
            // On a WriterException the trace is printed and qr_code keeps whatever image it had,
            // so the card still renders without a code.
            e.printStackTrace();
        }
        View comment_data_info_board = findViewById(R.id.comment_data_info_board);
        // The null checks let setData run again after an earlier call has already removed these
        // views.
        if (comment_data_info_board!=null){
            ViewGroup parent = (ViewGroup) comment_data_info_board.getParent();
            parent.removeView(comment_data_info_board);
        }
        View bottom_line = findViewById(R.id.bottom_line);
        if (bottom_line!=null){
            ViewGroup parent = (ViewGroup) bottom_line.getParent();
            parent.removeView(bottom_line);
        }
        findViewById(R.id.ll_ll).setPadding(0,0,0,0);
        // A color value of 0 is fully transparent.
        findViewById(R.id.root_item_discuss_for_reply_quote).setBackgroundColor(0);
        // Runs last, after every binding step above, over the whole content_root subtree.
        WidgetUtil.disableClickableRecursive(findViewById(R.id.content_root));
    }

    public CusCommentShareInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusCommentShareInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
