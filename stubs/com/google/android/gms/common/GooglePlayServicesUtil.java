/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services).
 * Google Play services cannot be had here; the stand-in device has the services, so the
 * availability check answers SUCCESS, and the error dialog is a plain alert.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Checks for Google Play services on the device.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * The stand-in device always has the services.
	 *
	 * @return {@link ConnectionResult#SUCCESS}
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		// This is fixed at SUCCESS, unlike the library, which checks the services installed on the
		// device.
		return ConnectionResult.SUCCESS;
	}

	/**
	 * A plain dialog telling that Google Play services are not usable.
	 *
	 * @param errorCode the code from {@link #isGooglePlayServicesAvailable(Context)}
	 * @param activity the activity showing the dialog
	 * @param requestCode unused: the plain dialog starts nothing
	 * @return the dialog, not yet shown
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (code " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
