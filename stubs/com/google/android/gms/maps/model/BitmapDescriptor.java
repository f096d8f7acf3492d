/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API).
 * The maps library (a renderer) cannot be had here; this only names the image a marker was
 * given.
 */
package com.google.android.gms.maps.model;

/**
 * An image for a marker, named by its drawable resource.
 */
public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
