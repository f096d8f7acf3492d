/*
 * Stand-in for com.google.android.gms.location.DetectedActivity (Google Play services,
 * activity recognition). Google Play services cannot be had here; this holds one detected
 * activity: its type (the real type values) and the confidence in it.
 */
package com.google.android.gms.location;

/**
 * An activity the device is taken to be doing, with a confidence from 0 to 100.
 */
public class DetectedActivity {

	public static final int IN_VEHICLE = 0;
	public static final int ON_BICYCLE = 1;
	public static final int ON_FOOT = 2;
	public static final int STILL = 3;
	public static final int UNKNOWN = 4;
	public static final int TILTING = 5;
	public static final int WALKING = 7;

	private final int type;
	private final int confidence;

	/**
	 * @param type one of the type constants
	 * @param confidence how likely the activity is, 0 to 100
	 */
	public DetectedActivity(int type, int confidence) {
		this.type = type;
		this.confidence = confidence;
	}

	public int getType() {
		return type;
	}

	public int getConfidence() {
		return confidence;
	}

	@Override
	public String toString() {
		return "DetectedActivity{type=" + type + ", confidence=" + confidence + "}";
	}
}
