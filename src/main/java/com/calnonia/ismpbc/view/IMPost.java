/*
 * Binds a shared post into a chat card and routes taps back to the chat list. bindPost keeps the
 * message and its adapter position and fills the views. The click and long-click listeners set up
 * in init pass that message and position to the chat item listener. setInQuanChat must be called
 * before bindPost, because the sender row's visibility is only applied while binding.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.ImageLoader2;

/**
 * Card of a post shared into a chat: cover, title or text, and the poster's name. A tap goes to
 * the chat's item listener like any message.
 */
public class IMPost extends LinearLayout {

    private ImageView coverView;
    private TextView titleView;
    private TextView senderView;
    private ChatListPresenter.ChatItemListener listener;
    private boolean inQuanChat;
    private IM im;
    private int position;

    public IMPost(Context context) {
        super(context);
        init();
    }

    public IMPost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_im_post, this, true);
        coverView = (ImageView) findViewById(R.id.im_post_cover);
        titleView = (TextView) findViewById(R.id.im_post_title);
        senderView = (TextView) findViewById(R.id.im_post_sender);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is dropped until both a listener and a message are set, and also
                // whenever the listener's shouldSkipClick returns true.
                if (listener != null && im != null && !listener.shouldSkipClick(im)) {
                    listener.onItemClick2(v, im, position);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This returns false, leaving the long press unconsumed, when there is no listener
                // or no message.
                return listener != null && im != null && listener.onItemLongClick2(v, im, position);
            }
        });
    }

    // In a circle's chat the poster's name is left out.
    public void setInQuanChat(boolean inQuanChat) {
        this.inQuanChat = inQuanChat;
    }

    public void setOnItemClickListener(ChatListPresenter.ChatItemListener listener) {
        this.listener = listener;
    }

    public void bindPost(AldeRioPostInfo post, BaseViewHodler holder, IM im) {
        this.im = im;
        // Without a holder, the stored position is -1.
        this.position = holder == null ? -1 : holder.getPosition();
        String title = post.getTitle();
        // A null or empty title falls back to the post's text.
        titleView.setText(title != null && title.length() > 0 ? title : post.getContent());
        senderView.setText(post.getSender() == null ? "" : post.getSender().getName());
        senderView.setVisibility(inQuanChat ? GONE : VISIBLE);
        // getMediaList must not return null. The cover is the first media item's image path when
        // it has one, otherwise its file path. With no media, the cover is hidden.
        if (!post.getMediaList().isEmpty()) {
            MediaResource media = post.getMediaList().get(0);
            String cover = media.getFileImagePath() != null && media.getFileImagePath().length() > 0 ? media.getFileImagePath() : media.getFilePath();
            coverView.setVisibility(VISIBLE);
            ImageLoader2.getInstance().loadImage(getContext(), coverView, cover);
        } else {
            coverView.setVisibility(GONE);
        }
    }
}
