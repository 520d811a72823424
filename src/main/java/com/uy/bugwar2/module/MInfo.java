/*
 * Module with the shared-instance getInstance but no handlers: call ignores every method id and
 * payload.
 */
package com.uy.bugwar2.module;

import com.uy.bugwar2.scene.BugWarScene;

public class MInfo extends BaseModule {

	private static MInfo mInstance;

	public static MInfo getInstance(BugWarScene pScene){
		if(mInstance == null){
			mInstance = new MInfo();
		}
		mInstance.mGameScene = pScene;
		return mInstance;
	}

	@Override
	public void call(int pMethodID, byte[] pBuff) {
	}
}
