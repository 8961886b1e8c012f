// Stand-in for Play services' FusedLocationProviderClient (see LocationServices): fixes come from
// the GPS and network providers of Android's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /** Each callback's listener, whichever client asked: Play services keys requests by callback. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Delivers fixes to the callback on the looper until the request's number of updates is reached;
     * replaces an earlier request of the same callback.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                if (delivered >= request.getNumUpdates()) {
                    return;
                }
                if (++delivered == request.getNumUpdates()) {
                    locationManager.removeUpdates(this);
                }
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        LISTENERS.put(callback, listener);
        try {
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, request.getInterval(), 0, listener,
                            looper == null ? Looper.getMainLooper() : looper);
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /** Ends the updates requested for the callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** The newest fix that the providers know, or null. */
    public Task<Location> getLastLocation() {
        Location newest = null;
        try {
            for (String provider : PROVIDERS) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(newest);
    }
}
