// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager (last known
// and updated GPS location, delivered on the main looper) and calls its listeners with a BDLocation.
// The province is looked up once per start() with Android's Geocoder, off the main thread, when one is present.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Feeds location fixes from Android's LocationManager to registered listeners: start() subscribes
 * to GPS updates only, on the main looper at the option's scanSpan interval, and replays the last
 * known fix. Each fix is wrapped with the province found so far, and the first fix after a start()
 * launches one background Geocoder lookup, whose result reaches only fixes delivered after it
 * finishes.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private volatile String province;
    private boolean geocodeTried;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void start() {
        if (started) return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        started = true;
        geocodeTried = false;
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(0, option.scanSpan), 0f,
                    gpsListener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) deliver(last);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission or no GPS provider: no fixes are reported.
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) manager.removeUpdates(gpsListener);
    }

    private void deliver(Location location) {
        if (location == null) return;
        lookUpProvince(location);
        BDLocation bd = new BDLocation(location, province);
        for (BDLocationListener l : listeners) l.onReceiveLocation(bd);
    }

    private void lookUpProvince(final Location location) {
        if (province != null || geocodeTried || !Geocoder.isPresent()) return;
        geocodeTried = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) province = found.get(0).getAdminArea();
                } catch (Exception e) {
                    // No geocoding back-end reachable: the province stays unknown until the next start().
                }
            }
        }, "LocationClient-geocoder").start();
    }
}
