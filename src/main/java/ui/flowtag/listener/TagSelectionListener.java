/*
 * Callback receiving the list of selected positions in an SDFlowTagLayout when the selection
 * changes.
 */
package ui.flowtag.listener;

import com.siberiadante.androidutil.widget.flowLayout.SDFlowTagLayout;

import java.util.List;

/**
 * Description : Tag选择监听
 */
public interface TagSelectionListener {
    void onSelectionChanged(SDFlowTagLayout parent, List<Integer> selectedList);
}
