/*
 * Linear layout that inflates a section made of a title, a "more" text and a recycler view, and
 * hands those views out so callers can fill them. Both constructors store the context and inflate
 * at once, so the getters return the inflated views from the start.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.ismpbc.R;

public class SearchGlobalItem extends LinearLayout {


    private Context mContext;
    private TextView tvTitle;
    private TextView tvMore;
    private RecyclerView rvList;

    public SearchGlobalItem(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public SearchGlobalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * 加载布局
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children of this
        // LinearLayout, so the findViewById calls below search them.
        inflater.inflate(R.layout.view_search_global_all_item, this);

        tvTitle = findViewById(R.id.tv_title);
        tvMore = findViewById(R.id.tv_more);
        rvList = findViewById(R.id.rv_list);

    }

    public TextView getMore() {
        return tvMore;
    }

    public RecyclerView getRecyclerView() {
        return rvList;
    }

    public TextView getTitle() {
        return tvTitle;
    }

    /**
     * The setters only swap the stored reference and leave the view hierarchy unchanged, so
     * setTitleText and setMoreText then write to the passed view, not the inflated one.
     */
    public void setMore(TextView tvMore) {
        this.tvMore = tvMore;
    }

    public void setMoreText(String text) {
        this.tvMore.setText(text);
    }

    public void setRecyclerView(RecyclerView rvList) {
        this.rvList = rvList;
    }

    public void setTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public void setTitleText(String text) {
        this.tvTitle.setText(text);
    }


}
