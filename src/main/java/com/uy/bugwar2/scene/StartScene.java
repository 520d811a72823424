/*
 * Builds the start menu and starts the online connection when it is needed. One texture atlas
 * supplies a background, a rotating light that loops, a logo and four two-tile buttons. Each
 * button acts when the finger is lifted. The computer button opens map selection with camp
 * numbers, and the about and help buttons hand off to the activity. The player button opens the
 * human match if the socket is already connected; otherwise it sets up a fresh socket command
 * whose callback connects in onReady, logs in through mMAuth on success, and passes each server
 * reply to Service.call with this scene.
 */
package com.uy.bugwar2.scene;

import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.module.MAuth;
import com.uy.bugwar2.net.ISocketCallback;
import com.uy.bugwar2.net.SocketCommand;
import com.uy.bugwar2.vo.Service;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class StartScene extends BugWarScene {
	/**
	 * Auth module bound to this scene when the scene is constructed; in the shown code only
	 * onConnectSucc uses it.
	 */
	private MAuth mMAuth = MAuth.getInstance(this);

	/**
	 * Assigned on the player button's unconnected path just before mSocketCallback is set on it,
	 * so the callback's onReady finds it non-null.
	 */
	private SocketCommand mSocketCommand;

	@Override
	protected void run(Bundle pBundle) {
		this.getActivity().mNeedShowAD = false;
		this.mGameActivity.removeAD();

		// All seven images share this one 1024x1024 atlas, so each offset below must keep its
		// region inside the atlas and clear of the others, e.g. the bottom row sits at y 784 with
		// x 0, 210, 430 and 660.
		BitmapTextureAtlas tPicBuffer = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR);
		TextureRegion tBGTR = createTR(tPicBuffer, "start_bg.jpg", 0, 0);
		TextureRegion tLightTR = createTR(tPicBuffer, "light.png", 0, 482);
		TiledTextureRegion tPKAllTTR = createTTR(tPicBuffer, "pk_computer.png",
				0, 784, 1, 2);
		TiledTextureRegion tPKSInglePlayerTTR = createTTR(tPicBuffer,
				"pk_player.png", 210, 784, 1, 2);
		TextureRegion tLogoTR = createTR(tPicBuffer, "logo.png", 430, 784);
		TiledTextureRegion tAboutTTR = createTTR(tPicBuffer, "about.png", 660,
				784, 1, 2);
		TiledTextureRegion tHelpTTR = createTTR(tPicBuffer, "help_menu.png",
				805, 0, 1, 2);
		loadTR(tPicBuffer);

		// set bg
		SpriteBackground tSB = new SpriteBackground(new Sprite(0, 0, tBGTR));
		this.setBackground(tSB);

		// light sprite
		Sprite tLightSP = new Sprite(70, -100, tLightTR);
		tLightSP.setScale(3.0f);
		// A six-second turn from 0 to 360 degrees; resetting it in onModifierFinished restarts it,
		// so the light keeps spinning.
		RotationModifier tRotation = new RotationModifier(6, 0, 360) {
			@Override
			protected void onModifierFinished(IEntity pItem) {
				this.reset();
			}
		};
		tLightSP.registerEntityModifier(tRotation);
		attachChild(tLightSP);

		// logo sprite
		Sprite tLogoSP = new Sprite(0, 0, tLogoTR);
		rightTop(tLogoSP, -20, 10);
		attachChild(tLogoSP);

		// Computer sprite
		TiledSprite tPKAlllSP = new TiledSprite(0, 0, tPKAllTTR) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Down and up return true, marking the event handled; any other action, such as a
				// move, returns false and changes nothing.
				boolean tReturn = true;
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(0);
					break;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(1);
					// run choose map scene
					Bundle tDatas = new Bundle();
					tDatas.putInt("myCamp", 1);
					tDatas.putInt("otherCamp", 0);
					tDatas.putInt("computerCamp", 2);
					runScene(ChooseMapScene.class, tDatas);
					break;
				default:
					tReturn = false;
					break;
				}
				return tReturn;
			}
		};
		// Tile 1 is the resting look; tile 0 shows only between touch-down and touch-up.
		tPKAlllSP.setCurrentTileIndex(1);
		registerTouchArea(tPKAlllSP);
		attachChild(tPKAlllSP);
		// Centre only after attaching; the y values 110, 175, 245 and 315 stack the buttons down
		// the screen.
		hCenter(tPKAlllSP, 110);

		// PK Single sprite
		TiledSprite tPKSInglePlayerSP = new TiledSprite(0, 0,
				tPKSInglePlayerTTR) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				boolean tReturn = true;
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(0);
					break;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(1);
					// A null or disconnected socket command falls through to the reconnect path
					// below.
					if (mBugWarActivity.getSocketCommand() != null
							&& mBugWarActivity.getSocketCommand().isConnected())
						runScene(PlayWithHumanScene.class);
					else {
						// prepare the connection on a new instance, since one that never
						// connected (the map choice gets one) has passed its onReady already;
						// it is opened in onReady
						SocketCommand.unsetInstance();
						mSocketCommand = mBugWarActivity.getSocketCommand();
						// The callback routes onReady, connect results and server replies for this
						// command back to this scene.
						mSocketCommand.setCallback(mSocketCallback);
						mSocketCommand.setActivity(mBugWarActivity);
						showToast("如果长时间没有反应，请退出游戏并检查您的网络。");
					}
					break;
				default:
					tReturn = false;
					break;
				}
				return tReturn;
			}

			@Override
			public void onAttached() {
				// The loading indicator is hidden as this button joins the scene, before the
				// superclass handling runs.
				hideLoading();
				super.onAttached();
			}
		};
		tPKSInglePlayerSP.setCurrentTileIndex(1);
		registerTouchArea(tPKSInglePlayerSP);
		attachChild(tPKSInglePlayerSP);
		hCenter(tPKSInglePlayerSP, 315);

		// about sprite
		TiledSprite tAboutSP = new TiledSprite(0, 0, tAboutTTR) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				boolean tReturn = true;
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(0);
					break;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(1);
					mBugWarActivity.showAbout();
					break;
				default:
					tReturn = false;
					break;
				}
				return tReturn;
			}
		};
		tAboutSP.setCurrentTileIndex(1);
		registerTouchArea(tAboutSP);
		attachChild(tAboutSP);
		hCenter(tAboutSP, 175);

		// help Menu
		TiledSprite tHelpMenuSP = new TiledSprite(0, 0, tHelpTTR) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				boolean tReturn = true;
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setCurrentTileIndex(0);
					break;
				case TouchEvent.ACTION_UP:
					this.setCurrentTileIndex(1);
					mBugWarActivity.showHelp();
					break;
				default:
					tReturn = false;
					break;
				}
				return tReturn;
			}
		};
		tHelpMenuSP.setCurrentTileIndex(1);
		registerTouchArea(tHelpMenuSP);
		attachChild(tHelpMenuSP);
		hCenter(tHelpMenuSP, 245);
	}

	@Override
	protected void shutdown() {
	}

	/**
	 * showLoading marks a wait (onReady, onStartSendData), and a server reply or a successful
	 * connect ends it with hideLoading; onEndSendData, onConnectFail and onClose do nothing.
	 */
	private ISocketCallback mSocketCallback = new ISocketCallback() {
		@Override
		public void onServiceCallback(int pModuleID, int pMethodID,
				byte[] pBuff) {
			// Hiding first clears the indicator even when unpacking then fails.
			hideLoading();
			try {
				// Dispatch is by module and method id, e.g. module 1 with method 1001 goes to the
				// auth module; a parse failure lands in the catch, which only shows a toast.
				Service.call(StartScene.this, pModuleID, pMethodID, pBuff);
			} catch (InvalidProtocolBufferException pE) {
				showToast("解包服务器数据失败。");
			}
		}

		@Override
		public void onReady() {
			showLoading();
			// When canConnect is false, no connection is attempted and the loading indicator stays
			// shown.
			if (mSocketCommand.canConnect())
				mSocketCommand.connect();
		}

		@Override
		public void onStartSendData() {
			showLoading();
		}

		@Override
		public void onEndSendData() {
		}

		@Override
		public void onConnectSucc() {
			hideLoading();
			mMAuth.login();
		}

		@Override
		public void onConnectFail() {
		}

		@Override
		public void onClose() {
		}
	};
}
