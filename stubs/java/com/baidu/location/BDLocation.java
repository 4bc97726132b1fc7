// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one location result (type, coordinates, city and address), as LocationClient builds it.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType = TypeServerError;
    String time;
    double latitude, longitude;
    float radius, direction, speed;
    int satelliteNumber, gpsAccuracyStatus, operators;
    double altitude;
    boolean hasAltitude;
    String cityCode, city, addrStr, streetNumber;

    /**
     * Package-private here, so only LocationClient can make one; the SDK's BDLocation has a public
     * constructor.
     */
    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public int getOperators() {
        return operators;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
