/*
 * Shows a small untitled popup with a title, a body text and an icon, closed by its close view or
 * by touching outside. The constructor stores both strings and then calls initView, which inflates
 * the layout, fills in the texts, wires the close click and sizes the window to its content. The
 * icon view is kept in a field, so setIcon can change the image after construction.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

/**
 * @Description 心形提示对话框
 */
public class HeartPointTipsDialog extends Dialog {

    private Context context;

    private String titleText;

    private String contentText;

    private ImageView iconView;

    public HeartPointTipsDialog(
            Context context,
            String titleText,
            String contentText
    ) {
        super(context, R.style.DialogMenu_STYLE);
        this.context = context;
        this.titleText = titleText;
        this.contentText = contentText;
        // initView reads titleText and contentText, so both fields must be assigned before this
        // call.
        initView();
    }

    private void initView() {
        // The no-title feature is requested before setContentView, because the platform rejects
        // window features requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.layout_heart_point_tips_dialog, null);

        TextView titleView = view.findViewById(R.id.title);
        TextView contentView = view.findViewById(R.id.content);
        iconView = view.findViewById(R.id.icon);
        View closeView = view.findViewById(R.id.close);

        titleView.setText(titleText);
        contentView.setText(contentText);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeartPointTipsDialog.this.dismiss();
            }
        });

        setContentView(view);
        Window dialogWindow = getWindow();
        // The animation style is set on the window before the first show, so it already applies
        // when the dialog appears.
        dialogWindow.setWindowAnimations(R.style.alpha_in_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = -1;
        lp.y = -1;
        // WRAP_CONTENT lets the window size itself to the inflated layout.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // Passes the updated attributes to the dialog's own change callback, in addition to the
        // window update made by setAttributes.
        onWindowAttributesChanged(lp);
    }

    /**
     * A resource id of 0 is skipped and leaves the icon view as the layout set it. Any other id
     * replaces the image.
     */
    public void setIcon(int resId) {
        if (resId != 0) {
            iconView.setImageResource(resId);
        }
    }

}
