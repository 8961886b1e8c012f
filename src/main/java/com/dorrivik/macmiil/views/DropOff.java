/*
 * Screen that edits the drop-off address and then opens MapsActivity with the edited text. The
 * pick-up text it was given is passed straight through, so MapsActivity gets both addresses back.
 */
package com.dorrivik.macmiil.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.macmiil.MapsActivity;
import com.dorrivik.macmiil.R;

/**
 * Edits the drop-off address. Confirming goes back to MapsActivity with dropOffLocation and the
 * pickUpLocation it was given.
 */
public class DropOff extends AppCompatActivity {

    EditText dropOffText;
    Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_off);
        dropOffText = findViewById(R.id.drop_off_text);
        btnConfirm = findViewById(R.id.btn_confirm_drop_off);

        Intent in = getIntent();
        dropOffText.setText(in.getStringExtra("dropOffLocation"));
        btnConfirm.setOnClickListener(v -> {
            // A new MapsActivity is started instead of a result being returned to the caller.
            Intent back = new Intent(this, MapsActivity.class);
            back.putExtra("dropOffLocation", dropOffText.getText().toString());
            // Forwarded unchanged so MapsActivity keeps the pick-up text it had before.
            back.putExtra("pickUpLocation", in.getStringExtra("pickUpLocation"));
            startActivity(back);
            // finish removes this screen, so Back from MapsActivity does not return here.
            finish();
        });
    }
}
