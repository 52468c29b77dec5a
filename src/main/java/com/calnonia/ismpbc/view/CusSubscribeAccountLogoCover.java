/*
 * Wrapper around a single logo image: it inflates a fixed layout and loads a given URL into its
 * ImageView through ImageLoader2, using the context captured at construction.
 */
package com.calnonia.ismpbc.view;

import com.calnonia.util.ImageUrlUtil;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;

public class CusSubscribeAccountLogoCover extends RelativeLayout {

    private ImageView logo;
    /**
     * Kept so setDate loads with the constructor's context rather than calling getContext() on
     * each load.
     */
    private Context context;


    public CusSubscribeAccountLogoCover(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CusSubscribeAccountLogoCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    public CusSubscribeAccountLogoCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cus_subscribe_account_logo_cover, this);
        logo=findViewById(R.id.logo);
    }

    /**
     * The url is passed to the loader unchanged, so callers must resolve it into a loadable
     * address first.
     */
    public void setDate(String url) {
        ImageLoader2.getInstance().loadImage(context,logo,url);
    }
}
