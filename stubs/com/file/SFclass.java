package com.file;

import android.content.Context;

/**
 * Stand-in for the packed-data loader the game calls at start: there is no packed data here, so it
 * loads and decodes nothing.
 */
public class SFclass {

	public static void init(Context pContext, String pDataFile, int pMode, boolean pDebug) {
	}
}
