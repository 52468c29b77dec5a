/*
 * Records one row of the image layout: its top and bottom in pixels within the layout, and how
 * many images it holds.
 */
package com.calnonia.ismpbc.view.dragview;

import java.io.Serializable;

public class RowInfo implements Serializable {
    private static final long serialVersionUID = 0L;

    /**
     * PublishImgShowLayout puts the next row's top at this bottom plus a gap, and measures its
     * height from the last row's bottom.
     */
    public RowInfo(int top, int bottom, int sum) {
        this.top = top;
        this.bottom = bottom;
        this.sum = sum;
    }

    public RowInfo() {

    }

    /**
     * 行位置
     */
    private int top;
    /**
     * 行位置
     */
    private int bottom;
    /**
     * 子元素个数
     */
    private int sum;

    public int getBottom() {
        return bottom;
    }

    public int getSum() {
        return sum;
    }

    public int getTop() {
        return top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public String toString() {
        return "RowInfo{" +
                "top=" + top +
                ", bottom=" + bottom +
                ", sum=" + sum +
                '}';
    }
}
