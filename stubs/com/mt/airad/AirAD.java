package com.mt.airad;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the AirAD SDK (an ad service, not rebuilt): an empty ad view that delivers no ads.
 */
public class AirAD extends View {

	public interface AirADListener {
		void onAdBannerClicked();

		void onAdBannerDidDismiss();

		void onAdBannerDidShow();

		void onAdBannerWillDismiss();

		void onAdBannerWillShow();

		void onAdContentDidDismiss();

		void onAdContentDidShow();

		void onAdContentLoadFinished();

		void onAdContentWillDismiss();

		void onAdContentWillShow();

		void onAdReceived();

		void onAdReceivedFailed();

		void onAirADFailed();
	}

	public AirAD(Context pContext) {
		super(pContext);
	}

	public static void setGlobalParameter(String pAppId, boolean pTestMode) {
	}

	public void setBackgroundAutoHidden(boolean pAutoHidden) {
	}

	public void setAirADListener(AirADListener pListener) {
	}
}
