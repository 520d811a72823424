/*
 * Shows the map-selection screen: run() places thirteen map buttons on a background and builds two
 * popup panels, one for a chosen map (start, get coins, close) and one offering coin purchases
 * that unlock every map or remove ads. mapStatus decides whether a map is locked, short of coins,
 * open or cleared, using integer values stored through mGameActivity, and each building's tile
 * follows that status. Coin spending goes through AppConnect, with mWapStatus recording which
 * purchase is pending. The new balance and the purchase's effect are applied when AppConnect calls
 * getUpdatePoints, which then refreshes every building. Starting a battle either passes the map to
 * MRoom when an opposing camp is set, or runs PlayScene with the map and the camps.
 */
package com.uy.bugwar2.scene;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.module.MRoom;
import com.uy.bugwar2.net.ISocketCallback;
import com.uy.bugwar2.net.SocketCommand;
import com.uy.bugwar2.vo.Service;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.util.HashMap;
import java.util.Set;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class ChooseMapScene extends BugWarScene implements
		UpdatePointsNotifier {

	/**
	 * Map-info panel. It is attached to the scene only while open, and its buttons and the
	 * buildings check hasParent() on it to decide whether a touch counts.
	 */
	private Sprite mInfo;
	/**
	 * Id of the map whose info is shown; 0 until a building is chosen. It is the key into
	 * mInfoHash for detaching the previous picture and is the map passed on by doBattle.
	 */
	private int mShowMap = 0;

	/**
	 * Map id (1 to 13) to its building button, so updateStatus can refresh every tile after stored
	 * data changes.
	 */
	private HashMap<Integer, BuildingTiledSprite> mBuildingMenuHash;
	/**
	 * Lazily built info picture per map id, reused on later visits instead of making a new sprite.
	 */
	private HashMap<Integer, Sprite> mInfoHash;
	// ----------玩家阵营
	public int mMYCamp;
	// ----------对方阵营
	public int mOtherCamp;
	// ----------机器人阵营
	public int mTheComputerCamp;

	private SocketCommand mSocketCommand;

	private ChangeableText mMoneyText;
	private ChangeableText mMoneyText2;
	private ChangeableText mMoneyTipsText;
	private Sprite mOpenMapInfo;

	/**
	 * Set when the offer wall is opened, so the next showMap fetches the coin balance again.
	 */
	private Boolean mNeedRefreshWaps = false;
	/**
	 * Pending AppConnect action read by getUpdatePoints: 0 none, 1 remove ads, 2 unlock all maps,
	 * 3 open the next map and start the battle.
	 */
	private int mWapStatus = 0;
	/**
	 * Socket events from the shared SocketCommand: a send shows the loading indicator, a reply
	 * hides it and is dispatched, and a closed connection returns to StartScene.
	 */
	private ISocketCallback mSocketCallback = new ISocketCallback() {
		public void onServiceCallback(int pModuleID, int pMethodID, byte[] pBuff) {
			hideLoading();
			try {
				// Service.call decodes the payload for the given module and method with this scene
				// as context; a protobuf parse failure only shows a toast.
				Service.call(ChooseMapScene.this, pModuleID, pMethodID, pBuff);
			} catch (InvalidProtocolBufferException e) {
				showToast("解包服务器数据失败。");
			}
		}

		public void onStartSendData() {
			showLoading();
		}

		public void onReady() {
		}

		public void onEndSendData() {
		}

		public void onConnectSucc() {
		}

		public void onConnectFail() {
		}

		public void onClose() {
			runScene(StartScene.class);
		}
	};

	private MRoom mMRoom;

	public ChooseMapScene() {
		mMRoom = MRoom.getInstance(this);
		mBuildingMenuHash = new HashMap<Integer, ChooseMapScene.BuildingTiledSprite>();
		mInfoHash = new HashMap<Integer, Sprite>();
	}

	@Override
	protected void run(Bundle pBundle) {
		// Requests the coin balance as soon as the scene runs; the reply arrives in
		// getUpdatePoints, which stores it as DATA_MONEY.
		AppConnect.getInstance(mBugWarActivity).getPoints(this);
		mShowMap = 0;
		mMYCamp = pBundle.getInt("myCamp");
		mOtherCamp = pBundle.getInt("otherCamp");
		mTheComputerCamp = pBundle.getInt("computerCamp");

		// One 1024x1024 atlas holds the background at the origin, the two-tile building strip at x
		// 810 and the logo at y 490. Every region must be placed before loadTR uploads the atlas.
		BitmapTextureAtlas mapContainer = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR);
		TextureRegion background = createTR(mapContainer, "map/map.jpg", 0, 0);
		TiledTextureRegion building = createTTR(mapContainer,
				"map/map_building.png", 810, 0, 2, 1);
		TextureRegion logo = createTR(mapContainer, "logo.png", 0, 490);

		Music menuSound = creaateMusic("fc_menu.mp3");

		BitmapTextureAtlas fontContainer1 = new BitmapTextureAtlas(256, 32,
				TextureOptions.BILINEAR);
		Font font1 = new Font(fontContainer1, Typeface.create(Typeface.DEFAULT,
				Typeface.BOLD), 20, true, Color.YELLOW);

		BitmapTextureAtlas fontContainer = new BitmapTextureAtlas(1024, 64,
				TextureOptions.BILINEAR);
		Font font = new Font(fontContainer, Typeface.create(Typeface.DEFAULT,
				Typeface.BOLD), 14, true, Color.YELLOW);

		loadFont(font);
		loadFont(font1);
		loadTR(fontContainer);
		loadTR(fontContainer1);
		loadTR(mapContainer);

		Sprite logoSP = new Sprite(0, 0, logo);
		rightBottom(logoSP, -20, -65);
		attachChild(logoSP);

		// Each building's id is its map number, which also picks its info picture
		// "map/mi_<id>.png" in showMap.
		createBuildingMenu(menuSound, 1, 8, 265, building);
		createBuildingMenu(menuSound, 2, 88, 250, building);
		createBuildingMenu(menuSound, 3, 137, 178, building);
		createBuildingMenu(menuSound, 4, 186, 274, building);
		createBuildingMenu(menuSound, 5, 244, 136, building);
		createBuildingMenu(menuSound, 6, 297, 217, building);
		createBuildingMenu(menuSound, 7, 348, 145, building);
		createBuildingMenu(menuSound, 8, 402, 257, building);
		createBuildingMenu(menuSound, 9, 458, 184, building);
		createBuildingMenu(menuSound, 10, 525, 97, building);
		createBuildingMenu(menuSound, 11, 548, 226, building);
		createBuildingMenu(menuSound, 12, 639, 143, building);
		createBuildingMenu(menuSound, 13, 737, 121, building);

		SpriteBackground backgroundSP = new SpriteBackground(new Sprite(0, 0,
				background));
		this.setBackground(backgroundSP);

		// ---do connect
		mSocketCommand = mBugWarActivity.getSocketCommand();
		// The callback is installed on the activity's shared SocketCommand, so replies from then
		// on are routed to this scene.
		mSocketCommand.setCallback(mSocketCallback);
		mSocketCommand.setActivity(mBugWarActivity);

		BitmapTextureAtlas infoContainer = new BitmapTextureAtlas(1024, 512);
		final TextureRegion infoBG = createTR(infoContainer, "img_info.png", 0,
				0);
		TiledTextureRegion startBattle = createTTR(infoContainer,
				"btn_start_battle.png", 810, 0, 1, 2);
		TiledTextureRegion getMoney = createTTR(infoContainer,
				"btn_get_money.png", 810, 90, 1, 2);
		TextureRegion close = createTR(infoContainer, "btn_close.png", 810, 200);
		TiledTextureRegion openAllMap = createTTR(infoContainer,
				"btn_open_all_map.png", 810, 240, 1, 2);

		BitmapTextureAtlas openMapContainer = new BitmapTextureAtlas(1024, 512);
		TextureRegion openMapBG = createTR(openMapContainer, "img_open_map.png",
				0, 0);
		TiledTextureRegion unlock = createTTR(openMapContainer, "btn_unlock.png",
				0, 270, 1, 2);
		TiledTextureRegion noAD = createTTR(openMapContainer, "btn_no_ad.png",
				110, 270, 1, 2);
		TiledTextureRegion noADBig = createTTR(openMapContainer,
				"btn_big_no_ad.png", 210, 270, 1, 2);

		loadTR(infoContainer);
		loadTR(openMapContainer);

		// Centres the panel horizontally. For example, a 500-wide region on an 800-wide camera
		// lands at x 150, 20 pixels from the top.
		mInfo = new Sprite((getCameraWidth() - infoBG.getWidth()) / 2, 20,
				infoBG);
		// The open-map panel reuses the info background through a deep copy and ignores touches
		// while it is detached.
		mOpenMapInfo = new Sprite(
				(getCameraWidth() - infoBG.getWidth()) / 2, 20,
				infoBG.deepCopy()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!mOpenMapInfo.hasParent()) {
					return false;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		// Registered touch areas still receive events while their sprite is detached, which is why
		// each panel button first checks whether its panel is on screen.
		this.registerTouchArea(mOpenMapInfo);
		// Placeholder text; showOpenMap replaces it with the stored balance. The last argument is
		// the largest text length the field can hold.
		mMoneyText2 = new ChangeableText(30, 165, font, "现有金币：0000", 1024);
		mOpenMapInfo.attachChild(mMoneyText2);
		// Placeholder text; showMap rewrites it for the chosen map, or clears it once DATA_UNLOCK
		// is 1.
		mMoneyText = new ChangeableText(183, 315, font,
				"关卡需要金币：30  现有金币：0000", 1024);
		mMoneyTipsText = new ChangeableText(183, 335, font,
				"闯关太难？130金币就可以开启所有关卡。", 1024);

		// Pressing swaps to tile 1 and releasing restores tile 0 before acting. The same press
		// pattern is used by every tiled button below.
		final TiledSprite startBattleSP = new TiledSprite(305, 355, startBattle) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!mInfo.hasParent()) {
					return false;
				}
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(1);
					return true;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(0);
					onClickStartBattle();
					return true;
				default:
					break;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		mInfo.attachChild(startBattleSP);
		this.registerTouchArea(startBattleSP);

		final TiledSprite getMoneySP = new TiledSprite(140, 355, getMoney) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!mInfo.hasParent()) {
					return false;
				}
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(1);
					return true;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(0);
					onClickGetMoney();
					return true;
				default:
					break;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		this.registerTouchArea(getMoneySP);
		Sprite closeSP = new Sprite(430, 30, close) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!mInfo.hasParent()) {
					return false;
				}
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setScale(1.5f);
					return true;
				case TouchEvent.ACTION_UP:
					this.setScale(1f);
					closeMapInfo();
					return true;
				default:
					break;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		registerTouchArea(closeSP);

		// When POINTS_OFF reports true, the coin-related buttons and texts are never attached,
		// though they stay registered as touch areas.
		if (!OLControll.POINTS_OFF(getActivity())) {
			mInfo.attachChild(getMoneySP);
		}
		mInfo.attachChild(closeSP);
		if (!OLControll.POINTS_OFF(getActivity())) {
			mInfo.attachChild(mMoneyText);
			mInfo.attachChild(mMoneyTipsText);
		}

		// Both this button and the larger no-ad button below open the same purchase panel through
		// showOpenMap.
		TiledSprite openAllMapSP = new TiledSprite(550, 420, openAllMap) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(1);
					return true;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(0);
					showOpenMap();
					return true;
				default:
					break;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		registerTouchArea(openAllMapSP);
		if (!OLControll.POINTS_OFF(getActivity())) {
			attachChild(openAllMapSP);
		}

		TiledSprite noADBigSP = new TiledSprite(380, 420, noADBig) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(1);
					return true;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(0);
					showOpenMap();
					return true;
				default:
					break;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		this.registerTouchArea(noADBigSP);
		if (!OLControll.POINTS_OFF(getActivity())) {
			attachChild(noADBigSP);
		}

		final TiledSprite unlockSP = new TiledSprite(340, 75, unlock) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!mOpenMapInfo.hasParent()) {
					return false;
				}
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(1);
					return true;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(0);
					onClickUnlock();
					return true;
				default:
					break;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		if (!OLControll.POINTS_OFF(getActivity())) {
			mOpenMapInfo.attachChild(unlockSP);
		}
		registerTouchArea(unlockSP);

		final TiledSprite noADSP = new TiledSprite(340, 110, noAD) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!mOpenMapInfo.hasParent()) {
					return false;
				}
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(1);
					return true;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(0);
					onClickNoAd();
					return true;
				default:
					break;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		if (!OLControll.POINTS_OFF(getActivity())) {
			mOpenMapInfo.attachChild(noADSP);
		}
		registerTouchArea(noADSP);

		// A separate copy of the close region for the second panel's close button, because the
		// first copy is already used by the info panel's close button.
		Sprite closeOpenMapSP = new Sprite(430, 30, close.deepCopy()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!mOpenMapInfo.hasParent()) {
					return false;
				}
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setScale(1.5f);
					return true;
				case TouchEvent.ACTION_UP:
					this.setScale(1f);
					closeOpenAllMap();
					return true;
				default:
					break;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		mOpenMapInfo.attachChild(closeOpenMapSP);
		this.registerTouchArea(closeOpenMapSP);

		// A deep copy, since in this AndEngine version a tiled sprite's current tile is held in
		// its region; sharing the region with getMoneySP would make the two buttons show each
		// other's pressed state.
		TiledSprite getMoneySP2 = new TiledSprite(160, 180, getMoney.deepCopy()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!mOpenMapInfo.hasParent()) {
					return false;
				}
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(1);
					return true;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(0);
					onClickGetMoney();
					return true;
				default:
					break;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		this.registerTouchArea(getMoneySP2);
		if (!OLControll.POINTS_OFF(getActivity())) {
			mOpenMapInfo.attachChild(getMoneySP2);
		}

		// ----attach open map bg
		Sprite openMapBGSP = new Sprite(30, 15, openMapBG);
		mOpenMapInfo.attachChild(openMapBGSP);

		// A second balance request after the scene is fully built.
		AppConnect.getInstance(mBugWarActivity).getPoints(this);
	}

	/**
	 * Each building gets its own deep copy of the two-tile region, so its locked or open tile does
	 * not change the others. It is stored by map id, drawn on the scene and made touchable.
	 */
	private void createBuildingMenu(Music pMenuSound, int pMap, float pPX,
			float pPY, TiledTextureRegion pSource) {
		BuildingTiledSprite buildingMenu = new BuildingTiledSprite(pMenuSound,
				pMap, pPX, pPY, pSource.deepCopy());
		mBuildingMenuHash.put(pMap, buildingMenu);
		this.attachChild(buildingMenu);
		this.registerTouchArea(buildingMenu);
	}

	/**
	 * Map 1 is always open. Any other map counts as opened when DATA_MAP_OPENED<n> is nonzero, as
	 * written by the unlock-all purchase or the status-3 callback.
	 */
	private Boolean mapOpened(int pMap) {
		if (pMap == 1) {
			return true;
		}
		int opened = this.mGameActivity.getIntData("DATA_MAP_OPENED" + pMap, 0);
		if (opened != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取当前金币数量
	 * 
	 * @return int
	 */
	private int getMoney() {
		// Locally stored balance, 30 when nothing is saved yet, so a fresh install exactly covers
		// the 30-coin price from getNeedMoney.
		int money = this.mGameActivity.getIntData("DATA_MONEY", 30);
		return money;
	}

	/**
	 * Checks the locally stored balance against 100 before asking AppConnect to spend it.
	 * mWapStatus is cleared only in getUpdatePoints, so until that callback arrives further
	 * purchases and start-battle taps get a wait message.
	 */
	private void onClickNoAd() {
		if (mWapStatus != 0) {
			showToast("请稍候...");
			return;
		}
		int need = 100;
		if (getMoney() < need) {
			showToast("金币不足，需要：" + need);
			return;
		}
		mWapStatus = 1;
		AppConnect.getInstance(mGameActivity).spendPoints(need, this);
	}

	/**
	 * Same flow as onClickNoAd, but for 130 coins, and marks status 2 so the callback opens every
	 * map.
	 */
	private void onClickUnlock() {
		if (mWapStatus != 0) {
			showToast("请稍候...");
			return;
		}
		int need = 130;
		if (getMoney() < need) {
			showToast("金币不足，需要：" + need);
			return;
		}
		mWapStatus = 2;
		AppConnect.getInstance(mGameActivity).spendPoints(need, this);
	}

	/**
	 * A status-2 map (the next map, without enough coins) only shows the price while coins are
	 * enabled. With POINTS_OFF true it starts like any other map.
	 */
	private void onClickStartBattle() {
		if (mWapStatus != 0) {
			showToast("请稍后。");
			return;
		}
		if (mapStatus(mShowMap) == 2
				&& !OLControll.POINTS_OFF(getActivity())) {
			showToast("金币不足，开启该地图需要金币：" + getNeedMoney(mShowMap));
		} else {
			doBattle();
		}
	}

	/**
	 * Closes both panels before showing the AppConnect offer wall. The refresh flag makes the next
	 * showMap reload the balance that the offers may have raised.
	 */
	private void onClickGetMoney() {
		mNeedRefreshWaps = true;
		showToast("下载安装完毕点击“完成”即可获得大量金币。");
		closeMapInfo();
		closeOpenAllMap();
		AppConnect.getInstance(mGameActivity).showOffers(mGameActivity);
	}

	private void closeOpenAllMap() {
		if (this.mOpenMapInfo.hasParent()) {
			this.mOpenMapInfo.detachSelf();
		}
	}

	private void closeMapInfo() {
		if (this.mInfo.hasParent()) {
			this.mInfo.detachSelf();
		}
	}

	/**
	 * Refreshes the balance line from the stored DATA_MONEY each time the panel is opened, then
	 * attaches it only once.
	 */
	private void showOpenMap() {
		int current = this.mGameActivity.getIntData("DATA_MONEY");
		this.mMoneyText2.setText("当前拥有金币：" + current);
		if (!this.mOpenMapInfo.hasParent()) {
			this.attachChild(this.mOpenMapInfo);
		}
	}

	/**
	 * Map button whose tile shows whether its map can be played: tile 1 for locked, tile 0 for
	 * open or cleared.
	 */
	class BuildingTiledSprite extends TiledSprite {
		private int mMap;

		public BuildingTiledSprite(Music pMenuSound, int pMap, float pPosx,
				float pPosY, TiledTextureRegion pTextureRegion) {
			super(pPosx, pPosY, pTextureRegion);
			this.mMap = pMap;
			this.updateStatus();
		}

		/**
		 * Status 2 matches no case and keeps the current tile. Map 1 is forced to tile 0 whatever
		 * its status.
		 */
		public void updateStatus() {
			switch (mapStatus(mMap)) {
			case 0:
				this.setCurrentTileIndex(1);
				break;
			case 1:
				this.setCurrentTileIndex(0);
				break;
			case 3:
				this.setCurrentTileIndex(0);
				break;
			default:
				break;
			}
			if (this.mMap == 1) {
				this.setCurrentTileIndex(0);
			}
		}

		/**
		 * Buildings ignore touches while either panel is open, so a map cannot be picked behind a
		 * popup. Release on a locked map (status 0) only shows a toast; any other status opens the
		 * info panel.
		 */
		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY) {
			if (mOpenMapInfo.hasParent() || mInfo.hasParent()) {
				return false;
			}
			switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				this.setScale(1.5f);
				return true;
			case TouchEvent.ACTION_UP:
				this.setScale(1f);
				switch (mapStatus(mMap)) {
				case 0:
					showToast("请先通过前面关卡。");
					this.setCurrentTileIndex(1);
					break;
				default:
					showMap(mMap);
					this.setCurrentTileIndex(0);
				}
				if (this.mMap == 1) {
					showMap(mMap);
					this.setCurrentTileIndex(0);
				}
				return true;
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * 获取当前开启地图:return int 开启关卡
	 */
	private int getCurrentMap() {
		// Highest cleared map as stored, 0 when nothing is saved. mapStatus treats every map up to
		// it as cleared.
		int currenmap = this.mGameActivity.getIntData("DATA_CURRENT_MAP", 0);
		return currenmap;
	}

	/**
	 * Every map costs the same 30 coins; the id is not used.
	 */
	private int getNeedMoney(int pMap) {
		return 30;
	}

	/**
	 * 地图状态
	 * 
	 * @param pMap
	 *            地图号
	 * @return 0 需要先通过前面关卡 1 开启 2 金币不足 3 已打通
	 */
	private int mapStatus(int pMap) {
		// 该关卡已经打通：3
		if (getCurrentMap() >= pMap) {
			// The checks run in this order, so a cleared map reports 3 even after the full unlock,
			// and a stored DATA_UNLOCK of 1 opens every map not yet cleared.
			return 3;
		}
		// 游戏解锁：1
		if (this.mGameActivity.getIntData("DATA_UNLOCK", 0) == 1) {
			return 1;
		}
		// 关卡已开启：1
		if (this.mapOpened(pMap)) {
			return 1;
		}
		// 否则为需要金币的关卡提示金币不足或者小于该关卡提示需要通过前面关卡
		if (pMap == (getCurrentMap() + 1)) {
			// 金币不足:2
			if (this.getMoney() < this.getNeedMoney(pMap)) {
				return 2;
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Swaps the info panel's picture to the chosen map, attaches the panel if needed and writes
	 * the price and stored balance, or blank texts once everything is unlocked.
	 */
	private void showMap(int pMapID) {
		if (this.mNeedRefreshWaps) {
			// Fetches the balance again after a visit to the offer wall; getUpdatePoints clears
			// the flag and hides the loading indicator.
			getPoints();
		}
		// mShowMap still holds the previous map here, so its picture is detached before the new
		// one is added; on the first call, id 0 has no entry and nothing is detached.
		if (this.mInfoHash.get(this.mShowMap) != null) {
			this.mInfoHash.get(this.mShowMap).detachSelf();
		}
		this.mShowMap = pMapID;

		Sprite sp = this.mInfoHash.get(pMapID);
		if (sp == null) {
			// The region is looked up by its asset path, so "map/mi_<id>.png" must already be
			// loaded into the scene's texture table.
			TextureRegion mapBitmap = this.getTRHash("map/mi_" + pMapID
					+ ".png");
			sp = new Sprite(30, 15, mapBitmap);
			this.mInfoHash.put(pMapID, sp);
		}
		this.mInfo.attachChild(sp);

		if (!this.mInfo.hasParent()) {
			this.attachChild(this.mInfo);
		}
		int need = getNeedMoney(pMapID);
		int current = this.mGameActivity.getIntData("DATA_MONEY");

		// ---检测是否已经购买。
		if (this.mGameActivity.getIntData("DATA_UNLOCK", 0) == 1) {
			// Both lines are cleared for an unlocked game; otherwise only the price line is
			// rewritten and the tip line keeps its text.
			this.mMoneyText.setText("");
			this.mMoneyTipsText.setText("");
		} else {
			this.mMoneyText.setText("关卡需要金币：" + need + " 当前拥有金币：" + current);
		}
	}

	@Override
	protected void shutdown() {

	}

	/**
	 * 金币数量更新后的处理。
	 */
	@Override
	public void getUpdatePoints(String pCurrencyName, int pVal) {
		// AppConnect calls this after getPoints or spendPoints with the current balance, which
		// always replaces DATA_MONEY; the pending mWapStatus then decides what else the purchase
		// grants.
		this.mGameActivity.updateIntData("DATA_MONEY", pVal);
		if (mWapStatus == 1) {
			showToast("感谢您的支持，所有广告已经去除。");
			this.mGameActivity.updateIntData("DATA_NO_AD", 1);
			this.mGameActivity.removeAD();
		} else if (mWapStatus == 2) {
			showToast("感谢您的支持，所有关卡已经开启。");
			// Maps 1 to 12 get opened flags, and DATA_UNLOCK also lets mapStatus report map 13 as
			// open.
			this.mGameActivity.updateIntData("DATA_MAP_OPENED1", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED2", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED3", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED4", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED5", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED6", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED7", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED8", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED9", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED10", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED11", 1);
			this.mGameActivity.updateIntData("DATA_MAP_OPENED12", 1);
			this.mGameActivity.updateIntData("DATA_UNLOCK", 1);
		} else if (mWapStatus == 3) {
			// Reads the current map with a default of 1 here, so with nothing stored the flag for
			// map 2 is written, and then the battle for mShowMap starts.
			int currentMap = this.mGameActivity.getIntData("DATA_CURRENT_MAP",
					1);
			currentMap += 1;
			this.mGameActivity.updateIntData("DATA_MAP_OPENED" + currentMap, 1);
			doBattle();
		}
		// Redraws every building from the new stored values, then clears the pending action so
		// taps are accepted again.
		updateStatus();
		mWapStatus = 0;
		hideLoading();
		mNeedRefreshWaps = false;
	}

	// ---------------在这里发起区分是否为网络对战。
	private void doBattle() {

		// A nonzero opposing camp sends the map to MRoom; otherwise PlayScene is started locally
		// with the map and the three camps from the bundle given to run().
		if (mOtherCamp != 0) {
			mMRoom.start(mShowMap);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("map", this.mShowMap);
			bundle.putInt("myCamp", mMYCamp);
			bundle.putInt("otherCamp", mOtherCamp);
			bundle.putInt("computerCamp", mTheComputerCamp);
			runScene(PlayScene.class, bundle);
			closeMapInfo();
		}
	}

	private void updateStatus() {
		// Calls each building's own updateStatus so its tile matches the current mapStatus.
		Set<Integer> buildingMapList = this.mBuildingMenuHash.keySet();
		for (int buildingMapID : buildingMapList) {
			this.mBuildingMenuHash.get(buildingMapID).updateStatus();
		}
	}

	@Override
	public void getUpdatePointsFailed(String pError) {
		showToast("获取金币数量失败，请确认您使用宽带连接并打开了网络？");
	}

	@Override
	public void onResumeGame() {
		// Reloads the balance whenever the game resumes, for example after returning from the
		// offer wall.
		AppConnect.getInstance(mBugWarActivity).getPoints(this);
		super.onResumeGame();
	}

	private void getPoints() {
		// Shows the loading indicator until getUpdatePoints hides it.
		AppConnect.getInstance(mGameActivity).getPoints(this);
		showLoading();
	}

}
