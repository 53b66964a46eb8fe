/*
 * Runs one Bluetooth stream connection on its own threads and exchanges length-prefixed messages
 * over it. start() runs run() on a new thread. run() starts a writer thread, reports connectReady,
 * sets protocol state 3, and then becomes the reader, which hands each incoming frame to
 * protocol.CycleSegment. send() and the writer share the sendMessages vector as a queue and a
 * wait/notify monitor. close() sets the volatile stopped flag that both loops test, waits one
 * second, wakes the writer, removes this processor from protocol.connections by connectionName,
 * and closes both streams and the connection.
 */
package com.raldania.bluetooth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

/**
 * 监听线程，并负责发送消息
 */
public class Processor implements Runnable {

	/**
	 * Volatile because the reader thread and the writer thread both loop on it while close() sets
	 * it from another thread.
	 */
	private volatile boolean stopped;//进程是否停止

	/**
	 * Key that close() uses to remove this processor from protocol.connections.
	 */
	public String connectionName;	//连接的名称
	private StreamConnection connection;
	private DataInputStream inputStream;
	private DataOutputStream outputStream;

	public BlueToothProtocol protocol;
	private BlueToothProtocol.EventHandler eventHandler;
	/**
	 * 要发送的消息池
	 */
	public Vector sendMessages;

	public Processor(BlueToothProtocol bluetoothprotocol, String name,
			StreamConnection connection, DataInputStream inputstream,
			DataOutputStream outputstream, String service) {
		this.connectionName = name;
		this.connection = connection;
		this.inputStream = inputstream;
		this.outputStream = outputstream;
		this.protocol = bluetoothprotocol;
		// The handler is read from protocol.ui once, so a later change to protocol.ui does not
		// reach this processor.
		this.eventHandler = bluetoothprotocol.ui;
		this.sendMessages = new Vector();
	}

	/**
	 * 开启处理进程
	 */
	public synchronized void start() {
		// Returns at once; run() then blocks on this new thread as the reader.
		new Thread(this).start();
	}

	/**
	 * 开启监听进程，同时开启发送进程
	 */
	public void run() {
		
		// create write channel
		try {
			// Writer loop: each message goes out as a two-byte length followed by its bytes. The
			// head element is removed after flush succeeds, and is dropped when the write fails.
			Runnable writeRunnable = new Runnable() {
				public void run() {
					// Used both as the message queue and as the monitor that send() and close()
					// notify.
					Vector sendmessages = sendMessages;
					while (!stopped)
						synchronized (sendmessages) {
							if (sendmessages.size() == 0) {
								try {
									// Woken by send() after it adds a message, or by close();
									// after a wake from close() the queue may still be empty, so
									// the size check below skips the write and the loop tests
									// stopped.
									sendmessages.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							try {
								if (sendmessages.size() > 0) {
									byte message[] = (byte[]) sendmessages
											.elementAt(0);
									// writeShort sends the low 16 bits high byte first, e.g. a
									// 300-byte message goes out as 0x01 0x2C and then its 300
									// bytes.
									outputStream.writeShort(message.length);
									outputStream.write(message);
									outputStream.flush();
									// The whole write runs inside the monitor, and Vector methods
									// lock the same object, so send() blocks in addElement until
									// this write finishes.
									sendmessages.removeElementAt(0);
								}
							} catch (Exception e) {
								if (sendmessages.size() > 0) {
									// Dropping the failed head keeps one bad message from being
									// retried on every pass.
									sendmessages.removeElementAt(0);
								}
								e.printStackTrace();
								eventHandler.error(e.getMessage(),
										(byte) 5, "write-run");
							}
						}

				}
			};
			Thread writeThread = new Thread(writeRunnable);
			writeThread.start();
			// The writer thread is already running here, so anything connectReady queues through
			// send() gets written.
			eventHandler.connectReady();
			protocol.setState((byte) 3);
		} catch (Exception e3) {
			eventHandler.error(e3.getMessage(), (byte) 5,
					"create write channel error");
			e3.printStackTrace();
		}

		// Reader loop: a two-byte length, high byte first, then that many bytes passed to
		// CycleSegment. A length of 0 reads nothing and the loop goes round again; -1 at end of
		// stream ends the reader, and the next failed write reports the lost peer.
		while (!stopped) {
			try {
				int i = 0;
				// If the first read returns -1, i stays -1; if only the second returns -1, (b <<
				// 8) | -1 is also -1, so either end of stream reaches the break. For bytes 0x01
				// 0x2C, i is 300.
				if ((i = inputStream.read()) >= 0) {
					i = (i << 8) | inputStream.read();
				}
				if (i > 0) {
					byte bytebuffer[] = new byte[i];
					// Blocks until all i bytes (at most 65535) have arrived; an end of stream here
					// throws, is reported, and the loop continues.
					inputStream.readFully(bytebuffer);
					protocol.CycleSegment(bytebuffer);
				} else if (i < 0) {
					break;
				}
			} catch (Exception e) {
				// After any exception the reader tries the next frame for as long as stopped is
				// false.
				e.printStackTrace();
				eventHandler.error(e.getMessage(), (byte) 5,
						"processor-run");
			}
		}

	}

	/**
	 * 断开连接
	 */
	public void close() {
		// A second call to close() returns here without doing anything.
		if (stopped) {
			return;
		}
		synchronized (this) {
			stopped = true;
		}
		try {
			// Holds the caller for one second before the writer is woken and the streams are
			// closed.
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		synchronized (sendMessages) {
			// Releases a writer blocked in wait() so it sees stopped and leaves its loop.
			sendMessages.notify();
		}
		synchronized (protocol.connections) {
			Log.log("Close bluetooth connection.");
			protocol.connections.remove(connectionName);
		}
		// Each resource is closed in its own try, so a failure on one does not stop the others
		// from being closed; a field is set to null only after its close succeeds.
		if (outputStream != null) {
			try {
				outputStream.close();
				synchronized (this) {
					outputStream = null;
				}
			} catch (Exception e) {
				eventHandler.error(e.getMessage(), (byte) 5,
						"close outputstream for processor");
				e.printStackTrace();
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
				synchronized (this) {
					inputStream = null;
				}
			} catch (Exception e) {
				eventHandler.error(e.getMessage(), (byte) 5,
						"close inputstream for processor");
				e.printStackTrace();
			}
		}
		if (connection != null) {
			try {
				connection.close();
				synchronized (this) {
					connection = null;
				}
				return;
			} catch (Exception e) {
				eventHandler.error(e.getMessage(), (byte) 5,
						"close conn for processor");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送消息
	 */
	public void send(String pos) {
		// getBytes uses the platform default encoding. addElement is itself synchronized on the
		// vector, and the notify below wakes a writer that is waiting on an empty queue.
		sendMessages.addElement(pos.getBytes());
		synchronized (sendMessages) {
			sendMessages.notify();
		}
	}
}
