/*
 * Sends a server reply to the module that handles it. The module id picks one of six module
 * singletons, each fetched with the given scene, and that module receives the method id and the
 * raw bytes.
 */
package com.uy.bugwar2.vo;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.module.MAuth;
import com.uy.bugwar2.module.MChat;
import com.uy.bugwar2.module.MInfo;
import com.uy.bugwar2.module.MRoom;
import com.uy.bugwar2.module.MSync;
import com.uy.bugwar2.module.MSys;
import com.uy.bugwar2.scene.BugWarScene;

public class Service {
	/**
	 * Module ids run from 1 to 6, and each method id is its module id times 1000 plus a sequence
	 * number, e.g. SRoomStart 2009 is room method 9.
	 */
	public static final int SAuth = 1;
	public static final int SAuthLogin = 1001;

	public static final int SRoom = 2;
	public static final int SRoomCreate = 2001;
	public static final int SRoomRandom = 2002;
	public static final int SRoomExists = 2003;
	public static final int SRoomQuit = 2004;
	public static final int SRoomEnter = 2005;
	public static final int SRoomOut = 2006;
	public static final int SRoomReady = 2007;
	public static final int SRoomOtherReady = 2008;
	public static final int SRoomStart = 2009;
	public static final int SRoomAttack = 2010;

	public static final int SSys = 3;
	public static final int SSysAction = 3001;

	public static final int SChat = 4;
	public static final int SChatMsg = 4001;

	public static final int SSync = 5;
	public static final int SSyncDelay = 5001;
	
	public static final int SInfo = 6;
	public static final int SInfoAll = 6001;

	public static void call(BugWarScene pScene, int pModuleID, int pMethodID,
			byte[] pBuff) throws InvalidProtocolBufferException {
		// A module id with no matching case drops the reply silently; protobuf parse errors from a
		// module reach the caller.
		switch (pModuleID) {
		case SAuth:
			MAuth.getInstance(pScene).call(pMethodID, pBuff);
			break;
		case SRoom:
			MRoom.getInstance(pScene).call(pMethodID, pBuff);
			break;
		case SSys:
			MSys.getInstance(pScene).call(pMethodID, pBuff);
			break;
		case SChat:
			MChat.getInstance(pScene).call(pMethodID, pBuff);
			break;
		case SSync:
			MSync.getInstance(pScene).call(pMethodID, pBuff);
			break;
		case SInfo:
			MInfo.getInstance(pScene).call(pMethodID, pBuff);
			break;
		}
	}
}
