/*
 * Fades items by their distance from the centre on top of the scaling inherited from
 * ScaleTransformer; the Builder fills in the scale range.
 */
package com.calnonia.ismpbc.view.discreteScrollView.transform;

import android.view.View;

/**
 * Scales items like ScaleTransformer and also fades the ones away from the centre.
 */
public class ItemTransformer extends ScaleTransformer {

    @Override
    public void transformItem(View item, float position) {
        super.transformItem(item, position);
        // Alpha runs from 1 at the centre down to 0.5 at one item away and stays there; for
        // example, position 0.5 gives 0.5 + 0.5 * 0.5 = 0.75.
        item.setAlpha(0.5f + 0.5f * (1f - Math.min(1f, Math.abs(position))));
    }

    public static class Builder {
        /**
         * The builder keeps one instance, so build returns that same object every time.
         */
        private final ItemTransformer transformer = new ItemTransformer();

        public Builder setMinScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public Builder setMaxScale(float maxScale) {
            transformer.maxScale = maxScale;
            return this;
        }

        public ItemTransformer build() {
            return transformer;
        }
    }
}
