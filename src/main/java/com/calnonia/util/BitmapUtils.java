/*
 * Decodes images and video frames into Bitmaps sized to fit memory and display limits, and picks
 * how an ImageView should scale a given image. Image decoding runs in two passes: a bounds-only
 * decode reads the size, calculateInSampleSize or a simpler ratio turns it into a sample size,
 * then the real decode runs and EXIF rotation is applied. The static maxWidth, maxHeight and
 * pixelFactor are shared by every caller, and decodeSafely lowers them for the rest of the process
 * after an OutOfMemoryError, so later decodes through getSmallBitmap come out smaller. The
 * layout-type, scale-type and scale-ratio methods compare the image size against the screen or a
 * measured view.
 */
package com.calnonia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Target box for getSmallBitmap. It starts at 720x1280, and decodeSafely cuts it to 320x480
     * after an OutOfMemoryError, a change that every later caller sees.
     */
    private static int maxWidth = 720;
    private static int maxHeight = 1280;
    /**
     * Width multiplier that calculateInSampleSize uses only for images whose aspect ratio exceeds
     * 2.5. It is set to 1 after an OutOfMemoryError, which makes those images sample more
     * coarsely.
     */
    private static int pixelFactor = 4;

    /**
     * 图片转成byte[]
     */
    public static byte[] toPngBytes(Bitmap bmp) {
        // PNG is lossless, so the quality argument 100 has no effect and the bytes keep any alpha
        // channel.
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, boas);
        return boas.toByteArray();
    }

    /**
     * 保护性解析byte[]成bitmap,发生OutOfMemory时,会缩小像素再试,还无法避免OOM时会返回null.
     */
    public static Bitmap decodeSafely(String path, byte[] bytes) {
        try {
            // An empty array returns null without decoding. The OutOfMemoryError fallback below is
            // the only path that reads from path.
            if (bytes.length != 0) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else return null;
        } catch (OutOfMemoryError e) {
            // 解析错误时,缩小降采样率(不再缩短像素比)后再次尝试.
            pixelFactor = 1;
            // The retry decodes from path, not from bytes, through getSmallBitmap, with
            // pixelFactor already 1 and the caps dropped to 320x480. Both branches make the same
            // call, so caps already at or below 320x480 are left as they are.
            if (maxWidth > 320 || maxHeight > 480) {
                maxWidth = 320;
                maxHeight = 480;
                return getSmallBitmap(path);
            } else {
                return getSmallBitmap(path);
            }
        }
    }

    /**
     * Returns 1, 2, 4 or 8, and options must already hold outWidth and outHeight from a
     * bounds-only decode. The requested width is multiplied by a pixel factor and the request is
     * compared with the image's pixel count. If the request is smaller, the square root of actual
     * pixels over (requested pixels / 1.5) is rounded and bucketed upward. Example: a 3000x4000
     * image with request 720x1280 uses factor 2, giving 1440x1280 = 1,843,200 pixels; 12,000,000 /
     * 1,228,800 = 9.77, its square root is 3.125, which rounds to 3 and buckets to 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        // 目标像素量先除以该值,再与实际像素量比较
        float pixelsRatio = 1.5f;

        // 通过计划的变换后的像素量(变换前*pixelFactor)与实际像素量,获取降采样率.
        int pixelFactor = 2;

        // The local pixelFactor defaults to 2. Only images more than 2.5 times taller than wide,
        // or wider than tall, switch to the class-level value, which is 4 at start and 1 after an
        // OutOfMemoryError.
        if (height / (float) width > 2.5f) {
            // 长宽比超过2.5的图片使用类级别的pixelFactor
            pixelFactor = BitmapUtils.pixelFactor;
        } else if (width / (float) height > 2.5f) {
            pixelFactor = BitmapUtils.pixelFactor;
        }
        // Only the width is scaled, so the factor multiplies the requested pixel count once.
        reqWidth *= pixelFactor;


        // A request at least as large as the image needs no subsampling.
        if ((reqHeight * reqWidth) >= (height * width)) {
            return 1;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight / pixelsRatio;
        // The request is smaller than the image here, so the ratio exceeds 1.5 and is is at least
        // 1. The final else can therefore only yield 1.
        int is = (int) Math.round(Math.sqrt(totalPixels / totalReqPixelsCap));
        // Rounded values are pushed up to the next power of two: 3 becomes 4, and anything above 4
        // is capped at 8.
        if (is > 1 && is <= 2) {
            inSampleSize = 2;
        } else if (is > 2 && is <= 4) {
            inSampleSize = 4;
        } else if (is > 4) {
            inSampleSize = 8;
        } else {
            inSampleSize = is;
        }
        Log.v("SampleSize", inSampleSize + "");
        return inSampleSize;
    }

    /**
     * 压缩图片到1024KB以内
     * 以JPEG重新编码,质量从100开始每次递减10,直到大小不超过1024KB
     */
    public static Bitmap compressToLimit(Bitmap bmp) {
        // Re-encodes as JPEG at quality 100, 90, 80 and so on until the encoded size in whole
        // kilobytes is 1024 or less, then decodes those bytes into a new Bitmap. Integer division
        // lets up to 1,049,599 bytes pass. The limit applies to the encoded JPEG; the returned
        // Bitmap uses as much memory as any bitmap of the same dimensions.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length / 1024 > 1024) {
            // reset clears the stream, so each pass measures only the latest encoding and not the
            // sum of all attempts.
            baos.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * 图片按照指定大小进行降采样,并压缩到1024KB以内
     */

    public static Bitmap decodeScaledFile(String method, int maxHeight, int maxWidth) {
        int inSampleSize;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. The flag is cleared before the real decode, and method is used as the file
        // path.
        BitmapFactory.decodeFile(method, opts);
        opts.inJustDecodeBounds = false;
        // The sample size is the longer side divided by its limit, truncated: a 4000x3000 file
        // with maxWidth 1080 gives 3.70, so 3. A square image matches neither branch and decodes
        // at full size. The parameter order is maxHeight before maxWidth.
        if (opts.outWidth > opts.outHeight && opts.outWidth > maxWidth)
            inSampleSize = (int) (opts.outWidth / (float) maxWidth);
        else if (opts.outWidth < opts.outHeight && opts.outHeight > maxHeight)
            inSampleSize = (int) (opts.outHeight / (float) maxHeight);
        else {
            inSampleSize = 1;
        }

        // Any result below 1 becomes 1.
        opts.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        return compressToLimit(BitmapFactory.decodeFile(method, opts));

    }


    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Reads only the header of the file at method. BitmapFactory reports -1 for both sides when
     * the file cannot be decoded.
     */
    public static ImageSize getImageSize(String method) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(method, options);
        return new ImageSize(options.outWidth, options.outHeight);
    }

    /**
     * Grabs the sync frame closest to time zero at the video's native size, and releases the
     * retriever before returning.
     */
    public static Bitmap getVideoFrame(final String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try { retriever.release(); } catch (java.io.IOException ignored) { }
        return bitmap;
    }

    public static int[] getImageBounds(final String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap getSmallBitmap(String filePath) {
        // Uses the class-level caps, so results shrink for all callers once decodeSafely has
        // handled an OutOfMemoryError.
        return decodeSampledBitmap(filePath, maxWidth, maxHeight);
    }

    /**
     * Returns null for an empty path, a missing file, a failed decode or an OutOfMemoryError.
     * Otherwise it returns a bitmap sampled by calculateInSampleSize and turned upright by the
     * file's EXIF orientation.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        try {
            if (StringUtils.isEmpty(filePath))
                return null;
            File f = new File(filePath);
            if (!f.exists()) {
                Log.e("test", "bimap util getSmallBitmap is null");
                return null;
            }
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This bounds-only pass lets calculateInSampleSize see the full dimensions before any
            // pixels are allocated.
            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            Bitmap decodeFile = BitmapFactory.decodeFile(filePath, options);
            if (decodeFile == null) {
                return null;
            } else {
                // 带旋转
                int rotation = readExifRotation(filePath);
                return rotateBitmap(decodeFile, rotation);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 视频帧抽取
     */
    public static Bitmap getScaledVideoFrame(final String path, final int maxWidth, final int maxHeight) {

        // The larger of the two limits caps the frame's longer side; the smaller limit is not
        // applied on its own.
        final float maxSize = Math.max(maxWidth, maxHeight);

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            // Duration metadata is in milliseconds and getFrameAtTime expects microseconds, hence
            // the factor 1000; the frame taken is the sync frame nearest the midpoint. A missing
            // or unparsable duration throws a RuntimeException and leads to a null result.
            retriever.setDataSource(path);
            String s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Long.parseLong(s) * 1000;
            bitmap = retriever.getFrameAtTime(duration / 2, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException ex) {
            bitmap = null;
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up.
            }
        }

        if (bitmap == null) return null;

        // Scale down the bitmap if it's too large.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        // Both sides are scaled by the same factor so the aspect ratio holds: a 1920x1080 frame
        // with maxSize 960 uses 0.5 and becomes 960x540. Frames already within the limit are
        // returned as extracted.
        if (max > maxSize) {
            float scale = maxSize / max;
            int w = Math.round(scale * width);
            int h = Math.round(scale * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    /**
     * 获取视频的宽和高
     */
    public static int[] getVideoSize(String videoPath) {
        //检索对象
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        //设置文件路径
        mmr.setDataSource(videoPath);
        //检索出视频的宽度
        String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        //检索出视频的高度
        String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        //检索出视频的旋转角度
        String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try { mmr.release(); } catch (java.io.IOException ignored) { }
        int width = Integer.parseInt(widthStr);
        int height = Integer.parseInt(heightStr);
        int resultWidth;
        int resultHeight;
        // A rotation of "90" or "270" swaps the stored width and height; any other value or none
        // keeps them as stored. Example: stored 1920x1080 with "90" returns
        // 1080x1920.
        if ("90".equals(rotation) || "270".equals(rotation)) {
            resultWidth = height;
            resultHeight = width;
        } else {
            resultWidth = width;
            resultHeight = height;
        }
        try {
            return new int[]{resultWidth, resultHeight};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[]{0, 0};
    }

    public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
        System.out.println("videoPath" + videoPath);
        // Builds a full-screen-kind thumbnail from the video, then crops and scales it to width x
        // height.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        // If the thumbnail is missing or has zero size, the requested side is forced to 300.
        if (bitmap == null || bitmap.getWidth() == 0)
            width = 300;
        else
            System.out.println("w" + bitmap.getWidth());
        if (bitmap == null || bitmap.getHeight() == 0)
            height = 300;
        else
            System.out.println("h" + bitmap.getHeight());
        // A requested side of 0 means the thumbnail's own size is used for that side.
        if (width == 0)
            width = bitmap.getWidth();
        if (height == 0)
            height = bitmap.getHeight();
        // OPTIONS_RECYCLE_INPUT recycles the first thumbnail, so only the returned bitmap is
        // usable afterward.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static ScaleType setScaleTypeFor(Context context, ImageView imageView, int imageWidth, int imageHeight) {
        // Images under 4096 pixels on both sides get hardware acceleration turned on for the view,
        // and any side of 4096 or more turns it off. The scale type is then chosen and applied.
        if (imageWidth < 4096 && imageHeight < 4096) {
            KeyboardUtil.setHardwareAccelerated(imageView, true);
        } else {
            KeyboardUtil.setHardwareAccelerated(imageView, false);
        }
        return applyScaleType(context, imageView, imageWidth, imageHeight);
    }

    public static int getLayoutType(Context context, int imageWidth, int imageHeight) {
        return getLayoutTypeScaled(context, imageWidth, imageHeight, 1f);
    }

    public static int getLayoutTypeScaled(Context context, int imageWidth, int imageHeight,
                                          float scaleFactor) {
        // A null context or a non-positive side counts as an ordinary image, 0.
        if (context == null || imageWidth <= 0 || imageHeight <= 0) {
            return 0;
        }
        // The compound division truncates back to int: 1000 / 1.5 stores 666.
        imageWidth /= scaleFactor;
        imageHeight /= scaleFactor;
        int screenWidth = KeyboardUtil.getScreenWidth(context);
        int screenHeight = KeyboardUtil.getScreenHeight(context);
        // Long (1) needs a height over four times the width, a height of at least 1.1 screen
        // heights and a width of at least a quarter screen width. Wide (2) is the same with the
        // axes swapped. On a 1080x1920 screen, a 600x3000 image has ratio 5, 3000 >= 2112 and 600
        // >= 270, so it is long.
        if (imageHeight / (float) imageWidth > 4.0f
                && imageHeight >= screenHeight * 1.1 && imageWidth >= screenWidth / 4) {
            return 1;  // Long Image
        } else if (imageWidth / (float) imageHeight > 4.0f
                && imageWidth >= screenWidth * 1.1 && imageHeight >= screenHeight / 4) {
            return 2;  // Wide Image
        } else {
            return 0;
        }
    }

    public static int getSmallLayoutType(Context context, int imageWidth, int imageHeight) {
        if (context == null || imageWidth <= 0 || imageHeight <= 0) {
            return 0;
        }
        int screenWidth = KeyboardUtil.getScreenWidth(context);
        int screenHeight = KeyboardUtil.getScreenHeight(context);
        // Small means both sides are under a quarter of the screen's, for example under 270x480 on
        // a 1080x1920 screen.
        if (imageWidth < screenWidth / 4
                && imageHeight < screenHeight / 4) {
            return 1;  // Small Image
        } else {
            return 0;
        }
    }

    public static ScaleType applyScaleType(Context context, ImageView imageView, int imageWidth,
                                           int imageHeight) {
        ScaleType scaleType = getScaleType(context, imageWidth, imageHeight);
        imageView.setScaleType(scaleType);
        return scaleType;
    }

    /**
     * 根据图片信息获取ScaleType
     */
    public static ScaleType getScaleType(Context context, int imageWidth, int imageHeight) {
        // Long or wide images take precedence and are cropped to fill. Otherwise, small images are
        // centered without upscaling and everything else is fit.
        int layoutType = getLayoutType(context, imageWidth, imageHeight);
        if (layoutType > 0) {
            return ScaleType.CENTER_CROP;
        } else {
            int smallType = getSmallLayoutType(context, imageWidth, imageHeight);
            if (smallType > 0) {
                return ScaleType.CENTER_INSIDE;
            } else {
                return ScaleType.FIT_CENTER;
            }
        }
    }

    /**
     * 获取图片的缩放比例
     *
     * @param vw        view的width
     * @param vh        view的height
     * @param imgWidth  图片的width
     * @param imgHeight 图片的height
     */
    public static float getScaleRatio(int vw, int vh, int imgWidth, int imgHeight) {
        // Passing 0 for both specs gives mode UNSPECIFIED, so vw x vh is used directly.
        return computeScaleRatio(0, 0, vw, vh, imgWidth, imgHeight);
    }

    public static float computeScaleRatio(int widthMeasureSpec, int heightMeasureSpec,
                                          int screenWidth, int screenHeight, int imgWidth, int imgHeight) {
        // A zero image side returns 1.0 before any division.
        if (imgWidth == 0 || imgHeight == 0) {
            return 1.0f;
        }
        float ratio = 1.0f;
        int vw = screenWidth;
        // A spec in EXACTLY or AT_MOST mode replaces the screen size with its own size;
        // UNSPECIFIED falls back to the screen value.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            vw = View.MeasureSpec.getSize(widthMeasureSpec);
        }
        float wr = vw / (float) imgWidth;
        int vh = screenHeight;
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            vh = View.MeasureSpec.getSize(heightMeasureSpec);
        }
        float hr = vh / (float) imgHeight;

        // If the image is more than half the view in either direction, the smaller of the two fit
        // ratios is used so the whole image fits; otherwise a fixed 1.8 enlarges it. For a
        // 1080x1920 view, 800x600 gives min(1.35, 3.2) = 1.35, while 400x600 (0.37 and 0.31 of the
        // view) gives 1.8.
        if (imgWidth / (float) vw > 0.5f || imgHeight / (float) vh > 0.5f) {
            ratio = Math.min(hr, wr);
        } else {  // scale up
            ratio = 1.8f;
        }
        return ratio;
    }

    public static float getScaleRatioForView(Context context, int widthMeasureSpec,
                                             int heightMeasureSpec, int imgWidth, int imgHeight) {
        // The screen size is the fallback for any dimension whose spec is UNSPECIFIED.
        final int screenWidth = KeyboardUtil.getScreenWidth(context);
        final int screenHeight = KeyboardUtil.getScreenHeight(context);
        return computeScaleRatio(widthMeasureSpec, heightMeasureSpec,
                screenWidth, screenHeight, imgWidth, imgHeight);
    }


    private static int readExifRotation(String filePath) {
        // Returns 0, 90, 180 or 270 degrees. An unreadable file returns ORIENTATION_UNDEFINED,
        // which is 0, and every orientation other than the three pure rotations, flipped ones
        // included, also maps to 0.
        int rotate = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (final IOException e) {
            return rotate;
        }
        int rotation = 0;
        if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
            rotation = 90;
        } else if (rotate == ExifInterface.ORIENTATION_ROTATE_180) {
            rotation = 180;
        } else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {
            rotation = 270;
        }
        return rotation;
    }

    private static Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (source == null)
            return null;
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // Builds a new filtered bitmap through the rotation matrix; for 90 or 270 the result has
        // width and height swapped.
        return Bitmap.createBitmap(source, 0, 0, width, height, m, true);
    }

    // ---------- other names callers use ----------

    /** 1 long, 2 wide, 0 ordinary (getLayoutType). */
    public static int getLongImageType(Context context, int imageWidth, int imageHeight) {
        return getLayoutType(context, imageWidth, imageHeight);
    }

    /** Positive for long or wide images, which are shown scaled. */
    public static int getScaleSize(Context context, int imageWidth, int imageHeight) {
        return getLayoutType(context, imageWidth, imageHeight);
    }

    public static byte[] toByteArray(Bitmap bmp) {
        return toPngBytes(bmp);
    }

    public static ScaleType fitScaleType(Context context, ImageView imageView, int imageWidth, int imageHeight) {
        // Also toggles hardware acceleration on the view, not only its scale type.
        return setScaleTypeFor(context, imageView, imageWidth, imageHeight);
    }
}
