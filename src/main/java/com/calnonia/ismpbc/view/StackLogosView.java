/*
 * Lays out one circular logo per url in a horizontal row, overlapping them by half when collapsed
 * and spacing them apart when expanded, and drops those that do not fit the current width. setData
 * and setExpanded both rebuild the children through relayout, which also wires each logo's tap to
 * its index and afterwards posts whether every url got a logo.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Overlapping row of logos (e.g. of the people who liked a post). Collapsed it shows as many as
 * fit in one row; expanded it spreads them. After each layout the listener is told whether
 * everything fitted.
 */
public class StackLogosView extends LinearLayout {

    public interface OnItemClickAndLayoutOkListener {
        default void onItemClick(int position) {
        }

        /** A tap on the row outside the logos. */
        default void onHeaderClick() {
        }

        // allShown: every logo fitted; the return value is not used.
        boolean onLayoutOk(boolean allShown);
    }

    private final ArrayList<String> urls = new ArrayList<String>();
    private OnItemClickAndLayoutOkListener listener;
    /**
     * Chooses the step between logos in relayout; false by default, so logos start overlapped.
     */
    private boolean expanded;

    public StackLogosView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public StackLogosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemClickAndLayoutOkListener(OnItemClickAndLayoutOkListener listener) {
        this.listener = listener;
        // The whole row's click goes to onHeaderClick; each logo sets its own listener, so a tap
        // on a logo reaches onItemClick instead.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StackLogosView.this.listener != null) {
                    StackLogosView.this.listener.onHeaderClick();
                }
            }
        });
    }


    public void setData(ArrayList<String> logoUrls) {
        urls.clear();
        if (logoUrls != null) {
            urls.addAll(logoUrls);
        }
        relayout(false);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        relayout(true);
    }

    public void relayout(final boolean changed) {
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (28 * density);
        int step = expanded ? size + (int) (4 * density) : size / 2;
        // With no width yet every url is kept; otherwise the first logo takes size and each
        // further one a step. For density 2, size 56 and collapsed step 28, a width of 300 gives
        // (300 - 56) / 28 + 1 = 9 logos.
        int fit = getWidth() <= 0 ? urls.size() : Math.max(1, (getWidth() - size) / Math.max(1, step) + 1);
        int shown = Math.min(urls.size(), fit);
        removeAllViews();
        for (int i = 0; i < shown; i++) {
            CircularLogoImage logo = new CircularLogoImage(getContext());
            LayoutParams params = new LayoutParams(size, size);
            if (i > 0) {
                // A negative margin (step 28 minus size 56 = -28) pulls each logo halfway over the
                // previous one; expanded it becomes a small gap.
                params.leftMargin = step - size;
            }
            addView(logo, params);
            logo.loadLogo(getContext(), urls.get(i), CircularLogoImage.STYLE_PLAIN);
            final int position = i;
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
        final boolean allShown = shown == urls.size();
        // Posted, so the listener runs after this rebuild returns, and the listener is read at
        // that time.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLayoutOk(allShown);
                }
            }
        });
    }
}
