package com.dorrivik.macmiil.model;

/**
 * A bosteejo entry as stored in the "bosteejo" collection: how far it is and how long it takes.
 */
public class Bosteejo {

    private double distance;
    private String time;

    public Bosteejo() {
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
