/*
 * Robolectric tests for the account screens: Profile, the MainAct drawer, MyTrips and AboutUs.
 * Each test signs in through TestSupport, seeds Utility preferences or Firestore documents, and
 * builds the activity with setup. It then runs pending work with idle before reading views by id.
 * Started intents are read back in order from the activity's shadow with getNextStartedActivity,
 * which removes each one, so each click is paired with the read that checks it. install adds fake
 * apps so that implicit intents resolve when a test needs them.
 */
package com.dorrivik.macmiil;

import static com.dorrivik.macmiil.TestSupport.idle;
import static com.dorrivik.macmiil.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.macmiil.model.Rider;
import com.dorrivik.macmiil.utils.Utility;
import com.dorrivik.macmiil.views.AboutUs;
import com.dorrivik.macmiil.views.BookLater;
import com.dorrivik.macmiil.views.EmergenceContact;
import com.dorrivik.macmiil.views.HelpAndSupport;
import com.dorrivik.macmiil.views.MyTrips;
import com.dorrivik.macmiil.views.OnBourding;
import com.dorrivik.macmiil.views.Profile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The application context shared with Utility and the package manager shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs an app whose one activity takes the filter's intents. */
    private void install(String packageName, IntentFilter filter) throws Exception {
        // A made-up activity class in the given package; only its intent filter matters.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        // Implicit intents sent by startActivity carry the default category, so without it the
        // filter would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * The profile values that Profile and the drawer are expected to show.
     */
    private void storeProfile() {
        Utility.setName(app, "Hodan Ali");
        Utility.setPhone(app, "615111222");
        Utility.setGender(app, "Dumar");
    }

    @Test
    public void profileShowsRiderAndTotalsSharesTheReferralLinkAndLogsOut() throws Exception {
        // signIn returns the uid that the summary document is keyed by.
        String uid = TestSupport.signIn();
        storeProfile();
        Map<String, Object> totals = new HashMap<>();
        totals.put("trips", 4);
        totals.put("fares", 12);
        totals.put("savedMoney", 3);
        totals.put("totalDistance", 20);
        // Totals are stored under the per-user summary path, keyed by the uid, for Profile to
        // read.
        FirebaseFirestore.getInstance().collection("summary").document("smryfrusrs")
                .collection("users").document(uid).set(totals);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        // A fake app that accepts plain-text shares, so the share intent has somewhere to go.
        install("org.example.chat", filter);

        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // Lets the Firestore callbacks run before the views are read.
        idle();
        View root = profile.getWindow().getDecorView();
        assertEquals("Hodan Ali", text(root, R.id.rider_name));
        assertEquals("615111222", text(root, R.id.rider_phone));
        assertEquals("Dumar", text(root, R.id.rider_address));
        // The totals are formatted as a plain count, a value with " Km", and values with a leading
        // "$".
        assertEquals("4", text(root, R.id.total_trips));
        assertEquals("20 Km", text(root, R.id.total_distance_pr));
        assertEquals("$12", text(root, R.id.total_fares_pr));
        assertEquals("$3", text(root, R.id.total_saved_money_pr));

        profile.findViewById(R.id.shareLink).performClick();
        idle();
        Intent share = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link must end with a slash and eight letters, digits, underscores or dashes.
        assertTrue(link, link.matches(".*https://rideapp-links\\.example/[\\w-]{8}$"));
        profile.findViewById(R.id.shareLink).performClick();
        idle();
        // A second tap must yield the same link, so the link depends only on the rider.
        assertEquals("the same rider shares the same link", link,
                shadowOf(profile).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Logout must sign out, clear the stored name, phone and data-loaded flag, and open
        // OnBourding.
        profile.findViewById(R.id.logout).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", Utility.getName(app));
        assertEquals("", Utility.getPhone(app));
        assertFalse(Utility.getIsDataLoaded(app));
        assertEquals(OnBourding.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With no summary document the totals fall back to zero values.
     */
    @Test
    public void profileWithoutTotalsShowsZerosAndOfflineOnlyWarns() {
        TestSupport.signIn();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        idle();
        assertEquals("0", text(profile.getWindow().getDecorView(), R.id.total_trips));
        assertEquals("0 Km", text(profile.getWindow().getDecorView(), R.id.total_distance_pr));
        assertEquals("$0", text(profile.getWindow().getDecorView(), R.id.total_fares_pr));

        // A null active network makes the device look offline to the next Profile.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Profile offline = Robolectric.buildActivity(Profile.class).setup().get();
        idle();
        // Offline, the totals stay empty and only a warning toast is shown.
        assertEquals("", text(offline.getWindow().getDecorView(), R.id.total_trips));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fadlan inernet"));
    }

    @Test
    public void drawerShowsTheRiderAndOpensEachScreen() {
        TestSupport.signIn();
        storeProfile();
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        idle();
        assertEquals("Hodan Ali", text(main.getWindow().getDecorView(), R.id.person_name_drawer));
        assertEquals("615111222", text(main.getWindow().getDecorView(), R.id.person_phone_drawer));

        // rows and screens are parallel arrays: the row at each index must open the screen at the
        // same index.
        int[] rows = {R.id.nav_profile, R.id.nav_book_later, R.id.nav_may_trips, R.id.nav_emergence_contacts,
                R.id.nav_help_and_support, R.id.nav_about_us};
        Class<?>[] screens = {Profile.class, BookLater.class, MyTrips.class, EmergenceContact.class,
                HelpAndSupport.class, AboutUs.class};
        for (int i = 0; i < rows.length; i++) {
            // Each pass reopens the drawer, because tapping a row closes it.
            main.findViewById(R.id.show_menu).performClick();
            // Waits for MainAct.drawer to settle before its open state is checked.
            TestSupport.settle(MainAct.drawer);
            assertTrue(MainAct.drawer.isDrawerOpen(GravityCompat.START));
            main.findViewById(rows[i]).performClick();
            TestSupport.settle(MainAct.drawer);
            assertFalse(MainAct.drawer.isDrawerOpen(GravityCompat.START));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Building each screen with the intent it was sent proves that the screen starts and
            // has a title.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertNotNull(screen.getTitle());
        }
        // This row opens a video through a view intent instead of an activity of the app.
        main.findViewById(R.id.nav_how_to_use).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://youtu.be/zcrzuQCTEs4", video.getDataString());
    }

    @Test
    public void myTripsListsTheRidersTripsAsTheAdapterFormatsThem() {
        String uid = TestSupport.signIn();
        Calendar afternoon = Calendar.getInstance();
        // 15:05 is expected as "3:05" with "PM", and the morning time 9:30 as "9:30" with "AM".
        afternoon.set(2024, Calendar.MARCH, 5, 15, 5);
        Calendar morning = Calendar.getInstance();
        morning.set(2024, Calendar.MARCH, 6, 9, 30);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("riderRequest").add(trip(uid, "Hodan", "Bakaaro", 1.45, afternoon, 3.5));
        db.collection("riderRequest").add(trip(uid, "Waberi", "Karaan", 7.0, morning, 12));
        // Another rider's trip, which the riderID filter must leave out, giving two rows.
        db.collection("riderRequest").add(trip("someone-else", "Dayniile", "Wadajir", 5, morning, 1));

        MyTrips myTrips = Robolectric.buildActivity(MyTrips.class).setup().get();
        List<View> rows = TestSupport.rows(myTrips.findViewById(R.id.my_trips_list));
        assertEquals(2, rows.size());
        // The query order is not fixed, so the afternoon row is picked by its source text.
        View pm = text(rows.get(0), R.id.tv_daily_source).equals("Hodan") ? rows.get(0) : rows.get(1);
        View am = pm == rows.get(0) ? rows.get(1) : rows.get(0);
        assertEquals("Bakaaro", text(pm, R.id.tv_daily_destination));
        // A fare of 1.45 is shown as "$1.5", and 7.0 as "$7.0".
        assertEquals("$1.5", text(pm, R.id.tv_daily_fare));
        assertEquals("Tue, Mar 5, '24", text(pm, R.id.tv_daily_date));
        assertEquals("3:05", text(pm, R.id.tv_time));
        assertEquals("PM", text(pm, R.id.tv_daily_time_type));
        assertEquals("3.5 KM", text(pm, R.id.tv_dailly_km));
        assertEquals("$7.0", text(am, R.id.tv_daily_fare));
        assertEquals("9:30", text(am, R.id.tv_time));
        assertEquals("AM", text(am, R.id.tv_daily_time_type));

        // Where the afternoon marker is not "PM" (Spanish writes "p. m."), the trip still shows PM.
        Locale before = Locale.getDefault();
        // Changes the default locale for the next MyTrips only; the finally block restores it.
        Locale.setDefault(new Locale("es"));
        try {
            rows = TestSupport.rows(Robolectric.buildActivity(MyTrips.class).setup().get().findViewById(R.id.my_trips_list));
            pm = text(rows.get(0), R.id.tv_daily_source).equals("Hodan") ? rows.get(0) : rows.get(1);
            assertEquals("3:05", text(pm, R.id.tv_time));
            assertEquals("PM", text(pm, R.id.tv_daily_time_type));
        } finally {
            // Restored so later tests run under the original locale.
            Locale.setDefault(before);
        }
    }

    /**
     * Builds a finished trip with only the fields the trips list reads.
     */
    private static Rider trip(String uid, String from, String to, double fare, Calendar when, double km) {
        Rider rider = new Rider();
        rider.setRiderID(uid);
        rider.setSource(from);
        rider.setDestination(to);
        rider.setFare(fare);
        rider.setDate(when.getTime());
        rider.setDistance(km);
        rider.setStatus("done");
        return rider;
    }

    @Test
    public void aboutUsShowsItsItemsAndEachStartsItsIntent() throws Exception {
        TestSupport.signIn();
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        View root = about.getWindow().getDecorView();
        // Both section headers must be present.
        assertNotNull(TestSupport.findText(root, "Nagala Soo Xiriir"));
        assertNotNull(TestSupport.findText(root, "Legal"));

        // Each pair is an item's label and the data string its view intent must carry.
        String[][] items = {
                {"WhatsApp Naga Lasoo Xiriir", "https://api.whatsapp.com/send?phone=+252600000000"},
                {"Like Saar Facebook Page Keena", "https://www.facebook.com/exampleapp"},
                {"Follow Dheh Twitter Keena", "https://twitter.com/exampleapp"},
                {"Follow Dheh Instagram Keena", "http://instagram.com/exampleapp"},
                {"Naga Rate Garee Play Store Ka", "market://details?id=com.dorrivik.macmiil"},
                {"privacy Policy", "https://app.example/privacy.html"},
                {"Terms And Condition", "https://app.example/terms.html"}};
        for (String[] item : items) {
            TestSupport.clickableWithText(root, item[0]).performClick();
            Intent started = shadowOf(about).getNextStartedActivity();
            // The label is the assertion message, so a failure names the item.
            assertEquals(item[0], Intent.ACTION_VIEW, started.getAction());
            assertEquals(item[0], item[1], started.getDataString());
        }
        // Email goes through a chooser that wraps an intent carrying the support address.
        TestSupport.clickableWithText(root, "Email Noo Soo Dir").performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With the permission denied, the tap must request CALL_PHONE instead of calling.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        TestSupport.clickableWithText(root, "Nasoo Wac").performClick();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        // Discards anything the tap started, so the check after the denial sees only later starts.
        shadowOf(about).getNextStartedActivity();
        // Simulates the user refusing the request, which must show the toast and start no call.
        about.onRequestPermissionsResult(300, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Fadlan Nasii Permission Si Aad Noo Soo Wacdid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());

        // With the permission granted, the same tap starts the call directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        TestSupport.clickableWithText(root, "Nasoo Wac").performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0600000000", call.getDataString());

        // With no app for the market: scheme, the rate item opens the store's web page.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        // A fake browser lets the https fallback resolve while the market intent still cannot.
        install("org.example.browser", web);
        TestSupport.clickableWithText(root, "Naga Rate Garee Play Store Ka").performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dorrivik.macmiil",
                shadowOf(about).getNextStartedActivity().getDataString());
    }
}
