package com.uy.bugwar2.net;

import android.os.Looper;

import com.google.protobuf.GeneratedMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * One TCP connection. The frame format is the same both ways: a 2-byte big-endian length, a 4-byte
 * module ID, a 4-byte method ID, then the protobuf body. The length counts the IDs and the body
 * but not itself.
 */
public class SocketClient {
	
	private Socket 				mSocket;
	private ISocketCommand 		mCommand;
	private ReceiverThread 		mReceiverThread;
	private BufferedInputStream	mInput;
	private Boolean				mStop		= false;
	private OutputStream 		mOutPut;
	
	// 断开连接
	public void close() {
		try {
			// Set first so the receive loop exits, because isConnected() on a closed socket still
			// reports true, and a read that the close ends is not reported as an error.
			this.mStop		= true;
			this.mSocket.close();
		} catch(IOException	e) {
			this.mCommand.onIOException(ISocketCommand.ERR_TAG_CLOSE, e);
		}
	}
	
	// 构造函数
	public SocketClient(String pHost, int pPort, ISocketCommand pManager) {
		this.mCommand	= pManager;
		this.mStop		= false;

		// 连接服务器
		try {
			// Blocks until connected, on the caller's thread (the socket thread when called from
			// SocketCommand.doConnect).
			mSocket = new Socket(InetAddress.getByName(pHost), pPort);
			
			// 获取传输管道
			mOutPut = mSocket.getOutputStream();
			mInput	= new BufferedInputStream(mSocket.getInputStream());

			// 启动接收信息
			mReceiverThread = new ReceiverThread();
			// The receiver starts before onConnectSucc, so a package can arrive before the command
			// has stored this client.
			mReceiverThread.start();
			
			// 连接成功
			this.mCommand.onConnectSucc(this);
		} catch(UnknownHostException e) {
			// mSocket stays null on failure, so isConnected() reports false.
			this.mCommand.onConnectFail();
			this.mCommand.onUnknownHostException(ISocketCommand.ERR_TAG_INIT, e);
		} catch (IOException e) {
			this.mCommand.onConnectFail();
			this.mCommand.onIOException(ISocketCommand.ERR_TAG_INIT, e);
		}
		
	}

	// 返回连接状态
	public Boolean isConnected() {
		return (mSocket != null && mSocket.isConnected() && !mSocket.isClosed());
	}

	public Boolean sendData(int pModuleID, int pMethodID, GeneratedMessage pPB) {
		Boolean isSend	= false;
		try {
			byte[] ModuleIDByte	= InttoByteArray(pModuleID);
			byte[] MethodIDByte	= InttoByteArray(pMethodID);
			// Example: a 20-byte body gives 4 + 4 + 20 = 28, sent as 0x00 0x1C.
			short lenInt		= (short)(ModuleIDByte.length
										+MethodIDByte.length
										+pPB.getSerializedSize());
			byte[] len			= ShorttoByteArray(lenInt);
			
			// 发送长度
			this.mOutPut.write(len);
			// 发送模块ID
			this.mOutPut.write(ModuleIDByte);
			// 发送方法ID
			this.mOutPut.write(MethodIDByte);
			// 发序列化对象送一个实体类对象到服务端  
            pPB.writeTo(this.mOutPut);
			// 发送
			this.mOutPut.flush();
			isSend	= true;
		} catch (IOException e) {
			// Write errors are reported as ERR_TAG_AUTH, and SocketCommand then stops the
			// connection.
			this.mCommand.onIOException(ISocketCommand.ERR_TAG_AUTH, e);
		}
		return isSend;
	}

	// 接收数据
	private void recv() throws IOException {
		// Reads a package once available() holds it, so mStop is rechecked between packages. With
		// nothing to read it waits for the next byte, a wait that close() ends.
		while(!this.mStop) {
			// 判断是否可读数据
			if(mSocket.isConnected()
					&& mInput.available() >= 2) {
				
				// 读取长度
				byte[] packageLenBuf	= new byte[2];
				this.mInput.read(packageLenBuf, 0, 2);
				short packageLen = ByteArraytoShort(packageLenBuf);
				// The two IDs alone take 8 bytes. A length read as negative (high byte 0x80 or
				// above) also fails here. Throwing ends the loop and is reported as ERR_TAG_RECV.
				if(packageLen < 8) {
					throw new IOException("invalid package length: " + packageLen);
				}
				
				// 等待整个包到达
				Boolean loop	= true;
				while(loop && !this.mStop) {
					// 判断是否有数据
					if(packageLen <= this.mInput.available()) {
						byte[] ModuleIDBuf		= new byte[4];
						byte[] MethodIDBuf		= new byte[4];
						
						// 读取模块ID/方法ID		
						this.mInput.read(ModuleIDBuf, 0, 4);
						this.mInput.read(MethodIDBuf, 0, 4);
						
						int ModuleID 			= ByteArraytoInt(ModuleIDBuf);
						int MethodID 			= ByteArraytoInt(MethodIDBuf);
						
						// 补全长度
						int tLen				= packageLen-8;
						byte[] protoBuf	= new byte[tLen];
						this.mInput.read(protoBuf, 0, tLen);
						
						// 封装接收包
						readOnePackage(ModuleID, MethodID, protoBuf);
						loop	= false;
					}
				}
				
			} else if(!mSocket.isConnected()) {
				this.mCommand.onClose();
				break;
			} else if(mInput.available() == 0) {
				// available() never shows that the server closed the connection: wait for the next
				// byte, which the end of the stream turns into -1.
				mInput.mark(1);
				if(mInput.read() < 0) {
					throw new IOException("connection closed by the server");
				}
				mInput.reset();
			}
		}
	}
	
	private void readOnePackage(int pModuleID
										, int pMethodID
										, byte[] pBuff) {
		this.mCommand.recvData(pModuleID, pMethodID, pBuff);
	}

	// 线程
	class ReceiverThread extends Thread {
		@Override
		public void run() {
			// Prepares a Looper for this thread. After recv returns or throws, Looper.loop() runs
			// what was already posted to it and the thread ends.
			Looper.prepare();
			try {
				recv();
			} catch (IOException e) {
				if(!SocketClient.this.mStop) {
					SocketClient.this.mCommand.onIOException(ISocketCommand.ERR_TAG_RECV, e);
				}
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
	
	/**
	 * Big-endian: 5001 becomes 0x00 0x00 0x13 0x89.
	 */
	public static byte[] InttoByteArray(int n) {  
        byte[] b = new byte[4];  
        b[0] = (byte) ((n >> 24) & 0xff);  
        b[1] = (byte) ((n >> 16) & 0xff);  
        b[2] = (byte) ((n >> 8) & 0xff);  
        b[3] = (byte) (n & 0xff);  
        return b;  
    }  
	public static byte[] ShorttoByteArray(short n) {  
        byte[] b = new byte[2];    
        b[0] = (byte) ((n >> 8) & 0xff);  
        b[1] = (byte) (n & 0xff);  
        return b;  
    }  
      
    /**
     * The inverse of InttoByteArray. It reads b[0] as the most significant byte and needs at least
     * 4 bytes.
     */
    public static int ByteArraytoInt(byte[] b) {  
        int iOutcome = 0;  
        byte bLoop;  
        
        for (int i = 0; i < 4; i++) {  
        	bLoop           = b[3 - i];  
            iOutcome        += (bLoop & 0xFF) << (8 * i);  
        }  
        
        return iOutcome;  
    }  
    
    /**
     * The result is signed: 0x00 0x1C gives 28, and 0x80 0x00 gives -32768.
     */
    public static short ByteArraytoShort(byte[] b) {  
        short iOutcome = 0;  
        byte bLoop;   
        
        for (int i = 0; i < 2; i++) {  
        	bLoop           = b[1 - i];  
            iOutcome        += (bLoop & 0xFF) << (8 * i);  
        }  
        
        return iOutcome;  
    }
      
    /** 
     * 转换数组到String 
     * @param b 
     * @return 
     */  
    public static String ByteArraytoString(byte[] b){   
    	String retStr = "";  
    	try{  
    		// Returns an empty string if decoding throws. trim() strips leading and trailing
    		// characters up to space, including NULs.
    		retStr = new String(b,"UTF8");  
    	}catch(Exception e){  
    	}  
    	return retStr.trim();  
   }  
      
   	/** 
   	 * 转换String到数组 
     * @param str 
     * @return 
     */  
   	public static byte[] StringtoByteArray(String str){  
   		byte[] retBytes = null;  
   		try{  
   			// Returns null if encoding throws.
   			retBytes = str.getBytes("UTF8");  
   		}catch(Exception e){  
   		}  
   		return retBytes;  
   	}  
}
