/*
 * Formats the quoted message as the sender name, a full-width colon and text cut to 30 characters,
 * and each build method both shows that text in this view and returns it. Chat messages, notes and
 * comments each supply their name and content differently; the close button clears and hides the
 * view and then notifies the listener.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Note;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.plugin.im.IM;

/**
 * The message being replied to, shown above the input as "name：content" with a close button.
 * Also builds that quote text for the input bars.
 */
public class TargetCommentIMView extends LinearLayout {

    private static final int MAX_QUOTE_LENGTH = 30;

    public interface TargetCommentListener {
        void onClose();
    }

    private TextView quoteView;
    private TargetCommentListener listener;

    public TargetCommentIMView(Context context) {
        super(context);
        init();
    }

    public TargetCommentIMView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_target_comment_im_view, this, true);
        quoteView = (TextView) findViewById(R.id.target_comment_text);
        findViewById(R.id.target_comment_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is cleared before the listener runs, so onClose sees an empty quote.
                quoteView.setText("");
                setVisibility(GONE);
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    public void setListener(TargetCommentListener listener) {
        this.listener = listener;
    }

    private String quote(String name, String content) {
        String text = content == null ? "" : content;
        // Content over 30 characters keeps its first 30 plus "...": 45 characters become 33, while
        // exactly 30 stays unchanged.
        if (text.length() > MAX_QUOTE_LENGTH) {
            text = text.substring(0, MAX_QUOTE_LENGTH) + "...";
        }
        // A null name or content becomes empty rather than the word null.
        String quote = (name == null ? "" : name) + "：" + text;
        quoteView.setText(quote);
        return quote;
    }

    /**
     * Quote of a chat message; fileType 1 is shown as a picture and 3 as voice in place of the text.
     */
    public String buildQuoteText(IM im, int style) {
        String content;
        // File types 1, 3 and 4 replace the content with a fixed bracketed label; every other type
        // quotes the message text.
        switch (im.getFileType()) {
            case 1:
                content = "[图片]";
                break;
            case 3:
                content = "[语音]";
                break;
            case 4:
                content = "[视频]";
                break;
            default:
                content = im.getContent();
        }
        return quote(im.getFromAccountName(), content);
    }

    public String buildQuoteText(Note note) {
        return quote(note.getName(), note.getContent());
    }

    public String getQuoteText(RmsgComment comment) {
        // The sender's name wins when a sender is attached; otherwise the comment's own name field
        // is used.
        return quote(comment.getSender() == null ? comment.getName() : comment.getSender().getName(), comment.getContent());
    }
}
