/*
 * Fills a card with a post's title, the cover image of its first media and, when given, a home's
 * name. setData and its two wrappers, bindPost and bindSet, clear the card first, so nothing from
 * earlier data remains.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.util.ImageLoader2;

/**
 * Card of a video feed set: the cover of its first media, its title, and the home it belongs to
 * when one is given.
 */
public class CusBestImSetForFaceChatView extends LinearLayout {

    private ImageView coverView;
    private TextView titleView;
    private TextView homeView;

    public CusBestImSetForFaceChatView(Context context) {
        super(context);
        init();
    }

    public CusBestImSetForFaceChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_best_im_set_for_face_chat, this, true);
        coverView = (ImageView) findViewById(R.id.best_im_set_cover);
        titleView = (TextView) findViewById(R.id.best_im_set_title);
        homeView = (TextView) findViewById(R.id.best_im_set_home);
    }

    public void reset() {
        coverView.setImageDrawable(null);
        titleView.setText("");
        homeView.setText("");
        // The home line stays hidden until a home is given.
        homeView.setVisibility(GONE);
    }

    public void setData(AldeRioPostInfo post, AldeRioInfo homeInfo) {
        reset();
        // A null post leaves the card cleared.
        if (post == null) {
            return;
        }
        // The title falls back to the content when it is null or empty.
        titleView.setText(post.getTitle() != null && post.getTitle().length() > 0 ? post.getTitle() : post.getContent());
        // Only the first media is used; with none, the cover stays empty after reset.
        if (!post.getMediaList().isEmpty()) {
            MediaResource media = post.getMediaList().get(0);
            // The media's image path is used as the cover, and the file path is used when the
            // image path is null or empty.
            String cover = media.getFileImagePath() != null && media.getFileImagePath().length() > 0 ? media.getFileImagePath() : media.getFilePath();
            ImageLoader2.getInstance().loadImage(getContext(), coverView, cover);
        }
        if (homeInfo != null) {
            homeView.setText(homeInfo.getName());
            homeView.setVisibility(VISIBLE);
        }
    }

    public void bindPost(AldeRioPostInfo post, AldeRioInfo homeInfo) {
        setData(post, homeInfo);
    }

    public void bindSet(AldeRioPostInfo set, AldeRioInfo homeInfo) {
        setData(set, homeInfo);
    }
}
