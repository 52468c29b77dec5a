/*
 * Blends two ARGB colours, channel by channel, at a fraction.
 */
package com.calnonia.util;

import android.graphics.Color;

/** The colours between two colours: 0 gives the start, 1 the end, values between blend. */
public class ColorGradient {

    private final int startColor;
    private final int endColor;

    public ColorGradient(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getColor(float fraction) {
        // Out-of-range fractions are clamped, so 1.5 acts as 1 and -0.2 as 0.
        float f = Math.max(0f, Math.min(1f, fraction));
        // The int cast truncates each channel: red from 0 to 255 at 0.5 gives 127.5, stored as
        // 127.
        return Color.argb(
                (int) (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * f),
                (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * f),
                (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * f),
                (int) (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * f));
    }
}
