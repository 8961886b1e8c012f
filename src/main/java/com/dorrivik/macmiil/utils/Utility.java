/*
 * Static helpers shared by the screens. Paired setters and getters keep the user's name, phone,
 * gender, token, trip ID and two flags in the app's default SharedPreferences, so a value written
 * by one screen can be read by another. Each getter falls back to an empty string or false when
 * its key was never written. The last three methods test network reachability and build an intent
 * that opens an Instagram profile.
 */
package com.dorrivik.macmiil.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.net.InetAddress;

public class Utility {


    public static void setIsInTrip(Context context,boolean isIn){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("isTripCompleted",isIn);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a get that follows sees the new value.
        editor.apply();

    }
    /**
     * Reads the same "isTripCompleted" key that setIsInTrip writes, and gives false until a value
     * has been stored.
     */
    public static boolean getIsInTrip(Context context){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getBoolean("isTripCompleted",false);

    }
    public static void setName(Context context,String token){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("name",token);
        editor.apply();

    }
    public static String getName(Context context){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("name","");

    }

    public static void setPhone(Context context,String token){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("phone",token);
        editor.apply();

    }
    public static String getPhone(Context context){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("phone","");

    }

    public static void setGender(Context context,String token){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // Gender is stored under the key "address", and getGender reads that same key, so the two
        // must change together.
        editor.putString("address",token);
        editor.apply();

    }
    public static String getGender(Context context){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("address","");

    }

    
    public static void setToken(Context context,String token){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("token",token);
        editor.apply();

    }
    public static String getToken(Context context){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("token","");

    }
    
    public static void setTripID(Context context,String token){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // The trip ID lives under the key "docID", which getTripID reads back.
        editor.putString("docID",token);
        editor.apply();

    }
    public static String getTripID(Context context){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("docID","");

    }
    
    public static void setIsDataLoaded(Context context,boolean isLoaded){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("isDataLoaded",isLoaded);
        editor.apply();
    }
    public static boolean getIsDataLoaded(Context context ){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isDataLoaded",false);
    }
    
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection. Otherwise the result follows that network's
        // connected state.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }


    public static boolean isInternetAvailable() {
        try {
            // The lookup waits on DNS. Any exception, including the one Android raises for network
            // access on the main thread, makes the method return false.
            InetAddress ipAddr = InetAddress.getByName("google.com");

            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }

    }
    public static Intent openInstagram(PackageManager pm,String url) {
        Intent likeIng = new Intent(Intent.ACTION_VIEW);

        try {

            // getPackageInfo throws NameNotFoundException when the Instagram app is not installed,
            // which skips this branch and leaves the plain URL.
            if (pm.getPackageInfo("com.instagram.android", 0) != null) {
                String userName = url;
                if (url.endsWith("/"))
                    userName = userName.substring(0, userName.length() - 1);
                userName = userName.substring(userName.lastIndexOf("/") + 1);

                likeIng.setData(Uri.parse("http://instagram.com/_u/" + userName));
                likeIng.setPackage("com.instagram.android");
                return likeIng;
            }

        } catch (PackageManager.NameNotFoundException e) {
        }

        // Fallback: the unchanged URL, left for any ACTION_VIEW handler such as a browser.
        likeIng.setData(Uri.parse(url));
        return likeIng;
    }
}
