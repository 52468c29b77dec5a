package com.calnonia.plugin.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The frame of a chat picture: the picture itself and, over it, the upload-complete flash. Both
 * are made here unless the layout already holds them.
 */
public class IMPictureParentLayout extends FrameLayout implements ImageSizeCallback {

    private IMPictureView pictureView;
    private IMPictureUploadCompleteAnimView completeView;

    public IMPictureParentLayout(Context context) {
        super(context);
    }

    public IMPictureParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void ensureChildren() {
        if (pictureView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IMPictureView) {
                pictureView = (IMPictureView) child;
            } else if (child instanceof IMPictureUploadCompleteAnimView) {
                completeView = (IMPictureUploadCompleteAnimView) child;
            }
        }
        if (pictureView == null) {
            pictureView = new IMPictureView(getContext());
            addView(pictureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (completeView == null) {
            completeView = new IMPictureUploadCompleteAnimView(getContext());
            addView(completeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public IMPictureView getImPictureView() {
        ensureChildren();
        return pictureView;
    }

    public IMPictureUploadCompleteAnimView getImPictureUploadCompleteAnimView() {
        ensureChildren();
        return completeView;
    }

    /** Clears the picture and hides the flash, for a recycled row. */
    public void reset() {
        ensureChildren();
        pictureView.setImageDrawable(null);
        completeView.clearAnimation();
        completeView.setVisibility(GONE);
    }

    /** Sizes the frame to width x height pixels. */
    /** The picture's display size is known: the frame takes it. */
    @Override
    public void onSizeResolved(int width, int height) {
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        setLayoutParams(lp);
    }
}
