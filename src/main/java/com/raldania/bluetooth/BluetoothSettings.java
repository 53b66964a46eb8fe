/*
 * Constants shared by the protocol and its client thread: the service UUID, discovery and
 * connection options, the mode codes, the STATE_ codes that drive ClientThread's loop, and the
 * ERROR_ codes passed to EventHandler.error.
 */
package com.raldania.bluetooth;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.UUID;

public interface BluetoothSettings 
{
    public static final UUID UUID = new UUID( "F0E0D0C0B0A000908070605040302010", false );
    /**
     * Interface fields are implicitly public, static and final.
     */
    public final int DISCOVERY_MODE = DiscoveryAgent.GIAC;
    public final int NODISCOVERY_MODE = DiscoveryAgent.NOT_DISCOVERABLE;
    public final int SECURITY_OPTIONS=0;
    public final boolean MUST_BE_MASTER=false;
    public final boolean WORKAROUND_BLUECOVE=false;
    public final int MAX_TRY_COUNT_TO_SEARCH_SERVICE=1;
    public final int SLEEP_TIME_BEFORE_NEW_DISCOVERY=10;
    public static final byte CLIENT_MODE                =0;
    public static final byte SERVER_MODE                =1;
    public static final byte STATE_FIND_DEVICES                =0;
    public static final byte STATE_SEARCH_SERVICES_OVER      =1;
    public static final byte STATE_CONNECTING           =2;
    public static final byte STATE_CONNECTED_OVER                =3;
    public static final byte ERROR_DEVICE_INIT = 1;
    public static final byte ERROR_LUNCH_SERVER = 2;
    public static final byte ERROR_CONNECT_LOSE = 3;
    public static final byte ERROR_CONNECTING = 5;
    public static final byte ERROR_DATA_TRANSFERS = 4;
}
