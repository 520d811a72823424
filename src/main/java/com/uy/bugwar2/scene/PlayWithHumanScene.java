/*
 * Builds a lobby screen with a logo and four tiled buttons over a background, all cut from one
 * 1024x1024 atlas, and sends the player's choices to the room object mMRoom. The constructor
 * obtains mMRoom for this scene. run installs this scene's socket listener and edit-text listener
 * on the activity, so server replies, loading indicators and typed input reach this scene while it
 * is active. Three buttons send room requests, but only while the socket reports a connection. The
 * fourth opens the activity's text input, whose submitted text becomes a room lookup; a socket
 * close returns to StartScene.
 */
package com.uy.bugwar2.scene;

import android.os.Bundle;
import android.text.Editable;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.IEditTextCallback;
import com.uy.bugwar2.module.MRoom;
import com.uy.bugwar2.net.ISocketCallback;
import com.uy.bugwar2.net.SocketCommand;
import com.uy.bugwar2.vo.Service;

import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class PlayWithHumanScene extends BugWarScene{
    /**
     * 监听器
     */
    private IEditTextCallback mEditTextCallback = new IEditTextCallback() {

        @Override
        public void onSubmit(Editable pEditable) {
            if(pEditable != null){
                String roomID = pEditable.toString();
                mMRoom.exists(roomID);
                pEditable.clear();
            }
        }

        @Override
        public void onCancel(Editable pEditable) {
            if(pEditable != null){
                pEditable.clear();
            }
        }
    };


    /**
     * Brackets each request with the loading indicator: it is shown when sending starts and hidden
     * as soon as a reply arrives, before decoding. Replies go to Service.call with this scene as
     * the target, together with the module ID, method ID and raw bytes. The hooks with empty
     * bodies ignore their events.
     */
    private ISocketCallback mSocketCallback = new ISocketCallback() {
        @Override
        public void onStartSendData() {
            showLoading();
        }

        @Override
        public void onServiceCallback(int pModuleID, int pMethodID, byte[] pBuff) {
            hideLoading();
            try {
                Service.call(PlayWithHumanScene.this, pModuleID, pMethodID, pBuff);
            } catch (InvalidProtocolBufferException e) {
                // A protobuf parse failure of the reply only shows a toast; the scene stays as it
                // is.
                showToast("解包服务器数据失败。");
            }
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onEndSendData() {

        }

        @Override
        public void onConnectSucc() {

        }

        @Override
        public void onConnectFail() {

        }

        @Override
        public void onClose() {
            // Any socket close leaves the lobby for StartScene.
            runScene(StartScene.class);
        }
    };


    //通讯发送者
    private SocketCommand mSocketCommand;

    /**
     * Obtained in the constructor with this scene and used by every request button and by the
     * room-number input.
     */
    private MRoom mMRoom;

    public PlayWithHumanScene(){
        super();

        mMRoom = MRoom.getInstance(this);
    };

    protected void run(Bundle pBundle) {
        //创建Texture结构
        BitmapTextureAtlas mMainAtlas;
        TextureRegion mBackgroundTR,mLogoTR;
        TiledTextureRegion mCreatePrivateTTR,mRandomTTR,mExistsTTR,mCreatePublicTTR;

        // Regions are placed by hand at fixed offsets: the background at (0,0), the three button
        // strips along y=482 at x 0, 300 and 600, then the logo and the public-room strip along
        // y=632. A change in any image size means these offsets must be checked so that images
        // don't overlap.
        mMainAtlas = new BitmapTextureAtlas(1024, 1024,TextureOptions.BILINEAR);
        mBackgroundTR = createTR(mMainAtlas, "pk_type_bg.jpg", 0, 0);

        // Each button strip is 1 column by 2 rows: tile 0 is shown while pressed and tile 1 at
        // rest.
        mCreatePrivateTTR = createTTR(mMainAtlas, "ol_create_private.png", 0, 482, 1, 2);
        mRandomTTR = createTTR(mMainAtlas, "ol_random.png", 300, 482, 1, 2);
        mExistsTTR = createTTR(mMainAtlas, "ol_exists.png", 600, 482, 1, 2);
        mLogoTR = createTR(mMainAtlas, "logo.png", 0, 632);
        mCreatePublicTTR = createTTR(mMainAtlas, "ol_create_public.png", 230, 632, 1, 2);
        
        //创建并配置sprite
        Sprite mLogoSP = new Sprite(0,0,mLogoTR);
        rightTop(mLogoSP,-20,10);
        attachChild(mLogoSP);
        
        //设置通讯管理器与通讯监听器
        mSocketCommand = mBugWarActivity.getSocketCommand();
        mSocketCommand.setCallback(mSocketCallback);
        mSocketCommand.setActivity(mBugWarActivity);

  

        // Text submitted in the activity's input now goes to this scene's room lookup.
        mBugWarActivity.mEditTextCallback = mEditTextCallback;

        //创建房间按钮
        TiledSprite mCreateRoomPrivateSP;
        // A press shows tile 0. A release restores tile 1 and, only if the socket is connected,
        // calls mMRoom.create(false); otherwise it shows a connecting toast. Other actions, such
        // as a move, return false and are not consumed.
        mCreateRoomPrivateSP = new TiledSprite(0, 0, mCreatePrivateTTR){
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    switch(pSceneTouchEvent.getAction()){
                    case TouchEvent.ACTION_DOWN:
                        this.setCurrentTileIndex(0);
                        return true;
                    case TouchEvent.ACTION_UP:
                        this.setCurrentTileIndex(1);
                        if(mSocketCommand.isConnected()){
                            //创建房间
                            mMRoom.create(false);
                        }else{
                            showToast("正在连接服务器。");
                        }
                        return true;
                    }
                return false;
            }
        };
        // Starts on rest tile 1 so the button isn't drawn pressed before any touch.
        mCreateRoomPrivateSP.setCurrentTileIndex(1);
        registerTouchArea(mCreateRoomPrivateSP);
        // The four buttons use 110, 170, 230 and 290 here, a step of 60 between them.
        hCenter(mCreateRoomPrivateSP, 110);
        attachChild(mCreateRoomPrivateSP);
        
        //创建房间按钮
        TiledSprite mCreateRoomPublicSP;
        // Works like the private button, but passes true to mMRoom.create.
        mCreateRoomPublicSP = new TiledSprite(0, 0, mCreatePublicTTR){
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    switch(pSceneTouchEvent.getAction()){
                    case TouchEvent.ACTION_DOWN:
                        this.setCurrentTileIndex(0);
                        return true;
                    case TouchEvent.ACTION_UP:
                        this.setCurrentTileIndex(1);
                        if(mSocketCommand.isConnected()){
                            //创建房间
                            mMRoom.create(true);
                        }else{
                            showToast("正在连接服务器。");
                        }
                        return true;
                    }
                return false;
            }
        };
        mCreateRoomPublicSP.setCurrentTileIndex(1);
        registerTouchArea(mCreateRoomPublicSP);
        hCenter(mCreateRoomPublicSP, 170);
        attachChild(mCreateRoomPublicSP);
        
        //随机
        TiledSprite mRandomSP;
        // A release calls mMRoom.random when connected; a press and release otherwise behave as on
        // the other buttons.
        mRandomSP = new TiledSprite(0, 0, mRandomTTR){
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    switch(pSceneTouchEvent.getAction()){
                    case TouchEvent.ACTION_DOWN:
                        this.setCurrentTileIndex(0);
                        return true;
                    case TouchEvent.ACTION_UP:
                        this.setCurrentTileIndex(1);
                        if(mSocketCommand.isConnected()){
                            mMRoom.random();
                        }else{
                            showToast("正在连接服务器。");
                        }
                        return true;
                    }
                return false;
            }
        };
        mRandomSP.setCurrentTileIndex(1);
        registerTouchArea(mRandomSP);
        hCenter(mRandomSP, 230);
        attachChild(mRandomSP);

        //输入房间号按钮
        TiledSprite mExistsSP;
        // Instead of sending a request, a release opens the activity's text input. The typed room
        // number then reaches mEditTextCallback.onSubmit, which calls mMRoom.exists.
        mExistsSP = new TiledSprite(0, 0, mExistsTTR){
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    switch(pSceneTouchEvent.getAction()){
                    case TouchEvent.ACTION_DOWN:
                        this.setCurrentTileIndex(0);
                        return true;
                    case TouchEvent.ACTION_UP:
                        this.setCurrentTileIndex(1);
                        if(mSocketCommand.isConnected()){
                            mBugWarActivity.showEditText();
                           
                        }else{
                            showToast("正在连接服务器。");
                        }
                        return true;
                    }
                return false;
            }
        };
        mExistsSP.setCurrentTileIndex(1);
        registerTouchArea(mExistsSP);
        hCenter(mExistsSP, 290);
        attachChild(mExistsSP);

        //加载贴图
        loadTR(mMainAtlas);
        
        //创建并配置背景
        SpriteBackground mBackgroundSP = new SpriteBackground(new Sprite(0, 0, mBackgroundTR));
        setBackground(mBackgroundSP);

        // Called last, after every child and touch area has been attached.
        super.run(pBundle);

    }
}
