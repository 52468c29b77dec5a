/*
 * An ImageView that keeps its own copy of the last matrix given to setImageMatrix and is passed to
 * KeyboardUtil.configureView when it is created.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calnonia.util.KeyboardUtil;

public class MatrixImageView extends ImageView {

    private Bitmap bitmap;
    /**
     * Holds values copied with Matrix.set, so later changes to the caller's matrix do not alter
     * this one.
     */
    private Matrix imageMatrix = new Matrix();

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        KeyboardUtil.configureView(this, true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Copies the matrix before handing it to the superclass, so the stored copy always matches
        // the last matrix set.
        imageMatrix.set(matrix);
        super.setImageMatrix(matrix);
    }

}
