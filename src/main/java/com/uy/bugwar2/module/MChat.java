/*
 * Sends chat text to the server and passes each incoming chat reply to the bound scene when that
 * scene can display chat.
 */
package com.uy.bugwar2.module;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.scene.BugWarScene;
import com.uy.bugwar2.scene.IChatScene;
import com.uy.bugwar2.vo.Game;
import com.uy.bugwar2.vo.Service;

public class MChat extends BaseModule {

	private static MChat mInstance;

	/**
	 * This uses the same shared-instance pattern as the other modules, so the scene passed last
	 * receives replies.
	 */
	public static MChat getInstance(BugWarScene pScene){
		if(mInstance == null){
			mInstance = new MChat();
		}
		mInstance.mGameScene = pScene;
		return mInstance;
	}
		
	public void sendMsg(String pMsg){
		// The message text goes out unchanged in the cmsg field.
		Game.tos_chat_msg pb = Game.tos_chat_msg.newBuilder().setCmsg(pMsg).build();
        getSocketCommand().sendData(Service.SChat, Service.SChatMsg, pb);
	}
	
	/**
	 * Shown only by a scene that implements IChatScene. Elsewhere the message is not shown.
	 */
	public void chatReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_chat_msg pb = Game.toc_chat_msg.parseFrom(pBuff);	
		if(mGameScene instanceof IChatScene) {
			((IChatScene)mGameScene).setChatMsg(pb.getCmsg());
		}
	}

	@Override
	public void call(int pMethodID, byte[] pBuff) throws InvalidProtocolBufferException {
		// Any method id other than SChatMsg is dropped silently.
		switch (pMethodID) {
		case Service.SChatMsg:
			chatReturn(pBuff);
			break;			
		}
	}
}
