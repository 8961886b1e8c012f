/*
 * Shows an about screen built with the AboutPage library. The screen has a contact group and a
 * legal group of rows, and each row comes from a builder method that sets its title, icon, tints
 * and click listener. Clicking a row starts an intent. The Facebook and Twitter rows try the
 * installed app first and fall back to the web address, and the store row falls back to the web
 * store page. The call row first asks for the phone-call permission at runtime and resumes in
 * onRequestPermissionsResult.
 */
package com.dorrivik.macmiil.views;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrivik.macmiil.R;
import com.dorrivik.macmiil.utils.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AboutUs extends AppCompatActivity {

    /**
     * Request code that ties the prompt from checkPermissionForCalling to its answer in
     * onRequestPermissionsResult. Any other code is ignored there.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Rows appear in the order of the addItem calls, and create() returns the finished view
        // that becomes the whole screen.
        View aboutPage = new AboutPage(this, false)
                .isRTL(false)
                .setDescription(getResources().getString(R.string.app_formal_des))
                .setImage(R.mipmap.ic_launcher_round)

                .addGroup("Nagala Soo Xiriir")
                .addItem(callUs())
                .addItem(whastApp())
                .addItem(facebook())
                .addItem(twitter())
                .addItem(instagram())
                .addItem(playStore())
                .addItem(email())

                .addGroup("Legal")
                .addItem(privacy())
                .addItem(terms())

                .create();

        setContentView(aboutPage);
        // Tags crash reports with the phone number saved at sign-up, or with an empty string when
        // none is stored.
        FirebaseCrashlytics.getInstance().setUserId(Utility.getPhone(this));
    }

    /**
     * Each row builder uses the same pattern: a fixed icon tinted with the app colour by day and
     * white by night, plus a lambda that runs only when the row is tapped.
     */
    Element privacy(){
        Element privacyElement = new Element();
        privacyElement.setTitle("privacy Policy")
                .setIconDrawable(R.drawable.ic_privacy_policy)
                .setAutoApplyIconTint(true)
                .setIconTint(R.color.about_item_icon_color)
                .setIconNightTint(android.R.color.white)
                .setOnClickListener(v ->
                        openLink("https://app.example/privacy.html"));

        return privacyElement;
    }

    Element terms(){
        Element termElement = new Element();
        termElement.setTitle("Terms And Condition")
                .setIconDrawable(R.drawable.ic_terms_and_conditions)
                .setAutoApplyIconTint(true)
                .setIconTint(R.color.about_item_icon_color)
                .setIconNightTint(android.R.color.white)
                .setOnClickListener(v ->
                        openLink("https://app.example/terms.html"));
        return  termElement;
    }

    Element website(){
        Element websiteElement = new Element();
        websiteElement.setTitle("Website Keena Booqo")
                .setIconDrawable(R.drawable.ic_network)
                .setAutoApplyIconTint(true)
                .setIconTint(R.color.about_item_icon_color)
                .setIconNightTint(android.R.color.white)
                .setOnClickListener(v -> openLink("https://app.example/"));
        return websiteElement;
    }

    Element email(){
        Element emailElement = new Element();
        emailElement.setTitle("Email Noo Soo Dir")
                .setIconDrawable(R.drawable.ic_email_black_24dp)
                .setAutoApplyIconTint(true)
                .setIconTint(R.color.about_item_icon_color)
                .setIconNightTint(android.R.color.white)
                .setOnClickListener(v -> openEmail());
        return emailElement;
    }

    Element facebook(){
        Element facebookElement = new Element();
        facebookElement.setTitle("Like Saar Facebook Page Keena")
                .setIconDrawable(R.drawable.ic_facebook_black)
                .setAutoApplyIconTint(true)
                .setIconTint(R.color.about_item_icon_color)
                .setIconNightTint(android.R.color.white)
                .setOnClickListener(v -> openFacebookPage(getString(R.string.facebook_page_id)) );
        return facebookElement;
    }

    Element whastApp() {
        Element whatsAppElement = new Element();
        // The link is built once, when the row is made, and the click lambda captures it. It opens
        // WhatsApp's chat page for the fixed number through openLink.
        String msg = "https://api.whatsapp.com/send?phone=" + "+252600000000";
        whatsAppElement.setTitle("WhatsApp Naga Lasoo Xiriir")
                .setIconDrawable(R.drawable.ic_whatsapp_black)
                .setAutoApplyIconTint(true)
                .setIconTint(R.color.about_item_icon_color)
                .setIconNightTint(android.R.color.white)
                .setOnClickListener(v -> openLink(msg));

        return whatsAppElement;
    }

    Element twitter() {
        Element twitterElement = new Element();
        twitterElement.setTitle("Follow Dheh Twitter Keena")
                .setIconDrawable(R.drawable.ic_twitter_black)
                .setAutoApplyIconTint(true)
                .setIconTint(R.color.about_item_icon_color)
                .setIconNightTint(android.R.color.white)
                .setOnClickListener(v -> openTwitter());

        return twitterElement;
    }

    Element instagram() {
        Element instagramElement = new Element();
        // Tapping hands off to Utility.openInstagram, which targets the Instagram app when it is
        // installed and the profile URL otherwise.
        instagramElement.setTitle("Follow Dheh Instagram Keena")
                .setIconDrawable(R.drawable.ic_instagram_black)
                .setAutoApplyIconTint(true)
                .setIconTint(R.color.about_item_icon_color)
                .setIconNightTint(android.R.color.white)
                .setOnClickListener(v -> startActivity(Utility.openInstagram(getPackageManager(), "http://instagram.com/exampleapp")));

        return instagramElement;
    }

    Element playStore() {
        Element playStoreElement = new Element();
        playStoreElement.setTitle("Naga Rate Garee Play Store Ka")
                .setIconDrawable(R.drawable.ic_googleplay_black)
                .setAutoApplyIconTint(true)
                .setIconTint(R.color.about_item_icon_color)
                .setIconNightTint(android.R.color.white)
                .setOnClickListener(v -> openPayStore());

        return playStoreElement;
    }

    /**
     * Tapping goes through the permission check rather than straight to callNumber, because
     * ACTION_CALL needs CALL_PHONE to be granted.
     */
    Element callUs() {
        Element callElement = new Element();
        callElement.setTitle("Nasoo Wac")
                .setIconDrawable(R.drawable.ic_phone_black_24dp)
                .setAutoApplyIconTint(true)
                .setIconTint(R.color.about_item_icon_color)
                .setIconNightTint(android.R.color.white)
                .setOnClickListener(v -> checkPermissionForCalling());

        return callElement;
    }



    /**
     * Opens any URL with ACTION_VIEW and lets the system pick the handling app, such as a browser
     * or WhatsApp.
     */
    public void openLink(String msg){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(msg));
        startActivity(intent);
    }

    private void openFacebookPage(String pageId) {
        String facebookUrl = "https://www.facebook.com/" + pageId;
        try {
            // A disabled Facebook app is treated like a missing one: throwing here sends control
            // to the browser fallback below.
            if (!getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                throw new Exception("Facebook is disabled");
            }
            String appUrl = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850
                    ? "fb://facewebmodal/f?href=" + facebookUrl : "fb://page/" + pageId;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        } catch (Exception e) {
            // Facebook app missing, disabled or unable to open: use the browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
        }
    }

    public void openTwitter(){
        Intent intent;
        try {
            // This call is made only for its exception. NameNotFoundException, thrown when the
            // Twitter app is not installed, switches the intent to the web profile.
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleapp"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp"));
        }
        startActivity(intent);
    }

    /**
     * The market: scheme needs an app that handles it; when none does, startActivity throws
     * ActivityNotFoundException and the store's web page is opened instead.
     */
    public void openPayStore(){
        Uri uri = Uri.parse("market://details?id=com.dorrivik.macmiil");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.dorrivik.macmiil")));
        }
    }

    public void openEmail(){
            // ACTION_SEND inside a chooser lets the user pick a mail app. The address goes in an
            // array because EXTRA_EMAIL takes a list of recipients.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(emailIntent, "Email U Dir"));
    }

    private void checkPermissionForCalling(){
        // If the permission is already granted, the call starts at once. Otherwise the system
        // prompt opens and its answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {

            callNumber();

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.CALL_PHONE},
                    PERMISSIONS_REQUEST_CALL_PHONE);
        }
    }

    private void callNumber(){
        Intent intent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE must be granted first.
        intent.setData(Uri.parse("tel:0600000000"));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CALL_PHONE: {
                // An empty result array means the prompt was cancelled, and it is treated like a
                // denial: no call is made and a message is shown.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    callNumber() ;

                } else {
                    Toast.makeText(this,
                            "Fadlan Nasii Permission Si Aad Noo Soo Wacdid",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


}
