/*
 * Top bar with a back image and a right-side login label. Each tap goes to a TopbarClickListener
 * when one is set; otherwise the bar falls back to its own behaviour. The back tap finishes the
 * hosting activity when the context is an Activity, and the right tap opens the login screen
 * through AccountApi.
 */
package com.calnonia.ismpbc.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

import app.account2.AccountApi;

public class LoginTopbar extends LinearLayout {
    private Context context;
    private ImageView backImg;
    private TextView loginText;
    private TopbarClickListener clickListener;

    public LoginTopbar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoginTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cus_view_login_reg_top, this);

        backImg = (ImageView) findViewById(R.id.iv_back);
        loginText = (TextView) findViewById(R.id.iv_login);
        // The listener is read when the tap happens, not when it is registered, so
        // setmClickListener works whether it is called before or after inflation.
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBackClick(v);
                } else {
                    // If the view was built with a context that is not an Activity, such as a
                    // wrapped context, a back tap without a listener does nothing.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
        loginText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRightClick(v);
                } else {
                    AccountApi.startLoginActivity(context);
                }

            }
        });
    }

    public ImageView getLeftImg() {
        return backImg;
    }

    public TextView getRightText() {
        return loginText;
    }

    /**
     * A single listener replaces both default actions; passing null restores them.
     */
    public void setmClickListener(TopbarClickListener listener) {
        clickListener = listener;
    }

    public interface TopbarClickListener {
        public void onRightClick(View v);

        public void onBackClick(View v);
    }
}
