package com.waps;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the WAPS SDK (an ad service, not rebuilt): fills no banner into its layout.
 */
public class AdView {

	public AdView(Context pContext, LinearLayout pLayout) {
	}

	public void DisplayAd(int pRefreshSeconds) {
	}
}
