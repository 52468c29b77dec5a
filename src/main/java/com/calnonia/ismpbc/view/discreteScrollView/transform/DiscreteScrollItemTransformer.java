package com.calnonia.ismpbc.view.discreteScrollView.transform;

import android.view.View;

/**
 * Changes an item of a DiscreteScrollView by its distance from the centre: 0 is centred, -1 and 1
 * are one item to the left or right.
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
