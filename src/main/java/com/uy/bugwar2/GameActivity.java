/*
 * Base activity for a landscape AndEngine game: it sizes the engine, lays Android views over the
 * GL surface, and gives subclasses helpers for assets, stored data and ad display. AndEngine calls
 * onLoadEngine, onLoadResources, onLoadScene and onLoadComplete in turn, so the camera is built
 * first, subclass assets load through loadSource, the overlay and ad layers are built next, and
 * startGame runs last. Overlay pages start hidden and are toggled through runOnUiThread, so
 * game-thread code can call the show and hide methods. The create*AD methods build one view per ad
 * source and pass received ads to addAD, which opens a mask with a skip button counted down by
 * mADTimer. mCurrentScene is shared by setScene, the pause and resume hooks and the win and loss
 * pages.
 */
package com.uy.bugwar2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.ErrorCode;
import com.mobclick.android.MobclickAgent;
import com.mt.airad.AirAD;
import com.tencent.mobwin.AdListener;
import com.uy.bugwar2.scene.GameScene;
import com.vpon.adon.android.AdOnPlatform;
import com.vpon.adon.android.AdView;
import com.winad.android.ads.ADListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.engine.options.resolutionpolicy.IResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public abstract class GameActivity extends BaseGameActivity {

	/**
	 * Cameras are cached by key, so repeated getCamera calls with one key return the same
	 * instance; the engine is built with the one under "main".
	 */
	private HashMap<String, Camera> mCameraHash = new HashMap<String, Camera>();

	protected RelativeLayout mTopLayer;
	protected LinearLayout mADLayer;
	protected RelativeLayout mADLayerMask;
	protected GameScene mCurrentScene;
	protected ImageView mLoading;
	protected ImageView mLoadingMask;
	protected ImageView mAbout;
	protected ImageView mHelp;
	protected ImageView mWin;
	protected ImageView mLoss;
	protected Button mSkipADButton;
	
	protected AdwoAdView mADWOADView = null;
	protected AdView mADONADView = null;
	protected LinearLayout mWAPSADView = null;
	protected AirAD mAirADView = null;
	protected com.winad.android.ads.AdView mWinADView = null;
	protected com.tencent.mobwin.AdView mTencentADView = null;
	
	/**
	 * Gate for addAD: while false, received ads are not added and the mask is not opened. The
	 * create methods set it, and createAD and the skip button clear it.
	 */
	public Boolean mNeedShowAD = false;
	/**
	 * These three are null until createAD fills them; the ad methods pass mCENTADLayout to addAD.
	 */
	public RelativeLayout.LayoutParams mLTADLayout = null;
	public RelativeLayout.LayoutParams mRBADLayout = null;
	public RelativeLayout.LayoutParams mCENTADLayout = null;
	
	/**
	 * One Timer shared by every countdown; each tick schedules a fresh one-shot task instead of a
	 * repeating one.
	 */
	protected Timer mADTimer = new Timer();
	// countdown before the ad can be skipped
	private int mADTimeCount = 5+1;
	
	/**
	 * Timer tasks run on the timer's own thread, so the countdown goes through this runnable and
	 * runOnUiThread before it touches the button.
	 */
	Runnable mEditADTimeCountTextRunnable = new Runnable() {
		public void run() {
			updateADTimer();
		}
	};

	/**
	 * Posted by removeAD so the mask can be hidden from any thread.
	 */
	Runnable mRemoveAdRunable = new Runnable() {
		public void run() {
			doRemoveAD();
		}
	};
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {	
		super.onCreate(pSavedInstanceState);
		MobclickAgent.onError(this);
		MobclickAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	public Engine onLoadEngine() {
		return new Engine(getEngineOptions());
	}

	@Override
	public void onLoadResources() {
		loadSource();
	}

	@Override
	public Scene onLoadScene() {
		// Returns no scene; this step only builds the view layers over the surface, and a scene
		// reaches the engine later through setScene.
		createTopLayer();
		return null;
	}

	@Override
	public void onLoadComplete() {
		startGame();
	}
	
	/**
	 * Together with getCameraHeight this gives every new camera its 800 by 480 size, including the
	 * engine's main camera.
	 */
	public int getCameraWidth() {
		return 800;
	}

	public int getCameraHeight() {
		return 480;
	}

	protected EngineOptions getEngineOptions() {
		final Camera camera = getCamera();
		IResolutionPolicy res = new FillResolutionPolicy();
		// The true argument asks AndEngine for full screen; the fill policy stretches the 800x480
		// camera over the whole surface.
		final EngineOptions engineOpt = new EngineOptions(true, ScreenOrientation.LANDSCAPE, res, camera);
		engineOpt.setNeedsSound(true);
		engineOpt.setNeedsMusic(true);
		return engineOpt;
	}

	public Camera getCamera() {
		return getCamera("main");
	}

	public Camera getCamera(String pKey) {
		return getCamera(pKey, 0, 0);
	}

	/**
	 * A key with no entry in mCameraHash gets a new camera, kept under that key, placed at (pPX, pPY)
	 * and sized by getCameraWidth and getCameraHeight.
	 */
	public Camera getCamera(String pKey, float pPX, float pPY) {
		Camera camera = mCameraHash.get(pKey);
		if (camera == null) {
			camera = new Camera(pPX, pPY, getCameraWidth(), getCameraHeight());
			mCameraHash.put(pKey, camera);
		}
		return camera;
	}

	/**
	 * Builds a full-screen RelativeLayout over the GL view and stacks the mask, about, loss, win,
	 * help and loading views in it, all hidden except the loading image. createAD then adds the ad
	 * layer above it.
	 */
	protected void createTopLayer() {
		RelativeLayout.LayoutParams topLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.mTopLayer = new RelativeLayout(this);
		this.addContentView(this.mTopLayer, topLayout);
		
		RelativeLayout.LayoutParams paramsMask = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		paramsMask.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Returns true from onTouchEvent so that, while shown, touches are consumed and never
		// reach the game surface beneath.
		this.mLoadingMask = new ImageView(this){
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		this.mLoadingMask.setImageResource(R.drawable.mask);
		this.mLoadingMask.setScaleType(ImageView.ScaleType.FIT_XY);
		this.mLoadingMask.setVisibility(View.GONE);
		this.mTopLayer.addView(this.mLoadingMask, paramsMask);
		
		this.mAbout = new ImageView(this){
			public boolean onTouchEvent(MotionEvent event) {
				hideAbout();
				return true;
			}
		};
		this.mAbout.setImageResource(R.drawable.about_page);
		this.mAbout.setScaleType(ImageView.ScaleType.FIT_XY);
		this.mAbout.setVisibility(View.GONE);
		this.mTopLayer.addView(this.mAbout, paramsMask);
		
		this.mLoss = new ImageView(this){
			public boolean onTouchEvent(MotionEvent event) {
				// Needs mCurrentScene to be set by setScene before this page is shown, or the
				// touch dereferences null.
				mCurrentScene.showToast("点击返回键退出。");
				return true;
			}
		};
		this.mLoss.setImageResource(R.drawable.loss);
		this.mLoss.setScaleType(ImageView.ScaleType.FIT_XY);
		this.mLoss.setVisibility(View.GONE);
		this.mTopLayer.addView(this.mLoss, paramsMask);
	
		this.mWin = new ImageView(this){
			public boolean onTouchEvent(MotionEvent event) {
				mCurrentScene.showToast("点击返回键退出。");
				return true;
			}
		};
		this.mWin.setImageResource(R.drawable.win);
		this.mWin.setScaleType(ImageView.ScaleType.FIT_XY);
		this.mWin.setVisibility(View.GONE);
		this.mTopLayer.addView(this.mWin, paramsMask);
		
		this.mHelp = new ImageView(this){
			public boolean onTouchEvent(MotionEvent event) {
				hideHelp();
				return true;
			}
		};
		this.mHelp.setImageResource(R.drawable.help);
		this.mHelp.setScaleType(ImageView.ScaleType.FIT_XY);
		this.mHelp.setVisibility(View.GONE);
		this.mTopLayer.addView(this.mHelp, paramsMask);
		
		this.mLoading = new ImageView(this);
		// The background must be an AnimationDrawable, because the loading runnables cast it to
		// that type. This view is never set to GONE here, so it is visible from creation until
		// hideLoading runs.
		this.mLoading.setBackgroundResource(R.layout.loading);
		RelativeLayout.LayoutParams paramsLoading = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.mTopLayer.addView(this.mLoading, paramsLoading);
		
		// Runs after the top layer is added, so the ad mask's content view sits above the game
		// overlays.
		createAD();
	}
	
	private TimerTask getADTimerTask(){
		return new TimerTask() {
			@Override
			public void run() {
				// Hands the tick to the UI thread instead of calling updateADTimer on the timer
				// thread.
				runOnUiThread(mEditADTimeCountTextRunnable);
			}
		};
	}
	
	/**
	 * Counts down once per second. From the starting 6, addAD shows 5, the first tick drops the
	 * count to 5 and shows 5 again, later ticks show 4 down to 1, and the sixth tick reaches 0 and
	 * enables the button.
	 */
	private void updateADTimer(){
		this.mADTimeCount--;
		if(this.mADTimeCount <= 0) {
			this.mSkipADButton.setEnabled(true);
			this.mSkipADButton.setText("点击此处关闭广告");
		}else{
			this.mSkipADButton.setText("广告剩余时间：" + this.mADTimeCount);
			// Chains the next one-second tick; the chain stops once the count reaches 0.
			this.mADTimer.schedule(this.getADTimerTask(), 1000);
		}
	}
	
	private void doRemoveAD(){
		mADLayerMask.setVisibility(View.GONE);
	}
	
	public void removeAD(){
		runOnUiThread(mRemoveAdRunable);
	}
	
	/**
	 * Runs on the UI thread and only while mNeedShowAD is true. It adds pView to the ad layer if
	 * it has no parent yet, then opens the mask and starts or skips the countdown. pADType is not
	 * read.
	 */
	public void addAD(int pADType, final View pView, final ViewGroup.LayoutParams pLayout){
		if(this.mNeedShowAD){
			Runnable runnable = new Runnable() {
				public void run() {
					// A view already in a layout cannot be added again, so a repeat arrival of the
					// same ad view is not re-added.
					if (pView.getParent() == null){
						mADLayer.addView(pView, pLayout);
					}
					// Only the hidden-to-shown change starts a countdown, so a second ad arriving
					// while the mask is open does not start a second tick chain.
					if(mADLayerMask.getVisibility() == View.GONE){
						mADLayerMask.setVisibility(View.VISIBLE);
						if(mADTimeCount > 0){
							mSkipADButton.setEnabled(false);
							mSkipADButton.setText("广告剩余时间：" + (mADTimeCount-1));
							mADTimer.schedule(getADTimerTask(), 1000);
						}else{
							mSkipADButton.setEnabled(true);
							mSkipADButton.setText("点击此处关闭广告");
						}
					}
				}
			};
			// The null check sits outside the runnable; a null view posts nothing.
			if(pView != null){
				this.runOnUiThread(runnable);
			}
		}
	}
	
	/**
	 * Builds the three ad layout params (480x60 top-left, 480x60 bottom-right, 480x320 centred),
	 * then a full-screen mask holding a touch-absorbing image and a vertical LinearLayout for the
	 * skip button and ad views.
	 */
	public void createAD(){
		// Each params object starts from the surface view's params; the rules and fixed pixel
		// sizes set next replace its placement.
		this.mLTADLayout = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		mLTADLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mLTADLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mLTADLayout.width = 480;
		mLTADLayout.height = 60;
		
		this.mRBADLayout = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		mRBADLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRBADLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRBADLayout.width = 480;
		mRBADLayout.height = 60;
		
		this.mCENTADLayout = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		mCENTADLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCENTADLayout.width = 480;
		mCENTADLayout.height = 320;
		
		//ad container
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.mADLayerMask = new RelativeLayout(this);
		this.addContentView(this.mADLayerMask, adLayoutParams);
		
		RelativeLayout.LayoutParams admaskParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		admaskParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Consumes touches so that, while the ad mask is up, nothing behind it reacts.
		ImageView admask = new ImageView(this){
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		admask.setImageResource(R.drawable.mask_ad);
		admask.setScaleType(ImageView.ScaleType.FIT_XY);
		this.mADLayerMask.addView(admask, admaskParams);
		
		mADLayer = new LinearLayout(this);
		this.mADLayer.setOrientation(LinearLayout.VERTICAL);
		this.mADLayerMask.addView(this.mADLayer, mCENTADLayout);
		
		// When enabled, a finger lift hides the mask and clears mNeedShowAD, so ad callbacks that
		// fire afterwards add nothing and do not reopen the mask.
		this.mSkipADButton = new Button(this){
			public boolean onTouchEvent(MotionEvent event) {
				if(this.isEnabled() && event.getAction() == MotionEvent.ACTION_UP){
					GameActivity.this.removeAD();
					GameActivity.this.mNeedShowAD = false;
				}
				return super.onTouchEvent(event);
			}
		};
		this.mSkipADButton.setHeight(40);
		this.mSkipADButton.setTextSize(15);
		this.mSkipADButton.setTextColor(Color.BLACK);
		this.mADLayer.addView(this.mSkipADButton, mRBADLayout);
		
		// Starts AirAD and ADWO loading, then clears the flag and hides the mask; callbacks that
		// arrive before another create method sets the flag are dropped by addAD.
		this.createAirAD();
		this.createADWOAD();
		this.mNeedShowAD = false;
		this.removeAD();
	}
	
	/**
	 * On the first call it only builds the view and listener; the ad is shown from onReceiveAd.
	 * Later calls pass the existing view straight to addAD.
	 */
	public void createTencentAD(){
		this.mNeedShowAD = true;
		if(mTencentADView != null){
			addAD(Const.AD_TENCENT, mTencentADView, mCENTADLayout);
		}else{
			this.removeAD();
			mTencentADView = new com.tencent.mobwin.AdView(this);
			AdListener listener = new AdListener() {
				public void onReceiveFailed(int pErrorID){
					switch (pErrorID) {
					case 1:
						Log.i("debug", "网络原因,广告请求失败！");
						break;
					case 10:
						Log.i("debug", "图片拉取错误,广告请求失败！");
						break;
					case 11:
						Log.i("debug", "GIF动画解码失败,广告请求失败！");
						break;
					case 12:
						Log.i("debug", "图片拉取错误,广告请求失败！");
						break;
					case 13:
						Log.i("debug", "服务器数据异常,广告请求失败！");
						break;
					default:
						Log.i("debug", "未知原因,广告请求失败！");
						break;
					}
					// Every failure code, after logging, falls back to the AirAD path, which sets
					// mNeedShowAD again.
					createAirAD();
				}

				@Override
				public void onReceiveAd(){
					addAD(Const.AD_TENCENT, mTencentADView, mCENTADLayout);
				}

				@Override
				public void onAdClick(){
				}
			};
			mTencentADView.setAdListener(listener);
		}
	}
	
	public void createAirAD(){
		this.mNeedShowAD = true;
		this.doCreateAirAD();
	}
	
	/**
	 * Does not set mNeedShowAD, so it shows an ad only if the flag is already on; createAirAD is
	 * the entry point that sets it.
	 */
	public void doCreateAirAD(){
		
		if(this.mAirADView != null){
			addAD(Const.AD_AIRAD, this.mAirADView, mCENTADLayout);
		}else{
			AirAD.setGlobalParameter("YOUR_AIRAD_APP_ID", false);
			this.removeAD();
			this.mAirADView = new AirAD(this);
			this.mAirADView.setBackgroundAutoHidden(true);
			AirAD.AirADListener listener = new AirAD.AirADListener() {
				@Override
				public void onAdBannerClicked() {
				}

				@Override
				public void onAdBannerDidDismiss() {
				}

				@Override
				public void onAdBannerDidShow() {
				}

				@Override
				public void onAdBannerWillDismiss() {
				}

				@Override
				public void onAdBannerWillShow() {
				}

				@Override
				public void onAdContentDidDismiss() {
				}

				@Override
				public void onAdContentDidShow() {
				}

				@Override
				public void onAdContentLoadFinished() {
				}

				@Override
				public void onAdContentWillDismiss() {
				}

				@Override
				public void onAdContentWillShow() {
				}

				@Override
				public void onAdReceived() {
					addAD(Const.AD_AIRAD, mAirADView, mCENTADLayout);
				}

				@Override
				public void onAdReceivedFailed() {
					// mAirADView already exists by this point, so this call goes to the addAD
					// branch with the same view instead of building a new one.
					doCreateAirAD();
				}

				@Override
				public void onAirADFailed() {
					doCreateAirAD();
				}
			};
			this.mAirADView.setAirADListener(listener);
		}
	}
	
	public void createADWOAD(){
		this.mNeedShowAD = true;
		this.doCreateADWOAD();
	}
	
	public void doCreateADWOAD(){
		
		if(mADWOADView != null){
			addAD(Const.AD_ADWO, mADWOADView, mCENTADLayout);
		}else{
			this.removeAD();
			// The trailing 20 is passed through to the AdwoAdView constructor.
			mADWOADView = new AdwoAdView(this, "YOUR_ADWO_APP_KEY", false, 20);
			com.adwo.adsdk.AdListener adwoListener = new com.adwo.adsdk.AdListener() {
				@Override
				public void onReceiveAd(AdwoAdView adView) {
					addAD(Const.AD_ADWO, mADWOADView, mCENTADLayout);
				}

				@Override
				public void onFailedToReceiveRefreshedAd(AdwoAdView adView) {
				}

				@Override
				public void onFailedToReceiveAd(AdwoAdView adView) {
					// As with AirAD, the view exists now, so this retry hands the same view to
					// addAD.
					doCreateADWOAD();
				}

				@Override
				public void onFailedToReceiveAd(AdwoAdView adView, ErrorCode errorCode) {
				}
			};
			mADWOADView.setListener(adwoListener);
		}
	}
	
	public void createADONAD(){
		this.mNeedShowAD = true;
		if(mADONADView != null){
			addAD(Const.AD_VPON, mADONADView, mCENTADLayout);
		}else{
			this.removeAD();
			mADONADView = new AdView(this);
			boolean adonAutoRefres = true;
			// The true flag turns on automatic refresh; a failed request falls back to createAirAD
			// below.
			mADONADView.setLicenseKey("YOUR_ADON_LICENSE_KEY", AdOnPlatform.CN, adonAutoRefres);
			com.vpon.adon.android.AdListener adListener = new com.vpon.adon.android.AdListener() {
				public void onRecevieAd(AdView adView) {
					addAD(Const.AD_VPON, mADONADView, mCENTADLayout);
				}

				public void onFailedToRecevieAd(AdView adView) {
					createAirAD();
				}
			};
			mADONADView.setAdListener(adListener);
		}
	}
	
	public void createWinAD(){
		this.mNeedShowAD = true;
		if(mWinADView != null){
			addAD(Const.AD_WINAD, mWinADView, mCENTADLayout);
		}else{
			this.removeAD();
			mWinADView = new com.winad.android.ads.AdView(this, 50, Color.BLACK, Color.WHITE, 20, false);
			mWinADView.setBackgroundAlpha(255);
			mWinADView.setRequestInterval(20);
			// The int 3368448 is used as a packed ARGB value.
			mWinADView.setBackgroundColor(3368448);
			ADListener listener = new ADListener() {
				public void onReceiveAd(com.winad.android.ads.AdView ad) { //应当覆盖父类的此方法
					addAD(Const.AD_WINAD, mWinADView, mCENTADLayout);
				}

				public void onNewAd() {
				}

				public void onFailedToReceiveAd(com.winad.android.ads.AdView ad) { //应当覆盖父类的此方法
				}
			};

			mWinADView.setListener(listener);
		}
	}
	
	/**
	 * Does not set mNeedShowAD. The ad library fills the LinearLayout container, which goes to
	 * addAD at once without waiting for a callback.
	 */
	public void createWAPAD(){
		if(mWAPSADView != null){
			addAD(Const.AD_WAPS, mWAPSADView, mCENTADLayout);
		}else{
			this.removeAD();
			mWAPSADView = new LinearLayout(this);
			new com.waps.AdView(this, mWAPSADView).DisplayAd(20);
			addAD(Const.AD_WAPS, mWAPSADView, mCENTADLayout);
		}
	}
	
	public RelativeLayout getTopLayer(){
		return this.mTopLayer;
	}
	
	private Runnable onShowLoading = new Runnable() {
		public void run() {
			// Starting the frame animation and showing the mask together also blocks input to the
			// game while loading.
			AnimationDrawable anim = (AnimationDrawable) mLoading.getBackground();
			anim.start();
			mLoading.setVisibility(View.VISIBLE);
			mLoadingMask.setVisibility(View.VISIBLE);
		}
	};
	
	private Runnable onHideLoading = new Runnable() {
		public void run() {
			AnimationDrawable anim = (AnimationDrawable) mLoading.getBackground();
			anim.stop();
			mLoading.setVisibility(View.GONE);
			mLoadingMask.setVisibility(View.GONE);
		}
	};
	
	public void showLoading(){
		this.runOnUiThread(onShowLoading);
	}
	
	public void hideLoading(){
		this.runOnUiThread(onHideLoading);
	}
	
	private Runnable onShowAbout = new Runnable() {
		public void run() {
			mAbout.setVisibility(View.VISIBLE);
		}
	};
	
	private Runnable onHideAbout = new Runnable() {
		public void run() {
			mAbout.setVisibility(View.GONE);
		}
	};
	
	public void showAbout(){
		this.runOnUiThread(onShowAbout);
	}
	
	public void hideAbout(){
		this.runOnUiThread(onHideAbout);
	}
	
	private Runnable onShowHelp = new Runnable() {
		public void run() {
			mHelp.setVisibility(View.VISIBLE);
		}
	};
	
	private Runnable onHideHelp = new Runnable() {
		public void run() {
			mHelp.setVisibility(View.GONE);
		}
	};
	
	public void showHelp(){
		this.runOnUiThread(onShowHelp);
	}
	
	public void hideHelp(){
		this.runOnUiThread(onHideHelp);
	}
	
	private Runnable onShowWin = new Runnable() {
		public void run() {
			mWin.setVisibility(View.VISIBLE);
		}
	};
	
	private Runnable onHideWin = new Runnable() {
		public void run() {
			mWin.setVisibility(View.GONE);
		}
	};
	
	public void showWin(){
		this.runOnUiThread(onShowWin);
	}
	
	public void hideWin(){
		this.runOnUiThread(onHideWin);
	}
	
	private Runnable onShowLoss = new Runnable() {
		public void run() {
			mLoss.setVisibility(View.VISIBLE);
		}
	};
	
	private Runnable onHideLoss = new Runnable() {
		public void run() {
			mLoss.setVisibility(View.GONE);
		}
	};
	
	public void showLoss(){
		this.runOnUiThread(onShowLoss);
	}
	
	public void hideLoss(){
		this.runOnUiThread(onHideLoss);
	}

	/**
	 * Stops the previous scene before replacing it, so only the new scene runs; the field is
	 * updated before the engine switches.
	 */
	public void setScene(GameScene pScene) {
		if(this.mCurrentScene != null){
			this.mCurrentScene.stop();
		}
		this.mCurrentScene = pScene;
		this.mEngine.setScene(pScene);
	}

	public TextureRegion createTR(BitmapTextureAtlas pContainer, String pFilePath, int pPX, int pPY) {
		return BitmapTextureAtlasTextureRegionFactory.createFromAsset(pContainer, this, pFilePath, pPX, pPY);
	}

	public TiledTextureRegion createTTR(BitmapTextureAtlas pContainer, String pFilePath, int pPX, int pPY, int pColumns, int pRows) {
		return BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(pContainer, this, pFilePath, pPX, pPY, pColumns, pRows);
	}

	/**
	 * Returns null if the asset cannot be read; the IOException is only printed, so callers must
	 * check for null. createSound behaves the same.
	 */
	public Music createMusic(String pFilepPath) {
		Music music = null;
		try {
			music = MusicFactory.createMusicFromAsset(this.getMusicManager(), this, pFilepPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return music;
	}

	public Sound createSound(String pFilepPath) {
		Sound sound = null;
		try {
			sound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, pFilepPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sound;
	}

	/**
	 * Uploads the atlas through the engine's texture manager, so regions from createTR or
	 * createTTR on it can be drawn.
	 */
	public void loadTR(BitmapTextureAtlas pTexture) {
		this.mEngine.getTextureManager().loadTexture(pTexture);
	}
	
	public void loadFont(Font pFont) {
		this.mEngine.getFontManager().loadFont(pFont);
	}

	@Override
	public MusicManager getMusicManager() {
		return this.mEngine.getMusicManager();
	}

	@Override
	public SoundManager getSoundManager() {
		return this.mEngine.getSoundManager();
	}
	
	/**
	 * Name of the private preferences file that every get and update method below reads or writes.
	 */
	private String mDataKey = "riaue_bug_war_data";
	
	public int getIntData(String pKey, int pDefault) {
		SharedPreferences sp = getSharedPreferences(this.mDataKey, Activity.MODE_PRIVATE);
		return sp.getInt(pKey, pDefault);
	}
	
	public int getIntData(String pKey) {
		// Returns 0 when the key has never been stored.
		return getIntData(pKey, 0);
	}

	public void updateIntData(String pKey, int pVal){
		SharedPreferences sp = getSharedPreferences(this.mDataKey, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(pKey, pVal);
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		edit.commit();
	}
	
	public String getStrData(String pKey) {
		SharedPreferences sp = getSharedPreferences(this.mDataKey, Activity.MODE_PRIVATE);
		// An unset key yields the empty string.
		return sp.getString(pKey, "");
	}
	
	public void updateStrData(String pKey, String pVal){
		SharedPreferences sp = getSharedPreferences(this.mDataKey, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(pKey, pVal);
		edit.commit();
	}
	
	private String[] mRandomCharArr = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
	
	/**
	 * Builds pNum letters drawn uniformly from A to K (11 choices), for example "CAK" for 3; zero
	 * or a negative count yields "".
	 */
	public String getRandomKey(int pNum) {
		Random r = new Random();
		String result = "";
		for(int i = 0; i < pNum; i++){
			int index = r.nextInt(this.mRandomCharArr.length);
			result += this.mRandomCharArr[index];
		}
		return result;
	}

	/**
	 * Subclass hook run from onLoadResources, before the overlay layers exist.
	 */
	protected abstract void loadSource();

	/**
	 * Subclass hook run from onLoadComplete, after the engine, assets and overlay layers are
	 * ready.
	 */
	protected abstract void startGame();
	
	@Override
	public void onPauseGame() {
		// The engine is stopped before the scene hears onPauseGame, so no frame runs while the
		// scene pauses.
		this.mEngine.stop();
		super.onPauseGame();
		if (this.mCurrentScene != null) {
			this.mCurrentScene.onPauseGame();
		}
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResumeGame(){
		// Mirrors onPauseGame: the engine restarts first, then the current scene is resumed, if
		// set.
		this.mEngine.start();
		super.onResumeGame();
		if(this.mCurrentScene != null){
			this.mCurrentScene.onResumeGame();
		}
		MobclickAgent.onResume(this);
	}
}
