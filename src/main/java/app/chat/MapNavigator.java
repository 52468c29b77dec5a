/*
 * Builds a map-app route URI for a destination given in Baidu coordinates and starts that app's
 * activity directly by package; the install checks let callers offer only apps that are present,
 * and a missing app just logs the error.
 */
package app.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.account.BaseApplication;

/** Hands a route to a destination to the Baidu or Amap map app. */
public class MapNavigator {

    /**
     * Used both to target the intent and to check installation, so each must match the map app's
     * real package.
     */
    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    public static final String AMAP_PACKAGE = "com.autonavi.minimap";

    public static boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU_MAP_PACKAGE);
    }

    public static boolean isAmapInstalled() {
        return isInstalled(AMAP_PACKAGE);
    }

    /** Coordinates in Baidu's system (bd09ll). */
    public static void navigateWithBaiduMap(Activity activity, double lat, double lng, String address) {
        String uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:"
                + Uri.encode(address == null ? "" : address) + "&coord_type=bd09ll&mode=driving";
        start(activity, uri, BAIDU_MAP_PACKAGE);
    }

    /** Amap takes GCJ-02 coordinates: the Baidu ones are converted first. */
    public static void navigateWithAmap(Activity activity, double lat, double lng, String address) {
        // Undoes Baidu's offset by shifting the point, going to polar form, removing a small sine
        // and cosine wobble from radius and angle, and turning back into longitude and latitude.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);
        String uri = "amapuri://route/plan/?dlat=" + gcjLat + "&dlon=" + gcjLng + "&dname="
                + Uri.encode(address == null ? "" : address) + "&dev=0&t=0";
        start(activity, uri, AMAP_PACKAGE);
    }

    private static void start(Activity activity, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Setting the package keeps other apps that accept the scheme from answering.
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws for a package that is not installed, which is the false case.
     */
    private static boolean isInstalled(String packageName) {
        try {
            BaseApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
