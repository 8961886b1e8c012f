/*
 * Drives MainAct under Robolectric. The tests cover the location gate, the share/VIP toggle and
 * the passenger count, search validation leading to SearchResult, and loading the rider's
 * Firestore document into Utility's stored values. Each test signs in first. withFix grants fine
 * location, turns location on, builds the activity and then delivers one simulated fix, with
 * idle() called after building and after the fix. Assertions read field errors, texts, colours,
 * background resource ids, toasts, started intents and Firestore documents.
 */
package com.dorrivik.macmiil;

import static com.dorrivik.macmiil.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dorrivik.macmiil.utils.Utility;
import com.dorrivik.macmiil.views.RideStatus;
import com.dorrivik.macmiil.views.SearchResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    /**
     * Shared by the helpers for permission grants, system services and Utility's stored values.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** MainAct with location allowed and on, and a fix from the host delivered. */
    private MainAct withFix(Location fix) {
        // Permission and location are set before the activity is built, because the test shows
        // that a new MainAct reacts to both during setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = TestSupport.locationOn();
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        idle();
        // The fix is simulated only after setup, once the activity has been built.
        shadowOf(lm).simulateLocation(fix);
        idle();
        return main;
    }

    /**
     * The error on the source field shows that a search with a fix got past the location gate and
     * on to field validation. The later activities show the gate's order: with the permission
     * granted but location off, setup starts the location settings for result with code 214. With
     * the permission denied, setup requests ACCESS_FINE_LOCATION instead.
     */
    @Test
    public void locationGateChecksPermissionThenSettingsThenTakesAFix() {
        TestSupport.signIn();
        MainAct main = withFix(TestSupport.fix(2.0469, 45.3182));
        main.findViewById(R.id.btn_search).performClick();
        assertEquals("a search with a fix goes on to check the fields",
                "Fadlan gali meesha aad hada joogto", ((TextView) main.findViewById(R.id.source_text)).getError());

        // Location, GPS and network are all switched off on the same LocationManager that withFix
        // turned on, and then a fresh activity is built.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainAct locationOff = Robolectric.buildActivity(MainAct.class).setup().get();
        idle();
        ShadowActivity.IntentForResult resolution = shadowOf(locationOff).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        assertEquals(214, resolution.requestCode);

        // Denying the permission makes this activity request it, even though location is still
        // off.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainAct noPermission = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(noPermission).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Clicking VIP sets the VIP teller text and white VIP label, and swaps the selected and
     * unselected backgrounds. Clicking share reverts the text and sets the label to colorPrimary.
     */
    @Test
    public void shareAndVipSwitchHighlightTextAndTripType() {
        TestSupport.signIn();
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        TextView teller = main.findViewById(R.id.trip_teller);
        TextView vip = main.findViewById(R.id.tv_trip_type_vip);

        main.findViewById(R.id.con_trip_tye_vip).performClick();
        assertEquals(main.getString(R.string.trip_teller_vip_so), teller.getText().toString());
        assertEquals(main.getColor(R.color.color_dorrivik_white), vip.getCurrentTextColor());
        assertEquals(R.drawable.ic_trip_type_selected,
                shadowOf(main.findViewById(R.id.con_trip_tye_vip).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_trip_type_un_selected,
                shadowOf(main.findViewById(R.id.con_trip_tye_share).getBackground()).getCreatedFromResId());

        main.findViewById(R.id.con_trip_tye_share).performClick();
        assertEquals(main.getString(R.string.trip_teller_so), teller.getText().toString());
        assertEquals(main.getColor(R.color.colorPrimary), vip.getCurrentTextColor());

        // The passenger choice also moves the teller. The search test sends pass "2" for index 1,
        // so index 2 is three passengers (VIP text) and index 0 is one passenger (share text).
        AutoCompleteTextView passengers = main.findViewById(R.id.passenger_auto);
        TestSupport.pick(passengers, 2);
        assertEquals(main.getString(R.string.trip_teller_vip_so), teller.getText().toString());
        TestSupport.pick(passengers, 0);
        assertEquals(main.getString(R.string.trip_teller_so), teller.getText().toString());
    }

    /**
     * Fields are checked in order: source, destination, passenger count. Each click stops at the
     * first empty one and sets only that error, and no activity starts until all three are filled.
     */
    @Test
    public void searchChecksEachFieldThenOpensSearchResultWithTheChoices() {
        TestSupport.signIn();
        Location fix = TestSupport.fix(2.0371, 45.3438);
        MainAct main = withFix(fix);
        TextView from = main.findViewById(R.id.source_text);
        TextView to = main.findViewById(R.id.dest_text);
        TextInputLayout passengers = main.findViewById(R.id.passenger_input);

        from.setText("Hamar Weyne");
        main.findViewById(R.id.btn_search).performClick();
        assertNull(from.getError());
        assertEquals("Faldan gali meesha aad usocoto", to.getError());
        to.setText("Bakaaro");
        main.findViewById(R.id.btn_search).performClick();
        assertEquals("Fadlan Dooro Inta Qof Aad Tihiin", passengers.getError());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Passenger index 1 gives pass "2". The extras also carry share as the trip type, the fix
        // from withFix as "location", and type "dorrivik" for the main search button.
        TestSupport.pick(main.findViewById(R.id.passenger_auto), 1);
        main.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), search.getComponent().getClassName());
        assertEquals("Hamar Weyne", search.getStringExtra("source"));
        assertEquals("Bakaaro", search.getStringExtra("destination"));
        assertEquals("share", search.getStringExtra("tripType"));
        assertEquals("2", search.getStringExtra("pass"));
        assertEquals("dorrivik", search.getStringExtra("type"));
        assertEquals(fix.getLatitude(), ((Location) search.getParcelableExtra("location")).getLatitude(), 0);

        // The second search button sends the same extras but with type "bosteejo".
        main.findViewById(R.id.btn_search_boosteejo).performClick();
        assertEquals("bosteejo", shadowOf(main).getNextStartedActivity().getStringExtra("type"));

        // With no active network, a click with every field filled shows the internet toast and
        // starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_search).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fadlan inernet"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The rider document is seeded with "old-token", the local token is "new-token", and the
     * data-loaded flag is cleared before MainAct is built.
     */
    @Test
    public void startCopiesTheRiderKeepsItInStepAndWritesTheTokenBack() {
        String uid = TestSupport.signIn();
        Map<String, Object> rider = new HashMap<>();
        rider.put("name", "Ayaan");
        rider.put("phone", "617000111");
        rider.put("gender", "Dumar");
        rider.put("token", "old-token");
        FirebaseFirestore.getInstance().collection("riders").document(uid).set(rider);
        Utility.setToken(app, "new-token");
        Utility.setIsDataLoaded(app, false);

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        idle();
        // After setup and idle(), name, phone and gender are copied into Utility, the document's
        // token is replaced by the local one, and the loaded flag is set.
        assertEquals("Ayaan", Utility.getName(app));
        assertEquals("617000111", Utility.getPhone(app));
        assertEquals("Dumar", Utility.getGender(app));
        assertEquals("new-token", TestSupport.doc("riders/" + uid).get("token"));
        assertTrue(Utility.getIsDataLoaded(app));

        // A later change to the document reaches Utility after idle(), so MainAct keeps listening
        // to it after the first load.
        FirebaseFirestore.getInstance().collection("riders").document(uid).update("name", "Ayaan Ali");
        idle();
        assertEquals("Ayaan Ali", Utility.getName(app));
        assertNotNull(main);

        // With the in-trip flag set, setup alone starts RideStatus and finishes MainAct, with no
        // idle() needed.
        Utility.setIsInTrip(app, true);
        MainAct inTrip = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals(RideStatus.class.getName(), shadowOf(inTrip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(inTrip.isFinishing());
    }
}
