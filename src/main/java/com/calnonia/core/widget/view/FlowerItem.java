/*
 * Holds the position, type, scale, alpha and icon of one drawn item, read through getters. Only
 * type, x and y can be set here. The toString output reports the resource id, coordinates, path
 * and value, which have no accessors.
 */
package com.calnonia.core.widget.view;

import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class FlowerItem {
    private float x;
    private float y;
    private int resId;
    private Path path;
    private float value;
    private int type;
    private float scale;
    private float alpha;

    private Drawable icon;

    public int getType() {
        return type;
    }
    public Drawable getIcon() {
        return icon;
    }
    public float getScale() {
        return scale;
    }
    public float getAlpha() {
        return alpha;
    }
    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }
    public void setType(int type) {this.type = type;}
    public void setX(float x) {this.x = x;}
    public void setY(float y) {this.y = y;}
    @Override
    public String toString() {
        return "Fllower [resId=" + resId + ", x=" + x + ", y=" + y
                + ", path=" + path + ", value=" + value + "]";
    }
}
