package com.dorrivik.macmiil.views;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen for help and support, opened from the drawer; it shows its title (the manifest's label).
 */
public class HelpAndSupport extends AppCompatActivity {
}
