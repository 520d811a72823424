/*
 * Sends the login request and handles its reply. A code of 1 moves to PlayWithHumanScene and
 * starts sync, and the server message is toasted either way.
 */
package com.uy.bugwar2.module;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.scene.BugWarScene;
import com.uy.bugwar2.scene.PlayWithHumanScene;
import com.uy.bugwar2.vo.Game;
import com.uy.bugwar2.vo.Service;

public class MAuth extends BaseModule {

	private static MAuth mInstance;

	/**
	 * There is one shared instance, and each call rebinds it to the passed scene, so replies act
	 * on the most recent caller's scene.
	 */
	public static MAuth getInstance(BugWarScene pScene){
		if(mInstance == null){
			mInstance = new MAuth();
		}
		mInstance.mGameScene = pScene;
		return mInstance;
	}
	
	
	// login
	public void login(){
		String id = getActivity().getStrData("unique_id");
        // An empty stored id means none was saved yet. A new one is built from the device id plus
        // getRandomKey(5) and written under the same key that is read here.
        if("".equals(id)){
        	TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
                    Context.TELEPHONY_SERVICE);	
        	id = tm.getDeviceId() + getActivity().getRandomKey(5);
        	getActivity().updateStrData("unique_id", id);
        }	
        Game.tos_auth_login pb = Game.tos_auth_login.newBuilder().setId(id).build();
        getSocketCommand().sendData(Service.SAuth, Service.SAuthLogin, pb);
	}
	
	public void loginReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_auth_login pb = Game.toc_auth_login.parseFrom(pBuff);	
		if(pb.getCode()==1){
			getActivity().runScene(PlayWithHumanScene.class);
			getSocketCommand().startSync();
		}
		mGameScene.showToast(pb.getMsg());
	}

	@Override
	public void call(int pMethodID, byte[] pBuff) throws InvalidProtocolBufferException {
		switch (pMethodID) {
		case Service.SAuthLogin:
			loginReturn(pBuff);
			break;
		}
	}
}
