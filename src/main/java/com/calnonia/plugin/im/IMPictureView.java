package com.calnonia.plugin.im;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.core.widget.view.image.RoundRectImage;

/**
 * The picture of a chat message: rounded, the corner on the sender's side square (typeCorner),
 * sized to the picture's proportions.
 */
public class IMPictureView extends RoundRectImage {

    public IMPictureView(Context context) {
        super(context);
    }

    public IMPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
