package com.calnonia.core.widget.view;

import android.app.Dialog;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * The popups (popup windows and dialogs) open in the app, newest last, so that back closes the
 * newest one first. Popups register when shown; closed ones are forgotten on the way.
 */
public class PopupManager {

    private static final ArrayList<Object> popups = new ArrayList<Object>();

    public static void register(PopupWindow popup) {
        popups.remove(popup);
        popups.add(popup);
    }

    public static void register(Dialog dialog) {
        popups.remove(dialog);
        popups.add(dialog);
    }

    public static void unregister(Object popup) {
        popups.remove(popup);
    }

    private static boolean isShowing(Object popup) {
        if (popup instanceof PopupWindow) {
            return ((PopupWindow) popup).isShowing();
        }
        return popup instanceof Dialog && ((Dialog) popup).isShowing();
    }

    /** Closes the newest popup still showing; false when none is. */
    public static boolean dismissTop() {
        for (int i = popups.size() - 1; i >= 0; i--) {
            Object popup = popups.remove(i);
            if (isShowing(popup)) {
                if (popup instanceof PopupWindow) {
                    ((PopupWindow) popup).dismiss();
                } else {
                    ((Dialog) popup).dismiss();
                }
                return true;
            }
        }
        return false;
    }
}
