/*
 * Shows the signed-in rider's stored profile and trip totals, and offers logout and a referral
 * link to share. onCreate binds the views, fills name, phone and gender from the values Utility
 * keeps, and wires both buttons. onStart checks the network and, if it is up, reads the rider's
 * summary document from Firestore to fill the four totals. The share button builds a short
 * Firebase Dynamic Link that carries the rider's UID and passes it to sendLink, which opens an
 * ACTION_SEND intent. Logout signs out, blanks the stored profile, resets Mixpanel and returns to
 * OnBourding.
 */
package com.dorrivik.macmiil.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.macmiil.R;
import com.dorrivik.macmiil.utils.Utility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class Profile extends AppCompatActivity {


    TextView riderName, riderPhone, riderAddress, totalTrips, totalDistance, totalSavedMoney, totalFares;
    MaterialButton logout, shareLink;

    /**
     * Set to this in onCreate so the click and Firestore listeners can use it for toasts and
     * Utility calls.
     */
    Context context;

    MixpanelAPI mixpanelAPI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The instance is kept in a field so the logout listener can reset the same Mixpanel
        // identity.
        mixpanelAPI  = MixpanelAPI.getInstance(context, getResources().getString(R.string.mix_panel_api));

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Crash reports are tagged with the stored phone so they can be matched to a rider.
        crashlytics.setUserId(Utility.getPhone(this));

        setContentView(R.layout.layout_profile);
        riderName = findViewById(R.id.rider_name);
        riderPhone = findViewById(R.id.rider_phone);
        riderAddress = findViewById(R.id.rider_address);
        totalTrips = findViewById(R.id.total_trips);
        totalDistance = findViewById(R.id.total_distance_pr);
        totalSavedMoney = findViewById(R.id.total_saved_money_pr);
        totalFares = findViewById(R.id.total_fares_pr);
        logout = findViewById(R.id.logout);
        shareLink = findViewById(R.id.shareLink);

        riderName.setText(Utility.getName(this));
        riderPhone.setText(Utility.getPhone(this));
        // The address view is filled with the stored gender value, not an address.
        riderAddress.setText(Utility.getGender(this));

        // Signs out first, then overwrites the stored name, phone and gender with empty strings
        // and clears the data-loaded flag, so the next screen finds no profile.
        logout.setOnClickListener(view -> {
            FirebaseAuth.getInstance().signOut();

            Utility.setName(context, "");
            Utility.setPhone(context, "");
            Utility.setGender(context, "");
            Utility.setIsDataLoaded(context, false);
            // Mixpanel's reset drops the current distinct id and super properties, so later events
            // are not tied to this rider.
            mixpanelAPI.reset();

            startActivity(new Intent(Profile.this, OnBourding.class));
            // Finishing removes Profile from the back stack, so Back on the onboarding screen does
            // not return to a signed-out profile.
            finish();

        });
        shareLink.setOnClickListener(view -> {

            createLink();
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // With no network no read is started; the totals keep whatever text the layout gives them
        // and a toast is shown.
        if (!Utility.isNetworkConnected(context)) {
            Toast.makeText(context,"Fadlan inernet kaada isku hubi. cilad ayaa ka jirta internet kaada",Toast.LENGTH_SHORT).show();
        } else {

            // This runs on every onStart, so the totals are read again each time the screen
            // becomes visible.
            getTotalTrips();
        }



    }

    private void getTotalTrips() {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        String currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // The rider's UID picks the per-user document under summary/smryfrusrs/users, and the
        // single get() result is handled once in onComplete.
        firebaseFirestore.collection("summary").document("smryfrusrs").collection("users").document(currentUserID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A failed read has no result; the totals keep their text and the rider is told.
                if (!task.isSuccessful()) {
                    Toast.makeText(context,"Fadlan inernet kaada isku hubi. cilad ayaa ka jirta internet kaada",Toast.LENGTH_SHORT).show();
                    return;
                }
                DocumentSnapshot result = task.getResult();

                if (result.exists()) {
                    // Each total is read as a Long and turned into text, so a document with trips
                    // 12 and totalDistance 340 shows "12" and "340 Km".
                    String trips  = String.valueOf(result.getLong("trips"));
                    String fares  = String.valueOf(result.getLong("fares"));
                    String savedMoney  = String.valueOf(result.getLong("savedMoney"));
                    String totalDistance  = String.valueOf(result.getLong("totalDistance"));
                    totalTrips.setText(trips);
                    // Profile.this is needed because the local String totalDistance shadows the
                    // field of the same name.
                    Profile.this.totalDistance.setText(totalDistance + " Km");
                    totalFares.setText("$"+ fares);
                    totalSavedMoney.setText("$" + savedMoney);
                } else {
                    // A rider with no summary document yet sees zeros rather than the layout's
                    // text.
                    totalTrips.setText(String.valueOf(0));
                    totalDistance.setText("0 Km");
                    totalFares.setText("$0");
                    totalSavedMoney.setText("$0");

                }
            }
        });
    }

private void createLink() {
    String referrerUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    // The rider's UID travels in the invitedby query parameter, so whoever opens the link can be
    // traced to this referrer.
    String link = "https://rideapp.example/?invitedby=" + referrerUid;
    FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLink(Uri.parse(link))
            .setDomainUriPrefix("https://rideapp-links.example")
            .setAndroidParameters(
                    new DynamicLink.AndroidParameters.Builder("com.dorrivik.macmiil")
                            .build())
            .buildShortDynamicLink()
            .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                @Override
                public void onComplete(Task<ShortDynamicLink> task) {
                    // Only on success is a result present; on failure the exception is logged and
                    // nothing is shared.
                    if (task.isSuccessful()) {
                        // Short link created
                        Uri shortLink = task.getResult().getShortLink();
                        // The preview link is only logged; only the short link is shared.
                        Uri flowchartLink = task.getResult().getPreviewLink();
                        Log.e("shortLink", String.valueOf(shortLink));
                        Log.e("flowChartLink", String.valueOf(flowchartLink));
                        sendLink(shortLink);
                    } else {
                        // Error
                        Log.e("couldnot create a link", task.getException().getMessage());
                    }
                }
            });
}

    private void sendLink(Uri link) {

        // %s is filled with the stored rider name, so the message names the sender.
        String textMessage = String.format("%s Ayaa raba inuu kugu casuumo application ka RideApp!", Utility.getName(this));
        String subject = link.toString();
        String text = "Kaalay oo kusoo biir application ka RideApp adigoo isticmaalaya linkeyga: " +subject;
        // The same link is also wrapped in an anchor tag, for receiving apps that read
        // EXTRA_HTML_TEXT instead of the plain text.
        String htmlText = String.format("<p>Kaalay oo kusoo biir application ka RideApp adigoo isticmaalaya linkeyga <a href=\"%s\">referrer link</a>!</p>", subject);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText);
        sendIntent.setType("text/plain");

        // resolveActivity returns null when no installed app handles ACTION_SEND; in that case the
        // tap does nothing.
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(sendIntent);
        }


    }
}
