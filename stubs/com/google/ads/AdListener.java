/*
 * Stand-in for com.google.ads.AdListener (legacy AdMob SDK). The ad service cannot be had
 * here and is not rebuilt; with the stand-in ads only onFailedToReceiveAd is ever called.
 */
package com.google.ads;

/**
 * Hears what happens to an {@link Ad}.
 */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
