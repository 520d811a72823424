/*
 * Abstract scene base that wraps a host activity. start shows a loading indicator, calls the
 * subclass's run and then hides it; stop calls the subclass's shutdown, then finalize and a GC
 * request. Most helpers forward to mGameActivity, so setGameActivity must be called before start
 * or any helper. It also places shapes relative to the camera size and caches texture regions by
 * file path, loading each atlas once and returning copies.
 */
package com.uy.bugwar2.scene;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.uy.bugwar2.GameActivity;

import java.util.HashMap;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public abstract class GameScene extends Scene {

	/**
	 * Null until setGameActivity runs, and every forwarding method dereferences it.
	 */
	public GameActivity mGameActivity;

	/**
	 * Posted through runOnUiThread so the activity's loading views change on the UI thread; one
	 * instance of each runnable is reused on every call.
	 */
	Runnable mShowLoadingRunnable = new Runnable() {
		@Override
		public void run() {
			mGameActivity.showLoading();
		};
	};

	Runnable mHideLoadingRunnable = new Runnable() {
		@Override
		public void run() {
			mGameActivity.hideLoading();
		};
	};

	/**
	 * A single shared instance; showToast overwrites its text each time before posting it.
	 */
	private ToastRunnable mToastRunnable = new ToastRunnable();

	/**
	 * Caches keyed only by file path: the first region made for a path is kept, so later calls for
	 * that path with another atlas size or grid get the cached region.
	 */
	private HashMap<String, TiledTextureRegion> mTTRHash = new HashMap<String, TiledTextureRegion>();
	private HashMap<String, TextureRegion> mTRHash = new HashMap<String, TextureRegion>();

	/**
	 * Show and hide are both queued on the UI thread in call order; if run throws, hideLoading is
	 * not reached.
	 */
	public final void start(Bundle pBundle) {
		showLoading();
		run(pBundle);
		hideLoading();
	}

	/**
	 * shutdown runs outside the try, so its exceptions propagate; any Throwable from finalize or
	 * gc is printed and swallowed.
	 */
	public final void stop() {
		shutdown();
		try {
			this.finalize();
			System.gc();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected RelativeLayout getTopLayer() {
		return mGameActivity.getTopLayer();
	}

	public void setGameActivity(GameActivity pGameActivity) {
		mGameActivity = pGameActivity;
	}

	protected void showLoading() {
		mGameActivity.runOnUiThread(mShowLoadingRunnable);
	}

	protected void hideLoading() {
		mGameActivity.runOnUiThread(mHideLoadingRunnable);
	}

	public TextureRegion createTR(BitmapTextureAtlas pContainer, String pFilePath,
			int pPX, int pPY) {
		return mGameActivity.createTR(pContainer, pFilePath, pPX, pPY);
	}

	public TiledTextureRegion createTTR(BitmapTextureAtlas pContainer,
			String pFilePath, int pPX, int pPY, int pColumns, int pRows) {
		return mGameActivity.createTTR(pContainer, pFilePath, pPX, pPY,
				pColumns, pRows);
	}

	public Music creaateMusic(String pFilepPath) {
		return mGameActivity.createMusic(pFilepPath);
	}

	public Sound creaateSound(String pFilepPath) {
		return mGameActivity.createSound(pFilepPath);
	}

	public void loadTR(BitmapTextureAtlas pTexture) {
		mGameActivity.loadTR(pTexture);
	}

	public void loadFont(Font pFont) {
		mGameActivity.loadFont(pFont);
	}

	protected int getCameraWidth() {
		return mGameActivity.getCameraWidth();
	}

	protected int getCameraHeight() {
		return mGameActivity.getCameraHeight();
	}

	/*************************************************************************
	 * position
	 *************************************************************************/

	protected void center(RectangularShape pShape) {
		// Example: camera 800 wide and shape 200 wide gives x = (800 - 200) / 2 = 300.
		float centerX = (getCameraWidth() - pShape.getWidth()) / 2;
		float centerY = (getCameraHeight() - pShape.getHeight()) / 2;
		pShape.setPosition(centerX, centerY);
	}

	/**
	 * Centers by the region's full width, before any sprite scaling.
	 */
	protected float getCenterX(TextureRegion pTexture) {
		return (getCameraWidth() - pTexture.getWidth()) / 2;
	}

	protected float getCenterY(TextureRegion pTexture) {
		return (getCameraHeight() - pTexture.getHeight()) / 2;
	}

	/**
	 * Uses one tile's width, not the whole strip: a 4-column region 256 wide centers a 64-wide
	 * tile, so on an 800 camera x = 368.
	 */
	protected float getCenterX(TiledTextureRegion pTiledTTexture) {
		return (getCameraWidth() - pTiledTTexture.getTileWidth()) / 2;
	}

	protected float getCenterY(TiledTextureRegion pTiledTTexture) {
		return (getCameraHeight() - pTiledTTexture.getTileHeight()) / 2;
	}

	protected float getCenterX(Sprite pSprite) {
		return (getCameraWidth() - pSprite.getWidth()) / 2;
	}

	protected float getCenterY(Sprite pSprite) {
		return (getCameraHeight() - pSprite.getHeight()) / 2;
	}

	/**
	 * pFixPX is added to the right-aligned x, so a negative value pulls the shape in from the
	 * edge: camera 800, width 100, fix -10 gives x = 690. y is just pFixPY from the top.
	 */
	protected void rightTop(RectangularShape pShape, float pFixPX, float pFixPY) {
		float PX = getCameraWidth() - pShape.getWidth() + pFixPX;
		float PY = pFixPY;
		pShape.setPosition(PX, PY);
	}

	protected void rightBottom(RectangularShape pShape, float pFixPX,
			float pFixPY) {
		// Same offset rule on both axes: camera 800x480, shape 100x50, fixes -10 and -5 give (690,
		// 425).
		float PX = getCameraWidth() - pShape.getWidth() + pFixPX;
		float PY = getCameraHeight() - pShape.getHeight() + pFixPY;
		pShape.setPosition(PX, PY);
	}

	protected void hCenter(RectangularShape pShape, float pPY) {
		// x is centered as in center(); y is taken as given.
		float centerX = (getCameraWidth() - pShape.getWidth()) / 2;
		pShape.setPosition(centerX, pPY);
	}

	/**************************************************************************************
	 * tools
	 * **************************************************************************
	 * **********************
	 */

	protected void setScene(GameScene pScene) {
		mGameActivity.setScene(pScene);
	}

	public void removeEntity(Entity pEntity) {
		// Detaching is queued with postRunnable, so it happens at the scene's next update instead
		// of inside the caller.
		postRunnable(new RemoveEntityRunnable(pEntity));
	}

	public void showToast(String pText) {
		mToastRunnable.mToastText = pText;
		mGameActivity.runOnUiThread(mToastRunnable);
	}

	/**
	 * Empty hooks that subclasses override; the base does nothing on return, pause or resume.
	 */
	public void onReturnClick() {

	}

	public void onPauseGame() {

	}

	public void onResumeGame() {

	}

	/**************************************************************************************
	 * base
	 * **************************************************************************
	 * **********************
	 */

	protected abstract void run(Bundle pBundle);

	/**
	 * Called by stop before finalize and gc, so subclasses release their resources here.
	 */
	protected abstract void shutdown();

	/**************************************************************************************
	 * sub class
	 * **************************************************************************
	 * **********************
	 */

	class RemoveEntityRunnable implements Runnable {

		private Entity mEntity;

		public RemoveEntityRunnable(Entity pEntity) {
			mEntity = pEntity;
		}

		@Override
		public void run() {
			mEntity.detachSelf();
		}
	}

	class ToastRunnable implements Runnable {

		/**
		 * Starts empty and is replaced by each showToast call.
		 */
		public String mToastText = "";

		@Override
		public void run() {
			// raw duration value 2 is passed through as is
			Toast.makeText(mGameActivity, mToastText, 2).show();
		}

	}

	/**************************************************************************************
	 * tools
	 * **************************************************************************
	 * **********************
	 */

	public TiledTextureRegion getTTRHash(String pFile, int pColumns, int pRows) {
		// Defaults the atlas to 1024x512, so the image must fit that size.
		return getTTRHash(pFile, 1024, 512, pColumns, pRows);
	}

	/**
	 * On a cache miss it builds a new atlas of the given size, places the tiled region at its
	 * origin, caches the region and then loads the atlas; a hit skips all of this.
	 */
	public TiledTextureRegion getTTRHash(String pFile, int pContainerWidth, int pContainerHeight, int pColumns, int pRows) {
		TiledTextureRegion ttr = mTTRHash.get(pFile);
		if (ttr == null) {
			BitmapTextureAtlas container = new BitmapTextureAtlas(pContainerWidth, pContainerHeight);
			ttr = createTTR(container, pFile, 0, 0, pColumns, pRows);
			mTTRHash.put(pFile, ttr);
			loadTR(container);
		}
		// Each caller gets its own copy, so changing it leaves the cached region untouched.
		return ttr.deepCopy();
	}

	public TextureRegion getTRHash(String pFile) {
		return getTRHash(pFile, 1024, 512);
	}

	/**
	 * Same caching scheme as getTTRHash, for a single non-tiled region.
	 */
	public TextureRegion getTRHash(String pFile, int pContainerWidth, int pContainerHeight) {
		TextureRegion tr = mTRHash.get(pFile);
		if (tr == null) {
			BitmapTextureAtlas container = new BitmapTextureAtlas(pContainerWidth, pContainerHeight);
			tr = createTR(container, pFile, 0, 0);
			mTRHash.put(pFile, tr);
			loadTR(container);
		}
		return tr.deepCopy();
	}
}
