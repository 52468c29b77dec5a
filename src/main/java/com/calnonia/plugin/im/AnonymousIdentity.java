package com.calnonia.plugin.im;

/**
 * The anonymous name under which the user speaks in a group chat, while enabled: the name and
 * its colour index, sent with each message.
 */
public class AnonymousIdentity {

    private static AnonymousIdentity instance;
    private boolean enabled;
    private String name;
    private int nameColor;

    public static synchronized AnonymousIdentity getInstance() {
        if (instance == null) {
            instance = new AnonymousIdentity();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNameColor() {
        return nameColor;
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
    }
}
