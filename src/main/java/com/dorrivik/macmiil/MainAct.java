/*
 * Runs the rider's search screen. It collects a source, a destination, a passenger count and a
 * trip type, gets one location fix, and opens SearchResult with all of these as extras. onStart
 * drives location setup as a chain: permission check, then a location-settings check, then a
 * one-shot fused location request whose callback fills gpsAndNetworkLocation. Permission and
 * settings replies come back through onRequestPermissionsResult and onActivityResult, which
 * re-enter the chain. The rider's Firestore document is copied into Utility preferences, by a
 * one-time read and by a snapshot listener kept only between onStart and onStop. An in-progress
 * trip redirects to RideStatus.
 */
package com.dorrivik.macmiil;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorrivik.macmiil.locationUtils.FallbackLocationTracker;
import com.dorrivik.macmiil.utils.Utility;
import com.dorrivik.macmiil.views.Profile;
import com.dorrivik.macmiil.views.RideStatus;
import com.dorrivik.macmiil.views.SearchResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAct extends AppCompatActivity implements View.OnClickListener {

    //Vars & UI
    Button search_ride;
    Button search_bosteejo;
    ImageView showMenu;
    ImageView openProfile;
    public static DrawerLayout drawer;
    TextInputEditText ed_from;
    TextInputEditText ed_to;
    // "share" or "vip"
    String tripType="share";

    /**
     * Holds the passenger count sent as the "pass" extra. It is set from the dropdown, or forced
     * to "1" by selectVIP. A search is refused while it is empty or null.
     */
    String[] passengers;
    String selectedItem;
    /**
     * Backing list for the passenger dropdown, filled in initViews with the choices "1", "2" and
     * "3".
     */
    List<String> pas;

    TextInputLayout passenger_input;
    RelativeLayout conShare,conVip;
    TextView tvShare,tvVip,tvTripTeller;
    Context context;
    ProgressDialog dialog;
    // Permission Check
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Request code checked in onRequestPermissionsResult for a phone-call permission reply; this
     * screen only shows a toast when it is denied.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 300;
    private static final int PERMISSIONS_REQUEST_FUSED_LOCATION = 44;
    /**
     * Starts false in every new instance, so the first onStart always goes through
     * getLocationPermission. It becomes true only after the permission is confirmed.
     */
    private boolean mLocationPermissionGranted;

    // autoComplete text view
    AutoCompleteTextView autoCompleteTextView;

    // For GPS
    FusedLocationProviderClient mFusedLocationClient;
    FallbackLocationTracker tracker;
    /**
     * Becomes true only after the settings check succeeds or the user turns GPS on.
     * startGpsAndNetLoc and searchRideOrBosteejo both require it.
     */
    private boolean isGPSEnabled = false;
    private boolean isGPSReady = false;
    /**
     * Last fix delivered to mLocationCallback. A search needs it non-null, and it is passed on as
     * the "location" extra.
     */
    private Location gpsAndNetworkLocation;
    /**
     * Request code for the system's resolve-settings dialog; its result is handled in
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS= 214;
    /**
     * Request code for the system location settings screen; its return is handled in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_GPS= 516;
    //Firebase
    FirebaseFirestore db;
    FirebaseAuth auth;
    /**
     * Registered by addListenerForUser on each onStart and removed in onStop, so only one listener
     * is live while the screen is visible.
     */
    ListenerRegistration lisForUserDataCahnges;
    FirebaseAnalytics analytics;
    MixpanelAPI mixpanel;




    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_ride);
        // setContentView must run first, because initViews looks up every widget through
        // findViewById.
        initViews();
    }

    private void initViews() {
        context = this;
        tracker =new FallbackLocationTracker(MainAct.this);
        dialog = new ProgressDialog(this);
        analytics = FirebaseAnalytics.getInstance(this);
        // Tags crash reports with the phone number stored by Utility, which may still be the
        // earlier value before the rider document is loaded.
        FirebaseCrashlytics.getInstance().setUserId(Utility.getPhone(this));
        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        mixpanel = MixpanelAPI.getInstance(context,getResources().getString(R.string.mix_panel_api));
        search_ride = findViewById(R.id.btn_search);
        search_bosteejo=findViewById(R.id.btn_search_boosteejo);
        showMenu=findViewById(R.id.show_menu);
        openProfile=findViewById(R.id.open_profile);
        drawer = findViewById(R.id.drawer);
        ed_from = findViewById(R.id.source_text);
        ed_to = findViewById(R.id.dest_text);
        passenger_input=findViewById(R.id.passenger_input);
        tvShare=findViewById(R.id.tv_trip_type_share);
        tvVip=findViewById(R.id.tv_trip_type_vip);
        tvTripTeller=findViewById(R.id.trip_teller);
        conShare=findViewById(R.id.con_trip_tye_share);
        conVip=findViewById(R.id.con_trip_tye_vip);
        autoCompleteTextView = findViewById(R.id.passenger_auto);

        pas = new ArrayList<>();

        pas.add("1");
        pas.add("2");
        pas.add("3");

        // The adapter shows the choices in pas using the drop_down_text_view row layout.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.drop_down_text_view, pas);
        autoCompleteTextView.setAdapter(arrayAdapter);

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking "3" switches to the VIP trip type, which then resets selectedItem to
                // "1". Picking "1" or "2" switches to share and keeps the picked value. Example:
                // pick "3", selectedItem becomes "3", then selectVIP sets tripType "vip" and
                // selectedItem "1".
                selectedItem = (String) parent.getItemAtPosition(position);
                if (selectedItem.equals("3")){
                    selectVIP();
                }else{
                    selectShare();
                }
            }
        });

        // MixPanel User setup
        JSONObject props = new JSONObject();
        try {
            props.put("User Type", "Rider");
            // A registered super property is attached to every later event this Mixpanel instance
            // tracks, so every event is labelled as coming from a rider.
            mixpanel.registerSuperProperties(props);
            mixpanel.track("MainActivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // set click listener
        search_ride.setOnClickListener(this);
        search_bosteejo.setOnClickListener(this);
        conShare.setOnClickListener(this);
        conVip.setOnClickListener(this);
        showMenu.setOnClickListener(this);
        openProfile.setOnClickListener(this);

    }

    @Override
    protected void onStart() {

        super.onStart();

        // On a return to a visible screen with both flags already set, this only asks for a fresh
        // fix. Otherwise it resumes the chain at the first step not yet passed: the GPS settings
        // check or the permission request.
        if (mLocationPermissionGranted) {
            if (isGPSEnabled) {
                startGpsAndNetLoc();
                if (!Utility.isNetworkConnected(context)){
                    Toast.makeText(context, "Fadlan inernet kaada isku hubi. cilad ayaa ka jirta internet kaada", Toast.LENGTH_SHORT).show();
                }
            } else {

                showPopUpToEnableGPS();
            }
        } else {
            getLocationPermission();
        }

        // The loaded flag is set only by the snapshot listener, so this one-time read with a
        // progress dialog runs until a snapshot has been received at least once.
        if (!Utility.getIsDataLoaded(context)) {
            seteUser();
        }

        // Runs on every onStart because onStop removes the previous registration.
        addListenerForUser();

        // check if a user is in a trip and send him to RideStatus Screen
        if(Utility.getIsInTrip(context)){
            startActivity(new Intent(MainAct.this, RideStatus.class));
            finish();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops snapshot delivery and a location request still waiting for its fix while the
        // screen is not visible. onStart registers the listener and asks for a fix again.
        if (lisForUserDataCahnges != null) {
            lisForUserDataCahnges.remove();
        }
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog still showing prevents it from outliving its window when the
        // activity is destroyed.
        dismessDailog();
        // Sends queued analytics events before the screen goes away.
        mixpanel.flush();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
            // Both search buttons share the network check and validation. Only the "type" extra
            // differs: "dorrivik" for btn_search and "bosteejo" for the other button.
            case R.id.btn_search_boosteejo:
                if (!Utility.isNetworkConnected(context)){
                    Toast.makeText(context, "Fadlan inernet kaada isku hubi. cilad ayaa ka jirta internet kaada", Toast.LENGTH_SHORT).show();
                }else{
                    searchRideOrBosteejo(view.getId() == R.id.btn_search ? "dorrivik" : "bosteejo");
                }
                break;
            case R.id.show_menu:
                // Opens the drawer only when it is closed; a tap while it is open does nothing.
                if (!drawer.isDrawerOpen(GravityCompat.START)){
                    drawer.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.open_profile:
                Intent in=new Intent(MainAct.this,Profile.class);
                startActivity(in);
                break;
            case R.id.con_trip_tye_share:
                selectShare();
                break;
            case R.id.con_trip_tye_vip:
                selectVIP();
                break;
        }
    }

    /**
     * Highlights the VIP box, greys the share box, and shows the VIP explanation text. A VIP trip
     * always sends "1" as the passenger count, whatever the dropdown showed.
     */
    private void selectVIP() {
        conVip.setBackgroundResource(R.drawable.ic_trip_type_selected);
        tvVip.setTextColor(getResources().getColor(R.color.color_dorrivik_white));

        conShare.setBackgroundResource(R.drawable.ic_trip_type_un_selected);
        tvShare.setTextColor(getResources().getColor(R.color.colorPrimary));
        tripType="vip";
        tvTripTeller.setText(R.string.trip_teller_vip_so);

        selectedItem="1";
    }

    /**
     * Mirror of selectVIP for shared trips. It leaves selectedItem unchanged, so a count already
     * picked is kept.
     */
    private void selectShare() {
        conShare.setBackgroundResource(R.drawable.ic_trip_type_selected);
        tvShare.setTextColor(getResources().getColor(R.color.color_dorrivik_white));

        conVip.setBackgroundResource(R.drawable.ic_trip_type_un_selected);
        tvVip.setTextColor(getResources().getColor(R.color.colorPrimary));
        tripType="share";
        tvTripTeller.setText(R.string.trip_teller_so);


    }

    private void addListenerForUser() {
        // Needs a signed-in Firebase user; the rider document is keyed by that user's uid.
        String riderID = auth.getCurrentUser().getUid();
        final DocumentReference docRef = db.collection("riders").document(riderID);
        lisForUserDataCahnges = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                // On a listen error nothing in the stored preferences changes.
                if (e != null) {
                    Log.e("listener", "Listen failed.", e);
                    Log.e("reasonf",e.getMessage());
                    return;
                }
                if (snapshot.exists()) {
                    Log.e("userLis: ", String.valueOf(snapshot.getData()));
                    String name = snapshot.getString("name");
                    String phone = snapshot.getString("phone");
                    String gender = snapshot.getString("gender");
                    String token = snapshot.getString("token");
                    Utility.setName(context, name);
                    Utility.setPhone(context, phone);
                    Utility.setGender(context, gender);
                    // When the token stored on the device differs from the document's, the device
                    // token is written back. That write fires one more snapshot, whose token then
                    // matches, so the update does not repeat.
                    if (!Utility.getToken(context).equals(token)){
                        Log.e("tokens","not Equal");
                        db.collection("riders").document(riderID).update("token",Utility.getToken(context));
                    }
                    // Setting this flag stops onStart from repeating the one-time read in
                    // seteUser.
                    Utility.setIsDataLoaded(context, true);
                }
            }
        });
    }


    /**
     * The checks run in a fixed order: GPS flag, location fix, source, destination, passenger
     * count. Only the first failing check reports, and the checks already passed have their errors
     * cleared. With no fix yet, no error is shown; a new fix is requested and the user has to tap
     * again.
     */
    private void searchRideOrBosteejo(String type){

                String from = ed_from.getText().toString();
                String to_str = ed_to.getText().toString();
                Intent intent = new Intent(MainAct.this, SearchResult.class);


                if (isGPSEnabled) {
                    if (gpsAndNetworkLocation != null) {
                        if (TextUtils.isEmpty(from)) {
                            ed_from.setError("Fadlan gali meesha aad hada joogto");
                        } else {
                            ed_from.setError(null);
                            if (TextUtils.isEmpty(to_str)) {
                                ed_to.setError("Faldan gali meesha aad usocoto");
                            } else {
                                ed_to.setError(null);
                                if (TextUtils.isEmpty(selectedItem)){
                                    passenger_input.setError("Fadlan Dooro Inta Qof Aad Tihiin");
                                }else{
                                    passenger_input.setError(null);
                                    intent.putExtra("source", from);
                                    intent.putExtra("destination", ed_to.getText().toString());
                                    intent.putExtra("tripType",tripType);
                                    intent.putExtra("location", gpsAndNetworkLocation);
                                    // Strips any whitespace from the chosen count before it is
                                    // sent as the "pass" extra.
                                    String pass = selectedItem.replaceAll("\\s", "");
                                    Log.e("pass",pass);
                                    intent.putExtra("pass",pass);
                                    intent.putExtra("type",type);
                                    startActivity(intent);
                                }

                            }
                        }
                    } else {
                        Log.e("gpas","No GPS FOUND");
                        startGpsAndNetLoc();
                    }
                }else {
                    Toast.makeText(context, "Fadlan Furo GPS Ka Si aad u hesho Darawalka kuugu dhaw", Toast.LENGTH_SHORT).show();
                    startGpsAndNetLoc();
                }


    }

    private void startGpsAndNetLoc() {
        Log.e("StartGps","AndNet");
        // The client is created even when no request follows, so onStop has a client to call
        // removeLocationUpdates on.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Location is requested only when both permission and GPS have been confirmed; otherwise
        // the chain is expected to call back here later.
        if (mLocationPermissionGranted && isGPSEnabled) {
            Log.e("StartGps2","AndNet2");
            requestNewLocationData();
        }
    }

    private void dismessDailog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showPopUpToEnableGPS() {

        // The settings check asks whether high-accuracy updates every 10 seconds could be served.
        // setAlwaysShow asks the system to show the enable dialog whenever settings need a change.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000); // 10 seconds, in milliseconds

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest)
                .setAlwaysShow(true);

        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(MainAct.this);
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {
                       // The settings already allow location, so the chain goes straight on to
                       // requesting a fix.
                       isGPSEnabled = true;
                       startGpsAndNetLoc();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // The system's enable dialog is shown here. The user's answer arrives
                            // in onActivityResult under REQUEST_CHECK_SETTINGS.
                            case CommonStatusCodes.RESOLUTION_REQUIRED:

                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    ResolvableApiException resolvable = (ResolvableApiException) e;
                                    resolvable.startResolutionForResult(MainAct.this, REQUEST_CHECK_SETTINGS);

                                } catch (IntentSender.SendIntentException sendEx) {
                                    Log.e("GPS", "Unable to execute request.");
                                }
                                break;
                            // Here the flag stays false and nothing more is attempted; the next
                            // onStart runs the settings check again.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Log.e("GPS", "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.");
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        isGPSEnabled = false;
                        Log.e("GPS", "checkLocationSettings -> onCanceled");
                    }
                });

    }

    private void getLocationPermission(){
        // The flag is cleared first, so it stays false until a grant is confirmed here or in
        // onRequestPermissionsResult.
        mLocationPermissionGranted = false;

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                ACCESS_FINE_LOCATION)

                == PackageManager.PERMISSION_GRANTED) {
            // With the permission already granted, the flow skips the runtime prompt and goes
            // straight to the settings check.
            mLocationPermissionGranted = true;
            showPopUpToEnableGPS();
        } else {
            ActivityCompat.requestPermissions(MainAct.this,
                    new String[]{ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Shows the progress dialog only while the activity is not finishing, so no window is added to
     * a screen being torn down.
     */
    private void checkDailog() {
        if (!isFinishing()) {
            dialog.show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)) {
                    // A grant continues the chain to the GPS settings check. A denial only shows a
                    // toast; the flag stays false, so the next onStart asks again.
                    mLocationPermissionGranted = true;
                    showPopUpToEnableGPS();
                }else{
                    Toast.makeText(context, "Fadlan Furo Location ka Si lakuugu dooro darawalka kuugu dhaw", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case PERMISSIONS_REQUEST_CALL_PHONE:{
                if ((grantResults.length > 0) && (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)) {

                }else {
                    Toast.makeText(context, "Fadlan Furo Call ka Si aad U wacdo Darawalka", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // The user accepted the system's enable dialog, so the flag is set and a fix
                    // is requested.
                    case RESULT_OK:
                        Log.e("activityResult", "Result Ok");
                        //If Accepted
                        isGPSEnabled = true;
                        startGpsAndNetLoc();
                        break;
                    case RESULT_CANCELED:
                        Log.e("GPS", "User denied to access location");
                        isGPSEnabled = false;
                        // After a refusal the system location settings screen is opened instead.
                        openGpsEnableSetting();
                        break;
                }
                break;
            case REQUEST_ENABLE_GPS:
                // The settings screen returns no useful result code, so the GPS provider is
                // checked directly. While it is still off, the screen is opened again each time
                // the user comes back.
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                boolean isProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if(!isProviderEnabled) {
                    isGPSEnabled = false;
                    openGpsEnableSetting();

                }else{
                    Log.e("enabled ","location theough popup");
                    isGPSEnabled = true;
                    startGpsAndNetLoc();
                }
                break;
        }
    }

    //Opens the system location settings so the user can enable GPS
    private void openGpsEnableSetting(){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent,REQUEST_ENABLE_GPS);

    }

    private void seteUser() {
        // The dialog is dismissed in onComplete whatever the outcome, so it never stays up after
        // the read finishes.
        ProgressDialog pd = new ProgressDialog(this);
        // Held in the field too, so onDestroy dismisses it if the screen finishes before the read.
        dialog = pd;
        pd.setMessage("Fadlan Wax Yar Usug");
        pd.show();

        // Needs a signed-in Firebase user, like addListenerForUser.
        String riderID = auth.getCurrentUser().getUid();
        db.collection("riders").document(riderID).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                pd.dismiss();
                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        Log.e("userDataOnB", String.valueOf(documentSnapshot.getData()));
                        String name = documentSnapshot.getString("name");
                        String phone = documentSnapshot.getString("phone");
                        String gender = documentSnapshot.getString("gender");
                        String token = documentSnapshot.getString("token");
                        Utility.setName(context, name);
                        Utility.setPhone(context, phone);
                        Utility.setGender(context, gender);
                        // Same token sync as in the snapshot listener. Unlike that listener, this
                        // read does not set the loaded flag.
                        if (!Utility.getToken(context).equals(token)){
                            Log.e("tokens","not Equal");
                            db.collection("riders").document(riderID).update("token",Utility.getToken(context));
                        }
                    } else {
                        Log.e("userData", "null");
                    }
                } else {
                    Log.e("failedToGetUser", task.getException().getMessage());
                }
            }
        });
    }

    private void requestNewLocationData(){

        // Asks for a single high-accuracy fix. The interval of 5 ms and the fastest interval of 0
        // make it arrive as soon as possible, and setNumUpdates(1) ends the request after the
        // first delivery.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        // setting LocationRequest on FusedLocationClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Passing the calling thread's looper delivers results on the thread that asked, here the
        // main thread from the lifecycle and task callbacks.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                Looper.myLooper());
    }

    /**
     * Receives the fix asked for in requestNewLocationData and keeps only the newest location of
     * each batch. onStop removes this callback from the fused client.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult( LocationResult locationResult) {
            gpsAndNetworkLocation = locationResult.getLastLocation();
            Log.e("locMloc",String.valueOf(gpsAndNetworkLocation));

        }

    };


    private void getLink(){
        // Reads any Firebase dynamic link carried by this activity's intent. A null result or a
        // result without a link is logged and ignored.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(data -> {
                    Uri deepLink = null;
                    if (data != null) {
                        deepLink = data.getLink();
                    }
                    if (deepLink != null) {
                        Log.e("dynamicLink",deepLink.toString());
                        Toast.makeText(context, "Link"+ deepLink.toString(), Toast.LENGTH_SHORT).show();
                        // The inviting user's id is read from the invitedby query parameter of the
                        // link.
                        String uid = deepLink.getQueryParameter("invitedby");
                    } else{
                        Log.e("dynamicLink","is Null");
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("FaildedDyn", "getDynamicLink:onFailure", e);

                });
    }


    //GETTING ADRESS NAME FROM LONG AND LAT
    public void getAddressFromLocation(Location mLastLocation) {

        //Create a Geocoder
        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());

        try {
            //Get the address for the given location
            List<Address> addresse = geoCoder.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);

            String address = addresse.get(0).getAddressLine(0);
            String city = addresse.get(0).getLocality();
            String state = addresse.get(0).getAdminArea();

            Log.e("line1",address);
            Log.e("city",city);
            Log.e("state",state);

            String sub = addresse.get(0).getSubLocality();
            String featureName = addresse.get(0).getFeatureName();

            // The source text is built as the feature name and sub-locality joined by a comma.
            // Example: feature "12" and sub-locality "North" give "12, North".
            String mergeddAdress = featureName+", "+sub;

            Log.e("magaca wadada",featureName);
            // Text already in the source field is never overwritten; the geocoded address fills
            // the field only when it is empty.
            if (ed_from.getText().toString().length() > 0){
                ed_from.setText(ed_from.getText().toString());
            }else{
                ed_from.setText(mergeddAdress);
            }

        } catch (IOException e) {
            // A geocoder I/O failure is logged and leaves the source field untouched.
            e.printStackTrace();
            Log.e("errorGeoCoding",e.getMessage());
        }

    }


}
