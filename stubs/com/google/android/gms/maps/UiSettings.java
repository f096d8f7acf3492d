/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API).
 * The maps library (a renderer) cannot be had here; the stand-in map only keeps these
 * settings.
 */
package com.google.android.gms.maps;

/**
 * Which controls and gestures the map offers.
 */
public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean zoomGesturesEnabled = true;
	private boolean scrollGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	/**
	 * Sets every gesture at once (the stand-in map has scroll and zoom gestures).
	 */
	public void setAllGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
		scrollGesturesEnabled = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}
}
