/*
 * Lists the signed-in rider's ride requests in a RecyclerView. The adapter is bound at once to an
 * empty list, then one Firestore query fills that same list and the adapter is told to redraw.
 */
package com.dorrivik.macmiil.views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.macmiil.R;
import com.dorrivik.macmiil.adapters.MytripsAdapter;
import com.dorrivik.macmiil.model.Rider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in rider's trips: the riderRequest documents whose riderID is the rider's uid.
 */
public class MyTrips extends AppCompatActivity {

    RecyclerView tripsList;
    /**
     * Shared with the adapter by reference, so rows are added here and not through a new adapter.
     */
    List<Rider> trips = new ArrayList<>();
    MytripsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trips);
        tripsList = findViewById(R.id.my_trips_list);
        tripsList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MytripsAdapter(this, trips);
        tripsList.setAdapter(adapter);

        // The query is limited to documents whose riderID equals the current user's uid.
        String riderID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseFirestore.getInstance().collection("riderRequest").whereEqualTo("riderID", riderID).get()
                .addOnSuccessListener(this, snapshot -> {
                    for (QueryDocumentSnapshot document : snapshot) {
                        // Rows keep the order the query returns; nothing here sorts them by date.
                        trips.add(document.toObject(Rider.class));
                    }
                    // Needed because items were added to the adapter's list behind its back.
                    adapter.notifyDataSetChanged();
                });
    }
}
