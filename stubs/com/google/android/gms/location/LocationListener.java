/*
 * Stand-in for com.google.android.gms.location.LocationListener (Google Play services).
 * Google Play services cannot be had here; this is the listener a LocationClient hands
 * each location fix to.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the location fixes requested from a {@link LocationClient}.
 */
public interface LocationListener {

	void onLocationChanged(Location location);
}
