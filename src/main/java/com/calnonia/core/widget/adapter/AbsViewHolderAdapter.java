/*
 * Base list adapter whose rows hold a SwipeLayout that swipes open to reveal a bottom view.
 * generateView gives each new row a holder with its own swipe listener, and fillValues binds data
 * and reattaches that listener on every bind. The listeners share the adapter's state: the row
 * being swiped, open/close flags, and the key of the open row, which is used to reopen that row
 * when it is bound again. While a row is open, a TouchBlockableRelativeLayout can swallow touches
 * outside the revealed view and close the row on a down event. Subclasses supply the layout, the
 * binding code and optionally a key per item.
 */
package com.calnonia.core.widget.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;

import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.widget.view.TouchBlockableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import app.res.IdRes;

/**
 *　通常只滑动SurfaceView的左右滑动Adapter
 */
public abstract class AbsViewHolderAdapter<ItemDataType> extends AbsBaseAdapter<ItemDataType> implements Filterable {

    /**
     * The row last moved by a swipe, set in onUpdate and read by closeSwipeLayout and the
     * touch-block listener.
     */
    private SwipeLayout curSwipeLayout;
    public int position;
    /**
     * Set by the swipe callbacks; onHandRelease reads onClose to decide whether to block touches.
     */
    private boolean onOpen = false;
    private boolean onClose = false;
    private TouchBlockableRelativeLayout swipeAssistLayout;
    /**
     * Key of the open row, set in onOpen and cleared on close or once that row is reopened during
     * binding.
     */
    private Object swipeLayoutOpenPositionKeyId = null;

    public AbsViewHolderAdapter(Context context) {
        super(context);
    }

    /**
     * Uses raw screen coordinates and an inclusive box. Example: a view at (100,200) sized 50x40
     * contains raw (150,240) but not (151,240).
     */
    public static boolean isMotionEventInBounds(MotionEvent event, View view) {
        int top = (int) event.getRawX();
        int bottom = (int) event.getRawY();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (top >= location[0] && top <= location[0] + view.getWidth() && bottom >= location[1] && bottom <= location[1] + view.getHeight())
            return true;
        else
            return false;
    }

    private void performAdapterViewItemClick(SwipeLayout layout) {
        if (layout == null)
            return;
        // Only a closed row passes the click on; a click on an open row does nothing here.
        if (layout.getOpenStatus() != SwipeLayout.Status.Close)
            return;
        ViewParent p = layout.getParent();
        while (p != null && !(p instanceof AdapterView))
            p = p.getParent();
        if (p == null)
            return;

        AdapterView adapterView = (AdapterView) p;
        int position = adapterView.getPositionForView(layout);
        if (position != AdapterView.INVALID_POSITION) {
            // getChildAt takes a visible index, so the adapter position minus the first visible
            // position gives the child.
            adapterView.performItemClick(adapterView.getChildAt(position - adapterView.getFirstVisiblePosition()), position, adapterView.getAdapter().getItemId(position));
        }
    }

    public void closeSwipeLayout(boolean fromUser) {
        if (curSwipeLayout == null)
            return;
        curSwipeLayout.close(fromUser);
    }

    protected void defreezeTouch() {
        if (swipeAssistLayout == null)
            return;
        swipeAssistLayout.setTouchBlocked(false);
    }

    @Override
    public void fillValues(int position, View convertView) {
        ItemDataType item = getItem(position);
        // A null item skips the row unless a subclass allows null data.
        if (item == null && !allowNullData())
            return;
        this.position = position;
        BaseViewHodler viewHodler = BaseViewHodler.get(convertView, null, getLayoutId(), position);
        onSetCurSwipeLayout(viewHodler, item);
        convert(viewHodler, item);
    }

    protected void freezeTouch() {
        if (swipeAssistLayout == null)
            return;
        swipeAssistLayout.setTouchBlocked(true);
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        BaseViewHodler viewHodler = BaseViewHodler.get(null, parent, getLayoutId(), position);
        viewHodler.setListener(new MySwipeListener());
        return viewHodler.getConvertView();
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return IdRes.swipe_layout;
    }

    protected void onSetCurSwipeLayout(BaseViewHodler viewHodler, ItemDataType item) {
        final SwipeLayout swipeLayout = (SwipeLayout) viewHodler.getView(IdRes.swipe_layout);
        if (swipeLayout == null)
            return;

        // Each bind clears the open/close flags and unblocks touches.
        resetSwipeLayoutState();

        if (swipeLayout.getParent() != null && !(swipeLayout.getParent() instanceof AdapterView)) {
            swipeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAdapterViewItemClick(swipeLayout);
                }
            });
        }
        swipeLayout.setClickToClose(true);
        // Removing the listener before adding it keeps one registration on a recycled row.
        swipeLayout.removeSwipeListener(viewHodler.getListener());
        swipeLayout.addSwipeListener(viewHodler.getListener());

        viewHodler.getListener().rawId = getItemKeyObject(viewHodler, item);
        if (swipeLayoutOpenPositionKeyId != null) {
            // Keys are compared by identity, so getItemKeyObject must return the same instance
            // across binds. With the default null key, onOpen stores null and no row is reopened.
            if (viewHodler.getListener().rawId == swipeLayoutOpenPositionKeyId) {
                swipeLayoutOpenPositionKeyId = null;
                swipeLayout.open(true, false);
            }
        }
    }

    public void resetSwipeLayoutState() {
        onClose = true;
        onOpen = false;
        defreezeTouch();
    }

    public void setTouchBlockableView(TouchBlockableRelativeLayout touchBlockableView) {
        this.swipeAssistLayout = touchBlockableView;
        // Touches are consumed only while a swiped row exists and the touch falls outside its
        // bottom view; a down event there also closes the row.
        swipeAssistLayout.setBlockedTouchEventListener(new TouchBlockableRelativeLayout.BlockedTouchEventListener() {
            @Override
            public boolean blockedTouchEvent(MotionEvent event) {
                if (curSwipeLayout != null) {
                    if (!isMotionEventInBounds(event, curSwipeLayout.getCurrentBottomView())) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            curSwipeLayout.close(true, true);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    protected boolean allowNullData() {
        return false;
    }

    public abstract void convert(BaseViewHodler viewHodler, ItemDataType item);

    protected Object getItemKeyObject(BaseViewHodler viewHodler, ItemDataType item) {
        return null;
    }

    public abstract int getLayoutId();

    @Override
    public Filter getFilter() {
        // performFiltering returns the adapter's current data and its size as the result;
        // publishResults then stores that list back.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<ItemDataType> values = new ArrayList<ItemDataType>();
                filterResults.values = getData();
                filterResults.count = getData() == null ? 0 : getData().size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<ItemDataType> list = (ArrayList<ItemDataType>) results.values;
                if (list == null)
                    list = new ArrayList<>();

                setData(list);

                // An empty result invalidates the data set instead of just notifying a change.
                if (list.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * One instance per generated row; rawId holds the key of the item currently bound to that row.
     */
    class MySwipeListener implements SwipeLayout.SwipeListener {
        Object rawId;

        @Override
        public void onClose(SwipeLayout layout) {
            onClose = true;
            onOpen = false;
            curSwipeLayout.getSurfaceView().setEnabled(true);
            defreezeTouch();
            swipeLayoutOpenPositionKeyId = null;
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            // On release, touches are blocked unless the row has finished closing.
            if (onClose) {
                defreezeTouch();
            } else {
                freezeTouch();
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            onOpen = true;
            onClose = false;
            swipeLayoutOpenPositionKeyId = rawId;
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
            onOpen = false;
            onClose = false;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            onClose = false;
            onOpen = false;
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            // Marks this row as the current one and disables its surface while it moves; onClose
            // turns the surface back on.
            curSwipeLayout = layout;
            curSwipeLayout.getSurfaceView().setEnabled(false);
        }
    }// end MySwipeListener
}
