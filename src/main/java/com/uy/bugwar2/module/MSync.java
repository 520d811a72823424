/*
 * Keeps the latest delay and server time from sync replies in static fields that any code can
 * read.
 */
package com.uy.bugwar2.module;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.scene.BugWarScene;
import com.uy.bugwar2.vo.Game;
import com.uy.bugwar2.vo.Service;

public class MSync extends BaseModule {

	private static MSync mInstance;
	public static float mDelay = 0;
	public static int mSysTime = 0;
	public static int mHeartTime = 0;
	public static MSync getInstance(BugWarScene pScene){
		if(mInstance == null){
			mInstance = new MSync();
		}
		mInstance.mGameScene = pScene;
		return mInstance;
	}
	
	// delay 
	public void delayReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_sync_delay pb = Game.toc_sync_delay.parseFrom(pBuff);		
		// A time of 0 leaves all three fields unchanged. Otherwise the float division keeps
		// fractions (250 gives mDelay 0.25), and mHeartTime restarts at 0.
		if(pb.getTime()!=0){
			mHeartTime = 0;
			mDelay = pb.getTime()/1000f;
			mSysTime = pb.getSysTime();
			Log.i("RIAUE-DELAY", String.valueOf(mDelay));
		}
	}

	@Override
	public void call(int pMethodID, byte[] pBuff) throws InvalidProtocolBufferException {
		switch (pMethodID) {
		case Service.SSyncDelay:
			delayReturn(pBuff);
			break;
		}
	}
}
