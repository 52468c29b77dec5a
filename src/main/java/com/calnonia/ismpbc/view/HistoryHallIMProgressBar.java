/*
 * Draws a thin bar whose left part is filled with the blue1 color in proportion to a fraction set
 * through setCurPercent; it is 5dp tall when built with the context-only constructor.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.calnonia.ismpbc.R;
import com.calnonia.util.ScreenUtil;

public class HistoryHallIMProgressBar extends View {
    private Context context;
    private float percent = 0f;

    public HistoryHallIMProgressBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 5.0F)));
    }

    public float getCurPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Clips to the filled share: percent 0.4 on a 500px-wide view clips to 200px, while 0 or
        // less leaves nothing drawn.
        canvas.clipRect(0, 0, percent * getWidth(), getHeight());
        canvas.drawColor(context.getResources().getColor(R.color.blue1));
        canvas.restore();
    }

    public void setCurPercent(float percent) {
        this.percent = percent;
        invalidate();
    }
}
