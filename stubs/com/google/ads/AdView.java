/*
 * Stand-in for com.google.ads.AdView (legacy AdMob SDK banner). The ad service cannot be had
 * here and is not rebuilt: this is a plain View usable in layouts that, when visible, shows
 * an empty grey bar of banner height; loading an ad always reports NO_FILL to its listener.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner ad placeholder.
 */
public class AdView extends View implements Ad {

	/** Height of a banner, in density-independent pixels. */
	private static final int BANNER_HEIGHT_DP = 50;

	private static final int PLACEHOLDER_COLOR = 0xffcccccc;

	private AdListener adListener;

	/**
	 * Used when the view is inflated from a layout.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(PLACEHOLDER_COLOR);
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
		// Unlike the real banner, no request is sent, and the failure is reported before loadAd
		// returns.
		if (adListener != null) {
			adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	/**
	 * As wide as allowed, one banner high.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
}
