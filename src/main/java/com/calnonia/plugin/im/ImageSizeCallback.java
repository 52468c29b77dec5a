/*
 * Receives a computed thumbnail width and height; the helper calls it only when both are positive.
 */
package com.calnonia.plugin.im;

public interface ImageSizeCallback {
    void onSizeResolved(int width, int height);
}
