/*
 * Robolectric tests of the search results list and the ride status screen. The driver helper seeds
 * the shared "drivers" collection, and search builds the intent that opens SearchResult.
 * TestSupport.rows lays out the list and returns its row views. Booking a row writes a
 * riderRequest document and opens RideStatus. The RideStatus tests seed a request with trip, then
 * change its status field and call idle() so the screen's listener can run before each check.
 */
package com.dorrivik.macmiil;

import static com.dorrivik.macmiil.TestSupport.idle;
import static com.dorrivik.macmiil.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.dorrivik.macmiil.utils.Utility;
import com.dorrivik.macmiil.views.RideStatus;
import com.dorrivik.macmiil.views.SearchResult;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchAndStatusTest {

    /**
     * The application context that Utility stores its values in; tests read the trip ID and
     * in-trip flag back from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * The rider stands at latitude 2.0469, longitude 45.3182, the point driver() offsets its
     * drivers from. "type" picks what is searched ("dorrivik" drivers or "bosteejo" entries), and
     * "pass" is sent as the string "2".
     */
    private static Intent search(String type, String tripType) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchResult.class)
                .putExtra("source", "Hodan").putExtra("destination", "Bakaaro")
                .putExtra("tripType", tripType).putExtra("pass", "2").putExtra("type", type)
                .putExtra("location", TestSupport.fix(2.0469, 45.3182));
    }

    /**
     * Places a driver due north of the rider by north degrees of latitude. About 111 km per
     * degree, so 0.0045 gives about 0.5 km and 0.018 about 2.0 km. riders, lab and dhedig are
     * stored as given and drive the passenger text checked below.
     */
    private void driver(String id, String tripType, double north, int riders, int lab, int dhedig) {
        Map<String, Object> d = new HashMap<>();
        d.put("name", "Driver " + id);
        d.put("phone", "61" + id);
        d.put("plate", "AA-" + id);
        d.put("vehicleType", "Noah");
        d.put("vehicleColor", "White");
        d.put("tripType", tripType);
        d.put("location", new GeoPoint(2.0469 + north, 45.3182));
        d.put("noOfRiders", riders);
        d.put("lab", lab);
        d.put("dhedig", dhedig);
        d.put("destinations", "Bakaaro, KM4");
        // The write is not awaited; the list is read only after rows(), which idles the main
        // looper first.
        db.collection("drivers").document(id).set(d);
    }

    @Test
    public void driversOfTheTripTypeAreListedNearestFirstAndBookingOneOpensRideStatus() {
        String uid = TestSupport.signIn();
        Utility.setName(app, "Hodan Ali");
        Utility.setPhone(app, "615111222");
        Utility.setGender(app, "Dumar");
        // "family" is the nearest driver, so "near" being the first row shows that a share search
        // leaves out drivers of another trip type.
        driver("far", "share", 0.018, 2, 1, 1);
        driver("near", "share", 0.0045, 0, -1, -1);
        driver("family", "family", 0.001, 0, -1, -1);

        SearchResult result = Robolectric.buildActivity(SearchResult.class, search("dorrivik", "share")).setup().get();
        List<View> rows = TestSupport.rows(result.findViewById(R.id.result_list));
        assertEquals("Driver near", text(rows.get(0), R.id.driver_name));
        assertEquals("Driver far", text(rows.get(1), R.id.driver_name));
        // 0.0045 degrees is about 0.4995 km, shown rounded as "0.5 Km".
        assertEquals("0.5 Km", text(rows.get(0), R.id.tv_km));
        assertEquals("1 min", text(rows.get(0), R.id.min_away));
        // The driver with 0 riders and -1 for lab and dhedig shows this text; "far", with 2, 1 and
        // 1, shows the longer text checked for the second row.
        assertEquals("Qofna Masaarno", text(rows.get(0), R.id.tv_passengers));
        assertEquals("2.0 Km", text(rows.get(1), R.id.tv_km));
        assertEquals("4 min", text(rows.get(1), R.id.min_away));
        assertEquals("2 Qof Saaran, 1 Rag & 1 Dumar ah, Usocodaan", text(rows.get(1), R.id.tv_passengers));
        assertEquals("Bakaaro, KM4", text(rows.get(1), R.id.tv_destinations));
        assertEquals("T: AA-far", text(rows.get(1), R.id.vehicle_info));
        assertEquals(View.GONE, result.findViewById(R.id.tv_empty).getVisibility());

        // Books "far", the second row, so the request fields below must come from that row's
        // driver.
        rows.get(1).findViewById(R.id.btn_book).performClick();
        idle();
        String tripID = Utility.getTripID(app);
        Map<String, Object> request = TestSupport.doc("riderRequest/" + tripID);
        assertEquals("Waiting", request.get("status"));
        assertEquals(uid, request.get("riderID"));
        assertEquals("Hodan Ali", request.get("riderName"));
        assertEquals("Dumar", request.get("riderGender"));
        assertEquals("far", request.get("driverID"));
        assertEquals("Driver far", request.get("driverName"));
        assertEquals("61far", request.get("driverPhone"));
        assertEquals("AA-far", request.get("plate"));
        assertEquals("Hodan", request.get("source"));
        assertEquals("share", request.get("tripType"));
        // The "pass" extra "2" is stored as a number, which Firestore reads back as the long 2L.
        assertEquals(2L, request.get("noOfPassengers"));
        assertTrue(Utility.getIsInTrip(app));
        // The booking starts RideStatus and finishes the results screen, so back does not return
        // to the list.
        assertEquals(RideStatus.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void passengerTextFollowsWhoIsAboard() {
        TestSupport.signIn();
        // Each entry is {riders, lab, dhedig} and matches texts at the same index. For example {1,
        // 1, 0} gives "1 Qof Saaran, Rag ah, Usocdo", and -1 in both gender slots leaves the
        // gender part out.
        int[][] aboard = {{1, -1, -1}, {1, 1, 0}, {1, 0, 1}, {2, -1, -1}, {2, 2, 0}, {2, 0, 2}, {3, 2, 1}};
        String[] texts = {"1 Qof Saaran, Usocdaa", "1 Qof Saaran, Rag ah, Usocdo", "1 Qof Saaran, Dumar ah, Usocto",
                "2 Qof Saaran, Usocodaan", "2 Qof Saaran, Rag ah, Usocodaan", "2 Qof Saaran, Dumar ah, Usocodaan",
                "3 Qof Saaran, Usocotaana"};
        for (int i = 0; i < aboard.length; i++) {
            // farther than the other tests' drivers, which share the collection
            driver("rules" + i, "share", 0.5 + 0.01 * i, aboard[i][0], aboard[i][1], aboard[i][2]);
            // VIP drivers sit 0.01 to 0.07 degrees north in index order, so nearest-first listing
            // keeps vipRows in the order of aboard. This test is the only one here that writes vip
            // drivers.
            driver("vip" + i, "vip", 0.01 * (i + 1), aboard[i][0], aboard[i][1], aboard[i][2]);
        }
        SearchResult share = Robolectric.buildActivity(SearchResult.class, search("dorrivik", "share")).setup().get();
        SearchResult vip = Robolectric.buildActivity(SearchResult.class, search("dorrivik", "vip")).setup().get();
        List<View> shareRows = TestSupport.rows(share.findViewById(R.id.result_list));
        // Drops share drivers written by the other test, so index i lines up with "rules" + i.
        // Those drivers sit 0.5 degrees and more away and come in index order.
        shareRows.removeIf(row -> !text(row, R.id.driver_name).startsWith("Driver rules"));
        List<View> vipRows = TestSupport.rows(vip.findViewById(R.id.result_list));
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], text(shareRows.get(i), R.id.tv_passengers));
            assertEquals(View.VISIBLE, shareRows.get(i).findViewById(R.id.tv_destinations).getVisibility());
            // A VIP row's passenger text starts the same way whoever is aboard, and its
            // destinations are hidden.
            assertTrue(text(vipRows.get(i), R.id.tv_passengers).startsWith("Gaadiidka Waxa Raaci Doono Adiga kaliga"));
            assertEquals(View.GONE, vipRows.get(i).findViewById(R.id.tv_destinations).getVisibility());
        }
    }

    @Test
    public void bosteejoSearchListsTheEntriesBooksASeatAndAnEmptySearchSaysSo() {
        TestSupport.signIn();
        // Entry i is 1.5·i km and 4·i min away, so row 1 (entry 2) shows "3.0" and "8 min". Unlike
        // driver rows, the distance has no " Km" suffix.
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("driverID", "bd" + i);
            entry.put("name", "Bosteejo " + i);
            entry.put("plate", "BB-" + i);
            entry.put("distance", 1.5 * i);
            entry.put("time", i * 4 + " min");
            db.collection("bosteejo").document("b" + i).set(entry);
        }

        SearchResult bosteejo = Robolectric.buildActivity(SearchResult.class, search("bosteejo", "share")).setup().get();
        List<View> rows = TestSupport.rows(bosteejo.findViewById(R.id.result_list));
        // Exactly three rows are expected, so nothing else may be in the "bosteejo" collection.
        assertEquals(3, rows.size());
        assertEquals("3.0", text(rows.get(1), R.id.tv_km));
        assertEquals("8 min", text(rows.get(1), R.id.min_away));
        assertEquals("Boos ii Qabo", text(rows.get(1), R.id.btn_book));
        // Bosteejo rows hide the driver name and label the button with a seat-booking text
        // instead.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.driver_name).getVisibility());

        rows.get(1).findViewById(R.id.btn_book).performClick();
        idle();
        Map<String, Object> request = TestSupport.doc("riderRequest/" + Utility.getTripID(app));
        assertEquals("Waiting", request.get("status"));
        assertEquals("bd2", request.get("driverID"));
        assertEquals("Bosteejo 2", request.get("driverName"));
        assertEquals("BB-2", request.get("plate"));
        assertTrue(Utility.getIsInTrip(app));
        assertEquals(RideStatus.class.getName(), shadowOf(bosteejo).getNextStartedActivity().getComponent().getClassName());

        // No driver has trip type "nobody". idle() lets the empty result arrive before the
        // empty-list text is checked.
        SearchResult none = Robolectric.buildActivity(SearchResult.class, search("dorrivik", "nobody")).setup().get();
        idle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_empty).getVisibility());
    }

    /** A request of the signed-in rider, stored as the trip in progress. */
    private String trip(String uid) {
        Map<String, Object> request = new HashMap<>();
        request.put("riderID", uid);
        request.put("status", "Waiting");
        request.put("driverID", "d7");
        request.put("driverName", "Cali");
        request.put("driverPhone", "612345678");
        request.put("tripType", "share");
        request.put("distance", 3.5);
        request.put("fare", 7.25);
        String id = db.collection("riderRequest").add(request).getResult().getId();
        Utility.setTripID(app, id);
        Utility.setIsInTrip(app, true);
        return id;
    }

    @Test
    public void rideStatusFollowsTheTripUntilItIsRated() {
        String uid = TestSupport.signIn();
        String id = trip(uid);
        RideStatus status = Robolectric.buildActivity(RideStatus.class).setup().get();
        idle();
        View root = status.getWindow().getDecorView();
        assertEquals(id, text(root, R.id.tv_trip_id));
        assertEquals("Cali", text(root, R.id.tv_driver_name));
        // The screen shows distance 3.5 as "3.5" and fare 7.25 as "$7.25"; trip type "share" is
        // shown as "Wadaag".
        assertEquals("3.5", text(root, R.id.tv_km_status));
        assertEquals("$7.25", text(root, R.id.tv_fare_status));
        assertEquals("Wadaag", text(root, R.id.tv_trip_type));
        assertEquals(status.getString(R.string.trip_status_waiting), text(root, R.id.tv_trip_status));

        CollectionReference requests = db.collection("riderRequest");
        requests.document(id).update("status", "accepted");
        idle();
        assertEquals(status.getString(R.string.trip_status_accepted), text(root, R.id.tv_trip_status));
        // While the trip is accepted, back only shows a toast and the screen stays open.
        status.onBackPressed();
        assertEquals("Safar Ayaad Ku jirtaa", ShadowToast.getTextOfLatestToast());
        assertFalse(status.isFinishing());

        requests.document(id).update("status", "started");
        idle();
        assertEquals(status.getString(R.string.trip_status_started), text(root, R.id.tv_trip_status));
        // Once the trip has started, the call-driver button is hidden.
        assertEquals(View.GONE, status.findViewById(R.id.btn_call_driver).getVisibility());

        requests.document(id).update("status", "completed");
        idle();
        // Completion shows the rating panel and clears the stored trip: the trip ID becomes "" and
        // the in-trip flag false.
        assertEquals(status.getString(R.string.trip_completed), text(root, R.id.tv_trip_status));
        assertEquals(View.VISIBLE, status.findViewById(R.id.rate_con).getVisibility());
        assertEquals("", Utility.getTripID(app));
        assertFalse(Utility.getIsInTrip(app));

        ((RatingBar) status.findViewById(R.id.rate_driver)).setRating(4.5f);
        idle();
        assertEquals(View.GONE, status.findViewById(R.id.rate_con).getVisibility());
        QueryDocumentSnapshot rating = db.collection("ratings").whereEqualTo("tripID", id).get().getResult().iterator().next();
        assertEquals(4.5, rating.getDouble("driverRating"), 0);
        assertEquals("d7", rating.getString("driverID"));
        assertEquals(uid, rating.getString("riderID"));

        // After the rating, back opens MainAct instead of showing the in-trip toast.
        status.onBackPressed();
        assertEquals(MainAct.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        assertTrue(status.isFinishing());
    }

    @Test
    public void rideStatusCallsAskForThePermissionAndACancelEndsTheTrip() {
        String id = trip(TestSupport.signIn());
        RideStatus status = Robolectric.buildActivity(RideStatus.class).setup().get();
        idle();
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        status.findViewById(R.id.btn_call_driver).performClick();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(status).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the intent queued by the denied click, if any, so the next getNextStartedActivity
        // returns only the dial intent of the granted click.
        shadowOf(status).getNextStartedActivity();

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        status.findViewById(R.id.btn_call_driver).performClick();
        // The stored driver phone "612345678" is dialled with a leading 0 added.
        assertEquals("tel:0612345678", shadowOf(status).getNextStartedActivity().getDataString());
        status.findViewById(R.id.btn_call_us).performClick();
        assertEquals("tel:0610000000", shadowOf(status).getNextStartedActivity().getDataString());

        // A cancelled trip also clears the in-trip flag, but it shows no rating panel, and back
        // closes the screen.
        db.collection("riderRequest").document(id).update("status", "cancelled");
        idle();
        assertEquals(status.getString(R.string.trip_cancelled), text(status.getWindow().getDecorView(), R.id.tv_trip_status));
        assertEquals(View.GONE, status.findViewById(R.id.rate_con).getVisibility());
        assertFalse(Utility.getIsInTrip(app));
        status.onBackPressed();
        assertTrue(status.isFinishing());
    }
}
