package com.calnonia.plugin.im;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * The message list of a chat page: each row's view comes from the presenter (its layout by
 * message kind), held in a frame so that recycled rows hand their view back to it.
 */
public abstract class IMNewAdapter extends BaseQuickAdapter<IMForDisplay, BaseViewHolder> {

    protected final BaseActivity activity;
    protected final RecyclerView recyclerView;
    private final ChatListPresenter presenter;
    private FaceChatListCommentBoardView commentBoard;

    public IMNewAdapter(BaseActivity activity, ArrayList<IMForDisplay> items, RecyclerView recyclerView) {
        super(items);
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.presenter = createPresenter(activity);
        if (recyclerView != null) {
            bindToRecyclerView(recyclerView);
        }
    }

    public abstract ChatListPresenter createPresenter(Activity activity);

    public ChatListPresenter getPresenter() {
        return presenter;
    }

    public ChatListPresenter getItemHelper() {
        return presenter;
    }

    public void setCommentBoard(FaceChatListCommentBoardView commentBoard) {
        this.commentBoard = commentBoard;
    }

    public FaceChatListCommentBoardView getCommentBoard() {
        return commentBoard;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return presenter.getLayoutIndex(getData().get(position));
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return createBaseViewHolder(frame);
    }

    @Override
    protected void convert(BaseViewHolder helper, IMForDisplay item) {
        int position = helper.getAdapterPosition() - getHeaderLayoutCount();
        IM previous = position > 0 && position - 1 < getData().size() ? getData().get(position - 1) : null;
        FrameLayout frame = (FrameLayout) helper.itemView;
        View old = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
        // The row is the presenter's own view (made on the first bind, reused after), kept in the frame.
        View view = presenter.getItemView(position, old, frame, item, previous, null);
        if (view != old) {
            frame.removeAllViews();
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.addView(view);
            }
        }
    }

    /** Rows with headers and footers. */
    public int getTotalCount() {
        return getItemCount();
    }

    public int getLastPosition() {
        return Math.max(0, getItemCount() - 1);
    }

    /** The data index of the message with this server id, or -1. */
    public int indexOfIm(long imId) {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getImId() == imId) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEditMode() {
        return presenter.isEditMode();
    }

    /** In edit mode the rows show check boxes for picking messages. */
    public void setEditMode(boolean editMode) {
        presenter.setEditMode(editMode);
    }

    /** The linked ("lianyi") chat settings of the list: its two accounts, on or off. */
    public LianyiConfig getLianyiConfig() {
        return new LianyiConfig();
    }

    public class LianyiConfig {
        public void setEnabled(boolean enabled) {
            presenter.setRoomMatchEnabledMode(enabled);
        }

        /** The other side's account and mine in the linked chat. */
        public void setAccounts(long targetId, long myId) {
            presenter.setSrcRoomIds(targetId, myId);
        }
    }
}
