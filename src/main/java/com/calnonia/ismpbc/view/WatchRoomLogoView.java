/*
 * Round logo view that can be resized and loaded in one call; setup and setImageUrl only forward
 * to init and setLogo.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Round logo of a room at a given size.
 */
public class WatchRoomLogoView extends CircularLogoImage {

    public WatchRoomLogoView(Context context) {
        super(context);
    }

    public WatchRoomLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sizes the view and shows the logo url.
    public void init(int width, int height, String url) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before it is added to a parent the view has no layout params, so plain ones are created;
        // otherwise the existing ones are edited and set again so the new size is applied.
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
        setLogo(url);
    }

    public void setup(int width, int height, String url) {
        init(width, height, url);
    }

    public void setLogo(String url) {
        loadLogo(getContext(), url, STYLE_PLAIN);
    }

    public void setImageUrl(String url) {
        setLogo(url);
    }
}
