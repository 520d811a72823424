/*
 * Drives the multiplayer room flow: each request method builds a protobuf and sends it under
 * SRoom, and call routes each reply by method id to its Return handler. Handlers treat code 1 as
 * success and then either switch scenes with a Bundle of camps, map and room id, or toast the
 * server message. Many handlers cast mGameScene to one scene type, so they only work when that
 * scene was the last one passed to getInstance. attack and attackReturn keep the shared building
 * map in step with the server's camps and counts.
 */
package com.uy.bugwar2.module;

import android.os.Bundle;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.Building;
import com.uy.bugwar2.scene.BugWarScene;
import com.uy.bugwar2.scene.ChooseMapScene;
import com.uy.bugwar2.scene.IChatScene;
import com.uy.bugwar2.scene.PlayScene;
import com.uy.bugwar2.scene.PlayWithHumanScene;
import com.uy.bugwar2.scene.RoomScene;
import com.uy.bugwar2.vo.Game;
import com.uy.bugwar2.vo.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MRoom extends BaseModule {

	private static MRoom mInstance;

	/**
	 * Because the single instance is rebound on every call, a reply goes to whichever scene last
	 * called getInstance.
	 */
	public static MRoom getInstance(BugWarScene pScene){
		if(mInstance == null){
			mInstance = new MRoom();
		}
		mInstance.mGameScene = pScene;
		return mInstance;
	}
	
	
	// Start 
	public void start(int pMap){
		Game.tos_room_start pb = Game.tos_room_start.newBuilder().setMap(pMap).build();
        getSocketCommand().sendData(Service.SRoom, Service.SRoomStart, pb);
	}
	
	public void startReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_room_start pb = Game.toc_room_start.parseFrom(pBuff);
		if(pb.getCode()==1){
			Bundle bundle = new Bundle();
			// This is an exact class comparison, so a subclass of either scene falls through to
			// the early return and no scene change happens.
			if(mGameScene.getClass() == ChooseMapScene.class){
				bundle.putInt("myCamp", ((ChooseMapScene)mGameScene).mMYCamp);
				bundle.putInt("otherCamp", ((ChooseMapScene)mGameScene).mOtherCamp);
			}else if(mGameScene.getClass() == RoomScene.class){
				bundle.putInt("myCamp", ((RoomScene)mGameScene).mMYCamp);
				bundle.putInt("otherCamp", ((RoomScene)mGameScene).mOtherCamp);
			}else{
				return;
			}	
			
			// computerCamp 0 is passed alongside the two player camps, and the map comes from the
			// reply rather than from start's argument.
			bundle.putInt("computerCamp", 0);
			bundle.putInt("map", pb.getMap());
			mGameScene.runScene(PlayScene.class, bundle);
		}else{
			mGameScene.showToast(pb.getMsg());
		}
		
	}
	
	// attack
	public void attack(int pFrom, int pTo, List<Integer> pPathList){
		// The scene must be a PlayScene and every id in pPathList must be a key of mBuildingHash;
		// otherwise the cast or the building dereference throws.
		HashMap<Integer, Building> buildingList = ((PlayScene)mGameScene).mBuildingHash;
		Game.tos_room_attack.Builder pbBuilder = Game.tos_room_attack.newBuilder().setFrom(pFrom).setTo(pTo);
		for (int pathItem : pPathList) {
		    Building building = buildingList.get(pathItem);
		    Game.ref_attack refPB = Game.ref_attack.newBuilder()
		    		.setId(building.mVO.mID).setCamp(building.mVO.mCamp).setNum(building.mVO.mNum).build();
		    pbBuilder.addPath(refPB);
		}
		Game.tos_room_attack pb = pbBuilder.build();
        getSocketCommand().sendData(Service.SRoom, Service.SRoomAttack, pb);
	}
	
	public void attackReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_room_attack pb = Game.toc_room_attack.parseFrom(pBuff);
		if(pb.getCode()==1){
			HashMap<Integer, Building> buildingList = ((PlayScene)mGameScene).mBuildingHash;
			ArrayList<Integer> pathList = new ArrayList<>();
			Building building;
			// Server values win here: each path entry's building takes the reply's camp and count,
			// and its id is collected in the reply's order for sendBug.
			for (Game.ref_attack ref : pb.getPathList()) {
				pathList.add(ref.getId());
				building = buildingList.get(ref.getId());
				// changeCamp runs only on an actual change and receives the old camp, then the new
				// one; camp 1 taken by camp 2 calls changeCamp(1, 2).
				if(building.mVO.mCamp!=ref.getCamp()){
					building.changeCamp(building.mVO.mCamp, ref.getCamp());
				}
				building.mVO.mNum = ref.getNum();		// 设置兵力
			}
			((PlayScene)mGameScene).sendBug(pb.getFrom(), pb.getTo(), pathList);
		}else{
			mGameScene.showToast(pb.getMsg());
		}
	}
		
	// create
	public void create(Boolean pFreeEnter){
		// pFreeEnter must not be null, since it is unboxed for setFreeEnter.
		Game.tos_room_create pb = Game.tos_room_create.newBuilder().setFreeEnter(pFreeEnter).build();
        getSocketCommand().sendData(Service.SRoom, Service.SRoomCreate, pb);
	}
	public void createReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_room_create pb = Game.toc_room_create.parseFrom(pBuff);
		if(pb.getCode()==1){
			Bundle bundle = new Bundle();
			bundle.putInt("myCamp", pb.getCamp());
			// Only the player's own camp and the room id are bundled; unlike random and exists, no
			// otherCamp is passed.
			bundle.putString("roomID", pb.getId());
			mGameScene.runScene(RoomScene.class, bundle);
		}else{
			mGameScene.showToast(pb.getMsg());
		}
	}
	
	// random
	public void random(){
		Game.tos_room_random pb = Game.tos_room_random.newBuilder().build();
        getSocketCommand().sendData(Service.SRoom, Service.SRoomRandom, pb);
	}
	
	public void randomReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_room_random pb = Game.toc_room_random.parseFrom(pBuff);
		if(pb.getCode()==1){
			Bundle bundle = new Bundle();
			bundle.putInt("myCamp", pb.getCamp());
			// getOtherCamp(0) reads the first entry of a repeated field, and protobuf throws if
			// the reply lists none.
			bundle.putInt("otherCamp", pb.getOtherCamp(0));
			bundle.putString("roomID", pb.getId());
			mGameScene.runScene(RoomScene.class, bundle);
		}
		// The toast runs on success and failure alike, after any scene switch.
		mGameScene.showToast(pb.getMsg());
	}
	
	// Exists
	public void exists(String id){
		// The id is uppercased before sending, so "ab12" goes out as "AB12".
		Game.tos_room_exists pb = Game.tos_room_exists.newBuilder().setId(id.toUpperCase()).build();
        getSocketCommand().sendData(Service.SRoom, Service.SRoomExists, pb);
	}
	
	public void existsReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_room_exists pb = Game.toc_room_exists.parseFrom(pBuff);
		if(pb.getCode()==1){
			Bundle bundle = new Bundle();
			bundle.putInt("myCamp", pb.getCamp());
			// Unlike randomReturn, no roomID is bundled here.
			bundle.putInt("otherCamp", pb.getOtherCamp(0));
			mGameScene.runScene(RoomScene.class, bundle);
		}
		mGameScene.showToast(pb.getMsg());
	}
	
		
	// quit 
	public void quit(){
		Game.tos_room_quit pb = Game.tos_room_quit.newBuilder().build();
        getSocketCommand().sendData(Service.SRoom, Service.SRoomQuit, pb);
	}
	
	public void quitReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_room_quit pb = Game.toc_room_quit.parseFrom(pBuff);
		// There is no code check: the client returns to PlayWithHumanScene whatever the reply
		// says.
		mGameScene.showToast(pb.getMsg());
		mGameScene.runScene(PlayWithHumanScene.class);
	}
	
	// enter
	public void enterReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		// The bound scene must be a RoomScene that is also an IChatScene, or the casts below throw
		// ClassCastException. The entering player's camp becomes the other camp.
		Game.toc_room_enter pb = Game.toc_room_enter.parseFrom(pBuff);
		mGameScene.showToast(pb.getMsg());
		((IChatScene)mGameScene).setChatMsg(pb.getMsg());
		((RoomScene)mGameScene).setOtherCamp(pb.getCamp());
	}
	
	// out
	public void outReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_room_out pb = Game.toc_room_out.parseFrom(pBuff);
		mGameScene.showToast(pb.getMsg());
		// Inside a RoomScene the opponent slot is reset to 0. From any other scene the client
		// leaves for PlayWithHumanScene.
		if(mGameScene.getClass() == RoomScene.class){
			((RoomScene)mGameScene).setOtherCamp(0);
		}else{
			mGameScene.runScene(PlayWithHumanScene.class);
		}
	}
	
	
	// ready 
	public void ready(){
		Game.tos_room_ready pb = Game.tos_room_ready.newBuilder().build();
        getSocketCommand().sendData(Service.SRoom, Service.SRoomReady, pb);
	}
	
	public void readyReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		Game.toc_room_ready pb = Game.toc_room_ready.parseFrom(pBuff);
		// Only code 1 marks the player ready, but the message goes to chat and toast either way.
		// The scene must be a RoomScene and an IChatScene.
		if(pb.getCode()==1){
			((RoomScene)mGameScene).setReady();
		}		
		((IChatScene)mGameScene).setChatMsg(pb.getMsg());
		mGameScene.showToast(pb.getMsg());
	}
	
	// other ready 
	public void otherReadyReturn(byte[] pBuff) throws InvalidProtocolBufferException{
		((IChatScene)mGameScene).setChatMsg("敌方准备就绪。");
		((RoomScene)mGameScene).setOtherReady();
	}

	@Override
	public void call(int pMethodID, byte[] pBuff) throws InvalidProtocolBufferException {
		// Each incoming room method id is logged, and ids not listed below fall through and are
		// ignored.
		Log.i("@@@@@@@@@@@@@@@", String.valueOf(pMethodID));
		switch (pMethodID) {
		case Service.SRoomCreate:
			createReturn(pBuff);
			break;
		case Service.SRoomRandom:
			randomReturn(pBuff);
			break;
		case Service.SRoomExists:
			existsReturn(pBuff);
			break;
		case Service.SRoomQuit:
			quitReturn(pBuff);
			break;
		case Service.SRoomEnter:
			enterReturn(pBuff);
			break;
		case Service.SRoomOut:
			outReturn(pBuff);
			break;
		case Service.SRoomReady:
			readyReturn(pBuff);
			break;
		case Service.SRoomOtherReady:
			otherReadyReturn(pBuff);
			break;	
		case Service.SRoomStart:
			startReturn(pBuff);
			break;	
		case Service.SRoomAttack:
			attackReturn(pBuff);
			break;			
		}
	}
}
