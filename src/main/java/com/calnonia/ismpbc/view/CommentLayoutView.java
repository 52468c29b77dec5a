/*
 * Turns a list of comments into stacked TextViews, one per comment, with the sender's name and,
 * for a reply, the target's name in NAME_COLOR. setDatas rebuilds every row on each call. Each row
 * keeps its own index, so the click and long-click listeners, which are read when the tap happens,
 * can report which comment was touched.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.model.PostComment;

import java.util.ArrayList;

/**
 * Comments under a friend-circle post, one line each: "name: text", or "name 回复 target: text"
 * for a reply. Taps and long taps report the comment's position.
 */
public class CommentLayoutView extends LinearLayout {

    public interface OnCommentClickListener {
        void onCommentClick(View view, int position);
    }

    public interface OnCommentLongClickListener {
        void onCommentLongClick(View view, int position);
    }

    private static final int NAME_COLOR = 0xFF576B95;

    private OnCommentClickListener clickListener;
    private OnCommentLongClickListener longClickListener;

    public CommentLayoutView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CommentLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnCommentClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnCommentLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * EXCLUSIVE_EXCLUSIVE keeps the colour on the name only, so the separator and text appended
     * after it stay plain; a null name adds an empty span.
     */
    private static void appendName(SpannableStringBuilder sb, String name) {
        int start = sb.length();
        sb.append(name == null ? "" : name);
        sb.setSpan(new ForegroundColorSpan(NAME_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setDatas(ArrayList<PostComment> comments) {
        // Old rows are removed first, so each call replaces the list; a null list leaves the view
        // empty.
        removeAllViews();
        if (comments == null) {
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            PostComment comment = comments.get(i);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // A missing sender gives an empty name. Example: sender A replying to a comment by B
            // with text hi gives "A 回复 B: hi", with A and B coloured.
            appendName(sb, comment.getSender() == null ? "" : comment.getSender().getName());
            // The reply part is added only when both the target comment and its sender exist.
            if (comment.getTargetComment() != null && comment.getTargetComment().getSender() != null) {
                sb.append(" 回复 ");
                appendName(sb, comment.getTargetComment().getSender().getName());
            }
            sb.append(": ").append(comment.getContent() == null ? "" : comment.getContent());
            TextView line = new TextView(getContext());
            line.setText(sb);
            // Copied into a final local so each listener keeps its own row's index.
            final int position = i;
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, so a listener set after setDatas
                    // still works.
                    if (clickListener != null) {
                        clickListener.onCommentClick(v, position);
                    }
                }
            });
            line.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onCommentLongClick(v, position);
                        // The long tap is consumed only when a listener took it; otherwise false
                        // lets the touch be handled as usual.
                        return true;
                    }
                    return false;
                }
            });
            addView(line);
        }
    }
}
