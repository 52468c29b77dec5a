/*
 * An ImageSpan tagged with a numeric id, plus static helpers that render a string into a tightly
 * sized bitmap for such spans. createBitmap fixes the background color and delegates to
 * createTextBitmap.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ImageSpan;

import com.calnonia.util.ScreenUtil;

public class TextBitmapSpan extends ImageSpan {
    private long spanId;

    private static String lastText = "";

    public TextBitmapSpan(Context context, Bitmap b, long spanId) {
        super(context, b);
        this.spanId = spanId;
        lastText = "";
    }

    public long getSpanId() {
        return spanId;
    }

    public static Bitmap createBitmap(Context mContext,String text, int surfRes) {
        return createTextBitmap(mContext,text, surfRes, 0xFFBDE8FC);
    }

    /**
     * 创建文字Bitmap
     * @param mContext
     * @param text
     * @return
     */
    public static Bitmap createTextBitmap(Context mContext, String text, int surfRes, int bgColor){
        Paint p = new Paint();
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        // The text size comes from ScreenUtil.px2sp applied to 16. The extra width below uses the
        // same conversion on 10, so both scale together.
        p.setTextSize(ScreenUtil.px2sp(mContext,16.0F));

        // 注意这里加padding(10)
        float width = p.measureText(text)+ScreenUtil.px2sp(mContext,10.0F);
        Paint.FontMetrics fm = p.getFontMetrics();
        float height = (float) Math.ceil(fm.descent-fm.ascent);

        Bitmap bitmap = Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        p.setColor(mContext.getResources().getColor(surfRes));
        // Align.CENTER at x = width / 2 leaves equal padding on both sides. The baseline sits
        // fm.bottom above the bitmap's bottom edge, and the bitmap's width and height are the
        // truncated float sizes.
        canvas.drawText(text, width / 2, height - fm.bottom, p);
        lastText = text;
        return bitmap;
    }
}
