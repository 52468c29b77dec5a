/*
 * Lets the user accept or cancel a centre crop of a picture passed in the intent. bindViews
 * decodes the picture, sampled down to fit 2048 pixels a side, and shows it; a failed decode
 * cancels at once. On OK, crop cuts the largest centred rectangle of the asked aspect ratio,
 * scales it down to 640 wide if "scale" is set, writes a JPEG into the cache directory and returns
 * that path as the result. Cancel returns RESULT_CANCELED with no data.
 */
package com.calnonia.plugin.widget.view.clipview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture ("image-path") to the aspect ratio asked (aspectX : aspectY, 1:1 by default),
 * keeping the centre, and returns the cropped file's path under "image-path". With "scale" the
 * result is at most 640 pixels wide.
 */
public class ClipImageAct extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_IMAGE_PATH = "image-path";
    private static final int MAX_SCALED_WIDTH = 640;

    /**
     * The decoded picture is kept from bindViews for crop to cut from when OK is pressed.
     */
    private String path;
    private Bitmap source;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_clip_image;
    }

    @Override
    protected void bindViews(View contentView) {
        path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (path != null && path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        ImageView imageView = (ImageView) findViewById(R.id.clip_image_view);
        source = decode(path);
        // A missing path or unreadable picture ends the screen immediately with RESULT_CANCELED.
        if (source == null) {
            showToast("图片错误，请重试");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(source);
        findViewById(R.id.clip_ok).setOnClickListener(this);
        findViewById(R.id.clip_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_ok) {
            String out = crop();
            if (out == null) {
                showToast("裁剪失败，请重试");
                return;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_IMAGE_PATH, out);
            setResult(RESULT_OK, data);
            finish();
        } else if (v.getId() == R.id.clip_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** Crops the centre at the asked ratio and writes it as JPEG next to the cache; null on failure. */
    private String crop() {
        // Both ratio parts are raised to at least 1, so a zero or negative extra cannot cause a
        // division by zero below.
        int aspectX = Math.max(1, getIntent().getIntExtra("aspectX", 1));
        int aspectY = Math.max(1, getIntent().getIntExtra("aspectY", 1));
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = w;
        // Start from the full width and derive the height, switching to the full height if that
        // does not fit. For a 1200×800 picture at 16:9, cropH = 675 and the crop starts at y = 62.
        // At 1:1, cropH would be 1200, so it becomes an 800×800 crop starting at x = 200. The long
        // cast keeps width times ratio from overflowing int.
        int cropH = (int) ((long) w * aspectY / aspectX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * aspectX / aspectY);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        // Scaling keeps the aspect ratio and only shrinks; an 800×800 crop becomes 640×640, while
        // a 600-wide crop is left as is.
        if (getIntent().getBooleanExtra("scale", false) && cropW > MAX_SCALED_WIDTH) {
            cropped = Bitmap.createScaledBitmap(cropped, MAX_SCALED_WIDTH,
                    (int) ((long) MAX_SCALED_WIDTH * cropH / cropW), true);
        }
        // Falls back to the internal cache when there is no external cache directory.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The millisecond timestamp gives each crop its own file name.
        File out = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The picture, sampled down to at most about 2048 pixels a side. */
    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // The sample size doubles until both sides fit within 2048. A 5000×3000 picture goes 1 → 2
        // → 4, decoding at 1250×750.
        while (bounds.outWidth / sample > 2048 || bounds.outHeight / sample > 2048) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
