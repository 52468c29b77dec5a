/*
 * Shows a static map image with one marker, plus an optional address line. showMap builds the
 * center and marker query, waits for the image view to have a size if needed, then loadMapImage
 * fills the static image URL template with scaled dimensions and loads it through ImageLoader2.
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
public class CusMapViewForActiveList extends RelativeLayout {

  private RoundRectImage mapImage;

  private TextView addressView;

  private LayoutInflater inflater;

  private Context context;

  /**
   * This factor scales the view's pixel size down for the image request; a 400x300 view asks for a
   * 300x225 image.
   */
  private float mapScale = 0.75f;

  public CusMapViewForActiveList(Context context) {
    this(context, null);
  }

  public CusMapViewForActiveList(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * 构造函数
   *
   * @param context 上下文
   * @param attrs   属性
   * @param defStyle 样式
   */
  public CusMapViewForActiveList(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.cus_map_view_for_active_list, this);
    mapImage = (RoundRectImage) view.findViewById(R.id.iv_map);
    addressView = (TextView) view.findViewById(R.id.tv_address);
  }

  private void loadMapImage(int width, int height, String params) {
    String url =
        app.config.ServerUrls.mapUrl + "/staticimage?ak=YOUR_BAIDU_MAP_AK&width=xxx&height=xxx&zoom=17";
    // The int cast truncates, so a width of 201 becomes 150, not 151.
    url = url.replace("width=xxx", "width=" + (int) (width * mapScale));
    url = url.replace("height=xxx", "height=" + (int) (height * mapScale));
    // params starts with "&", so it joins directly after zoom=17.
    url += params;
    // The cast means the constructor's context must be an Activity, or this throws a
    // ClassCastException.
    ImageLoader2.getInstance().loadImage((Activity) context, mapImage, url);
  }

  public void showMap(double latitude, double longtitude, String address) {
    final String params =
        "&center=" + latitude + "," + longtitude + "&markers=" + latitude + "," + longtitude
            + "&markerStyles=m,A,0xFF0000";
    final int width = mapImage.getWidth();
    final int height = mapImage.getHeight();
    // Before layout, the view reports a size of 0, so the request is deferred to the first
    // pre-draw, when a measured size exists.
    if (width == 0 || height == 0) {
      mapImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          loadMapImage(mapImage.getMeasuredWidth(), mapImage.getMeasuredHeight(), params);
          // The listener removes itself so that each deferred showMap call loads only once;
          // returning true lets the frame draw.
          mapImage.getViewTreeObserver().removeOnPreDrawListener(this);
          return true;
        }
      });
    } else {
      loadMapImage(width, height, params);
    }

    // A null or empty address hides the line with GONE, so it takes up no space.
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

  public TextView getTvAddress() {
    return addressView;
  }
}
