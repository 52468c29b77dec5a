/*
 * Same statistic view as its parent, except that bindData collapses the title when the given title
 * is empty.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.util.StringUtil;

public class CusCommentStatNumberView2 extends CusCommentStatNumberView {
    public CusCommentStatNumberView2(Context context) {
        super(context);
    }

    public CusCommentStatNumberView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusCommentStatNumberView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData(int number, String title, String desc) {
        super.bindData(number, title, desc);
        // Runs after the parent has set the text, and GONE removes the title from layout instead
        // of leaving a blank gap.
        if (StringUtil.isEmpty(title)) {
            titleView.setVisibility(GONE);
        }
    }
}
