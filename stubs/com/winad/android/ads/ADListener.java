package com.winad.android.ads;

/**
 * Stand-in for the WinAd SDK (an ad service, not rebuilt): what an ad view reports.
 */
public interface ADListener {
	void onReceiveAd(AdView pAdView);

	void onNewAd();

	void onFailedToReceiveAd(AdView pAdView);
}
