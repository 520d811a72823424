/*
 * Links SocketClient to the object that owns it. SocketClient reports connection results, received
 * frames and exceptions through these methods. The ERR_TAG values tell which stage failed.
 */
package com.uy.bugwar2.net;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.BugWarActivity;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * socket命令接口
 */
public interface ISocketCommand {
	
	/**
	 * Stage tags passed to the exception methods: INIT for the connect in SocketClient's
	 * constructor, AUTH for sending, RECV for the receive thread and CLOSE for close().
	 */
	public static final int		ERR_TAG_INIT	= 0;
	public static final int		ERR_TAG_AUTH	= 1;
	public static final int		ERR_TAG_RECV	= 2;
	public static final int		ERR_TAG_CLOSE	= 3;
	
	void setActivity(BugWarActivity pActivity);
	void setCallback(ISocketCallback pCallback);
	void connect();
	void onConnectSucc(SocketClient pSocket);
	void onConnectFail();
	void onClose();
	/**
	 * Sends one protobuf message tagged with module and method IDs.
	 */
	Boolean sendData(int pModuleID, int pMethodID, GeneratedMessage pPB);
	/**
	 * Called from the receive thread with the payload that follows the 8-byte module/method
	 * header.
	 */
	void recvData(int pModuleID, int pMethodID, byte[] pBuff);
	
	void onUnknownHostException(int pTagID, UnknownHostException pErr);
	void onSocketException(int pTagID, SocketException pErr);
	void onIOException(int pTagID, IOException pErr);
	
	void onInvalidProtocolBufferException(int pTagID, InvalidProtocolBufferException pErr);
	void onIllegalAccessException(int pTagID, IllegalAccessException pErr);
	void onInstantiationException(int pTagID, InstantiationException pErr);
}
