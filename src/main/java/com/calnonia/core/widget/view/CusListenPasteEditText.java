/*
 * An edit text that tells its hosting Context about cut, copy and paste menu actions when that
 * Context implements ClipboardListener, then lets the normal handling go ahead.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CusListenPasteEditText extends AppCompatEditText {
    /**
     * The Context given to the constructor, checked on every menu action; a wrapping context that
     * does not itself implement ClipboardListener gets no calls.
     */
    private Context context;

    public CusListenPasteEditText(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The listener is called before super performs the action, so on paste the text has not
        // been inserted yet; the argument is always null, and other menu ids pass straight
        // through.
        switch (id) {
            case android.R.id.cut:
                if (context instanceof ClipboardListener) {
                    ((ClipboardListener) context).onCut(null);
                }
                break;
            case android.R.id.copy: // 复制
                if (context instanceof ClipboardListener) {
                    ((ClipboardListener) context).onCopy(null);
                }
                break;
            case android.R.id.paste: // 粘贴
                if (context instanceof ClipboardListener) {
                    ((ClipboardListener) context).onPaste(null);
                }
                break;
        }
        return super.onTextContextMenuItem(id);
    }

    public interface ClipboardListener {
        void onCut(Object object);

        void onCopy(Object object);

        void onPaste(Object object);
    }

    public CusListenPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
