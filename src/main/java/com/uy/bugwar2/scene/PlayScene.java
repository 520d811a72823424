/*
 * Runs one battle on a map of linked buildings: it loads the map and textures, creates a Building
 * per map entry, indexes each by ID and by camp, and starts the timers for the computer player and
 * the end-of-game check. A player or AI order goes from sendBug through searchWay, which picks the
 * shortest chain of links and caches it, then through getWay, which draws one arrow per hop, and
 * then to doSendBug, which starts a SendBugTimer that releases bugs one per tick. In PVP
 * (mOtherCamp not 0) an order is sent to the room instead, and server packets come back through
 * mSocketCallback. When a building changes camp, buildingCampChanged updates the camp index,
 * clears the path cache and checks for the end, which ends the game once camp 1 or camp 2 owns no
 * building.
 */
package com.uy.bugwar2.scene;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.Bug;
import com.uy.bugwar2.Building;
import com.uy.bugwar2.module.MRoom;
import com.uy.bugwar2.module.MSync;
import com.uy.bugwar2.net.ISocketCallback;
import com.uy.bugwar2.vo.Service;
import com.uy.bugwar2.vo.VOBuilding;
import com.uy.bugwar2.vo.VOMap;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * 游戏实际运行场景类。<br />
 * 使用自带的属性 mBugWarActivity 可以访问游戏Activity里的变量。<br />
 * 使用自带的属性 mGameActivity 可以访问继承自AndengineActivity类里的变量。<br />
 */
public class PlayScene extends BugWarScene implements IChatScene,UpdatePointsNotifier {
	/** 游戏地图信息。 */
	private VOMap mVOMap=null;
	/** 判断游戏是否结束。 */
	private Boolean mIsEnd=false;
	/** 虫子容器层。 */
	private Entity mBugContainer;
	/** 箭头容器层。 */
	private Entity mArrowContainer;
	/** 游戏难度。 */
	private int mDiffLevel=1;
	/** 电脑AI游戏对象。 */
	private ComputerPlayerAITimer mComputerPlayerAITimerCallback;
	/** 箭头美术对象。 */
	private TextureRegion mArrow;
	/** 缓存箭头Sprite。 */
	private HashMap<String,ArrowSprite> mArrowCache=new HashMap<String, ArrowSprite>();
	/** 箭头Sprite对象。 */
	class ArrowSprite extends Sprite{
		/** 删除箭头定时器对象。 */
		public TimerHandler mTimerHandler;
		
		/**
		 * 箭头Sprite对象。
		 * @param pX X坐标。
		 * @param pY Y坐标。
		 * @param pTextureRegion 图片对象。
		 */
		public ArrowSprite(float pX, float pY,
				TextureRegion pTextureRegion) {
			super(pX, pY, pTextureRegion);
			//绑定删除箭头定时器。
			HideEntityTimerCallback callback=new HideEntityTimerCallback(this);
			// Non-repeating 3-second timer whose callback hides this arrow; each drawArrow call
			// resets it, so an arrow stays visible for 3 s after the last order along that hop.
			mTimerHandler=new TimerHandler(3f,false,callback);
			// Marking the timer as already triggered keeps it from counting down until the first
			// reset, which drawArrow makes at the end of every call.
			mTimerHandler.setTimerCallbackTriggered(true);
			//增加Update事件。
			this.registerUpdateHandler(mTimerHandler);
		}
	}
	/**
	 * 隐藏箭头定时器callback。
	 */
	class HideEntityTimerCallback implements ITimerCallback{
		/** 需要隐藏的对象。 */
		private Entity mEntity;
		/**
		 * 隐藏箭头定时器callback。
		 * @param pEntity 需要隐藏的对象。
		 */
		public HideEntityTimerCallback(Entity pEntity){
			mEntity=pEntity;
		}
		public void onTimePassed(TimerHandler pTimerHandler) {
			// The entity is only hidden, not detached, so drawArrow can show it again from
			// mArrowCache.
			mEntity.setVisible(false);
		}
	}
	
	/**
	 * 发送虫子定时对象。
	 */
	class SendBugTimer implements ITimerCallback{
		/** 官方建筑。 */
		private Building mFromBuilding;
		/** 路径。 */
		private List<Integer> mPathList;
		/** 阵营。 */
		private int mCamp;
		/** 循环计时器，用于控制每次发送虫子间隔。 */
		private int mSendNum;
		
		/**
		 * 创建发送虫子事件对象。
		 * @param pCamp 阵营。
		 * @param pFromBuilding 官方建筑。
		 * @param pPathList 发送路径。
		 * @param pSendNum 发送虫子数量。
		 */
		public SendBugTimer(int pCamp,Building pFromBuilding,List<Integer> pPathList,int pSendNum)
		{
			mSendNum=pSendNum;
			mFromBuilding=pFromBuilding;
			mPathList=pPathList;
			mCamp=pCamp;
		}
		
		/**
		 * mSendNum counts down the bugs left to send. Sending stops early if that count reaches
		 * the building's current strength, or if the building has left mCamp or become neutral,
		 * and then every building on the path has its enter effect hidden. Example: sendNum 3 with
		 * enough strength gives three ticks that each spawn a bug (count 2, 1, 0, the last flagged
		 * isLast); on the fourth tick the count drops to -1 and the timer is unregistered.
		 */
		public void onTimePassed(TimerHandler pTimerHandler) {
			//只要发送的计时器大于官方建筑拥有的兵力（大家一起打你吧），
			// 或者当前建筑物的阵营不等于上次阵营，
			// 或者当前阵营等于中立（被占领了），就不继续往下发兵。
			if(mSendNum>=mFromBuilding.mVO.mNum || mFromBuilding.mVO.mCamp!=mCamp || mFromBuilding.mVO.mCamp==0){
				for(int pathBuilding:mPathList) {
					//循环直线路径上所有建筑物对象，让所有建筑物结束发射箭头。
					Building building=mBuildingHash.get(pathBuilding);
					building.hideEnterEffect();
				}
				unregisterUpdateHandler(pTimerHandler);
				return;
			}else{
				//虫子发送计时器倒数减一。
				mSendNum--;
				// The handler is non-repeating, so reset() re-arms it for the next bug; without it
				// only one bug would leave.
				if(mSendNum>=0){
					//当前发射虫子小于兵力总数，则继续发射虫子。
					boolean isLast=false;
					if(mSendNum==0){
						//计算出当前发射虫子为最后一个。
						isLast=true;
					}
					//创建虫子
					Bug bug=Bug.getBug(mFromBuilding.mVO.mBug,PlayScene.this,mPathList, isLast);
					//添加虫子对于游戏容器。
					if(!bug.hasParent())
					mBugContainer.attachChild(bug);
					//虫子发送定时器重置
					pTimerHandler.reset();
				}else{
					//虫子发送大于等于军队总数（发射完毕），取消虫子发送计时器
					unregisterUpdateHandler(pTimerHandler);
				}
			}
		}
		
	}
	
	/**
	 * 电脑AI发送虫子定时器。
	 */
	class ComputerPlayerAITimer implements ITimerCallback{
		/** 当前的攻击目标。 */
		public Building mCurrentAttacking;
		/** 需要增援的目标（优先级比mCurrentAttacking高）。 */
		public Building mRescue;

		/**
		 * A building under attack stored in mRescue wins over the current target for this round.
		 * Otherwise a new target is searched only when there is none or the old one already
		 * belongs to the computer.
		 */
		public void onTimePassed(TimerHandler pTimerHandler) {
			if(mRescue!=null){
				//增援对象不为空，则将当前攻击目标变更为增援对象。
				mCurrentAttacking=mRescue;
				mRescue=null;
			}else{
				if(mCurrentAttacking==null || isAttackingComputerSelfCamp())
				//没有当前攻击目标或目标已属于电脑阵营，则获取新的攻击目标。
				mCurrentAttacking=getComputerAttackTarget();
			}
			//获取下一个AI攻击时间间隔。
			float nextAITime=getNextAITime();
			if(mCurrentAttacking!=null){
				//得到玩家属于电脑的建筑物集合。
				Set<Integer> computerBuildings=mBuildingCampHash.get(mTheComputerCamp).keySet();
				// Each computer-owned building joins the attack with chance one half, so the
				// number of senders changes from round to round.
				Random r = new Random(); 
				for(int buildingID:computerBuildings){
					if(r.nextBoolean()){
						continue;
					}
					Building building=mBuildingHash.get(buildingID);
					//电脑玩家属于电脑玩家的建筑物攻击目标进行虫子发送。
					sendBug(building, mCurrentAttacking);
				}
				//发送过虫子后延长下一次攻击的时间间隔。
				nextAITime+=(float)(2.5/mDiffLevel);
			}
			//定时器修改下一次发送虫子时间
			pTimerHandler.setTimerSeconds(nextAITime);
			// The interval is recomputed each round. With mDiffLevel 1 it is 4 s, or 6.5 s after a
			// round that sent bugs; higher levels shorten both parts.
			pTimerHandler.reset();
		}
		/**
		 * Only valid while mCurrentAttacking is non-null; the caller checks that first through
		 * short-circuit evaluation.
		 */
		private Boolean isAttackingComputerSelfCamp(){
			if(mCurrentAttacking.mVO.mCamp==mTheComputerCamp){
				return true;
			}
			return false;
			}
	}

	/**
	 * 获得电脑攻击目标。
	 * @return 建筑物对象。
	 */
	private Building getComputerAttackTarget(){
		// Returns null when no building outside the computer's camp can be reached, and the AI
		// then skips sending that round.
		return searchAttackTarget(mTheComputerCamp);
	}
	
	/** 缓存寻路结构。A path runs through buildings of the sender's camp, so buildingCampChanged clears it. */
	private HashMap<String,ArrayList<Integer>> mSearchWayCache=new HashMap<String, ArrayList<Integer>>();
	/**玩家当前选择的建筑物。*/
	public Building mClickBuildingFrom;
	/** 我的阵营，0代表中立阵营，1代表蓝方阵营，2代表红方阵营。*/
	public int mMYCamp;
	/** 对方阵营，0代表中立阵营，1代表蓝方阵营，2代表红方阵营。*/
	public int mOtherCamp;
	/** 电脑的阵营，0代表中立阵营，1代表蓝方阵营，2代表红方阵营。*/
	public int mTheComputerCamp;
	/** 所有建筑物的集合。 */
	public HashMap<Integer,Building> mBuildingHash=new HashMap<Integer, Building>();
	/** 按阵营划分的建筑物集合。 */
	private HashMap<Integer,HashMap<Integer,Building>> mBuildingCampHash=new HashMap<Integer, HashMap<Integer,Building>> ();	
	/** 电脑建筑物的集合。 */
	public HashMap<Integer,Building> mComputerBuildings=new HashMap<Integer, Building>();
	/** 滑动信息对象。 */
	private ChangeableText mChatText;
	/** 滑动信息内容集合。 */
	private ArrayList<String> mChatMsgArr;
	
	public PlayScene(){
		mChatMsgArr=new ArrayList<String>();
	}
	@Override
	protected void run(Bundle pBundle) {
		//设置是否显示留存广告。
		mGameActivity.mNeedShowAD=false;
		//调用Activty的remove广告显示。
		mGameActivity.removeAD();
		//读取启动参数
		int mapID=pBundle.getInt("map");
		// Camps are 0 neutral, 1 blue and 2 red. A non-zero otherCamp switches on PVP, and a
		// non-zero computerCamp switches on the AI.
		mMYCamp=pBundle.getInt("myCamp");
		mOtherCamp=pBundle.getInt("otherCamp");
		mTheComputerCamp=pBundle.getInt("computerCamp");
		//读取地图信息
		mVOMap=readMap(mapID);
		//创建贴图对象。
		BitmapTextureAtlas mapAtlas=new BitmapTextureAtlas(1024,1024,TextureOptions.BILINEAR);
		//createTR地图精灵（并加载该图片资源）
		TextureRegion mapTexture=createTR(mapAtlas, mVOMap.mMapImage, 0, 0);
		//地图背景精灵对象
		SpriteBackground mapBGSprite=new SpriteBackground(new Sprite(0,0,mapTexture));
		//设置背景图
		this.setBackground(mapBGSprite);
		//创建箭头美术资源
		mArrow=createTR(mapAtlas, "map/arrow.png", 0, mapTexture.getHeight()+10);
		
		// All three camp buckets must exist before the building loop, because it calls
		// get(camp).put and a missing bucket would throw a NullPointerException.
		mBuildingCampHash.put(0, new HashMap<Integer,Building>());
		mBuildingCampHash.put(1,new HashMap<Integer,Building>());
		mBuildingCampHash.put(2,new HashMap<Integer,Building>());
		
		
		//创建滑动文字贴图图片资源。
		BitmapTextureAtlas fontAtlas=new BitmapTextureAtlas(1024, 32, TextureOptions.BILINEAR);
		//创建加粗的字体对象。
		Font chatFont = new Font(fontAtlas, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 20, true, Color.RED);

		//重置文字对象，防止占用太多内存。
		Building.resetStatic();
		//重置虫子对象，防止占用太多内存。
		Bug.resetStatic();
		//加载字体
		loadFont(Building.mFont);
		//加载聊天字体
		loadFont(chatFont);
		//贴图加载
		loadTR(mapAtlas);
		//加载字体图片。
		loadTR(fontAtlas);
		//加载虫子静态对象贴图
		loadTR(Bug.mBitmapContainer);
		//加载建筑物静态对象贴图
		loadTR(Building.mBitmapContainer);
		//文字加载
		loadTR(Building.mFontContainer);
		
		//创建聊天文字对象。
		mChatText=new ChangeableText(0,0,chatFont,"");
		mChatText.setWidth(this.getCameraWidth());
		//增加滑动文字对象。

		this.attachChild(mChatText);
		// The text spans the camera width and is centred horizontally, 10 units from the top.
		hCenter(mChatText, 10);
		//绑定滑动消息。
		if(mOtherCamp!=0){
			//不为中立阵营代表打开了一个PVP
			mBugWarActivity.getSocketCommand().setCallback(mSocketCallback);
		}
		//创建虫子容器层
		mBugContainer=new Entity();
		//添加虫子容器层到父容器中
		this.attachChild(mBugContainer);
		//添加建筑物容器层，点击事件都在该层实现
		Entity buildingContainer=new Entity();
		// Children draw in the order they are attached, so bugs appear under buildings and arrows
		// above both.
		this.attachChild(buildingContainer);
		//箭头容器层
		mArrowContainer=new Entity();
		this.attachChild(mArrowContainer);
		// Each building is indexed by ID in mBuildingHash and in its starting camp's bucket, and
		// is registered as a touch area so that taps reach it.
		for(VOBuilding voBuilding : mVOMap.mBuildingList){
			Building building=new Building();
			building.init(this, buildingContainer, voBuilding);
			//设置建筑物阵营hash
			mBuildingCampHash.get(voBuilding.mCamp).put(voBuilding.mID, building);
			//设置建筑物阵营hash（不分阵营）
			mBuildingHash.put(voBuilding.mID, building);
			//设置建筑物触摸事件
			this.registerTouchArea(building);
		}
		// mComputerPlayerAITimerCallback is only created here; buildingAttacking guards on the
		// same camp test before using it.
		if(mTheComputerCamp!=0){
			//绑定AI计时器事件，每几秒进行一次官方建筑物攻击
			mComputerPlayerAITimerCallback=new ComputerPlayerAITimer();
			//绑定电脑AI计时器。
			TimerHandler computerPlayerAITimer=new TimerHandler(getNextAITime(), false, mComputerPlayerAITimerCallback);
			//增加Update事件。
			this.registerUpdateHandler(computerPlayerAITimer);
		}
		//绑定检查是否结束游戏timer。
		TimerHandler checkEndTimer=new TimerHandler(1f, true, mCheckEndTimer);
		//增加Update事件。
		this.registerUpdateHandler(checkEndTimer);
	}
	/**
	 * Runs every second as a fallback to the checkEnd call in buildingCampChanged; mIsEnd makes
	 * repeated calls do nothing.
	 */
	ITimerCallback mCheckEndTimer=new ITimerCallback() {
		public void onTimePassed(TimerHandler pTimerHandler) {
			checkEnd();
		}
	};
	@Override
	protected void shutdown() {
	}
	
	public float getNextAITime(){
		// Both operands are ints, so the quotient is truncated before the float conversion: level
		// 1 gives 4, level 3 gives 1.
		return 4/mDiffLevel;
	}
	
	/**
	 * 绘制箭头。
	 * @param pFrom 起始建筑物。
	 * @param pTo 结束建筑物。
	 */
	public void drawArrow(Building pFrom,Building pTo){
		//缓存key
		String cacheKey=pFrom.mVO.mID+"_"+pTo.mVO.mID;
		// The key is directional, "3_5", so A→B and B→A get separate arrow sprites.
		drawArrow(cacheKey, pFrom.getX(), pFrom.getY(), pTo.getX(), pTo.getY());
	}
	private void drawArrow(String cacheKey,float fromX,float fromY,float toX,float toY){
		ArrowSprite sp=null;
		// Only this class calls the private overload, through the public one, which builds the key
		// it passes.
		if(cacheKey!=null){
			sp=mArrowCache.get(cacheKey);
		}
		// Geometry is computed only when the arrow is first created; later calls for the same pair
		// just show it again and restart its hide timer.
		if(sp==null){
			//构造箭头
			sp=new ArrowSprite(fromX,fromY,mArrow.deepCopy());
			mArrowCache.put(cacheKey, sp);
			mArrowContainer.attachChild(sp);
			//对NX两边的平方和求算平方根，得到第三边的距离。（直角三角形三边定理）
			float xDistance=toX-fromX;
			float yDistance=toY-fromY;
			// The arrow length is the straight-line distance; the angle comes from asin of
			// |dy|/distance and is then moved into the right quadrant. Example: from (0,0) to
			// (-3,4) gives distance 5, asin(0.8)≈53.13°, and since dy≥0 and dx<0 the result is
			// 180−53.13≈126.87°.
			float thirdDistance=(float)Math.sqrt(Math.pow(xDistance, 2)+Math.pow(yDistance, 2));
			//求出角度的正弦
			float sin=Math.abs(yDistance/thirdDistance);
			//反正弦求得角度
			float degree=(float)(Math.asin(sin)/Math.PI*180);
			//默认
			if(yDistance>=0 && xDistance < 0){
				//第二象限。
				degree=180-degree;
			}else if(yDistance<0 && xDistance < 0){
				//第三象限。
				degree=degree-180;
			}else if(yDistance<0 && xDistance >= 0){
				//第四象限。
				degree=-degree;
			}
			// The sprite is offset by 10 in x and y from the source building's position.
			sp.setPosition(fromX+10,fromY+10);
			// Rotation and scale pivot on the left edge at mid-height, so the arrow turns and
			// stretches out from its start point.
			sp.setRotationCenter(0, mArrow.getHeight()/2);
			sp.setScaleCenter(0, mArrow.getHeight()/2);
			// 动态设置箭头长度为到结束节点的距离。
			sp.setWidth(thirdDistance);
			sp.setRotation(degree);
		}else{
			sp.setVisible(true);
		}
		//重置箭头消失事件的倒计时
		sp.mTimerHandler.reset();
	}
	
	/**
	 * 获取路径，如果渲染过则不重新渲染。
	 * @param pFrom 开始建筑物。
	 * @param pTo 目标建筑物。
	 * @return 路径数组。
	 */
	public ArrayList<Integer> getWay(Building pFrom,Building pTo){
		// A null way means no route exists; no arrows are drawn and null is passed back to the
		// caller.
		ArrayList<Integer> way= searchWay(pFrom,pTo);
		if(way!=null){
			int len=way.size();
			//绘制箭头
			for(int i=0;i<len-1;i++){
				Building from=mBuildingHash.get(way.get(i));
				Building to=mBuildingHash.get(way.get(i+1));
				drawArrow(from, to);
			}
			return way;
		}
		return way;
	}
	private String getSearchWayCacheKey(int pFromID,int pToID){
		return pFromID+"_"+pToID;
	}
	
	/**
	 * 创建一个兵（内部创建一个计时器），然后将兵发送到定位
	 * @param pFrom 开始建筑物。
	 * @param pTo 目标建筑物。
	 * @param pPathList 路径。
	 * @return 是否发送成功。
	 */
	public Boolean sendBug(int pFrom,int pTo,List<Integer> pPathList){	
		//确定source是自己的
		Building from=mBuildingHash.get(pFrom);
		// This overload uses the given path without searching and skips the PVP branch, so bugs
		// are spawned here directly.
		if(from.mVO.mNum<=1){
			return false;
		}
		Building to=mBuildingHash.get(pTo);
		return doSendBug(from,to,pPathList);
	}
	/**
	 * 创建一个兵（内部创建一个计时器），然后将兵发送到定位
	 * @param pFrom 开始建筑物。
	 * @param pTo 目标建筑物。
	 * @return 是否发送成功。
	 */
	public Boolean sendBug(int pFrom,int pTo){	
		Building from=mBuildingHash.get(pFrom);
		Building to=mBuildingHash.get(pTo);
		return sendBug(from,to);
	}
	/**
	 * 创建一个兵（内部创建一个计时器），然后将兵发送到定位
	 * @param pFrom 开始建筑物。
	 * @param pTo 目标建筑物。
	 * @return 是否发送成功。
	 */
	public Boolean sendBug(Building pFrom,Building pTo){
		//确定source是自己的
		if(pFrom.mVO.mNum<=1){
			return false;
		}
		// A building with one unit or fewer cannot send, and getWay also draws the arrows for the
		// chosen route.
		ArrayList<Integer> pathList=getWay(pFrom, pTo);
		if(pathList==null){
			return false;
		}
		//如果为PVP状态，则必须走socket接口。
		if(mOtherCamp!=0){
			// In PVP no bugs are spawned locally; the order goes to the room and true only means
			// it was sent.
			mMRoom.attack(pFrom.mVO.mID,pTo.mVO.mID,pathList);
			return true;
		}
		return doSendBug(pFrom,pTo,pathList);
	}
	
	/** 游戏房间通信业务类。 */
	private MRoom mMRoom=MRoom.getInstance(this);
	
	
	/**
	 * 执行发送虫子方法。
	 *  @param pFrom 开始建筑物。
	 * @param pTo 目标建筑物。
	 * @param pPathList 路径。
	 * @return 是否发送成功。
	 */
	public Boolean doSendBug(Building pFrom,Building pTo,List<Integer> pPathList){
		//发送数量为源建筑物兵力的一半
		int sendNum=Math.round(pFrom.mVO.mNum/2);
		//定时器配置，每间隔(0.7秒-同步延迟)发送一只虫子，总共发送sendNum只虫子 ,每只虫子发送时遍历pPathList 路径计算是否能发送虫子。
		TimerHandler timerHandler=new TimerHandler(0.7f-MSync.mDelay, false,new SendBugTimer(pFrom.mVO.mCamp,pFrom,pPathList,sendNum));
		// The integer division comes before the round: a strength of 7 gives 7/2 = 3, which round
		// leaves at 3. The tick interval is 0.7 s minus the sync delay.
		registerUpdateHandler(timerHandler);
		return true;
	}
	/**
	 * 根据建筑物ID获得建筑物对象。
	 * @param pID 建筑物ID。
	 * @return 建筑物对象。
	 */
	public Building getBuilding(int pID){
		return mBuildingHash.get(pID);
	}
	
	/**
	 * 查询路径。（一阶）<br />
	 * 查询路径。（二阶）<br />
	 * 注意：两点能连接同一路径有多条（比如现在查到的路径比以前查到的路径要小，那么使用新的路径替换老的路径）
	 * @param pFrom 起始建筑物。
	 * @param pTo 目标建筑物。
	 * @return 路径数组。
	 */
	private ArrayList<Integer> searchWay(Building pFrom,Building pTo){
		int fromID=pFrom.mVO.mID;
		int toID=pTo.mVO.mID;
		//连接路径缓存  Key：起始建筑物ID_目标建筑物ID    Value:路径。
		ArrayList<Integer> cacheWay=mSearchWayCache.get(getSearchWayCacheKey(fromID, toID));
		// Only successful searches are cached; an empty result leaves cacheWay null and the search
		// runs again on the next call.
		if(cacheWay==null){
			ArrayList<ArrayList<Integer>> way = searchWay(fromID,toID);
			
			
			if(way!=null && way.size()>0){
				//最优连接查询。
				Log.i("RIAUE-DEBUG", "FETCH-WAY-FETCHWAY--"+way.toString());
				int wayIndex=0;
				int minPathLen=way.get(wayIndex).size();
				int wayLen=way.size();
				for(int i=0;i<wayLen;i++){
					ArrayList<Integer> wayItem=way.get(i);
					int wayItemLen=wayItem.size();
					// The comparison is strict, so among equally short paths the first one found
					// is kept. Example: results [[A,B,C],[A,C]] pick [A,C], length 2.
					if(wayItemLen<minPathLen){
						//如果当前查找到的路径较小，则更换最新的路径。
						wayIndex=i;
						minPathLen=wayItemLen;
					}
				}
				cacheWay=way.get(wayIndex);
				mSearchWayCache.put(getSearchWayCacheKey(fromID, toID), cacheWay);
				return cacheWay;
			}
		}
		return cacheWay;
	}
	
	/**
	 * 查询路径。（二阶）<br />
	 * @param pFromID 起始建筑物ID
	 * @param pToID 目标建筑物ID。
	 * @return 路径数组（可能为null）。
	 */
	private ArrayList<ArrayList<Integer>> searchWay(int pFromID,int pToID){
		//查询保存查询关系，防止重复查询的Hash
		HashMap<Integer,Boolean> hasSearch=new HashMap<Integer, Boolean>();
		//查询路径。（二阶）
		ArrayList<ArrayList<Integer>> way=searchWay(pFromID,pFromID, pToID,hasSearch);
		return way;
	}
	/**
	 * 查询路径。（二阶）<br />
	 * @param pFirstID 首次起始建筑物ID。
	 * @param pFromID 当前起始建筑物ID。
	 * @param pToID 目标建筑物ID。
	 * @param pHasSearch 查询保存Hash。
	 * @return 路径数组（可能为null）。
	 */
	private ArrayList<ArrayList<Integer>> searchWay(int pFirstID,int pFromID,int pToID,HashMap<Integer,Boolean> pHasSearch){
		//如果当前起始或首次起始建筑物与目标相同则返回。
		if(pFromID==pToID || pFirstID==pToID ){
			// A start equal to the target yields null. Later steps never recurse into the target,
			// so pFromID==pToID can only hold on the first call.
			return null;
		}
		//找到起始对象并取出他的连接点集合
		Building fromBuilding=mBuildingHash.get(pFromID);
		ArrayList<Integer> linkList=fromBuilding.mVO.mLinkList;
		ArrayList<ArrayList<Integer>> result=new ArrayList<ArrayList<Integer>>();
		pHasSearch.put(pFromID, true);
		//遍历每个连接点，一级级向下钻取直到当前连接点属于起始对象或到达目标点。
		for(int linkBuildingID : linkList){
			
			//查看连接建筑物 已搜索中是否有该建筑物，如果有则直接跳过该流程。
			if(pHasSearch.get(linkBuildingID)!=null){
				continue;
			}
			
			//标记linkBuildingID 已搜索。
			pHasSearch.put(linkBuildingID, true);
			if(linkBuildingID==pToID){
				//连接点即为目标点，直接添加到数组里则可。
				ArrayList<Integer> pathList=new ArrayList<Integer>();
				pathList.add(pFromID);
				pathList.add(pToID);
				result.add(pathList);
				continue;
			}
			Building checkBuilding=mBuildingHash.get(linkBuildingID);
			
			// Intermediate hops must share the current building's camp, which by induction is the
			// start's camp; the target itself may belong to any camp.
			if(checkBuilding.mVO.mCamp!=fromBuilding.mVO.mCamp){
				//如果连接点与起始对象的阵容不同则直接结束该条查询。
				continue;
			}
			
			//克隆已搜寻的集合，以为按照该分支会有多条查询分支。
			@SuppressWarnings("unchecked")
			HashMap<Integer,Boolean> clone=(HashMap<Integer,Boolean>) pHasSearch.clone();
			
			//递归当前linkBuildingID去查询目标建筑物的连接，如果能够查找到连接，则查看该搜索是否为最优连接查询方式。
			ArrayList<ArrayList<Integer>> nextResult=searchWay(pFirstID,linkBuildingID, pToID,clone);
			// Each branch gets a copy of the visited map, so its deeper visits do not block other
			// branches. Siblings marked earlier in this loop stay excluded, so the paths found
			// depend on link order: with A linking C before B, B's branch cannot reach C.
			if(nextResult!=null && nextResult.size()>0){
				
				for(ArrayList<Integer> pathListTmp : nextResult){
					//将起始点加入路径，再追加后续路径，然后添加到result结果集中。
					ArrayList<Integer> pathList=new ArrayList<Integer>();
					pathList.add(pFromID);
					for(int pathBuildingID : pathListTmp){
						pathList.add(pathBuildingID);
					}
					result.add(pathList);
				}
			}
		}
		return result;
	}
	/**
	 * 查询对该阵营可攻击的建筑物。(一阶)
	 * @param pCamp 查询的目标阵营。
	 */
	public Building searchAttackTarget(int pCamp){
		//获取该阵营所有的建筑物集合。
		HashMap<Integer, Building> myBuilding = mBuildingCampHash.get(pCamp);
		Set<Integer> buildingKeySet=myBuilding.keySet();
		// Scans the camp's buildings in key-set order and returns the first target found, so the
		// result is not necessarily the nearest one overall.
		for(int buildingID : buildingKeySet){
			//循环所有的建筑物对象，查询可攻击对象。（二阶）
			Building result=searchAttackTarget(pCamp, buildingID,new HashMap<Integer, Boolean>());
			if(result!=null){
				return result;
			}
		}
		return null;
	}
	/**
	 * 查询对该阵营可攻击的建筑物。(二阶)
	 * @param pCamp 查询的目标阵营。
	 * @param pFromBuildingID 第一个建筑物ID。
	 * @param pHasSearched 查询保存Hash。
	 */
	public Building searchAttackTarget(int pCamp,int pFromBuildingID,HashMap<Integer,Boolean> pHasSearched){
		//获取第一个建筑物对象和连接点。
		Building building=mBuildingHash.get(pFromBuildingID);
		ArrayList<Integer> linkList=building.mVO.mLinkList;
		//暂存一阶攻击对象，如果二阶没有连接到攻击对象，取 BuildingList[0] Building的攻击对象。
		ArrayList<Building> attackorSelfBuildingList=new ArrayList<Building>();
		//标记当前建筑物已被搜索
		pHasSearched.put(pFromBuildingID, true);
		//循环当前建筑物的连接集合
		for(int buildingID : linkList){
			//查看当前建筑物是否已经被搜索
			if(pHasSearched.get(buildingID)!=null){
				continue;
			}
			//标记该建筑物已被搜索
			pHasSearched.put(buildingID, true);
			//获得该建筑物对象
			Building result=mBuildingHash.get(buildingID);
			// Any neighbour outside pCamp counts as a target, neutral buildings included.
			// Same-camp neighbours are kept for the deeper search, which only runs when no direct
			// neighbour is a target.
			if(result.mVO.mCamp!=pCamp){
				//发现该连接点为敌军，则算找目标成功，直接返回该建筑物。
				return result;
			}
			//记录二阶攻击建筑物。
			attackorSelfBuildingList.add(result);
		}
		
		//无法找到一阶敌军目标，需要更深一步查找二阶敌军目标。
		for(Building attackorSelfBuilding : attackorSelfBuildingList){
			//克隆已搜寻的集合，以为按照该分支会有多条查询分支。
			@SuppressWarnings("unchecked")
			HashMap<Integer,Boolean> clone=(HashMap<Integer,Boolean>) pHasSearched.clone();
			// The search goes depth-first through same-camp neighbours, each with its own copy of
			// the visited map; the first non-null result ends the whole search.
			Building result=searchAttackTarget(pCamp,attackorSelfBuilding.mVO.mID, clone);
			if(result!=null){
				return result;
			}
		}
		return null;
	}
	
	/**
	 * 处于攻击的建筑物。
	 * @param pFromCamp 原始阵营。
	 * @param pToCamp 目标阵营。
	 * @param pBuilding 被攻击的建筑物。
	 */
	public void buildingAttacking(int pFromCamp,int pToCamp,Building pBuilding){
		// Only attacks on the computer's own buildings set mRescue, and the AI timer takes it up
		// on its next round.
		if(mTheComputerCamp!=0 && pToCamp==mTheComputerCamp){
			//电脑把需要立即攻击的附近节点加入到Rescue变量，在下次电脑攻击事件触发时不会重新获取需要触发事件的建筑物。
			mComputerPlayerAITimerCallback.mRescue=pBuilding;
		}
	}
	
	@Override
	public void setChatMsg(String pMsg) {
		//设置游戏聊天内容方法
		if(mChatMsgArr.size()>=1){
			// Only the newest message is kept: any earlier text is cleared before the new line is
			// added.
			mChatMsgArr.clear();
			mChatText.setText("");
		}
		mChatMsgArr.add(pMsg);
		String msg="";
		for(String msgItem: mChatMsgArr){
			msg+=msgItem+"\n";
		}
		mChatText.setText(msg);
	}
	
	/**
	 * 建筑物阵营改变时调用。
	 * @param pFromCamp 源阵营。
	 * @param pToCamp 目标阵营。
	 * @param pBuilding 建筑物对象。
	 */
	public void buildingCampChanged(int pFromCamp,int pToCamp,Building pBuilding){
		//移除建筑物在原始阵营的集合
		mBuildingCampHash.get(pFromCamp).remove(pBuilding.mVO.mID);
		//添加建筑物在新的阵营集合中。
		mBuildingCampHash.get(pToCamp).put(pBuilding.mVO.mID, pBuilding);
		// Changing camps changes which hops are allowed, so every cached path is discarded; the
		// end check follows right away.
		mSearchWayCache.clear();
		checkEnd();
	}
	
	private ISocketCallback mSocketCallback=new ISocketCallback() {
		public void onStartSendData() {
			showLoading();
		}
		public void onServiceCallback(int pModuleID, int pMethodID, byte[] pBuff) {
			try {
				// Server packets are sent on to Service.call with this scene as the target; a
				// packet that cannot be parsed only shows a toast.
				Service.call(PlayScene.this,pModuleID,pMethodID,pBuff);
			} catch (InvalidProtocolBufferException e) {
				//解析数据包错误。
				showToast("解包服务器数据失败。");
			}
		}
		public void onReady() {
			
		}
		public void onEndSendData() {
			hideLoading();
		}
		public void onConnectSucc() {
			
		}
		public void onConnectFail() {
			
		}
		public void onClose() {
			
		}
	};
	@Override
	public void onReturnClick() {
		// Leaving a PVP match tells the room that the player quits before the normal return
		// handling runs.
		if(mOtherCamp!=0){
			//不为中立阵营代表打开了一个PVP，如果是在PVP中返回表示退房间。
			MRoom.getInstance(this).quit();
		}
		super.onReturnClick();
	}
	
	private void checkEnd(){
		if(mIsEnd){
			return;
		}
		//判断蓝方和红方的建筑物是否为0，为0则代表另外一派阵营获胜。
		if(mBuildingCampHash.get(1).size()==0){
			// Camp 1 is checked first. The player loses if the emptied camp is theirs and wins
			// otherwise, and mIsEnd stops the result from being shown twice.
			if(1==mMYCamp){
				mBugWarActivity.showLoss();
			}else{
				win();
			};
			mIsEnd=true;
		}else if(mBuildingCampHash.get(2).size()==0){
			if(2==mMYCamp){
				mBugWarActivity.showLoss();
			}else{
				win();
			}
			mIsEnd=true;
		}
	}
	
	private void win(){
		//保存通关的地图资料。
		int oldMap=mBugWarActivity.getIntData("DATA_CURRENT_MAP");
		// The furthest cleared map ID is stored only when this map's ID is higher, so replaying an
		// earlier map leaves it unchanged.
		if(mVOMap.mMapID>oldMap){
			mBugWarActivity.updateIntData("DATA_CURRENT_MAP",mVOMap.mMapID);
		}
		showToast("赢得战争，奖励金币2 枚。");
		//奖励2金币到玩家的android设备上。
		int oldMoney=mBugWarActivity.getIntData("DATA_MONEY");
		// Two coins are added to the local total first; the AppConnect reward then reports back
		// through getUpdatePoints or getUpdatePointsFailed on this scene.
		mBugWarActivity.updateIntData("DATA_MONEY",(oldMoney+2));
		//通过AppConnect奖励2积分。
		AppConnect.getInstance(mGameActivity).awardPoints(2, this);
		
		mBugWarActivity.showWin();
	}
	/**
	 * Overwrites DATA_MONEY with the score reported back, replacing the local +2 total from win.
	 */
	@Override
	public void getUpdatePoints(String pCurrencyName, int pScore) {
		//修改钱数
		mBugWarActivity.updateIntData("DATA_MONEY", pScore);
	}
	@Override
	public void getUpdatePointsFailed(String pCurrencyName) {
		showToast("获取金币数量失败，请确认您使用宽带连接并打开了网络？");
	}
}
