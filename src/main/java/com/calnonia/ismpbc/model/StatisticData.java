package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class StatisticData implements Serializable {

    private static final long serialVersionUID = 0L;


    public StatisticData() {
    }

    public StatisticData(JSONObject json) {
        if (json == null) {
            return;
        }
    }

    // One day of statistics: a is the date ("yyyy-MM-dd"), b..h the day's counts.
    public String a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;
    // Drawing state of the chart views: j/k the point's position, l and m its touch areas.
    public float j;
    public float k;
    public android.graphics.RectF l;
    public android.graphics.RectF m;

    public StatisticData(String date, int b, int c, int d, int e, int f, int g, int h) {
        this.a = date;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
    }

}
