/*
 * Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps Android API).
 * The maps library cannot be had here; this is a plain rectangle of latitudes and
 * longitudes, whose Builder computes the real south-west and north-east corners of the
 * points it includes.
 */
package com.google.android.gms.maps.model;

/**
 * A rectangle on the earth, given by its south-west and north-east corners.
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (northeast.latitude < southwest.latitude) {
			throw new IllegalArgumentException("southern latitude " + southwest.latitude
					+ " is north of northern latitude " + northeast.latitude);
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	/**
	 * Collects points and builds the smallest bounds holding them all (by plain minimum and
	 * maximum of latitude and longitude; a track is taken not to cross the 180th meridian).
	 */
	public static final class Builder {

		private boolean empty = true;
		private double south, west, north, east;

		public Builder include(LatLng point) {
			if (empty) {
				south = north = point.latitude;
				west = east = point.longitude;
				empty = false;
			} else {
				south = Math.min(south, point.latitude);
				north = Math.max(north, point.latitude);
				west = Math.min(west, point.longitude);
				east = Math.max(east, point.longitude);
			}
			return this;
		}

		/**
		 * @throws IllegalStateException if no point was included
		 */
		public LatLngBounds build() {
			if (empty) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
