/*
 * Collects a new rider's name and gender after phone sign-in and saves them. The phone number
 * arrives in the launching intent's "number" extra. The finish button validates the inputs, then
 * addNewUser writes a document keyed by the Firebase user ID to the riders collection in
 * Firestore. Only after that write succeeds are the name, phone and gender cached in preferences,
 * the profile sent to Mixpanel and the main screen opened. Back opens a confirmation dialog that
 * signs the user out and returns to onboarding.
 */
package com.dorrivik.macmiil.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.macmiil.MainAct;
import com.dorrivik.macmiil.R;
import com.dorrivik.macmiil.utils.Utility;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddName extends AppCompatActivity {

    Button btnFinish;
    FirebaseAuth mAuth;
    private static final String TAG = AddName.class.getName();
    FirebaseFirestore db;
    Context context;
    String phone;
    MixpanelAPI mixpanel;
    Dialog verifyDailog;

    TextInputLayout nameInput,emergenceInput,phoneInputLayout,locationInput,genderInput;
    TextInputEditText nameText,locationText,emergenceText,phoneEditText;

    AutoCompleteTextView autoCompleteTextView;
    /**
     * Set only when an entry is picked from the gender dropdown. Typed text does not set it, so it
     * stays null until a pick is made.
     */
    String selectedItem;
    public static final String DATE="date";
    public static final String DATA_SAVE="Data save";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_name);
        context=this;
        btnFinish=findViewById(R.id.btn_add_finish);

        getViews();
        Intent intent=getIntent();
        if (intent!=null){
            // This is null when the extra is missing, and addNewUser then writes a null phone.
            phone=intent.getStringExtra("number");
        }

        mAuth=FirebaseAuth.getInstance();
        db=FirebaseFirestore.getInstance();
        FirebaseCrashlytics.getInstance().setUserId(Utility.getPhone(this));

        mixpanel = MixpanelAPI.getInstance(
                context,
                getResources().getString(R.string.mix_panel_api)
        );
        // Records in Mixpanel that the user reached this screen.
        mixpanel.track("Add Personal Info");

        btnFinish.setOnClickListener(v -> {


            // Example: "Ali" passes, "" fails the empty test, and "Ali2" fails the pattern, which
            // matches any text containing a digit. Each failure shows the error and stops before
            // anything is saved.
            String tempName=nameText.getText().toString();
            // Name validation.
            if (!TextUtils.isEmpty(tempName) && !tempName.matches(".*\\d.*")){
                nameInput.setError(null);
            }
            else {
                nameInput.setError(getString(R.string.name_error_text_));
                return;
            }

            // Gender validation

            if (TextUtils.isEmpty(selectedItem)){
                // Gender is checked only after the name passes, so at most one field shows a new
                // error per click.
                genderInput.setError(getString(R.string.dooro_jinsi));
                return;
            }
            else {
                genderInput.setError(null);
            }

            addNewUser();
        });

    }

    private void getViews() {
        nameInput =   findViewById(R.id.name_input);
        nameText  =    findViewById(R.id.name_text);
        genderInput =    findViewById(R.id.gender_input);
        locationInput= findViewById(R.id.location_input);
        locationText = findViewById(R.id.location_text);
        emergenceInput= findViewById(R.id.emergence_input);
        emergenceText = findViewById(R.id.emergence_text);
        phoneInputLayout= findViewById(R.id.phone_number_input);
        phoneEditText = findViewById(R.id.phone_number_text);

        autoCompleteTextView = findViewById(R.id.gender_auto);

        // The two dropdown options. The chosen string is saved as the gender exactly as shown.
        String[] items = new String[]{"Rag", "Dumar"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (AddName.this, R.layout.drop_down_text_view, items);
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = (String) parent.getItemAtPosition(position);
            }
        });
    }


    private boolean isPhoneValid(@Nullable Editable text) {

        if(text == null) {
            return false;
        }

        return (text.length() == 9);
    }

    private boolean isFieldValid(@Nullable Editable text){
        return (text != null);
    }

    private void addNewUser() {

        // Assumes a signed-in Firebase user. getCurrentUser() returns null otherwise, and this
        // line then throws.
        String uid=mAuth.getCurrentUser().getUid();
        String name=nameText.getText().toString();

        Map<String,Object> newUser=new HashMap<>();
        newUser.put("name",name);
        newUser.put("phone",phone);
        newUser.put("gender",selectedItem);
        newUser.put("token",Utility.getToken(context));
        // New riders start with zero referrals and a creation time taken from the device clock,
        // not from the server.
        newUser.put("referals",0);
        newUser.put("dateCreated",new Timestamp(new Date()));


        // set() replaces any existing document for this user ID rather than merging with it.
        db.collection("riders").document(uid).set(newUser)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.e(TAG, "DocumentSnapshot successfully written!");
                                // Preferences are written only after Firestore confirms the write,
                                // so the cached profile and the isDataLoaded flag never run ahead
                                // of the stored document.
                                Utility.setName(context,name);
                                Utility.setPhone(context,phone);
                                Utility.setGender(context,selectedItem);
                                Utility.setIsDataLoaded(context,true);
                                Intent intent=new Intent(AddName.this, MainAct.class);

                                // send data to mixpanel
                                mixpanel.getPeople().identify(phone);
                                // The same map that was written to Firestore becomes the Mixpanel
                                // profile, identified by the phone number.
                                mixpanel.getPeople().setMap(newUser);
                                mixpanel.getPeople().set("User Type", "Rider");

                                startActivity(intent);
                                // finish() removes this screen, so pressing back on the main
                                // screen does not return here.
                                finish();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w(TAG, "Error writing document", e);
                                // On failure the screen stays open with its inputs, so the user
                                // can press finish again to retry.
                                Toast.makeText(AddName.this,
                                        "Qalad Ayaa dhacay. Fadlan Markale isku soo day",Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    private void showVerify() {
        verifyDailog=new Dialog(this);
        verifyDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so only its two buttons close it.
        verifyDailog.setCancelable(false);
        verifyDailog.setContentView(R.layout.pop_up_verify);
        Button waaHubaaButton=verifyDailog.findViewById(R.id.btn_waa_hubaa);
        Button popCancelButton=verifyDailog.findViewById(R.id.btn_pop_cancel);

        TextView mText=verifyDailog.findViewById(R.id.tv_verify);
        String des="Waxa Kaa Lumi Doono Data Aad Soo galisay. Ma Hubta Ina Aad Ka Laabato";
        mText.setText(des);

        waaHubaaButton.setOnClickListener(v -> {
            verifyDailog.dismiss();
            // Signs out only when someone is signed in, then replaces this screen with onboarding.
            if ( FirebaseAuth.getInstance().getCurrentUser()!=null){
                FirebaseAuth.getInstance().signOut();
            }

            Intent intent=new Intent(AddName.this,OnBourding.class);
            startActivity(intent);
            finish();
        });

        popCancelButton.setOnClickListener(v -> verifyDailog.dismiss());
        verifyDailog.show();
    }
    /**
     * Back never leaves this screen directly; it always asks first through showVerify.
     */
    @Override
    public void onBackPressed() {
        showVerify();
    }
}
