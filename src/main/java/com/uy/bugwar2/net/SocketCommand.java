/*
 * Keeps one shared connection manager that runs all socket work on its own looper thread and
 * reports results to the UI thread. Callers queue requests through socketAction or sendData as
 * message codes: 0 closes, 1 announces readiness, 2 connects and 3 sends. Connecting builds a
 * SocketClient on that thread, which calls back onConnectSucc or onConnectFail and later hands
 * received frames to recvData from its receive thread. Each event reaches the ISocketCallback
 * through runOnUiThread, and startSync adds a heartbeat timer that stops the connection after
 * missed replies. onClose ends the cycle: it returns to StartScene, forgets the singleton and
 * quits the looper.
 */
package com.uy.bugwar2.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.BugWarActivity;
import com.uy.bugwar2.module.MSync;
import com.uy.bugwar2.scene.StartScene;
import com.uy.bugwar2.vo.Game;
import com.uy.bugwar2.vo.Service;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * socket命令
 */
public class SocketCommand implements ISocketCommand {
	/**
	 * mSocketHandler is assigned later, on the new thread, so requests made before it exists are
	 * dropped by socketAction.
	 */
	private SocketCommand(String pHost, int pPort) {
		this.mHost			= pHost;
		this.mPort			= pPort;
		this.mSocketThread	= new SocketThread();
		this.mSocketThread.start();
	}
	
	//-----------------------------------------
	// 域
	//-----------------------------------------
	static private SocketCommand 	mInstance;				// 实例
	
	/**
	 * Set by onConnectSucc and cleared on stop and in onClose; null means there is no client to
	 * send through.
	 */
	private SocketClient 			mSocket;				// SOCKETAPI
	private String					mHost 		= "";		// socket地址
	private int						mPort 	 	= 0;		// socket端口
	private ISocketCallback			mCallback;				// 回掉
	private BugWarActivity			mActivity;				// 当前运行Activity
	/**
	 * Created on SocketThread; every connect, send and stop runs there in queue order.
	 */
	private Handler					mSocketHandler;			// socket线程
	private SocketThread			mSocketThread;
	//-----------------------------------------
	// 状态域
	//-----------------------------------------
	private Boolean 				isConnecting	= false;// 是否正在连接
	/**
	 * Created by startSync and cancelled and nulled by stop.
	 */
	private Timer					mTimer;					// 同步测试计时器
	private TimerTask 				mTimerTask;				// 同步测试任务
	
	//-----------------------------------------
	// 操作
	//-----------------------------------------
	
	static public SocketCommand getInstance(String pHost, int pPort) {
		// Host and port count only on the first call; later calls return the existing instance
		// whatever they pass.
		if (SocketCommand.mInstance == null) {
			SocketCommand.mInstance = new SocketCommand(pHost, pPort);
		}
		return SocketCommand.mInstance;
	}
	
	/**
	 * Returns null before the first getInstance(host, port) and after unsetInstance.
	 */
	static public SocketCommand getInstance() {
		return SocketCommand.mInstance;
	}
	
	static public void unsetInstance() {
		// After this, the next getInstance(host, port) builds a fresh instance with a new socket
		// thread.
		SocketCommand.mInstance	= null;
	}
	
	// 启动同步检测
	public void startSync() {
		// Counts the heartbeats missed on this connection only.
		MSync.mHeartTime = 0;
		// Runs every 2 s after a 2 s delay. It stops once MSync.mHeartTime, the heartbeats missed
		// since the last reply, reaches 2; otherwise it sends a module 5 sync request.
		this.mTimerTask	= new TimerTask() {
			@Override
			public void run() {
				// Incremented before the check: the tick at 2 s makes it 1 and sends, and if
				// nothing resets it, the tick at 4 s makes it 2 and stops.
				MSync.mHeartTime++;
				if(2 <= MSync.mHeartTime) {
					SocketCommand.this.stop();
				} else {
					// Runs on the Timer's thread; sendData only queues code 3 for the socket
					// thread.
					SocketCommand.this.sendData(Service.SSync, Service.SSyncDelay, Game.tos_sync_delay.newBuilder().build());
				}
			}
		};
		this.mTimer	= new Timer();
		this.mTimer.schedule(this.mTimerTask, 2000L, 2000L);
	}

	//-----------------------------------------
	// 方法
	//-----------------------------------------
	
	@Override
	public void onUnknownHostException(int pMethodID
										, UnknownHostException pErr) {
		// Only warns; the connection is not stopped here, and onConnectFail has already been
		// called.
		this.mActivity.mBugWarScene.showToast("服务器异常，尝试退出后再进入。");
		pErr.printStackTrace();
	}

	@Override
	public void onIOException(int pMethodID, IOException pErr) {
		// This is the only exception handler that ends the connection.
		pErr.printStackTrace();
		this.mActivity.mBugWarScene.showToast("服务器异常，连接断开。");
		// For a failed first connect: onConnectFail runs, then this queues code 0, and with no
		// client the handler goes straight to onClose, which leaves the scene and drops the
		// instance.
		this.stop();
	}

	@Override
	public void onSocketException(int pMethodID, SocketException pErr) {
		this.mActivity.mBugWarScene.showToast("服务器异常，尝试退出后再进入。");
		pErr.printStackTrace();
	}

	@Override
	public void onInvalidProtocolBufferException(int pTagID,
			InvalidProtocolBufferException pErr) {
		this.mActivity.mBugWarScene.showToast("服务器异常，尝试退出后再进入。");
		pErr.printStackTrace();
	}

	@Override
	public void onIllegalAccessException(int pTagID, IllegalAccessException pErr) {
		this.mActivity.mBugWarScene.showToast("服务器异常，尝试退出后再进入。");
		pErr.printStackTrace();
	}

	@Override
	public void onInstantiationException(int pTagID, InstantiationException pErr) {
		this.mActivity.mBugWarScene.showToast("服务器异常，尝试退出后再进入。");
		pErr.printStackTrace();
	}
	
	// 连接服务器
	public void connect() {
		// doConnect blocks the socket thread while it connects, so sends queued meanwhile wait
		// behind it.
		this.socketAction(2);
	}
	
	// 关闭连接
	public void stop() {
		// The close is only queued; the timer is cancelled right away on the calling thread.
		this.socketAction(0);
		
		// Guarded because stop can run without startSync ever having been called.
		if(this.mTimerTask != null) {
			this.mTimerTask.cancel();
			this.mTimerTask		= null;
			this.mTimer.cancel();
			this.mTimer			= null;
		}
	}
	
	// 执行SOCKET操作
	private void socketAction(int pID) {
		// With no handler yet the request is silently lost.
		if(this.mSocketHandler != null) {
			final Message msg = mSocketHandler.obtainMessage(pID);
			this.mSocketHandler.sendMessage(msg);
		}
	}
	
	//-----------------------------------------
	// 内部操作
	//-----------------------------------------	
	private Runnable mOnReady		= new Runnable() {
		public void run() {
			if(mActivity != null) {
				mCallback.onReady();
			}
		}
	};
	
	// SOCKET准备完毕
	private void onReady() {
		// Posted from the socket thread once its handler exists. It runs on the main thread, after
		// the code that got this instance has set its activity and callback; an instance with no
		// activity by then is not told.
		new Handler(Looper.getMainLooper()).post(this.mOnReady);
	}
	
	//--------
	private Runnable mOnConnectSucc	= new Runnable() {
		// Runs on the UI thread through runOnUiThread.
		public void run() {
			// 对方客户端状态
			mCallback.onConnectSucc();
		}
	};
	
	// 建立连接
	private void doConnect() {
		// Makes canConnect false until onConnectSucc or onConnectFail clears it.
		this.isConnecting	= true;
		// The constructor connects synchronously and reports through this object; onConnectSucc
		// stores the client, so the result is not kept here.
		new SocketClient(this.mHost, this.mPort, SocketCommand.this);
	}
	
	private Runnable mOnConnectFail	= new Runnable() {
		public void run() {
			// 对方客户端状态
			mCallback.onConnectFail();
		}
	};
		
	private Runnable mOnClose		= new Runnable() {
		public void run() {
			// 对方客户端状态
			mCallback.onClose();
		}
	};
	
	
	//-----------------------------------------
	// 接口操作
	//-----------------------------------------
	
	// 设置回调函数
	public void setCallback(ISocketCallback pCallback) {
		// The connect and close notices are skipped while this or the activity is null.
		this.mCallback	= pCallback;
	}
	
	// 设置当前活动程序
	public void setActivity(BugWarActivity pActivity) {
		// recvData drops frames while this is null.
		this.mActivity	= pActivity;
	}
	
	// 连接成功
	public void onConnectSucc(SocketClient pSocket) {
		// Called on the socket thread from SocketClient's constructor, after its receive thread
		// has already started.
		this.mSocket		= pSocket;
		this.isConnecting	= false;
		
		// 判断参数
		if(this.mCallback != null
				&& this.mActivity != null) {
			// 执行操作
			this.mActivity.runOnUiThread(this.mOnConnectSucc);
		}
	}
	
	// 连接失败
	public void onConnectFail() {
		this.isConnecting	= false;
		
		// 判断参数
		if(this.mCallback != null
				&& this.mActivity != null) {
			// 执行操作
			this.mActivity.runOnUiThread(this.mOnConnectFail);
		}
	}
	
	// 连接关闭
	public void onClose() {
		// 判断参数
		if(this.mCallback != null
				&& this.mActivity != null) {
			// 执行操作
			this.mActivity.runOnUiThread(this.mOnClose);
		}
		
		// Runs on the socket thread after a stop, or on the receive thread when the socket reports
		// not connected.
		this.mActivity.runScene(StartScene.class);

		try {
			this.finalize();
			// Forgets the singleton so the next connection starts from a new instance.
			SocketCommand.unsetInstance();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Ends SocketThread; messages sent to this handler afterwards are not delivered.
		this.mSocketHandler.getLooper().quit();
		this.mSocket	= null;
	}
	
	private Runnable mOnStartSendData	= new Runnable() {
		public void run() {
			// 对方客户端状态
			mCallback.onStartSendData();
		}
	};
	
	private Runnable mOnEndSendData		= new Runnable() {
		public void run() {
			// 对方客户端状态
			mCallback.onEndSendData();
		}
	};

	// 发送数据
	public Boolean sendData(int pModuleID
								, int pMethodID
								, GeneratedMessage pPB) {
		// arg1 carries the module, arg2 the method and obj the message for the socket thread to
		// unpack.
		Message msg = mSocketHandler.obtainMessage(3);
		msg.obj	= pPB;
		msg.arg1 = pModuleID;
		msg.arg2 = pMethodID;
		mSocketHandler.sendMessage(msg);
		// Always true because the message is only queued; SocketClient's own result is ignored.
		return true;
	}
	
	// 服务器回调对象
	/**
	 * One instance per frame: recvData fills a new one and posts it to the UI thread.
	 */
	class DataBackRunable implements Runnable {
        /**
         * Filled by recvData before the object is posted.
         */
        public int 		mModuleID;
        public int	 	mMethodID;
        public byte[]	mBuff;
        
		@Override
		public void run() {
			mCallback.onServiceCallback(this.mModuleID
											, this.mMethodID
											, this.mBuff);
		}
	};
	
	// 接收数据
	public void recvData(int pModuleID
										, int pMethodID
										, byte[] pBuff) {
		// Frames that arrive while no activity is set are dropped.
		if(this.mActivity != null) {
			DataBackRunable callback	= new DataBackRunable();
			callback.mBuff		= pBuff;
			callback.mMethodID	= pMethodID;
			callback.mModuleID	= pModuleID;
			this.mActivity.runOnUiThread(callback);
		}
	}

	//-----------------------------------------
	// 访问器操作
	//-----------------------------------------
	
	public Boolean isConnected() {
		// SocketClient.isConnected also requires that the socket is not closed.
		return (mSocket != null && mSocket.isConnected());
	}
	
	public Boolean canConnect() {
		// False while a client is connected or a connect is still in progress.
		return !((mSocket != null && mSocket.isConnected()) || this.isConnecting);
	}
	
	//-----------------------------------------
	// 线程
	//-----------------------------------------
	class SocketThread extends Thread {
		@Override
		public void run() {
            // Lets the handler below process socket actions one at a time on this thread.
            Looper.prepare();
            mSocketHandler = new Handler(Looper.myLooper()) {
            	@Override  
                public void handleMessage(Message msg) {
                    // Codes other than 0 to 3 are ignored.
                    switch(msg.what) {
	                    case 0:
	                    	this.stop();
	                    	break;
	                    case 1:
	                    	SocketCommand.this.onReady();
	                    	break;
	                    case 2:
	                    	this.connect();
	                    	break;
	                    case 3:
	                    	this.sendData(msg.arg1, msg.arg2, (GeneratedMessage)msg.obj);
	                    	break;
                    }
                }
            	
            	private void connect() {
            		SocketCommand.this.doConnect();
            	}
            	
            	private void stop() {
            		if(SocketCommand.this != null) {
	            		// 判断客户端是否为空
	            		if (SocketCommand.this.mSocket != null ) {
	            			// close sets the client's stop flag first, so its receive loop ends
	            			// without reporting an error.
	            			SocketCommand.this.mSocket.close();
	            			SocketCommand.this.mSocket	= null;
	            		}
	            		// Runs even when there was no client, so a stop after a failed connect
	            		// still resets everything.
	            		SocketCommand.this.onClose();
	            	}
            	}
            	
            	private void sendData(int pModuleID
            							, int pMethodID
            							, GeneratedMessage pPB) {
            		// Sends made with no connected client are dropped without notice.
            		if(SocketCommand.this.mSocket != null) {
            			// 模块5（同步）不通知发送状态
            			if(pModuleID != Service.SSync) {
            				SocketCommand.this.mActivity.runOnUiThread(SocketCommand.this.mOnStartSendData);
            			}
            			// Runs on the socket thread, so a slow write delays later queued actions.
            			SocketCommand.this.mSocket.sendData(pModuleID, pMethodID, pPB);
            			if(pModuleID != Service.SSync) {
            				SocketCommand.this.mActivity.runOnUiThread(SocketCommand.this.mOnEndSendData);
            			}
	            	}
            	}
            };
            // 发送完毕消息到主线程
            SocketCommand.this.socketAction(1);
            // Message 1, queued just before this, is handled first and posts onReady to the main
            // thread; the loop runs until onClose quits it.
            Looper.loop();
		}
	};
}
