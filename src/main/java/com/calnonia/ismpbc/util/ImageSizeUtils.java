package com.calnonia.ismpbc.util;

import android.graphics.BitmapFactory;

/**
 * Size of a local image file, read from its header without decoding the pixels.
 */
public class ImageSizeUtils {

    /**
     * Returns {width, height}; {0, 0} when the file is missing or no image.
     */
    public static int[] getImageSize(String path) {
        if (path == null) {
            return new int[]{0, 0};
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    public static int[] parse(String path) {
        return getImageSize(path);
    }
}
