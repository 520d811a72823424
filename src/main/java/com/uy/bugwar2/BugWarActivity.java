/*
 * Runs the game's activity. It sets up native and push libraries, plays looping background music
 * tied to pause and resume, and builds a modal text-input overlay whose buttons report to
 * mEditTextCallback. It also routes the back key between scenes and creates scenes by class
 * through runScene. readMap parses binary map files from assets into a VOMap, and getSocketCommand
 * hands out the shared socket connection.
 */
package com.uy.bugwar2;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.file.SFclass;
import com.uy.bugwar2.net.SocketCommand;
import com.uy.bugwar2.scene.BugWarScene;
import com.uy.bugwar2.scene.ChooseMapScene;
import com.uy.bugwar2.scene.GameScene;
import com.uy.bugwar2.scene.PlayScene;
import com.uy.bugwar2.scene.PlayWithHumanScene;
import com.uy.bugwar2.scene.RoomScene;
import com.uy.bugwar2.scene.StartScene;
import com.uy.bugwar2.vo.VOBug;
import com.uy.bugwar2.vo.VOBuilding;
import com.uy.bugwar2.vo.VOMap;
import com.waps.AppConnect;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.anddev.andengine.audio.music.Music;

public class BugWarActivity extends GameActivity {
	private Music mBGSound;
	public BugWarScene mBugWarScene;
	protected EditText mEditText;
	public IEditTextCallback mEditTextCallback;
	public LinearLayout mEditTextLayout;
	protected ImageView mEditTextMask;
	protected Button mEditTextSubmit ;
	protected Button mEditTextCancel;
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		// These setup calls run before the base activity's onCreate.
		SFclass.init(this, "data.zip", 0, false);
		System.loadLibrary("xo");
		super.onCreate(pSavedInstanceState);
		
		AppConnect.getInstance(this);
		AppConnect.getInstance(this).setPushIcon(android.R.drawable.star_big_on);
		AppConnect.getInstance(BugWarActivity.this).setPushAudio(true);
	}
	
	@Override
	protected void createTopLayer() {
		super.createTopLayer();
		
		// EditText
		mEditTextLayout = new LinearLayout(BugWarActivity.this); 
		mEditTextLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		mEditText = new EditText(BugWarActivity.this);
		// The input is capped at 15 characters.
		mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
		mEditText.setLayoutParams(linerLP);
		mEditText.setWidth(320);
		mEditText.setHeight(100);
		mEditTextLayout.addView(mEditText);
		
		// Consuming ACTION_DOWN lets the button receive the matching ACTION_UP. On UP it passes
		// the current text to onCancel and then hides the overlay, so mEditTextCallback must be
		// set before the overlay is shown.
		mEditTextCancel = new Button(BugWarActivity.this){
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					return true;
				case MotionEvent.ACTION_UP:
					BugWarActivity.this.mEditTextCallback.onCancel(mEditText.getText());
					BugWarActivity.this.hideEditText();
					return true;
				}
				return super.onTouchEvent(event);
			}
		};
		mEditTextCancel.setWidth(320);
		mEditTextCancel.setHeight(30);
		mEditTextCancel.setText(R.string.cancel);
		mEditTextLayout.addView(mEditTextCancel);
		// This button works like the cancel button, but it reports the text through onSubmit.
		mEditTextSubmit = new Button(BugWarActivity.this){
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					return true;
				case MotionEvent.ACTION_UP:
					BugWarActivity.this.mEditTextCallback.onSubmit(mEditText.getText());
					BugWarActivity.this.hideEditText();
					return true;
				}
				return super.onTouchEvent(event);
			}
		};
		mEditTextSubmit.setWidth(320);
		mEditTextSubmit.setHeight(30);
		mEditTextSubmit.setText(R.string.post);
		mEditTextLayout.addView(mEditTextSubmit);
		
		// Mask
		RelativeLayout.LayoutParams maskLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		maskLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The mask swallows every touch, so views below it do not react while the overlay is
		// visible. It is added before the input box, so it sits beneath it.
		mEditTextMask = new ImageView(BugWarActivity.this){
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};
		mEditTextMask.setImageResource(R.drawable.mask);
		mEditTextMask.setScaleType(ImageView.ScaleType.FIT_XY);
		mEditTextMask.setVisibility(View.GONE);
		mTopLayer.addView(mEditTextMask, maskLP);
		
		RelativeLayout.LayoutParams editTextLayoutLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editTextLayoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mEditTextLayout.setLayoutParams(editTextLayoutLayoutParams);
		mTopLayer.addView(mEditTextLayout);
		mEditTextLayout.setVisibility(View.GONE);
	 }
	
	/**
	 * Visibility changes are posted to the UI thread, so showEditText and hideEditText can be
	 * called from the game's update thread.
	 */
	public void showEditText(){
		this.runOnUiThread(onShowEditText);
	}
	
	public void hideEditText(){
		this.runOnUiThread(onHideEditText);
	}
	
	private Runnable onShowEditText = new Runnable(){
		@Override
		public void run() {
			mEditTextMask.setVisibility(View.VISIBLE);
			mEditTextLayout.setVisibility(View.VISIBLE);
		}
	};
	
	private Runnable onHideEditText = new Runnable(){
		@Override
		public void run() {
			mEditTextMask.setVisibility(View.GONE);
			mEditTextLayout.setVisibility(View.GONE);
		}
	};
	
	
	@Override
	protected void startGame() {
		this.runScene(StartScene.class);
	}
	
	@Override
	protected void loadSource() {
		this.mBGSound = this.createMusic("background.mp3");
		this.mBGSound.play();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent evt) {
		// onReturnClick is called for every key release, not only the back key, and every key
		// release is reported as handled.
		this.mCurrentScene.onReturnClick();
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	this.hideWin();
	    	this.hideLoss();
	    	// On the start scene, back ends the process. From a room it returns to
	    	// PlayWithHumanScene, from a game to ChooseMapScene with camps 1, 0 and 2, and from
	    	// any other scene to StartScene.
	    	if (mCurrentScene.getClass() == StartScene.class) {
	    		this.finish();
	    		int pid = android.os.Process.myPid(); 
                android.os.Process.killProcess(pid); 
                System.exit(0);
                AppConnect.getInstance(this).finalize();
	    	} else if (mCurrentScene.getClass() == RoomScene.class){
	    		this.runScene(PlayWithHumanScene.class);
	    	} else if (mCurrentScene.getClass() == PlayScene.class){
	    		Bundle bundle = new Bundle();
	    		bundle.putInt("myCamp", 1);
	    		bundle.putInt("otherCamp", 0);
	    		bundle.putInt("computerCamp", 2);
				this.runScene(ChooseMapScene.class, bundle);
	    	} else {
	    		this.runScene(StartScene.class);
	    	}
	    }
	    return true;
	}
	
	public GameScene runScene(Class<?> pCLS) {
		return runScene(pCLS, null);
	}
	
	/**
	 * The scene class must have a no-arg constructor. The new scene gets the activity and the
	 * bundle, which may be null, before it is set as current, with the loading indicator shown
	 * around this.
	 */
	public GameScene runScene(Class<?> pCLS, Bundle pBundle) {
		this.showLoading();
		try {
	        mBugWarScene = (BugWarScene)pCLS.newInstance();
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
		
		mBugWarScene.setActivity(this);
		mBugWarScene.start(pBundle);
		this.setScene(mBugWarScene);
		this.hideLoading();
		return mBugWarScene;
	}
	
	/**
	 * The file holds the map ID, name, image, a building count and the building records, then a
	 * bug count and the bug records. Each building record has camp, ID, x, y, a link count with
	 * its links, a number, a bug ID and a type. Each bug record has ID, born speed, name, tile
	 * columns and rows, width and height. On an IO error, the partly filled VOMap is still
	 * returned.
	 */
	public VOMap readMap(int pMap) {
		VOMap map = null;
		DataInputStream in = null;
		try {
			map = new VOMap();
			in = new DataInputStream(getResources().getAssets().open("map/" + pMap + ".map"));
			map.mMapID = in.readInt();
			map.mMapName = in.readUTF();
			map.mMapImage = in.readUTF();
			map.mMapBuildingNum = in.readInt();
			map.mBuildingList = new ArrayList<VOBuilding>();
			for(int i = 1;i <= map.mMapBuildingNum; i++) {
				VOBuilding building = new VOBuilding();
				building.mCamp = in.readInt();
				building.mID = in.readInt();
				building.mPX = in.readFloat();
				building.mPY = in.readFloat();
				building.mLinkNum = in.readInt();
				building.mLinkList = new ArrayList<Integer>();
				for(int j = 1;j <= building.mLinkNum; j++) {
					building.mLinkList.add(in.readInt());
				}
				building.mNum = in.readInt();
				building.mBug = new VOBug();
				building.mBug.mID = in.readInt();
				building.mType = in.readInt();
				map.mBuildingList.add(building);
			}
			
			map.mMapBugNum = in.readInt();
			map.mBugList = new HashMap<Integer, VOBug>();
			for(int i = 1;i <= map.mMapBugNum; i++) {
				VOBug bug = new VOBug();
				bug.mID = in.readInt();
				bug.mBornSpeed = in.readFloat();
				bug.mBugName = in.readUTF();
				bug.mTiledColumns = in.readInt();
				bug.mTiledRows = in.readInt();
				bug.mWidth = in.readInt();
				bug.mHeight = in.readInt();
				map.mBugList.put(bug.mID, bug);
			}
			
			// Each building's placeholder bug is replaced by the shared VOBug with the same ID.
			// When buildings share a bug ID, that VOBug ends up with the camp of the last such
			// building in the list.
			for(VOBuilding building : map.mBuildingList) {
				building.mBug = map.mBugList.get(building.mBug.mID);
				building.mBug.mCamp = building.mCamp;
			}
		} catch (FileNotFoundException e) {
			Log.i("RIAUE-DEBUG", e.toString());
		} catch (IOException e) {
			Log.i("RIAUE-DEBUG", e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.i("RIAUE-DEBUG", e.toString());
				}
			}
		}
		return map;
	}


	@Override
	public void onResumeGame() {
		// The music can be null if loadSource has not run yet.
		if (this.mBGSound != null) {
			this.mBGSound.play();
		}
		super.onResumeGame();
	}

	@Override
	public void onPauseGame() {
		if (this.mBGSound != null) {
			this.mBGSound.pause();
		}
		super.onPauseGame();
	}
	
	public SocketCommand getSocketCommand() {
		return this.getSocketCommand(false);
	}
	
	/**
	 * Returns the current SocketCommand, or one obtained for the host and port kept in the app's
	 * data (the fixed address when none is set) when none exists. With pForceClose, a connected
	 * instance is stopped first and a new one is always requested.
	 */
	public SocketCommand getSocketCommand(Boolean pForceClose) {
		String host = this.getStrData(com.uy.bugwar2.scene.Const.DATA_SERVER_HOST);
		if ("".equals(host)) host = "203.0.113.10";
		// The port defaults to 8000 when none is stored.
		int port = this.getIntData(com.uy.bugwar2.scene.Const.DATA_SERVER_PORT, 8000);
		SocketCommand s = SocketCommand.getInstance();
		if (pForceClose) {
			if (s != null && s.isConnected()) s.stop();
			s = null;
		}
		if (s == null) {
			s = SocketCommand.getInstance(host, port);
		}
		return s;
	}

}
