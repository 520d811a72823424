/*
 * Manages one map building: it draws a camp-specific sprite with a troop counter, a selection sign
 * and an arrival animation, raises its count on a repeating timer, and resolves each arriving bug
 * as a reinforcement or an attack. Textures are placed lazily into one shared static 1024x1024
 * atlas and cached by file path, so resetStatic must run before any init. init attaches the
 * building and starts its growth timer. enter updates the count and camp and reports captures and
 * attacks to the scene. Touches drive a two-tap choice of source and target through the scene's
 * mClickBuildingFrom field.
 */
package com.uy.bugwar2;

import android.graphics.Typeface;

import com.uy.bugwar2.module.MSync;
import com.uy.bugwar2.scene.PlayScene;
import com.uy.bugwar2.vo.VOBug;
import com.uy.bugwar2.vo.VOBuilding;

import java.util.HashMap;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class Building extends Entity implements Scene.ITouchArea {
	private PlayScene mScene;
	public VOBuilding mVO;
	public Sprite mBuilding;// 建筑物背景图
	private Entity mContainer;// 放建筑物的容器
	private ChangeableText mNumText;// 数量显示文本
	private AnimatedSprite mEnterEffect;// 部队加入后，显示的动画
	public BuildingSignSprite mBuildingSigh;

	/**
	 * Packing cursor for the shared atlas: the next free X and Y, plus the tallest region placed
	 * so far, which sets the row step.
	 */
	private static int mBitmapContainerUsePX = 0;
	private static int mBitmapContainerUsePY = 0;
	private static int mBitmapContainerMaxHeight = 0;
	public static BitmapTextureAtlas mBitmapContainer;
	public static BitmapTextureAtlas mFontContainer;
	/**
	 * Caches keyed by asset path, so each image takes atlas space once and later callers get deep
	 * copies.
	 */
	private static HashMap<String, TextureRegion> mTRHash;
	private static HashMap<String, TiledTextureRegion> mTTRHash;
	public static Font mFont;

	/**
	 * Rebuilds the atlas, font and caches and rewinds the cursor; createTR dereferences mTRHash,
	 * so this must run before the first init.
	 */
	public static void resetStatic() {
		mBitmapContainer = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR);
		mFontContainer = new BitmapTextureAtlas(256, 32,
				TextureOptions.BILINEAR);
		mFont = new Font(mFontContainer, Typeface.create(Typeface.DEFAULT,
				Typeface.BOLD), 14, true, android.graphics.Color.RED);
		mTRHash = new HashMap<String, TextureRegion>();
		mTTRHash = new HashMap<String, TiledTextureRegion>();
		mBitmapContainerUsePX = 0;
		mBitmapContainerUsePY = 0;
		mBitmapContainerMaxHeight = 0;
		mBitmapContainer.setLoadedToHardware(true);
		mBitmapContainer.clearTextureAtlasSources();
	}

	public Building() {
		super(0, 0);
	}

	/**
	 * The growth timer repeats every mBornSpeed minus MSync.mDelay seconds; for example, 2 minus
	 * 0.5 gives one new bug every 1.5 s.
	 */
	public void init(PlayScene pScene, Entity pContainer, VOBuilding pVO) {
		// parent
		mVO = pVO;
		mScene = pScene;
		// background
		mContainer = pContainer;
		mContainer.attachChild(this);
		mBuilding = new Sprite(0, 0, getBuildingTR(mVO.mCamp, mVO.mType));
		attachChild(mBuilding);
		setPosition(mVO.mPX, mVO.mPY);
		// num
		Sprite numSP = new Sprite(mBuilding.getWidth(), -10,
				getNumTR());
		attachChild(numSP);
		mNumText = new ChangeableText(0, 0, mFont,
				String.valueOf(mVO.mNum), 30);
		numSP.attachChild(mNumText);
		updateNumTextPos();
		// sign
		mBuildingSigh = new BuildingSignSprite(15, -30, createTTR(
				"map/building_sign.png", 3, 1));
		attachChild(mBuildingSigh);
		// Own-camp buildings show sign tile 1; other buildings hide the sign.
		if (mVO.mCamp == mScene.mMYCamp) {
			mBuildingSigh.setCurrentTileIndex(1);
			mBuildingSigh.reset();
		} else {
			mBuildingSigh.setVisible(false);
		}
		// effect
		mEnterEffect = new AnimatedSprite(-20, 35, createTTR(
				"map/enter_effect.png", 7, 1));
		this.attachChild(mEnterEffect);
		mEnterEffect.setVisible(false);
		// init bug increate
		mScene.registerUpdateHandler(new TimerHandler(mVO.mBug.mBornSpeed
				- MSync.mDelay, true, mIncreateTimer));
	}

	private TextureRegion getBuildingTR(int pCamp, int pType) {
		String file = "map/building_" + pCamp + "_" + pType + ".png";
		return createTR(file);
	}

	private TextureRegion getNumTR() {
		String file = "map/num.png";
		return createTR(file);
	}

	/**
	 * On a cache miss the image is placed at the current cursor before the cursor advances, so the
	 * next image lands after it.
	 */
	private TextureRegion createTR(String pFile) {
		TextureRegion tr = mTRHash.get(pFile);
		if (tr == null) {
			tr = mScene.createTR(mBitmapContainer, pFile, mBitmapContainerUsePX,
					mBitmapContainerUsePY);
			mTRHash.put(pFile, tr);
			updateTRPos(tr.getWidth(), tr.getHeight());
		}
		return tr.deepCopy();
	}

	private TiledTextureRegion createTTR(String pFile, int pColumns, int pRows) {
		TiledTextureRegion tr = mTTRHash.get(pFile);
		if (tr == null) {
			tr = mScene.createTTR(mBitmapContainer, pFile, mBitmapContainerUsePX,
					mBitmapContainerUsePY, pColumns, pRows);
			mTTRHash.put(pFile, tr);
			updateTRPos(tr.getWidth(), tr.getHeight());
		}
		return tr.deepCopy();
	}

	/**
	 * Centres the label in the badge: a 40 px badge with 16 px text gives x = 12. It is rerun
	 * after each count change because the text width changes with the number of digits.
	 */
	private void updateNumTextPos() {
		mNumText.setPosition(
				(mTRHash.get("map/num.png").getWidth() - mNumText.getWidth()) / 2,
				5);
	}

	/**
	 * The region has already been placed at the old cursor. Example: X 800 plus width 150 plus the
	 * 100 px margin is 1050, which is at least 1024, so the next region wraps to X 0 and Y grows
	 * by the tallest height plus 10; otherwise X moves on by the width plus a 5 px gap.
	 */
	private static void updateTRPos(int pTRWidth, int pTRHeight) {
		if (mBitmapContainerMaxHeight < pTRHeight) {
			mBitmapContainerMaxHeight = pTRHeight;
		}
		if (mBitmapContainerUsePX + pTRWidth + 100 >= 1024) {
			mBitmapContainerUsePY += mBitmapContainerMaxHeight + 10;
			mBitmapContainerUsePX = 0;
		} else {
			mBitmapContainerUsePX += pTRWidth + 5;
		}
	}

	ITimerCallback mIncreateTimer = new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			increate();
		}
	};

	/**
	 * Natural growth adds one of the building's own bugs, with no effect, only while the count is
	 * below 60.
	 */
	public void increate() {
		if (mVO.mNum < 60) {
			enter(mVO.mBug, false);
		}
	}

	public void enter(VOBug pVOBug) {
		enter(pVOBug, true);
	}

	/**
	 * Friendly arrivals add one and hostile ones subtract one. Example: an enemy bug at a building
	 * holding 1 drops it to 0, so the building turns neutral (camp 0, new VOBug), changeCamp
	 * fires, and then the attack is reported.
	 */
	public void enter(VOBug pVOBug, Boolean pShowEnterEffect) {
		int changeNum = 1;
		int oldCamp = mVO.mCamp;
		int newNum;
		// An empty building is taken by any arrival, and changeCamp runs even when the camp stays
		// the same.
		if (mVO.mNum == 0) {
			// 第一个进入的虫
			mVO.mCamp = pVOBug.mCamp;
			mVO.mBug = pVOBug;
			changeCamp(oldCamp, pVOBug.mCamp);
			newNum = 1;
		} else {
			// 连续进入的虫的处理
			if (pVOBug.mCamp != mVO.mCamp) {
				// 现有的敌人
				changeNum = -1;
			}
			newNum = changeNum + mVO.mNum;
			if (newNum == 0) {
				mVO.mCamp = 0;
				mVO.mBug = new VOBug();
				changeCamp(oldCamp, 0);
			}
		}
		// Keeps the count at zero or above.
		if (newNum < 0) {
			newNum = 0;
		}
		setNum(newNum);
		updateNumTextPos();
		// effect
		if (pShowEnterEffect) {
			showEnterEffect();
		}
		// atack
		if (changeNum < 0) {
			mScene.buildingAttacking(oldCamp, pVOBug.mCamp, this);
		}
	}

	/**
	 * Unlike enter, this does no camp check and no clamp, and it does not re-centre the label.
	 */
	public void decreateOne() {
		setNum(mVO.mNum - 1);
	}

	public void changeCamp(int pOldCamp, int pNewCamp) {
		// Reads mVO.mCamp, not pNewCamp, so the camp must be stored before calling. The new sprite
		// is attached before the old one is removed, and sorted under the count, sign and effect.
		TextureRegion tr = getBuildingTR(mVO.mCamp, mVO.mType);
		Sprite sp = new Sprite(0, 0, tr);
		sp.setZIndex(-1);
		this.attachChild(sp);
		this.sortChildren();
		mScene.removeEntity(mBuilding);
		mBuilding = sp;

		mScene.buildingCampChanged(pOldCamp, pNewCamp, this);
		// The sign is hidden on every camp change, including a change to the player's camp.
		mBuildingSigh.setVisible(false);
	}

	/**
	 * The hit box uses the building's position and the unscaled size of its current sprite, with
	 * inclusive edges: at (100,200) a 64x48 sprite accepts x 100 to 164 and y 200 to 248.
	 */
	@Override
	public boolean contains(float pX, float pY) {
		float minX = this.getX();
		float maxX = minX + mBuilding.getWidth();
		float minY = this.getY();
		float maxY = minY + mBuilding.getHeight();
		return pX >= minX && pX <= maxX && pY >= minY && pY <= maxY;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// On ACTION_DOWN the sprite grows 1.5x about its centre; UP and MOVE restore it; any other
		// action goes unhandled.
		boolean handle = true;
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			mBuilding.setScaleCenter(mBuilding.getWidth() / 2,
					mBuilding.getHeight() / 2);
			mBuilding.setScale(1.5f);
			// With nothing selected, a tap on an enemy or neutral building only scales it.
			if (mScene.mClickBuildingFrom == null) {
				// 点击本方地方，选择目标
				if (mScene.mMYCamp == mVO.mCamp) {
					mBuildingSigh.setCurrentTileIndex(2);
					mBuildingSigh.setVisible(true);
					mScene.mClickBuildingFrom = this;
				}
			} else if (mScene.mClickBuildingFrom == this) {
				// 取消目标
				mBuildingSigh.setVisible(false);
				mScene.mClickBuildingFrom = null;
			} else {
				// 选择目标的点击
				Boolean sendBugResult = mScene.sendBug(
						mScene.mClickBuildingFrom, this);
				if (!sendBugResult) {
					mScene.showToast("无法像该目标输出虫子，请选择其他建筑。");
				} else {
					// 指示标志处理
					mScene.mClickBuildingFrom.mBuildingSigh
							.setCurrentTileIndex(2);// 原建筑设为建筑目标
					int tiledIndex = 2;
					if (mScene.mMYCamp != mVO.mCamp) {
						// 目的地是他方
						tiledIndex = 0;
					}
					mBuildingSigh.setVisible(true);
					mBuildingSigh.setCurrentTileIndex(tiledIndex);// 目标建筑显示标志
					// Resetting both sign timers hides the source and target signs one second
					// later.
					mBuildingSigh.mTimerHandler.reset();
					mScene.mClickBuildingFrom.mBuildingSigh.mTimerHandler
							.reset();
					mScene.mClickBuildingFrom = null;
				}
			}
			break;
		case TouchEvent.ACTION_UP:
		case TouchEvent.ACTION_MOVE:
			mBuilding.setScale(1);
			break;
		default:
			handle = false;
			break;
		}
		return handle;
	}

	/**
	 * Writes the count to the VO and the label; callers re-centre the label themselves.
	 */
	public void setNum(int pNum) {
		mVO.mNum = pNum;
		mNumText.setText("" + pNum);
	}

	/**
	 * The visibility check stops repeat arrivals from restarting the 7-frame, 50 ms-per-frame
	 * animation, which keeps running until hideEnterEffect.
	 */
	private void showEnterEffect() {
		if (!mEnterEffect.isVisible()) {
			mEnterEffect.setVisible(true);
			mEnterEffect.animate(50);
		}
	}

	public void hideEnterEffect() {
		mEnterEffect.setVisible(false);
		mEnterEffect.stopAnimation();
	}

	class BuildingSignSprite extends TiledSprite {
		public TimerHandler mTimerHandler;

		public BuildingSignSprite(float pX, float pY,
				TiledTextureRegion pTextureRegion) {
			super(pX, pY, pTextureRegion);
			// hides the sign one second after the timer is reset
			HideEntityTimerCallback callback = new HideEntityTimerCallback(this);
			mTimerHandler = new TimerHandler(1f, false, callback);
			// Starting the timer in the triggered state keeps it idle, so the sign is not hidden
			// one second after creation; only a reset arms it.
			mTimerHandler.setTimerCallbackTriggered(true);
			this.registerUpdateHandler(mTimerHandler);
		}

		/**
		 * Hides whichever entity it was given when its timer fires.
		 */
		class HideEntityTimerCallback implements ITimerCallback {
			private Entity mEntity;

			public HideEntityTimerCallback(Entity pEntity) {
				mEntity = pEntity;
			}

			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				mEntity.setVisible(false);
			}
		}
	}
}
