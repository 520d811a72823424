package com.winad.android.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the WinAd SDK (an ad service, not rebuilt): an empty ad view that delivers no ads.
 */
public class AdView extends View {

	public AdView(Context pContext, int pHeight, int pBackgroundColor, int pTextColor, int pRefreshSeconds, boolean pTestMode) {
		super(pContext);
	}

	public void setBackgroundAlpha(int pAlpha) {
	}

	public void setRequestInterval(int pSeconds) {
	}

	public void setListener(ADListener pListener) {
	}
}
