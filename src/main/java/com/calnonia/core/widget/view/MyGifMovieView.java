package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.calnonia.core.widget.view.image.RoundRectImage;

/**
 * Gif picture of chats and posts: sized to the gif's proportions within a maximum box, with
 * rounded corners (corner type 0 left bubble, 1 right bubble, others all round).
 */
public class MyGifMovieView extends GifMovieView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int typeCorner = -1;

    public MyGifMovieView(Context context) {
        super(context);
    }

    public MyGifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sizes the view to the proportions within 150dp; sizes of 0 or less keep it. */
    public void setSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        float max = 150 * getResources().getDisplayMetrics().density;
        float scale = max / Math.max(width, height);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = (int) (width * scale);
        params.height = (int) (height * scale);
        setLayoutParams(params);
    }

    public void setSize(Integer width, Integer height) {
        setSize(width == null ? 0 : width.intValue(), height == null ? 0 : height.intValue());
    }

    public void setImageSize(int width, int height) {
        setSize(width, height);
    }

    public void setGifSize(int width, int height) {
        setSize(width, height);
    }

    public void setTypeCorner(int typeCorner) {
        this.typeCorner = typeCorner;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        RoundRectImage.clipCorners(this, canvas, path, rect, typeCorner);
        super.onDraw(canvas);
        canvas.restore();
    }
}
