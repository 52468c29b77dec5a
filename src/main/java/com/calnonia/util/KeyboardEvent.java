package com.calnonia.util;

/** Posted on the EventBus when the soft keyboard opens (visible) or closes. */
public class KeyboardEvent {

    private final boolean visible;

    public KeyboardEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
