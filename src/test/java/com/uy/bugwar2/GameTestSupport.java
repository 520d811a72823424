/*
 * Shared driver for the Robolectric tests. launch builds BugWarActivity and keeps its controller
 * and activity in fields the subclasses read, and the After hook tears down whatever was launched.
 * A tap is a down/up MotionEvent pair sent through the decor view; the shape and View overloads
 * aim at their target's centre. Game time passes by advancing the main Looper's clock, while
 * waitFor polls in real time for the app's other threads. find walks the scene graph by asset
 * path, and most helpers build on it.
 */
package com.uy.bugwar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.uy.bugwar2.scene.ChooseMapScene;
import com.uy.bugwar2.scene.GameScene;
import com.uy.bugwar2.scene.PlayScene;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Launches the game as Android would and plays it as a player: taps on the screen (camera
 * coordinates, the 800x480 camera fills the 800x480 test screen), the back key, and game time.
 */
public abstract class GameTestSupport {
	/**
	 * Both stay null until launch, and every helper that reads mActivity needs launch first.
	 */
	protected ActivityController<BugWarActivity> mController;
	protected BugWarActivity mActivity;

	protected BugWarActivity launch() {
		// setup takes the activity through create, start and resume and makes it visible.
		mController = Robolectric.buildActivity(BugWarActivity.class).setup();
		mActivity = mController.get();
		// Runs what startup posted, so the first scene is in place on return.
		idle();
		return mActivity;
	}

	@After
	public void closeActivity() {
		// A test that never launched leaves mController null, so nothing is torn down.
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	protected void idle() {
		// Runs the main Looper's messages that are due now, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets game time pass; the engine ticks on the main Looper. */
	protected void play(double pSeconds) {
		// For example, 3.5 s becomes 3500 ms, and every message falling due in that span runs. The
		// cast drops fractions of a millisecond.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (pSeconds * 1000)));
	}

	/** Waits in real time for the app's own threads, running what they post to the main thread. */
	protected void waitFor(String pWhat, BooleanSupplier pCondition) {
		// Real-time budget of 15 s. Each round sleeps 5 ms so the other threads can run, then
		// drains the main Looper so their posts take effect.
		long end = System.currentTimeMillis() + 15000;
		while (!pCondition.getAsBoolean()) {
			assertTrue("timed out waiting for " + pWhat, System.currentTimeMillis() < end);
			SystemClock.sleep(5);
			idle();
		}
	}

	protected GameScene scene() {
		// Read fresh on each call; a scene kept by a caller goes stale after a scene change.
		return mActivity.mCurrentScene;
	}

	protected void tap(float pX, float pY) {
		View decor = mActivity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// Both events carry the same down time, and the up comes 50 ms later. Window pixels equal
		// camera coordinates because the camera and the screen are both 800x480.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pX, pY, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pX, pY, 0);
		decor.dispatchTouchEvent(down);
		decor.dispatchTouchEvent(up);
		idle();
	}

	protected void tap(RectangularShape pShape) {
		// For example, a 100x40 shape whose scene position is 200,300 is tapped at 250,320.
		tap(pShape.getSceneX() + pShape.getWidth() / 2, pShape.getSceneY() + pShape.getHeight() / 2);
	}

	protected void tap(View pView) {
		int[] at = new int[2];
		// getLocationInWindow gives the view's top-left corner in the window pixels that
		// tap(float, float) takes.
		pView.getLocationInWindow(at);
		tap(at[0] + pView.getWidth() / 2f, at[1] + pView.getHeight() / 2f);
	}

	/** The 13 map buttons of the map choice, in order. */
	protected ArrayList<TiledSprite> maps() {
		assertSame(ChooseMapScene.class, scene().getClass());
		ArrayList<TiledSprite> maps = new ArrayList<TiledSprite>();
		for (int i = 0; i < scene().getChildCount(); i++) {
			Entity child = scene().getChild(i);
			// Searches only the scene's direct children, keeps child order, and picks map buttons
			// out by their shared asset.
			if (child instanceof TiledSprite && "map/map_building.png".equals(((TiledSprite) child).getTextureRegion().getAssetPath())) {
				maps.add((TiledSprite) child);
			}
		}
		// The count of 13 lets callers index map pMap at pMap - 1.
		assertEquals(13, maps.size());
		return maps;
	}

	protected ArrayList<TiledSprite> chooseMap() {
		tap(find("pk_computer.png"));
		return maps();
	}

	protected void openMap(int pMap) {
		tap(maps().get(pMap - 1));
		// The map's info panel counts as shown when the parent of its mi_ sprite is itself
		// attached.
		assertTrue(find("map/mi_" + pMap + ".png").getParent().hasParent());
	}

	protected void back() {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	protected void tapBuilding(PlayScene pScene, int pID) {
		Building building = pScene.mBuildingHash.get(pID);
		// Taps 30 px right of and below the building's position.
		tap(building.getX() + 30, building.getY() + 30);
	}

	/** The first sprite under pRoot showing the given asset, or null. */
	protected static Sprite find(Entity pRoot, String pAsset) {
		for (int i = 0; i < pRoot.getChildCount(); i++) {
			Entity child = pRoot.getChild(i);
			// Checks each child before searching inside it, so the first match in this
			// depth-first, child-order walk is returned.
			if (child instanceof Sprite && pAsset.equals(((Sprite) child).getTextureRegion().getAssetPath())) {
				return (Sprite) child;
			}
			Sprite found = find(child, pAsset);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected Sprite find(String pAsset) {
		return find(scene(), pAsset);
	}

	protected static String toast() {
		// The latest toast since the last ShadowToast.reset, or null if none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}
}
