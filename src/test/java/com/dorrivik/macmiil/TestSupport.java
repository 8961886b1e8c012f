package com.dorrivik.macmiil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

    /** Lets a drawer finish sliding, as frames would. */
    public static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /** The stored fields of a top-level document ("collection/id"), or null. */
    public static Map<String, Object> doc(String path) {
        int slash = path.indexOf('/');
        return FirebaseFirestore.getInstance().collection(path.substring(0, slash))
                .document(path.substring(slash + 1)).get().getResult().getData();
    }

    /** Turns location on with both providers; a fix given to simulate() then reaches the app. */
    public static LocationManager locationOn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return lm;
    }

    public static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** Picks a drop-down entry as a tap on it does. */
    public static void pick(AutoCompleteTextView view, int position) {
        ListView list = new ListView(view.getContext());
        list.setAdapter(view.getAdapter());
        view.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows a RecyclerView shows, after laying it out. */
    public static List<View> rows(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The view that shows the given text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable view around the given text. */
    public static View clickableWithText(View root, String text) {
        View v = findText(root, text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
