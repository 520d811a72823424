/*
 * Decides whether points and push are off from network state, locale and an online config value.
 * The config is fetched under the key named by the manifest UMENG_CHANNEL meta-data. Both methods
 * default to off, and a config whose version field differs from the app's version code turns the
 * feature on.
 */
package com.uy.bugwar2.scene;

import android.content.Context;
import android.util.Log;

import com.mobclick.android.MobclickAgent;

public class OLControll {

	public static String getChannel(Context pContext){
		return MobclickAgent.getConfigParams(pContext, "");
	}
	
	
	public static Boolean POINTS_OFF(Context pContext){
		
		Boolean pointsOff = true;
		
		// 看是否联网
		if(!Global.isWIFIOpen(pContext)){
			return true;
		}
		
		// 看是否中国大陆
		if(!Global.isZH()){
			return true;
		}
		
		// Config text is looked up under the app's own channel name from the manifest.
		String ols = MobclickAgent.getConfigParams(pContext, ManifestData.getString(pContext, "UMENG_CHANNEL"));
		Log.i("debug", "POINTS_OFF==============0:"+ols);
		// config format: versionCode=pointsFlag
		if(ols.equals("") || ols.equals("gx")){ // 空字符表示不做控制
			return true;
		}else{
			
			Log.i("debug", "POINTS_OFF==============1:"+ols);
			// Example with version code 12: "12=0" gives true (off), "12=1" gives false, and
			// "11=0" gives false because the version does not match.
			String[] arr = ols.split("=");
			
			if(!arr[0].equals(ManifestData.getVersionCode(pContext))){
				pointsOff = false;
			}else{
				
				Log.i("debug", "POINTS_OFF==============2:"+ols);
				
				if(arr[1].equals("0")){
					pointsOff = true;
				}else{
					Log.i("debug", "POINTS_OFF==============3:"+ols);
					pointsOff = false;
				}
				
			}
			
		}

		return pointsOff;
	}
	
	/**
	 * Same scheme, reading the push flag from the third field, as in "12=1=0". When the version
	 * matches, a config with no third field keeps push off.
	 */
	public static Boolean PUSH_OFF(Context pContext){

		Boolean pushOff = true;

		// 看是否联网
		if(!Global.isWIFIOpen(pContext)){
			return true;
		}
		
		String ols = MobclickAgent.getConfigParams(pContext, ManifestData.getString(pContext, "UMENG_CHANNEL"));
		
		// config format: versionCode=pointsFlag=pushFlag
		if(ols.equals("")){
			return true;
		}else{
			String[] arr = ols.split("=");
			
			// A version mismatch turns push on, the same as in POINTS_OFF.
			if(!arr[0].equals(ManifestData.getVersionCode(pContext))){
				pushOff = false;
			}else{
				
				if(arr.length < 3 || arr[2].equals("0")){
					pushOff = true;
				}else{
					pushOff = false;
				}
				
			}
			
		}

		return pushOff;
	}
	
}
