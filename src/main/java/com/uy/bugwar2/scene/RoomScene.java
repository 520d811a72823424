/*
 * Shows a two-player room: the local player's camp panel on the left, the opponent's on the right,
 * a chat log, and buttons chosen by the camp values passed in. run reads myCamp, otherCamp and
 * roomID from the Bundle, builds textures and fonts, and installs this scene's socket and
 * edit-text listeners on the activity. Camp value 1 gets a start button and the room number and
 * counts as ready at once; any other value gets a ready button. Server replies are passed to
 * Service.call with this scene, and the public setters change the ready flags, the camp panels and
 * the chat log.
 */
package com.uy.bugwar2.scene;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.IEditTextCallback;
import com.uy.bugwar2.module.MChat;
import com.uy.bugwar2.module.MRoom;
import com.uy.bugwar2.net.ISocketCallback;
import com.uy.bugwar2.net.SocketCommand;
import com.uy.bugwar2.vo.Game;
import com.uy.bugwar2.vo.Service;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class RoomScene extends BugWarScene implements IChatScene{

    /**
     * 我的阵营ID
     */
    public int mMYCamp = 1;

    /**
     * 对方阵营ID
     */
    public int mOtherCamp = 0;

    /**
     * 用于存放我的阵营sprite数组
     */
    private ArrayList<TiledSprite> mMYCampSPData;

    /**
     * 存放对方阵营sprite的数组
     */
    private ArrayList<TiledSprite> mOtherCampSPData;

    /**
     * 房间ID
     */
    private String mRoomID = "";

    /**
     * The local flag is set at once for the host; otherwise it is set by the first ready release
     * or by setReady, and nothing here sets it back to false.
     */
    private Boolean mMEISReady = false;
    /**
     * Reset by setOtherCamp, set by setOtherReady, and checked by the start button on both press
     * and release.
     */
    private Boolean mOtherISReady = false;

    /**
     * mStartGameSP is created only when mMYCamp is 1, and mReadySP only otherwise; the one not
     * created stays null.
     */
    private TiledSprite mStartGameSP;
    private TiledSprite mReadySP;

    /**
     * Submitted text is sent as a chat message through mMChat.sendMsg and the field is cleared. A
     * null Editable is ignored.
     */
    private IEditTextCallback mEditTextCallback = new IEditTextCallback() {
        @Override
        public void onSubmit(Editable pEditable) {
            //监听发送消息事件
            if(pEditable != null){
                String msg = pEditable.toString();
                mMChat.sendMsg(msg);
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
     * As in the lobby, the loading indicator is shown on send and hidden on reply, before the
     * bytes go to Service.call with this scene. A protobuf parse failure only shows a toast.
     */
    private ISocketCallback mISocketCallback = new ISocketCallback() {
        @Override
        public void onStartSendData() {
            showLoading();
        }

        @Override
        public void onServiceCallback(int pModuleID, int pMethodID, byte[] pBuff) {
            hideLoading();
            try {
                Service.call(RoomScene.this, pModuleID, pMethodID, pBuff);
            } catch (InvalidProtocolBufferException e) {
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
            // A socket close returns to the lobby, PlayWithHumanScene, rather than to StartScene.
            runScene(PlayWithHumanScene.class);
        }
    };

    //房间类
    private MRoom mMRoom;
    //聊天类
    private MChat mMChat;


    /**
     * 聊天记录数组
     */
    private ArrayList<String> mChatMsgArr;

    /**
     * 聊天对象
     */
    private ChangeableText mChatText;
    public RoomScene(){
        super();

        mMRoom = MRoom.getInstance(this);
        mMChat = MChat.getInstance(this);

        // The chat list starts empty; lines are added only by setChatMsg.
        mChatMsgArr = new ArrayList<String>();
    }

    @Override
    protected void run(Bundle pBundle) {

        // The Bundle must carry these keys. A missing int reads as 0, so a missing otherCamp is
        // treated as no opponent.
        mMYCamp = pBundle.getInt("myCamp");
        mOtherCamp = pBundle.getInt("otherCamp");
        mRoomID = pBundle.getString("roomID");


        BitmapTextureAtlas mMainAtlas;
        TextureRegion mBGTR,mHelpTR,mLightTR,mVsTR;
        //创建纹理
        mMainAtlas = new BitmapTextureAtlas(1024, 1024,TextureOptions.BILINEAR);
        mVsTR = createTR(mMainAtlas,"vs.png",323,760);
        mBGTR = createTR(mMainAtlas, "start_bg.jpg", 0, 265);
        mHelpTR = createTR(mMainAtlas,"help.png",0,216);
        mLightTR = createTR(mMainAtlas,"light.png",754,754);

        TiledTextureRegion campTextSignTTR = createTTR(mMainAtlas,"camp_text.png",740,0,1,2);
        TiledTextureRegion campSignTTR = createTTR(mMainAtlas,"camp_sign.png",675,0,2,1);
        TiledTextureRegion campBugTTR = createTTR(mMainAtlas,"camp_bug.png",208,0,3,1);
        TextureRegion campBG = createTR(mMainAtlas,"camp_bg.png",0,0);




        BitmapTextureAtlas mFont1Atlas;
        // Two bold 20-point fonts, each in its own atlas: the yellow one for the room number and
        // the red one for the chat log.
        mFont1Atlas = new BitmapTextureAtlas(256, 32,TextureOptions.BILINEAR);
        Font mFont1 = new Font(mFont1Atlas,
                Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 20, true,
                android.graphics.Color.YELLOW);

        BitmapTextureAtlas mFont2Atlas;
        mFont2Atlas = new BitmapTextureAtlas(256, 128,TextureOptions.BILINEAR);
        Font mFont2 = new Font(mFont2Atlas,
                Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 20, true,
                android.graphics.Color.RED);


        BitmapTextureAtlas mButtonAtlas;
        mButtonAtlas = new BitmapTextureAtlas(512,512,TextureOptions.BILINEAR);
        // The start and ready strips have three tiles and quit has two. The ready sign is a
        // 2-column strip, with 0 shown as off and 1 as on.
        TiledTextureRegion mStartGameTTR = createTTR(mButtonAtlas,"start_game.png",0,0,1,3);
        TiledTextureRegion mReadyTTR = createTTR(mButtonAtlas,"ready.png",175,0,1,3);
        TiledTextureRegion mQuitTTR = createTTR(mButtonAtlas,"quit.png",0,245,1,2);
        TiledTextureRegion mReadySignTTR = createTTR(mButtonAtlas,"ready_sign.png",180,245,2,1);

        // Fonts and atlases are loaded after every region has been placed in them.
        loadFont(mFont1);
        loadFont(mFont2);
        loadTR(mFont1Atlas);
        loadTR(mFont2Atlas);
        loadTR(mMainAtlas);
        loadTR(mButtonAtlas);

        SocketCommand mSocketCommand = mBugWarActivity.getSocketCommand();
        // Routes socket replies and the close event to this scene while the room is shown.
        mSocketCommand.setCallback(mISocketCallback);

        mBugWarActivity.mEditTextCallback = mEditTextCallback;

        SpriteBackground mBackgroundSP = new SpriteBackground(new Sprite(0, 0, mBGTR));
        setBackground(mBackgroundSP);



        // The light is scaled 3x and turns from 0 to 360 degrees over 6 seconds. reset in
        // onModifierFinished restarts the modifier, so the rotation loops for as long as the
        // sprite is attached.
        final Sprite lightSP = new Sprite(70,-100,mLightTR);
        lightSP.setScale(3);
        RotationModifier rotateModifier = new RotationModifier(6,0,360){
            @Override
            protected void onModifierFinished(IEntity pItem) {
                reset();
            }
        };


        lightSP.registerEntityModifier(rotateModifier);
        attachChild(lightSP);


        final Sprite vsSP = new Sprite(0,0,mVsTR);
        hCenter(vsSP,10);
        attachChild(vsSP);

        /**
         * 左侧
         */
        mMYCampSPData = createCamp(40,55,campBG,campTextSignTTR,campSignTTR,campBugTTR,mReadySignTTR);
        // On the left panel at x 40, tile 1 of the text sign and of the camp sign marks the local
        // player, and the bug tile is the camp number itself.
        mMYCampSPData.get(0).setCurrentTileIndex(1);
        mMYCampSPData.get(1).setCurrentTileIndex(1);
        mMYCampSPData.get(2).setCurrentTileIndex(mMYCamp);





        /**
         * 右侧
         */
        mOtherCampSPData = createCamp(getCameraWidth() - 40 - campBG.getWidth(),55,campBG,campTextSignTTR,campSignTTR,campBugTTR,mReadySignTTR);
        mOtherCampSPData.get(0).setCurrentTileIndex(0);
        mOtherCampSPData.get(1).setCurrentTileIndex(0);
        mOtherCampSPData.get(2).setCurrentTileIndex(mOtherCamp);

        // When an opponent is already present on entry, its ready sign is switched on.
        if (mOtherCamp != 0) {
            mOtherCampSPData.get(3).setCurrentTileIndex(1);
        }

        Sprite helpSP = new Sprite(0,0,mHelpTR);
        hCenter(helpSP,435);
        attachChild(helpSP);

        // Any touch on the chat area opens the activity's text input; submitted text then reaches
        // mMChat.sendMsg through mEditTextCallback. The last argument reserves 250 characters.
        mChatText = new ChangeableText(250,100,mFont2,"您进入了房间\n点击该区域可以聊天\n",250){
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
                mBugWarActivity.showEditText();
                return true;
            }
        };
        attachChild(mChatText);
        registerTouchArea(mChatText);

        // The host counts as ready at once, lights its own ready sign, and gets the start button
        // and the room number.
        if( mMYCamp == 1){
            mMEISReady = true;
            mMYCampSPData.get(3).setCurrentTileIndex(1);
            //创建开始按钮
            mStartGameSP = new TiledSprite(0,0,mStartGameTTR){
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    // A press or a release is refused without an opponent, or while the opponent
                    // is not ready. Only the press shows the toast.
                    switch(pSceneTouchEvent.getAction()){
                        case TouchEvent.ACTION_DOWN:
                            if (mOtherCamp == 0) {
                                return false;
                            }
                            if (!mOtherISReady) {
                                showToast("请等待对方准备。");
                                return false;
                            }
                            setCurrentTileIndex(1);
                            return true;
                        case TouchEvent.ACTION_UP:
                            if (mOtherCamp == 0 || !mOtherISReady) {
                                return false;
                            }
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("myCamp",1);
                            mBundle.putInt("otherCamp",2);
                            mBundle.putInt("computerCamp",0);
                            // Map choice always starts with camps 1 and 2 and computerCamp 0,
                            // whatever the camps in this room are.
                            runScene(ChooseMapScene.class,mBundle);
                            setCurrentTileIndex(0);
                            return true;
                    }
                    return true;
                }
            };
            // Start button tiles: 2 while waiting, 0 once setOtherReady runs, and 1 while pressed.
            mStartGameSP.setCurrentTileIndex(2);
            mStartGameSP.setPosition(415,300);
            attachChild(mStartGameSP);
            registerTouchArea(mStartGameSP);
            //房间ID
            Text mRoomIDText = new Text(0,0,mFont1,"房间号："+mRoomID);
            hCenter(mRoomIDText,260);
            attachChild(mRoomIDText);

        }else{

            // A non-host starts with its ready sign off and must press the ready button.
            mMYCampSPData.get(3).setCurrentTileIndex(0);
            mReadySP = new TiledSprite(0,0,mReadyTTR){
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    switch(pSceneTouchEvent.getAction()){
                        case TouchEvent.ACTION_DOWN:
                            // Ready cannot be undone. Once set, further presses and releases
                            // are ignored.
                            if (mMEISReady) {
                                return false;
                            }
                            setCurrentTileIndex(1);
                            break;
                        case TouchEvent.ACTION_UP:
                            if (mMEISReady) {
                                return false;
                            }
                            mMEISReady = true;
                            setCurrentTileIndex(2);
                            // The flag and tile 2 are set before mMRoom.ready is sent, so a later
                            // release sends nothing more.
                            mMRoom.ready();
                            break;
                    }
                    return true;
                }
            };

            // Ready button tiles: 0 idle, 1 pressed, 2 after ready.
            mReadySP.setCurrentTileIndex(0);
            mReadySP.setPosition(415,300);
            attachChild(mReadySP);
            registerTouchArea(mReadySP);
        }
        // A press shows tile 1. A release restores tile 0 and sends mMRoom.quit; this handler
        // consumes every touch action.
        TiledSprite quitSP = new TiledSprite(0,0,mQuitTTR){
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch(pSceneTouchEvent.getAction()){
                    case TouchEvent.ACTION_DOWN:
                        setCurrentTileIndex(1);
                        break;
                    case TouchEvent.ACTION_UP:
                        setCurrentTileIndex(0);
                        mMRoom.quit();

                        break;
                }
                return true;
            }
        };
        quitSP.setPosition(210,300);
        attachChild(quitSP);
        registerTouchArea(quitSP);
    }

    /**
     * 创建阵营
     * @param pPX
     * @param pPY
     * @param pCampBG
     * @param pCampTextSign
     * @param pCampSign
     * @param pBug
     * @param pReadySign
     * @return
     */
    private ArrayList<TiledSprite> createCamp(float pPX,float pPY,TextureRegion pCampBG,TiledTextureRegion pCampTextSign,TiledTextureRegion pCampSign,TiledTextureRegion pBug,TiledTextureRegion pReadySign){
        // Builds one camp panel: a background sprite with four child sprites placed relative to
        // it, each on its own deepCopy of the region, so tile changes on one panel don't show on
        // the other. Children are added to the list in the order text sign, camp sign, bug, ready
        // sign, and callers use indices 0 to 3. The panel is attached to the scene before the list
        // is returned.
        Sprite campSP = new Sprite(pPX,pPY,pCampBG.deepCopy());
        ArrayList<TiledSprite> campSPData = new ArrayList<TiledSprite>();

        //文字标识
        TiledSprite campTextSignSP = new TiledSprite(0,0,pCampTextSign.deepCopy());

        campSP.attachChild(campTextSignSP);

        campSPData.add(campTextSignSP);

        // Centered horizontally as (panel width - tile width) / 2, for example (200 - 100) / 2 =
        // 50, and placed 10 below the panel's bottom edge.
        campTextSignSP.setPosition((pCampBG.getWidth() - pCampTextSign.getTileWidth())/2,pCampBG.getHeight() + 10);

        //阵营标识
        TiledSprite campSignSP = new TiledSprite(0,0,pCampSign.deepCopy());
        campSP.attachChild(campSignSP);
        campSPData.add(campSignSP);
        campSignSP.setPosition((pCampBG.getWidth() - pCampSign.getTileWidth())/2, 10);

        //bug
        TiledSprite bugSP = new TiledSprite(0,0,pBug.deepCopy());
        campSP.attachChild(bugSP);

        campSPData.add(bugSP);

        // Centered the same way, with its bottom 5 above the panel's bottom edge.
        bugSP.setPosition((pCampBG.getWidth() - pBug.getTileWidth()) / 2, pCampBG.getHeight() - pBug.getTileHeight() - 5);

        //准备标识
        TiledSprite readySign = new TiledSprite(10,160,pReadySign.deepCopy());
        campSP.attachChild(readySign);
        campSPData.add(readySign);

        attachChild(campSP);

        return campSPData;
    }
    
    /**
     * 为另一个玩家设置阵营
     * @param pCamp
     */
    public void setOtherCamp(int pCamp){
        // Records that an opponent joined: mOtherCamp becomes 2 whatever pCamp is, and pCamp only
        // picks the bug tile. The newcomer starts not ready, so its sign goes off and the start
        // button goes back to waiting tile 2.
        mOtherCamp = 2;
        mOtherCampSPData.get(2).setCurrentTileIndex(pCamp);
        mOtherISReady = false;
        mOtherCampSPData.get(3).setCurrentTileIndex(0);
        mStartGameSP.setCurrentTileIndex(2);
    }

    public void setReady(){
        // Marks the local player ready, as a release of the ready button does, but sends no
        // request.
        mMEISReady = true;
        mMYCampSPData.get(3).setCurrentTileIndex(1);
    }

    public void setOtherReady(){
        // Only the host has a start button, so it switches to tile 0 only when mMYCamp is 1.
        if(mMYCamp == 1){
            this.mStartGameSP.setCurrentTileIndex(0);
        }
        mOtherISReady = true;
        mOtherCampSPData.get(3).setCurrentTileIndex(1);
    }
    
    @Override
    protected void shutdown() {

        
    }
    
    public void setChatMsg(String msg){
       // Keeps at most 5 lines. The sixth message, or one that would take the text past its 250
       // characters, clears the log and appears alone.
       if (mChatMsgArr.size() >= 5 || mChatText.getText().length() + msg.length() + 1 > 250){
           mChatMsgArr.clear();
           mChatText.setText("");
        }
        
        // For example, the lines "hi" and "ok" plus the new message "yo" give "hi\nok\nyo\n".
        mChatMsgArr.add(msg);
        msg = "";
        
        for(String msgItem : mChatMsgArr){
            // The reset above keeps the joined text within the 250 characters of mChatText.
            msg += msgItem + "\n";
        }
        mChatText.reset();
       mChatText.setText(msg);
    }

    @Override
    public void onReturnClick() {
        // Sends the room-quit request before leaving the scene.
        mBugWarActivity.getSocketCommand().sendData(Service.SRoom, Service.SRoomQuit,
                Game.tos_room_quit.newBuilder().build());
        super.onReturnClick();
    }
}
