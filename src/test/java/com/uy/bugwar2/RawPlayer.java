/*
 * A bare socket client for the game's frame format. Each frame is an unsigned 16-bit length
 * counting the 8 header bytes plus the body, then a 4-byte module id, a 4-byte method id and the
 * protobuf body, all big-endian. A daemon thread reads incoming frames into a queue, and expect
 * takes from that queue, so a frame that arrives before the test asks for it is kept.
 */
package com.uy.bugwar2;

import static org.junit.Assert.assertNotNull;

import com.google.protobuf.GeneratedMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second player: a plain socket client speaking the game's frames. */
class RawPlayer {
	private final Socket mSocket;
	private final DataOutputStream mOut;
	/**
	 * Unbounded queue of {method id, body} pairs in arrival order.
	 */
	private final LinkedBlockingQueue<Object[]> mFrames = new LinkedBlockingQueue<Object[]>();

	RawPlayer(int pPort) throws IOException {
		mSocket = new Socket("127.0.0.1", pPort);
		mOut = new DataOutputStream(mSocket.getOutputStream());
		final DataInputStream in = new DataInputStream(mSocket.getInputStream());
		Thread reader = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						// The length minus the 8 header bytes is the body size; for example, a
						// length of 10 means a 2-byte body.
						byte[] body = new byte[in.readUnsignedShort() - 8];
						// The module id is read and dropped.
						in.readInt();
						int method = in.readInt();
						in.readFully(body);
						mFrames.put(new Object[] { method, body });
					}
				} catch (IOException | InterruptedException e) {
					// closed
				}
			}
		};
		// Daemon, so a reader still blocked does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	void send(int pModuleID, int pMethodID, GeneratedMessage pPB) throws IOException {
		byte[] body = pPB.toByteArray();
		// The length includes the 8 header bytes, so a 5-byte body is sent as 13.
		mOut.writeShort(8 + body.length);
		mOut.writeInt(pModuleID);
		mOut.writeInt(pMethodID);
		mOut.write(body);
		mOut.flush();
	}

	/** The body of the next frame with this method id; frames before it are skipped. */
	byte[] expect(int pMethodID) throws InterruptedException {
		while (true) {
			// Waits up to 10 s for each frame. Skipped frames are gone for later expect calls.
			Object[] frame = mFrames.poll(10, TimeUnit.SECONDS);
			assertNotNull("no frame " + pMethodID, frame);
			if ((Integer) frame[0] == pMethodID) {
				return (byte[]) frame[1];
			}
		}
	}

	void close() throws IOException {
		// Closing the socket makes the reader's blocked read throw, which ends that thread.
		mSocket.close();
	}
}
