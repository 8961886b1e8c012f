/*
 * Maps a user record to and from the Firebase Realtime Database and ignores stored fields the
 * class lacks on read. Each date map holds a ServerValue.TIMESTAMP placeholder under "date", which
 * the server swaps for its own time on write. The two Long getters are left out of the stored data
 * and read those maps back as numbers.
 */
package com.dorrivik.macmiil.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;

@IgnoreExtraProperties
public class Users {

    public String name,phone,token,location,email,noOfRef;
    private HashMap<String,Object> dateCreated;
    private HashMap<String,Object> dateLastChanged;

    /**
     * Firebase needs this empty constructor to build an instance when it reads a record.
     */
    public Users() {
    }


    public Users(String name, String phone, String token, String location, HashMap<String,Object> dateCreated) {
        this.name = name;
        this.phone = phone;
        this.token = token;
        this.location = location;
        this.dateCreated = dateCreated;
        HashMap<String,Object> time = new HashMap<>();
        time.put("date", ServerValue.TIMESTAMP);
        dateLastChanged = time;
    }


    public HashMap<String, Object> getDateLastChanged() {
        return dateLastChanged;
    }


    public HashMap<String, Object> getDateCreated() {

        // A missing creation map is replaced by a fresh server-time placeholder, so a write never
        // stores a null creation date.
        if (dateCreated!=null){
            return dateCreated;
        }
        else {
            HashMap<String,Object> time = new HashMap<>();
            time.put("date", ServerValue.TIMESTAMP);
            return time;
        }

    }

    @Exclude
    public long getDateLastChangedLong(){
        // The cast holds only once "date" holds a number, as in a record read back after the
        // server filled in the time.
        return (long) dateLastChanged.get("date");
    }

    @Exclude
    public long getDateCreatedLong(){
        return  (long) dateCreated.get("date");
    }
}
