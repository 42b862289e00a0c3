/*
 * Accepts connections on one port and hands each socket to a new HttpProcessThread, passing this
 * listener so the thread can trigger shutdown. run loops while m_running is true. shutdown opens a
 * connection to the port, clears the flag and sends a SHUTDOWN request line, so a blocked accept
 * returns and the loop can see the flag.
 */
package HttpServer;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class HttpListener implements Runnable
{
	public final int DEFAULT_HTTP_PORT = 80;
	
	protected int m_port;
    protected ServerSocket m_serverSock;
    boolean m_running = true;
        
    public HttpListener(int port)
    {
	    m_port = port;
    }
    public HttpListener()
    {
	    m_port = DEFAULT_HTTP_PORT;
    }
    
    public void run()
    {
	    try
	    {
	        synchronized(this)
	        {
		        m_running = true;
	        	m_serverSock = new ServerSocket(m_port);
 	        }
                
	        Socket newSock;
	    
		    while(m_running == true)
		    {
		    	try
		    	{
					newSock = m_serverSock.accept();	
	        		new HttpProcessThread(newSock, this).start();
	        	}
	        	catch(SocketException se)
	        	{	
					// Only a SocketException with exactly this message is logged and the loop
					// continues; any other exception ends the loop through the outer catch.
					if("exceeded byte count quota".equals(se.getMessage()))
            			System.err.println("Recovered from "+se);
            		else
            			throw se;
	        	}
	        }
		} 
    	catch(Exception e)  
    	{
	    	System.err.println("Error Occured during HttpListener Run: \n"+e.getClass().getName()+" "+e);
    	}
    } 

    public void shutdown()
    {
        try
        {
	    	// run must already have bound the port for this connection to succeed.
	    	Socket socket = new Socket("localhost", m_port);
	    	PrintWriter pout = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
	    	synchronized(this)
	    	{
		    	m_running = false;
		    }
	    	pout.println("SHUTDOWN / HTTP/1.1");
	    	pout.flush();
	    	socket.close();
            
        }
        catch(Exception e)
        {
	        System.err.println("Error during shutdown: "+e);
        }
    }
}
