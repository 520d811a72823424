/*
 * Runs a sprite that marches along a list of building IDs, moving from one building centre to the
 * next with a timed move, and keeps finished sprites in a pool for each bug type. Each bug type's
 * tile sheet is loaded once into a shared 1024x1024 atlas. resetStatic must run before the
 * constructor or getBug, because the pool and the texture map start null. Control flows from
 * getBug to reset and play; each finished move calls moveFinished, which calls play again until
 * the path ends or a building of another camp is reached.
 */
package com.uy.bugwar2;

import com.uy.bugwar2.scene.PlayScene;
import com.uy.bugwar2.vo.VOBug;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class Bug extends AnimatedSprite {
	private static HashMap<Integer, HashMap<Integer, Bug>> mBugPool;
	private static HashMap<Integer, TiledTextureRegion> mBugTRHash;
	public static BitmapTextureAtlas mBitmapContainer;
	private static int mBitmapContainerUsePX = 0;
	private static int mBitmapContainerUsePY = 0;
	private static int mBitmapContainerMaxHeight = 0;
	public VOBug mVO;
	private PlayScene mScene;
	private int mCurrentPathIndex;
	private List<Integer> mPathList;
	private MoveModifier mMoveModify;
	private long[] mAnimationTime;
	private Boolean mIsLast;
	
	public Bug(VOBug pVOBug, PlayScene pScene) {
		super(0, 0, createTTR(pScene, pVOBug.mID, pVOBug.mTiledColumns, pVOBug.mTiledRows));
		mVO = pVOBug;
		mScene = pScene;
		
		// The tile sheet is split into two halves, one used for each facing, so the number of
		// frame times is half the tile count. For example, 8 tiles give 4 entries of 80 ms each.
		mAnimationTime = new long[this.getTextureRegion().getTileCount() / 2];
		Arrays.fill(mAnimationTime, 80);
	}
	
	/**
	 * The pool and texture maps are replaced wholesale, so sprites pooled before the call are
	 * dropped, and the atlas write position restarts at the top-left corner.
	 */
	public static void resetStatic() {
		mBitmapContainer = new BitmapTextureAtlas(1024, 1024, TextureOptions.BILINEAR);
		mBitmapContainerUsePX = 0;
		mBitmapContainerUsePY = 0;
		Bug.mBugPool = new HashMap<Integer, HashMap<Integer, Bug>>();
		Bug.mBugTRHash = new HashMap<Integer, TiledTextureRegion>();
		mBitmapContainer.setLoadedToHardware(true);
		mBitmapContainer.clearTextureAtlasSources();
	}
	
	/**
	 * Puts the sprite on the centre of the path's first building and replaces any old update
	 * handlers with a fresh PhysicsHandler before the first leg starts.
	 */
	public void reset(List<Integer> pPathList, Boolean pIsLast) {
		mPathList = pPathList;
		mIsLast = pIsLast;
		mCurrentPathIndex = 0;
		Building current = this.getCurrentBuilding();
		this.setPosition(getMoveX(current), getMoveY(current));
		PhysicsHandler ph = new PhysicsHandler(this);
		this.clearUpdateHandlers();
		this.registerUpdateHandler(ph);
		play();
	}
	
	public float getMoveX(Building pBuilding) {
		// Centres the sprite on the building. For example, a building at x=100 with width 60 and a
		// sprite width of 20 give 100 + 30 - 10 = 120.
		return pBuilding.getX() + pBuilding.mBuilding.getWidth() / 2 - this.getWidth() / 2;
	}
	
	public float getMoveY(Building pBuilding) {
		return pBuilding.getY() + pBuilding.mBuilding.getHeight() / 2 - this.getHeight() / 2;
	}
	
	
	private void play() {
		// When no next index exists, the march is over and the sprite goes back to the pool. A
		// path with a single entry therefore returns it at once.
		if (mCurrentPathIndex + 1 >= mPathList.size()) {
			mScene.removeEntity(this);
			Bug.joinPool(this);
		} else {
			Building target = this.getTargetBuilding();
			Building current = this.getCurrentBuilding();
			// On a building of another camp, the sprite leaves the scene and enters that building,
			// and it is not put back in the pool on this branch.
			if (current.mVO.mCamp != mVO.mCamp) {
				mScene.removeEntity(this);
				current.enter(mVO);
			} else {
				current.decreateOne();
				float x1 = getMoveX(current);
				float x2 = getMoveX(target);
				float y1 = getMoveY(current);
				float y2 = getMoveY(target);
				float dis = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
				float baseDis = (float) Math.sqrt(Math.pow(150, 2) + Math.pow(100, 2));
				// A leg as long as the 150 by 100 diagonal (about 180.3 px) takes 2 seconds, and
				// the time scales with distance. For example, 360.6 px takes 4 seconds.
				float duration = dis / baseDis * 2;
				
				this.stopAnimation();
				// Moving right plays the second half of the tiles; moving left or straight
				// vertically plays the first half.
				if (x1 < x2) {
					this.animate(mAnimationTime, this.getTextureRegion().getTileCount() / 2, this.getTextureRegion().getTileCount() - 1, true);
				} else {
					this.animate(mAnimationTime, 0, (this.getTextureRegion().getTileCount() / 2) - 1, true);
				}
				
				mMoveModify = new MoveModifier(duration, x1, x2, y1, y2) {
					@Override
					protected void onModifierFinished(IEntity pItem) {
						super.onModifierFinished(pItem);
						moveFinished();
					}
				};
				
				mMoveModify.setRemoveWhenFinished(true);
				this.registerEntityModifier(mMoveModify);
				// The index advances when a leg starts, so moveFinished's getCurrentBuilding
				// already returns the arrival building.
				mCurrentPathIndex++;
			}
		}
	}
	
	private void moveFinished() {
		Building current = this.getCurrentBuilding();
		// A building of another camp on the way is entered by play, which ends the march there.
		if (current.mVO.mCamp == mVO.mCamp || mCurrentPathIndex + 1 >= mPathList.size()) {
			current.enter(mVO);
		}
		if (mIsLast) {
			current.hideEnterEffect();
		}
		play();
	}
	
	private Building getTargetBuilding() {
		// Returns null at the last index; play only asks for a target when a next index exists.
		if (mCurrentPathIndex >= mPathList.size() - 1) {
			return null;
		} else {
			return getBuilding(mCurrentPathIndex + 1);
		}
	}
	
	private Building getCurrentBuilding() {
		return getBuilding(mCurrentPathIndex);
	}
	
	private Building getBuilding(int pPathIndex) {
		return mScene.getBuilding(getBuildingID(pPathIndex));
	}

	private int getBuildingID(int pPathIndex) {
		return mPathList.get(pPathIndex);
	}
	
	/**
	 * Each bug ID has its own map keyed 0..n-1 that works as a stack, and the highest key is
	 * taken. A reused sprite keeps the VOBug and scene it was built with, and only its path and
	 * last flag are replaced.
	 */
	public static Bug getBug(VOBug pVOBug, PlayScene pScene, List<Integer> pPathList, Boolean pIsLast) {
		int id = pVOBug.mID;
		HashMap<Integer, Bug> bugs = Bug.mBugPool.get(id);
		if (bugs == null) {
			bugs = new HashMap<Integer, Bug>();
			Bug.mBugPool.put(id, bugs);
		}
		Bug bug;
		int size = bugs.size();
		if (size == 0) {
			bug = new Bug(pVOBug, pScene);
		} else {
			bug = bugs.get(size - 1);
			bugs.remove(size - 1);
		}
		bug.reset(pPathList, pIsLast);
		return bug;
	}
	
	public static void joinPool(Bug pBug) {
		int id = pBug.mVO.mID;
		HashMap<Integer, Bug> bugs = Bug.mBugPool.get(id);
		if (bugs == null) {
			bugs = new HashMap<Integer, Bug>();
			Bug.mBugPool.put(id, bugs);
		}
		int size = bugs.size();
		// Storing under the current size keeps the keys contiguous, as long as getBug always
		// removes the top key.
		bugs.put(size, pBug);
	}
	
	/**
	 * The region for a bug ID is placed in the atlas only on first use. Every sprite gets a deep
	 * copy, so each can show its own tile.
	 */
	private static TiledTextureRegion createTTR(PlayScene pScene, int pBugID, int pColumns, int pRows) {
		String path = "map/bug_" + pBugID + ".png";
		
		TiledTextureRegion ttr = mBugTRHash.get(pBugID); 
		if (ttr == null) {
			ttr = pScene.createTTR(mBitmapContainer, path, mBitmapContainerUsePX, mBitmapContainerUsePY, pColumns, pRows);
			mBugTRHash.put(pBugID, ttr);
			updateTRPos(ttr.getWidth(), ttr.getHeight());
		}
		return ttr.deepCopy();
	}
	
	// Advances the atlas write position, wrapping to a new row near the right edge
	private static void updateTRPos(int pTRWidth, int pTRHeight) {
		int width = 1024;
		int spaceWidth = 5;
		int spaceHeight = 10;
		
		// The row height is the tallest region seen so far, and it is never reset between rows.
		if (mBitmapContainerMaxHeight < pTRHeight) {
			mBitmapContainerMaxHeight = pTRHeight;
		} 
		// The new region has already been placed at the old position, so this only moves the spot
		// for the next one. For example, X=800 and width 150 give 1050 >= 1024, so Y grows by the
		// tallest height plus 10 and X returns to 0.
		if (mBitmapContainerUsePX + pTRWidth + 100 >= width) {
			mBitmapContainerUsePY += mBitmapContainerMaxHeight + spaceHeight;
			mBitmapContainerUsePX = 0;
		} else {
			mBitmapContainerUsePX += pTRWidth + spaceWidth;
		}
	}
}
