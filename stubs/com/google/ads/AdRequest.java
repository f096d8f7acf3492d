/*
 * Stand-in for com.google.ads.AdRequest (legacy AdMob SDK). The ad service cannot be had
 * here and is not rebuilt: a request carries nothing, and loading one always ends in NO_FILL.
 */
package com.google.ads;

/**
 * A request for an ad.
 */
public class AdRequest {

	/** Why an ad was not received. */
	public enum ErrorCode {
		INVALID_REQUEST,
		NO_FILL,
		NETWORK_ERROR,
		INTERNAL_ERROR
	}

	public AdRequest() {
	}
}
