/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services).
 * Google Play services cannot be had here; this small class only carries the status code
 * the project compares against. The stand-in device always has the services.
 */
package com.google.android.gms.common;

/**
 * The result of asking for Google Play services or of connecting to them.
 */
public class ConnectionResult {

	/** The services are there and the connection works. */
	public static final int SUCCESS = 0;

	private final int errorCode;

	/**
	 * @param errorCode the status code this result reports
	 */
	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + "}";
	}
}
