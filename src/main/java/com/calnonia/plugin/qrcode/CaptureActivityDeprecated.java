/*
 * Hosts the scan screen and a set of static QR encoders. A picture path, from the intent extra at
 * start or from a gallery pick, goes to QrCodeScanner; on success the decoded result and the limit
 * type from the intent go to the application and the screen closes, on failure a hint is shown.
 * Every encoder ends in createQRCode, which asks ZXing for a module matrix and paints it into an
 * ARGB bitmap.
 */
package com.calnonia.plugin.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import app.account.BaseApplication;

/**
 * The scan page, and the QR encoders the app uses. Scanning reads a picture (picked from the
 * gallery, or named by the "imagePath" extra) and decodes it with QrCodeScanner; the decoded
 * result goes to the application's onScanResult.
 */
public class CaptureActivityDeprecated extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_IMAGE_PATH = "imagePath";
    /**
     * Read once in bindViews, defaulting to 0, and passed on unchanged with the decoded result.
     */
    public static final String EXTRA_LIMIT_TYPE = "limitType";
    private static final int REQUEST_PICK_IMAGE = 1001;

    private TextView hintView;
    private int limitType;

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_capture;
    }

    @Override
    protected void bindViews(View contentView) {
        limitType = getIntent().getIntExtra(EXTRA_LIMIT_TYPE, 0);
        hintView = (TextView) findViewById(R.id.capture_hint);
        View pick = findViewById(R.id.capture_pick_image);
        // The pick button may be absent from the layout; then only a path passed in can be
        // scanned.
        if (pick != null) {
            pick.setOnClickListener(this);
        }
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        // A path passed in is decoded at once, without any user action.
        if (path != null && path.length() > 0) {
            decode(path);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.capture_pick_image) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // A file URI goes as its plain path, any other URI (such as a content URI from a
            // gallery) as its full string, so the scanner receives either form.
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            decode(path);
        }
    }

    private void decode(String path) {
        QrCodeScanner.getInstance().decodeImage(this, path, new QrCodeScanner.DecodeCallback() {
            @Override
            public void onResult(boolean success, Result decodeResult) {
                // On failure the screen stays open with the hint, so another picture can be
                // picked.
                if (success) {
                    onDecoded(decodeResult);
                } else if (hintView != null) {
                    hintView.setText("无法识别二维码。");
                }
            }
        });
    }

    private void onDecoded(Result result) {
        // The last argument is always false from here, and finish follows so the screen closes
        // after handing the result over.
        BaseApplication.getInstance().onScanResult(this, result, limitType, false);
        finish();
    }

    /** Opens the scan page. */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivityDeprecated.class));
    }

    /** A black-on-white QR code of the text, width x height pixels; throws when encoding fails. */
    public static Bitmap createQRCode(String text, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text be encoded; the margin is a quiet zone of one module around
        // the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        // The size is read back from the matrix rather than taken from the request.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Row-major: pixel (x, y) is at y*w + x, so with w 200 the pixel (3, 2) is index 403.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Set modules become opaque black, the rest opaque white.
                pixels[offset + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Same result as createQRCode, as are the three methods below.
     */
    public static Bitmap CreateTwoDCode(String text, int width, int height) throws WriterException {
        return createQRCode(text, width, height);
    }

    public static Bitmap createQrcodeBitmap(String text, int width, int height) throws WriterException {
        return createQRCode(text, width, height);
    }

    public static Bitmap createQrCodeBitmap(String text, int width, int height) throws WriterException {
        return createQRCode(text, width, height);
    }

    public static Bitmap encodeQrCode(String text, int width, int height) throws WriterException {
        return createQRCode(text, width, height);
    }

    /**
     * The QR code of an account id, size x size; null when encoding fails. With withPrefix the
     * code holds the person-page link instead of the bare id.
     */
    public static Bitmap encodeQrCode(long accountId, int size, boolean withPrefix) {
        // QrCodeHelper.personUrl adds a showAccountId parameter that QrCodeHelper.handleScanResult
        // reads back to open the person page; a bare id also opens it there, being all digits.
        String text = withPrefix ? QrCodeHelper.personUrl(accountId) : String.valueOf(accountId);
        try {
            return createQRCode(text, size, size);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates unchanged to encodeQrCode.
     */
    public static Bitmap generateQrCode(long accountId, int size, boolean withPrefix) {
        return encodeQrCode(accountId, size, withPrefix);
    }
}
