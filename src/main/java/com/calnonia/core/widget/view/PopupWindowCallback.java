package com.calnonia.core.widget.view;

/**
 * Told by CusPopupWindowRootRelativeLayout about a tap, or about a long press with its screen
 * point (for placing a popup menu there).
 */
public abstract class PopupWindowCallback {

    public void onClick() {
    }

    public void onLongClick(int x, int y) {
    }
}
