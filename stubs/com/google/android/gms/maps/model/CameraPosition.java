/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps Android API).
 * The maps library cannot be had here; this is where the stand-in map's camera looks.
 */
package com.google.android.gms.maps.model;

/**
 * The point the camera looks at and its zoom level.
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	/**
	 * No tilt or bearing, unlike the real class.
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CameraPosition)) {
			return false;
		}
		CameraPosition other = (CameraPosition) o;
		return target.equals(other.target) && Float.compare(zoom, other.zoom) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * target.hashCode() + Float.floatToIntBits(zoom);
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}
}
