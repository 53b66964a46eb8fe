/*
 * Runs device discovery and the outgoing connection for BlueToothProtocol as a JSR-82
 * DiscoveryListener, with run polling the protocol's state in a loop. In STATE_FIND_DEVICES it
 * starts an inquiry and waits on lock until inquiryCompleted notifies, then searches each found
 * device for the settings UUID, again waiting for serviceSearchCompleted. Meanwhile
 * servicesDiscovered records services by device name. In STATE_CONNECTING it opens the service
 * chosen through makeConnect, hands the stream to handleClientConnection and stops.
 */
package com.raldania.bluetooth;

import java.io.IOException;
import java.util.Enumeration;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

//--------------------------------------------------------------------------------
// This class implements an outgoing connection
public class ClientThread extends Thread implements DiscoveryListener {
	private BlueToothProtocol protocol;             		 // the protocol being used
	//----------------------------------------------------------------------------
	// Status
		public static final byte STATUS_SEARCHING = 0;
		public static final byte STATUS_CONNECTING = 1;
	private Object lock = new Object(); 			// lock used for synchronization
	private StreamConnection connection;                          // the connection being used
	private RemoteDevice remoteDevice;				// remote device info
	/**
	 * Set false before each device's search and set true only by serviceSearchCompleted on
	 * SERVICE_SEARCH_ERROR, which makes the retry loop try again.
	 */
	private boolean serviceSearchError = true;                  // searching error
	/**
	 * Transaction id of the running service search; cancelSearch stores -1 to mark that none is
	 * pending.
	 */
	public int searchId = 0;
	/**
	 * Index into protocol.foundServicesName, written by makeConnect before it sets
	 * STATE_CONNECTING.
	 */
	public int ServiceConnIndex;
	public volatile boolean running = true;
	//-----------------------------------------------------------------------------

	public ClientThread(BlueToothProtocol protocol) 
	{
		this.protocol = protocol;		
	}
	//-----------------------------------------------------------------------------
	public void run() 
	{
		try 
		{
			while (running) 
			{
				// A state matching neither case passes through the switch, and the loop re-reads
				// the state until it changes or running is cleared.
				switch (protocol.getState()) 
				{
					case BluetoothSettings.STATE_FIND_DEVICES:
					{
						// Locate available remote devices
						protocol.clearFoundDevices();
						DiscoveryAgent agent =
								LocalDevice.getLocalDevice().getDiscoveryAgent();
							// Locate remote devices
							synchronized(lock)
							{
								Log.log("Start inquiry method to found devices.");
								// The inquiry starts while lock is held, so inquiryCompleted,
								// which also locks it, cannot notify before wait releases it;
								// beginFindService can also end the wait.
								agent.startInquiry( DiscoveryAgent.GIAC, this);
																																											
								lock.wait();
							}
							if(protocol.getState() != BluetoothSettings.STATE_FIND_DEVICES)
							{
								// This break leaves the switch, not the while loop, so the next
								// pass acts on whatever state was set meanwhile.
								break;
							}
							for (int i = 0; i < protocol.foundDevices.size() && protocol.getState() == BluetoothSettings.STATE_FIND_DEVICES; i++) 
							{
								serviceSearchError = false;
								// With MAX_TRY_COUNT_TO_SEARCH_SERVICE = 1 each device is searched
								// once; a larger value retries after 100 ms while the callback
								// reports SERVICE_SEARCH_ERROR.
								for (int itry = 0; itry < BluetoothSettings.MAX_TRY_COUNT_TO_SEARCH_SERVICE; itry++) 
								{ // trying strange J2ME implementations
									synchronized(lock)
									{										
										remoteDevice = (RemoteDevice) protocol.foundDevices.elementAt(i);						
										Log.log("Start to search the Serial Port Profile(SPP) service from "
											+ describeDevice(remoteDevice));
											
										// The returned id is kept so cancelSearch can stop this
										// search.
										searchId =
												agent.searchServices(null, new UUID[]{BluetoothSettings.UUID},
												remoteDevice, this);
											
										lock.wait();
										if (protocol.getState() != BluetoothSettings.STATE_FIND_DEVICES) 
										{
											// Leaves the retry loop; the device loop then stops
											// too, because its condition checks the state.
											break;
										}	
									}
									if (serviceSearchError == false)
									{
											break;
									}
									else 
									{
											sleep(100);
									}
														
								}
							}
							// Service search is over for all found devices
							if (protocol.getState() == BluetoothSettings.STATE_FIND_DEVICES)
								protocol.setState(BluetoothSettings.STATE_SEARCH_SERVICES_OVER);
						break;
					}			
					case BluetoothSettings.STATE_CONNECTING:
					{				
						String serviceName = (String) protocol.foundServicesName.elementAt(ServiceConnIndex);
						Log.log("want connnect service name is "+ serviceName);
						ServiceRecord service = (ServiceRecord) protocol.foundServices.get(serviceName);
						
						
						// Any inquiry or service search still running is cancelled before the
						// connection is opened.
						cancelSearch();
						//Create client connnection
						String url = service.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
						String remoteAdrress=service.getHostDevice().getBluetoothAddress();
						if(url != null)
						{
							Log.log("the connect url is===="+url);
						}
//						Force create a connect url
						else
						{	Log.log("the connect url is====null" );
							url = solution(service);
							Log.log("force create a connect url is===="+url);						
						}						
						// Open connnection
						try {
							// handleClientConnection runs the address and name handshake on this
							// thread before the state becomes STATE_CONNECTED_OVER; an IOException
							// is reported as ERROR_CONNECTING.
							connection = (StreamConnection)Connector.open(url);
//							update connection to protocol
							protocol.handleClientConnection(connection,remoteAdrress);
							protocol.setState(BluetoothSettings.STATE_CONNECTED_OVER);
						} 
						catch(IOException e) 
						{ 
							running = false;	
							Log.log("Create connection-Exception", e );
							protocol.ui.error(e.getMessage(),BluetoothSettings.ERROR_CONNECTING, "Create connection-Exception");
							e.printStackTrace();
						}
						// Either way this thread makes only one connection attempt and then leaves
						// its loop.
						running=false;
						break;
					}
				} 
			} 
		} 
		catch(Exception e) 
		{ 
			// Any other exception, such as a failed inquiry start or a null service record, ends
			// the thread and is reported as ERROR_CONNECTING.
			running = false;	
			Log.log("DiscoveryThread-Exception", e );
			protocol.ui.error(e.getMessage(),BluetoothSettings.ERROR_CONNECTING, "DiscoveryThread-Exception");
		}
	}
	/**
	 * Builds a connection URL from the RFCOMM channel of the service record.
	 *
	 * @param s ServiceRecord
	 * @return String
	 */
	public String solution(ServiceRecord s) 
	{
		// protocol descriptor list: skip the L2CAP entry, take the RFCOMM entry
		DataElement serviceRecord = s.getAttributeValue(0x0004);
		Enumeration list = (Enumeration) serviceRecord.getValue();
		list.nextElement();
		DataElement rfcomm = (DataElement) list.nextElement();
		// RFCOMM entry: skip the UUID, take the channel
		Enumeration list2 = (Enumeration) rfcomm.getValue();
		list2.nextElement();
		DataElement channel = (DataElement) list2.nextElement();
		 long channelValue = 0;
		 try {
			 if (DataElement.U_INT_8 != channel.getDataType() &&
					 DataElement.U_INT_16 != channel.getDataType() &&
					 DataElement.INT_16 != channel.getDataType()) {
				 // If the DataElement is none of these 3 large types, then
				 // we can call getLong()
				 channelValue = channel.getLong();
			 } else {
				 // now we are dealing with types larger than 4 bytes,
				 // whose value is a byte array
				 byte[] temp = (byte[]) channel.getValue();
				 // Only the last (least significant) byte of the array is used as the channel.
				 channelValue = temp[temp.length - 1] & 0xFF;
			 }
			 StringBuffer buffer = new StringBuffer(69);
			 buffer.append("btspp");
			 buffer.append("://");
			 buffer.append(s.getHostDevice().getBluetoothAddress());
			 buffer.append(":");
			 buffer.append(channelValue);
			 buffer.append(";authenticate=false");
			 buffer.append(";encrypt=false");
			 buffer.append(";master=false");
			 String url = buffer.toString();
			  return url;
		 }
		 catch (Exception e) {
			 Log.log("solution error");
			 System.err.println(e);
			 return null;
		 }

	 }
	/**
	 * discType is not examined, so a cancelled or failed inquiry also wakes run and continues to
	 * the service searches.
	 */
	public void inquiryCompleted(int discType) 
	{		 
		synchronized(lock)
		{
			lock.notify();
		}
	}
	
	//--------------------------------------------------------------------------
	// Called when a device is found
	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) 
	{
		
		Log.log("Device found: " + describeDevice(btDevice));
		// Update list of devices
		if(!protocol.hasConnection(btDevice.getBluetoothAddress()))
		{
		// Devices for which hasConnection is true, connected ones or the local device, are not
		// listed.
		protocol.foundDevices.addElement(btDevice);
		}		
		
	}
	
	//--------------------------------------------------------------------------
	// Called when services are discovered
	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) 
	{
		Log.log("Service discovered.");
		try 
		{
			// Only the first record is used, keyed by the host's friendly name read without
			// forcing a new query; a second device with the same name is not added.
			String name = servRecord[0].getHostDevice().getFriendlyName(false);
			Log.log("find service name is "+ name);
//                        add the service only if its name is not known yet
			if(!protocol.foundServices.containsKey(name))
			{
				protocol.foundServices.put(name, servRecord[0]);
				protocol.foundServicesName.addElement(name);
			}
		}
		catch (Exception ex) 
		{
			protocol.ui.error(ex.getMessage(),BluetoothSettings.ERROR_DEVICE_INIT, "BlueToothProtocol-servicesdiscovered");
			ex.printStackTrace();
		}
	}
        /**
         * searchId is set to -1 before cancelling, so a repeated call does not cancel the same
         * search again.
         */
        public void cancelSearch() {
            try {
                // Cancel the inquiry
                LocalDevice.getLocalDevice().getDiscoveryAgent().cancelInquiry(this);
                // If a service search is runnning, cancel it
                if (searchId != -1) {
                    int runningSearchId = searchId;
                    searchId = -1;
                    LocalDevice.getLocalDevice().getDiscoveryAgent().
                            cancelServiceSearch(runningSearchId);
                }
                Log.log("cancel serach service successfull");
            } catch (BluetoothStateException  e) {
             Log.log("cancel serach service successfull" ,e);
         e.printStackTrace();
            }
        }

	//--------------------------------------------------------------------------
	// Called when service inquiry completes
	public void serviceSearchCompleted(int transID, int respCode) {
		String cause = null;
		 // The flag is reset on every completion and set only for SERVICE_SEARCH_ERROR, so no
		 // records, termination or an unreachable device all count as finished without a retry.
		 serviceSearchError=false;
		switch (respCode) {
			case SERVICE_SEARCH_COMPLETED:
		cause = "the service search completed normally";
		break;
		case SERVICE_SEARCH_TERMINATED:
		cause = "the service search request was cancelled by a call to " +
			"DiscoveryAgent.cancelServiceSearch()";
		break;
		case SERVICE_SEARCH_ERROR:
		cause = "an error occurred while processing the request";
		serviceSearchError = true;
		break;
		case SERVICE_SEARCH_NO_RECORDS:
		cause = "no records were found during the service search";
		break;
		case SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
		cause = "the device specified in the search request could not be " +
		"reached or the local device could not establish a connection to " +
		"the remote device";
		break;
		}
		Log.log("Service search completed - " + cause);
		// Wakes run, which waits on lock after each searchServices call.
		synchronized(lock)
		{
			lock.notify();
		}
		
	}
	
	//----------------------------------------------------------------------------
	// Get a device description
	private final String describeDevice(RemoteDevice btDevice) 
	{
		String addr = btDevice.getBluetoothAddress();
		String name = null;
		
		try 
		{
			name = btDevice.getFriendlyName(false);
		} 
		catch (IOException ex) 
		{
			// A name that cannot be read shows as none, so logging never fails here.
			name = "none";
		}
		return name + " - " + addr;
	}

    /**
     * Wakes run from a wait on lock without a discovery callback.
     */
    public void beginFindService() { 
        synchronized(lock){            
            lock.notify();
        }
    }
	//-----------------------------------------------------------------------------
		
}
