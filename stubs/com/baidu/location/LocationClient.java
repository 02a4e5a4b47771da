package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.example.StubHttp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Baidu location SDK's client (the SDK is not served by any registry). Once
 * started, it answers every registered listener once, on its own thread as the SDK does, with the
 * device's position from Android's LocationManager: the last known fix of the network provider
 * (and of GPS when the option opens it), else the next update within FIX_TIMEOUT_SECONDS. The
 * city of the fix is the nearest place of the data file places.tsv beside this class within
 * PLACE_RADIUS_KM, as the SDK's address lookup gives it; farther away the fix has no city.
 * Without a position (provider off, no permission, no fix in time) the answer is the SDK's failed
 * result (type BDLocation.TypeServerError, coordinates Double.MIN_VALUE). stop() ends a pending
 * request without an answer.
 */
public class LocationClient {

    public static final String PLACES = "stubs/com/baidu/location/places.tsv";
    private static final long FIX_TIMEOUT_SECONDS = 30;
    private static final double PLACE_RADIUS_KM = 150;

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private String mAk;
    private volatile boolean mStarted;
    private Thread mRequest;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setAK(String ak) {
        mAk = ak;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mStarted = true;
        mRequest = new Thread("BDLocationClient") {
            @Override
            public void run() {
                Location fix = null;
                try {
                    fix = locate();
                } catch (SecurityException e) {
                    // no location permission: no position
                } catch (InterruptedException e) {
                    return;
                }
                BDLocation result = fix == null
                        ? new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE,
                                Double.MIN_VALUE, null)
                        : new BDLocation(BDLocation.TypeNetWorkLocation, fix.getLatitude(),
                                fix.getLongitude(), placeNear(fix.getLatitude(), fix.getLongitude()));
                if (!mStarted) {
                    return;
                }
                List<BDLocationListener> listeners;
                synchronized (mListeners) {
                    listeners = new ArrayList<BDLocationListener>(mListeners);
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(result);
                }
            }
        };
        mRequest.start();
    }

    public void stop() {
        mStarted = false;
        if (mRequest != null) {
            mRequest.interrupt();
        }
    }

    /** The device's fix from its enabled providers, or null when it has none. */
    private Location locate() throws InterruptedException {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<String>();
        if (mOption != null && mOption.mOpenGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        final BlockingQueue<Location> updates = new ArrayBlockingQueue<Location>(1);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                updates.offer(location);
            }
        };
        List<String> enabled = new ArrayList<String>();
        for (String provider : providers) {
            if (lm.isProviderEnabled(provider)) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    return last;
                }
                enabled.add(provider);
            }
        }
        if (enabled.isEmpty()) {
            return null;
        }
        for (String provider : enabled) {
            lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        }
        try {
            return updates.poll(FIX_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } finally {
            lm.removeUpdates(listener);
        }
    }

    /** The name of the place of places.tsv nearest to the position, or null when none is near. */
    private static String placeNear(double latitude, double longitude) {
        String nearest = null;
        double nearestKm = PLACE_RADIUS_KM;
        try {
            for (String[] place : StubHttp.readRows(new File(PLACES), 3)) {
                double km = distanceKm(latitude, longitude, Double.parseDouble(place[1]),
                        Double.parseDouble(place[2]));
                if (km <= nearestKm) {
                    nearest = place[0];
                    nearestKm = km;
                }
            }
        } catch (IOException e) {
            // no place data: the fix has no address
        }
        return nearest;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
