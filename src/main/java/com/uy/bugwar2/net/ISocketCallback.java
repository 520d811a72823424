/*
 * Receives connection, sending and server-frame events, which SocketCommand delivers on the UI
 * thread.
 */
package com.uy.bugwar2.net;

/**
 * socket回调接口
 */
public interface ISocketCallback {
	void onConnectSucc();
	void onConnectFail();
	void onClose();
	void onReady();
	void onStartSendData();
	void onEndSendData();
	void onServiceCallback(int pModuleID, int pMethodID, byte[] pBuff);
}
