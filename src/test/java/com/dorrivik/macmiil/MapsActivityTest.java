/*
 * Exercises MapsActivity under Robolectric. The map fragment's view is a TextView that logs
 * markers and camera moves, and the tests read that log together with address look-ups, the
 * pick-up and drop-off screens, booking, and screen changes for each status of a riderRequest
 * document. quietMaps builds the activity with fine location denied, so only the trip listeners
 * react. request() adds a riderRequest for the signed-in rider with a fixed driver, and the open
 * activity shows it after idle(). Assertions read visibility, texts, background resource ids,
 * toasts, dialogs, started intents and Firestore documents.
 */
package com.dorrivik.macmiil;

import static com.dorrivik.macmiil.TestSupport.idle;
import static com.dorrivik.macmiil.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.android.volley.NetworkDispatcher;
import com.dorrivik.macmiil.views.DropOff;
import com.dorrivik.macmiil.views.PickUpActivity;
import com.dorrivik.macmiil.views.Profile;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance is used to seed riderRequest documents and to query riderRequest and
     * cancelledRides.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /** MapsActivity without location permission, so that only the trip listeners act. */
    private MapsActivity quietMaps(Intent intent) {
        // The intent may be null; extras such as "location", "pickUpLocation" and
        // "dropOffLocation" are passed in through it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        return maps;
    }

    /**
     * The caller's map is copied first, so riderID, status and the driver fields override any
     * entries of the same name in it. getResult() is read at once, so the add must already be
     * complete; an incomplete Task throws IllegalStateException.
     */
    private String request(String uid, String status, Map<String, Object> more) {
        Map<String, Object> request = new HashMap<>(more);
        request.put("riderID", uid);
        request.put("status", status);
        request.put("driverID", "drv-9");
        request.put("driverName", "Cabdi");
        request.put("driverPhone", "612345678");
        return db.collection("riderRequest").add(request).getResult().getId();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE. An id missing from the tree gives a
     * NullPointerException.
     */
    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /**
     * This is the screen with no active trip. The tests check it after a close, a rider cancel and
     * a driver cancel.
     */
    private void assertBookingLayout(MapsActivity maps) {
        assertEquals(View.VISIBLE, shown(maps.getWindow().getDecorView(), R.id.container_book_now));
        assertEquals(View.VISIBLE, shown(maps.getWindow().getDecorView(), R.id.container_vehicles));
        assertEquals(View.GONE, shown(maps.getWindow().getDecorView(), R.id.container_driver_info));
        assertEquals(View.GONE, shown(maps.getWindow().getDecorView(), R.id.container_call_driver));
    }

    /**
     * Before any fix, the map shows the Mogadishu marker at 2.0469,45.3182. Each new fix moves the
     * camera to it at zoom 15 and resolves a street name for it. A pick-up typed in the intent
     * keeps its text while the name is still resolved. A denied permission marks the same point as
     * Default Location.
     */
    @Test
    public void mapShowsTheDefaultMarkerThenFollowsEachNewFixAndNamesThePickUp() throws Exception {
        TestSupport.signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = TestSupport.locationOn();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        idle();
        TextView map = (TextView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(map.getText().toString().contains("Marker: Mogadishu at 2.0469,45.3182"));

        shadowOf(lm).simulateLocation(TestSupport.fix(2.0372, 45.3437));
        idle();
        assertTrue(map.getText().toString().contains("Camera: 2.0372,45.3437 zoom 15.0"));
        TextView pickUp = maps.findViewById(R.id.input_pick_up);
        // waitFor polls rather than using idle(), because the name is resolved on request threads.
        TestSupport.waitFor(() -> pickUp.length() > 0);
        assertEquals("Corso Somalia, Hamar Weyne", pickUp.getText().toString());
        // The thread count is taken after the first look-up; the two later moves must not raise
        // it.
        long dispatchers = volleyDispatchers();
        String[][] moves = {{"2.0715", "45.3392", "Wadada Sodonka, Karaan"}, {"2.0192", "45.3327", "Jidka Aden Adde, Waberi"}};
        for (String[] move : moves) {
            SystemClock.sleep(1000); // the tracker asks for at most one fix a second
            shadowOf(lm).simulateLocation(TestSupport.fix(Double.parseDouble(move[0]), Double.parseDouble(move[1])));
            // The resolved name is read from the activity's private address field, and each move
            // has its own expected name.
            TestSupport.waitFor(() -> move[2].equals(ReflectionHelpers.getField(maps, "address")));
            assertEquals(move[2], ReflectionHelpers.getField(maps, "address"));
            assertTrue(map.getText().toString().contains("Camera: " + move[0] + "," + move[1] + " zoom 15.0"));
        }
        assertTrue("each look-up reuses the screen's request threads", volleyDispatchers() <= dispatchers);

        // "pickUpLocation" is set, so input_pick_up keeps "Suuqa Bakaaro" while address still
        // becomes the name for the fix.
        MapsActivity typed = Robolectric.buildActivity(MapsActivity.class,
                new Intent().putExtra("pickUpLocation", "Suuqa Bakaaro")).setup().get();
        idle();
        shadowOf(lm).simulateLocation(TestSupport.fix(2.0283, 45.3031));
        TestSupport.waitFor(() -> ReflectionHelpers.getField(typed, "address") != null);
        assertEquals("Afgooye Road, Wadajir", ReflectionHelpers.getField(typed, "address"));
        assertEquals("Suuqa Bakaaro", text(typed.getWindow().getDecorView(), R.id.input_pick_up));

        // A denied permission leaves the default marker and is not asked for again at once.
        MapsActivity denied = quietMaps(null);
        // Request code 1 with a denied result is fed back; assertSame then shows no newer
        // permission request was made.
        Object asked = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(denied).getLastRequestedPermission());
        TextView deniedMap = (TextView) denied.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Only the marker title differs from the granted case; the coordinates are the same.
        assertTrue(deniedMap.getText().toString().contains("Marker: Default Location at 2.0469,45.3182"));
    }

    /**
     * Counts every live Volley NetworkDispatcher thread in the JVM, including those of other
     * activities built in the same test.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Each screen round-trips through an intent. Pick-up text goes to PickUpActivity, and its
     * confirm starts an intent back that a fresh MapsActivity shows. The drop-off text from
     * DropOff comes back the same way.
     */
    @Test
    public void pickUpAndDropOffScreensFillTheirFields() {
        TestSupport.signIn();
        MapsActivity maps = quietMaps(null);
        ((TextView) maps.findViewById(R.id.input_pick_up)).setText("Hodan");
        maps.findViewById(R.id.input_pick_up).performClick();
        Intent toPickUp = shadowOf(maps).getNextStartedActivity();
        assertEquals(PickUpActivity.class.getName(), toPickUp.getComponent().getClassName());
        PickUpActivity pickUp = Robolectric.buildActivity(PickUpActivity.class, toPickUp).setup().get();
        assertEquals("Hodan", text(pickUp.getWindow().getDecorView(), R.id.pick_up_text));
        ((TextView) pickUp.findViewById(R.id.pick_up_text)).setText("Hodan, Suuqa Bakaaro");
        pickUp.findViewById(R.id.btn_confirm_pick_up).performClick();
        // The intent started by the confirm button is the one the next MapsActivity is built with.
        MapsActivity back = quietMaps(shadowOf(pickUp).getNextStartedActivity());
        assertEquals("Hodan, Suuqa Bakaaro", text(back.getWindow().getDecorView(), R.id.input_pick_up));

        back.findViewById(R.id.input_drop_off).performClick();
        Intent toDropOff = shadowOf(back).getNextStartedActivity();
        assertEquals(DropOff.class.getName(), toDropOff.getComponent().getClassName());
        DropOff dropOff = Robolectric.buildActivity(DropOff.class, toDropOff).setup().get();
        ((TextView) dropOff.findViewById(R.id.drop_off_text)).setText("KM4");
        dropOff.findViewById(R.id.btn_confirm_drop_off).performClick();
        MapsActivity withBoth = quietMaps(shadowOf(dropOff).getNextStartedActivity());
        assertEquals("KM4", text(withBoth.getWindow().getDecorView(), R.id.input_drop_off));
    }

    /**
     * Booking checks, in order, that a "location" extra is present, then the pick-up, then the
     * destination, each with its own toast. With all three set, it writes one Waiting request
     * carrying the chosen trip type.
     */
    @Test
    public void bookNowChecksFixPickUpAndDestinationThenRequestsTheRide() {
        String uid = TestSupport.signIn();
        MapsActivity noFix = quietMaps(null);
        noFix.findViewById(R.id.container_book_now).performClick();
        assertEquals("Please Try Again in one Minute", ShadowToast.getTextOfLatestToast());

        // putExtra returns the same Intent, so each later build carries all the extras added
        // before it.
        Intent withFix = new Intent().putExtra("location", TestSupport.fix(2.0469, 45.3182));
        quietMaps(withFix).findViewById(R.id.container_book_now).performClick();
        assertEquals("Please Enter Your Location", ShadowToast.getTextOfLatestToast());
        quietMaps(withFix.putExtra("pickUpLocation", "Hodan")).findViewById(R.id.container_book_now).performClick();
        assertEquals("PLease Enter Destination", ShadowToast.getTextOfLatestToast());

        MapsActivity maps = quietMaps(withFix.putExtra("dropOffLocation", "KM4"));
        maps.findViewById(R.id.container_vehicle_vip).performClick();
        assertEquals(R.drawable.selected_rect,
                shadowOf(maps.findViewById(R.id.container_vehicle_vip).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.unselect,
                shadowOf(maps.findViewById(R.id.container_vehicle_share).getBackground()).getCreatedFromResId());
        assertEquals(maps.getString(R.string.trip_teller_vip), text(maps.getWindow().getDecorView(), R.id.trip_teller));
        maps.findViewById(R.id.container_book_now).performClick();
        idle();
        // Filtering on riderID counts only this rider's requests: exactly one after one booking.
        QuerySnapshot requests = db.collection("riderRequest").whereEqualTo("riderID", uid).get().getResult();
        assertEquals(1, requests.size());
        Map<String, Object> request = requests.iterator().next().getData();
        assertEquals("Waiting", request.get("status"));
        assertEquals("vip", request.get("tripType"));
        assertEquals("Hodan", request.get("source"));
        assertEquals("KM4", request.get("destination"));

        // Share can be reselected after booking; its background and teller text switch back.
        maps.findViewById(R.id.container_vehicle_share).performClick();
        assertEquals(R.drawable.selected_rect,
                shadowOf(maps.findViewById(R.id.container_vehicle_share).getBackground()).getCreatedFromResId());
        assertEquals(maps.getString(R.string.trip_teller), text(maps.getWindow().getDecorView(), R.id.trip_teller));
    }

    /**
     * The rider's request documents drive the screen: accepted and started show driver info and
     * the call button, and completed fills the trip summary. A driver's cancel resets the layout
     * and opens a dialog.
     */
    @Test
    public void tripStatesOfTheRidersRequestChangeTheScreen() {
        String uid = TestSupport.signIn();
        MapsActivity maps = quietMaps(null);
        View root = maps.getWindow().getDecorView();
        String id = request(uid, "accepted", new HashMap<>());
        idle();
        assertEquals("Driver Accepted you, he is on The way", text(root, R.id.progress_text));
        assertEquals(View.VISIBLE, shown(root, R.id.container_driver_info));
        assertEquals(View.VISIBLE, shown(root, R.id.container_call_driver));
        assertEquals(View.GONE, shown(root, R.id.container_book_now));

        // The status update is on the same document, so the listener already attached reacts to
        // it.
        db.collection("riderRequest").document(id).update("status", "started");
        idle();
        assertEquals("Your Ride Started", text(root, R.id.progress_text));
        assertEquals(View.VISIBLE, shown(root, R.id.container_driver_info));
        assertEquals(View.VISIBLE, shown(root, R.id.container_call_driver));

        // From fare 8.0 and discount 2.0, the summary shows $10.0 as the trip fare (fare plus
        // discount), $2.0 off and $8.0 total (the stored fare).
        Map<String, Object> done = new HashMap<>();
        done.put("fare", 8.0);
        done.put("discount", 2.0);
        done.put("noOfPassengers", 2);
        done.put("source", "Hodan");
        done.put("destination", "KM4");
        String completed = request(uid, "completed", done);
        idle();
        assertEquals(completed, text(root, R.id.trip_id_value));
        assertEquals("Hodan", text(root, R.id.source_maps));
        assertEquals("KM4", text(root, R.id.destination_maps));
        assertEquals("2 Passengers", text(root, R.id.tv_no_of_passengers));
        assertEquals("$10.0", text(root, R.id.tv_value_trip_fare));
        assertEquals("$2.0", text(root, R.id.tv_discount_value));
        assertEquals("$8.0", text(root, R.id.tv_total_value));
        assertEquals(View.VISIBLE, shown(root, R.id.container_pay));
        // After the summary is shown, the completed request's status has been rewritten to "done".
        assertEquals("done", TestSupport.doc("riderRequest/" + completed).get("status"));

        Map<String, Object> byDriver = new HashMap<>();
        byDriver.put("canceledBy", "driver");
        String cancelled = request(uid, "cancelled", byDriver);
        idle();
        assertBookingLayout(maps);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // OK on the dialog sets status to "acknowledged" and keeps canceledBy as "driver". A
        // driver's cancel adds no cancelledRides entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Map<String, Object> acknowledged = TestSupport.doc("riderRequest/" + cancelled);
        assertEquals("acknowledged", acknowledged.get("status"));
        assertEquals("driver", acknowledged.get("canceledBy"));
        assertEquals(0, db.collection("cancelledRides").whereEqualTo("riderID", uid).get().getResult().size());
    }

    /**
     * The in-map cancel acts on the accepted request and the other cancel acts on the waiting one.
     * Both set status to cancelled, and each adds one cancelledRides entry, giving two in total.
     */
    @Test
    public void cancelButtonsCancelTheAcceptedOrTheWaitingRequest() {
        String uid = TestSupport.signIn();
        MapsActivity maps = quietMaps(null);
        String accepted = request(uid, "accepted", new HashMap<>());
        idle();
        maps.findViewById(R.id.container_cancel_in_maps).performClick();
        idle();
        assertEquals("cancelled", TestSupport.doc("riderRequest/" + accepted).get("status"));
        assertEquals("rider", TestSupport.doc("riderRequest/" + accepted).get("canceledBy"));
        assertEquals("Your Ride has been cancelled", ShadowToast.getTextOfLatestToast());
        assertBookingLayout(maps);

        // No idle() is run between adding the waiting request and clicking cancel.
        String waiting = request(uid, "Waiting", new HashMap<>());
        maps.findViewById(R.id.container_cancel).performClick();
        idle();
        assertEquals("cancelled", TestSupport.doc("riderRequest/" + waiting).get("status"));
        assertEquals(2, db.collection("cancelledRides").whereEqualTo("riderID", uid).get().getResult().size());
    }

    /**
     * Calling needs CALL_PHONE. After it is granted, each call dials the driver's phone with a
     * leading 0, and each completed trip's pay button dials a code built from the phone and the
     * fare.
     */
    @Test
    public void callButtonCallsTheDriverAndPaysAfterTheTrip() {
        String uid = TestSupport.signIn();
        MapsActivity maps = quietMaps(null);
        request(uid, "accepted", new HashMap<>());
        idle();
        maps.findViewById(R.id.container_call_driver).performClick();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(maps).getLastRequestedPermission().requestedPermissions[0]);
        // Drops the intent queued by the first click, so the next read is the one started after
        // the grant.
        shadowOf(maps).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Code 300 is the request code this permission result is fed back with.
        maps.onRequestPermissionsResult(300, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:0612345678", shadowOf(maps).getNextStartedActivity().getDataString());

        // Each round adds a new completed request. Going by the expected strings, fare 12.0 gives
        // "*712*612345678*12#" and 12.5 adds the fraction as "*5". The phone appears without the
        // leading 0 here.
        for (double fare : new double[]{12.5, 12.0}) {
            Map<String, Object> done = new HashMap<>();
            done.put("fare", fare);
            done.put("discount", 0.0);
            done.put("noOfPassengers", 1);
            request(uid, "completed", done);
            idle();
            maps.findViewById(R.id.container_pay).performClick();
            Intent pay = shadowOf(maps).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, pay.getAction());
            assertEquals(fare == 12.0 ? "*712*612345678*12#" : "*712*612345678*12*5#",
                    pay.getData().getSchemeSpecificPart());
        }
        // Once the permission has been granted, a click starts the call directly.
        maps.findViewById(R.id.container_call_driver).performClick();
        assertEquals("tel:0612345678", shadowOf(maps).getNextStartedActivity().getDataString());
    }

    /**
     * Close on an accepted trip resets the booking layout. The menu button opens the drawer, a
     * static field of MapsActivity, at the START edge, and the profile entry starts Profile.
     */
    @Test
    public void closeMenuAndProfileButtons() {
        String uid = TestSupport.signIn();
        MapsActivity maps = quietMaps(null);
        request(uid, "accepted", new HashMap<>());
        idle();
        maps.findViewById(R.id.close_end_trip).performClick();
        assertBookingLayout(maps);

        maps.findViewById(R.id.show_menu).performClick();
        // settle() is given the drawer before the test checks that it is open.
        TestSupport.settle(MapsActivity.drawer);
        assertTrue(MapsActivity.drawer.isDrawerOpen(GravityCompat.START));
        maps.findViewById(R.id.person_go_to_profile).performClick();
        assertEquals(Profile.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }
}
