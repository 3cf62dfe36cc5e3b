// Stand-in for the Baidu location SDK's BDLocation: one fix built from an android.location.Location
// (WGS84 as GPS gives it; Baidu's coordinate conversion is not rebuilt) plus the province if known.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String province;

    BDLocation(Location location, String province) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.radius = location.hasAccuracy() ? location.getAccuracy() : 0f;
        this.province = province;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** Province name from Android's Geocoder, or null if none is known (yet). */
    public String getProvince() {
        return province;
    }
}
