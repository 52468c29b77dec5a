/*
 * Callback for a click on one tag in an SDFlowTagLayout, given its view and position.
 */
package ui.flowtag.listener;

import android.view.View;

import com.siberiadante.androidutil.widget.flowLayout.SDFlowTagLayout;

/**
 * Description : Tag点击监听
 */
public interface TagClickListener {
    void onTagClick(SDFlowTagLayout parent, View view, int position);
}
