package com.calnonia.plugin.model;

/** One entry of a page's function menu: its title and what it does when chosen. */
public class FunItem {

    /** What an entry does; a plain ActionListener marks an entry that the page handles by title. */
    public interface ActionListener {
    }

    public interface ItemClickListener extends ActionListener {
        void onClick();
    }

    private final String title;
    private final ActionListener listener;

    public FunItem(String title, ActionListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public ActionListener getListener() {
        return listener;
    }

    /** Runs the entry's click action, if it has one. */
    public void perform() {
        if (listener instanceof ItemClickListener) {
            ((ItemClickListener) listener).onClick();
        }
    }
}
