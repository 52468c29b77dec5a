package app.share;

import android.graphics.drawable.Drawable;

/** One entry of a share panel: the target's name (its title) and icon. */
public class ShareItem {

    private String name;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The panel shows the title as the entry's name. */
    public void setTitle(String title) {
        this.name = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
