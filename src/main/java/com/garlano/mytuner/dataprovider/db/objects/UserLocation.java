package com.garlano.mytuner.dataprovider.db.objects;

import android.location.Location;

/**
 * A position of the user, in degrees.
 */
public class UserLocation {
    public final double latitude;
    public final double longitude;

    public UserLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Distance in kilometres to the given point.
     */
    public double distanceTo(double otherLatitude, double otherLongitude) {
        float[] metres = new float[1];
        Location.distanceBetween(latitude, longitude, otherLatitude, otherLongitude, metres);
        // distanceBetween writes metres into the first slot of the array; 2500 metres gives 2.5.
        return metres[0] / 1000.0;
    }
}
