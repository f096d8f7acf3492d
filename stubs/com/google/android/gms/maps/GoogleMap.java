/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API).
 * The maps library is a renderer that cannot be had here, and it is not rebuilt: this
 * stand-in map draws no tiles. It keeps what the app gives it (markers, polylines, map type,
 * camera, UI settings, my-location flag, listeners), reports camera moves and the first
 * layout of its view to the camera listener, and passes a click on its view to the
 * map-click listener. It has no location layer, so getMyLocation() is null.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map shown by a {@link SupportMapFragment}.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	/** Told the new camera position after every camera change. */
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	/** Told the point of the map that was tapped. */
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	/** Told each new location of the my-location layer. */
	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();

	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0),
			CameraUpdate.MIN_ZOOM);
	private boolean myLocationEnabled = false;

	private OnCameraChangeListener onCameraChangeListener;
	private OnMapClickListener onMapClickListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;

	/** The view standing for the map, given by the fragment. */
	private View view;

	GoogleMap() {
	}

	/**
	 * Takes the view that stands for the map: a click on it is a tap on the map's centre, and
	 * its first layout is reported to the camera listener.
	 */
	void setView(View mapView) {
		this.view = mapView;
		mapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMapClickListener != null) {
					onMapClickListener.onMapClick(cameraPosition.target);
				}
			}
		});
		mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				v.removeOnLayoutChangeListener(this);
				reportCameraChange();
			}
		});
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/**
	 * @return null: the stand-in map has no location layer
	 */
	public Location getMyLocation() {
		return null;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/**
	 * Removes all markers and polylines.
	 */
	public void clear() {
		markers.clear();
		polylines.clear();
	}

	/**
	 * Moves the camera at once and reports the new position to the camera listener.
	 */
	public void moveCamera(CameraUpdate update) {
		applyCameraUpdate(update);
	}

	/**
	 * The stand-in map does not animate: the camera moves at once, as with
	 * {@link #moveCamera(CameraUpdate)}.
	 */
	public void animateCamera(CameraUpdate update) {
		applyCameraUpdate(update);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/**
	 * Kept; never called, as the stand-in map has no location layer.
	 */
	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	/**
	 * For tests: the markers now on the map, oldest first.
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/**
	 * For tests: the polylines now on the map, oldest first.
	 */
	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
	}

	private void applyCameraUpdate(CameraUpdate update) {
		int width = view != null ? view.getWidth() : 0;
		int height = view != null ? view.getHeight() : 0;
		float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
		cameraPosition = update.apply(cameraPosition, width, height, density);
		reportCameraChange();
	}

	private void reportCameraChange() {
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}
}
