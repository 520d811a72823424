package com.waps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the WAPS SDK (a points service, billing-like, not rebuilt): it answers unpaid. The
 * balance lives in this process and starts at 0; getPoints reports it, awardPoints adds to it,
 * spendPoints takes from it when it is enough and otherwise reports failure. Each answer reaches
 * the notifier later on the main thread, as the service's network answer would. There is no offer
 * wall and no push.
 */
public class AppConnect {
	private static final String CURRENCY = "金币";
	private static AppConnect mInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mPoints = 0;

	public static synchronized AppConnect getInstance(Context pContext) {
		if (mInstance == null) {
			mInstance = new AppConnect();
		}
		return mInstance;
	}

	public synchronized void getPoints(UpdatePointsNotifier pNotifier) {
		answer(pNotifier, true);
	}

	public synchronized void awardPoints(int pPoints, UpdatePointsNotifier pNotifier) {
		mPoints += pPoints;
		answer(pNotifier, true);
	}

	public synchronized void spendPoints(int pPoints, UpdatePointsNotifier pNotifier) {
		boolean paid = mPoints >= pPoints;
		if (paid) {
			mPoints -= pPoints;
		}
		answer(pNotifier, paid);
	}

	private void answer(final UpdatePointsNotifier pNotifier, final boolean pDone) {
		final int points = mPoints;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (pDone) {
					pNotifier.getUpdatePoints(CURRENCY, points);
				} else {
					pNotifier.getUpdatePointsFailed("not enough points");
				}
			}
		});
	}

	public void showOffers(Context pContext) {
	}

	public void setPushIcon(int pIcon) {
	}

	public void setPushAudio(boolean pAudio) {
	}

	@Override
	public void finalize() {
	}
}
