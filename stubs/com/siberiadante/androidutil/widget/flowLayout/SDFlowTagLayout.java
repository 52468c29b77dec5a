// Stand-in for SiberiaDante's SDFlowTagLayout (com.siberiadante.androidutil; the library is not
// served): a flow layout of tags, laid out like com.zhy's FlowLayout.
package com.siberiadante.androidutil.widget.flowLayout;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.FlowLayout;

public class SDFlowTagLayout extends FlowLayout {
    public SDFlowTagLayout(Context context) {
        super(context);
    }

    public SDFlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
