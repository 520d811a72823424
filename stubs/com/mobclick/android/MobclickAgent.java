package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (an analytics and online-config service, not rebuilt): the
 * analytics and update calls do nothing, and the online config is a local store that stands for
 * the fetched config, the "mobclick_online_config" preferences, with "" for a key it lacks.
 */
public class MobclickAgent {
	private static final String CONFIG_STORE = "mobclick_online_config";

	public static String getConfigParams(Context pContext, String pKey) {
		return pContext.getSharedPreferences(CONFIG_STORE, Context.MODE_PRIVATE).getString(pKey, "");
	}

	public static void updateOnlineConfig(Context pContext) {
	}

	public static void update(Context pContext) {
	}

	public static void onError(Context pContext) {
	}

	public static void onResume(Context pContext) {
	}

	public static void onPause(Context pContext) {
	}
}
