package com.calnonia.ismpbc.view.dragview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calnonia.util.ImageLoader2;

/**
 * One picture in the draggable publish grid. Besides the image it keeps where the grid put it:
 * row and line (column), how many pictures share its row (rowSum), its list position, its box
 * (left, top, width, height), its own width-to-height rate and the largest rate of its row. While
 * a picture is dragged the others are nudged up, down, left or right as a preview; each nudge is
 * a translation that the matching reset takes back.
 */
public class PublishImageView extends ImageView {
    private int row;
    private int line;
    private int rowSum;
    private int position;
    private int imgLeft;
    private int imgTop;
    private int imgWidth;
    private int imgHeight;
    /** Width divided by height of the picture; 1 until known. */
    private float rate = 1f;
    private float maxRate = 1f;
    private String imagePath;
    private boolean needImgCache = true;

    private boolean movedUp;
    private boolean movedDown;
    private boolean movedLeft;
    private boolean movedRight;
    private final float moveDistance;

    public PublishImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        moveDistance = 20 * getResources().getDisplayMetrics().density;
    }

    /** Sets row, line, rowSum, width, height, left, top and position, in that order. */
    public void setLayoutInfo(int row, int line, int rowSum, int width, int height, int left, int top, int position) {
        this.row = row;
        this.line = line;
        this.rowSum = rowSum;
        this.imgWidth = width;
        this.imgHeight = height;
        this.imgLeft = left;
        this.imgTop = top;
        this.position = position;
    }

    /** Whether the loader may keep the picture in its disk cache. */
    public void setNeedImgCache(boolean needImgCache) {
        this.needImgCache = needImgCache;
    }

    /**
     * Shows a local picture; its rate is read from the file's bounds without decoding it whole.
     */
    public void setImagePath(String path) {
        this.imagePath = path;
        if (TextUtils.isEmpty(path)) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            setPicSize(new int[]{options.outWidth, options.outHeight});
        }
        loadImage(path);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void loadImage(String url) {
        ImageLoader2.getInstance().loadImageWithCrossFade(getContext(), this, url, ScaleType.CENTER_CROP, false, needImgCache, null);
    }

    /** The picture's size in pixels, {width, height}; sets the rate. */
    public void setPicSize(int[] size) {
        if (size != null && size.length == 2 && size[0] > 0 && size[1] > 0) {
            rate = (float) size[0] / size[1];
        }
    }

    public void setImgAlpha(int alpha) {
        setImageAlpha(alpha);
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public int getRowSum() {
        return rowSum;
    }

    public void setRowSum(int rowSum) {
        this.rowSum = rowSum;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getImgLeft() {
        return imgLeft;
    }

    public void setImgLeft(int imgLeft) {
        this.imgLeft = imgLeft;
    }

    public int getImgTop() {
        return imgTop;
    }

    public void setImgTop(int imgTop) {
        this.imgTop = imgTop;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(float maxRate) {
        this.maxRate = maxRate;
    }

    public boolean isMovedUp() {
        return movedUp;
    }

    public boolean isMovedDown() {
        return movedDown;
    }

    public boolean isMovedLeft() {
        return movedLeft;
    }

    public boolean isMovedRight() {
        return movedRight;
    }

    public void moveUp() {
        movedUp = true;
        setTranslationY(getTranslationY() - moveDistance);
    }

    public void moveDown() {
        movedDown = true;
        setTranslationY(getTranslationY() + moveDistance);
    }

    public void moveLeft() {
        movedLeft = true;
        setTranslationX(getTranslationX() - moveDistance);
    }

    public void moveRight() {
        movedRight = true;
        setTranslationX(getTranslationX() + moveDistance);
    }

    public void resetMoveUp() {
        if (movedUp) {
            movedUp = false;
            setTranslationY(getTranslationY() + moveDistance);
        }
    }

    public void resetMoveDown() {
        if (movedDown) {
            movedDown = false;
            setTranslationY(getTranslationY() - moveDistance);
        }
    }

    public void resetMoveLeft() {
        if (movedLeft) {
            movedLeft = false;
            setTranslationX(getTranslationX() + moveDistance);
        }
    }

    public void resetMoveRight() {
        if (movedRight) {
            movedRight = false;
            setTranslationX(getTranslationX() - moveDistance);
        }
    }

    /** Takes back every nudge. */
    public void resetState() {
        movedUp = false;
        movedDown = false;
        movedLeft = false;
        movedRight = false;
        setTranslationX(0);
        setTranslationY(0);
    }
}
