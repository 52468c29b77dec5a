/*
 * A text span that draws an image inline. The image comes from mContentUri when that is set and
 * otherwise from a drawable resource bounded to an 18 dp square. DynamicDrawableSpan calls
 * getDrawable whenever it needs the image to measure or draw.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

import com.calnonia.util.DimenUtils;

import java.io.InputStream;

public class SmsImageSpan extends DynamicDrawableSpan {

    private Context context;

    private int resourceId;

    private Uri mContentUri;

    private Drawable drawable;

    /**
     * verticalAlignment goes to DynamicDrawableSpan, which uses it to line the image up with the
     * surrounding text.
     */
    public SmsImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(verticalAlignment);
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public Drawable getDrawable() {
        // 每次调用都重新加载，结果不写回字段
        Drawable drawable = this.drawable;
        // A non-null drawable field would be returned as it is, without any loading.
        if (drawable == null) {
            if (mContentUri != null) {
                InputStream is;
                try {
                    is = context.getContentResolver().openInputStream(mContentUri);
                    Bitmap b = BitmapFactory.decodeStream(is);
                    drawable = new BitmapDrawable(context.getResources(), b);
                    // A URI image keeps its intrinsic size as its bounds, unlike the fixed square
                    // used for resources.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    is.close();
                } catch (Exception e) {
                    Log.e("sms", "Failed to loaded content " + mContentUri, e);
                }
            } else {
                try {
                    drawable = context.getDrawable(resourceId);
                    // Resource images are bounded to 18 dp square whatever their own size.
                    drawable.setBounds(0, 0, DimenUtils.dp2px(context, 18.0F), DimenUtils.dp2px(context, 18.0F));
                } catch (Exception e) {
                    // On any exception the error is logged and the method returns whatever
                    // drawable holds at that point, which is null if loading failed before it was
                    // assigned.
                    Log.e("sms", "Unable to find resource: " + resourceId);
                }
            }
        }
        return drawable;
    }
}
