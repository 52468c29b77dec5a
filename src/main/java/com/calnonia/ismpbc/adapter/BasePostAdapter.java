package com.calnonia.ismpbc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

import java.util.List;

/**
 * The base of the post lists (home posts, the friends' feed): one row per post, a listener told
 * of the actions on a row (action code, position in the data), and the height of the spacer
 * above the first post.
 */
public abstract class BasePostAdapter extends BaseQuickAdapter<AldeRioPostInfo, BaseViewHolder> {

    /** Told of an action on a post row: the subclass's action code and the post's position. */
    public interface OnPostActionListener {
        void onPostAction(int action, int position);

        default void onAction(int action, int position) {
            onPostAction(action, position);
        }
    }

    protected OnPostActionListener postActionListener;
    /** The same listener, under the name the home post list uses. */
    protected OnPostActionListener listener;
    /** The height of the spacer shown above the first post; 0 leaves it as laid out. */
    protected int headerHeight;

    public BasePostAdapter(int layoutResId, List<AldeRioPostInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AldeRioPostInfo item) {
    }

    public void setPostActionListener(OnPostActionListener postActionListener) {
        this.postActionListener = postActionListener;
        this.listener = postActionListener;
    }

    public void setListener(OnPostActionListener listener) {
        setPostActionListener(listener);
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }
}
