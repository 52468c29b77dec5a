/*
 * Opens a picture in a drawing view and saves it with the strokes. readIntentArgs takes the uri,
 * save path and title. bindViews decodes a scaled-down bitmap and hands it to DoodleView, and the
 * undo and done buttons call into that view. DoodleView keeps two inverse matrices: one draws the
 * picture fitted in the view, the other maps touches back to picture pixels, so strokes are stored
 * in picture coordinates. render copies the decoded bitmap and replays the strokes with the same
 * paint, so the saved file has the decoded bitmap's size, not the view's.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits one picture ("IMAGE_URI", a file uri) by drawing on it. Done saves the picture with the
 * strokes as JPEG to "IMAGE_SAVE_PATH" and returns RESULT_OK with that path under the same key;
 * leaving without done returns nothing. "flag" is the screen title.
 */
public class IMGEdit2Activity extends BaseActivity {
    /**
     * The same key carries the save path in and the absolute path of the written file back out.
     */
    public static final String EXTRA_IMAGE_URI = "IMAGE_URI";
    public static final String EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";

    private Uri imageUri;
    private String savePath;
    private String title;

    private DoodleView doodleView;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_img_edit2;
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        // Without extras all three stay null: a null uri makes bindViews close the screen, a null
        // title shows the default, and a null path makes save refuse.
        if (extras != null) {
            imageUri = extras.getParcelable(EXTRA_IMAGE_URI);
            savePath = extras.getString(EXTRA_IMAGE_SAVE_PATH);
            title = extras.getString("flag");
        }
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = findView(R.id.topbar);
        doodleView = findView(R.id.doodleView);
        topbar.setTitle(TextUtils.isEmpty(title) ? "编辑" : title);
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
        findView(R.id.undoTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doodleView.undo();
            }
        });
        findView(R.id.doneTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Only the uri's path is used, so it must name a local file; a missing or undecodable file
        // closes the screen right after a toast.
        Bitmap bitmap = imageUri == null ? null : decode(imageUri.getPath());
        if (bitmap == null) {
            showToast("图片无法打开");
            finish();
            // Returning here keeps setBitmap from being called with null, where it would fail on
            // getWidth.
            return;
        }
        doodleView.setBitmap(bitmap);
    }

    /** Decodes the file, halving its size until the longer side is at most 2048 pixels. */
    private static Bitmap decode(String path) {
        if (TextUtils.isEmpty(path)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For a 5000x3000 file: 5000/1 and 5000/2 both exceed 2048, 5000/4 = 1250 does not, so the
        // sample is 4 and the decode is about 1250x750. If the bounds pass fails, the sizes are
        // -1, the loop never runs, and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            // Doubling keeps the sample a power of two, which the decoder applies as given.
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void save() {
        if (TextUtils.isEmpty(savePath)) {
            showToast("保存路径无效");
            return;
        }
        // Each call makes a new full-size mutable copy; the displayed bitmap is not drawn on.
        Bitmap result = doodleView.render();
        File file = new File(savePath);
        // Missing parent folders are created; if that fails, the stream below throws and the save
        // reports failure.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The stream is closed even when compress throws; quality 90 of 100.
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("保存失败");
            return;
        }
        // Reached only after a successful write.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGE_SAVE_PATH, file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the picture fitted into the view and records finger strokes in picture coordinates,
     * so render() can draw them onto a full-size copy.
     */
    public static class DoodleView extends View {
        private Bitmap bitmap;
        private final List<Path> strokes = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix toView = new Matrix();
        private final Matrix toBitmap = new Matrix();
        /**
         * The stroke being drawn, which is also the last element of strokes; null between gestures
         * so stray move events add nothing.
         */
        private Path current;

        public DoodleView(Context context) {
            this(context, null);
        }

        public DoodleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(0xFFFF3B30);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Strokes belong to one picture, so a new picture starts with none.
            strokes.clear();
            // Strokes are a fixed share of the picture's width, whatever its resolution.
            paint.setStrokeWidth(Math.max(4f, bitmap.getWidth() / 120f));
            // Before layout updateMatrix returns early; onSizeChanged sets the matrices once the
            // view has a size.
            updateMatrix();
            invalidate();
        }

        public void undo() {
            if (!strokes.isEmpty()) {
                strokes.remove(strokes.size() - 1);
                invalidate();
            }
        }

        /** A copy of the picture with every stroke drawn on it. */
        public Bitmap render() {
            // Strokes are already in picture pixels, so they are drawn on the copy with no matrix;
            // the copy is mutable so a Canvas can draw on it.
            Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(out);
            for (Path p : strokes) {
                canvas.drawPath(p, paint);
            }
            return out;
        }

        private void updateMatrix() {
            // Until both a picture and a size exist, both matrices stay identity.
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
            // CENTER scales evenly to fit and centers: a 1000x500 picture in a 500x500 view gets
            // scale 0.5, becomes 500x250 and is shifted down 125.
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            toView.invert(toBitmap);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateMatrix();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) return;
            canvas.save();
            // Drawing after concat uses picture coordinates, so the stroke width scales with the
            // picture on screen.
            canvas.concat(toView);
            canvas.drawBitmap(bitmap, 0, 0, null);
            for (Path p : strokes) {
                canvas.drawPath(p, paint);
            }
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without a picture, touches are not consumed.
            if (bitmap == null) return false;
            float[] pt = {event.getX(), event.getY()};
            // With the 0.5 scale and 125 offset above, a touch at view (250, 250) maps to picture
            // (500, 250).
            toBitmap.mapPoints(pt);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    current = new Path();
                    current.moveTo(pt[0], pt[1]);
                    // Added on down, so the stroke shows while it is drawn and undo can remove it.
                    strokes.add(current);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (current != null) current.lineTo(pt[0], pt[1]);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Later moves without a new down are ignored.
                    current = null;
                    break;
            }
            invalidate();
            // Returning true on down keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
