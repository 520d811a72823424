/*
 * Plays against the computer on the map choice. startMap opens a map's panel and starts it. Each
 * test then moves game time on with play, taps buildings by id through tapBuilding, and checks
 * camps and counts in the PlayScene's building table. Progress is set by writing DATA_CURRENT_MAP
 * before the map choice opens, so later maps can be played without clearing earlier ones; for
 * example, 11 opens map 12.
 */
package com.uy.bugwar2;

import static org.junit.Assert.*;

import android.view.View;

import com.uy.bugwar2.scene.ChooseMapScene;
import com.uy.bugwar2.scene.PlayScene;
import com.uy.bugwar2.scene.StartScene;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J3 choosing a map, J4 playing it against the computer, J5 winning and losing, J11 back; points
 * are off (not zh-CN), so no coin buttons show and a map short of coins starts anyway.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest extends GameTestSupport {

	private PlayScene startMap(int pMap) {
		openMap(pMap);
		tap(find("btn_start_battle.png"));
		// The start goes straight to play, with no coin check.
		assertSame(PlayScene.class, scene().getClass());
		return (PlayScene) scene();
	}

	@Test
	public void clearingMap1SavesItAndOpensMap2() {
		launch();
		ArrayList<TiledSprite> maps = chooseMap();
		// At first map 1 is open (tile 0) and map 2 locked (tile 1).
		assertEquals(0, maps.get(0).getCurrentTileIndex());
		assertEquals(1, maps.get(1).getCurrentTileIndex());
		idle();
		int money = mActivity.getIntData("DATA_MONEY");
		PlayScene play = startMap(1);
		Building mine = play.mBuildingHash.get(1);
		Building computer = play.mBuildingHash.get(2);
		assertEquals(2, computer.mVO.mCamp);
		play(3.5);
		// Building 1 holds 33 after 3.5 s of game time.
		assertEquals(33, mine.mVO.mNum);
		// Own building first, then the target.
		tapBuilding(play, 1);
		tapBuilding(play, 2);
		play(3);
		assertTrue(mine.mVO.mNum < 33);
		assertTrue(find(play, "map/arrow.png").isVisible());
		// Forty more seconds are enough to take the computer's building and end the match.
		play(40);
		assertEquals(1, computer.mVO.mCamp);
		assertEquals(View.VISIBLE, mActivity.mWin.getVisibility());
		assertEquals(1, mActivity.getIntData("DATA_CURRENT_MAP"));
		// A win saves the map as passed and adds 2 coins.
		assertEquals(money + 2, mActivity.getIntData("DATA_MONEY"));
		back();
		assertEquals(View.GONE, mActivity.mWin.getVisibility());
		// After the win, map 2 is open and map 3 still locked.
		assertEquals(0, maps().get(1).getCurrentTileIndex());
		assertEquals(1, maps().get(2).getCurrentTileIndex());
	}

	@Test
	public void lockedMapRefusesAndAnOpenMapShowsItsPanel() {
		launch();
		chooseMap();
		// Index 2 is map 3, still locked.
		tap(maps().get(2));
		assertEquals("请先通过前面关卡。", toast());
		assertNull(find("map/mi_3.png"));
		openMap(1);
		// With points off, none of the coin buttons appear on the panel.
		assertNull(find("btn_get_money.png"));
		assertNull(find("btn_open_all_map.png"));
		assertNull(find("btn_big_no_ad.png"));
		Entity panel = find("map/mi_1.png").getParent();
		tap(find("btn_close.png"));
		assertFalse(panel.hasParent());
	}

	@Test
	public void targetWithNoPathThroughOwnBuildingsIsRefused() {
		launch();
		chooseMap();
		PlayScene play = startMap(1);
		tapBuilding(play, 1);
		// Building 1 cannot reach building 4 through buildings the player owns.
		tapBuilding(play, 4);
		assertEquals("无法像该目标输出虫子，请选择其他建筑。", toast());
	}

	@Test
	public void theComputerTakesAnIdlePlayersBuildingsAndTheLossPageShows() {
		launch();
		mActivity.updateIntData("DATA_CURRENT_MAP", 11);
		chooseMap();
		PlayScene play = startMap(12);
		// Up to 600 s of game time, stopping as soon as the loss page shows.
		for (int i = 0; i < 600 && mActivity.mLoss.getVisibility() != View.VISIBLE; i++) {
			play(1);
		}
		assertEquals(View.VISIBLE, mActivity.mLoss.getVisibility());
		assertNotEquals(1, play.mBuildingHash.get(1).mVO.mCamp);
		// A loss leaves the saved progress as it was.
		assertEquals(11, mActivity.getIntData("DATA_CURRENT_MAP"));
		// The first back closes the loss page onto the map choice; the second goes to the start
		// screen.
		back();
		assertEquals(View.GONE, mActivity.mLoss.getVisibility());
		maps();
		back();
		assertSame(StartScene.class, scene().getClass());
	}

	@Test
	public void arrowsPointAtTheTargetAndABuildingLostOnThePathEndsTheRoute() {
		launch();
		mActivity.updateIntData("DATA_CURRENT_MAP", 3);
		chooseMap();
		PlayScene play = startMap(4);
		tapBuilding(play, 2);
		tapBuilding(play, 1);
		// The arrow from building 2 toward building 1 turns to -90 degrees.
		assertEquals(-90, find(play, "map/arrow.png").getRotation(), 0.01);

		Building mine = play.mBuildingHash.get(2);
		Building middle = play.mBuildingHash.get(4);
		// Feeds the player's own bugs straight into the middle building until it changes camp.
		while (middle.mVO.mCamp != 1) {
			middle.enter(mine.mVO.mBug);
		}
		// the new camp's image stays under the count, the sign and the enter effect
		play(0.05);
		assertSame(middle.mBuilding, middle.getChild(0));
		tapBuilding(play, 2);
		tapBuilding(play, 6);
		// the computer takes the middle building, with one bug in it, before the bugs reach it
		while (middle.mVO.mCamp != 2) {
			// The computer's bugs from building 6 take the middle building back.
			middle.enter(play.mBuildingHash.get(6).mVO.mBug);
		}
		tapBuilding(play, 2);
		tapBuilding(play, 6);
		// The path to building 6 runs through the middle building, which is now the computer's, so
		// the route is refused.
		assertEquals("无法像该目标输出虫子，请选择其他建筑。", toast());
		// the first bug to arrive takes that one bug away and stops there
		for (int i = 0; i < 100 && middle.mVO.mCamp == 2; i++) {
			play(0.05);
		}
		assertEquals(0, middle.mVO.mCamp);
	}
}
