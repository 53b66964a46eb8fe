/*
 * Runs one stream connection for a BluetoothServer. Its thread starts a WriteTask sender and then
 * reads length-prefixed frames, passing each payload to manager.onData. Queued outgoing byte
 * arrays are shared with WriteTask through writeQueue, and both threads end once close sets
 * stopped. close also removes the handler from manager.connections and releases the streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

public final class ConnectionHandler implements Runnable
{

	/**
	 * Volatile so that WriteTask's loop sees the stop request made by close on another thread.
	 */
	private volatile boolean stopped;
	private StreamConnection connection;
	private DataInputStream input;
	private DataOutputStream output;
	
	/**
	 * Outgoing payloads consumed by WriteTask. Code that adds to it must notify on it, because the
	 * writer waits on this Vector's monitor while it is empty.
	 */
	public Vector writeQueue;
	
	private ErrorLogger logger;
	
	public String connectionName;
	
	public BluetoothServer manager;
	
	public ConnectionHandler(BluetoothServer manager_, String connectionName_, StreamConnection conn, DataInputStream input, DataOutputStream output, String writelock)
	{
		this.connectionName = connectionName_;
		this.connection = conn;
		this.input = input;
		this.output = output;
		this.manager = manager_;
		this.logger = manager.logger;
		writeQueue = new Vector();
	}
	
	public final synchronized void start2()
	{
		new Thread(this).start();
	}

	public final void run()
	{	    
	    try
        {
            // The writer thread is started before the read loop so queued data can go out while
            // reads block.
            WriteTask writeTask = new WriteTask(this, logger);
            Thread thread = new Thread(writeTask);
            thread.start();
	    	this.logger.start();
	    	manager.state = 3;
        }
        catch(Exception e)
        {
        	logger.log(e.getMessage(), (byte)5, "create write channel error");

            e.printStackTrace();
        }
		
    	int validread; 
    	while(!stopped)
    	{
    		try{
    			
    			// A frame is a 2-byte big-endian length followed by that many bytes. End of stream
    			// on the first byte gives -1 and ends the loop; a zero length is skipped.
    			if((validread = input.read()) >= 0)
    			{
    				validread = (validread << 8) | input.read();
    			}
    			if(validread > 0)
    			{
    				byte[] buffer = new byte[validread];
    				input.readFully(buffer);
    				this.manager.onData(buffer);
    			}
    			else if(validread < 0)
    			{
    				break;
    			}
    			
    		}
    		catch(IOException e)
    		{
    			e.printStackTrace();
				logger.log(e.getMessage(), (byte)5, "processor-run");
				// An I/O failure closes the connection, which sets stopped and ends this loop.
				// Other exceptions are only logged, and reading continues.
				close();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
				logger.log(e.getMessage(), (byte)5, "processor-run");
    		}

    		
    	}
	}

	public final void close()
	{
		// Only the first call does the teardown.
		if(!stopped)
		{
			synchronized(this)
			{
		    	stopped = true;
			}
			
	    	try {
				// The one-second pause comes before the streams are closed, while the writer is
				// being woken.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
	    	synchronized (writeQueue) 
	    	{
	    		// Wakes WriteTask if it is waiting on an empty queue so it can see stopped and
	    		// exit.
	    		writeQueue.notify();
			}
	    	
			synchronized (manager.connections) 
			{
				LogScreen.log("Close bluetooth connection.");
				manager.connections.remove(connectionName);
			}

	    	if(output != null)
	    	{
	    		try {
					output.close();
			    	synchronized(this)
			    	{
			    		output = null;
			    	}
				} catch (Exception e) {
					logger.log(e.getMessage(), (byte)5, "close outputstream for processor");
					e.printStackTrace();
				}
	    	}
	    	
	    	if(input != null)
	    	{
	    		try {
					input.close();
			    	synchronized(this)
			    	{
			    		input = null;
			    	}
				} 
	    		catch (Exception e) 
	    		{
	    			logger.log(e.getMessage(), (byte)5, "close inputstream for processor");
					e.printStackTrace();
				}
	    	}
	    	if(connection != null)
	    	{
	    		try
				{
					connection.close();
			    	synchronized(this)
			    	{
			    		connection = null;
			    	}
				}
				catch(Exception e)
				{
					logger.log(e.getMessage(), (byte)5, "close conn for processor");
					e.printStackTrace();
				}
	    	}
			

		}
	
	}
	
	/**
	 * Static accessors used by WriteTask to read the stop flag and output stream.
	 */
	public static final boolean isClosed(ConnectionHandler me){return me.stopped;}
	public static final DataOutputStream getOutput(ConnectionHandler me){return me.output;}

}
