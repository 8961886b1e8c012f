package com.dorrivik.macmiil.views;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen for the rides booked for later, opened from the drawer; it shows its title (the manifest's label).
 */
public class BookLater extends AppCompatActivity {
}
