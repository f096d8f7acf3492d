/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps Android API).
 * The maps library (a renderer) cannot be had here; a line of the stand-in map only keeps
 * what it was given.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A line on a map, made by GoogleMap.addPolyline.
 */
public final class Polyline {

	private final List<LatLng> points;
	private final float width;
	private final int color;

	/**
	 * Made by the stand-in GoogleMap from the options it is given.
	 */
	public Polyline(PolylineOptions options) {
		this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
		this.width = options.getWidth();
		this.color = options.getColor();
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}
}
