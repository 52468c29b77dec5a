package com.calnonia.plugin.im;

import com.calnonia.ismpbc.R;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.image.RoundRectImage;
import com.calnonia.util.ImageLoader2;

/**
 * 地图显示组件
 */
public class CusMapView extends RelativeLayout {

    private RoundRectImage mapImage;
    private TextView addressView;
    private Context context;
    private LayoutInflater inflater;

    public CusMapView(Context context) {
        this(context, null);
    }

    public CusMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.cus_map_view, this);
        mapImage = (RoundRectImage) view.findViewById(R.id.iv_map);
        addressView = (TextView) view.findViewById(R.id.tv_address);
    }


    /**
     * 生成静态地图，带有定位点
     * @param lat
     * @param lng
     */
    /** The static map image of a point, the coordinates in the order the map service takes them. */
    public static String getMapImageUrl(double first, double second) {
        return buildStaticMapUrl(first, second);
    }

   public static String buildStaticMapUrl(double lat, double lng) {
        // Coordinates are joined with Double.toString, so the decimal point is always '.'. For
        // example, 39.9 and 116.4 append
        // "&center=39.9,116.4&markers=39.9,116.4&markerStyles=m,A,0xFF0000" to the fixed 360x300,
        // zoom 17 base.
        String center, markers, markerstyles;
        //设置地图中心点
        center = "&center=" + lat + "," + lng;
        //设置标注点
        markers = "&markers=" + lat + "," + lng;
        //设置标注点样式
        markerstyles = "&markerStyles=" + "m,A,0xFF0000";
        String appendURL = center + markers + markerstyles;
        String baseURL = app.config.ServerUrls.mapUrl + "/staticimage?ak=YOUR_BAIDU_MAP_AK"
                + "&width=360&height=300&zoom=17";
        return baseURL + appendURL;
    }

    /**
     * 显示地点位置
     * @param lat
     * @param lng
     * @param address
     */
    public void showLocation(double lat, double lng, String address) {
        String url = buildStaticMapUrl(lat, lng);
        // The view must be created with an Activity context, or this cast throws
        // ClassCastException.
        ImageLoader2.getInstance().loadImage((Activity) context, mapImage, url);
        // A null or empty address hides the address line instead of showing a blank one.
        if (TextUtils.isEmpty(address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(address);
        }
    }


    public ImageView getImage() {
        return mapImage;
    }

    public TextView getTvAddress(){
        return addressView;
    }
}
