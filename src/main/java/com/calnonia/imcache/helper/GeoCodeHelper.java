/*
 * Lazily creates one shared helper, which lazily creates one GeoCoder and submits a reverse
 * geocode request for the given latitude and longitude. Both callback interfaces declare no
 * methods.
 */
package com.calnonia.imcache.helper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;

import org.greenrobot.eventbus.EventBus;

public class GeoCodeHelper {
  private GeoCoder geoCoder;
  private static GeoCodeHelper instance;

  private GeoCodeHelper() {

  }

  public static GeoCodeHelper getInstance() {
    EventBus.getDefault();
    if (instance == null)
      instance = new GeoCodeHelper();
    return instance;
  }

  public void reverseGeocode(double lat, double lng, final GeoCodeCallback callback) {
    LatLng latLng = new LatLng(lat, lng);

    ReverseGeoCodeOption rOpt = new ReverseGeoCodeOption().location(latLng);
    // The GeoCoder is created on the first request and reused for every later one.
    if (geoCoder == null)
      geoCoder = GeoCoder.newInstance();
    geoCoder.reverseGeoCode(rOpt);
  }


  public static interface GeoCodeCallback {

  }

  /** GeoCodeCallback under its short name. */
  public static interface Callback extends GeoCodeCallback {
  }
}
