/*
 * Stand-in for com.google.ads.InterstitialAd (legacy AdMob SDK full-screen ad). The ad
 * service cannot be had here and is not rebuilt: this ad is never ready, loading it reports
 * NO_FILL to its listener, and show() shows nothing.
 */
package com.google.ads;

import android.app.Activity;

/**
 * A full-screen ad that never arrives.
 */
public class InterstitialAd implements Ad {

	private final Activity activity;
	private final String adUnitId;
	private AdListener adListener;

	/**
	 * @param activity the activity the ad would be shown over
	 * @param adUnitId the ad unit the ad would come from
	 */
	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	@Override
	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * There is no ad network: reports {@link AdRequest.ErrorCode#NO_FILL} to the listener.
	 */
	@Override
	public void loadAd(AdRequest request) {
		if (adListener != null) {
			adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	/**
	 * @return false: no ad is ever received
	 */
	public boolean isReady() {
		// This is fixed at false, unlike the real ad, which is ready once one has loaded.
		return false;
	}

	/**
	 * Shows nothing, as no ad is ready.
	 */
	public void show() {
	}
}
