/*
 * Reads application meta-data values and the version code through the PackageManager. readKey
 * fetches one raw value, and the typed getters cast or convert it.
 */
package com.uy.bugwar2.scene;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class ManifestData {

	/**
	 * Returns the empty string if the package lookup fails; if the key is absent, Bundle.get
	 * yields null.
	 */
	private static Object readKey(Context pContext, String pKeyName) {
		Object i = "";
		try {
			ApplicationInfo appi = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appi.metaData;
			i = bundle.get(pKeyName);
			Log.i("debug", "meta-data:" + pKeyName + "-->" + i);
		} catch (PackageManager.NameNotFoundException e) {
			
			Log.i("debug", "meta-data:error-->" + e.toString());			
		}
		return i;
	}

	public static int getInt(Context pContext, String pKeyName) {
		// The unboxing cast throws ClassCastException if the value is not an Integer, including
		// the empty-string fallback, and NullPointerException if it is null.
		int i = (Integer) readKey(pContext, pKeyName);
		return i;
	}

	public static String getString(Context pContext, String pKeyName) {
		// Concatenation turns a missing key into the text "null" rather than throwing.
		String s = readKey(pContext, pKeyName) + "";
		return s;
	}

	public static Boolean getBoolean(Context pContext, String pKeyName) {
		// A missing key returns null; a non-Boolean value throws ClassCastException.
		Boolean i = (Boolean) readKey(pContext, pKeyName);
		return i;
	}

	public static Object get(Context pContext, String pKeyName) {
		Object i = readKey(pContext, pKeyName);
		return i;
	}
	
	/**
	 * Returns "0" if the lookup fails. It returns a String so OLControll can compare it with the
	 * first field of the config text.
	 */
	public static String getVersionCode(Context pContext){
		int i=0;
		try {
			
			i = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Log.i("debug", "manifest:versioncode-->" + i);	
		
		return i + "";
	}
}
