/*
 * Runs a rider's booking screen: pickup and drop-off text filled in by other screens, and a ride
 * request added to the Firestore "riderRequest" collection. Four snapshot listeners, each
 * filtering that collection on the rider's uid and one status, follow the request and switch the
 * screen by toggling a fixed set of layout containers. Location goes permission check, then
 * location-settings check, then FallbackLocationTracker updates that move the camera and
 * reverse-geocode the pickup over Volley. Listeners are added in onStart and removed in onStop;
 * cancelling writes the status in a batch, and a finished trip is paid by dialing a USSD code
 * built from the driver's phone and fare.
 */
package com.dorrivik.macmiil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrivik.macmiil.locationUtils.FallbackLocationTracker;
import com.dorrivik.macmiil.locationUtils.LocationTracker;
import com.dorrivik.macmiil.model.Drivers;
import com.dorrivik.macmiil.model.Rider;
import com.dorrivik.macmiil.utils.Constants;
import com.dorrivik.macmiil.utils.Utility;
import com.dorrivik.macmiil.views.DropOff;
import com.dorrivik.macmiil.views.PickUpActivity;
import com.dorrivik.macmiil.views.Profile;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnMapReadyCallback lets the map fragment hand its GoogleMap to onMapReady once it
 * has loaded, and implementing View.OnClickListener lets the single onClick switch serve every
 * view that init registers with setOnClickListener(this).
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Request code for the fine-location permission dialog; onRequestPermissionsResult branches on
     * it and on the call-permission code below, so the two values must stay different.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 300;
    /**
     * Passed to startResolutionForResult in showPopUpToEnableGPS; onActivityResult matches it to
     * learn whether the user accepted the system location-settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 214;
    /**
     * onMapReady puts its initial marker here too.
     */
    private final LatLng mDefaultLocation = new LatLng(2.0469, 45.3182);
    /**
     * Zoom level used by every newLatLngZoom camera move, both for the default point and for a
     * tracked fix.
     */
    private static final int DEFAULT_ZOOM = 15;
    private static final String TAG = "MapsActivity";
    /**
     * Request code for the system location-source settings screen; when it returns,
     * onActivityResult re-reads the GPS provider state instead of trusting a result code.
     */
    private static final int REQUEST_ENABLE_GPS = 516;
    /**
     * Set true when the settings check succeeds or the user turns location on, false when they
     * decline; onStart reads it to choose between starting the tracker and asking again.
     */
    private boolean isGPSEnabled = false;
    /**
     * True once the tracker has delivered a fix, or when the launching intent says so through the
     * "isGPSReady" extra; onStart skips starting the tracker while it is true.
     */
    private boolean isGPSReady = false;
    /**
     * The trip screens are drawn by setting these containers to VISIBLE or GONE in one block per
     * state; any container a block leaves out keeps whatever visibility the previous state gave
     * it.
     */
    RelativeLayout conPickUp, conDropOff, conMiniCancel, conTripID, conDriverInfo, conFromTo, conFareBreakdown,
            conFinalFare, conRequestingYourRide, conBottomBookCallCancel, conCallDriver, conPayNow, conCancell;
    RatingBar ratingBar;
    LinearLayout conVehicles, conEstimation, conToGetEstimation, conVehicleShare, conVehicleVip, conVehicleFamily;
    TextView tvTripID, tvDriverRating, tvDriverName, tvProgressText, tvPlate, tvSource, tvSourceTime, tvDestination,
            tvDestinationTime, tvFareBreakdown, tvTripFare, tvDiscount, tvTotalFare, tvEstimatedFare, tvNoOfPassengers,
    tvDriverNameRequest, tvDriverRatingRequest, tvBottomProgress, tvTripTeller;
    /**
     * riderID is the Firebase Auth uid set in init; every query on the request collection filters
     * on it, so it must be assigned before any listener is added.
     */
    String stPickUpLocation, riderID, stDropOffLocation, stDriverName, stPlate, stVehicleType, stVehicleColor;
    ImageView driverImage, driverImageRequest, showMenu, goToProfile;
    EditText inputPickLocation, inputDropOffLocation;
    public static DrawerLayout drawer;
    Context context;
    ImageView imgClose;
    FirebaseFirestore db;
    FirebaseAuth auth;
    Dialog dialog;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Latest fix from the tracker, or the "location" extra from the launching intent; booking is
     * refused while it is null and requestRide stores its latitude and longitude.
     */
    private Location gpsAndNetworkLocation;
    private Location fusedProviderLocation;
    /**
     * Reset to false at the start of getLocationPermission and onRequestPermissionsResult, and set
     * true only when fine location is granted, so it reflects the latest check.
     */
    private boolean mLocationPermissionGranted;
    private GoogleMap mMap;
    private PlacesClient mPlacesClient;
    /**
     * Holds the last "road, district" string built by either Volley reverse-geocoding lookup.
     */
    private String address;
    /**
     * Created lazily by the first geocoding request and stopped in onDestroy; both lookups share
     * it.
     */
    private RequestQueue queue;
    FallbackLocationTracker tracker;
    /**
     * Reference to "riderRequest"; the four listeners and the cancel query all run against it, so
     * it must exist before onStart.
     */
    CollectionReference collReq;
    /**
     * Kept so onStop can remove each registration; onStart adds a fresh set, giving one active set
     * per start/stop cycle.
     */
    ListenerRegistration lisAccepted, lisStarted, lisCompleted, lisCancelled;
    /**
     * tripType starts as "share" and the vehicle buttons switch it between "share" and "vip"
     * before requestRide stores it; stDriverPhone is refreshed by the accepted, started and
     * completed listeners for calling and paying.
     */
    String stRequestDocID, stDriverPhone, cancelDriverID, tripType = "share";

    FirebaseAnalytics analytics;
    /**
     * isCompleted decides what the call/pay buttons do: true sends a payment, false calls the
     * driver. It is set by the completed listener and cleared by payMoney.
     */
    Boolean isDriverFound = false, isRequestedRide = false, isAccepted = false, isStarted = false,
            isCompleted = false, isCancelled = false;

    int radius = 1;
    /**
     * Fare of the completed trip, copied from the request document; payMoney turns it into the
     * amount part of the USSD code.
     */
    double totalFare = 0;
    List<Drivers> driversList = new ArrayList<>();
    /**
     * Requests the driver cancelled, kept one per driver ID through hasID.
     */
    List<Rider> cancelledList = new ArrayList<>();

    /**
     * Builds the screen but starts no location or listener work; that happens in onStart, after
     * permissions and settings are checked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        context = this;


        init();
        // db is assigned inside init, so this line must stay after init() or collection() would be
        // called on null.
        collReq = db.collection("riderRequest");


        // The tracker is created here but only started by startGpsAndNetLoc, once permission is
        // granted and location settings pass.
        tracker = new FallbackLocationTracker(this);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);


    }

    /**
     * Gets the Firebase instances, binds every view, registers click handlers, asks for the map
     * asynchronously, and reads pickup, drop-off and location extras from the launching intent.
     */
    private void init() {
        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        analytics = FirebaseAnalytics.getInstance(this);

        FirebaseCrashlytics.getInstance().setUserId(Utility.getPhone(this));

        // getCurrentUser() returns null when nobody is signed in, so this screen expects to be
        // opened only for an authenticated rider.
        riderID = auth.getCurrentUser().getUid();
        conPickUp = findViewById(R.id.container_pick_up);
        conDropOff = findViewById(R.id.container_drop_off);
        conMiniCancel = findViewById(R.id.container_cancel_in_maps);
        conTripID = findViewById(R.id.container_trip_id);
        conDriverInfo = findViewById(R.id.container_driver_info);
        conFromTo = findViewById(R.id.container_from_to);
        conFareBreakdown = findViewById(R.id.con_fare_break_down);
        conFinalFare = findViewById(R.id.container_final_fare);
        conRequestingYourRide = findViewById(R.id.container_requesting_your_ride);
        conBottomBookCallCancel = findViewById(R.id.container_book_now);
        conCallDriver = findViewById(R.id.container_call_driver);
        conPayNow = findViewById(R.id.container_pay);
        conCancell = findViewById(R.id.container_cancel);

        conVehicles = findViewById(R.id.container_vehicles);
        conEstimation = findViewById(R.id.container_estimation);
        conToGetEstimation = findViewById(R.id.container_to_get_estemiation);
        conVehicleShare = findViewById(R.id.container_vehicle_share);
        conVehicleVip = findViewById(R.id.container_vehicle_vip);
        conVehicleFamily = findViewById(R.id.container_vehicle_family);


        tvTripID = findViewById(R.id.trip_id_value);
        tvDriverRating = findViewById(R.id.driver_rating);
        tvDriverName = findViewById(R.id.tv_driver_name);
        tvProgressText = findViewById(R.id.progress_text);
        tvPlate = findViewById(R.id.tv_plate);
        tvSource = findViewById(R.id.source_maps);
        tvSourceTime = findViewById(R.id.source_time);
        tvDestination = findViewById(R.id.destination_maps);
        tvDestinationTime = findViewById(R.id.destination_time);
        tvNoOfPassengers = findViewById(R.id.tv_no_of_passengers);
        tvFareBreakdown = findViewById(R.id.tv_fare_breakDown);
        tvTripFare = findViewById(R.id.tv_value_trip_fare);
        tvDiscount = findViewById(R.id.tv_discount_value);
        tvTotalFare = findViewById(R.id.tv_total_value);
        tvEstimatedFare = findViewById(R.id.estimated_fare);
        tvDriverRatingRequest = findViewById(R.id.driver_rating_request);
        tvDriverNameRequest = findViewById(R.id.tv_driver_name_request);
        tvBottomProgress = findViewById(R.id.tv_bottom_progress);
        tvTripTeller = findViewById(R.id.trip_teller);


        imgClose = findViewById(R.id.close_end_trip);
        driverImage = findViewById(R.id.driver_image);
        driverImageRequest = findViewById(R.id.driver_image_request);

        inputPickLocation = findViewById(R.id.input_pick_up);
        inputDropOffLocation = findViewById(R.id.input_drop_off);

        ratingBar = findViewById(R.id.rate_driver);

        drawer = findViewById(R.id.drawer);
        showMenu = findViewById(R.id.show_menu);
        goToProfile = findViewById(R.id.person_go_to_profile);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until that callback mMap is null, which is why
        // addDefultMap checks it.
        mapFragment.getMapAsync(this);
        //listeners

        inputPickLocation.setOnClickListener(this);
        inputDropOffLocation.setOnClickListener(this);
        conBottomBookCallCancel.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        conMiniCancel.setOnClickListener(this);
        conCallDriver.setOnClickListener(this);
        conPayNow.setOnClickListener(this);
        conCancell.setOnClickListener(this);
        conVehicleShare.setOnClickListener(this);
        conVehicleVip.setOnClickListener(this);
        showMenu.setOnClickListener(this);
        goToProfile.setOnClickListener(this);


        //get Pickup & DropOff
        Intent i = getIntent();
        // fillPickUp and fillDropOff send these same extra keys; when they are absent the strings
        // stay null and isGPSReady falls back to false.
        if (i != null) {
            stPickUpLocation = i.getStringExtra("pickUpLocation");
            inputPickLocation.setText(stPickUpLocation);
            stDropOffLocation = i.getStringExtra("dropOffLocation");
            inputDropOffLocation.setText(stDropOffLocation);
            gpsAndNetworkLocation = i.getParcelableExtra("location");
            isGPSReady = i.getBooleanExtra("isGPSReady", false);
        }

        // Both branches give every container the same visibility, so the choosing screen appears
        // whether or not a drop-off was passed in.
        if (TextUtils.isEmpty(stDropOffLocation)) {
            conPickUp.setVisibility(View.VISIBLE);
            conDropOff.setVisibility(View.VISIBLE);
            conMiniCancel.setVisibility(View.GONE);
            conTripID.setVisibility(View.GONE);
            conDriverInfo.setVisibility(View.GONE);
            conFromTo.setVisibility(View.GONE);
            conFareBreakdown.setVisibility(View.GONE);
            conFinalFare.setVisibility(View.GONE);
            conRequestingYourRide.setVisibility(View.GONE);
            conToGetEstimation.setVisibility(View.VISIBLE);
            conVehicles.setVisibility(View.VISIBLE);
            conEstimation.setVisibility(View.GONE);
            conBottomBookCallCancel.setVisibility(View.VISIBLE);
            conCallDriver.setVisibility(View.GONE);
            conPayNow.setVisibility(View.GONE);
            conCancell.setVisibility(View.GONE);
        } else {
            //show estimation
            conPickUp.setVisibility(View.VISIBLE);
            conDropOff.setVisibility(View.VISIBLE);
            conMiniCancel.setVisibility(View.GONE);
            conTripID.setVisibility(View.GONE);
            conDriverInfo.setVisibility(View.GONE);
            conFromTo.setVisibility(View.GONE);
            conFareBreakdown.setVisibility(View.GONE);
            conFinalFare.setVisibility(View.GONE);
            conRequestingYourRide.setVisibility(View.GONE);
            conToGetEstimation.setVisibility(View.VISIBLE);
            conVehicles.setVisibility(View.VISIBLE);
            conEstimation.setVisibility(View.GONE);
            conBottomBookCallCancel.setVisibility(View.VISIBLE);
            conCallDriver.setVisibility(View.GONE);
            conPayNow.setVisibility(View.GONE);
            conCancell.setVisibility(View.GONE);


        }

    }

    /**
     * Walks the location setup in order: no permission leads to getLocationPermission; permission
     * with GPS off leads to the settings pop-up; permission with GPS on starts the tracker unless
     * a fix is already ready. The four listeners are then added every time, and rider data is
     * fetched only while the cached flag is false.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // get permission to location of the device.
        if (mLocationPermissionGranted) {
            if (isGPSEnabled) {
                if (!isGPSReady)
                    startGpsAndNetLoc();
            } else {
                showPopUpToEnableGPS();
            }
        } else {
            getLocationPermission();
        }

        // Each listener's first snapshot reports the rider's existing matching requests as ADDED,
        // so reopening the screen restores the current trip state.
        listenerforAccept();
        listenForStarted();
        listenForComplete();
        listenForCancelled();

        if (!Utility.getIsDataLoaded(context)) {
            getUserData();
        }

    }

    /**
     * Routes each registered view by its id; ids with no case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_end_trip:

                hideEverthing();
                break;
            case R.id.input_pick_up:
                fillPickUp();

                break;
            case R.id.input_drop_off:
                fillDropOff();

                break;
            case R.id.container_book_now:

                // Booking needs a location fix first, then a pickup, then a destination; the first
                // one missing shows its toast and stops, so with no fix neither text is checked.
                if (gpsAndNetworkLocation != null) {
                    if (TextUtils.isEmpty(stPickUpLocation)) {
                        Toast.makeText(context, "Please Enter Your Location", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(stDropOffLocation)) {
                        Toast.makeText(context, "PLease Enter Destination", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    requestRide(stVehicleType, stVehicleColor, stPlate);

                } else {
                    Toast.makeText(context, "Please Try Again in one Minute", Toast.LENGTH_SHORT).show();
                }


                break;
            // The two cancel buttons pass the status their request is in at that point: "accepted"
            // from the in-map cancel and "Waiting" from the bottom one, matching the status
            // cancelTrip queries.
            case R.id.container_cancel_in_maps:

                cancelTrip("accepted");
                break;
            case R.id.container_cancel:
                cancelTrip("Waiting");

                break;
            // Calling and paying both go through checkPermissionForCalling, which picks payment
            // when isCompleted is true and a driver call otherwise.
            case R.id.container_call_driver:
                checkPermissionForCalling();
                break;
            case R.id.container_pay:
                checkPermissionForCalling();
                break;
            case R.id.container_vehicle_share:

                // getDrawable(int) on Context needs API 21, so older devices only change tripType
                // and the text, not the highlighted background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    conVehicleVip.setBackground(getDrawable(R.drawable.unselect));
                    conVehicleShare.setBackground(getDrawable(R.drawable.selected_rect));
                }
                tripType = "share";
                tvTripTeller.setText(R.string.trip_teller);

                break;
            case R.id.container_vehicle_vip:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    conVehicleShare.setBackground(getDrawable(R.drawable.unselect));
                    conVehicleVip.setBackground(getDrawable(R.drawable.selected_rect));
                }
                tripType = "vip";
                tvTripTeller.setText(R.string.trip_teller_vip);
                break;
            case R.id.show_menu:
                // Opens the navigation drawer from the start edge only when it is not already
                // open.
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.person_go_to_profile:
                startActivity(new Intent(this, Profile.class));
                break;
        }
    }

    private void requestRide(String vehicle, String vehicleColor, String vehiclePlate) {

        CollectionReference reqRequest = db.collection("riderRequest");
        // Safe to read here only because onClick refuses to book while gpsAndNetworkLocation is
        // null.
        GeoPoint riderLoc = new GeoPoint(gpsAndNetworkLocation.getLatitude(),
                gpsAndNetworkLocation.getLongitude());
        reqRequest.add(new Rider(riderID, Utility.getName(context), Utility.getPhone(context), riderLoc,
                stPickUpLocation, stDropOffLocation, vehicle, vehicleColor, vehiclePlate, "Waiting", "", new Date(), 0.0,
                0.0, 1, tripType, 0.0, new Date(), new Date(),
                new GeoPoint(0.0, 0.0), 0.0, Utility.getGender(context)
        )).addOnCompleteListener(task -> {
            // isRequestedRide records only whether the add succeeded; the screen itself is not
            // switched here.
            if (task.isSuccessful()) {
                isRequestedRide = true;
                DocumentReference docRef = task.getResult();
                Log.e("requested", "completed");
                Log.e("docID", docRef.getId());

            } else {
                Log.e("request", "failed");
                isRequestedRide = false;
            }
        });


    }


    /**
     * Shows the accepted state (driver info and call button) for each ADDED or MODIFIED request of
     * this rider whose status is "accepted", and keeps its driver phone for calling.
     */
    private void listenerforAccept() {

        lisAccepted = collReq.whereEqualTo("status", "accepted")
                .whereEqualTo("riderID", riderID)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value,
                                        @Nullable FirebaseFirestoreException error) {
                        if (error != null) {
                            Log.e("listener", "Listen failed.", error);
                            Log.e("reasonf", error.getMessage());
                            return;
                        }

                        // With no error the snapshot is present; an empty result means none of the
                        // rider's requests is accepted now, which clears isAccepted without
                        // touching the screen.
                        if (!value.isEmpty() && value.size() > 0) {
                            for (DocumentChange dc : value.getDocumentChanges()) {
                                // When a request moves on to "started" it leaves this query as a
                                // REMOVED change, which is skipped here; the started listener
                                // draws the next state.
                                if (dc.getType() == DocumentChange.Type.ADDED || dc.getType() == DocumentChange.Type.MODIFIED) {
                                    //HIDE request and show driver Driver info
                                    isAccepted = true;
                                    tvProgressText.setText("Driver Accepted you, he is on The way");
                                    conPickUp.setVisibility(View.VISIBLE);
                                    conDropOff.setVisibility(View.VISIBLE);
                                    conMiniCancel.setVisibility(View.VISIBLE);
                                    conTripID.setVisibility(View.GONE);
                                    conDriverInfo.setVisibility(View.VISIBLE);
                                    conFromTo.setVisibility(View.GONE);
                                    conFareBreakdown.setVisibility(View.GONE);
                                    conFinalFare.setVisibility(View.GONE);
                                    conRequestingYourRide.setVisibility(View.GONE);
                                    conToGetEstimation.setVisibility(View.GONE);
                                    conVehicles.setVisibility(View.GONE);
                                    conEstimation.setVisibility(View.GONE);
                                    conBottomBookCallCancel.setVisibility(View.GONE);
                                    conCallDriver.setVisibility(View.VISIBLE);
                                    conPayNow.setVisibility(View.GONE);
                                    conCancell.setVisibility(View.GONE);

                                    // Saved so callDriver can dial this driver once the call
                                    // button is tapped.
                                    stDriverPhone = dc.getDocument().getString("driverPhone");

                                }
                            }
                        } else {
                            isAccepted = false;
                            Log.e("lisAccept", "no data");
                        }

                    }
                });
    }


    /**
     * Same pattern as the accepted listener for status "started": hides the pickup and drop-off
     * boxes, keeps driver info and the call button, and refreshes the driver phone.
     */
    private void listenForStarted() {

        lisStarted = collReq.whereEqualTo("status", "started")
                .whereEqualTo("riderID", riderID)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        if (error != null) {
                            Log.e("listener", "Listen failed.", error);
                            Log.e("reasonf", error.getMessage());
                            return;
                        }
                        // An empty result clears isStarted; the screen stays as the last listener
                        // left it.
                        if (!value.isEmpty() && value.size() > 0) {
                            for (DocumentChange dc : value.getDocumentChanges()) {
                                if (dc.getType() == DocumentChange.Type.ADDED || dc.getType() == DocumentChange.Type.MODIFIED) {

                                    isStarted = true;
                                    tvProgressText.setText("Your Ride Started");
                                    conPickUp.setVisibility(View.GONE);
                                    conDropOff.setVisibility(View.GONE);
                                    conMiniCancel.setVisibility(View.GONE);
                                    conTripID.setVisibility(View.GONE);
                                    conDriverInfo.setVisibility(View.VISIBLE);
                                    conFromTo.setVisibility(View.GONE);
                                    conFareBreakdown.setVisibility(View.GONE);
                                    conFinalFare.setVisibility(View.GONE);
                                    conRequestingYourRide.setVisibility(View.GONE);
                                    conToGetEstimation.setVisibility(View.GONE);
                                    conVehicles.setVisibility(View.GONE);
                                    conEstimation.setVisibility(View.GONE);
                                    conBottomBookCallCancel.setVisibility(View.GONE);
                                    conCallDriver.setVisibility(View.VISIBLE);
                                    conPayNow.setVisibility(View.GONE);
                                    conCancell.setVisibility(View.GONE);

                                    stDriverPhone = dc.getDocument().getString("driverPhone");


                                }
                            }
                        } else {
                            isStarted = false;
                            Log.e("lisStart", "no data");
                        }

                    }
                });
    }

    /**
     * Reacts to the rider's "completed" requests: flags the trip as completed, moves the document
     * to "done", and fills the trip receipt from the document fields.
     */
    private void listenForComplete() {

        lisCompleted = collReq
                .whereEqualTo("status", "completed")
                .whereEqualTo("riderID", riderID)
                .addSnapshotListener((value, error) -> {
                    if (error != null) {
                        Log.e("listener", "Listen failed.", error);
                        Log.e("reasonf", error.getMessage());
                        return;
                    }

                    if (!value.isEmpty() && value.size() > 0) {
                        for (DocumentChange dc : value.getDocumentChanges()) {
                            if (dc.getType() == DocumentChange.Type.ADDED || dc.getType() == DocumentChange.Type.MODIFIED) {


                                isCompleted = true;
                                String documentReference = dc.getDocument().getId();
                                Log.e("docCompletdID", documentReference);
                                // Changing the status to "done" takes the document out of this
                                // query, so the receipt is not drawn again on the next onStart;
                                // the UI below is filled from this snapshot, not from the update.
                                setStateDone(documentReference);


                                conPickUp.setVisibility(View.GONE);
                                conDropOff.setVisibility(View.GONE);
                                conMiniCancel.setVisibility(View.GONE);
                                conTripID.setVisibility(View.VISIBLE);
                                conDriverInfo.setVisibility(View.VISIBLE);
                                conFromTo.setVisibility(View.VISIBLE);
                                conFareBreakdown.setVisibility(View.GONE);
                                conFinalFare.setVisibility(View.VISIBLE);
                                conRequestingYourRide.setVisibility(View.GONE);
                                conToGetEstimation.setVisibility(View.GONE);
                                conVehicles.setVisibility(View.GONE);
                                conEstimation.setVisibility(View.GONE);
                                conCallDriver.setVisibility(View.GONE);
                                conPayNow.setVisibility(View.VISIBLE);
                                conCancell.setVisibility(View.GONE);
                                conBottomBookCallCancel.setVisibility(View.GONE);

                                tvProgressText.setText("Trip ended");


                                Rider rider = dc.getDocument().toObject(Rider.class);

                                // String.valueOf renders these with their own toString, so the
                                // shown format is whatever type Rider returns.
                                tvSourceTime.setText(String.valueOf(rider.getStartedAt()));
                                tvDestinationTime.setText(String.valueOf(rider.getEndedAt()));


                                String driverID = dc.getDocument().getString("driverID");
                                stDriverPhone = dc.getDocument().getString("driverPhone");
                                String source = dc.getDocument().getString("source");
                                String destination = dc.getDocument().getString("destination");
                                double fare = dc.getDocument().getDouble("fare");

                                double discountGet = dc.getDocument().getDouble("discount");
                                // noOfPassengers is read as a Double and truncated with intValue,
                                // so a stored 2.0 shows as "2 Passengers".
                                int noPass = dc.getDocument().getDouble("noOfPassengers").intValue();


                                totalFare = fare;
                                // The trip fare shown is the charged fare plus the discount; for
                                // example fare 8.0 and discount 2.0 show "$10.0" for the trip,
                                // "$2.0" off and "$8.0" in total.
                                tvTripFare.setText("$" + (fare + discountGet));
                                tvDiscount.setText("$" + discountGet);

                                totalFare = fare;
                                // totalFare keeps the charged fare (8.0 in the example above),
                                // which payMoney later sends.
                                tvTotalFare.setText("$" + fare);
                                tvTripID.setText(documentReference);
                                tvSource.setText(source);
                                tvDestination.setText(destination);
                                tvNoOfPassengers.setText(noPass + " Passengers");


                            }
                        }
                    }
                    Log.e("iscompltedAll", String.valueOf(isCompleted));
                });

    }

    /**
     * Handles cancellations made by the driver only; the canceledBy filter keeps the rider's own
     * cancellations, written with canceledBy "rider", out of this listener.
     */
    private void listenForCancelled() {

        lisCancelled = collReq
                .whereEqualTo("status", "cancelled")
                .whereEqualTo("canceledBy", "driver")
                .whereEqualTo("riderID", riderID)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        if (error != null) {
                            Log.e("MapsActivity", "Listen failed.", error);
                            return;
                        }


                        // The query only matches documents cancelled by the driver. updateBatch
                        // then sets the status to "acknowledged", so once that commit lands the
                        // document leaves this query and the same cancellation is not handled
                        // again.
                        if (!value.isEmpty() && value.size() > 0) {
                            // Set for any non-empty result, before the change types are checked.
                            isCancelled = true;
                            for (DocumentChange dc : value.getDocumentChanges()) {
                                if (dc.getType() == DocumentChange.Type.ADDED || dc.getType() == DocumentChange.Type.MODIFIED) {
                                    //remember the driver who cancelled
                                    String cancelDriverId = dc.getDocument().getString("driverID");
                                    Rider rider = dc.getDocument().toObject(Rider.class);
                                    // hasID compares driver IDs, so a second cancellation by the
                                    // same driver is not added again.
                                    if (!hasID(cancelledList, rider.getDriverID())) {
                                        cancelledList.add(rider);
                                    }

                                    Log.e("cancelledDriverID", cancelDriverId);
                                    cancelDriverID = cancelDriverId;
                                    //show home

                                    conPickUp.setVisibility(View.VISIBLE);
                                    conDropOff.setVisibility(View.VISIBLE);
                                    conMiniCancel.setVisibility(View.GONE);
                                    conTripID.setVisibility(View.GONE);
                                    conDriverInfo.setVisibility(View.GONE);
                                    conFromTo.setVisibility(View.GONE);
                                    conFareBreakdown.setVisibility(View.GONE);
                                    conFinalFare.setVisibility(View.GONE);
                                    conRequestingYourRide.setVisibility(View.GONE);
                                    conToGetEstimation.setVisibility(View.VISIBLE);
                                    conVehicles.setVisibility(View.VISIBLE);
                                    conEstimation.setVisibility(View.GONE);
                                    conBottomBookCallCancel.setVisibility(View.VISIBLE);
                                    conCallDriver.setVisibility(View.GONE);
                                    conPayNow.setVisibility(View.GONE);
                                    conCancell.setVisibility(View.GONE);


                                    String docID = dc.getDocument().getId();
                                    String driverID = dc.getDocument().getString("driverID");
                                    String driverName = dc.getDocument().getString("driverName");
                                    String driverPhone = dc.getDocument().getString("driverPhone");

                                    // Only the status changes; canceledBy stays "driver" and no
                                    // cancelledRides record is added for the rider.
                                    updateBatch(docID, driverID, driverName, driverPhone, "acknowledged");
                                    // One non-cancelable pop-up is shown for each cancelled change
                                    // in the snapshot.
                                    showDialog();


                                }
                            }
                        } else {
                            Log.e("listenerCancelled", "empty");
                            isCancelled = false;


                        }
                    }
                });
    }

    private void aknowlegeCancelledTrip() {
        collReq.whereEqualTo("status", "cancelled").whereEqualTo("riderID", riderID).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot ids) {
                if (!ids.isEmpty() && ids.size() > 0) {
                    for (DocumentChange id : ids.getDocumentChanges()) {
                        if (id.getType() == DocumentChange.Type.ADDED || id.getType() == DocumentChange.Type.MODIFIED) {

                            ProgressDialog pd = new ProgressDialog(MapsActivity.this);
                            pd.setMessage("Loading");
                            pd.show();

                            String docId = id.getDocument().getId();


                            collReq.document(docId).update("status", "acknowledged").addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    pd.dismiss();
                                    Log.e("canceledRide", "acknowledged");
                                }
                            });

                        }
                    }
                }
            }
        });


    }

    /**
     * Shows the cancellation pop-up from the show_pop layout; setCancelable(false) means back and
     * outside taps do not close it, only its OK button does.
     */
    public void showDialog() {

        dialog = new Dialog(MapsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_pop);

        Button btnOk = dialog.findViewById(R.id.btn_ok);
        // A later pop-up replaces the field, so each OK closes its own pop-up.
        Dialog shown = dialog;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One-time query for the rider's requests in the given status; each match returns the screen
     * to the choosing state and is marked cancelled by the rider through updateBatch. No match,
     * for example when the driver already moved the request on, changes nothing and shows nothing.
     */
    private void cancelTrip(String currentState) {

        collReq.whereEqualTo("status", currentState).whereEqualTo("riderID", riderID).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot value) {
                // A get() result lists every returned document as an ADDED change, so this loop
                // visits each matching request once.
                if (!value.isEmpty() && value.size() > 0) {
                    for (DocumentChange dc : value.getDocumentChanges()) {
                        if (dc.getType() == DocumentChange.Type.ADDED || dc.getType() == DocumentChange.Type.MODIFIED) {
                            conPickUp.setVisibility(View.VISIBLE);
                            conDropOff.setVisibility(View.VISIBLE);
                            conMiniCancel.setVisibility(View.GONE);
                            conTripID.setVisibility(View.GONE);
                            conDriverInfo.setVisibility(View.GONE);
                            conFromTo.setVisibility(View.GONE);
                            conFareBreakdown.setVisibility(View.GONE);
                            conFinalFare.setVisibility(View.GONE);
                            conRequestingYourRide.setVisibility(View.GONE);
                            conToGetEstimation.setVisibility(View.VISIBLE);
                            conVehicles.setVisibility(View.VISIBLE);
                            conEstimation.setVisibility(View.GONE);
                            conCallDriver.setVisibility(View.GONE);
                            conBottomBookCallCancel.setVisibility(View.VISIBLE);
                            conPayNow.setVisibility(View.GONE);
                            conCancell.setVisibility(View.GONE);


                            String docID = dc.getDocument().getId();
                            String driverID = dc.getDocument().getString("driverID");
                            String driverName = dc.getDocument().getString("driverName");
                            String driverPhone = dc.getDocument().getString("driverPhone");

                            // The driver fields are passed along only for the cancelledRides
                            // record written after the batch commits.
                            updateBatch(docID, driverID, driverName, driverPhone, "cancelled");


                        }
                    }
                }
            }
        });
    }

    /**
     * Updates one request's status; the driver details are used only when newState is "cancelled".
     * Called with "cancelled" by cancelTrip and with "acknowledged" by the driver-cancel listener.
     */
    private void updateBatch(String docID, String driverID, String driverName, String driverPhone, String newState) {
        WriteBatch batch = db.batch();
        DocumentReference reference = collReq.document(docID);


        // Both fields go in one batch, so the status and canceledBy change together or not at all.
        // A driver's cancel that is only acknowledged keeps its canceledBy.
        batch.update(reference, "status", newState);
        if (newState.equals("cancelled")) {
            batch.update(reference, "canceledBy", "rider");
        }
        //create and show loading
        ProgressDialog pd = new ProgressDialog(MapsActivity.this);
        pd.setMessage("Loading");
        pd.show();

        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                //hide Loading
                Log.e("canceledBatch", "Updated");
                // The cancelledRides record (for the rider's own cancel) and the progress dismissal
                // only happen after the batch commits.
                if (newState.equals("cancelled")) {
                    addToCancelledCollection(driverID, driverName, driverPhone);
                }
                pd.dismiss();
                // The same toast text is shown for both new states.
                Toast.makeText(context, "Your Ride has been cancelled", Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Writes a record of a rider-side cancellation to "cancelledRides", combining the rider's
     * cached name and phone with the driver's details and the device time.
     */
    private void addToCancelledCollection(String driverID, String driverName, String driverPhone) {
        CollectionReference cancelledCol = db.collection("cancelledRides");

        Map<String, Object> data = new HashMap<>();
        data.put("riderID", riderID);
        data.put("riderName", Utility.getName(context));
        data.put("riderPhone", Utility.getPhone(context));

        data.put("driverID", driverID);
        data.put("driverName", driverName);
        data.put("driverPhone", driverPhone);

        data.put("dateCancelled", new Timestamp(new Date()));

        // driverLocation is stored as an empty string, while riderLocation is added only when a
        // fix exists, so records made without a fix have no riderLocation field.
        data.put("driverLocation", "");
        if (gpsAndNetworkLocation != null) {
            data.put("riderLocation", new GeoPoint(gpsAndNetworkLocation.getLatitude(),
                    gpsAndNetworkLocation.getLongitude()));
        }

        data.put("status", "cancelled");
        data.put("canceledBy", "rider");

        // The complete listener runs on success and on failure alike, so the failure reason
        // appears only in the failure listener's log.
        cancelledCol.add(data)
                .addOnCompleteListener(task -> {
                    Log.e("added", "cancelledCollection");
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Error adding document to cancelledCollection", e);
                    Log.e("failedToAddCancelled", e.getMessage());
                });
    }


    /**
     * Moves a request from "completed" to "done"; only success is logged.
     */
    private void setStateDone(String documentReference) {

        collReq.document(documentReference).update("status", "done").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.e("doneStatus", "done");
            }
        });

    }


    private void hideRequest() {
        conPickUp.setVisibility(View.VISIBLE);
        conDropOff.setVisibility(View.VISIBLE);
        conMiniCancel.setVisibility(View.VISIBLE);
        conTripID.setVisibility(View.GONE);
        conDriverInfo.setVisibility(View.VISIBLE);
        conFromTo.setVisibility(View.GONE);
        conFareBreakdown.setVisibility(View.GONE);
        conFinalFare.setVisibility(View.GONE);
        conRequestingYourRide.setVisibility(View.GONE);
        conToGetEstimation.setVisibility(View.GONE);
        conVehicles.setVisibility(View.GONE);
        conEstimation.setVisibility(View.GONE);
        conBottomBookCallCancel.setVisibility(View.VISIBLE);
        conBottomBookCallCancel.setBackgroundColor(getResources().getColor(R.color.color_green));
        tvBottomProgress.setText("Call Driver");
        tvBottomProgress.setTextColor(getResources().getColor(R.color.color_white));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMiniFare();
            }
        }, 5000);

    }

    private void showMiniFare() {
        conPickUp.setVisibility(View.VISIBLE);
        conDropOff.setVisibility(View.VISIBLE);
        conMiniCancel.setVisibility(View.GONE);
        conTripID.setVisibility(View.GONE);
        conDriverInfo.setVisibility(View.VISIBLE);
        conFromTo.setVisibility(View.GONE);
        conFareBreakdown.setVisibility(View.VISIBLE);
        conFinalFare.setVisibility(View.GONE);
        conRequestingYourRide.setVisibility(View.GONE);
        conToGetEstimation.setVisibility(View.GONE);
        conVehicles.setVisibility(View.GONE);
        conEstimation.setVisibility(View.GONE);
        conBottomBookCallCancel.setVisibility(View.VISIBLE);
        tvProgressText.setText("Trip Started");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                endTrip();
            }
        }, 5000);

    }

    private void endTrip() {
        conPickUp.setVisibility(View.GONE);
        conDropOff.setVisibility(View.GONE);
        conMiniCancel.setVisibility(View.GONE);
        conTripID.setVisibility(View.VISIBLE);
        conDriverInfo.setVisibility(View.VISIBLE);
        conFromTo.setVisibility(View.VISIBLE);
        conFareBreakdown.setVisibility(View.GONE);
        conFinalFare.setVisibility(View.VISIBLE);
        conRequestingYourRide.setVisibility(View.GONE);
        conToGetEstimation.setVisibility(View.GONE);
        conVehicles.setVisibility(View.GONE);
        conEstimation.setVisibility(View.GONE);
        conBottomBookCallCancel.setVisibility(View.GONE);

        tvProgressText.setText("Trip ended");

    }

    /**
     * Returns the screen to the choosing state when the receipt is closed. Only visibility
     * changes: trip text, totalFare and isCompleted keep their values, so the pay button still
     * works until payMoney clears the flag.
     */
    private void hideEverthing() {
        conPickUp.setVisibility(View.VISIBLE);
        conDropOff.setVisibility(View.VISIBLE);
        conMiniCancel.setVisibility(View.GONE);
        conTripID.setVisibility(View.GONE);
        conDriverInfo.setVisibility(View.GONE);
        conFromTo.setVisibility(View.GONE);
        conFareBreakdown.setVisibility(View.GONE);
        conFinalFare.setVisibility(View.GONE);
        conRequestingYourRide.setVisibility(View.GONE);
        conToGetEstimation.setVisibility(View.VISIBLE);
        conVehicles.setVisibility(View.VISIBLE);
        conEstimation.setVisibility(View.GONE);
        conBottomBookCallCancel.setVisibility(View.VISIBLE);
        conCallDriver.setVisibility(View.GONE);
        conPayNow.setVisibility(View.GONE);
        conCancell.setVisibility(View.GONE);
    }


    /**
     * Undoes what onStart added: stops tracker updates and removes all four Firestore listeners,
     * so no snapshot reaches a stopped screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (tracker != null) {
            tracker.stop();
        }
        if (lisAccepted != null) {
            lisAccepted.remove();
        }
        if (lisStarted != null) {
            lisStarted.remove();
        }
        if (lisCompleted != null) {
            lisCompleted.remove();
        }
        if (lisCancelled != null) {
            lisCancelled.remove();
        }
    }

    /**
     * Stopping the queue halts its dispatchers, so reverse-geocoding requests still pending get no
     * response callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Keeps the map for later camera moves and turns on the zoom buttons.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Add a marker in Mogadishu and move the map's camera to the same location.
        mMap.addMarker(new MarkerOptions().position(mDefaultLocation).title("Mogadishu"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM));
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * With permission already held it goes directly to the location-settings pop-up; otherwise it
     * opens the system permission dialog, whose answer arrives in onRequestPermissionsResult under
     * code 1.
     */
    private void getLocationPermission() {

        mLocationPermissionGranted = false;
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            showPopUpToEnableGPS();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Location: granted leads to the GPS pop-up, denied (or an empty result) draws the default
     * marker. Call: granted repeats the pay-or-call choice from checkPermissionForCalling, denied
     * shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    showPopUpToEnableGPS();
                } else {
                    addDefultMap();
                }
                break;
            }

            case PERMISSIONS_REQUEST_CALL_PHONE: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (isCompleted) {
                        payMoney();
                    } else {
                        callDriver();
                    }
                } else {
                    Toast.makeText(context, "You need To Give Permission In order To Call Driver", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * REQUEST_CHECK_SETTINGS returns from the in-app settings dialog: OK starts the tracker,
     * cancel sends the user to system settings. REQUEST_ENABLE_GPS returns from system settings
     * and re-reads the GPS provider, reopening settings while it is still off, so the screen keeps
     * returning there until GPS is turned on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.e("activityResult", "Result Ok");
                        isGPSEnabled = true;
                        startGpsAndNetLoc();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.e("GPS", "User denied to access location");
                        isGPSEnabled = false;
                        isGPSReady = false;
                        openGpsEnableSetting();
                        break;
                }
                break;
            case REQUEST_ENABLE_GPS:
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGpsProviderEnabled) {
                    Log.e("enabled ", "location theough popup");
                    isGPSEnabled = true;
                    startGpsAndNetLoc();
                } else {
                    isGPSEnabled = false;
                    isGPSReady = false;
                    openGpsEnableSetting();
                }
                break;
        }
    }


    /**
     * Opens the system location-source settings; the return lands in onActivityResult under
     * REQUEST_ENABLE_GPS.
     */
    private void openGpsEnableSetting() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_ENABLE_GPS);
    }


    /**
     * Asks the fused provider for its last known location and, on success, stores it and moves the
     * camera; a failed task moves the camera to the default point instead. The SecurityException
     * catch covers a permission revoked after the flag was set.
     */
    private void getDeviceLocationUsingFusedProvider() {



        try {
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful()) {
                            // Set the map's camera position to the current location of the device.
                            fusedProviderLocation = task.getResult();
                            moveMapCamera();

                        } else {
                            Log.e(TAG, "Current location is null. Using defaults.");
                            Log.e(TAG, "Exception: %s", task.getException());
                            mMap.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM));
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }


    /**
     * Reverse-geocodes one result with the device Geocoder and builds the pickup as "feature name,
     * sub-locality"; as with the Volley lookup, an existing pickup text is kept.
     */
    public void getAddressFromLocation(Location location) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            Log.e("line1", addresses.get(0).getAddressLine(0));
            Log.e("city", addresses.get(0).getLocality());
            Log.e("state", addresses.get(0).getAdminArea());

            String sublocality = addresses.get(0).getSubLocality();
            String magagWadan = addresses.get(0).getFeatureName();

            Log.e("magaca wadada", magagWadan);

            if (!TextUtils.isEmpty(stPickUpLocation)) {
                inputPickLocation.setText(stPickUpLocation);
            } else {
                stPickUpLocation = magagWadan + ", " + sublocality;
                inputPickLocation.setText(stPickUpLocation);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("errorGeoCoding", e.getMessage());
        }


    }

    /**
     * Reverse-geocodes a fix through the URL in Constants.LOCATION_URL_NOMINATIM, asking for
     * jsonv2 in English, and builds "road, city_district" from the address object. The pickup box
     * is filled only while stPickUpLocation is empty, so a pickup already set is not overwritten
     * by later fixes.
     */
    public void getNameUsingNominatim(Location location) {

        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        Uri uri = Uri.parse(Constants.LOCATION_URL_NOMINATIM).buildUpon()
                .appendQueryParameter(Constants.LAT, String.valueOf(location.getLatitude()))
                .appendQueryParameter(Constants.LON, String.valueOf(location.getLongitude()))
                .appendQueryParameter(Constants.FORMAT, "jsonv2")
                .appendQueryParameter(Constants.LANGUAGE, "en")
                .build();

        String url = uri.toString();


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("response", response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject addressObj = jsonObj.getJSONObject("address");
                    // getString throws JSONException when either key is missing; the catch then
                    // leaves address and the pickup text unchanged.
                    String roadName = addressObj.getString("road");
                    String districtName = addressObj.getString("city_district");

                    String addressLine = roadName + ", " + districtName;

                    address = addressLine;

                    if (!TextUtils.isEmpty(stPickUpLocation)) {
                        inputPickLocation.setText(stPickUpLocation);
                    } else {
                        stPickUpLocation = address;
                        inputPickLocation.setText(stPickUpLocation);
                    }

                    Log.e("address", addressLine);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", String.valueOf(error.getMessage()));

            }
        });

        queue.add(stringRequest);

    }




    /**
     * Same lookup against Constants.LOCATION_URL_IQ with format "json"; it only updates address
     * and does not touch the pickup box.
     */
    public void getNameUsingIQ(Location location) {

        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        Uri uri = Uri.parse(Constants.LOCATION_URL_IQ).buildUpon()
                .appendQueryParameter(Constants.LAT, String.valueOf(location.getLatitude()))
                .appendQueryParameter(Constants.LON, String.valueOf(location.getLongitude()))
                .appendQueryParameter(Constants.FORMAT, "json")
                .build();

        String url = uri.toString();


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("response", response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject addressObj = jsonObj.getJSONObject("address");
                    String road = addressObj.getString("road");
                    String city = addressObj.getString("city_district");

                    String addressName = road + ", " + city;

                    address = addressName;

                    Log.e("address", addressName);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", String.valueOf(error.getMessage()));

            }
        });

        queue.add(stringRequest);

    }

    /**
     * Forward-geocodes a typed address to its first match; the coordinates are only logged,
     * nothing is stored.
     */
    public void getCoordinatesFromAddress(Location location, String userAddress) {

        Geocoder geocoder = new Geocoder(this);

        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocationName(userAddress, 1);
            if (addresses.size() > 0) {
                double lat = addresses.get(0).getLatitude();
                double lng = addresses.get(0).getLongitude();

                Log.e("lat: ", lat + "lon: " + lng);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the tracker; each update prefers the GPS fix and falls back to the network fix, then
     * moves the camera and asks for a place name.
     */
    private void startGpsAndNetLoc() {

        tracker.start(new LocationTracker.LocationUpdateListener() {
            @Override
            public void onUpdate(Location lastGpsLocation, long timeOfLastGpsLocation,
                                 Location lastNetLocation, long timeOfLastNetLocation) {

                if (lastGpsLocation != null) {
                    gpsAndNetworkLocation = lastGpsLocation;
                } else {
                    gpsAndNetworkLocation = lastNetLocation;
                }

                Log.e("latGPS: ", gpsAndNetworkLocation.getLatitude() + " longGPS " +
                        gpsAndNetworkLocation.getLongitude());
                moveMapCamera();
                // Every tracker update sends a new reverse-geocoding request on the screen's Volley
                // queue.
                getNameUsingNominatim(gpsAndNetworkLocation);


                //When GPS is on and data assigned
                isGPSReady = true;
            }
        });

    }

    private void pickCurrentPlace() {
        if (mMap == null) {
            return;
        }

        if (mLocationPermissionGranted) {
            getDeviceLocationUsingFusedProvider();
        } else {
            // The user has not granted permission.
            Log.i(TAG, "The user did not grant location permission.");

            // Add a default marker, because the user hasn't selected a place.
            mMap.addMarker(new MarkerOptions()
                    .title(getString(R.string.default_info_title))
                    .position(mDefaultLocation)
                    .snippet(getString(R.string.default_info_snippet)));

            // Prompt the user for permission.
            getLocationPermission();
        }
    }

    /**
     * After adding the default marker (once the map is ready) this retries the flow. With
     * permission it starts the tracker or asks for GPS. A denied permission is not asked for again
     * here, so a denial in onRequestPermissionsResult leaves the default marker; onStart asks again.
     */
    private void addDefultMap() {
        // Reached from a denied permission and from moveMapCamera when no fix exists yet.
        Log.e(TAG, "The user did not grant location permission.");

        // Add a default marker, because the user hasn't selected a place.
        if (mMap != null) {
            mMap.addMarker(new MarkerOptions()
                    .title(getString(R.string.default_info_title))
                    .position(mDefaultLocation)
                    .snippet(getString(R.string.default_info_snippet)));
        }

        // Prompt the user for permission.
        if (mLocationPermissionGranted) {
            if (isGPSEnabled) {
                startGpsAndNetLoc();
            } else {
                showPopUpToEnableGPS();
            }
        } else if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocationPermission();
        }
    }


    /**
     * Centres the map on the tracked fix at DEFAULT_ZOOM; with no fix yet it hands over to
     * addDefultMap, which draws the default marker and retries the location flow.
     */
    private void moveMapCamera() {
        if (gpsAndNetworkLocation != null) {
            Log.e("using", "gps location");
            mMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(gpsAndNetworkLocation.getLatitude(), gpsAndNetworkLocation.getLongitude()),
                            DEFAULT_ZOOM));
        } else {
            Log.e("using", "default location");
            addDefultMap();
        }
    }

    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("GPS is not Enabled!");
        alertDialog.setMessage("Do you want to turn on GPS?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                startGpsAndNetLoc();
            }
        });

        // On pressing cancel button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    private void displayLocationSettingsRequest() {
        LocationRequest scanRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(1 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(scanRequest);

        builder.setAlwaysShow(true);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location
                    // requests here.
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult().
                                resolvable.startResolutionForResult(
                                        MapsActivity.this,
                                        1);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            }
        });

    }

    /**
     * Checks device settings for a high-accuracy request every 10 seconds. Success marks GPS
     * enabled and starts the tracker; RESOLUTION_REQUIRED opens the system dialog, answered in
     * onActivityResult under REQUEST_CHECK_SETTINGS; SETTINGS_CHANGE_UNAVAILABLE is only logged.
     */
    private void showPopUpToEnableGPS() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10000));
        // setAlwaysShow(true) makes the resolution dialog appear without a "never" choice, so the
        // user can be asked again on a later check.
        builder.setAlwaysShow(true);
        LocationSettingsRequest locationRequest = builder.build();


        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        settingsClient.checkLocationSettings(locationRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        isGPSEnabled = true;
                        startGpsAndNetLoc();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failures from checkLocationSettings arrive as ApiException, whose status
                        // code selects the branch below.
                        switch (((ApiException) e).getStatusCode()) {
                            //When gps are not enabled
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException apiException = (ResolvableApiException) e;
                                    //open popup to ask user to enable gps
                                    apiException.startResolutionForResult(MapsActivity.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException ex) {
                                    Log.e("GPS", "Unable to execute request.");
                                }
                                break;



                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Log.e("GPS", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");

                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        // A cancelled check clears both flags, so the next onStart asks for GPS
                        // again.
                        isGPSEnabled = false;
                        isGPSReady = false;
                        Log.e("GPS", "checkLocationSettings -> onCanceled");
                    }
                });

    }


    /**
     * Opens the pickup screen; the current text, fix and readiness are sent only when the pickup
     * box is non-empty, so an empty box opens it with no extras.
     */
    private void fillPickUp() {
        Intent intentPick = new Intent(this, PickUpActivity.class);
        String pickupAddress = inputPickLocation.getText().toString();

        if (!TextUtils.isEmpty(pickupAddress)) {
            //passing value
            intentPick.putExtra("pickUpLocation", pickupAddress);
            intentPick.putExtra("location", gpsAndNetworkLocation);
            intentPick.putExtra("isGPSReady", isGPSReady);
        }

        startActivity(intentPick);
    }

    /**
     * Opens the drop-off screen, sending both texts only when a drop-off is already entered.
     */
    private void fillDropOff() {
        Intent intentDrop = new Intent(this, DropOff.class);
        String dropOffdress = inputDropOffLocation.getText().toString();
        String pickUpAddress = inputPickLocation.getText().toString();

        if (!TextUtils.isEmpty(dropOffdress)) {
            //passing value
            intentDrop.putExtra("dropOffLocation", dropOffdress);
            intentDrop.putExtra("pickUpLocation", pickUpAddress);
        }

        startActivity(intentDrop);
    }


    /**
     * ACTION_CALL dials straight away, which is why callers first check CALL_PHONE; a "0" is put
     * before the stored phone, so "123" is dialed as "tel:0123".
     */
    private void callDriver() {
        Intent dialIntenet = new Intent(Intent.ACTION_CALL);
        dialIntenet.setData(Uri.parse("tel:" + "0" + stDriverPhone));
        startActivity(dialIntenet);
    }

    /**
     * Both the call and pay buttons need CALL_PHONE; without it the permission dialog is shown and
     * onRequestPermissionsResult makes the same isCompleted choice once it is granted.
     */
    private void checkPermissionForCalling() {

        Log.e("iscompleted", String.valueOf(isCompleted));

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            //start talking

            if (isCompleted) {
                payMoney();
            } else {
                callDriver();
            }

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    PERMISSIONS_REQUEST_CALL_PHONE);
        }
    }

    /**
     * Returns true when any driver in the list has the given ID; Objects.equals lets a null ID
     * match a null ID. Below Android N the stream API is not used and the result is false.
     */
    public boolean containsDriverID(final List<Drivers> list, final String name) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = list.stream().anyMatch(o -> Objects.equals(o.getDriverID(), name));
        }
        return result;
    }

    /**
     * Same check over requests, comparing each request's driverID; below Android N it returns
     * false.
     */
    public boolean hasID(final List<Rider> list, final String name) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = list.stream().anyMatch(o -> Objects.equals(o.getDriverID(), name));
        }
        return result;
    }

    /**
     * Linear search returning the first driver in driversList with the given ID, or null when none
     * matches.
     */
    Drivers finByID(String id) {

        for (Drivers d : driversList) {
            if (d.getDriverID().equals(id)) {
                return d;
            }
        }
        return null;

    }


    /**
     * Loads the rider's profile from "riders/{uid}" and caches name, phone and gender through
     * Utility, then sets the loaded flag so onStart stops fetching. A missing document or failed
     * read leaves the flag false, so the next onStart tries again.
     */
    private void getUserData() {

        String uid = auth.getCurrentUser().getUid();

        db.collection("riders").document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {

                    DocumentSnapshot snapshot = task.getResult();

                    if (snapshot.exists()) {
                        //get user data

                        Object data = snapshot.getData();
                        Log.e("userData", String.valueOf(data));

                        String userName = snapshot.getString("name");
                        String userPhone = snapshot.getString("phone");
                        String userGender = snapshot.getString("gender");

                        Log.e("name", userName);
                        Log.e("phone", userPhone);

                        Utility.setName(context, userName);
                        Utility.setPhone(context, userPhone);
                        Utility.setGender(context, userGender);
                        Utility.setIsDataLoaded(context, true);

                    } else {
                        Log.e("userData", "null");

                    }
                } else {
                    Log.e("failedToGetUser", task.getException().getMessage());
                }

            }
        });


    }

    /**
     * Pays the driver by dialing a USSD code. isCompleted is cleared first, so the next tap on the
     * pay/call buttons calls the driver instead of paying twice.
     */
    private void payMoney() {

        isCompleted = false;

        String stFirstNUmber = "";
        // One leading zero is removed: "0123" becomes "123", and "123" is used as it is.
        if (stDriverPhone.charAt(0) == '0') {
            StringBuilder sb = new StringBuilder(stDriverPhone);
            sb.deleteCharAt(0);
            stFirstNUmber = sb.toString();
        } else {
            stFirstNUmber = stDriverPhone;

        }
        // A whole fare goes in as one number: totalFare 5.0 gives "*712*123*5#" for phone "0123".
        if (totalFare % 1 == 0) {
            int wholeFare = (int) totalFare;

            String ussdCode = "*712*" + stFirstNUmber + "*" + wholeFare + "#";

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // Uri.fromParts encodes the scheme-specific part, so the "#" is kept as a dialed digit
            // and not read as a URI fragment.
            callIntent.setData(Uri.fromParts("tel", ussdCode, null));
            startActivity(callIntent);
        } else {
            // A fractional fare is split at the decimal point into two fields: 5.25 gives "5" and
            // "25", building "*712*123*5*25" followed by the pound string resource.
            String[] parts = String.valueOf(totalFare).split("\\.");
            String part1 = parts[0];
            String part2 = parts[1];

            String ussdCode = "*712*" + stFirstNUmber + "*" + part1 + "*" + part2 + getString(R.string.pound);
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.fromParts("tel", ussdCode, null));
            startActivity(callIntent);
        }

    }
    /**
     * Rounds half-up to the given number of decimal places; BigDecimal.valueOf uses the double's
     * shortest decimal text, so round(2.345, 2) gives 2.35. Negative places throws
     * IllegalArgumentException.
     */
    public double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }



}
