/*
 * Search results screen. It runs one of two Firestore reads, chosen by the "type" extra, and shows
 * the result in a RecyclerView, with tvEmpty visible when nothing matches. The driver search
 * computes each driver's distance from the rider's fix and an estimated time, then sorts nearest
 * first. A tap on a row calls onItemClick, which writes a ride request and hands its document id
 * to RideStatus.
 */
package com.dorrivik.macmiil.views;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.macmiil.R;
import com.dorrivik.macmiil.adapters.BosteejoAdapter;
import com.dorrivik.macmiil.adapters.RideAdapter;
import com.dorrivik.macmiil.model.Bosteejo;
import com.dorrivik.macmiil.model.Drivers;
import com.dorrivik.macmiil.model.Rider;
import com.dorrivik.macmiil.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Results of MainAct's search (extras source, destination, tripType, location, pass and type).
 * Type "dorrivik" lists the drivers of the chosen trip type, nearest first, and books one; type
 * "bosteejo" lists the bosteejo entries and books a seat in one the same way.
 */
public class SearchResult extends AppCompatActivity implements RideAdapter.ItemClickListener,
        BosteejoAdapter.BoosteejoClickListener {

    /** Average city speed used to turn a distance into minutes. */
    private static final double KM_PER_HOUR = 30;

    RecyclerView resultList;
    TextView tvEmpty;
    String source, destination, tripType, pass, type;
    Location location;
    FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        resultList = findViewById(R.id.result_list);
        tvEmpty = findViewById(R.id.tv_empty);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        db = FirebaseFirestore.getInstance();

        Intent intent = getIntent();
        source = intent.getStringExtra("source");
        destination = intent.getStringExtra("destination");
        tripType = intent.getStringExtra("tripType");
        // This fix is needed for both the distance math and the booking's rider location.
        location = intent.getParcelableExtra("location");
        pass = intent.getStringExtra("pass");
        type = intent.getStringExtra("type");

        // Any other value, including a missing extra, runs the driver search.
        if ("bosteejo".equals(type)) {
            searchBosteejo();
        } else {
            searchDrivers();
        }
    }

    private void searchDrivers() {
        db.collection("drivers").whereEqualTo("tripType", tripType).get().addOnSuccessListener(this, snapshot -> {
            List<Drivers> drivers = new ArrayList<>();
            for (QueryDocumentSnapshot document : snapshot) {
                Drivers driver = document.toObject(Drivers.class);
                // A driver without a location cannot be measured, so it is left out of the
                // results.
                if (driver.getLocation() == null) {
                    continue;
                }
                if (driver.getDriverID() == null) {
                    // Falls back to the document id when the document has no driverID field.
                    driver.setDriverID(document.getId());
                }
                float[] meters = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        driver.getLocation().getLatitude(), driver.getLocation().getLongitude(), meters);
                // Metres to kilometres with one decimal: 2345 m / 100 = 23.45, which rounds to 23,
                // and 23 / 10 gives 2.3 km.
                double km = Math.round(meters[0] / 100.0) / 10.0;
                driver.setDistance(km);
                // Example: 2.3 / 30 * 60 = 4.6, which rounds to 5, giving "5 min". For 0.1 km the
                // result 0.2 rounds to 0 and is raised to "1 min".
                driver.setTime(Math.max(1, Math.round(km / KM_PER_HOUR * 60)) + " min");
                drivers.add(driver);
            }
            // Nearest first; List.sort is stable, so drivers at equal distance keep the query's
            // order.
            drivers.sort(Comparator.comparingDouble(Drivers::getDistance));
            RideAdapter adapter = new RideAdapter(this, drivers);
            adapter.setClickListener(this);
            resultList.setAdapter(adapter);
            showEmpty(drivers.isEmpty());
        });
    }

    private void searchBosteejo() {
        // Bosteejo entries are not filtered by trip type, and distance and time are not computed,
        // so they stay 0 and null.
        db.collection("bosteejo").get().addOnSuccessListener(this, snapshot -> {
            List<Bosteejo> entries = new ArrayList<>();
            for (QueryDocumentSnapshot document : snapshot) {
                entries.add(document.toObject(Bosteejo.class));
            }
            BosteejoAdapter adapter = new BosteejoAdapter(this, entries);
            adapter.setClickListener(this);
            resultList.setAdapter(adapter);
            showEmpty(entries.isEmpty());
        });
    }

    private void showEmpty(boolean empty) {
        // GONE rather than INVISIBLE frees the label's space when there are results.
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Books the driver or bosteejo entry: a "Waiting" riderRequest, then RideStatus follows it. */
    @Override
    public void onItemClick(String driverId, String driverName, String phone, String driverPlate,
                            String vehicleType, String vehicleColor, GeoPoint driverLocation, int noOfRider) {
        // The requesting rider is the current Firebase user; the new document's riderID is what
        // MyTrips later queries on.
        String riderID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Fare, discount, distance and rating start at 0.0, and the date and both trip times start
        // at the booking moment.
        Rider rider = new Rider(riderID, Utility.getName(this), Utility.getPhone(this),
                new GeoPoint(location.getLatitude(), location.getLongitude()), source, destination,
                vehicleType, vehicleColor, driverPlate, "Waiting", driverId, new Date(), 0.0, 0.0,
                Integer.parseInt(pass), tripType, 0.0, new Date(), new Date(), driverLocation, 0.0,
                Utility.getGender(this));
        rider.setDriverName(driverName);
        rider.setDriverPhone(phone);
        db.collection("riderRequest").add(rider)
                .addOnSuccessListener(this, reference -> {
                    // The trip id and in-trip flag are stored before RideStatus starts, with the
                    // same id passed as docID.
                    Utility.setTripID(this, reference.getId());
                    Utility.setIsInTrip(this, true);
                    startActivity(new Intent(this, RideStatus.class).putExtra("docID", reference.getId()));
                    // finish keeps Back on RideStatus from returning to the results.
                    finish();
                })
                .addOnFailureListener(this, e -> Toast.makeText(this,
                        "Qalad Ayaa dhacay. Fadlan Markale isku soo day", Toast.LENGTH_SHORT).show());
    }
}
