/*
 * Stand-in for com.google.ads.Ad (legacy AdMob SDK). The ad service cannot be had here and is
 * not rebuilt: there is no ad network, and no ad is ever received.
 */
package com.google.ads;

/**
 * An ad that can be loaded and whose listener hears how loading went.
 */
public interface Ad {

	void setAdListener(AdListener listener);

	void loadAd(AdRequest request);
}
