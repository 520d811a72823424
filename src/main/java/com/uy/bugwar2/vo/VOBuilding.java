/*
 * Public-field record of a building: IDs, type, camp, counts, integer link list, bug and position.
 */
package com.uy.bugwar2.vo;

import java.util.ArrayList;

public class VOBuilding {
	public int mID;
	public int mType;
	public int mCamp;
	public int mNum;
	public int mLinkNum;
	public ArrayList<Integer> mLinkList;
	public VOBug mBug;
	public float mPX;
	public float mPY;
}
