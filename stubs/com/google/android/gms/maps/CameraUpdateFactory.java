/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps Android API).
 * The maps library cannot be had here; this makes the stand-in map's camera updates.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes {@link CameraUpdate}s.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * Looks at the point from the given zoom level.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, Float.valueOf(zoom), null, 0);
	}

	/**
	 * Fits the bounds in the map view, with the padding (pixels) free on each side.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, null, bounds, padding);
	}

	/**
	 * Keeps the target and changes the zoom level.
	 */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, Float.valueOf(zoom), null, 0);
	}
}
