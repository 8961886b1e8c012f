/*
 * Screen that edits the pick-up address and then opens MapsActivity with it. It copies back
 * unchanged the fix and GPS flag it received, so MapsActivity does not lose them.
 */
package com.dorrivik.macmiil.views;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.macmiil.MapsActivity;
import com.dorrivik.macmiil.R;

/**
 * Edits the pick-up address. Confirming goes back to MapsActivity with the address and the fix
 * that MapsActivity passed in (pickUpLocation, location, isGPSReady).
 */
public class PickUpActivity extends AppCompatActivity {

    EditText pickUpText;
    Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up);
        pickUpText = findViewById(R.id.pick_up_text);
        btnConfirm = findViewById(R.id.btn_confirm_pick_up);

        Intent in = getIntent();
        pickUpText.setText(in.getStringExtra("pickUpLocation"));
        btnConfirm.setOnClickListener(v -> {
            // A new MapsActivity is started rather than a result returned.
            Intent back = new Intent(this, MapsActivity.class);
            back.putExtra("pickUpLocation", pickUpText.getText().toString());
            // The cast selects the Parcelable overload of putExtra; a null fix is passed on as
            // null.
            back.putExtra("location", (Location) in.getParcelableExtra("location"));
            // When the incoming intent lacks the flag, false is sent back.
            back.putExtra("isGPSReady", in.getBooleanExtra("isGPSReady", false));
            startActivity(back);
            finish();
        });
    }
}
