/*
 * Draws a bar chart of a list of StatisticData above a horizontal baseline set 40 px up from the
 * bottom edge. onDraw draws the axis first and then the bars. drawBars places each entry at the
 * centre of an equal slot across the width less 80 px, labels it from its dash-split text field,
 * and scales its height against getMAX. chartType picks which of the c, g or h fields is plotted,
 * and drawBars and getMAX switch on it in the same way, so each bar is scaled against the maximum
 * of the field it shows. The list starts empty, and then only the axis and its "0" label are
 * drawn.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calnonia.ismpbc.model.StatisticData;

import java.util.ArrayList;
import java.util.List;

public class MonthChat extends View {
    private Paint textPaint;
    private Paint barPaint;//柱状图
    private List<StatisticData> data;
    /**
     * Selects the plotted field: 0 plots c, 1 plots g, 2 plots h; any other value plots 0 for
     * every entry.
     */
    private int chartType = 0;

    public MonthChat(Context context) {
        super(context);
        initPaints();
    }

    public MonthChat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void drawBars(Canvas canvas) {

        int size = data.size();
        for (int i = 0; i < data.size(); i++) {

            // Slot centre uses integer math with the multiplication done first; with width 880 and
            // 4 entries, 800*1/8 = 100, then 300, 500 and 700.
            int n = (getWidth() - 80) * (i * 2 + 1) / (size * 2);
            StatisticData sd = data.get(i);
            // Three parts give the second and third joined by a dot, two parts give the second
            // followed by 月, and any other shape draws no label.
            String[] ds = data.get(i).a.split("-");
            if (ds.length == 3) {
                canvas.drawText(ds[1] + "." + ds[2] + "", n, getHeight() - 5, textPaint);
            } else if (ds.length == 2) {
                canvas.drawText(ds[1] + "月", n, getHeight() - 5, textPaint);
            }
            int value = 0;
            switch (chartType) {
                case 0:
                    value = sd.c;
                    break;
                case 1:
                    value = sd.g;
                    break;
                case 2:
                    value = sd.h;
                    break;
            }
            RectF rectf = new RectF();
            // Bar height is (getHeight() - 81) * value / getMAX(); with height 481, max 20 and
            // value 10 that is 400*10/20 = 200, so the bar spans y 241 to 440. getMAX rescans the
            // whole list on each call.
            rectf.set(n - 20, getHeight() - 40 - (getHeight() - 81) * value / getMAX(), n + 20, getHeight() - 41);
            canvas.drawRect(rectf, barPaint);
            // The value label sits 10 px above the top of its bar.
            canvas.drawText(value + "", n, getHeight() - 40 - (getHeight() - 81) * value / getMAX() - 10, textPaint);
        }
    }

    private void drawAxis(Canvas canvas) {
        // The baseline runs from x 10 to 80 px short of the right edge, and "0" is drawn in that
        // right margin.
        canvas.drawLine(10, getHeight() - 40, getWidth() - 80, getHeight() - 40, textPaint);
        canvas.drawText("0", getWidth() - 50, getHeight() - 30, textPaint);

    }

    private void initPaints() {
        data = new ArrayList<>();

        textPaint = new Paint();
        textPaint.setStrokeWidth(2);
        textPaint.setTextSize(30);
        textPaint.setColor(0xff666666);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        barPaint = new Paint();
        barPaint.setStrokeWidth(5);
        barPaint.setTextSize(20);
        barPaint.setAntiAlias(true);
        barPaint.setColor(0xff0099ff);
        barPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Rounds the largest plotted value up to the next multiple of 10 strictly above it: 37 gives
     * 40, 40 gives 50, and anything below 10 gives 10. The result is never zero, so the divisions
     * in drawBars always have a nonzero divisor.
     */
    private int getMAX() {
        int max = 0;
        for (StatisticData sd : data) {
            int value = 0;
            switch (chartType) {
                case 0:
                    value = sd.c;
                    break;
                case 1:
                    value = sd.g;
                    break;
                case 2:
                    value = sd.h;
                    break;
            }
            if (value >= max) {
                max = value;
            }
        }
        if (max >= 10) {
            max = 10 * (max / 10 + 1);
        } else {
            max = 10;
        }
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxis(canvas);
        drawBars(canvas);
    }
}
