/*
 * Module with the shared-instance getInstance but no handlers, so call ignores every reply it
 * receives.
 */
package com.uy.bugwar2.module;

import com.uy.bugwar2.scene.BugWarScene;

public class MSys extends BaseModule {

	private static MSys mInstance;

	public static MSys getInstance(BugWarScene pScene){
		if(mInstance == null){
			mInstance = new MSys();
		}
		mInstance.mGameScene = pScene;
		return mInstance;
	}

	@Override
	public void call(int pMethodID, byte[] pBuff) {
	}
}
