/*
 * Inflates a fixed entrance layout and turns a click anywhere on it into onOpenSetting() on the
 * listener set most recently; with no listener set, clicks do nothing.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnonia.ismpbc.R;

public class CusBestImSettingEntranceView extends RelativeLayout {
    private OnOpenSettingBestImListener listener;

    public CusBestImSettingEntranceView(Context context) {
        super(context);
        initViews();
    }

    public CusBestImSettingEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusBestImSettingEntranceView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_cus_best_im_setting_entrance, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenSetting();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null makes clicks no-ops.
     */
    public void setOnOpenSettingBestImListener(OnOpenSettingBestImListener listener) {
        this.listener = listener;
    }

    public interface OnOpenSettingBestImListener {
        void onOpenSetting();
    }
}
