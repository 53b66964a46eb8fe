/*
 * Manages Bluetooth serial-port links and a tagged binary message format carried over them.
 * findDevices starts a ClientThread that is steered by the volatile state byte and fills the
 * found-device and found-service lists. makeConnect then picks a service to dial, while
 * startUpService starts a ServerThread instead. Both paths end in handleConnection, which swaps
 * user names and registers a started Processor in connections. Messages are built with newSegment,
 * the write methods and flush, which queues the bytes to every Processor. Received ones come in
 * through CycleSegment and are decoded by the read methods, which share segmentData and
 * readPosition.
 */
package com.raldania.bluetooth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;

public class BlueToothProtocol {

    /**
     * Callbacks into the user interface: error receives a message, one of the ERROR_ codes from
     * BluetoothSettings and a context string, and CycleSegment receives a private copy of each
     * received segment.
     */
    public interface EventHandler {

        public void connectReady();
        public void error(String message, byte error, String errorCode);
        public void CycleSegment(byte[] bytes);
    }

    /**
     * handleConnection stores entries keyed by the lowercased address, so lookups must lowercase
     * too, as hasConnection does.
     */
    public Hashtable connections = new Hashtable();  	// list of client connections indexed by address
    public EventHandler ui;               				// handle callbacks from messages
    public String userName;               				// name of user
    public Vector foundDevices = new Vector();      	//the Vector find devices
    /**
     * Maps a remote device's friendly name to its ServiceRecord; foundServicesName holds the same
     * names in discovery order so makeConnect can pick one by index.
     */
    public Hashtable foundServices = new Hashtable();     // the found services indexed by name
    public Vector foundServicesName = new Vector();     // the names of the found services
    public byte mode;                    				// current mode
    /**
     * Volatile because ClientThread's loop reads it while UI calls change it; -1 matches no STATE_
     * constant until a setter runs.
     */
    private volatile byte state=-1;       				// current state
    public int searchDeviceIndex;
    private ClientThread clientThread;
    private ServerThread serverThread;
    ////////////////////////////
    public static String url = "btspp://localhost:"+BluetoothSettings.UUID
            + ";authenticate=false"
            + ";authorize=false"
            + ";encrypt=false"
            + ";name=BluetoothApplication";
    
    /**
     * newSegment replaces both streams, the write methods append to segmentStream, and flush
     * copies segmentBuffer into messageBytes.
     */
    public ByteArrayOutputStream segmentBuffer = null;
    public DataOutputStream segmentStream = null;
    public byte[] messageBytes;
    public byte[] segmentData;
    /**
     * Offset of the next tag byte in segmentData; the readers move it even when a read fails, so
     * it can pass the end.
     */
    public int readPosition = 0;

    //------------------------------------------------------
    public BlueToothProtocol(EventHandler ui) {
        // If the local name cannot be read, a BluetoothStateException falls back to a fixed name,
        // while any other exception leaves userName null and only reports ERROR_DEVICE_INIT.
        try {
            this.ui = ui;
            setUserName(LocalDevice.getLocalDevice().getFriendlyName());
        } catch (BluetoothStateException ioe) {
            setUserName("unkownUser");
            ui.error(ioe.getMessage(), BluetoothSettings.ERROR_DEVICE_INIT,
                    "BlueToothProtocol");
            ioe.printStackTrace();
        } catch (Exception e) {
            ui.error(e.getMessage(), BluetoothSettings.ERROR_DEVICE_INIT,
                    "Not support bluetooth");
            e.printStackTrace();
        }
    }
    //------------------------------------------------------

    public void handleServerConnection(final StreamConnection connection) {
        // The handshake runs on its own thread so the caller does not block on reads; the client
        // writes its address first, so the server must read it before anything else.
        Thread t = new Thread() {
//        	read the client bt address, then set up the connection
            public final void run() {
                DataInputStream is = null;
                DataOutputStream os = null;
                try {
                    is = connection.openDataInputStream();
                    Log.log("Read bt address.");
                    final String addr = receiveUTF(is);
                    Log.log("connect client bt addres is: " + addr);
                    os = connection.openDataOutputStream();
                    handleConnection(connection, addr, is, os);
                } catch (Exception e) {
                    ui.error(e.getMessage(), BluetoothSettings.ERROR_CONNECTING,
                            "BlueToothProtocol-handleserverconnection");
                    e.printStackTrace();
                    closeQuietly(is, os, connection);
                }
            }
        };
        t.start();
    }

    private void closeQuietly(DataInputStream is, DataOutputStream os,
            StreamConnection connection) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e1) {
        }
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e1) {
        }
        try {
            connection.close();
        } catch (IOException e1) {
        }
    }

    //---------------------------------------------------------
    public void killClientThread() {
        // Stops discovery, clears the thread's running flag and sets STATE_CONNECTED_OVER, which
        // neither case of the thread's switch handles; the one-second sleep happens before the
        // reference and found lists are dropped.
        synchronized (this) {
            if (clientThread != null) {
                clientThread.cancelSearch();
                clientThread.running = false;
                this.setState(BluetoothSettings.STATE_CONNECTED_OVER);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                clientThread = null;
                clearFoundDevices();
                Log.log("kill current client thread");
                System.gc();
            } else {
                Log.log("can not kill current client thread,is null now");
            }
        }

    }

    //-----------------------------------------------------------
    public void killServerThread() {
        // The running flag is cleared a second before closeServer runs; the lock on this makes
        // concurrent kill calls run one after another.
        synchronized (this) {
            if (serverThread != null) {
                (serverThread).isRunning = false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                (serverThread).closeServer();
                serverThread = null;
                Log.log("kill current server thread");
                System.gc();
            } else {
                Log.log("can not kill current server thread,is null now");
            }
        }
    }

    //-----------------------------------------------------------
    public void handleClientConnection(StreamConnection connection,
            String address) {
        // The local address is written and flushed first to match handleServerConnection, which
        // reads it before anything else; address is the remote device's and becomes the
        // connections key.
        try {
//        	Write bt address
            DataOutputStream os = connection.openDataOutputStream();
            Log.log("Write bt address.");
            sendUTF(os, LocalDevice.getLocalDevice().getBluetoothAddress());

            DataInputStream is = connection.openDataInputStream();
            handleConnection(connection, address, is, os);
        } catch (Exception e) {
            ui.error(e.getMessage(), BluetoothSettings.ERROR_CONNECTING,
                    "BlueToothProtocol-handleclientconnection");
            try {
                connection.close();
            } catch (IOException e1) {
                ui.error(e1.getMessage(), BluetoothSettings.ERROR_CONNECTING,
                        "BlueToothProtocol-close_Clientconnection");
            }
        }

    }

    //-----------------------------------------------------
    public void handleConnection(StreamConnection connection, String address,
            DataInputStream is, DataOutputStream os) throws Exception {
        address = address.toLowerCase();
        // The connections lock is held through the blocking name exchange, so one address cannot
        // register twice; others locking connections wait meanwhile.
        synchronized (connections) {
            if (connections.containsKey(address) == false) {
                Processor processor = null;
                // Send our own user name	
                Log.log("Write user name.");
                // Each side sends its name before reading the peer's, so neither waits for the
                // other to speak first.
                sendUTF(os, userName);
                // Read remote name
                Log.log("Read user name.");
                String name = receiveUTF(is);
                Log.log("userName: " + name);
                // Create client processor
                processor =
                        new Processor(this, address, connection, is, os, name);
                // Start client processor	
                processor.start();
                // Store in hashtable
                connections.put(address,
                        processor);
                Log.log("Start message read thread");
            } else {
                // A duplicate address keeps the existing Processor and closes the new link without
                // a name exchange.
                connection.close();
            }
        }
    }

    //-----------------------------------------------------
    public boolean hasConnection(String addr) {
        try {
            // True for an address already in connections and for the local device's own address,
            // so discovery never lists either; the local comparison ignores case by uppercasing
            // both sides.
            if (connections.containsKey(addr.toLowerCase())
                    || addr.toUpperCase().equals(LocalDevice.getLocalDevice().getBluetoothAddress().toUpperCase())) {
                return true;
            } else {
                return false;
            }
        } catch (BluetoothStateException e) {
            ui.error(e.getMessage(), BluetoothSettings.ERROR_CONNECTING,
                    "clientConnection is exit");
            // If the local address cannot be read, the device is treated as connected, so
            // deviceDiscovered skips it.
            return true;
        }

    }

    //-------------------------------------------------------
    public void setUserName(String name) {
        userName = name;
    }

    //-------------------------------------------------------
    public void broadcastMessage(byte[] msg) {
        // The same array reference is queued to every Processor; notify wakes one thread waiting
        // on that queue's monitor, if any.
        for (Enumeration e = connections.elements(); e.hasMoreElements();) {
            Processor current = (Processor) e.nextElement();
            synchronized (current.sendMessages) {
                current.sendMessages.addElement(msg);
                current.sendMessages.notify();
            }
        }
    }

    //-----------------------------------------------------------
    public void setMode(byte newMode) {
        mode = newMode;
    }

    //------------------------------------------------------------
    public byte getMode() {
        return mode;
    }

    //---------------------------------------------------------------
    public void setState(byte newState) {
        state = newState;
    }

    //------------------------------------------------------------------
    public byte getState() {
        return state;
    }

    //----------------------------------------------------------------------
    public void startUpService() {
        setMode(BluetoothSettings.SERVER_MODE);
        serverThread = null;
        serverThread = new ServerThread(this);
        serverThread.start();
        Log.log("create new server thread");
        // clear only forgets the Processors; it does not close them.
        connections.clear();
    }

    //----------------------------------------------------------------------  
    public void findDevices() {
        // Ignored while discovery or a connection attempt is in progress, so a repeated call does
        // not restart the inquiry.
        if (!(state == BluetoothSettings.STATE_FIND_DEVICES
                || state == BluetoothSettings.STATE_CONNECTING)) {
            setMode(BluetoothSettings.CLIENT_MODE);
            // The state is set before the thread is started so its first loop pass already sees
            // STATE_FIND_DEVICES; an existing ClientThread reference is reused.
            this.state = BluetoothSettings.STATE_FIND_DEVICES;

            if (clientThread == null) {
                clientThread = new ClientThread(this);
                clientThread.running = true;
                clientThread.start();
                Log.log("create new find thread");
            }
            clearFoundDevices();
            connections.clear();
        }
    }

    public final void clearFoundDevices() {
        foundDevices.removeAllElements();
        Enumeration e = foundServices.keys();
        while (e.hasMoreElements()) {
            foundServices.remove(e.nextElement());
        }
        foundServicesName.removeAllElements();
    }

    //---------------------------------------------------------
    public void makeConnect(int i) {
        // ServiceConnIndex is set before the state because ClientThread reads it as soon as it
        // sees STATE_CONNECTING; clientThread must already exist, so findDevices has to run first.
        // For example, i = 0 picks the first name in foundServicesName.
        if (this.getState() != BluetoothSettings.STATE_CONNECTING) {
            this.clientThread.ServiceConnIndex = i;
            this.state = BluetoothSettings.STATE_CONNECTING;
        }

    }

    public void CloseConnection() {
        try {
            // Each Processor is closed under its own monitor; then both worker threads are
            // stopped, which costs about two seconds of sleeps. Any exception ends the loop and is
            // only logged.
            for (Enumeration e = connections.elements(); e.hasMoreElements();) {
                Processor current = (Processor) e.nextElement();
                synchronized (current) {
                    Log.log("Close bluetooth connection.--"
                            + current.connectionName);
                    current.close();
                    connections.remove(current);
                    System.gc();
                }
            }
            this.killServerThread();
            this.killClientThread();
            this.clearFoundDevices();
        } catch (Exception ex) {
            Log.log("close connection error");
            ex.printStackTrace();
        }
    }

    public int getFindServiceSize() {
        return this.foundServicesName.size();
    }

    /**
     * i follows the same order makeConnect expects; an out-of-range i throws from
     * Vector.elementAt.
     */
    public String getFindServiceName(int i) {
        String s = "";
        s = (String) foundServicesName.elementAt(i);
        return s;

    }

    public void sendMessange() {
        this.broadcastMessage(messageBytes);
    }

    /**
     * The bytes are copied into a fresh segmentData before the UI sees them. readPosition is left
     * as it is, so reset must be called before reading the new segment from its start.
     */
    public void CycleSegment(byte[] bytes) {
        if (segmentData != null) {
            segmentData = null;
        }
        segmentData = new byte[bytes.length];
        System.arraycopy(bytes, 0, segmentData, 0, bytes.length);
        ui.CycleSegment(segmentData);
    }

    // Writing
    public void newSegment() {
        // Must run before any write method; each call starts an empty buffer and discards anything
        // not yet flushed.
        if (segmentBuffer != null) {
            segmentBuffer = null;
        }
        if (segmentStream != null) {
            segmentStream = null;
        }
        segmentBuffer = new ByteArrayOutputStream(10);
        segmentStream = new DataOutputStream(segmentBuffer);
    }

    /**
     * Every write emits a one-byte type tag and then the value in big-endian order: 1 boolean, 2
     * byte, 3 char, 4 int, 6 short, 7 string. For example, true becomes the bytes 01 01.
     */
    public void writeBoolean(boolean value) throws IOException {
        segmentStream.writeByte(1);
        segmentStream.writeByte((value == false) ? 0x00 : 0x01);
    }

    public void writeByte(byte b) throws IOException {
        segmentStream.writeByte(2);
        segmentStream.writeByte(b);
    }

    public void writeChar(char c) throws IOException {
        segmentStream.writeByte(3);
        segmentStream.writeByte((byte) (c >> 8));
        segmentStream.writeByte((byte) (c >> 0));
    }

    public void writeInt(int value) throws IOException { // fast
        segmentStream.writeByte(4);
        // For example, 258 is written as 04 00 00 01 02: five bytes, which is what readInt
        // consumes.
        segmentStream.writeByte((byte) (value >> 24));
        segmentStream.writeByte((byte) (value >> 16));
        segmentStream.writeByte((byte) (value >> 8));
        segmentStream.writeByte((byte) (value >> 0));
    }

    public void writeShort(short value) throws IOException {
        segmentStream.writeByte(6);
        segmentStream.writeByte((byte) (value >> 8));
        segmentStream.writeByte((byte) (value >> 0));
    }

    public void writeString(String value) throws IOException {
        segmentStream.writeByte(7);
        // A null string is sent as empty, that is tag 7 followed by writeUTF's two-byte length 0.
        segmentStream.writeUTF((value != null) ? value : "");
    }

    /**
     * The whole buffer is broadcast, and it is not emptied here, so a second flush without
     * newSegment resends the earlier bytes plus anything written since.
     */
    public void flush() {
        try {
            segmentStream.flush();
        } catch (Exception ioe) {
        }
        messageBytes = segmentBuffer.toByteArray();
        this.sendMessange();
    }

    //=============================================
    private boolean canRead(int count) {
        // For example, a 5-byte segment at position 0 allows readInt (5 bytes) but not readLong (9
        // bytes).
        return segmentData != null && readPosition >= 0
                && count <= segmentData.length - readPosition;
    }

    /**
     * Each fixed-size reader skips the tag without checking it and advances by tag plus value even
     * when too few bytes remain, returning false, 0 or empty. Once past the end, every later read
     * fails until reset.
     */
    public boolean readBoolean() {
        boolean available = canRead(2);
        readPosition += 2;
        return available && (segmentData[readPosition - 1] & 0x01) == 1;
    }

    public byte readByte() {
        boolean available = canRead(2);
        readPosition += 2;
        if (!available) {
            return 0;
        }
        return segmentData[readPosition - 1];
    }

    public char readChar() {
        boolean available = canRead(3);
        readPosition += 3;
        if (!available) {
            return 0;
        }
        // readPosition - 2 is the first value byte after the tag; for example, 03 00 41 gives 'A'.
        return (char) getNumber(segmentData, readPosition - 2, 2);

    }

    public int readInt() { // fast
        boolean available = canRead(5);
        readPosition += 5;
        if (!available) {
            return 0;
        }
        return (int) getNumber(segmentData, readPosition - 4, 4);
    }

    public long readLong() { // reserved long
        boolean available = canRead(9);
        readPosition += 9;
        if (!available) {
            return 0;
        }
        return getNumber(segmentData, readPosition - 8, 8);
    }

    public short readShort() {
        boolean available = canRead(3);
        readPosition += 3;
        if (!available) {
            return 0;
        }
        return (short) getNumber(segmentData, readPosition - 2, 2);
    }

    /**
     * The tag is passed on rather than skipped because it selects the string layout in
     * readUTFString; an exhausted segment still advances by one.
     */
    public String readString() {
        if (!canRead(1)) {
            readPosition++;
            return "";
        }
        byte bytePrefix = segmentData[readPosition];
        readPosition++;
        return readUTFString(bytePrefix);
    }

    public void reset() {
        readPosition = 0;
    }

    ///////////////////////////////////////////
    public static long getNumber(byte[] bytes, int pos, int len) {
        long val = 0;
        for (int i = 0; i < len; i++) {
            val = val << 8;
            val = val | (bytes[pos + i] & 0xFF);
        }
        return val;
    }

    ///////////////////////////////////////////
    public String readUTFString(byte flag) {
        try {
            // len0 is the two-byte length prefix plus the prefix itself, so a prefix of 00 03
            // gives 5. The position moves before decoding, so a failure caught below still skips
            // the string.
            int len0 = (int) getNumber(segmentData, readPosition, 2) + 2;
            String ret = "";
            int posUTF = readPosition;
            readPosition += len0;

            if (flag == 7) {
                // Tag 7 is the writeString layout and is read back with readUTF from exactly len0
                // bytes.
                DataInputStream inUTF = new DataInputStream(new ByteArrayInputStream(segmentData, posUTF, len0));
                ret = inUTF.readUTF();
            } else {
                // Any other tag skips two more bytes and reads (len0 - 4) / 2 little-endian 16-bit
                // characters starting four bytes after the prefix. For example, a prefix of 6
                // gives len0 = 8, two characters, and an advance of 10.
                readPosition += 2;
                int len = (len0 - 4) / 2;
                if (len == 0) {
                    return "";
                }
                char[] carr = new char[len];
                int idx, dd = posUTF + 4;
                for (idx = 0; idx < len; idx++) {
                    carr[idx] = (char) (
                            (segmentData[dd] & 0xFF) + (
                            (segmentData[dd + 1] & 0xFF) << 8));
                    dd += 2;
                }
                ret = new String(carr);
            }
            return ret;
        } catch (Exception ex) {
            return "";
        }
    }

//  ---------------------------
    public final void sendUTF(DataOutputStream os, String s) throws IOException {
        // Flushed at once because the peer blocks in readUTF until the whole length-prefixed
        // string arrives.
        os.writeUTF(s);
        os.flush();
    }

    public final String receiveUTF(DataInputStream is) throws IOException {
        return is.readUTF();
    }
}
