/*
 * Tracks every open activity in push order, oldest at index 0 and newest last, behind one shared
 * instance. push and pop keep the list in step with activity lifecycles and report each change to
 * ActivityRecorder (previous top paused, popped class removed, new top resumed) while attaching or
 * detaching ImageLoader2. Lookups match getClass().getName() exactly, except isOnlyOne, which also
 * counts subclasses. The finish methods only call finish(); entries leave the list solely through
 * pop, so a finishing activity can still be found until then.
 */
package com.calnonia.core.controller;

import android.app.Activity;

import com.calnonia.util.ImageLoader2;
import recorder.ActivityRecorder;
import com.calnonia.util.ToastUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity堆栈管理，新开启一个Activity就把其按序压入堆栈
 */
public class ActivityStack {
    /**
     * Ordered oldest to newest; the last element is treated as the top. As a LinkedList, each
     * get(i) walks the nodes.
     */
    private List<Activity> activities = new LinkedList<Activity>();

    private ActivityStack() {
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so the instance is built
     * lazily and exactly once without locking.
     */
    private static class SingletonHolder {
        private static ActivityStack INSTANCE = new ActivityStack();
    }

    public static ActivityStack getInstance() {
        return ActivityStack.SingletonHolder.INSTANCE;
    }

    /**
     * The current top is reported paused before the new entry is added, so the recorder sees the
     * old screen leave before the new one starts.
     */
    public void push(Activity act) {
        if (!activities.isEmpty()) {
            ActivityRecorder.getInstance().onPaused(activities.get(activities.size() - 1).getClass().getName());
        }
        activities.add(act);
        ToastUtil.debug("ActivityStack", act.getClass().getName() + " ---START---");
        ImageLoader2.getInstance().attach(act);
    }

    /**
     * Scans from the top down, finishing each entry until the newest instance of clsName is
     * reached, then returns true; the target stays open. With [A, B, C, D] and clsName B, D and C
     * are finished. The loop stops above index 0, so if the only match is the bottom entry,
     * everything above it is finished and false is returned.
     */
    public boolean finishAbove(String clsName) {
        if (findActivity(clsName) != null)
            for (int i = activities.size() - 1; i > 0; i--) {
                if (activities.get(i).getClass().getName().equals(clsName)) {
                    return true;
                }
                activities.get(i).finish();
            }
        return false;
    }

    /**
     * Same walk as finishAbove, but the match is finished too: with [A, B, C] and clsName B, C and
     * then B get finish() and true is returned.
     */
    public boolean finishTo(String clsName) {
        if (findActivity(clsName) != null)
            for (int i = activities.size() - 1; i > 0; i--) {
                if (activities.get(i).getClass().getName().equals(clsName)) {
                    activities.get(i).finish();
                    return true;
                }
                activities.get(i).finish();
            }
        return false;
    }

    /**
     * An exception from one finish() ends the loop and is printed, leaving the remaining
     * activities open.
     */
    public void finishAll() {
        try
        {
            for (Activity act : activities) {
                if (act != null) {
                    act.finish();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans from index 0, so with several instances of the class the oldest is returned.
     */
    public Activity findActivity(String clsName) {
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        for (int i = 0; i < activities.size(); i++) {
            Activity act = activities.get(i);
            if (act.getClass().getName().equals(clsName)) {
                return act;
            }
        }
        return null;
    }

    /**
     * Searches for clsName only below the oldest entry of class before. With [A, B, C], clsName A
     * and before C, the cut is index 2 and A is found. If before is absent, index stays 0 and the
     * result is null.
     */
    public Activity findActivityBefore(String clsName, String before) {
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        int index = 0;
        for (int i = 0; i < activities.size(); i++) {
            Activity act = activities.get(i);
            if (act.getClass().getName().equals(before)) {
                index = i;
                break;
            }
        }
        for (int i = 0; i < index; i++) {
            Activity act = activities.get(i);
            if (act.getClass().getName().equals(clsName)) {
                return act;
            }
        }
        return null;
    }

    /**
     * Compares references, so only this exact instance matches.
     */
    public int indexOfActivity(Activity act) {
        if (activities == null || activities.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < activities.size(); i++) {
            Activity $act = activities.get(i);
            if ($act == act) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the newest entry that is not finishing; the bottom entry is returned even if it is
     * finishing.
     */
    public Activity top() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }

        try {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (i == 0 || !activities.get(i).isFinishing()) {
                    return activities.get(i);
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns the internal list itself, so callers' changes alter the stack.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    // 判定当前是否包含该Activity实例
    public boolean containsActivity(String clsName) {
        if (activities == null || activities.isEmpty()) {
            return false;
        }
        for (int i = 0; i < activities.size(); i++) {
            Activity act = activities.get(i);
            if (act.getClass().getName().equals(clsName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Judge is only one Activity for this type
     *
     * @return false if more than one Activity of this type is in the stack,
     * otherwise true
     */
    public boolean isOnlyOne(Class<?> actType) {
        synchronized (activities) {
            int count = 0;
            for (int i = 0; i < activities.size(); i++) {
                Activity act = activities.get(i);
                // isAssignableFrom lets subclasses of actType count; the scan stops at the second
                // match.
                boolean isRunning = actType.isAssignableFrom(act.getClass());
                if (isRunning && ++count >= 2) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The removed class is reported first, then the entry is dropped, so the element now last is
     * the one reported as resumed.
     */
    public void pop(Activity act) {
        ActivityRecorder.getInstance().onRemoved(act.getClass().getName());
        activities.remove(act);
        if (!activities.isEmpty()) {
            ActivityRecorder.getInstance().onResumed(activities.get(activities.size() - 1).getClass().getName());
        }
        ToastUtil.debug("ActivityStack", act.getClass().getName() + " ---END---");
        ImageLoader2.getInstance().detach(act);
    }

    /** The open screen of the class name, or null. */
    public Activity getActivity(String clsName) {
        return findActivity(clsName);
    }

    public boolean hasActivity(String clsName) {
        return containsActivity(clsName);
    }
}
