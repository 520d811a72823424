package com.vpon.adon.android;

/**
 * Stand-in for the AdOn ad SDK (an ad service, not rebuilt): what an ad view reports.
 */
public interface AdListener {
	void onRecevieAd(AdView pAdView);

	void onFailedToRecevieAd(AdView pAdView);
}
