/*
 * Renders a static map thumbnail centered on a marked point, with an address caption below it when
 * one is given. showMap builds the coordinate query, then calls loadMapImage, either right away or
 * after the image view is measured. loadMapImage sizes the request from the view and passes the
 * URL to ImageLoader2.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.image.RoundRectImage;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;

/**
 * 地图控件
 */
public class CusMapViewForBestImList extends RelativeLayout {

    private RoundRectImage mapImage;

    private TextView addressView;

    private LayoutInflater inflater;

    private Context context;

    /**
     * The requested image is three quarters of the view's size; for example, a 240x160 view
     * becomes 180x120.
     */
    private float mapScale = 0.75f;
    public CusMapViewForBestImList(Context context) {
        this(context, null);
    }

    public CusMapViewForBestImList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusMapViewForBestImList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context =context;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_cus_map_view_for_best_im_list, this);
        mapImage = (RoundRectImage) view.findViewById(R.id.iv_map);
        addressView =(TextView) view.findViewById(R.id.tv_address);
    }

    /**
     * The "xxx" placeholders in the template are replaced in order, and params is appended after
     * zoom.
     */
    private void loadMapImage(int width, int height, String params) {
        String url = app.config.ServerUrls.mapUrl + "/staticimage?ak=YOUR_BAIDU_MAP_AK&width=xxx&height=xxx&zoom=17";
        // The float product is truncated toward zero, so 99 * 0.75 = 74.25 becomes 74.
        url = url.replace("width=xxx","width=" +(int)(width*mapScale));
        url = url.replace("height=xxx","height=" +(int)(height*mapScale));
        url = url+params;
        // This cast fails with a ClassCastException unless the view was constructed with an
        // Activity context.
        ImageLoader2.getInstance().loadImage((Activity) context, mapImage, url);
    }

    public void showMap(double latitude,double longtitude,String address) {
        // The same latitude,longitude pair is used for both center and markers, so the marker
        // always sits in the middle of the image.
        final String params = "&center=" + latitude+","+longtitude+"&markers=" + latitude+","+longtitude +"&markerStyles=m,A,0xFF0000";
        int width = mapImage.getWidth();
        int height = mapImage.getHeight();
        // A zero width or height means the view has not been laid out yet, and requesting a
        // zero-sized image would be useless, so the load waits for the pre-draw pass.
        if (width == 0 || height == 0) {
            mapImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    loadMapImage(mapImage.getMeasuredWidth(), mapImage.getMeasuredHeight(), params);
                    // Unregistering inside the callback keeps the load from repeating on every
                    // later frame.
                    mapImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        } else {
            loadMapImage(width, height, params);
        }

        // TextUtils.isEmpty treats both null and "" as empty, and in either case the caption is
        // hidden.
        if (TextUtils.isEmpty(address)){
            addressView.setVisibility(GONE);
        }else{
            addressView.setVisibility(VISIBLE);
            addressView.setText(address);
        }
    }

    public ImageView getImage() {
        return mapImage;
    }

    public TextView getTvAddress() {
        return addressView;
    }
}
