/*
 * Stand-in for com.google.android.gms.location.LocationClient (Google Play services, fused
 * location). Google Play services cannot be had here; this stand-in does the work by handing
 * on to Android's own LocationManager: each request registers on the GPS provider with the
 * request's interval and smallest displacement, and every fix is forwarded to the listener.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives locations to its listeners once connected.
 */
public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;

	private boolean connected = false;

	/** The Android listener registered on the LocationManager for each of our listeners. */
	private final Map<LocationListener, android.location.LocationListener> registered =
			new HashMap<LocationListener, android.location.LocationListener>();

	/**
	 * @param context the context whose LocationManager gives the locations
	 * @param connectionCallbacks told when the client is connected
	 * @param connectionFailedListener told when connecting fails (never with this stand-in)
	 */
	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	/**
	 * Connects at once (the LocationManager is always there) and reports
	 * {@link ConnectionCallbacks#onConnected(Bundle)}.
	 */
	@Override
	public void connect() {
		if (connected) {
			return;
		}
		connected = true;
		if (connectionCallbacks != null) {
			// Called before connect() returns, unlike the real client, which reports the
			// connection later.
			connectionCallbacks.onConnected(null);
		}
	}

	/**
	 * Removes every location request still registered and ends the connection.
	 */
	@Override
	public void disconnect() {
		for (android.location.LocationListener forwarder : registered.values()) {
			getLocationManager().removeUpdates(forwarder);
		}
		registered.clear();
		connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Registers on the GPS provider of Android's LocationManager with the request's interval
	 * (as minimum time) and smallest displacement (as minimum distance); each fix is forwarded
	 * to the listener on the calling thread's looper (the main looper if it has none). A second
	 * request for the same listener replaces the first.
	 *
	 * @throws IllegalStateException if the client is not connected
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (!connected) {
			throw new IllegalStateException("LocationClient is not connected");
		}
		removeLocationUpdates(listener);

		android.location.LocationListener forwarder = new android.location.LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};

		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		// The request's priority is never read: every request goes to the GPS provider.
		getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER,
				request.getInterval(), request.getSmallestDisplacement(), forwarder, looper);
		registered.put(listener, forwarder);
	}

	/**
	 * Stops the fixes going to this listener; nothing happens if it has no request.
	 */
	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener forwarder = registered.remove(listener);
		if (forwarder != null) {
			getLocationManager().removeUpdates(forwarder);
		}
	}

	private LocationManager getLocationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
