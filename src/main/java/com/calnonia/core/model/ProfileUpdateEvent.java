package com.calnonia.core.model;

/**
 * Posted on the EventBus when the user's own profile (logo, name, tags, ...) changed; type says
 * which part, action what was done with it.
 */
public class ProfileUpdateEvent {

    private int type;
    private int action;
    private boolean logoChanged;

    public ProfileUpdateEvent() {
    }

    public ProfileUpdateEvent(int type) {
        this.type = type;
    }

    /** An update of the logo (true) or of the other parts. */
    public ProfileUpdateEvent(boolean logoChanged) {
        this.logoChanged = logoChanged;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCode() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isLogoChanged() {
        return logoChanged;
    }
}
