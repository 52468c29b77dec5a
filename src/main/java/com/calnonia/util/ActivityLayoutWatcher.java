/*
 * Attaches a ViewLayoutListener to the root view of each new activity, taken from the
 * KeyboardDetector, and detaches it when that activity is destroyed. A map keyed by activity class
 * name is the only link between the create and destroy calls. The watcher passes itself to each
 * listener. When an activity that has a stored listener is destroyed while keyboardVisible is set,
 * a closed-keyboard event is posted on the default EventBus.
 */
package com.calnonia.util;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class ActivityLayoutWatcher implements Application.ActivityLifecycleCallbacks {
	final KeyboardDetector keyboardDetector;
	boolean keyboardVisible;
	/**
	 * The map is keyed by class name, so a second live instance of the same activity class
	 * overwrites the first entry, and destroying either one removes it.
	 */
	private Map<String, ViewTreeObserver.OnGlobalLayoutListener> listeners;

	ActivityLayoutWatcher(KeyboardDetector keyboardDetector) {
		this.keyboardDetector = keyboardDetector;
		this.keyboardVisible = false;
		this.listeners = new HashMap<String, ViewTreeObserver.OnGlobalLayoutListener>();
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		try {
			final View decorView = keyboardDetector.getRootView(activity);
			if (decorView == null) {
				return;
			}
			ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewLayoutListener(this, activity, decorView);
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			listeners.put(activity.getClass().getName(),layoutListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityDestroyed(Activity activity) {
		try {

			ViewTreeObserver.OnGlobalLayoutListener layoutListener = listeners.get(activity.getClass().getName());
			if (layoutListener != null) {
				if (keyboardVisible) {
					// Tells subscribers the keyboard is closed, because this activity's listener
					// is removed below and will report nothing further.
					EventBus.getDefault().post(new KeyboardEvent(!keyboardVisible));
				}
				View view = keyboardDetector.getRootView(activity);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
				}
				listeners.remove(activity.getClass().getName());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

}
