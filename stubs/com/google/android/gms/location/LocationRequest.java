/*
 * Stand-in for com.google.android.gms.location.LocationRequest (Google Play services).
 * Google Play services cannot be had here; this holds the settings of a location request,
 * which the stand-in LocationClient hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

/**
 * How often and how precisely a {@link LocationClient} should report locations.
 */
public final class LocationRequest {

	/** Ask for the most precise locations there are. */
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/** Ask for locations precise to about a city block. */
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	/**
	 * One minute; the real default is one hour.
	 */
	private long interval = 60000L;
	private float smallestDisplacement = 0f;

	private LocationRequest() {
	}

	/**
	 * @return a new request with plain settings, to be set by the caller
	 */
	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		// Rejects the real low-power and no-power priorities.
		if (priority != PRIORITY_HIGH_ACCURACY
				&& priority != PRIORITY_BALANCED_POWER_ACCURACY) {
			throw new IllegalArgumentException("unknown priority " + priority);
		}
		this.priority = priority;
		return this;
	}

	/**
	 * @param millis the time wanted between two locations
	 */
	public LocationRequest setInterval(long millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("interval must not be negative: " + millis);
		}
		this.interval = millis;
		return this;
	}

	/**
	 * @param meters the distance the device must move before a new location is reported
	 */
	public LocationRequest setSmallestDisplacement(float meters) {
		if (meters < 0) {
			throw new IllegalArgumentException("displacement must not be negative: " + meters);
		}
		this.smallestDisplacement = meters;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public float getSmallestDisplacement() {
		return smallestDisplacement;
	}
}
