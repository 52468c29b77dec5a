/*
 * A strip that inflates a marquee layout into itself and registers its FixedMarqueeView with the
 * ActivityRecorder singleton. Every constructor runs the same init, so the view is built the same
 * way from code or from XML.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import recorder.ActivityRecorder;
import app.res.IdRes;
import app.res.LayoutIds;

public class CusMarqueeForImListView extends RelativeLayout {
    // UI
    private FixedMarqueeView marqueeView;

    private long expireTime = 0l;

    public CusMarqueeForImListView(Context context) {
        super(context);
        new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() > expireTime) {
                    setVisibility(View.GONE);
                } else {
                    // timer time = 20s
                    postDelayed(this, 20000);
                }
            }
        };
        init();
    }

    public CusMarqueeForImListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() > expireTime) {
                    setVisibility(View.GONE);
                } else {
                    // timer time = 20s
                    postDelayed(this, 20000);
                }
            }
        };
        init();
    }

    public CusMarqueeForImListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() > expireTime) {
                    setVisibility(View.GONE);
                } else {
                    // timer time = 20s
                    postDelayed(this, 20000);
                }
            }
        };
        init();
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it; the marquee
     * is then found among them and registered once per instance, at construction.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.layout_cus_marquee_for_im_list_view, this);
        marqueeView = (FixedMarqueeView) findViewById(IdRes.marquee_content);
        ActivityRecorder.getInstance().register(marqueeView);
    }

}
