/*
 * Public-field record of a bug: camp (0 by default), ID, name, size, tile grid, born speed.
 */
package com.uy.bugwar2.vo;

public class VOBug {
	public int mCamp = 0;
	public int mID;
	public String mBugName;
	public int mHeight;
	public int mWidth;
	public int mTiledRows;
	public int mTiledColumns;
	public float mBornSpeed;
}
