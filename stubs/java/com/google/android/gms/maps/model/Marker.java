// Stand-in for Google Maps' Marker (see SupportMapFragment).
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    /**
     * Built directly from its options here, whereas Google Maps code gets a marker from
     * GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return options.title + " at " + options.position
                + (options.snippet == null ? "" : " (" + options.snippet + ")");
    }
}
