/*
 * Plays online end to end against a GameServer on a local free port. The app connects through its
 * own SocketCommand, while RawPlayer sockets act as the other player, sending frames and awaiting
 * replies by method id. Each test gets a fresh server; afterwards the app's connection, the other
 * players and the server are closed, the socket threads' Loopers quit and the SocketCommand
 * singleton cleared. The app's network work runs on its own threads, so steps that depend on it
 * use waitFor rather than idle. Two helpers reach into the app by reflection: one records frames a
 * scene has handled, the other counts frames still queued.
 */
package com.uy.bugwar2;

import static org.junit.Assert.*;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import com.uy.bugwar2.module.MSync;
import com.uy.bugwar2.net.ISocketCallback;
import com.uy.bugwar2.net.SocketCommand;
import com.uy.bugwar2.scene.ChooseMapScene;
import com.uy.bugwar2.scene.Const;
import com.uy.bugwar2.scene.GameScene;
import com.uy.bugwar2.scene.PlayScene;
import com.uy.bugwar2.scene.PlayWithHumanScene;
import com.uy.bugwar2.scene.RoomScene;
import com.uy.bugwar2.scene.StartScene;
import com.uy.bugwar2.server.GameServer;
import com.uy.bugwar2.vo.Game;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J7 login, J8 the online menu, J9 the room, J10 the match, J11 back from room and match, J12 a lost
 * connection, J14 the edit box; against the stand-in game server, with a second player on a plain
 * socket.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest extends GameTestSupport {
	private GameServer mServer;
	/**
	 * Every RawPlayer made by other() is kept here so the After hook can close it.
	 */
	private final ArrayList<RawPlayer> mOthers = new ArrayList<RawPlayer>();

	@Before
	public void startServer() throws IOException {
		mServer = new GameServer(0);
		mServer.start();
	}

	@After
	public void stopAll() throws IOException {
		SocketCommand command = SocketCommand.getInstance();
		// Only a connected instance is stopped. The wait ends once getInstance no longer returns
		// the stopped instance.
		if (command != null && command.isConnected()) {
			command.stop();
			waitFor("the connection to close", () -> SocketCommand.getInstance() != command);
		}
		for (RawPlayer other : mOthers) {
			other.close();
		}
		mServer.close();
		// a socket thread whose connection was never closed loops on; end them so later tests don't wake them
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				looper.quit();
			}
		}
		// Clears the singleton, so the next test's app starts without a connection object.
		SocketCommand.unsetInstance();
	}

	private void launchAt(int pPort) {
		launch();
		// Saved after launch and before any tap that connects.
		mActivity.updateStrData(Const.DATA_SERVER_HOST, "127.0.0.1");
		mActivity.updateIntData(Const.DATA_SERVER_PORT, pPort);
	}

	private void login() {
		launchAt(mServer.getPort());
		tap(find("pk_player.png"));
		waitFor("the online menu", () -> scene() instanceof PlayWithHumanScene);
	}

	private RawPlayer other() throws Exception {
		RawPlayer other = new RawPlayer(mServer.getPort());
		mOthers.add(other);
		// Logs in as "other" on module 1, method 1001, and waits for the 1001 reply before the
		// caller sends room requests.
		other.send(1, 1001, Game.tos_auth_login.newBuilder().setId("other").build());
		other.expect(1001);
		return other;
	}

	/** The app hosts a public room and a second player joins it at random. */
	private RawPlayer hostWithGuest() throws Exception {
		login();
		tap(find("ol_create_public.png"));
		waitFor("the room", () -> scene() instanceof RoomScene);
		RawPlayer guest = other();
		// A camp of 2 in the reply shows the guest joined the app's room as the second camp. The
		// toast then shows the app saw it arrive.
		guest.send(2, 2002, Game.tos_room_random.newBuilder().build());
		assertEquals(2, Game.toc_room_random.parseFrom(guest.expect(2002)).getCamp());
		waitFor("the enter notice", () -> "有玩家进入了房间。".equals(toast()));
		return guest;
	}

	/** Hands each frame on to pScene's own socket callback and notes its method id once handled. */
	private List<Integer> handledFrames(GameScene pScene) throws ReflectiveOperationException {
		// The field must be declared by the scene's own class, not a superclass.
		Field field = pScene.getClass().getDeclaredField("mSocketCallback");
		field.setAccessible(true);
		ISocketCallback callback = (ISocketCallback) field.get(pScene);
		List<Integer> handled = new ArrayList<Integer>();
		// The proxy forwards every call to the scene's callback and rethrows the real cause when a
		// call fails. Only after onServiceCallback returns does it record args[1], so the list
		// holds frames the scene has handled. The list is filled on the thread that calls the
		// callback.
		SocketCommand.getInstance().setCallback((ISocketCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ISocketCallback.class}, (proxy, method, args) -> {
					Object result;
					try {
						result = method.invoke(callback, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
					if (method.getName().equals("onServiceCallback")) {
						handled.add((Integer) args[1]);
					}
					return result;
				}));
		return handled;
	}

	/** Counts the frames with pMethodID that wait on the main queue, each posted as its own message. */
	private int queuedFrames(int pMethodID) {
		// Walks the queue's message list under the queue's own lock without running anything. It
		// counts messages whose callback is a DataBackRunable carrying this method id.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		int count = 0;
		synchronized (queue) {
			for (Message message = ReflectionHelpers.getField(queue, "mMessages"); message != null;
					message = ReflectionHelpers.getField(message, "next")) {
				Runnable frame = message.getCallback();
				if (frame != null && frame.getClass().getName().endsWith("$DataBackRunable")
						&& ReflectionHelpers.<Integer>getField(frame, "mMethodID") == pMethodID) {
					count++;
				}
			}
		}
		return count;
	}

	private void stay(long pMillis) {
		// Passes real time while draining the main Looper, so the app's threads keep working.
		long end = System.currentTimeMillis() + pMillis;
		waitFor("time", () -> System.currentTimeMillis() >= end);
	}

	private Text text(String pStart) {
		// Looks only at direct children of the scene and returns the first whose text begins with
		// pStart, or null.
		for (int i = 0; i < scene().getChildCount(); i++) {
			Entity child = scene().getChild(i);
			if (child instanceof Text && ((Text) child).getText().startsWith(pStart)) {
				return (Text) child;
			}
		}
		return null;
	}

	private void type(String pText) {
		// The edit box must be showing, and submitting must hide it again.
		assertEquals(View.VISIBLE, mActivity.mEditTextLayout.getVisibility());
		mActivity.mEditText.setText(pText);
		tap(mActivity.mEditTextSubmit);
		assertEquals(View.GONE, mActivity.mEditTextLayout.getVisibility());
	}

	@Test
	public void loginKeepsItsIdAndStaysUpPastSeveralHeartbeats() {
		login();
		assertEquals("登录成功。", toast());
		assertNotEquals("", mActivity.getStrData("unique_id"));
		// Seven seconds of real time, long enough for several heartbeats.
		stay(7000);
		assertTrue(SocketCommand.getInstance().isConnected());
		// By then MSync.mDelay has become positive.
		assertTrue(MSync.mDelay > 0);
		assertSame(PlayWithHumanScene.class, scene().getClass());
	}

	@Test
	public void anUnreachableServerReturnsToTheStartScreen() throws IOException {
		// Binding a server socket and closing it gives a port with nothing listening, so the
		// connect fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		launchAt(closed.getLocalPort());
		StartScene start = (StartScene) scene();
		tap(find("pk_player.png"));
		// The wait ends once the singleton is cleared and the start scene instance has been
		// replaced.
		waitFor("the connection to fail", () -> SocketCommand.getInstance() == null && scene() != start);
		assertEquals("服务器异常，连接断开。", toast());
		assertSame(StartScene.class, scene().getClass());
	}

	@Test
	public void menuButtonsOnlyToastWhileNotConnected() {
		launchAt(mServer.getPort());
		// Opens the online menu directly, without logging in, so the app is never connected.
		mActivity.runScene(PlayWithHumanScene.class);
		for (String button : new String[] { "ol_create_private.png", "ol_create_public.png", "ol_random.png", "ol_exists.png" }) {
			// Cleared each time so the assertion sees this button's own toast. The button name
			// serves as the failure message.
			ShadowToast.reset();
			tap(find(button));
			assertEquals(button, "正在连接服务器。", toast());
		}
		assertEquals(View.GONE, mActivity.mEditTextLayout.getVisibility());
		assertSame(PlayWithHumanScene.class, scene().getClass());
	}

	@Test
	public void hostedRoomTakesAGuestWhoReadiesChatsAndLeaves() throws Exception {
		login();
		tap(find("ol_create_private.png"));
		waitFor("the room", () -> scene() instanceof RoomScene);
		// The room id follows the four-character label.
		String roomID = text("房间号：").getText().substring(4);
		TiledSprite start = (TiledSprite) find("start_game.png");
		// Tile 2 while no guest is ready; it turns to 0 once the guest readies and back to 2 after
		// the guest leaves.
		assertEquals(2, start.getCurrentTileIndex());

		RawPlayer guest = other();
		guest.send(2, 2003, Game.tos_room_exists.newBuilder().setId(roomID).build());
		Game.toc_room_exists joined = Game.toc_room_exists.parseFrom(guest.expect(2003));
		// Joining by id: code 1 means joined, and the guest takes camp 2.
		assertEquals(1, joined.getCode());
		assertEquals(2, joined.getCamp());
		Text chat = text("您进入了房间");
		waitFor("the enter notice", () -> chat.getText().contains("有玩家进入了房间。"));
		guest.send(2, 2007, Game.tos_room_ready.newBuilder().build());
		waitFor("the guest's ready", () -> start.getCurrentTileIndex() == 0);

		tap(chat);
		mActivity.mEditText.setText("draft");
		// Cancel hides the box and clears the draft.
		tap(mActivity.mEditTextCancel);
		assertEquals("", mActivity.mEditText.getText().toString());
		tap(chat);
		type("hello");
		assertEquals("hello", Game.toc_chat_msg.parseFrom(guest.expect(4001)).getCmsg());
		waitFor("the chat line", () -> chat.getText().contains("hello"));

		guest.send(2, 2004, Game.tos_room_quit.newBuilder().build());
		waitFor("the leave notice", () -> "对方离开了房间。".equals(toast()));
		assertEquals(2, start.getCurrentTileIndex());
		tap(find("quit.png"));
		waitFor("the online menu", () -> scene() instanceof PlayWithHumanScene);
	}

	@Test
	public void joinsByUpperCasedIdOrAtRandomAndShowsRefusals() throws Exception {
		login();
		RawPlayer host = other();
		// setFreeEnter(false) keeps this room out of random joining, so the random join below
		// finds no room.
		host.send(2, 2001, Game.tos_room_create.newBuilder().setFreeEnter(false).build());
		String roomID = Game.toc_room_create.parseFrom(host.expect(2001)).getId();

		tap(find("ol_exists.png"));
		type("nosuch");
		waitFor("the refusal", () -> "房间不存在。".equals(toast()));
		ShadowToast.reset();
		tap(find("ol_exists.png"));
		// An empty id is refused like an unknown one.
		type("");
		waitFor("the refusal", () -> "房间不存在。".equals(toast()));
		tap(find("ol_random.png"));
		waitFor("the refusal", () -> "暂时没有等待中的房间。".equals(toast()));

		tap(find("ol_exists.png"));
		// The lower-cased id still joins the room whose id the server returned.
		type(roomID.toLowerCase());
		waitFor("the room", () -> scene() instanceof RoomScene);
		assertEquals(2, ((RoomScene) scene()).mMYCamp);
		// The host is told of the app's entry on 2005 with camp 2.
		assertEquals(2, Game.toc_room_enter.parseFrom(host.expect(2005)).getCamp());
		// Back leaves the room at once, and the host then gets 2006.
		back();
		assertSame(PlayWithHumanScene.class, scene().getClass());
		host.expect(2006);

		// This second room is open to random joining, so the random join lands in it and the app's
		// opponent is camp 1.
		host.send(2, 2001, Game.tos_room_create.newBuilder().setFreeEnter(true).build());
		host.expect(2001);
		tap(find("ol_random.png"));
		waitFor("the room", () -> scene() instanceof RoomScene);
		assertEquals(1, ((RoomScene) scene()).mOtherCamp);
		host.expect(2005);
	}

	@Test
	public void matchStartsOnceTheGuestIsReadyPlaysOnBothScreensAndBackQuitsTheRoom() throws Exception {
		RawPlayer guest = hostWithGuest();
		TiledSprite start = (TiledSprite) find("start_game.png");
		// Starting before the guest is ready is refused and keeps the room.
		tap(start);
		assertEquals("请等待对方准备。", toast());
		assertSame(RoomScene.class, scene().getClass());
		guest.send(2, 2007, Game.tos_room_ready.newBuilder().build());
		waitFor("the guest's ready", () -> start.getCurrentTileIndex() == 0);

		tap(start);
		assertEquals(2, ((ChooseMapScene) scene()).mOtherCamp);
		// a chat that reaches the map choice is not shown there
		List<Integer> handled = handledFrames(scene());
		guest.send(4, 4001, Game.tos_chat_msg.newBuilder().setCmsg("hurry").build());
		guest.expect(4001);
		waitFor("the chat on the map choice", () -> handled.contains(4001));
		openMap(1);
		tap(find("btn_start_battle.png"));
		waitFor("the match", () -> scene() instanceof PlayScene);
		// The guest is told the match is on map 1.
		assertEquals(1, Game.toc_room_start.parseFrom(guest.expect(2009)).getMap());
		PlayScene play = (PlayScene) scene();
		assertEquals(1, play.mMYCamp);
		// 3.5 s of game time before sending, as in the single-player test.
		play(3.5);
		int before = play.mBuildingHash.get(1).mVO.mNum;
		List<Integer> frames = handledFrames(play);
		tapBuilding(play, 1);
		tapBuilding(play, 2);
		// The attack frame names building 2 as the target and building 1 as the first step of its
		// path.
		Game.toc_room_attack attack = Game.toc_room_attack.parseFrom(guest.expect(2010));
		assertEquals(2, attack.getTo());
		assertEquals(1, attack.getPath(0).getId());
		// the bugs leave only once the server's copy of the attack is back at the host
		waitFor("the host's attack", () -> frames.contains(2010));
		// building 1 breeds while it sends: a bug leaves every 0.7 - mDelay s and one is born every
		// 1.0 - mDelay s, so 3 s may end even; 6 s ends at least one fewer whatever the birth timer's phase
		play(6);
		assertTrue(play.mBuildingHash.get(1).mVO.mNum < before);

		guest.send(4, 4001, Game.tos_chat_msg.newBuilder().setCmsg("gg").build());
		// The chat log is the play scene's first child.
		Text chat = (Text) play.getChild(0);
		waitFor("the chat", () -> chat.getText().contains("gg"));
		// Back first shows the map choice, then the online menu. The guest is told the room
		// closed.
		back();
		assertSame(ChooseMapScene.class, scene().getClass());
		waitFor("the online menu", () -> scene() instanceof PlayWithHumanScene);
		assertEquals("房主离开，房间已关闭。", Game.toc_room_quit.parseFrom(guest.expect(2004)).getMsg());
	}

	@Test
	public void framesThatArriveTogetherEachReachTheSceneOnce() throws Exception {
		RawPlayer guest = hostWithGuest();
		Text chat = text("有玩家进入了房间。");
		guest.send(4, 4001, Game.tos_chat_msg.newBuilder().setCmsg("first").build());
		guest.send(4, 4001, Game.tos_chat_msg.newBuilder().setCmsg("second").build());
		guest.expect(4001);
		guest.expect(4001);
		// the main thread is not run until both chat frames are posted to it
		for (long end = System.currentTimeMillis() + 15000; queuedFrames(4001) < 2; Thread.sleep(5)) {
			assertTrue("timed out waiting for the frames", System.currentTimeMillis() < end);
		}
		idle();
		// Splitting with limit -1 gives n + 1 parts for n occurrences, so each line must appear
		// exactly once.
		assertEquals(chat.getText(), 1, chat.getText().split("first\n", -1).length - 1);
		assertEquals(chat.getText(), 1, chat.getText().split("second\n", -1).length - 1);
	}

	@Test
	public void longChatsStartTheLogAfreshInsteadOfBeingCut() throws Exception {
		RawPlayer guest = hostWithGuest();
		Text chat = text("有玩家进入了房间。");
		// 60 digits per message, with the index in front: 61 characters each.
		String line = "0123456789".repeat(6);
		for (int i = 1; i <= 4; i++) {
			guest.send(4, 4001, Game.tos_chat_msg.newBuilder().setCmsg(i + line).build());
		}
		waitFor("the fourth chat", () -> chat.getText().contains("40123456789"));
		// After the fourth message the log holds only that line, so the first three were dropped
		// whole rather than trimmed.
		assertEquals("4" + line + "\n", chat.getText());
	}

	@Test
	public void aLostConnectionReturnsToTheStartScreen() throws IOException {
		login();
		// Closing the server drops the app's connection.
		mServer.close();
		waitFor("the start screen", () -> scene() instanceof StartScene && SocketCommand.getInstance() == null);
		assertEquals("the close is seen before the first heartbeat", 0, MSync.mHeartTime);
	}
}
