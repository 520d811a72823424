package com.tencent.mobwin;

/**
 * Stand-in for the MobWIN ad SDK (an ad service, not rebuilt): what an ad view reports.
 */
public interface AdListener {
	void onReceiveFailed(int pErrorID);

	void onReceiveAd();

	void onAdClick();
}
