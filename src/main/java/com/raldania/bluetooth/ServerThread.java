/*
 * Accepts one incoming Bluetooth client and passes it to the protocol. run() makes the local
 * device generally discoverable, opens a connection notifier on BlueToothProtocol.url, and blocks
 * in acceptAndOpen. When a client arrives it turns discoverability off, calls
 * protocol.handleServerConnection, and clears isRunning, so the loop body runs once. closeServer()
 * turns discoverability off and closes the notifier; a pending acceptAndOpen then fails with an
 * IOException, which run() reports only while isRunning is still true.
 */
package com.raldania.bluetooth;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class ServerThread extends Thread {
	private BlueToothProtocol protocol;
	/**
	 * Volatile because other threads clear it and run() reads it both in its loop and in its
	 * IOException handler.
	 */
	public volatile boolean isRunning = true;
	/**
	 * Kept in a field so that closeServer() can close it from another thread.
	 */
	public StreamConnectionNotifier notifier;

	/**
	 * The last accepted client connection, left public once it has been handed to the protocol.
	 */
	public StreamConnection connection;

	public ServerThread(BlueToothProtocol pro) {
		this.protocol = pro;
	}

	public void run() {
		try {

			// 设置服务可以被发现
				LocalDevice localDevice = LocalDevice.getLocalDevice();
				localDevice.setDiscoverable(DiscoveryAgent.GIAC);

			// 创建一个服务
			String serverAgrs = BlueToothProtocol.url;
			Log.log("Create server by uri: " + serverAgrs);
			// The result is cast to a notifier; if the URL yields some other connection type, the
			// ClassCastException goes to the general catch below and is reported.
			notifier = (StreamConnectionNotifier) Connector.open(serverAgrs);

			while (isRunning) {
				Log.log("Waiting for connection...");
				connection = notifier.acceptAndOpen(); // 阻塞等待客户端链接
				Log.log("get a connection");
				// Only a non-null connection switches discoverability off, so other devices stop
				// finding this one once it is paired.
				if (connection != null) {
					LocalDevice.getLocalDevice().setDiscoverable(
							DiscoveryAgent.NOT_DISCOVERABLE);
				}
				protocol.handleServerConnection(connection);// 一个服务只会对应一个客户端
				// Ends the loop after the first client, which gives one client per service.
				isRunning =false;
			}
		} catch (IOException e) {
			// killServerThread clears isRunning before it closes the notifier, so that stop is
			// not an error.
			if (isRunning)
				protocol.ui.error(e.getMessage(), (byte) 5,
						"serverThread-run");
			isRunning = false;
			e.printStackTrace();
		} catch (Exception e) {
			// Failures other than IOException are always reported, whatever the value of
			// isRunning.
			protocol.ui.error(e.getMessage(), (byte) 5,
					"serverThread-run");
			isRunning = false;
			e.printStackTrace();
		}
	}

	/**
	 * 停止服务
	 */
	public void closeServices() {
		try {
			LocalDevice localDevice = LocalDevice.getLocalDevice();
			localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
		} catch (BluetoothStateException e) {
			// Reports with level 1, while run() uses level 5.
			protocol.ui.error(e.getMessage(),
					(byte) 1,
					"serverThread-close server services error");
			e.printStackTrace();
		}
	}

	/**
	 * 结束整个服务
	 */
	public void closeServer() {
		closeServices();
		if (notifier != null) {
			try {
				synchronized (notifier) {
					Log.log("========begin notifier close ");
					notifier.notify();
					// Closing the notifier makes a blocked acceptAndOpen throw an IOException
					// inside run().
					notifier.close();
					Log.log("========notifier close successfull");
					notifier = null;
				}
			} catch (IOException e) {
				Log.log("========serverThread closeServer error");
				// The field is set to null even when close fails, so a later closeServer() skips
				// the notifier.
				notifier = null;
				e.printStackTrace();
			}
		}
	}

}
