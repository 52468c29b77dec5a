/*
 * A bottom-anchored choice dialog with a short-term option, a long-term option and a cancel
 * button. Views are built in onCreate, which the Dialog runs on its first show, so click wiring
 * happens when showAtBottom calls show(). showAtBottom sets the width, window animation, bottom
 * gravity and outside-touch cancel before showing. An option calls the matching EngagementListener
 * method and then dismisses, while cancel only dismisses.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calnonia.ismpbc.R;

/**
 * Description: 短期/长期类型选择对话框
 */
public class PublicEngagementDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private EngagementListener listener;

    public PublicEngagementDialog(Context context) {
        super(context, R.style.DialogMenu_STYLE);
        this.context = context;
    }

    /**
     * Called from onCreate. Calling it again inflates a fresh layout and replaces the content.
     */
    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_public_engagement, null);
        setContentView(view);

        LinearLayout shortTimeLL = view.findViewById(R.id.ll_short_time);
        LinearLayout longTimeLL = view.findViewById(R.id.ll_long_time);
        Button cancleBtn = view.findViewById(R.id.btn_cancle);

        shortTimeLL.setOnClickListener(this);
        longTimeLL.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    /**
     * Must be set before the user taps an option, because onClick calls the listener without
     * checking for null.
     */
    public void setListener(EngagementListener listener) {
        this.listener = listener;
    }

    public void showAtBottom() {
        Window window = getWindow();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // The display's pixel width, for example 1080 on a 1080 px wide screen. The setLayout call
        // below replaces this width with MATCH_PARENT.
        int width = outMetrics.widthPixels;
        window.setWindowAnimations(R.style.share_menu_animstyle);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = -1;
        lp.y = -1;
        lp.width = width;
        window.setAttributes(lp);
        // Bottom gravity puts the dialog at the bottom edge of the screen instead of the centre.
        window.setGravity(Gravity.BOTTOM);
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);
        // dialog显示后大小
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The first show() runs onCreate, which builds and wires the content, so window settings
        // made above are in place before the views appear.
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_short_time) {
            // The listener is called before dismiss, so the dialog is still showing during the
            // callback.
            listener.onShortTime();
            dismiss();
        } else if (id == R.id.ll_long_time) {
            listener.onLongTime();
            dismiss();
        } else if (id == R.id.btn_cancle) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public interface EngagementListener {
        void onShortTime();

        void onLongTime();
    }
}
