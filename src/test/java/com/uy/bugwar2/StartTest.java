/*
 * Checks the start screen and the activity's Android overlays. It covers the start scene's sprites
 * and turning light, the about and help pages, and the ad layer with its countdown skip button. It
 * also checks that pause stops game time and music and resume starts them again. Music state is
 * read from the activity's private mBGSound field by reflection.
 */
package com.uy.bugwar2;

import static org.junit.Assert.*;

import android.view.View;

import com.uy.bugwar2.scene.StartScene;

import java.lang.reflect.Field;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 start, J2 about and help pages, J13 the ad layer, J15 pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestSupport {

	private boolean musicPlaying() throws Exception {
		// The field must be declared on BugWarActivity itself.
		Field field = BugWarActivity.class.getDeclaredField("mBGSound");
		field.setAccessible(true);
		return ((Music) field.get(mActivity)).isPlaying();
	}

	@Test
	public void startShowsTheStartScreenWithMusic() throws Exception {
		launch();
		assertSame(StartScene.class, scene().getClass());
		assertEquals("start_bg.jpg", scene().getBackground().getSprite().getTextureRegion().getAssetPath());
		for (String button : new String[] { "pk_computer.png", "pk_player.png", "about.png", "help_menu.png", "logo.png" }) {
			assertNotNull(button, find(button));
		}
		Sprite light = find("light.png");
		play(1.5);
		// After 1.5 s of game time the light has turned to 90 degrees, give or take 5.
		assertEquals(90, light.getRotation(), 5);
		// Every overlay starts hidden.
		for (View layer : new View[] { mActivity.mLoading, mActivity.mAbout, mActivity.mHelp, mActivity.mWin, mActivity.mLoss,
				mActivity.mEditTextLayout, mActivity.mADLayerMask }) {
			assertEquals(View.GONE, layer.getVisibility());
		}
		assertTrue(musicPlaying());
	}

	@Test
	public void aboutAndHelpPagesCoverTheScreenUntilTapped() {
		launch();
		tap(find("about.png"));
		assertEquals(View.VISIBLE, mActivity.mAbout.getVisibility());
		// The centre of the 800x480 screen.
		tap(400, 240);
		assertEquals(View.GONE, mActivity.mAbout.getVisibility());
		tap(find("help_menu.png"));
		assertEquals(View.VISIBLE, mActivity.mHelp.getVisibility());
		tap(400, 240);
		assertEquals(View.GONE, mActivity.mHelp.getVisibility());
	}

	@Test
	public void adLayerCountsDownThenClosesOnSkip() {
		launch();
		// Shows the ad layer directly: the skip button starts disabled, counting down from 5.
		mActivity.createADWOAD();
		idle();
		assertEquals(View.VISIBLE, mActivity.mADLayerMask.getVisibility());
		assertFalse(mActivity.mSkipADButton.isEnabled());
		assertEquals("广告剩余时间：5", mActivity.mSkipADButton.getText().toString());
		// A tap on the disabled button leaves the layer up.
		tap(mActivity.mSkipADButton);
		assertEquals(View.VISIBLE, mActivity.mADLayerMask.getVisibility());
		// The countdown is waited out in real time with waitFor rather than in game time.
		waitFor("the skip button", () -> mActivity.mSkipADButton.isEnabled());
		assertEquals("点击此处关闭广告", mActivity.mSkipADButton.getText().toString());
		tap(mActivity.mSkipADButton);
		assertEquals(View.GONE, mActivity.mADLayerMask.getVisibility());
		mActivity.createADWOAD();
		idle();
		assertEquals(View.VISIBLE, mActivity.mADLayerMask.getVisibility());
		// Changing scene hides the ad layer too.
		mActivity.runScene(StartScene.class);
		idle();
		assertEquals(View.GONE, mActivity.mADLayerMask.getVisibility());
	}

	@Test
	public void pauseStopsGameTimeAndMusicUntilResumed() throws Exception {
		launch();
		Sprite light = find("light.png");
		mController.pause();
		float rotation = light.getRotation();
		play(1);
		// While paused the light's rotation does not change at all.
		assertEquals(rotation, light.getRotation(), 0);
		assertFalse(musicPlaying());
		mController.resume();
		play(1);
		// After resuming, the light turns by more than one degree in a second.
		assertNotEquals(rotation, light.getRotation(), 1);
		assertTrue(musicPlaying());
	}
}
