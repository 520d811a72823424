/*
 * Static helpers that report whether the device has an active network and whether the default
 * locale is mainland Chinese.
 */
package com.uy.bugwar2.scene;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Global {

	public static boolean isWIFIOpen(Context pContext) {
		
		ConnectivityManager connectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
		// Any active network counts, not only Wi-Fi; a null result from getActiveNetworkInfo means
		// none is active.
		boolean isConnected = (activeNetInfo != null);
		return isConnected;
	}
	
	public static Boolean isZH(){
		Locale l = Locale.getDefault();
		
		// Language and country must both match; zh with any other country, or no country, gives
		// false.
		if(l.getLanguage().equals("zh") && l.getCountry().equals("CN")){
			return true;
		}else{
			return false;
		}
	}
	
}
