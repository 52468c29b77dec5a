/*
 * Shows a group header row that expands and collapses a content area beneath it. Tapping the title
 * calls toggleExpand, which passes the opposite of the layout's current expanded state to
 * updateExpandState. That method moves the ExpandableLayout, swaps the arrow icon, shows or hides
 * the red dot and copies the state into chatGroup. The new state is written to ChatGroupManager's
 * cache only when the manager already holds a group with the same id. After
 * setNoClickAndAlwaysExtend(true), title taps are ignored.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.NoScrollListView;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.ChatGroup;
import com.calnonia.plugin.im.ChatGroupManager;

import net.cachapa.expandablelayout.ExpandableLayout;

public class CusGroupWithRelationsView extends LinearLayout {
    private ExpandableLayout expandableLayout;
    private ImageView arrowView;
    /**
     * Kept so ChatGroupManager.updateGroupCache has a context when the expand state is saved.
     */
    private Context context;
    private View titleView;
    private ChatGroup chatGroup;
    private CusRedPointView redPointView;
    /**
     * When true, title clicks do nothing, and updateExpandState keeps the layout expanded with the
     * up arrow whatever its arguments are.
     */
    private boolean alwaysExtend = false;

    public CusGroupWithRelationsView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public void setNoClickAndAlwaysExtend(boolean isNoClickAndAlwaysExtend) {
        this.alwaysExtend = isNoClickAndAlwaysExtend;
    }

    public void setOnExpandUpdateListener(ExpandableLayout.OnExpansionUpdateListener onExpansionUpdateListener) {
        expandableLayout.setOnExpansionUpdateListener(onExpansionUpdateListener);
    }

    /**
     * isAnimate is the target expanded state: true ends expanded with the up arrow and no red dot,
     * false ends collapsed with the down arrow and the red dot shown.
     */
    private void updateExpandState(boolean isAnimate, boolean isLocalUpdate) {
        if (alwaysExtend) {
            arrowView.setImageResource(R.drawable.group_plus_arrow_up);
            expandableLayout.expand(false);
        } else {
            // Toggles only when the current state differs from the target, so asking for the state
            // it already has leaves the layout still and only refreshes the icons and the stored
            // flag; isLocalUpdate goes straight to toggle as its argument.
            if (expandableLayout.isExpanded() != isAnimate) {
                expandableLayout.toggle(isLocalUpdate);
            }
            if (isAnimate) {
                redPointView.hidePoint();
                arrowView.setImageResource(R.drawable.group_plus_arrow_up);
            } else {
                redPointView.showPoint();
                arrowView.setImageResource(R.drawable.public_arrow_down);
            }
            // The flag is always set on the group object, but persisted only for groups the
            // manager already knows, so an unsaved group is never added to the cache here.
            if (chatGroup != null) {
                chatGroup.setExpand(isAnimate);
                // 已保存的群组才同步展开状态
                if (ChatGroupManager.getInstance().getGroup(chatGroup.getId()) != null) {
                    ChatGroupManager.getInstance().updateGroupCache(context, chatGroup);
                }
            }
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cus_group_with_relations_view, this);
        NoScrollListView listView = (NoScrollListView) findViewById(R.id.content_list_view);
        ImageView image = (ImageView) findViewById(R.id.image);
        TextView text = (TextView) findViewById(R.id.text);
        redPointView = (CusRedPointView) findViewById(R.id.itemNewNotiCount);
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout);
        arrowView = (ImageView) findViewById(R.id.arrow);
        titleView = findViewById(R.id.title);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alwaysExtend) {
                    return;
                } else {
                    toggleExpand();
                }
            }
        });
    }

    /**
     * Decides from the layout's own expanded state rather than a stored flag; both directions pass
     * true as isLocalUpdate.
     */
    private void toggleExpand() {
        if (expandableLayout.isExpanded()) {
            updateExpandState(false, true);
        } else {
            updateExpandState(true, true);
        }
    }

    public CusGroupWithRelationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CusGroupWithRelationsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
}
