package com.adwo.adsdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Adwo ad SDK (an ad service, not rebuilt): an empty ad view that delivers no ads.
 */
public class AdwoAdView extends View {

	public AdwoAdView(Context pContext, String pAppKey, boolean pTestMode, int pRefreshSeconds) {
		super(pContext);
	}

	public void setListener(AdListener pListener) {
	}
}
