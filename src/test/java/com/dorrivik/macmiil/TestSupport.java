package com.dorrivik.macmiil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import nominatim.NominatimStandIn;

/**
 * What every test and the start share: the Nominatim stand-in on loopback (set before
 * utils.Constants is read), Mixpanel pointed at a closed loopback port, and a signed-in rider.
 */
public final class TestSupport {
    static {
        try {
            System.setProperty("nominatim.url", NominatimStandIn.start());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private TestSupport() {
    }

    /** Sets up the host for one test and signs a new rider in; returns the rider's uid. */
    public static String signIn() {
        Application app = RuntimeEnvironment.getApplication();
        MixpanelAPI.getInstance(app, app.getString(R.string.mix_panel_api)).setServerURL("http://127.0.0.1:9");
        FirebaseAuth.getInstance().signInAnonymously();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from the loopback server arrive late). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }
}
