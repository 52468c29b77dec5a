/*
 * Inflates a top bar with back and delete controls and a title label, and forwards taps on the two
 * controls to one listener as index 0 for back and 1 for delete. Both click handlers read the
 * listener field at tap time with no null check, so setTopBtnOnClickListener must be called before
 * the first tap. setTitle only writes into the inflated title view.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

public class CusVideoAndPicBrowserTopView extends RelativeLayout {

    private View backView;
    private View deleteView;
    private TextView titleText;
    private OnTopBtnClickListener listener;

    public CusVideoAndPicBrowserTopView(Context context) {
        super(context);
        initView();
    }


    /**
     * Every constructor ends here. Inflating with this view as root puts the layout's children
     * inside it, which is why the ids below can be found directly on this view.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_media_player_top, this);
        backView = findViewById(R.id.top_back);
        deleteView = findViewById(R.id.top_delete);
        titleText = findViewById(R.id.top_page);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick(0);
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick(1);
            }
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Replaces any earlier listener. The handlers look the field up on each tap, so setting it
     * after initView still takes effect.
     */
    public void setTopBtnOnClickListener(OnTopBtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 顶部操作监听
     */
    public interface OnTopBtnClickListener {
        /**
         * 点击回调
         *
         * @param btnIndex 0.返回  1.删除
         */
        void onButtonClick(int btnIndex);
    }

    public CusVideoAndPicBrowserTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public CusVideoAndPicBrowserTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }
}
