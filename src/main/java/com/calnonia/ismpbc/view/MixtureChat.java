/*
 * Draws a combined chart for a list of StatisticData. Around a zero line at mid-height, each entry
 * gets an upward blue bar for f and a downward red bar for d, plus a dot for e; the dots are
 * joined by a trend line and labelled with dates taken from a. drawBars also writes each dot's
 * centre (j, k) and hit box (l) back into the data objects. onTouchEvent uses those hit boxes to
 * choose the entry whose marker and tooltip onDraw then draws. setList only swaps the list, so the
 * caller must trigger the redraw.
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

public class MixtureChat extends View {
    /**
     * Once a dot is tapped this stays true; nothing in the view clears it.
     */
    private boolean hasSelection = false;
    private Paint linePaint;
    private Paint barPaint;
    private Paint textPaint;
    private ArrayList<StatisticData> dataList;
    private StatisticData selected;

    /**
     * Draws a 30 px halo around the centre stored by drawBars.
     */
    private void drawSelectedMarker(Canvas canvas) {
        linePaint.setColor(0x8fbbbbbb);
        canvas.drawCircle(selected.j, selected.k, 30f, linePaint);
    }


    //画折线图的连线
    private void drawTrendLine(Canvas canvas) {
        int length = dataList.size();
        linePaint.setColor(0x8f666666);
        for (int i = 1; i < dataList.size(); i++) {//条数
            // Uses the same integer scaling as the dots: with height 800, e = 50 and a person max
            // of 56, y = 400 - 50*360/56 = 400 - 321 = 79.
            int y_pre = getHeight() / 2 - dataList.get(i - 1).e * (getHeight() / 2 - 40) / getPersonMAX();
            int y = getHeight() / 2 - dataList.get(i).e * (getHeight() / 2 - 40) / getPersonMAX();
            //画线
            canvas.drawLine((getWidth() - 80) * (2 * i - 1) / (2 * length), y_pre, (getWidth() - 80) * (2 * i + 1) / (2 * length), y, linePaint);
        }
    }

    //画Y轴的线和值
    private void drawYAxisLabel(Canvas canvas, int i) {
        linePaint.setColor(0xff666666);
        int hight = 0;
        if (i == 0) {
            //最大值时候的高度
            hight = 40;
        } else if (i == 1) {
            //0值的高度
            hight = getHeight() / 2 * i;
        } else {
            //最小值的高度
			hight = getHeight() / 2 * i - 40;
        }
        //分别是 最大、0、最小值
        String tishi = "";
        // Labels use the bar scale from getChangePersonMAX, not the scale of the e dots.
        if(i==0){
            tishi = getChangePersonMAX() + "";
        }else if(i==1){
            tishi = "0";
        }else{
            tishi =  "-" + getChangePersonMAX() ;
        }
        // Lines stop 80 px short of the right edge, and the label is centred 50 px from that edge,
        // 7 px lower, inside this margin.
        canvas.drawLine(10, hight, getWidth() - 80, hight, linePaint);
        textPaint.setColor(0xff666666);
        canvas.drawText(tishi, getWidth() - 50, hight+7, textPaint);
    }

    private void drawBars(Canvas canvas) {
        int length = dataList.size();
        for (int count = 0; count < dataList.size(); count++) {
            //在x轴的位置
            int x = (getWidth() - 80) * (2 * count + 1) / (2 * length);

            //画增加的柱子
            RectF rect1 = new RectF();
            barPaint.setColor(0xff0099ff);
            // The blue bar rises from the zero line by f scaled against the change maximum, so a
            // bar at the maximum reaches the top line.
            rect1.set(x - 20, getHeight() / 2 - dataList.get(count).f * (getHeight() / 2 - 40) / getChangePersonMAX(), x + 20, getHeight() / 2);//两个点的(x,y)值分别确定一个矩形
            canvas.drawRect(rect1, barPaint);

            //画减少的柱子
            RectF rect2 = new RectF();
            barPaint.setColor(0xffff3333);
            // The red bar falls from the zero line by d on the same scale.
            rect2.set(x - 20, getHeight() / 2, x + 20, getHeight() / 2 + dataList.get(count).d * (getHeight() / 2 - 40) / getChangePersonMAX());//两个点的(x,y)值分别确定一个矩形
            canvas.drawRect(rect2, barPaint);

            //X轴的时间显示
            textPaint.setColor(0xff666666);
            String dataTx[] = dataList.get(count).a.split("-");
            // Three parts from splitting on "-" show the second and third joined by a dot; two
            // parts show the second followed by 月; any other count draws no label.
            if (dataTx.length == 3) {
                //按天显示
                canvas.drawText(dataTx[1] +"."+ dataTx[2], x, getHeight() - 5, textPaint);
            } else if (dataTx.length == 2) {
                //按月显示
                canvas.drawText(dataTx[1] +"月", x, getHeight() - 5, textPaint);
            }

            //画出总人数的点
            textPaint.setColor(0xff666666);
            //cy
            int neirqCY = getHeight() / 2 - dataList.get(count).e * (getHeight() / 2 - 40) / getPersonMAX();
            canvas.drawCircle(x, neirqCY, 10, textPaint);
        /*
        此处设置所有其所有点坐标值
        处理，弹出泡泡用到  l保存
         */
            StatisticData data = dataList.get(count);
            // Stores a 40×40 hit box and the centre, which onTouchEvent, drawSelectedMarker and
            // drawTooltip read later.
            data.l = new RectF(x - 20, neirqCY - 20, x + 20, neirqCY + 20);//左上、右下
            data.j = x;//cx
            data.k = neirqCY;//cy
        }

    }

    private void initPaints() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Starts empty, so drawing before setList shows only the axes.
        dataList = new ArrayList<>();

        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(0x5f666666);
        linePaint.setAntiAlias(true);
        linePaint.setTextAlign(Paint.Align.CENTER);


        textPaint = new Paint();
        textPaint.setStrokeWidth(5);
        textPaint.setTextSize(30);
        textPaint.setColor(0xff666666);
        textPaint.setAntiAlias(true);
        //设置文字居中
        textPaint.setTextAlign(Paint.Align.CENTER);

        barPaint = new Paint();
        barPaint.setStrokeWidth(5);
        barPaint.setTextSize(20);
        barPaint.setAntiAlias(true);//抗锯齿
        barPaint.setColor(0xff0099ff);
        barPaint.setTextAlign(Paint.Align.CENTER);

        // Asks for a first draw once the paints exist.
        invalidate();
    }


    public MixtureChat(Context context) {
        super(context);
        initPaints();
    }

    public MixtureChat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * 获取人员变化之最大值
     */
    private int getChangePersonMAX() {
        int MAX = 0;
        int MAX_ADD = 0;
        int MAX_SMALL = 0;
        //d 减少时候的最大值
        for (StatisticData temp : dataList) {
            int d = temp.d;
            if (d >= MAX_SMALL) {
                MAX_SMALL = d;
            }
        }
        //f 增加时候的最大值
        for (StatisticData temp : dataList) {
            int f = temp.f;
            if (f >= MAX_ADD) {
                MAX_ADD = f;
            }
        }
        if (MAX_SMALL >= MAX_ADD) {
            MAX = MAX_SMALL;
        } else {
            MAX = MAX_ADD;
        }
        int f = 10;//最小值
        if (MAX < f) {
            MAX = f;
        } else {
            MAX = 10 * (MAX / 10 + 1);
        }
        return MAX;
    }

    /**
     * 获取人数变化之最大值
     */
    private int getPersonMAX() {
        int MAX = 0;
        for (StatisticData temp : dataList) {
            int e = temp.e;
            if (e >= MAX) {
                MAX = e;
            }
        }
        //总人数最大值随着主图的增大而增大
        if (MAX >= 10) {
            int h = MAX / 8;
            MAX = MAX + h;
        } else {
            MAX = MAX + 3;
        }
        return MAX;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //X轴正数部分内容  居中显示
        textPaint.setTextAlign(Paint.Align.CENTER);


        // Draws the top, zero and bottom reference lines before the bars so the bars are painted
        // over them.
        for (int i = 0; i < 3; i++) {//三条线的值和描述
            drawYAxisLabel(canvas, i);
        }

        //根据数值画出柱状图
        drawBars(canvas);

        //添加折线
        drawTrendLine(canvas);


        //添加手指点击显示提示信息
        if (hasSelection) {
            //画选择的大圆点
            drawSelectedMarker(canvas);
            //画提示框
            drawTooltip(canvas);
        }


    }

    private void drawTooltip(Canvas canvas) {
        //设置拟设框标题
        textPaint.setColor(0xff666666);

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Baseline that centres one text line vertically in a 33 px band, taken from the font's
        // top and bottom metrics.
        int baseline = (33 - fontMetrics.bottom
                + fontMetrics.top) / 2 - fontMetrics.top;
        textPaint.setTextAlign(Paint.Align.LEFT);
        //画提示框的背景
        Path path = new Path();
        // If the dot's x is below 310, the 250×120 box opens to the right, starting 70 px away
        // with its pointer 30 px from the dot; otherwise the same shape is mirrored to the left.
        if (selected.j < 310) {
            //线性拟设框
            //4点
            path.moveTo(selected.j + 70, selected.k - 60);
            //	1点
            path.lineTo(selected.j + 70 + 250, selected.k - 60);
            //	2点
            path.lineTo(selected.j + 70 + 250, selected.k + 60);
            path.lineTo(selected.j + 70, selected.k + 60);
            //	5点的顶点
            path.lineTo(selected.j + 30, selected.k);
            path.close();

        } else {
            //　左侧
            //	1点
            path.moveTo(selected.j - 250 - 70, selected.k - 60);//4点
            //2点
            path.lineTo(selected.j - 70, selected.k - 60);
            //	3点的顶点
            path.lineTo(selected.j - 30, selected.k);
            //4点
            path.lineTo(selected.j - 70, selected.k + 60);
            //	1点
            path.lineTo(selected.j - 250 - 70, selected.k + 60);
            path.close();
        }
        linePaint.setColor(0xafcccccc);
        canvas.drawPath(path, linePaint);

        // Three lines, 40 px apart: the label a, then the added count f, then the exited count d.
        if (selected.j < 310) {
            canvas.drawText(selected.a,selected.j+70+10,selected.k - 60 + baseline, textPaint);
            canvas.drawText("新增群员数：" + selected.f, selected.j + 70+10, selected.k - 60 + baseline + 40, textPaint);
            canvas.drawText(("退出群员数：" + selected.d), selected.j + 70+10, selected.k - 60 + baseline + 80, textPaint);
        } else {
            canvas.drawText(selected.a, selected.j - 250 - 70+10, selected.k - 60 + baseline, textPaint);
            canvas.drawText(("新增群员数：" + selected.f), selected.j - 250 - 70+10, selected.k - 60 + baseline + 40, textPaint);
            canvas.drawText(("退出群员数：" + selected.d), selected.j - 250 - 70+10, selected.k - 60 + baseline + 80, textPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is examined; returning true for every event keeps the gesture, including
        // the UP, coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < dataList.size(); i++) {
                // The first entry whose hit box holds the point wins. l is set only by drawBars,
                // so an entry must have been drawn before it can be hit.
                if (dataList.get(i).l.contains(event.getX(), event.getY())) {
                    hasSelection = true;
                    selected = dataList.get(i);
                    //刷新界面
                    invalidate();
                    return true;
                }
            }
        }
        return true;
    }


    /**
     * Keeps the caller's list itself, and drawBars later writes into its items; no redraw is
     * requested here.
     */
    public void setList(ArrayList<StatisticData> complainlist) {
        this.dataList = complainlist;
    }
}
