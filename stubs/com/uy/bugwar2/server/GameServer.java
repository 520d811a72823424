package com.uy.bugwar2.server;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.uy.bugwar2.vo.Game;
import com.uy.bugwar2.vo.Service;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Stand-in for the game's server (a game's server is not rebuilt): a plain TCP server on 127.0.0.1
 * that lets the game's online code run. It speaks the client's frames (a 2-byte length counting
 * the two ids and the body, a 4-byte module id, a 4-byte method id, a protobuf body) and keeps
 * two-player rooms: the creator is camp 1 and the one who joins camp 2. A closed socket counts as
 * leaving.
 */
public class GameServer {
	private final ServerSocket mServerSocket;
	private final long mStartMillis = System.currentTimeMillis();
	private final HashMap<String, Room> mRooms = new HashMap<String, Room>();
	private final ArrayList<Player> mPlayers = new ArrayList<Player>();
	private final Random mRandom = new Random();

	class Room {
		final String mID;
		final boolean mPublic;
		final Player mHost;
		Player mGuest;

		Room(String pID, boolean pPublic, Player pHost) {
			mID = pID;
			mPublic = pPublic;
			mHost = pHost;
		}

		void sendBoth(int pModuleID, int pMethodID, GeneratedMessage pPB) {
			mHost.send(pModuleID, pMethodID, pPB);
			if (mGuest != null) {
				mGuest.send(pModuleID, pMethodID, pPB);
			}
		}
	}

	class Player extends Thread {
		final Socket mSocket;
		DataOutputStream mOut;
		Room mRoom;

		Player(Socket pSocket) {
			mSocket = pSocket;
		}

		@Override
		public void run() {
			try {
				mOut = new DataOutputStream(mSocket.getOutputStream());
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				while (true) {
					int length = in.readUnsignedShort();
					long received = System.nanoTime();
					int moduleID = in.readInt();
					int methodID = in.readInt();
					byte[] body = new byte[length - 8];
					in.readFully(body);
					handle(this, methodID, body, received);
				}
			} catch (IOException e) {
				// the client closed the connection, or the server was closed
			}
			synchronized (GameServer.this) {
				leave(this, false);
				mPlayers.remove(this);
			}
			close();
		}

		synchronized void send(int pModuleID, int pMethodID, GeneratedMessage pPB) {
			try {
				byte[] body = pPB.toByteArray();
				mOut.writeShort(8 + body.length);
				mOut.writeInt(pModuleID);
				mOut.writeInt(pMethodID);
				mOut.write(body);
				mOut.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public GameServer(int pPort) throws IOException {
		mServerSocket = new ServerSocket(pPort, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return mServerSocket.getLocalPort();
	}

	public void start() {
		Thread acceptor = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						Player player = new Player(mServerSocket.accept());
						synchronized (GameServer.this) {
							mPlayers.add(player);
						}
						player.start();
					}
				} catch (IOException e) {
					// the server was closed
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Stops listening and closes every player's connection. */
	public void close() throws IOException {
		mServerSocket.close();
		synchronized (this) {
			for (Player player : mPlayers) {
				player.close();
			}
		}
	}

	private synchronized void handle(Player pPlayer, int pMethodID, byte[] pBody, long pReceived) throws InvalidProtocolBufferException {
		Room room = pPlayer.mRoom;
		switch (pMethodID) {
		case Service.SAuthLogin:
			Game.tos_auth_login.parseFrom(pBody);
			pPlayer.send(Service.SAuth, Service.SAuthLogin, Game.toc_auth_login.newBuilder().setCode(1).setMsg("登录成功。").build());
			break;
		case Service.SRoomCreate:
			leave(pPlayer, false);
			room = new Room(newRoomID(), Game.tos_room_create.parseFrom(pBody).getFreeEnter(), pPlayer);
			mRooms.put(room.mID, room);
			pPlayer.mRoom = room;
			pPlayer.send(Service.SRoom, Service.SRoomCreate, Game.toc_room_create.newBuilder().setCode(1).setMsg("房间创建成功。").setCamp(1).setId(room.mID).build());
			break;
		case Service.SRoomRandom:
			room = null;
			for (Room waiting : mRooms.values()) {
				if (waiting.mPublic && waiting.mGuest == null && waiting.mHost != pPlayer) {
					room = waiting;
					break;
				}
			}
			if (room == null) {
				pPlayer.send(Service.SRoom, Service.SRoomRandom, Game.toc_room_random.newBuilder().setCode(0).setMsg("暂时没有等待中的房间。").build());
			} else {
				join(pPlayer, room);
				pPlayer.send(Service.SRoom, Service.SRoomRandom, Game.toc_room_random.newBuilder().setCode(1).setMsg("进入房间。").setCamp(2).addOtherCamp(1).setId(room.mID).build());
			}
			break;
		case Service.SRoomExists:
			room = mRooms.get(Game.tos_room_exists.parseFrom(pBody).getId());
			if (room == null || room.mGuest != null || room.mHost == pPlayer) {
				String msg = room == null ? "房间不存在。" : "房间已满。";
				pPlayer.send(Service.SRoom, Service.SRoomExists, Game.toc_room_exists.newBuilder().setCode(0).setMsg(msg).build());
			} else {
				join(pPlayer, room);
				pPlayer.send(Service.SRoom, Service.SRoomExists, Game.toc_room_exists.newBuilder().setCode(1).setMsg("进入房间。").setCamp(2).addOtherCamp(1).build());
			}
			break;
		case Service.SRoomQuit:
			leave(pPlayer, true);
			break;
		case Service.SRoomReady:
			if (room != null && room.mGuest == pPlayer) {
				pPlayer.send(Service.SRoom, Service.SRoomReady, Game.toc_room_ready.newBuilder().setCode(1).setMsg("准备就绪。").build());
				room.mHost.send(Service.SRoom, Service.SRoomOtherReady, Game.toc_room_ready.newBuilder().build());
			} else {
				pPlayer.send(Service.SRoom, Service.SRoomReady, Game.toc_room_ready.newBuilder().setCode(0).setMsg("不在房间中。").build());
			}
			break;
		case Service.SRoomStart:
			if (room != null) {
				room.sendBoth(Service.SRoom, Service.SRoomStart, Game.toc_room_start.newBuilder().setCode(1).setMap(Game.tos_room_start.parseFrom(pBody).getMap()).build());
			}
			break;
		case Service.SRoomAttack:
			if (room != null) {
				Game.tos_room_attack attack = Game.tos_room_attack.parseFrom(pBody);
				room.sendBoth(Service.SRoom, Service.SRoomAttack, Game.toc_room_attack.newBuilder().setCode(1).setFrom(attack.getFrom()).setTo(attack.getTo()).addAllPath(attack.getPathList()).build());
			}
			break;
		case Service.SChatMsg:
			Game.toc_chat_msg chat = Game.toc_chat_msg.newBuilder().setCmsg(Game.tos_chat_msg.parseFrom(pBody).getCmsg()).build();
			if (room != null) {
				room.sendBoth(Service.SChat, Service.SChatMsg, chat);
			} else {
				pPlayer.send(Service.SChat, Service.SChatMsg, chat);
			}
			break;
		case Service.SSyncDelay:
			int delay = (int) Math.max(1, (System.nanoTime() - pReceived) / 1000000);
			int seconds = (int) ((System.currentTimeMillis() - mStartMillis) / 1000);
			pPlayer.send(Service.SSync, Service.SSyncDelay, Game.toc_sync_delay.newBuilder().setTime(delay).setSysTime(seconds).build());
			break;
		}
	}

	private void join(Player pPlayer, Room pRoom) {
		leave(pPlayer, false);
		pRoom.mGuest = pPlayer;
		pPlayer.mRoom = pRoom;
		pRoom.mHost.send(Service.SRoom, Service.SRoomEnter, Game.toc_room_enter.newBuilder().setCamp(2).setMsg("有玩家进入了房间。").build());
	}

	/** The leaver is told only when pTell; the guest leaving tells the host, the host leaving closes the room. */
	private void leave(Player pPlayer, boolean pTell) {
		Room room = pPlayer.mRoom;
		pPlayer.mRoom = null;
		if (pTell) {
			pPlayer.send(Service.SRoom, Service.SRoomQuit, Game.toc_room_quit.newBuilder().setMsg("您已离开房间。").build());
		}
		if (room == null) {
			return;
		}
		if (room.mHost == pPlayer) {
			mRooms.remove(room.mID);
			if (room.mGuest != null) {
				room.mGuest.mRoom = null;
				room.mGuest.send(Service.SRoom, Service.SRoomQuit, Game.toc_room_quit.newBuilder().setMsg("房主离开，房间已关闭。").build());
			}
		} else {
			room.mGuest = null;
			room.mHost.send(Service.SRoom, Service.SRoomOut, Game.toc_room_out.newBuilder().setMsg("对方离开了房间。").build());
		}
	}

	private String newRoomID() {
		String id;
		do {
			id = "";
			for (int i = 0; i < 5; i++) {
				id += (char) ('A' + mRandom.nextInt(26));
			}
		} while (mRooms.containsKey(id));
		return id;
	}
}
