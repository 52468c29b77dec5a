package com.calnonia.core.widget.view;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

/**
 * Panels (views laid over a screen, such as an input or selection panel) open in each screen,
 * keyed by the screen's instance index, so that back hides the newest panel of that screen.
 */
public class PanelManager {

    private static final SparseArray<ArrayList<View>> panels = new SparseArray<ArrayList<View>>();

    public static void register(int instanceIndex, View panel) {
        ArrayList<View> list = panels.get(instanceIndex);
        if (list == null) {
            list = new ArrayList<View>();
            panels.put(instanceIndex, list);
        }
        list.remove(panel);
        list.add(panel);
    }

    public static void unregister(int instanceIndex, View panel) {
        ArrayList<View> list = panels.get(instanceIndex);
        if (list != null) {
            list.remove(panel);
        }
    }

    /** Hides the newest visible panel of the screen; false when it has none. */
    public static boolean handleBack(int instanceIndex) {
        ArrayList<View> list = panels.get(instanceIndex);
        if (list == null) {
            return false;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            View panel = list.remove(i);
            if (panel.getVisibility() == View.VISIBLE && panel.isAttachedToWindow()) {
                panel.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }
}
