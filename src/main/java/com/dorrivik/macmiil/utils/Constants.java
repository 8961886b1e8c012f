package com.dorrivik.macmiil.utils;

/**
 * Query parameter names for the reverse geocoding requests built on these base URLs.
 */
public class Constants {


    public static final String LOCATION_URL_IQ = "https://us1.locationiq.com/v1/reverse.php?key=YOUR_LOCATIONIQ_KEY" ;
    // The system property nominatim.url points it at another server (the stand-in in tests).
    public static final String LOCATION_URL_NOMINATIM = System.getProperty("nominatim.url", "https://nominatim.openstreetmap.org/reverse?") ;
    public static final String FORMAT = "format";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    /**
     * Reuse this same ID to update or remove the foreground notification.
     */
    public static final int NOTIFICATION_ID_FOREGROUND_SERVICE = 8466503;
    public static final String LANGUAGE = "accept-language";
    
}
