/*
 * Runs a server and a client BlueToothProtocol on two emulated Bluetooth stacks in one JVM. The
 * test covers search, connection, BTCommand messages both ways, a long message, the error the
 * server reports after the client closes, a second search, and stopping a waiting host. Recorder
 * collects what each end hands on. Static fields let the stack threads and the test thread share
 * the two protocols.
 */
package com.raldania.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import Default.BTCommand;

/**
 * The game's protocol as server and as client on two emulated Bluetooth stacks in one JVM, with
 * BlueCove's in-process emulator.
 */
public class BlueToothProtocolTest {

	/** Stands in for the game's canvas: records what the protocol hands on. */
	static class Recorder implements BlueToothProtocol.EventHandler {
		/**
		 * Set right after construction; CycleSegment reads through it.
		 */
		BlueToothProtocol protocol;
		int ready;
		Vector segments = new Vector();
		Vector errors = new Vector();

		public void connectReady() {
			ready++;
		}

		public void error(String message, byte error, String errorCode) {
			errors.addElement(errorCode);
		}

		/**
		 * Turns a segment into comma-separated numbers. The first is read as a byte; each later
		 * one is read as a byte when its byte at readPosition is 2, otherwise as an int. reset()
		 * runs before the next segment.
		 */
		public void CycleSegment(byte[] bytes) {
			StringBuffer b = new StringBuffer().append(protocol.readByte());
			while (protocol.readPosition < bytes.length) {
				b.append(',').append(bytes[protocol.readPosition] == 2 ? protocol.readByte() : protocol.readInt());
			}
			protocol.reset();
			segments.addElement(b.toString());
		}
	}

	/**
	 * Static so the Runnables on the stack threads can assign them and the test thread can read
	 * them.
	 */
	static BlueToothProtocol server, client;

	static Object clientStack;

	interface Condition {
		boolean holds();
	}

	/**
	 * Polls every 100 ms for up to 300 tries, about 30 seconds, then asserts once more so a
	 * timeout fails with the given text.
	 */
	static void waitFor(Condition c, String what) throws InterruptedException {
		for (int i = 0; i < 300 && !c.holds(); i++) {
			Thread.sleep(100);
		}
		assertTrue(what, c.holds());
	}

	@Test
	public void serverAndClientConnectExchangeMessagesAndReportAClosedPeer() throws Exception {
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
		// Each emulated stack lives in a thread; the game's own threads must inherit it.
		BlueCoveImpl.useThreadLocalBluetoothStack();
		// Swaps the threadLocal field inside BlueCove's threadStack for an InheritableThreadLocal
		// by reflection, before either stack is created.
		Field stacks = BlueCoveImpl.class.getDeclaredField("threadStack");
		stacks.setAccessible(true);
		Object wrapper = stacks.get(null);
		Field local = wrapper.getClass().getDeclaredField("threadLocal");
		local.setAccessible(true);
		local.set(wrapper, new InheritableThreadLocal());

		final Recorder onServer = new Recorder();
		final Recorder onClient = new Recorder();
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				server = new BlueToothProtocol(onServer);
				onServer.protocol = server;
				server.startUpService();
			}
		});
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				clientStack = BlueCoveImpl.getCurrentThreadBluetoothStackID();
				client = new BlueToothProtocol(onClient);
				onClient.protocol = client;
				client.findDevices();
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return client != null && client.getState() == BluetoothSettings.STATE_SEARCH_SERVICES_OVER;
			}
		}, "the search");
		// Exactly one service is found, so index 0 connects to it.
		assertEquals(1, client.getFindServiceSize());
		client.makeConnect(0);
		waitFor(new Condition() {
			public boolean holds() {
				return onServer.ready == 1 && onClient.ready == 1;
			}
		}, "both ends connected");

		BTCommand.protocol = server;
		BTCommand.BT_START_GAME(2, 5, 3, 4);
		waitFor(new Condition() {
			public boolean holds() {
				return onClient.segments.size() == 1;
			}
		}, "the start message");
		assertEquals("18,2,5,3,4", onClient.segments.elementAt(0));
		BTCommand.protocol = client;
		BTCommand.BT_GORIGHT();
		waitFor(new Condition() {
			public boolean holds() {
				return onServer.segments.size() == 1;
			}
		}, "the move");
		assertEquals("0,1", onServer.segments.elementAt(0));

		// A message of 256 bytes or more arrives whole, and the next one after it.
		client.newSegment();
		// Byte 7 and then the ints 0 to 74, flushed as one segment; BT_GORIGHT follows at once,
		// and both must arrive in order.
		client.writeByte((byte) 7);
		for (int i = 0; i < 75; i++) {
			client.writeInt(i);
		}
		client.flush();
		BTCommand.BT_GORIGHT();
		waitFor(new Condition() {
			public boolean holds() {
				return onServer.segments.size() == 3;
			}
		}, "the long message and the move after it");
		assertTrue(((String) onServer.segments.elementAt(1)).startsWith("7,0,1,2,"));
		assertTrue(((String) onServer.segments.elementAt(1)).endsWith(",73,74"));
		assertEquals("0,1", onServer.segments.elementAt(2));

		// The close runs on the test thread, so that thread is switched to the client's stack
		// first.
		BlueCoveImpl.setThreadBluetoothStackID(clientStack);
		client.CloseConnection();
		BTCommand.protocol = server;
		BTCommand.BT_GOLEFT();
		waitFor(new Condition() {
			public boolean holds() {
				return onServer.errors.size() > 0;
			}
		}, "the server to report the closed peer");

		client.findDevices();
		assertEquals("a later search runs", BluetoothSettings.STATE_FIND_DEVICES, client.getState());
		waitFor(new Condition() {
			public boolean holds() {
				return client.getState() == BluetoothSettings.STATE_SEARCH_SERVICES_OVER;
			}
		}, "the second search");

		// Back while hosting stops the server that waits for a client.
		int errors = onClient.errors.size();
		client.startUpService();
		Thread.sleep(1000);
		// The sleeps give the host time to start waiting and then to stop; the error count taken
		// before must not change.
		client.killServerThread();
		Thread.sleep(1000);
		assertEquals("a host that stops waiting reports no error", errors, onClient.errors.size());
	}
}
