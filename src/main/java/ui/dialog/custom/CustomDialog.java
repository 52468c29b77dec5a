/*
 * Dialog built on BaseDialog that places a custom view inside the layout's box_custom container
 * when its view is bound. bindView finds that container, adds customView with the stored layout
 * parameters or wrap-content defaults, and then notifies the CustomViewCallback and the show
 * listener.
 */
package ui.dialog.custom;

import android.view.View;
import android.widget.RelativeLayout;

import com.kongzue.dialog.util.BaseDialog;

import uploadHeadImage.DialogIds;

public class CustomDialog extends BaseDialog {

    private RelativeLayout customBox;
    private RelativeLayout.LayoutParams layoutParams;
    private boolean ready=false;
    private CustomViewCallback listener;

    private CustomDialog() {
        log("装载自定义对话框: " + toString());
    }

    @Override
    public void bindView(View v) {
        log("启动自定义对话框 -> " + toString());
        // Clearing the previous container first detaches customView from it, because Android's
        // addView throws if the child still has a parent.
        if (customBox != null) {
            customBox.removeAllViews();
        }
        customBox = v.findViewById(DialogIds.box_custom);
        if (customBox == null) {
            if (listener != null) {
                // When the container is missing, the callback receives the whole dialog view
                // instead of customView.
                listener.onCustomViewReady(this, v);
            }
        } else {
            customBox.removeAllViews();
            RelativeLayout.LayoutParams params = layoutParams;
            if (params == null) {
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
            }
            customBox.addView(customView, params);
            if (listener != null) {
                listener.onCustomViewReady(this, customView);
            }
        }
        // Runs last, after the custom view is in place and the callback has run.
        if (onShowListener != null) onShowListener.onShow(this);
    }

    public interface CustomViewCallback{
        void onCustomViewReady(CustomDialog self, View v);
    }

    public RelativeLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public String toString() {
        // Class name plus hex identity hash, which tells instances apart in the log lines.
        return CustomDialog.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
