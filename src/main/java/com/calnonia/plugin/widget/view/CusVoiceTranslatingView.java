/*
 * Shows one line of text under a chat message, and hides itself for anything but a voice message
 * (file type 3). setData picks the text: the recognised text if there is one, otherwise the
 * message text when the message cannot be translated. When nothing is picked, it shows "转换中..."
 * only while a translation is marked as under way, and hides itself otherwise.
 */
package com.calnonia.plugin.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.plugin.im.IM;

/**
 * The text of a voice message under its bubble: the recognised text, "转换中..." while the
 * recognition runs, nothing for other messages.
 */
public class CusVoiceTranslatingView extends LinearLayout {

    private final TextView textView;

    public CusVoiceTranslatingView(Context context) {
        this(context, null);
    }

    public CusVoiceTranslatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.DKGRAY);
        // Padding is 8dp horizontally and half that vertically; at density 2 this gives 16px and
        // 8px.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(IM im) {
        // A null message or any file type other than 3 hides the view.
        if (im == null || im.getFileType() != 3) {
            setVisibility(GONE);
            return;
        }
        String text = im.getTempVoiceTranslateText();
        if (TextUtils.isEmpty(text)) {
            // A message that can be translated never falls back to getMsg; only untranslatable
            // ones show their message text.
            text = im.canTranslate() ? null : im.getMsg();
        }
        if (TextUtils.isEmpty(text)) {
            // A non-null but empty translated text marks a recognition in progress. With
            // canTranslate true, an empty text shows the placeholder, a null text hides the view,
            // and "hello" shows "hello".
            if (im.canTranslate() && im.getTempVoiceTranslateText() != null) {
                textView.setText("转换中...");
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
            return;
        }
        textView.setText(text);
        setVisibility(VISIBLE);
    }

    /** The view that takes the clicks (the text). */
    public View getClickableView() {
        return textView;
    }
}
