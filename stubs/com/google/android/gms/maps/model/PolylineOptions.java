/*
 * Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Maps Android API).
 * The maps library cannot be had here; this collects what a polyline is to be.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points, width and colour of a line to be added to a map.
 */
public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width = 10f;
	private int color = 0xff000000;
	private boolean geodesic = false;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	/**
	 * @param width the line width in pixels
	 */
	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	/**
	 * @param color an ARGB colour
	 */
	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/**
	 * @param geodesic whether the line follows great circles (kept; the stand-in draws nothing)
	 */
	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
