/*
 * Sends queued payloads for one ConnectionHandler on its own thread, using the same 2-byte length
 * prefix the reader expects. It sleeps on writeQueue while the queue is empty and stops once the
 * handler is closed.
 */
package unnamed;

public final class WriteTask implements Runnable
{
    private ErrorLogger logger;
    private final ConnectionHandler handler;

    public WriteTask(ConnectionHandler handler, ErrorLogger logger)
    {
    	this.handler = handler;
        this.logger = logger;
    }

    public final void run()
    {
        while(!ConnectionHandler.isClosed(handler)) 
        {
        	synchronized(handler.writeQueue)
        	{
        		// Waits only when the queue is empty, and relies on a notify on writeQueue to wake
        		// up.
        		if(handler.writeQueue.size() == 0) 
            	{
            		try {
						handler.writeQueue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	}
        		try{
            		if(handler.writeQueue.size() > 0)
            		{
            			byte[] data = (byte[])handler.writeQueue.elementAt(0);
            			// writeShort keeps 16 bits, so each payload must be shorter than 65536
            			// bytes to match the reader's length field.
            			ConnectionHandler.getOutput(handler).writeShort(data.length);
            			ConnectionHandler.getOutput(handler).write(data);
            			ConnectionHandler.getOutput(handler).flush();

            			// The head is removed only after a successful flush, so a failed write
            			// leaves it queued to be attempted again.
            			handler.writeQueue.removeElementAt(0);
            		}
                    
        		} 
        		catch(Exception e) 
        		{
        			e.printStackTrace();
        			logger.log(e.getMessage(), (byte)5, "write-run");
        		}

			}
        }

    }

}
