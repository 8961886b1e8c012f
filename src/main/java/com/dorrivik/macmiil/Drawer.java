/*
 * Builds the navigation drawer panel: it inflates the drawer layout, fills the header with the
 * stored name and phone, and sends taps on each menu row to a screen. onCreateView inflates the
 * view and passes it to findViews, which looks up every row and registers this fragment as the
 * click listener for each one. onClick then receives all the taps and picks the target by view id.
 * Each screen entry closes the shared drawer held by MainAct before starting its activity, while
 * the how-to-use row passes a fixed link to openLink.
 */
package com.dorrivik.macmiil;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.dorrivik.macmiil.utils.Utility;
import com.dorrivik.macmiil.views.AboutUs;
import com.dorrivik.macmiil.views.BookLater;
import com.dorrivik.macmiil.views.EmergenceContact;
import com.dorrivik.macmiil.views.HelpAndSupport;
import com.dorrivik.macmiil.views.MyTrips;
import com.dorrivik.macmiil.views.Profile;

public class Drawer extends Fragment implements View.OnClickListener {

    /**
     * These are the menu rows, each bound in findViews with this fragment as its listener.
     */
    LinearLayout profile, bookLater, myTrips, emergenceContact, helpAndSupport, aboutUs, howToUse;
    ImageView imgProfile;
    TextView personName, personPhone;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_layout, container, false);
        findViews(view);
        return view;
    }

    /**
     * Every id used here must exist in drawer_layout, because each result is used without a null
     * check.
     */
    private void findViews(View view) {

        profile = view.findViewById(R.id.nav_profile);
        bookLater = view.findViewById(R.id.nav_book_later);
        myTrips = view.findViewById(R.id.nav_may_trips);
        emergenceContact = view.findViewById(R.id.nav_emergence_contacts);
        helpAndSupport = view.findViewById(R.id.nav_help_and_support);
        imgProfile = view.findViewById(R.id.person_image_drawer);
        personName = view.findViewById(R.id.person_name_drawer);
        personPhone = view.findViewById(R.id.person_phone_drawer);
        aboutUs = view.findViewById(R.id.nav_about_us);
        howToUse = view.findViewById(R.id.nav_how_to_use);

        // The header text is read from Utility once, when the view is created, so later changes
        // appear only after the view is rebuilt.
        personName.setText(Utility.getName(getContext()));
        personPhone.setText(Utility.getPhone(getContext()));
        profile.setOnClickListener(this);
        bookLater.setOnClickListener(this);
        myTrips.setOnClickListener(this);
        emergenceContact.setOnClickListener(this);
        helpAndSupport.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        howToUse.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // An id not listed below matches no case, so the tap does nothing.
        switch (view.getId()) {
            case R.id.nav_profile:
                // The drawer is closed first, so it is already shut when the user comes back from
                // the started screen.
                MainAct.drawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(getContext(), Profile.class));
                break;
            case R.id.nav_book_later:
                MainAct.drawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(getContext(), BookLater.class));
                break;
            case R.id.nav_may_trips:
                MainAct.drawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(getContext(), MyTrips.class));
                break;
            case R.id.nav_emergence_contacts:
                MainAct.drawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(getContext(), EmergenceContact.class));
                break;
            case R.id.nav_help_and_support:
                MainAct.drawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(getContext(), HelpAndSupport.class));
                break;
            case R.id.nav_about_us:
                MainAct.drawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(getContext(),AboutUs.class));
                break;
            // Unlike the other rows, this one leaves the drawer open and leaves the app's own
            // screens. As the last case, it needs no break.
            case R.id.nav_how_to_use:
                String url = "https://youtu.be/zcrzuQCTEs4";
                openLink(url);
        }
    }

    /**
     * The ACTION_VIEW intent lets the system choose an app that can show the URI. If no app
     * handles it, startActivity throws ActivityNotFoundException.
     */
    public void openLink(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
