// Stand-in for Play services' LocationSettingsResponse (see LocationServices): the settings are satisfied.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
