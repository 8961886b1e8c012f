/*
 * Tracks the rider's current trip live from its Firestore riderRequest document, lets the rider
 * call the driver or the call centre, and collects a driver rating. onStart attaches a snapshot
 * listener keyed by the stored trip ID, and onStop removes it. Each snapshot copies the driver's
 * details into fields and views, and maps the trip status to text, button layout and rating
 * visibility. A completed or cancelled status clears the stored trip ID and in-trip flag and lets
 * Back go to MainAct. Calls pass through a CALL_PHONE permission check, with callDriver choosing
 * the number. Ratings go to the ratings collection, using driver details captured from the latest
 * snapshot.
 */
package com.dorrivik.macmiil.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrivik.macmiil.MainAct;
import com.dorrivik.macmiil.R;
import com.dorrivik.macmiil.model.Rider;
import com.dorrivik.macmiil.utils.Utility;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RideStatus extends AppCompatActivity implements View.OnClickListener {
    TextView tvTripID, tvDriverName, tvDriverPhone, tvTripType, tvStaus, tvKm, tvFare;
    Button btnCalDriver, btnCallCenter;

    FirebaseFirestore db;

    RatingBar ratingBar;
    LinearLayout rate_con;

    /**
     * These stay null until the first snapshot arrives; rateDriver writes whatever they hold at
     * that moment.
     */
    String driverID,driverName,driverPhone;

    // Trip ID kept for rating, since the stored one is cleared when the trip ends
    String tripID;

    /**
     * Set by onClick just before the permission check and read by callNumber, possibly only after
     * the permission dialog returns, so it must outlive the click.
     */
    boolean callDriver = false;

    /**
     * Held so onStop can detach the snapshot listener; it is null when no trip ID was stored.
     */
    ListenerRegistration lisRideDataCahnges;

    /**
     * Set once the trip reaches completed or cancelled; until then onBackPressed keeps the rider
     * on this screen.
     */
    boolean istripEnded = false;

    boolean showRating = false;


    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the call
     * permission request.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ride_status);


        db = FirebaseFirestore.getInstance();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Crash reports from this screen are tagged with the stored phone.
        crashlytics.setUserId(Utility.getPhone(RideStatus.this));

        getViews();

        Intent intent = getIntent();
        if (intent != null) {
            String docID = intent.getStringExtra("docID");
        }

    }

    public void getViews() {
        tvTripID = findViewById(R.id.tv_trip_id);
        tvDriverName = findViewById(R.id.tv_driver_name);
        tvDriverPhone = findViewById(R.id.tv_driver_phone);
        tvTripType = findViewById(R.id.tv_trip_type);
        tvStaus = findViewById(R.id.tv_trip_status);
        tvKm = findViewById(R.id.tv_km_status);
        tvFare = findViewById(R.id.tv_fare_status);

        btnCalDriver = findViewById(R.id.btn_call_driver);
        btnCallCenter = findViewById(R.id.btn_call_us);

        ratingBar = findViewById(R.id.rate_driver);
        rate_con = findViewById(R.id.rate_con);

        btnCallCenter.setOnClickListener(this);
        btnCalDriver.setOnClickListener(this);

        // Every change to the bar calls rateDriver, so each change adds its own document to
        // ratings.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {

                // The bar's current rating equals the rating argument here; it is what gets
                // rounded and stored.
                float currentRating = ratingBar.getRating();
                rateDriver(currentRating);

                 Log.e("rating: ", String.valueOf(rating));
                Log.e("rating1: ", String.valueOf(currentRating));

            }
        });
    }

    @Override
    protected void onStart() {

        super.onStart();

        // The listener is attached again on every start, matching its removal in onStop, so no
        // snapshots reach a stopped activity.
        listenForRideChanges();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lisRideDataCahnges != null) {
            lisRideDataCahnges.remove();
        }
    }

    public void listenForRideChanges() {

        // With an empty stored trip ID no listener is attached and the views keep their layout
        // text.
        if (!Utility.getTripID(this).isEmpty()) {

            lisRideDataCahnges = db.collection("riderRequest").document(Utility.getTripID(this)).addSnapshotListener((value, error) -> {
                if (error != null) {
                    Log.e("listener", "Listen failed.", error);
                    Log.e("reasonf", error.getMessage());
                    return;
                }

                if (value.exists()) {

                    Log.e("value", String.valueOf(value.getData()));
                    String id = value.getId();
                    // The snapshot's own ID is kept, because the stored trip ID is cleared below
                    // once the trip ends.
                    tripID = id;
                    Rider rider = value.toObject(Rider.class);

                    driverID = rider.getDriverID();
                    driverPhone = rider.getDriverPhone();
                    driverName = rider.getDriverName();

                    tvTripID.setText(id);
                    tvDriverName.setText(rider.getDriverName());
                    tvDriverPhone.setText(rider.getDriverPhone());

                    tvKm.setText(String.valueOf(rider.getDistance()));
                    tvFare.setText("$" + rider.getFare());

                    // Any trip type other than "share" (case ignored) is shown as V.I.P.
                    if (rider.getTripType().equalsIgnoreCase("share")) {
                        tvTripType.setText("Wadaag");

                    } else {
                        tvTripType.setText("V.I.P");
                    }

                    // A status matching none of these branches leaves the status text and buttons
                    // as they were.
                    if (rider.getStatus().equalsIgnoreCase("Waiting")) {
                        tvStaus.setText(getString(R.string.trip_status_waiting));
                    } else if (rider.getStatus().equalsIgnoreCase("accepted")) {
                        tvStaus.setText(getString(R.string.trip_status_accepted));

                    } else if (rider.getStatus().equalsIgnoreCase("started")) {
                        tvStaus.setText(getString(R.string.trip_status_started));
                        // Once the trip has started the driver button is hidden and the
                        // call-centre button is widened to fill the row.
                        btnCalDriver.setVisibility(View.GONE);
                        btnCallCenter.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    } else if (rider.getStatus().equalsIgnoreCase("completed")) {

                        // The rating bar is shown only for completed trips; cancelled trips hide
                        // it.
                        rate_con.setVisibility(View.VISIBLE);

                        istripEnded = true;
                        tvStaus.setText(getString(R.string.trip_completed));
                        // Clearing the stored ID means the next onStart attaches no listener; the
                        // current listener keeps running until onStop.
                        Utility.setTripID(this, "");
                        Utility.setIsInTrip(RideStatus.this, false);


                    } else if (rider.getStatus().equalsIgnoreCase("cancelled")) {
                         rate_con.setVisibility(View.GONE);
                        istripEnded = true;
                        tvStaus.setText(getString(R.string.trip_cancelled));
                        Utility.setTripID(this, "");
                        Utility.setIsInTrip(RideStatus.this, false);

                    }
                }
            });


        }
    }


    /**
     * Calls straight away when permission is already granted; otherwise the call waits for
     * onRequestPermissionsResult.
     */
    private void checkPermissionForCalling() {
        // Check if the CALL_PHONE permission has been granted
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {

            callNumber();
        } else {
            // Your app does not have this permission.Request it now
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    PERMISSIONS_REQUEST_CALL_PHONE);
        }
    }

    private void callNumber() {
        // Create Intent and specify the action as ACTION_CALL
        Intent intent = new Intent(Intent.ACTION_CALL);
        // Set the data for the intent as the phone number
        if (callDriver) {
            // A leading 0 is added to the stored driver number, so a driverPhone of 612345678
            // becomes tel:0612345678.
            intent.setData(Uri.parse("tel:0"+driverPhone));
        } else {

            intent.setData(Uri.parse("tel:0610000000"));
        }
        // ACTION_CALL places the call without a dialer confirmation, which is why CALL_PHONE must
        // be granted first.
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CALL_PHONE) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted
                callNumber();
            } else {
                // Permission request was denied.

                Toast.makeText(RideStatus.this, "Fadlan Nasii Permission Si Aad Noo Soo Wacdid", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_call_driver:
                // Until a driver takes the trip there is no number to call.
                if (TextUtils.isEmpty(driverPhone)) {
                    Toast.makeText(RideStatus.this, getString(R.string.trip_status_waiting), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only the driver branch sets the flag to true, so callNumber dials the driver
                // only when this button was tapped.
                callDriver = true;
                checkPermissionForCalling();
                break;
            case R.id.btn_call_us:
                // Resetting the flag matters because an earlier driver call would otherwise leave
                // it true.
                callDriver = false;
                checkPermissionForCalling();
                break;
        }

    }

    @Override
    public void onBackPressed() {

        // While the trip is still running Back only shows a toast; after it ends it opens MainAct
        // and finishes this screen.
        if (istripEnded) {
            startActivity(new Intent(RideStatus.this, MainAct.class));
            finish();
        } else {

            Toast.makeText(RideStatus.this, "Safar Ayaad Ku jirtaa", Toast.LENGTH_SHORT).show();
        }

    }


    private void rateDriver(float rating) {
        BigDecimal bd = BigDecimal.valueOf(rating);
        // The float is widened to double before rounding, so 3.7f, held as 3.700000047683716,
        // becomes 3.7 with HALF_UP at scale 1.
        bd = bd.setScale(1, RoundingMode.HALF_UP);

        String currentID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        CollectionReference ratings = db.collection("ratings");

        Log.e("rating", String.valueOf(rating));

        Map<String, Object> ratingMap = new HashMap<>();
        ratingMap.put("driverID", driverID);
        ratingMap.put("driverName", driverName);
        ratingMap.put("driverPhone", driverPhone);
        ratingMap.put("riderID", currentID);
        ratingMap.put("riderName", Utility.getName(RideStatus.this));
        ratingMap.put("riderPhone", Utility.getPhone(RideStatus.this));

        ratingMap.put("driverRating", bd.doubleValue());
        ratingMap.put("riderRating", 0);
        // Falls back to the stored trip ID if no snapshot has set tripID yet.
        ratingMap.put("tripID", tripID != null ? tripID : Utility.getTripID(RideStatus.this));
        ratingMap.put("date", new Timestamp(new Date()));


        ratings.add(ratingMap).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.e("rating", "done");
                rate_con.setVisibility(View.GONE);
            } else {
                Log.e("rating", "Failed" + task.getException().getMessage());
            }
        });

    }
}
