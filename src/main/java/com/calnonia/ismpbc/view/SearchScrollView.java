/*
 * NoScrollListView subclass that, in each constructor, inflates a header view and a footer view
 * and keeps them in fields.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.view.NoScrollListView;
import com.calnonia.ismpbc.R;

public class SearchScrollView extends NoScrollListView {

    private Context mContext;
    private View footerView;
    private View headerView;

    public SearchScrollView(Context context) {
        super(context);
        this.mContext = context;
        initHeaderFooter();
    }

    public SearchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initHeaderFooter();
    }

    public SearchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initHeaderFooter();
    }

    private void initHeaderFooter() {
        // Header and footer come from the same layout through two separate inflations, so they are
        // distinct view objects.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.view_header, null);
        TextView titleHeader = headerView.findViewById(R.id.tv_header);

        // Inflated with no parent, so the returned view is the layout root and is not attached to
        // this list.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.view_header, null);
        TextView titleFooter = footerView.findViewById(R.id.tv_footer);
        // Only the footer gets a label here; the header text stays as the layout defines it.
        titleFooter.setText("查看更多");

    }


}
