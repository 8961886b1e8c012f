package com.dorrivik.macmiil.views;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen for emergency contacts, opened from the drawer; it shows its title (the manifest's label).
 */
public class EmergenceContact extends AppCompatActivity {
}
