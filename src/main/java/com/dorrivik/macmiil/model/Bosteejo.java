package com.dorrivik.macmiil.model;

/**
 * A bosteejo entry as stored in the "bosteejo" collection: a driver's seat offer with the
 * driver's fields, how far it is and how long it takes.
 */
public class Bosteejo extends Drivers {

    public Bosteejo() {
    }
}
