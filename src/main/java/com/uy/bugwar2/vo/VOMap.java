/*
 * Public-field record of a map: name, image, counts starting at 0, building list, bugs keyed by
 * integer, ID.
 */
package com.uy.bugwar2.vo;

import java.util.ArrayList;
import java.util.HashMap;

public class VOMap {
	public String mMapName;
	public String mMapImage;
	public int mMapBuildingNum = 0;
	public int mMapBugNum = 0;
	public ArrayList<VOBuilding> mBuildingList;
	public HashMap<Integer, VOBug> mBugList;
	public int mMapID;
}
