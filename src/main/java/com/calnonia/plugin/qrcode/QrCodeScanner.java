package com.calnonia.plugin.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import app.account.BaseApplication;

/** Decodes QR codes in pictures (a file path or a content:// URI) off the main thread. */
public class QrCodeScanner {

    public interface DecodeCallback {
        void onResult(boolean success, Result decodeResult);
    }

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile QrCodeScanner instance;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static QrCodeScanner getInstance() {
        if (instance == null) {
            synchronized (QrCodeScanner.class) {
                if (instance == null) {
                    instance = new QrCodeScanner();
                }
            }
        }
        return instance;
    }

    public void decodeImage(final Context context, final String path, final DecodeCallback callback) {
        // Each call gets its own "qr-decode" thread; nothing queues or limits concurrent decodes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing or undecodable picture gives a null bitmap, and decode maps that to a
                // null result. Every failure therefore reaches the callback the same way, as
                // success false.
                final Result result = decode(loadBitmap(context, path));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback the result is simply dropped.
                        if (callback != null) {
                            callback.onResult(result != null, result);
                        }
                    }
                });
            }
        }, "qr-decode").start();
    }

    /** Hands a decoded result to the application's scan handling. */
    public void handleResult(Activity activity, Result result, int limitType) {
        BaseApplication.getInstance().onScanResult(activity, result, limitType, false);
    }

    /** The QR code in the bitmap, or null. */
    public Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The whole picture is copied into one ARGB int per pixel; a 1080×1920 image needs
        // 2,073,600 ints. This is full resolution, because loadBitmap never samples down.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER makes zxing search more thoroughly for a code at the cost of time, which is
        // acceptable here because decoding runs off the main thread.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            // Only QR codes are read; other barcode formats give no result.
            return new QRCodeReader().decode(binary, hints);
        } catch (Exception e) {
            // zxing reports "no code found", checksum and format problems as exceptions, and they
            // all become null here.
            return null;
        }
    }

    private Bitmap loadBitmap(Context context, String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full size.
        options.inSampleSize = 1;
        try {
            // URIs go through the content resolver; anything else is treated as a plain filesystem
            // path.
            if (path.startsWith("content:") || path.startsWith("file:")) {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
                try {
                    return BitmapFactory.decodeStream(in, null, options);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}
