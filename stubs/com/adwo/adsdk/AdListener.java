package com.adwo.adsdk;

/**
 * Stand-in for the Adwo ad SDK (an ad service, not rebuilt): what an ad view reports.
 */
public interface AdListener {
	void onReceiveAd(AdwoAdView pAdView);

	void onFailedToReceiveRefreshedAd(AdwoAdView pAdView);

	void onFailedToReceiveAd(AdwoAdView pAdView);

	void onFailedToReceiveAd(AdwoAdView pAdView, ErrorCode pErrorCode);
}
