/*
 * Base for the network modules, which decode server replies in call and reach the socket and
 * activity through the bound scene.
 */
package com.uy.bugwar2.module;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.BugWarActivity;
import com.uy.bugwar2.net.SocketCommand;
import com.uy.bugwar2.scene.BugWarScene;

public abstract class BaseModule {
	
	/**
	 * Null until a subclass's getInstance assigns it; both getters depend on it.
	 */
	public BugWarScene mGameScene;
	
	
	public SocketCommand getSocketCommand(){
		return mGameScene.getSocketCommand();
	}
	
	public BugWarActivity getActivity(){
		return mGameScene.getActivity();
	}
	

	
	// 收到返回线程
	public abstract void call(int pMethodID, byte[] pBuff) throws InvalidProtocolBufferException;

}
