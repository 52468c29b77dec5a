// Stand-in for the Baidu location SDK's BDLocation (SDK not served; no real location service).
package com.baidu.location;

public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeCacheLocation = 65;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private double latitude;
    private double longitude;
    private float radius;
    private float speed;
    private int locType = TypeNone;
    private String addrStr;
    private String province;
    private String city;
    private String district;
    private String town;
    private String street;
    private String streetNumber;
    private String adCode;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getTown() { return town; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getAdCode() { return adCode; }

    /** Takes the parts of a system geocoder address. */
    void setAddress(android.location.Address a) {
        // Town and adCode are never filled in here, so getTown and getAdCode stay null even when
        // an address is found, whereas the SDK fills them when an address is requested.
        addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
        province = a.getAdminArea();
        city = a.getLocality();
        district = a.getSubLocality();
        street = a.getThoroughfare();
        streetNumber = a.getSubThoroughfare();
    }
}
