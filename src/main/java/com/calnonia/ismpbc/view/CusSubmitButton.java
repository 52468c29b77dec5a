/*
 * Composite submit button: inflates a layout with one text view, and forwards taps on that text to
 * a registered ClickListener. The enabled flag gates both the dimmed look and whether taps reach
 * the listener. The widget stays clickable while disabled; taps are simply dropped.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

public class CusSubmitButton extends RelativeLayout {

    private boolean enabled = true;
    private TextView submitText;
    private ClickListener listener;

    public CusSubmitButton(Context context) {
        super(context);
        initView();
    }

    public CusSubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusSubmitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    /**
     * Alpha is the only visual sign of the enabled state: full opacity when enabled, 0.3 when
     * disabled.
     */
    private void updateAlpha(){
        if(enabled){
            submitText.setAlpha(1f);
        }else{
            submitText.setAlpha(0.3f);
        }
    }
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_submit_button, this);
        submitText=(TextView)findViewById(R.id.submit_button_text);
        submitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled button or a missing listener makes the tap a no-op, so callers can
                // set the listener at any time after construction.
                if(listener!=null&&enabled){
                    listener.onSubmit();
                }
            }
        });
    }
    /**
     * The enabled state is kept in a private field rather than in View's own enabled state, so the
     * text view keeps receiving clicks and the check happens in the click handler.
     */
    public void setEnable(boolean enable){
        this.enabled=enable;
        updateAlpha();
    }
    public void setListener(ClickListener listener) {
        this.listener = listener;
    }
    public void setText(String text){
        submitText.setText(text);
    }
    public interface ClickListener {
        void onSubmit();
    }
}
