/*
 * Contract for a scene that accepts a chat message string through setChatMsg.
 */
package com.uy.bugwar2.scene;

public interface IChatScene {

	public void setChatMsg(String pMsg);
	
}
