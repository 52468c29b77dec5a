/*
 * Scales each item around its middle according to its distance from the centre, blending linearly
 * between minScale and maxScale; the Builder sets the two ends of the range.
 */
package com.calnonia.ismpbc.view.discreteScrollView.transform;

import android.view.View;

/**
 * Scales items from maxScale in the centre down to minScale one item away.
 */
public class ScaleTransformer implements DiscreteScrollItemTransformer {

    protected float minScale = 0.8f;
    protected float maxScale = 1f;

    @Override
    public void transformItem(View item, float position) {
        // Closeness is 1 at the centre and 0 at one item away or more; the absolute value makes
        // the left and right sides behave the same.
        float closeness = 1f - Math.min(1f, Math.abs(position));
        // For example, with the defaults 0.8 and 1 and position 0.25, closeness is 0.75 and scale
        // is 0.8 + 0.2 * 0.75 = 0.95.
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public Builder setMaxScale(float maxScale) {
            transformer.maxScale = maxScale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
