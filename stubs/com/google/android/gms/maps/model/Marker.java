/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API).
 * The maps library (a renderer) cannot be had here; a marker of the stand-in map only keeps
 * what it was given.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on a map, made by GoogleMap.addMarker.
 */
public final class Marker {

	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;

	/**
	 * Made by the stand-in GoogleMap from the options it is given.
	 */
	public Marker(MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
