/*
 * Inflates a FixedSwipeBackLayout for an activity and attaches it to that activity.
 * createSwipeLayout must run before attachToActivity, which dereferences the layout; until then
 * findViewById returns null. The listener calls SessionHelper.exit on the first edge touch, before
 * the swipe finishes.
 */
package com.calnonia.core.widget.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import app.res.LayoutIds;
import helper.SessionHelper;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackDelegate {
	private Activity activity;
    private FixedSwipeBackLayout swipeLayout;
    public SwipeBackDelegate(Activity activity) {
    	this.activity = activity;
    }
	public View findViewById(int id) {
		return (swipeLayout != null) ? swipeLayout.findViewById(id) : null;
	}
    public FixedSwipeBackLayout getSwipeLayout() {
    	return swipeLayout;
    }
    public void createSwipeLayout() {
        // Inflating with a null root means the inflater applies no layout params from the XML
        // root.
        swipeLayout = (FixedSwipeBackLayout)LayoutInflater.from(activity).inflate(LayoutIds.fixed_swipebacklayout, null);
        swipeLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            
            @Override
            public void onEdgeTouch(int edgeFlag) {
            	SessionHelper.exit(activity);
            }
            
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }
            
            @Override
            public void onScrollOverThreshold() {
            }
        });
    }
    public void attachToActivity() {
        swipeLayout.attachToActivity(activity);
    }
}
