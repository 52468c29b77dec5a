package com.calnonia.util;

import android.content.Context;
import android.widget.ImageView;

/** Loads the pictures of group and best-message sets (through ImageLoader2, full urls). */
public class GroupStore {

    private static GroupStore instance;

    public static synchronized GroupStore getInstance() {
        if (instance == null) {
            instance = new GroupStore();
        }
        return instance;
    }

    public void loadImage(Context context, ImageView view, String path) {
        ImageLoader2.getInstance().loadImage(context, view, ImageUrlUtil.toFullUrl(path));
    }
}
