package com.dorrivik.macmiil.locationUtils;

import android.location.Location;

/**
 * Location source that is started, optionally with an update listener, and then stopped.
 */
public interface LocationTracker
    {
        interface LocationUpdateListener
        {
            /**
             * Receives the newest GPS and network fixes with their times (null and 0 if none yet).
             */
            void onUpdate(Location oldLoc, long oldTime, Location newLoc, long newTime);
        }


        void start();

        void start(LocationUpdateListener update);

        void stop();


        boolean hasLocation();


        boolean hasPossiblyStaleLocation();


        Location getLocation();


        Location getPossiblyStaleLocation();
    }
