/*
 * Builds one group picture from up to nine image URLs and shows it in an image view. The setters
 * are chained to fill in fields, then build() reads them once on the calling thread. A worker
 * thread loads each picture with Glide and passes them to the layout manager's combineBitmap. It
 * rounds the result and posts it back to the main thread. A static map of per-view tags decides
 * whether a finished build may still set its bitmap, so only the newest build for a view lands.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.mtjsoft.groupavatarslib.layout.WechatLayoutManager;

/**
 * Builds a group logo out of the members' pictures: the pictures are loaded off the main thread,
 * laid out by the layout manager (WeChat style) with a gap of a colour, and the result is shown
 * in the image view; the placeholder shows meanwhile and for pictures that fail.
 */
public class DialogBuilder {

    /** The latest build of each image view; an older build finishing late is not shown. */
    private static final java.util.Map<ImageView, Object> PENDING = new java.util.WeakHashMap<ImageView, Object>();

    /**
     * Used for resources, and its application context is given to Glide so the worker thread does
     * not keep the caller's context as the load target.
     */
    protected final Context context;
    /**
     * Side of the finished picture in dp; build() converts it to px with dp().
     */
    private int sizeDp = 44;
    private WechatLayoutManager layoutManager = new WechatLayoutManager();
    private int paddingDp;
    /**
     * Used as pixels as-is, unlike the dp sizes, because build() passes it to round() without
     * dp().
     */
    private int roundRadius;
    private int gapDp = 2;
    /**
     * 0 means no resource, and build() then hands a colour of 0 to combineBitmap.
     */
    private int gapColorRes;
    /**
     * Drawable resource id; 0 means none, so no placeholder is shown and failed pictures become
     * null.
     */
    private int placeholder;
    private List<String> imageUrls = new ArrayList<String>();
    private ImageView imageView;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setSize(int sizeDp) {
        this.sizeDp = sizeDp;
        return this;
    }

    public DialogBuilder setLayoutManager(WechatLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public DialogBuilder setPadding(int paddingDp) {
        this.paddingDp = paddingDp;
        return this;
    }

    public DialogBuilder setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
        return this;
    }

    public DialogBuilder setGap(int gapDp) {
        this.gapDp = gapDp;
        return this;
    }

    /** Colour resource of the gaps. */
    public DialogBuilder setGapColor(int gapColorRes) {
        this.gapColorRes = gapColorRes;
        return this;
    }

    public DialogBuilder setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public DialogBuilder setImageUrls(List<String> imageUrls) {
        // Copies the list, so later changes to the caller's list do not reach this builder; null
        // becomes empty.
        this.imageUrls = imageUrls == null ? new ArrayList<String>() : new ArrayList<String>(imageUrls);
        return this;
    }

    public DialogBuilder setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    private static Bitmap round(Bitmap source, int radius) {
        if (source == null || radius <= 0) {
            return source;
        }
        // Draws the source through a clamped shader into a rounded rectangle of the same size, so
        // the pixels outside the corners stay transparent.
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return out;
    }

    private int dp(int value) {
        // Rounds half up, for example 2dp at density 1.5 gives 3.0 + 0.5, truncated to 3 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Starts building; the logo shows in the image view when done. */
    public void build() {
        if (imageView == null) {
            return;
        }
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        final ImageView target = imageView;
        final Object tag = new Object();
        // The new tag is registered before the early returns below, so an older build still
        // running for this view no longer matches and cannot replace the placeholder.
        PENDING.put(target, tag);
        final int size = dp(sizeDp);
        final int gap = dp(gapDp);
        final int padding = dp(paddingDp);
        final int radius = roundRadius;
        // At most the first nine URLs are used.
        final int count = Math.min(9, imageUrls.size());
        if (size <= 0 || count == 0) {
            return;
        }
        // One picture uses 1 column, two to four use 2, and five to nine use 3.
        final int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
        // For example, 44dp at density 2 gives a size of 88, with padding 0 and a gap of 4 px.
        // With 2 columns that is (88 - 0 - 4) / 2 = 42 px per tile, and the result is never below
        // 1.
        final int subSize = Math.max(1, (size - 2 * padding - (columns - 1) * gap) / columns);
        final int gapColor = gapColorRes == 0 ? 0 : context.getResources().getColor(gapColorRes);
        // The worker gets its own snapshot, so calling setImageUrls again while it runs does not
        // change this build.
        final List<String> urls = new ArrayList<String>(imageUrls.subList(0, count));
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap[] bitmaps = new Bitmap[urls.size()];
                for (int i = 0; i < urls.size(); i++) {
                    try {
                        // Blocks this worker thread until Glide delivers a bitmap of subSize ×
                        // subSize. Any failure or interruption falls to the catch.
                        bitmaps[i] = Glide.with(context.getApplicationContext()).asBitmap().load(urls.get(i)).submit(subSize, subSize).get();
                    } catch (Exception e) {
                        bitmaps[i] = placeholder == 0 ? null : BitmapFactory.decodeResource(context.getResources(), placeholder);
                    }
                }
                final Bitmap result = round(layoutManager.combineBitmap(size, subSize, gap, gapColor, bitmaps), radius);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread. The bitmap is set only if no later build() for
                        // this view replaced the tag, and removing the entry afterwards lets the
                        // weak map forget the view.
                        if (PENDING.get(target) == tag) {
                            PENDING.remove(target);
                            target.setImageBitmap(result);
                        }
                    }
                });
            }
        }, "group-logo").start();
    }
}
