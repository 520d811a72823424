/*
 * Checks the coin features with the locale set to zh-CN, writing the app's online config straight
 * into shared preferences before each check. The first test runs several config values through the
 * two OLControll switches and reads them back. The second sets a config that turns points on,
 * launches the game and meets each refusal while the balance is short. It then tops the balance up
 * through AppConnect, pauses and resumes the activity before reading the stored total, and buys
 * unlocking all maps and removing ads in turn.
 */
package com.uy.bugwar2;

import static org.junit.Assert.*;

import android.content.Context;

import com.uy.bugwar2.scene.ChooseMapScene;
import com.uy.bugwar2.scene.OLControll;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.util.Locale;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J6 coins with points on (zh-CN and an online config that enables them), J16 the online switches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+zh-rCN")
public class CoinsTest extends GameTestSupport {

	/** The online config for the manifest's channel, "versionCode=points=push". */
	private static void onlineConfig(String pValue) {
		// Stores pValue under the key "bugwar2" and commits it synchronously, so the next
		// OLControll call reads it. Each call replaces the previous value.
		RuntimeEnvironment.getApplication().getSharedPreferences("mobclick_online_config", Context.MODE_PRIVATE).edit()
				.putString("bugwar2", pValue).commit();
	}

	@Test
	public void onlineSwitchesFollowTheConfigForThisVersion() {
		Context context = RuntimeEnvironment.getApplication();
		// An empty config, and the non-numeric "gx" below, leave the switches off: POINTS_OFF and
		// PUSH_OFF both report true.
		onlineConfig("");
		assertTrue(OLControll.POINTS_OFF(context));
		assertTrue(OLControll.PUSH_OFF(context));
		onlineConfig("gx");
		assertTrue(OLControll.POINTS_OFF(context));
		// The second field decides points and the third decides push, so 1=0=1 gives points off
		// and push on, and 1=1=0 gives the reverse.
		onlineConfig("1=0=1");
		assertTrue(OLControll.POINTS_OFF(context));
		assertFalse(OLControll.PUSH_OFF(context));
		onlineConfig("1=1=0");
		assertFalse(OLControll.POINTS_OFF(context));
		assertTrue(OLControll.PUSH_OFF(context));
		// A first field of 2 leaves both switches on even though both later fields are 0, unlike
		// the 1= cases above.
		onlineConfig("2=0=0");
		assertFalse(OLControll.POINTS_OFF(context));
		assertFalse(OLControll.PUSH_OFF(context));
		// Outside zh-CN points read as off under the same config. The saved locale is restored so
		// the rest of the run keeps zh-CN.
		Locale zhCN = Locale.getDefault();
		Locale.setDefault(Locale.US);
		assertTrue(OLControll.POINTS_OFF(context));
		Locale.setDefault(zhCN);
	}

	@Test
	public void purchasesNeedCoinsAndApplyOncePaid() {
		// Turns points on for the launch that follows, so the coin buttons appear on the map
		// choice.
		onlineConfig("1=1=1");
		launch();
		// Counts map 1 as passed, so map 2 is open and its start can only be refused for coins.
		mActivity.updateIntData("DATA_CURRENT_MAP", 1);
		chooseMap();
		idle();
		int balance = mActivity.getIntData("DATA_MONEY");
		// The refusals below need fewer coins than map 2's price of 30.
		assertTrue(balance < 30);
		openMap(2);
		tap(find("btn_start_battle.png"));
		assertEquals("金币不足，开启该地图需要金币：30", toast());
		tap(find("btn_close.png"));

		tap(find("btn_open_all_map.png"));
		Entity panel = find("btn_unlock.png").getParent();
		assertTrue(panel.hasParent());
		assertEquals("当前拥有金币：" + balance, ((Text) panel.getChild(0)).getText());
		tap(find("btn_no_ad.png"));
		assertEquals("金币不足，需要：100", toast());
		tap(find("btn_unlock.png"));
		assertEquals("金币不足，需要：130", toast());

		// Awards exactly enough for both purchases, 130 for unlocking plus 100 for no ads. For
		// example, a balance of 12 is given 218 to reach 230.
		AppConnect.getInstance(mActivity).awardPoints(230 - balance, new UpdatePointsNotifier() {
			public void getUpdatePoints(String pCurrencyName, int pPoints) {
			}

			public void getUpdatePointsFailed(String pError) {
			}
		});
		// The awarded points show up in DATA_MONEY only after this pause, resume and idle.
		mController.pause().resume();
		idle();
		assertEquals(230, mActivity.getIntData("DATA_MONEY"));
		tap(find("btn_unlock.png"));
		idle();
		assertEquals("感谢您的支持，所有关卡已经开启。", toast());
		assertEquals(1, mActivity.getIntData("DATA_UNLOCK"));
		// Once all maps are unlocked, every map button shows tile 0, the tile an open map shows.
		for (TiledSprite map : maps()) {
			assertEquals(0, map.getCurrentTileIndex());
		}
		tap(find("btn_no_ad.png"));
		idle();
		assertEquals(1, mActivity.getIntData("DATA_NO_AD"));
		// 230 - 130 - 100 leaves exactly 0.
		assertEquals(0, mActivity.getIntData("DATA_MONEY"));

		tap(find("btn_get_money.png"));
		assertEquals("下载安装完毕点击“完成”即可获得大量金币。", toast());
		assertFalse(panel.hasParent());
		assertSame(ChooseMapScene.class, scene().getClass());
	}
}
