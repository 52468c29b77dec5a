/*
 * Keeps the device's last known location in a private preferences file, uploads it to the server
 * and formats distances from it for display. saveLocation is the writer: it stores coordinates as
 * strings (or -180 when the address is empty), commits and then posts them through uploadLatLng.
 * The getters read the same file and turn empty or unparsable coordinates into -180, which the
 * distance formatters treat as "no location" and answer with "". requestLocationRefresh and
 * markLocateChecked share a refresh flag and a timestamp that decide when a re-locate broadcast is
 * sent.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.config.ServerUrls;
import app.res.ColorRes;
import app.res.StringRes;
import http.DefaultRequestParams;

public class LocationHelper {

	private static final String baseUrl = ServerUrls.baseUrl;
	/**
	 * Endpoint that receives the uploaded coordinates and place names, built once from the
	 * configured server base.
	 */
	private static final String updateLatLngUrl = baseUrl + "/account/editLatlng";

	/**
	 * 需要刷新且距上次定位超过5分钟时，发送重新定位广播
	 */
	public static void requestLocationRefresh(Context context) {
		// The flag defaults to true, and the timestamp defaults to 0, so the first call on a fresh
		// install always broadcasts.
		if (isRefreshNeeded(context)) {
			if (System.currentTimeMillis() - getLastLocateTime(context) > 5 * 60 * 1000) {
				sendLocationUpdateBroadcast(context, true);
			}
		}
		// Runs whether or not a broadcast went out: it clears the flag and restamps the time, so
		// later calls stay silent until markLocateChecked(context, true) sets the flag again.
		markLocateChecked(context, false);
	}

	/**
	 * 上传位置
	 *
	 * @param latitude   纬度
	 * @param longitude  经度
	 * @param shengName  省份名称
	 * @param shiName    城市名称
	 * @param lbsAddress 详细位置
	 */
	public static void uploadLatLng(double latitude, double longitude, String shengName, String shiName, String lbsAddress) {
		DefaultRequestParams params = new DefaultRequestParams();
		params.putDouble("lat", latitude);
		params.putDouble("lng", longitude);
		params.putString("shengName", shengName);
		params.putString("shiName", shiName);
		params.putString("lbsAddress", lbsAddress);
		// The null callback means the server's reply is neither read nor checked.
		HttpClient.request(updateLatLngUrl, params, null);
	}

	/**
	 * 获取距离
	 */
	public static String getDistanceText(Context context, double lat, double lng) {
		// -180 is the sentinel the getters return when no usable coordinate is stored; either one
		// missing yields "".
		if (getSavedLatitude(context) != -180 && getSavedLongitude(context) != -180) {
			LatLng sourceLatLng = new LatLng(getSavedLatitude(context), getSavedLongitude(context));
			LatLng endLatLng = new LatLng(lat, lng);
			double tempDistance = DistanceUtil.getDistance(sourceLatLng, endLatLng);
			// Distance is floored to whole metres, and the branches below key off that integer.
			int distance = (int) Math.floor(tempDistance);
			if (distance > 0 && distance < 1000) {
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//格式化小数
				double km = distance / 1000.0;
				// The format-then-parse step rounds to two decimals, e.g. 456 m gives 0.456, which
				// formats to "0.46" and prints "0.46km".
				double roundedKm = Double.valueOf(df.format(km));
				BigDecimal decimal = new BigDecimal(roundedKm);
				double value = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

				return value + "km";
			} else if (distance > 1000) {
				// Integer division drops the remainder, e.g. 2500 m becomes "2km".
				distance = distance / 1000;
				int km = (int) Math.floor(distance);
				return km + "km";
			} else {
				// Reached for a distance of 0 m among others, since the first branch needs a
				// strictly positive value.
				return "< 1km";
			}
		} else {
			return "";
		}
	}

	public static String getDistanceRangeText(Context context, double lat, double lng) {
		if (getSavedLatitude(context) != -180 && getSavedLongitude(context) != -180) {
			LatLng sourceLatLng = new LatLng(getSavedLatitude(context), getSavedLongitude(context));
			LatLng endLatLng = new LatLng(lat, lng);
			double tempDistance = DistanceUtil.getDistance(sourceLatLng, endLatLng);
			if (tempDistance > 0 && tempDistance < 1000) {
				return "< 1km";
			} else if (tempDistance >= 1000 && tempDistance < 500000) {
				int distance = (int) tempDistance;
				// Buckets the distance into 5 km steps, rounding up: 12345 m gives 12345/5000 = 2,
				// then (2+1)*5 = "< 15km"; 1000 m gives "< 5km".
				return "< " + (((distance / 5000) + 1) * 5) + "km";
			} else if (tempDistance >= 500000) {
				return "> 500km";
			} else {
				return "< 1km";
			}
		} else {
			return "";
		}
	}

	public static long getLastLocateTime(Context context) {
		// The value is the time of the last markLocateChecked call, not the time saveLocation ran,
		// which writes a different key.
		return context.getSharedPreferences("locate.help.nearby.adderss", Context.MODE_PRIVATE).getLong("locate.help.change.apk.time", 0);
	}

	public static String getMainMapAddress(Context context) {
		return context.getSharedPreferences("locate.help.nearby.adderss", Context.MODE_PRIVATE).getString("main_map_addr_name", "");
	}

	public static boolean isRefreshNeeded(Context context) {
		return context.getSharedPreferences("locate.help.nearby.adderss", Context.MODE_PRIVATE).getBoolean("locate.help.change.apk", true);
	}

	public static String getMainMapCity(Context context) {
		return context.getSharedPreferences("locate.help.nearby.adderss", Context.MODE_PRIVATE).getString("main_map_city_name", "");
	}

	public static double getSavedLatitude(Context context) {
		// Coordinates are stored as strings by saveLocation, so they are parsed here.
		String lat = context.getSharedPreferences("locate.help.nearby.adderss", Context.MODE_PRIVATE).getString("main_map_lat_", "");
		try {
			if (StringUtil.isNotEmpty(lat))
				return Double.parseDouble(lat);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Also returned when the stored text does not parse; the exception is only printed.
		return -180;
	}

	public static double getLatitude(Context context) {
		return getSavedLatitude(context);
	}

	public static double getLongitude(Context context) {
		return getSavedLongitude(context);
	}

	public static double getSavedLongitude(Context context) {
		String lng = context.getSharedPreferences("locate.help.nearby.adderss", Context.MODE_PRIVATE).getString("main_map_lng_", "");
		try {
			if (StringUtil.isNotEmpty(lng))
				return Double.parseDouble(lng);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -180;
	}

	public static String getMainMapStreet(Context context) {
		return context.getSharedPreferences("locate.help.nearby.adderss", Context.MODE_PRIVATE).getString("main_map_street_name", "");
	}

	public static boolean isLocationServiceEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Either provider being on is enough.
		if (gps || network) {
			return true;
		}

		return false;
	}

	public static void showLocationServiceDialog(final Context context) {
		EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(context);
		builder.setTitle("开启定位服务").setMessage("开启位置服务，获取精准定位").setCancelButton(StringRes.cancel, new EditDialog.DialogBuilder.OnButtonClickListener() {
			@Override
			public void onClick(DialogInterface dialog, View view) {
				dialog.dismiss();
				ToastUtil.showToast("需要开启定位服务");
			}
		}).setOkButton(StringRes.open, new EditDialog.DialogBuilder.OnButtonClickListener() {
			@Override
			public void onClick(DialogInterface dialog, View view) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				((Activity) context).startActivityForResult(intent, 888);
				dialog.dismiss();
			}
		});
		builder.setOkTextColor(ColorRes.public_txt_color_101010);
		builder.setMessageColor(ColorRes.public_txt_color_101010);
		builder.create().show();
	}


	/**
	 * 发送广播，请求重新更新位置信息
	 */
	public static void sendLocationUpdateBroadcast(Context context, boolean isUpData) {
		Intent intent = new Intent("com.calnonia.help.location.updata.again");
		intent.putExtra("isUpData", isUpData);
		// Receivers must listen for this action string; the extra tells them whether to re-upload.
		context.sendBroadcast(intent);
	}

	public static void markLocateChecked(Context context, boolean refreshNearby) {
		SharedPreferences.Editor editor = context.getSharedPreferences("locate.help.nearby.adderss", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("locate.help.change.apk", refreshNearby);
		editor.putLong("locate.help.change.apk.time", System.currentTimeMillis());
		// commit writes synchronously, so the new flag and time are visible to the next read on
		// return.
		editor.commit();
	}

	/**
	 * 保存定位信息，地址为空时经纬度记为无效值-180
	 */
	public static void saveLocation(Context context, double latitude, double longitude, String address, String provinceName, String cityName, String districtName, String streetName, String streetNumber) {
		SharedPreferences.Editor editor = context.getSharedPreferences("locate.help.nearby.adderss", Activity.MODE_PRIVATE).edit();
		// An empty address invalidates the coordinates, so the distance methods then return "" and
		// the upload below also sends -180.
		if (StringUtil.isEmpty(address)) {
			latitude = -180;
			longitude = -180;
		}

		editor.putString("main_map_lat_", "" + latitude);
		editor.putString("main_map_lng_", "" + longitude);
		editor.putLong("main_map_last_time", System.currentTimeMillis());
		editor.putString("main_map_addr_name", address);
		editor.putString("main_map_province_name", provinceName);
		editor.putString("main_map_city_name", cityName);
		editor.putString("main_map_district_name", districtName);
		editor.putString("main_map_street_name", streetName);
		editor.putString("main_map_streetnumber_name", streetNumber);
		editor.commit();

		//上传位置数据
		uploadLatLng(latitude, longitude, provinceName, cityName, address);
	}


	/**
	 * The code the server files a post's city under. The app holds no table of city codes, so the
	 * city's own name (without surrounding blanks) serves as its code; an empty name gives "".
	 */
	public String getCityCode(Context context, String cityName) {
		if (StringUtil.isEmpty(cityName)) {
			return "";
		}
		return cityName.trim();
	}

}
