/*
 * Data holder for one ride request, written by SearchResult when a rider books and read back with
 * toObject by MyTrips. The full constructor fills every field except driverName, driverPhone and
 * canceledBy, which are set through their setters. The no-argument constructor and the getter and
 * setter pairs let Firestore map it both ways.
 */
package com.dorrivik.macmiil.model;

import com.google.firebase.firestore.GeoPoint;

import java.util.Date;

/**
 * A ride request as stored in the "riderRequest" collection. The property names are the document
 * keys that the screens read (status, riderID, driverPhone, fare, discount, noOfPassengers ...).
 * driverName, driverPhone and canceledBy are filled in after the request is made.
 */
public class Rider {
    /**
     * MyTrips queries on this key with the signed-in uid, so it must hold the Firebase uid for a
     * rider's trips to be listed.
     */
    private String riderID;
    private String riderName;
    private String riderPhone;
    /**
     * The rider's pick-up fix, taken from the searched location when booking.
     */
    private GeoPoint riderLocation;
    private String source;
    private String destination;
    private String vehicleType;
    private String vehicleColor;
    private String plate;
    /**
     * SearchResult writes "Waiting" on booking; the tests store "done" for finished trips.
     */
    private String status;
    private String driverID;
    /**
     * Set to the booking time; the trips list shows it as a date and a 12-hour time with AM or PM.
     */
    private Date date;
    /**
     * Both fare and discount are written as 0.0 on booking.
     */
    private double fare;
    private double discount;
    /**
     * Parsed from the search's "pass" extra with Integer.parseInt, so that extra must hold a whole
     * number.
     */
    private int noOfPassengers;
    private String tripType;
    /**
     * 0.0 on booking; the trips list shows it followed by "KM".
     */
    private double distance;
    /**
     * On booking, startedAt and endedAt both receive the booking time rather than staying null.
     */
    private Date startedAt;
    private Date endedAt;
    /**
     * The chosen driver's point, copied at booking time and not updated here.
     */
    private GeoPoint driverLocation;
    /**
     * Written as 0.0 on booking.
     */
    private double driverRating;
    /**
     * Read from Utility.getGender when booking.
     */
    private String riderGender;
    /**
     * driverName, driverPhone and canceledBy are not constructor arguments; SearchResult sets the
     * first two right after construction.
     */
    private String driverName;
    private String driverPhone;
    private String canceledBy;

    /**
     * toObject needs this no-argument constructor; fields missing from the document keep Java
     * defaults (null, 0, 0.0).
     */
    public Rider() {
    }

    /**
     * The argument order matches the field order above, so callers pass 22 positional values;
     * swapping two arguments of the same type, such as two Dates or doubles, compiles without
     * error.
     */
    public Rider(String riderID, String riderName, String riderPhone, GeoPoint riderLocation,
                 String source, String destination, String vehicleType, String vehicleColor,
                 String plate, String status, String driverID, Date date, double fare,
                 double discount, int noOfPassengers, String tripType, double distance,
                 Date startedAt, Date endedAt, GeoPoint driverLocation, double driverRating,
                 String riderGender) {
        this.riderID = riderID;
        this.riderName = riderName;
        this.riderPhone = riderPhone;
        this.riderLocation = riderLocation;
        this.source = source;
        this.destination = destination;
        this.vehicleType = vehicleType;
        this.vehicleColor = vehicleColor;
        this.plate = plate;
        this.status = status;
        this.driverID = driverID;
        this.date = date;
        this.fare = fare;
        this.discount = discount;
        this.noOfPassengers = noOfPassengers;
        this.tripType = tripType;
        this.distance = distance;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.driverLocation = driverLocation;
        this.driverRating = driverRating;
        this.riderGender = riderGender;
    }

    /**
     * Firestore derives the key "riderID" from this getter's name, which is why the query uses
     * that exact spelling.
     */
    public String getRiderID() {
        return riderID;
    }

    public void setRiderID(String riderID) {
        this.riderID = riderID;
    }

    public String getRiderName() {
        return riderName;
    }

    public void setRiderName(String riderName) {
        this.riderName = riderName;
    }

    public String getRiderPhone() {
        return riderPhone;
    }

    public void setRiderPhone(String riderPhone) {
        this.riderPhone = riderPhone;
    }

    public GeoPoint getRiderLocation() {
        return riderLocation;
    }

    public void setRiderLocation(GeoPoint riderLocation) {
        this.riderLocation = riderLocation;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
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

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    /**
     * The status is free text; nothing here limits it to a fixed set of values.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDriverID() {
        return driverID;
    }

    public void setDriverID(String driverID) {
        this.driverID = driverID;
    }

    /**
     * Date maps to a Firestore timestamp and back.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getNoOfPassengers() {
        return noOfPassengers;
    }

    public void setNoOfPassengers(int noOfPassengers) {
        this.noOfPassengers = noOfPassengers;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public Date getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(Date endedAt) {
        this.endedAt = endedAt;
    }

    public GeoPoint getDriverLocation() {
        return driverLocation;
    }

    public void setDriverLocation(GeoPoint driverLocation) {
        this.driverLocation = driverLocation;
    }

    public double getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(double driverRating) {
        this.driverRating = driverRating;
    }

    public String getRiderGender() {
        return riderGender;
    }

    public void setRiderGender(String riderGender) {
        this.riderGender = riderGender;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    /**
     * canceledBy is only ever set through its setter and stays null until then.
     */
    public String getCanceledBy() {
        return canceledBy;
    }

    public void setCanceledBy(String canceledBy) {
        this.canceledBy = canceledBy;
    }
}
