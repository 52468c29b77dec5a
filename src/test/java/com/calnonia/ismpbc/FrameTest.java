/*
 * Checks that the layout id in LayoutIds equals the app's own R value, and that the layout
 * inflates into a view that holds the action bar title.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import app.res2.LayoutIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    @Test
    public void numericLayoutIdsKeepTheirValuesAndInflate() {
        // Both constants must name the same resource, so a mismatch fails before inflating.
        assertEquals(LayoutIds.abc_action_bar_title_item, R.layout.abc_action_bar_title_item);
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(LayoutIds.abc_action_bar_title_item, null);
        // The title view is looked up only to prove the inflated tree is the expected layout.
        assertNotNull(v.findViewById(R.id.action_bar_title));
    }
}
