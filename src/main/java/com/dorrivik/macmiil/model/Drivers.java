/*
 * Data holder for a driver document, filled by Firestore's toObject and extended by Bosteejo. Each
 * getter and setter pair is one mapped property, so renaming a pair changes the document key it
 * reads and writes. SearchResult sets distance and time after mapping and then sorts by distance.
 */
package com.dorrivik.macmiil.model;

import com.google.firebase.firestore.GeoPoint;

/**
 * A driver of the "drivers" collection. distance (km) and time are not stored: the search
 * fills them in from the rider's location.
 */
public class Drivers {

    /**
     * time holds display text such as "5 min", built by SearchResult from the distance, not a
     * clock time.
     */
    private String driverID, name, phone, plate, vehicleType, vehicleColor, tripType, destinations, time;
    /**
     * The distance search needs this point; a driver without it is skipped there.
     */
    private GeoPoint location;
    // lab and dhedig count the men and women aboard; -1 when unknown
    private int noOfRiders, lab = -1, dhedig = -1;
    /**
     * Kilometres rounded to one decimal by the search, and 0 until set.
     */
    private double distance;

    /**
     * toObject needs this no-argument constructor to create the object before it sets the
     * properties found in the document.
     */
    public Drivers() {
    }

    public String getDriverID() {
        return driverID;
    }

    public void setDriverID(String driverID) {
        this.driverID = driverID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public int getNoOfRiders() {
        return noOfRiders;
    }

    public void setNoOfRiders(int noOfRiders) {
        this.noOfRiders = noOfRiders;
    }

    /**
     * Stays -1 when the document has no lab value, because mapping sets only the keys that are
     * present; dhedig works the same way.
     */
    public int getLab() {
        return lab;
    }

    public void setLab(int lab) {
        this.lab = lab;
    }

    public int getDhedig() {
        return dhedig;
    }

    public void setDhedig(int dhedig) {
        this.dhedig = dhedig;
    }

    public String getDestinations() {
        return destinations;
    }

    public void setDestinations(String destinations) {
        this.destinations = destinations;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
