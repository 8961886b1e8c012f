/*
 * Keeps the latest device fix from the GPS and network providers and passes each accepted fix to
 * one listener. start registers this object with each provider that is enabled at that moment, on
 * the main looper. onLocationChanged then filters and records the fixes, and stop unregisters and
 * drops the listener. getLocation returns only fixes received since the last start, while
 * getPossiblyStaleLocation falls back to the providers' cached fixes. A second start while running
 * does nothing, so the state is reset only after stop.
 */
package com.dorrivik.macmiil.locationUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

/**
 * Tracks the device over Android's LocationManager. GPS fixes are preferred; a network fix is
 * taken only while no GPS fix newer than GPS_PREFERRED_MS has arrived. Needs the location
 * permission: without it start() tracks nothing.
 */
public class FallbackLocationTracker implements LocationTracker, LocationListener {

    /**
     * Ask for a fix at most once a second and with no minimum movement, so any change of position
     * is delivered.
     */
    private static final long MIN_UPDATE_TIME = 1000;
    private static final float MIN_UPDATE_DISTANCE = 0;
    /**
     * A GPS fix outranks network fixes for 60 * 1000 = 60 000 ms after it is received.
     */
    private static final long GPS_PREFERRED_MS = 60 * 1000;

    private final LocationManager lm;
    private boolean isRunning;
    private LocationUpdateListener listener;
    private Location lastLocation, lastGps, lastNet;
    /**
     * Receipt times from System.currentTimeMillis, not the fixes' own timestamps; 0 means no fix
     * of that kind in this run.
     */
    private long lastGpsTime, lastNetTime;

    public FallbackLocationTracker(Context context) {
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        // Each run starts empty, so hasLocation stays false until this run receives a fix.
        lastLocation = lastGps = lastNet = null;
        lastGpsTime = lastNetTime = 0;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // The exception is caught per provider, so missing permission for one provider does
            // not skip the other.
            try {
                // A provider disabled at this point is never registered; it gets no updates until
                // stop and start are called again.
                if (lm.isProviderEnabled(provider)) {
                    lm.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this,
                            Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                Log.e("FallbackLocationTracker", "no location permission", e);
            }
        }
    }

    @Override
    public void start(LocationUpdateListener update) {
        start();
        // The listener is set after start(), so a call made while already running still replaces
        // the listener.
        listener = update;
    }

    @Override
    public void stop() {
        if (isRunning) {
            lm.removeUpdates(this);
            isRunning = false;
            // lastLocation is kept, so getLocation and hasLocation still report the last fix after
            // stop.
            listener = null;
        }
    }

    @Override
    public boolean hasLocation() {
        return lastLocation != null;
    }

    @Override
    public boolean hasPossiblyStaleLocation() {
        return getPossiblyStaleLocation() != null;
    }

    @Override
    public Location getLocation() {
        return lastLocation;
    }

    /** The fix of this run, or else the newest one the providers remember. */
    @SuppressLint("MissingPermission")
    @Override
    public Location getPossiblyStaleLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                // Only a strictly newer fix wins, so on equal times the GPS fix, which is checked
                // first, is kept.
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            } catch (SecurityException e) {
                Log.e("FallbackLocationTracker", "no location permission", e);
            }
        }
        return newest;
    }

    @Override
    public void onLocationChanged(Location newLoc) {
        long now = System.currentTimeMillis();
        boolean gps = LocationManager.GPS_PROVIDER.equals(newLoc.getProvider());
        // Example: a GPS fix is received at 0 s and a network fix at 30 s; 30 000 < 60 000, so the
        // network fix is dropped. A network fix at 61 s is accepted and becomes lastLocation. With
        // no GPS fix yet, every network fix is accepted.
        if (!gps && lastGps != null && now - lastGpsTime < GPS_PREFERRED_MS) {
            return;
        }
        if (gps) {
            lastGps = newLoc;
            lastGpsTime = now;
        } else {
            lastNet = newLoc;
            lastNetTime = now;
        }
        lastLocation = newLoc;
        if (listener != null) {
            // The listener gets both providers' latest fixes and receipt times, so one of them may
            // still be null with time 0.
            listener.onUpdate(lastGps, lastGpsTime, lastNet, lastNetTime);
        }
    }
}
