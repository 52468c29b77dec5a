/*
 * A confirmation dialog with cancel and confirm buttons, sized to 80% of the display width. The
 * constructor inflates and wires the views. The caller registers an UninterestListener through
 * setListener and then shows the dialog. Confirm calls onConfirm and dismisses because autoDismiss
 * is true, cancel calls onCancel and dismisses, and with no listener set either button only
 * dismisses.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

/**
 * @Description 取消关注帖子对话框
 */
public class PostUninterestDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private TextView cancelView, confirmView;

    /**
     * Read only on confirm, and no setter appears here, so it keeps its initial value of true.
     */
    private boolean autoDismiss = true;

    private UninterestListener listener;

    public PostUninterestDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_post_uninterest_dialog, null);

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelView = view.findViewById(R.id.tv_cancle);
        confirmView = view.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        //调整dialog背景大小
        Window dialogWindow = getWindow();
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Example: a display 1080 px wide gives a dialog width of (int) 864.0 = 864 px. Only the
        // width is changed here.
        p.width = (int) (d.getWidth() * 0.80);  //宽度占屏幕80%
        dialogWindow.setAttributes(p);
    }

    /**
     * Returns this so the call can be chained before show().
     */
    public PostUninterestDialog setListener(UninterestListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_confirm) {
            if (listener != null) {
                listener.onConfirm();
                if (autoDismiss) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else if (id == R.id.tv_cancle) {
            if (listener != null) {
                // The listener runs before dismiss, so it still sees the dialog showing.
                listener.onCancel();
                dismiss();
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public interface UninterestListener {
        void onConfirm();

        void onCancel();
    }
}
