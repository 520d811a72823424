package com.waps;

/**
 * Stand-in for the WAPS SDK (a points service, not rebuilt): receives the balance after each
 * points call, or the failure.
 */
public interface UpdatePointsNotifier {
	void getUpdatePoints(String pCurrencyName, int pPoints);

	void getUpdatePointsFailed(String pError);
}
