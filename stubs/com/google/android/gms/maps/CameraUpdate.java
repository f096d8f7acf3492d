/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API).
 * The maps library cannot be had here; an update of the stand-in map's camera computes the
 * new camera position from the old one and the size of the map view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A change of the camera, made by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {

	/** Zoom levels the stand-in map allows. */
	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	/** Width and height of a map tile, in density-independent pixels. */
	private static final double TILE_SIZE = 256.0;

	private final LatLng target;
	private final Float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	/**
	 * @param target new target, or null to keep the old one
	 * @param zoom new zoom, or null to keep the old one
	 * @param bounds bounds to fit in the view (then target and zoom are null)
	 * @param padding pixels left free on each side when fitting bounds
	 */
	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * @param current the camera before the update
	 * @param width width of the map view in pixels
	 * @param height height of the map view in pixels
	 * @param density pixels per density-independent pixel
	 * @return the camera after the update
	 */
	CameraPosition apply(CameraPosition current, int width, int height, float density) {
		if (bounds != null) {
			return fit(width, height, density);
		}
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = zoom != null ? zoom.floatValue() : current.zoom;
		return new CameraPosition(newTarget, clampZoom(newZoom));
	}

	/**
	 * The Mercator projection: the bounds' centre, and the largest zoom at which their
	 * longitude and latitude spans fit in the view less the padding. A view not yet laid out
	 * counts as one tile.
	 */
	private CameraPosition fit(int width, int height, float density) {
		double tile = TILE_SIZE * (density > 0 ? density : 1f);
		double freeWidth = width - 2.0 * padding;
		double freeHeight = height - 2.0 * padding;
		// A view not laid out yet, or padded to nothing, counts as one tile here; the real map
		// throws IllegalStateException for a bounds update before layout.
		if (freeWidth <= 0 || freeHeight <= 0) {
			freeWidth = tile;
			freeHeight = tile;
		}

		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		if (lngSpan < 0) {
			lngSpan += 360.0;
		}
		double ySouth = mercatorY(bounds.southwest.latitude);
		double yNorth = mercatorY(bounds.northeast.latitude);

		double lngFraction = lngSpan / 360.0;
		double latFraction = (yNorth - ySouth) / (2 * Math.PI);

		double zoomLng = lngFraction > 0 ? log2(freeWidth / tile / lngFraction) : MAX_ZOOM;
		double zoomLat = latFraction > 0 ? log2(freeHeight / tile / latFraction) : MAX_ZOOM;

		double centreLng = bounds.southwest.longitude + lngSpan / 2;
		double centreLat = latFraction > 0
				? Math.toDegrees(Math.atan(Math.sinh((ySouth + yNorth) / 2)))
				: bounds.southwest.latitude;

		return new CameraPosition(new LatLng(centreLat, centreLng),
				clampZoom((float) Math.min(zoomLng, zoomLat)));
	}

	private static double mercatorY(double latitude) {
		double lat = Math.max(-85.0, Math.min(85.0, latitude));
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
