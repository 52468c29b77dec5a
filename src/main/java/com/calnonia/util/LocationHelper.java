/*
 * Holds one Baidu LocationClient for the process, created lazily after agreeing to the SDK privacy
 * terms and configured with a cached option asking for a high-accuracy fix in bd09ll coordinates
 * with address, description and POI list. Callers register a listener, call startLocation, which
 * starts the client or restarts it when already running, and call stopLocation when done. If the
 * client cannot be created it stays null, every method does nothing and registerListener returns
 * false.
 */
package com.calnonia.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	private Object lock=new Object();
	private static LocationClient locationClient;
	private static LocationClientOption locationOption;

	private static LocationHelper instance;

	/** One helper on the application context. */
	public static synchronized LocationHelper getInstance() {
		// The singleton is built on the application instance, not on an activity context.
		if (instance == null) {
			instance = new LocationHelper(app.account.BaseApplication.getInstance());
		}
		return instance;
	}

	public LocationHelper(Context mContext) {
		
		synchronized (lock) {
			if (locationClient == null) {
				try {
					LocationClient.setAgreePrivacy(true);
					locationClient=new LocationClient(mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The option is reapplied on every construction, not only when the client is first
			// created.
			if(locationClient!=null)
			locationClient.setLocOption(getDefaultOption());
		}
	}

	public LocationClientOption getDefaultOption() {
		if (locationOption == null) {
		    locationOption = new LocationClientOption();
		    locationOption.setCoorType("bd09ll");
		    // A scan span of 0 asks for one location per start rather than periodic updates.
		    locationOption.setScanSpan(0);
			// 设置是否需要地址信息
			locationOption.setIsNeedAddress(true);
			locationOption.setIsNeedLocationDescribe(true);
			locationOption.setNeedDeviceDirect(false);
		    locationOption.setLocationNotify(false);
		    // 设置是否在stop的时候杀死进程
		    locationOption.setIgnoreKillProcess(true);
			locationOption.setIsNeedLocationDescribe(true);

			locationOption.setIsNeedLocationPoiList(true);

			locationOption.SetIgnoreCacheException(false);
			// 设置高精度模式
			locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// 设置是否需要海拔高度信息
			locationOption.setIsNeedAltitude(false);
		}
		return locationOption;
	}
		
	public boolean registerListener(BDAbstractLocationListener listener) {
		if (locationClient!=null&&listener!=null) {
			locationClient.registerLocationListener(listener);
			return true;
		}
		return false;		 
	}
	
	public void startLocation(){
		synchronized (lock) {
			if (locationClient!=null&&!locationClient.isStarted())
				locationClient.start();
			else if(locationClient!=null)
				locationClient.restart();
		}
	}
	
	public  void stopLocation(){
		synchronized (lock) {
			if (locationClient!=null&&locationClient.isStarted())
				locationClient.stop();
		}
	}
	
}
