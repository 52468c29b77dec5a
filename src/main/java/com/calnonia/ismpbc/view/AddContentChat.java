/*
 * Draws a line chart of StatisticData items: each item's b value is plotted in its own equal-width
 * slot, joined by lines and labelled from its a string. Each draw writes the point's centre into j
 * and k and a 40-px hit square into m. A touch released inside a square selects that item and
 * redraws it with a ring and a value bubble.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calnonia.ismpbc.model.StatisticData;

import java.util.ArrayList;

public class AddContentChat extends View {

    private ArrayList<StatisticData> dataList;//设置的数据集合


    private Paint linePaint;//画线、画圆圈的画笔
    private Paint textPaint; //画文字、画点的画笔
    private Paint highlightPaint;//高亮画笔

    /**
     * Once a touch sets it, it stays set; a later tap outside every point keeps the previous
     * selection.
     */
    private boolean hasSelection = false;
    private StatisticData selectedData;

    public AddContentChat(Context context) {
        super(context);
        initPaints();
    }

    public AddContentChat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        dataList = new ArrayList<>();

        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(0x5F666666);
        linePaint.setAntiAlias(true);
        linePaint.setTextAlign(Paint.Align.CENTER);

        textPaint = new Paint();
        textPaint.setStrokeWidth(5);
        textPaint.setTextSize(30);
        textPaint.setColor(0xff666666);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        highlightPaint = new Paint();
        highlightPaint.setStrokeWidth(5);
        highlightPaint.setTextSize(20);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(0xff0099ff);
        highlightPaint.setTextAlign(Paint.Align.CENTER);

        invalidate();
    }

    /**
     * 获取最大值
     */
    private int getMAX() {
        // Rounds the largest b up to the next multiple of 10, used as the top of the scale: 7
        // gives 10, 23 gives 30 and 30 gives 40; with no items or only negative values the top is
        // 10.
        int max = 0;

        for (StatisticData data : dataList) {
            if (data.b >= max) {
                max = data.b;
            }
        }
        if (max < 10) {
            return 10;  //最大值不足10即以10为最大刻度
        } else {
            return 10 * (max / 10 + 1);  //不足10以上的整数即填满一个10
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.setTextAlign(Paint.Align.CENTER);

        //画x轴和y轴左右两个刻度
        for (int index = -0; index < 2; index++) {
            drawAxisLine(canvas, index);
        }

        //画线
        drawLines(canvas);

        //画点和日期
        drawPointsAndLabels(canvas);

        if (hasSelection) {
            //画选中的点
            drawSelectedPoint(canvas);
            //画弹窗的具体数字
            drawPopup(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断是否有选中的点
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Hit squares come from the most recent onDraw, and the first matching item wins.
            boolean isTouch = false;
            for (int index = -0; index < dataList.size(); index++) {
                if (dataList.get(index).m.contains(event.getX(), event.getY())) {
                    hasSelection = true;
                    selectedData = dataList.get(index);
                    isTouch = true;
                    break;
                }
            }
            if (isTouch) {
                this.invalidate();
            }

        }

        // Returning true claims the whole gesture, which is what lets the later ACTION_UP reach
        // this view.
        return true;
    }

    /**
     * Keeps the given list itself; every draw writes positions and hit squares into its items.
     */
    public void setList(ArrayList<StatisticData> list) {
        this.dataList = list;
    }


    /**
     * 画x轴或者y轴上的线段
     */
    private void drawAxisLine(Canvas canvas, int index) {
        //坐标轴线条的颜色
        linePaint.setColor(0xff666666);
        //坐标轴文字的颜色
        textPaint.setColor(0xff666666);
        // The chart spans x 10 to width-80; index 0 draws the top line at y 40 labelled with
        // getMAX, index 1 the bottom line at height-40 labelled 0, both labels at width-50.
        canvas.drawLine(10, index == 0 ? 40 : this.getHeight() - 40, this.getWidth() - 80, index == 0 ? 40 : this.getHeight() - 40, linePaint);
        canvas.drawText(index == 0 ? getMAX() + "" : "0", this.getWidth() - 50, index == 0 ? 40 + 7 : this.getHeight() - 40 + 7, textPaint);
    }

    /**
     * 画线
     */
    private void drawLines(Canvas canvas) {
        // Joins each point to the one before it using the same x and y formulas as
        // drawPointsAndLabels, so fewer than two items draw no line.
        int pointNum = dataList.size();
        for (int index = 1; index < dataList.size(); index++) {
            //设置线条的颜色
            linePaint.setColor(0x8F666666);
            canvas.drawLine((this.getWidth() - 80) * (2 * (index - 1) + 1) / (2 * pointNum), this.getHeight() - 40 - dataList.get(index - 1).b * (this.getHeight() - 80) / getMAX(), (this.getWidth() - 80) * (2 * (index) + 1) / (2 * pointNum), this.getHeight() - 40 - dataList.get(index).b * (this.getHeight() - 80) / getMAX(), linePaint);
        }

    }

    /**
     * 画点和日期
     */
    private void drawPointsAndLabels(Canvas canvas) {
        int pointNum = dataList.size();
        // Each x is the centre of one of n equal slots across width-80: with width 880 and 4
        // items, x is 100, 300, 500 and 700.
        for (int index = 0; index < dataList.size(); index++) {
            //点的横坐标
            int pointX = (this.getWidth() - 80) * (2 * index + 1) / (2 * pointNum);
            //设置点的文字颜色
            textPaint.setColor(0xff666666);
            // A value split by '-' into three parts shows parts two and three joined by a dot, two
            // parts show the second part with 月, and any other count draws no label.
            String[] dateDetail = dataList.get(index).a.split("-");
            if (dateDetail.length == 3) {
                canvas.drawText(dateDetail[1] + "." + dateDetail[2], pointX, this.getHeight() - 5, textPaint);
            } else if (dateDetail.length == 2) {
                canvas.drawText(dateDetail[1] + "月", pointX, this.getHeight() - 5, textPaint);
            }

            textPaint.setColor(0xff666666);
            //点的纵坐标
            int pointY = this.getHeight() - 40 - dataList.get(index).b * (this.getHeight() - 80) / getMAX();
            canvas.drawCircle(pointX, pointY, 10, textPaint);
            //保存点的坐标，调用的时候可以更加方便
            dataList.get(index).m = new RectF(pointX - 20, pointY - 20, pointX + 20, pointY + 20);
            // j and k are read back by drawSelectedPoint and drawPopup.
            dataList.get(index).j = pointX;
            dataList.get(index).k = pointY;
        }
    }

    /**
     * Draws a translucent ring of radius 30 around the stored centre of the selected item.
     */
    private void drawSelectedPoint(Canvas canvas) {
        this.linePaint.setColor(0x8FBBBBBB);
        canvas.drawCircle(selectedData.j, selectedData.k, 30, linePaint);
    }

    private void drawPopup(Canvas canvas) {  //画出选中的数字
        textPaint.setColor(0xff666666);
        //计算baseline,居中对齐文字
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the text vertically in the 60-px tall bubble spanning k-30 to k+30.
        int baseline = (60 - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;

        textPaint.setTextAlign(Paint.Align.CENTER);
        Path path = new Path();
        // Points with x below 120 get a bubble to their right, since a left bubble would start at
        // x-130, past the left edge; each bubble's tip sits 30 px from the point and its text 90
        // px away.
        if (selectedData.j < 120) {
            path.moveTo(selectedData.j + 50, selectedData.k - 30);
            path.lineTo(selectedData.j + 130, selectedData.k - 30);
            path.lineTo(selectedData.j + 130, selectedData.k + 30);
            path.lineTo(selectedData.j + 50, selectedData.k + 30);
            path.lineTo(selectedData.j + 30, selectedData.k);
            path.close();
            linePaint.setColor(0xAFCCCCCC);
            canvas.drawPath(path, linePaint);
            canvas.drawText(selectedData.b + "", selectedData.j + 90, selectedData.k - 30 + baseline, textPaint);

        } else {
            path.moveTo(selectedData.j - 130, selectedData.k - 30);
            path.lineTo(selectedData.j - 50, selectedData.k - 30);
            path.lineTo(selectedData.j - 30, selectedData.k);
            path.lineTo(selectedData.j - 50, selectedData.k + 30);
            path.lineTo(selectedData.j - 130, selectedData.k + 30);
            path.close();
            linePaint.setColor(0xAFCCCCCC);
            canvas.drawPath(path, linePaint);
            canvas.drawText(selectedData.b + "", selectedData.j - 90, selectedData.k - 30 + baseline, textPaint);
        }
    }
}
