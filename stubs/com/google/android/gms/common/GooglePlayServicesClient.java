/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesClient (Google Play services).
 * Google Play services cannot be had here; this is the small client contract and the two
 * callback interfaces the project implements.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of Google Play services: it connects, and tells its callbacks about it.
 */
public interface GooglePlayServicesClient {

	/**
	 * Told when the client is connected, and when an established connection is lost.
	 */
	interface ConnectionCallbacks {

		/**
		 * @param connectionHint extra data from the services, may be null
		 */
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	/**
	 * Told when a connection cannot be made.
	 */
	interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}

	void connect();

	void disconnect();

	boolean isConnected();
}
