/*
 * Keeps a working copy of the channel-list selection config and lets the user pick a relation
 * depth with the embedded depth selector. Each change is written back to
 * CurrentSelectedChannelListController, and after a short debounce an Intent is posted on the
 * EventBus so listeners can reload. depthSelector is looked up only in applyDepth, so applyDepth
 * must run before refreshDepth's siblings selectAllDepth, selectFollowing or setSelectionToFollow.
 * Tapping the view itself posts the right-drawer close action.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.CurrentSelectedChannelListController;

import org.greenrobot.eventbus.EventBus;

public class MainLeftDrawerView extends FrameLayout {
    /**
     * Filled by loadConfig with a copy from the controller; edits are pushed back explicitly
     * through updateConfig.
     */
    private CurrentSelectedChannelListController.SelectedChannelConfig selectedConfig = null;
    private CusPersonRelationDepthSelectorForLeftDrawer depthSelector;
    private View rootView;
    /**
     * One-shot flag: while set, the next selector change is applied even if the depth is
     * unchanged, and it is broadcast with no delay.
     */
    private boolean selectionToFollow = false;

    public MainLeftDrawerView(Context context) {
        super(context);
        initView();
    }

    public MainLeftDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainLeftDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Runs before inflation so selectedConfig is already set when the listener installed by
        // applyDepth reads it.
        loadConfig();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_left_drawer, this);
        rootView = findViewById(R.id.right_drawer_root);
    }

    private void updateDepth(int depth, long delayed) {
        int index = CusPersonRelationDepthSelectorForLeftDrawer.indexFromDepth(depth);
        depthSelector.postScrollToIndex(index, delayed, true);
    }

    /**
     * Passes -999 as requestInt, the sentinel for "leave the stored request and symbol alone and
     * just scroll to depth".
     */
    public void refreshDepth(int depth) {
        applyDepth(depth, -999, -999);
    }

    public void applyDepth(int depth, int requestInt, int symbol) {
        // With a real requestInt, the config is updated and pushed to the controller before the
        // selector is rewired.
        if (requestInt != -999) {
            selectedConfig.setRequestInt(requestInt);
            selectedConfig.setSymbol(symbol);
            CurrentSelectedChannelListController.getInstance().updateConfig(selectedConfig);
        }
        depthSelector = findViewById(R.id.depth_selector);
        // Picks the scroll target: refreshDepth(2) scrolls to the index for depth 2, while
        // applyDepth(2, 3, s) scrolls to the index for the stored request 3.
        final int initIndex = CusPersonRelationDepthSelectorForLeftDrawer.indexFromDepth(requestInt == -999 ? depth : selectedConfig.getRequestInt());
        depthSelector.scrollToIndex(initIndex);
        // Installs a new listener on every applyDepth call, replacing the previous one.
        depthSelector.setOnSeekTypeChangeListener(new CusPersonRelationDepthSelectorForLeftDrawer.OnSeekTypeChangeListener() {
            @Override
            public void onSeekTypeChanged(CusPersonRelationDepthSelectorForLeftDrawer.SeekType seekType) {
                int depth = CusPersonRelationDepthSelectorForLeftDrawer.depthOf(seekType);
                // Ignores a change to the depth already stored, unless a follow selection was
                // forced.
                if (depth == selectedConfig.getRequestInt() && !selectionToFollow) {
                    return;
                }
                int newSymbol = CusPersonRelationDepthSelectorForLeftDrawer.depthFlag(seekType);
                selectedConfig.setRequestInt(depth);
                selectedConfig.setSymbol(newSymbol);
                selectedConfig.setSeeAll(false);
                CurrentSelectedChannelListController.getInstance().updateConfig(selectedConfig);
                // Debounce: a pending broadcast is cancelled so that only the last of several
                // quick changes is sent, 500 ms after it, or at once when selectionToFollow is
                // set.
                removeCallbacks(depthChangeTask);
                postDelayed(depthChangeTask, selectionToFollow ? 0 : 500);
                // Cleared here so the forced behaviour applies to one change only.
                selectionToFollow = false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.calnonia.action.ACTION_RIGHT_DRAWER_CLOSE");
                EventBus.getDefault().post(intent);
            }
        });
    }

    /**
     * Reads selectedConfig when it runs, not when it is posted, so it sends the values from the
     * last change before the delay ran out.
     */
    private Runnable depthChangeTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent("com.calnonia.action.ACTION_MAIN_RMSG_LIST_RELATION_DEPTH_CHANGE");
            intent.putExtra("KEY_REQUEST_INT", selectedConfig.getRequestInt());
            intent.putExtra("KEY_REQUEST_SYMBOLE", selectedConfig.getSymbol());
            EventBus.getDefault().post(intent);
        }
    };

    /**
     * Replaces the copy but does not move the selector; call applyDepth or refreshDepth afterwards
     * to reflect it.
     */
    public void loadConfig() {
        selectedConfig = CurrentSelectedChannelListController.getInstance().copyConfig();
    }

    /**
     * Sets the flag so the change to depth 0 is broadcast at once, even if 0 is already stored.
     */
    public void selectAllDepth() {
        selectionToFollow = true;
        updateDepth(0, 0);
    }

    public void selectFollowing() {
        setSelectionToFollow(true);
    }

    /**
     * Scrolls to depth -1 whatever value is passed; the flag only controls how the resulting
     * change is handled.
     */
    public void setSelectionToFollow(boolean selectionToFollow) {
        this.selectionToFollow = selectionToFollow;
        updateDepth(-1, 0);
    }
}
