/*
 * Checks FallbackLocationTracker against Robolectric's LocationManager with fine location granted.
 * Each simulated fix is expected to reach the listener given to start() as a pair of the latest
 * GPS and network locations. A network fix that comes after a recent GPS fix produces no callback.
 * After stop(), fixes are ignored.
 */
package com.dorrivik.macmiil;

import static com.dorrivik.macmiil.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.dorrivik.macmiil.locationUtils.FallbackLocationTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FallbackLocationTrackerTest {

    /**
     * Each listener call appends one entry, so updates.size() counts callbacks. The times passed
     * to the listener are dropped.
     */
    @Test
    public void listenerGetsTheNewestGpsAndNetworkFixesAndStopEndsTheUpdates() {
        // The grant is made before the tracker is created and started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = TestSupport.locationOn();
        FallbackLocationTracker tracker = new FallbackLocationTracker(RuntimeEnvironment.getApplication());
        List<Location[]> updates = new ArrayList<>();
        tracker.start((gpsLoc, gpsTime, netLoc, netTime) -> updates.add(new Location[]{gpsLoc, netLoc}));
        assertFalse(tracker.hasLocation());

        // The first fix is from the network. With no GPS fix yet, slot 0 of the first entry is
        // null and hasLocation() was false before it.
        Location network = TestSupport.fix(2.04, 45.31);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(lm).simulateLocation(network);
        idle();
        assertEquals(1, updates.size());
        assertNull(updates.get(0)[0]);
        assertEquals(45.31, updates.get(0)[1].getLongitude(), 0);

        // These fixes keep the provider that TestSupport.fix gives them, and the assertions treat
        // them as GPS. Each one adds an entry whose network slot still holds 45.31, so the count
        // goes from 1 to 3.
        for (double east : new double[]{45.32, 45.35}) {
            SystemClock.sleep(1000); // the tracker asks for at most one fix a second
            shadowOf(lm).simulateLocation(TestSupport.fix(2.05, east));
            idle();
            Location[] last = updates.get(updates.size() - 1);
            assertEquals(east, last[0].getLongitude(), 0);
            assertEquals(45.31, last[1].getLongitude(), 0);
        }
        assertEquals(3, updates.size());

        // After this network fix the count stays at 3. getLocation() gives the newest GPS fix
        // (45.35), and the possibly-stale location is the same object.
        Location laterNetwork = TestSupport.fix(2.06, 45.33);
        laterNetwork.setProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(lm).simulateLocation(laterNetwork);
        idle();
        assertEquals("a fresh GPS fix wins over the network", 3, updates.size());
        assertTrue(tracker.hasLocation());
        assertEquals(45.35, tracker.getLocation().getLongitude(), 0);
        assertSame(tracker.getLocation(), tracker.getPossiblyStaleLocation());

        // After stop(), another fix leaves the count at 3.
        tracker.stop();
        shadowOf(lm).simulateLocation(TestSupport.fix(2.07, 45.34));
        idle();
        assertEquals(3, updates.size());
    }
}
