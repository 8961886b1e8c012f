/*
 * Launcher screen. A user who is already signed in is sent straight to MainAct. Otherwise a
 * non-blank phone number triggers an anonymous Firebase sign-in, and on success AddName opens with
 * the trimmed number. On failure a toast is shown and the screen stays open for another try.
 */
package com.dorrivik.macmiil.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.macmiil.MainAct;
import com.dorrivik.macmiil.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher. A signed-in rider goes straight on to MainAct; otherwise the phone number signs
 * in and AddName collects the rest, with the number in the "number" extra.
 */
public class OnBourding extends AppCompatActivity {

    TextInputLayout phoneInput;
    TextInputEditText phoneText;
    Button btnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(this, MainAct.class));
            finish();
            // return stops onCreate here, so the layout is never inflated for a screen that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_on_bourding);
        phoneInput = findViewById(R.id.phone_input);
        phoneText = findViewById(R.id.phone_text);
        btnContinue = findViewById(R.id.btn_continue);

        btnContinue.setOnClickListener(v -> {
            // trim makes a number made only of spaces count as empty.
            String number = phoneText.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                phoneInput.setError("Fadlan gali lambarkaaga");
                return;
            }
            // Clears an error left by an earlier empty attempt.
            phoneInput.setError(null);
            // The sign-in itself does not use the number; the number only travels to AddName in
            // the extra.
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnSuccessListener(this, result -> {
                        Intent intent = new Intent(this, AddName.class);
                        intent.putExtra("number", number);
                        startActivity(intent);
                        // finish keeps Back on AddName from returning to this screen.
                        finish();
                    })
                    .addOnFailureListener(this, e -> Toast.makeText(this,
                            "Qalad Ayaa dhacay. Fadlan Markale isku soo day", Toast.LENGTH_SHORT).show());
        });
    }
}
