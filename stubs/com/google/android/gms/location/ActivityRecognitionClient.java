/*
 * Stand-in for com.google.android.gms.location.ActivityRecognitionClient (Google Play
 * services, activity recognition). It stands for the phone's motion sensors, which are not
 * rebuilt: it connects and keeps the update requests it is given, but detects nothing of its
 * own. A sender (a test) may deliver an ActivityRecognitionResult to a requested PendingIntent.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the detected activity to the PendingIntents that asked for it.
 */
public class ActivityRecognitionClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;

	private boolean connected = false;

	/** Each requested PendingIntent with its detection interval in milliseconds. */
	private final Map<PendingIntent, Long> requests = new LinkedHashMap<PendingIntent, Long>();

	public ActivityRecognitionClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	/**
	 * Connects at once and reports {@link ConnectionCallbacks#onConnected(android.os.Bundle)}.
	 */
	@Override
	public void connect() {
		// Unlike the real client, which connects in the background, onConnected runs before
		// connect returns.
		if (connected) {
			return;
		}
		connected = true;
		if (connectionCallbacks != null) {
			connectionCallbacks.onConnected(null);
		}
	}

	/**
	 * Drops every update request and ends the connection.
	 */
	@Override
	public void disconnect() {
		requests.clear();
		connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * @param detectionIntervalMillis the time wanted between two results
	 * @param callbackIntent where the results are to be sent
	 * @throws IllegalStateException if the client is not connected
	 */
	public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
		if (!connected) {
			throw new IllegalStateException("ActivityRecognitionClient is not connected");
		}
		if (callbackIntent == null) {
			throw new IllegalArgumentException("callbackIntent must not be null");
		}
		requests.put(callbackIntent, detectionIntervalMillis);
	}

	/**
	 * Stops sending results to this PendingIntent; nothing happens if it has no request.
	 */
	public void removeActivityUpdates(PendingIntent callbackIntent) {
		requests.remove(callbackIntent);
	}

	/**
	 * For tests: the PendingIntents now requesting updates, each with its interval.
	 *
	 * @return a read-only copy
	 */
	public Map<PendingIntent, Long> getActivityUpdateRequests() {
		return Collections.unmodifiableMap(new LinkedHashMap<PendingIntent, Long>(requests));
	}
}
