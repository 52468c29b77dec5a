/*
 * Inflates layout_post_detail_bottom_bar into this horizontal bar and routes taps on its four
 * TextViews to one listener as item codes 0 to 3. Each setter marks an item selected or writes its
 * count, leaving the text empty for zero or less, and returns the value it applied. bindState and
 * setData apply every flag and count in one call.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

/**
 * Bottom bar of a post's detail: save, like, comment and "dui", each with its count.
 */
public class PostDetailBottomBar extends LinearLayout {

    /**
     * Codes passed to onItemClick; init wires each one to its view through bindClick.
     */
    public static final int ITEM_SAVE = 0;
    public static final int ITEM_LIKE = 1;
    public static final int ITEM_COMMENT = 2;
    public static final int ITEM_DUI = 3;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Adds nothing to OnItemClickListener, so either type can be given to setOnItemClickListener.
     */
    public interface OnBottomItemClickListener extends OnItemClickListener {
    }

    private TextView saveView;
    private TextView likeView;
    private TextView commentView;
    private TextView duiView;
    private OnItemClickListener listener;

    public PostDetailBottomBar(Context context) {
        super(context);
        init();
    }

    public PostDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // attachToRoot true places the layout's children directly in this bar, which is why the
        // findViewById calls below find them here.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_detail_bottom_bar, this, true);
        saveView = (TextView) findViewById(R.id.post_bottom_save);
        likeView = (TextView) findViewById(R.id.post_bottom_like);
        commentView = (TextView) findViewById(R.id.post_bottom_comment);
        duiView = (TextView) findViewById(R.id.post_bottom_dui);
        bindClick(saveView, ITEM_SAVE);
        bindClick(likeView, ITEM_LIKE);
        bindClick(commentView, ITEM_COMMENT);
        bindClick(duiView, ITEM_DUI);
    }

    private void bindClick(View view, final int item) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are dropped.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * For example, 0 or -3 gives "" so no "0" is shown, and 12 gives "12".
     */
    private static String count(int count) {
        return count > 0 ? String.valueOf(count) : "";
    }

    /**
     * The selected state drives the view's look; the return is 1 for saved and 0 otherwise.
     */
    public int setSaveFlag(boolean saved) {
        saveView.setSelected(saved);
        return saved ? 1 : 0;
    }

    /**
     * Returns the count unchanged, even when the text was left blank.
     */
    public int setSaveCount(int count) {
        saveView.setText(count(count));
        return count;
    }

    public int setLikeFlag(boolean liked) {
        likeView.setSelected(liked);
        return liked ? 1 : 0;
    }

    public int setLikeCount(int count) {
        likeView.setText(count(count));
        return count;
    }

    public int setCommentsNum(int count) {
        commentView.setText(count(count));
        return count;
    }

    /**
     * Shows all states at once; returns the comment count shown.
     */
    public int bindState(boolean saveFlag, boolean likeFlag, boolean duiFlag, int saveCount, int likeCount,
                         int commentCount, int duiCount) {
        setSaveFlag(saveFlag);
        setSaveCount(saveCount);
        setLikeFlag(likeFlag);
        setLikeCount(likeCount);
        // The dui item has no setter of its own, so its state is set only here.
        duiView.setSelected(duiFlag);
        duiView.setText(count(duiCount));
        // The comment count is set last, and its value is what bindState returns.
        return setCommentsNum(commentCount);
    }

    public void setData(boolean saveFlag, boolean likeFlag, boolean duiFlag, int saveCount, int likeCount,
                        int commentCount, int duiCount) {
        // Same as bindState, with the returned comment count dropped.
        bindState(saveFlag, likeFlag, duiFlag, saveCount, likeCount, commentCount, duiCount);
    }
}
