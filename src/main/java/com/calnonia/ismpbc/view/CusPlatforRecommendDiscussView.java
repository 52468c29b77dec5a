/*
 * Inflates a card with the writer's logo and name, an attitude label and the comment text.
 * bindComment fills them from a Comment, and setComment does the same with the attitude hidden.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Comment;

/**
 * A discussion recommended by the platform under an article: the writer, the attitude and the
 * text.
 */
public class CusPlatforRecommendDiscussView extends LinearLayout {

    private CircularLogoImage logoView;
    private TextView nameView;
    private TextView attitudeView;
    private TextView contentView;

    public CusPlatforRecommendDiscussView(Context context) {
        super(context);
        init();
    }

    public CusPlatforRecommendDiscussView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_platform_recommend_discuss, this, true);
        logoView = (CircularLogoImage) findViewById(R.id.discuss_logo);
        nameView = (TextView) findViewById(R.id.discuss_name);
        attitudeView = (TextView) findViewById(R.id.discuss_attitude);
        contentView = (TextView) findViewById(R.id.discuss_content);
    }

    public void setComment(Comment comment) {
        // Shows the comment with the attitude hidden.
        bindComment(comment, false);
    }

    /**
     * @param showAttitude whether the writer's attitude (e.g. 认同) is shown
     */
    public void bindComment(Comment comment, boolean showAttitude) {
        // A null comment hides the card and leaves the earlier content in the child views.
        if (comment == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // When the sender is null, the logo and name keep whatever they showed before.
        if (comment.getSender() != null) {
            logoView.loadLogo(getContext(), comment.getSender().getLogo(), CircularLogoImage.STYLE_PLAIN);
            nameView.setText(comment.getSender().getName());
        }
        // The attitude name is looked up from the score flag through Comment.EnumScoreFlag, and is
        // set even when the label is hidden, so later showing it needs no new lookup.
        attitudeView.setText(Comment.EnumScoreFlag.getNameByCode(comment.getScoreFlag()));
        attitudeView.setVisibility(showAttitude ? VISIBLE : GONE);
        contentView.setText(comment.getContent());
    }
}
