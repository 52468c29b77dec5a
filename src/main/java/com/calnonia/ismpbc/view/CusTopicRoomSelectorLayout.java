package com.calnonia.ismpbc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.calnonia.core.widget.view.CenterLayoutManager;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.SpaceItemDecoration;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.DragSwipeCallback;
import com.calnonia.imcache.helper.TopicRoomController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.TopicRoom;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Room selector. The default room (id 0) is shown on its own in mainRoomView, and the other rooms
 * appear in a horizontal draggable list. Starting a drag on a list item deletes that room.
 */
public class CusTopicRoomSelectorLayout extends LinearLayout {
    private long groupId;
    private long curTopicId;
    private RecyclerView recyclerView;
    private TopicRoomAdapter adapter;
    private View deleteFrame;
    private View deleteIcon;
    private ImageView deleteImg;
    private TextView deleteText;
    private float animFraction = 0f;
    private boolean expanded = false;
    private boolean collapsed = false;
    private ValueAnimator animator;
    private View mainRoomView;
    private CusRedPointView unreadCountView;
    private TextView roomNameView;

    /**
     * The adapter is built on this same list instance, so any change to it must be followed by an
     * adapter notify.
     */
    private ArrayList<TopicRoom> rooms = new ArrayList<TopicRoom>();
    /**
     * Holds data that arrives while a drag is in progress. It is applied after the drag ends.
     */
    private ArrayList<TopicRoom> pendingRooms = new ArrayList<TopicRoom>();

    private DragSwipeCallback dragHelper;
    private ItemTouchHelper itemTouchHelper;
    private TopicRoom defaultRoom;
    private OnTopicRoomEventListener listener;

    private boolean dragging = false;
    private long lastActionTime;

    public CusTopicRoomSelectorLayout(Context context, long groupId) {
        super(context);
        this.groupId = groupId;
        initViews();
    }

    public interface OnTopicRoomEventListener {
        void onRoomSelected(TopicRoom topicRoom);

        void onRoomDeleted(TopicRoom topicRoom);
    }

    private void markActionTime() {
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Taps and new drags are ignored for 500 ms after a drag starts or ends. This keeps the touch
     * that ended a drag from also selecting a room.
     */
    private boolean isActionAllowed() {
        return System.currentTimeMillis() - lastActionTime >= 500;
    }

    private class TopicRoomAdapter extends BaseItemDraggableAdapter<TopicRoom, BaseViewHolder> {

        public TopicRoomAdapter(List<TopicRoom> data) {
            super(R.layout.item_topic_room_selector, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final TopicRoom room) {
            View root = helper.getView(R.id.topic_room_root);
            final TextView name = (TextView) helper.getView(R.id.topic_room_name);
            name.setText(room.getContent());
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isActionAllowed()) {
                        return;
                    }
                    selectRoom(room);
                }
            });
            // Every property is set in both branches because list holders are reused. The selected
            // room is 29dp tall with white bold text, and the others are 33dp.
            if (room.getId() == curTopicId) {
                root.getLayoutParams().height = ScreenUtil.dp2px(CusTopicRoomSelectorLayout.this.getContext(), 29);
                root.requestLayout();
                root.setBackgroundResource(R.drawable.cus_round_colorful_1000dp_reverse_color_alpha_p_60);
                root.setPadding(0, 0, 0, 0);
                name.setTextColor(0xffffffff);
                name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else {
                root.getLayoutParams().height = ScreenUtil.dp2px(CusTopicRoomSelectorLayout.this.getContext(), 33);
                root.requestLayout();
                root.setBackgroundResource(R.drawable.round_rect_shadow_bg_33dp);
                name.setTextColor(CusTopicRoomSelectorLayout.this.getContext().getResources().getColor(R.color.public_txt_color_555555));
                name.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
            CusRedPointView countView = helper.getView(R.id.topic_room_unread_count);
            countView.showCount(room.getUnreadImCount(), CusRedPointView.MODE_POINT);
        }
    }

    /**
     * true expands the delete frame (hovering over it) and false collapses it. A repeat request in
     * the same direction is ignored.
     */
    private void animateDeleteFrame(final boolean deleteFrontAnimation) {
        if (expanded && deleteFrontAnimation) {
            return;
        } else if (collapsed && !deleteFrontAnimation) {
            return;
        }
        // Listeners are removed before end(), so the jump to the old target value cannot overwrite
        // animFraction.
        if (animator != null && (collapsed || expanded)) {
            animator.removeAllUpdateListeners();
            animator.end();
        }
        if (deleteFrontAnimation) {
            expanded = true;
            collapsed = false;
        } else {
            expanded = false;
            collapsed = true;
        }
        final float offset = ScreenUtil.dp2px(getContext(), 5.5f);
        deleteFrame.setPivotX(deleteFrame.getWidth() / 2f);
        deleteFrame.setPivotY(deleteFrame.getHeight() / 2f);
        // Starts from the current fraction, so a reversal continues from where the animation
        // stopped. Duration scales with the distance left: expanding from 0.4 takes 0.6 × 200 =
        // 120 ms.
        animator = ValueAnimator.ofFloat(animFraction, deleteFrontAnimation ? 1f : 0f);
        animator.setDuration((long) (Math.abs((deleteFrontAnimation ? 1f : 0f) - animFraction) * 200));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                animFraction = fraction;
                // The icon rises by up to 5.5dp, and the image scales from 0.5 to 1.
                deleteIcon.setTranslationY(-offset * fraction);
                deleteImg.setScaleX(0.5f + 0.5f * fraction);
                deleteImg.setScaleY(0.5f + 0.5f * fraction);
                // The text fades in only over the last 30%. For example, a fraction of 0.85 gives
                // an alpha of 0.5.
                if (fraction >= 0.7f) {
                    float fraction2 = (fraction - 0.7f) / 0.3f;
                    deleteText.setAlpha(fraction2);
                } else {
                    deleteText.setAlpha(0f);
                }
            }
        });
        animator.start();
    }

    /**
     * Ends a drag. Data that arrived during the drag is applied 200 ms later. If the pending list
     * is empty, nothing is reloaded.
     */
    private void hideDeleteFrame() {
        deleteFrame.setVisibility(View.INVISIBLE);
        dragging = false;
        if (!pendingRooms.isEmpty()) {
            postDelayed(reloadRunnable, 200);
        }
    }

    /**
     * Swaps in the pending data and pulls out the default room. It does not call refreshSelection.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            rooms.clear();
            rooms.addAll(pendingRooms);
            removeDefaultRoom();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Only the first room with id 0 is taken out. If none is found, defaultRoom keeps its previous
     * value.
     */
    private void removeDefaultRoom() {
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getId() == 0) {
                defaultRoom = rooms.remove(i);
                break;
            }
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_topic_room_selector, this);
        // Lets children such as the rising delete icon draw outside their own bounds.
        setClipChildren(false);

        recyclerView = (RecyclerView) findViewById(R.id.topic_room_recycler_view);

        unreadCountView = findViewById(R.id.main_topic_room_unread_count);
        roomNameView = findViewById(R.id.main_topic_room_name);
        deleteFrame = findViewById(R.id.topic_delete_frame);
        deleteIcon = findViewById(R.id.topic_delete_icon);
        deleteImg = findViewById(R.id.topic_delete_img);
        deleteText = findViewById(R.id.topic_delete_text);
        mainRoomView = findViewById(R.id.main_topic_room);
        mainRoomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isActionAllowed()) {
                    return;
                }
                if (defaultRoom != null) {
                    selectRoom(defaultRoom);
                }
            }
        });
        adapter = new TopicRoomAdapter(rooms);
        CenterLayoutManager manager = new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dp2px(getContext(), 4), 0));
        dragHelper = new DragSwipeCallback(adapter);
        dragHelper.setListener(new DragSwipeCallback.DragListener() {

            @Override
            public void onDragStarted(int position) {
                // Starting a drag removes the room at once. onRoomDeleted fires 300 ms later, and
                // only if a listener is set at drag start.
                final TopicRoom deledRoom = rooms.remove(position);
                adapter.notifyItemRemoved(position);
                markActionTime();
                if (listener != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRoomDeleted(deledRoom);
                        }
                    }, 300);
                }
            }

            @Override
            public void onDragFinished() {
                hideDeleteFrame();
            }

            @Override
            public void onHoverChanged(boolean isHover) {
                animateDeleteFrame(isHover);
            }
        });
        itemTouchHelper = new ItemTouchHelper(dragHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.enableDragItem(itemTouchHelper, R.id.topic_room_root, true);
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                if (!isActionAllowed()) {
                    return;
                }
                deleteFrame.setVisibility(View.VISIBLE);
                itemTouchHelper.startDrag(viewHolder);
                dragHelper.setHoverEnabled(true);
                dragging = true;
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // Builds a comma-separated list of the remaining ids in display order, skipping id
                // 0. For example, rooms 5 and 9 give "5,9" once the trailing comma is dropped.
                String ids = "";
                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).getId() != 0) {
                        ids += (rooms.get(i).getId() + ",");
                    }
                }
                ids = StringUtil.removeLastChar(ids);
                AldeRioApi.updateTopicRoomSort(groupId, ids, null);
                markActionTime();
            }
        });
        // At this point defaultRoom is still null, so this returns without effect.
        refreshSelection();
    }

    /**
     * Does nothing until a default room has arrived through setData. A curTopicId of 0 means the
     * default room is selected. If the selected room is in the list, the list scrolls to it.
     */
    public void refreshSelection() {
        if (defaultRoom == null || adapter == null || recyclerView == null) {
            return;
        }
        if (curTopicId == 0) {
            mainRoomView.getLayoutParams().height = ScreenUtil.dp2px(getContext(), 29);
            mainRoomView.requestLayout();
            mainRoomView.setBackgroundResource(R.drawable.cus_round_colorful_1000dp_reverse_color_alpha_p_60);
            mainRoomView.setPadding(0, 0, 0, 0);
            roomNameView.setTextColor(0xffffffff);
            roomNameView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            mainRoomView.getLayoutParams().height = ScreenUtil.dp2px(getContext(), 33);
            mainRoomView.requestLayout();
            mainRoomView.setBackgroundResource(R.drawable.round_rect_shadow_bg_33dp);
            roomNameView.setTextColor(getContext().getResources().getColor(R.color.public_txt_color_555555));
            roomNameView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        unreadCountView.showCount(defaultRoom.getUnreadImCount(), CusRedPointView.MODE_POINT);
        adapter.notifyDataSetChanged();
        if (curTopicId > 0) {
            int selIndex = -1;
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).getId() == curTopicId) {
                    selIndex = i;
                    break;
                }
            }
            if (selIndex >= 0) {
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, selIndex);
            }
        }
    }

    public long getCurTopicId() {
        return curTopicId;
    }

    /**
     * Does not refresh the display by itself. refreshSelection or setData must follow.
     */
    public void setCurTopicId(long curTopicId) {
        this.curTopicId = curTopicId;
    }

    /**
     * Cancels any scheduled reload so that the latest data wins. During a drag the data is only
     * stored for later. A null list outside a drag empties the list.
     */
    public void setData(ArrayList<TopicRoom> rooms) {
        removeCallbacks(reloadRunnable);
        pendingRooms.clear();
        if (dragging) {
            if (rooms != null) {
                pendingRooms.addAll(rooms);
            }
            return;
        }
        this.rooms.clear();
        if (rooms != null) {
            this.rooms.addAll(rooms);
            removeDefaultRoom();
        }
        refreshSelection();
    }

    public void setOnTopciRoomEventListener(OnTopicRoomEventListener listener) {
        this.listener = listener;
    }

    /**
     * An id of 0 selects the default room. An id that is not found changes nothing.
     */
    public void selectRoomById(long topicId) {
        TopicRoom room = null;
        if (topicId != 0) {
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).getId() == topicId) {
                    room = rooms.get(i);
                    break;
                }
            }
        } else {
            room = defaultRoom;
        }
        selectRoom(room);
    }

    /**
     * The previous room is unwatched before the new one is watched. This also happens when the
     * same room is selected again.
     */
    public void selectRoom(TopicRoom topicRoom) {
        if (topicRoom == null) {
            return;
        }
        TopicRoomController.getInstance().unwatchRoom(groupId, this.curTopicId, false);
        curTopicId = topicRoom.getId();
        TopicRoomController.getInstance().watchRoom(groupId, this.curTopicId, false);
        refreshSelection();
        if (listener != null) {
            listener.onRoomSelected(topicRoom);
        }
    }
}
