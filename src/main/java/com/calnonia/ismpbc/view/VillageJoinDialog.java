/*
 * A join prompt dialog with a join text and a close icon, built and wired in the constructor.
 * Tapping the join text calls JoinListener.onJoin and then dismisses, because autoDismiss stays
 * true. Without a listener it only dismisses. The close icon always only dismisses. prepareContent
 * is called at the end of initView and has an empty body.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

/**
 * @Description 加入提示对话框
 */
public class VillageJoinDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ImageView clearView;

    private TextView villageView;


    /**
     * Read only when the join text is tapped, and no setter appears here, so it stays true.
     */
    private boolean autoDismiss = true;

    private JoinListener listener;

    public VillageJoinDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.qj_info_join_dialog, null);

        // Requested before setContentView, because window features cannot be added after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        clearView = view.findViewById(R.id.iv_del);
        villageView = view.findViewById(R.id.tv_village);
        clearView.setOnClickListener(this);
        villageView.setOnClickListener(this);

        prepareContent();
    }

    /**
     * Returns this so the call can be chained before show().
     */
    public VillageJoinDialog setListener(JoinListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_village) {
            if (listener != null) {
                // onJoin runs before dismiss, so the dialog is still showing during the callback.
                listener.onJoin();
                if (autoDismiss) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else if (id == R.id.iv_del) {
            dismiss();
        }
    }

    public void prepareContent() {
        // 准备内容
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public interface JoinListener {
        void onJoin();
    }
}
