package com.calnonia.ismpbc.view.dragview;

import android.content.Context;
import android.widget.ImageView;

public class PublishImageView extends ImageView {
    public PublishImageView(Context context) {
        super(context);
    }
}
