/*
 * Scene base that binds a game scene to the bug-war activity and forwards socket access, map
 * reading and scene switching to it. setActivity must run before any other method here, since each
 * one dereferences the stored activity.
 */
package com.uy.bugwar2.scene;

import android.os.Bundle;

import com.uy.bugwar2.BugWarActivity;
import com.uy.bugwar2.net.SocketCommand;
import com.uy.bugwar2.vo.VOMap;

public class BugWarScene extends GameScene {

	protected BugWarActivity mBugWarActivity;

	/**
	 * Stores the activity both here and in the parent's field, so GameScene helpers and these
	 * forwards use the same host.
	 */
	public void setActivity(BugWarActivity pBugWarActivity) {
		mBugWarActivity = pBugWarActivity;
		setGameActivity(pBugWarActivity);
	}

	public BugWarActivity getActivity() {
		return mBugWarActivity;
	}

	public SocketCommand getSocketCommand() {
		return mBugWarActivity.getSocketCommand();
	}

	@Override
	protected void run(Bundle pBundle) {
	}

	@Override
	protected void shutdown() {
	}

	protected VOMap readMap(int pMap) {
		return mBugWarActivity.readMap(pMap);
	}

	public GameScene runScene(Class<?> pCLS) {
		return runScene(pCLS, null);
	}

	public GameScene runScene(Class<?> pCLS, Bundle pBundle) {
		return mBugWarActivity.runScene(pCLS, pBundle);
	}

}
