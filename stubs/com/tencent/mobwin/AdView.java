package com.tencent.mobwin;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the MobWIN ad SDK (an ad service, not rebuilt): an empty ad view that delivers no
 * ads.
 */
public class AdView extends View {

	public AdView(Context pContext) {
		super(pContext);
	}

	public void setAdListener(AdListener pListener) {
	}
}
