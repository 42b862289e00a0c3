/*
 * Handles one client connection per thread. It parses the request line and headers into a table of
 * variables, dispatches on the method, and writes a single response before closing the socket.
 * Static tables map exact paths to HttpProvider classes and path prefixes to HttpVirtProvider
 * classes. A new provider is instantiated for each request, so registration must happen before
 * requests arrive. Query strings and URL-encoded POST bodies are merged into the same table the
 * headers fill, and sendResponse writes every reply.
 */
package HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HttpProcessThread extends Thread
{
    protected Socket m_inSock;
    protected HttpListener m_listener;
    /**
     * Keyed by path with a leading slash and shared by every thread.
     */
    protected static Hashtable URLTable = new Hashtable();
    protected static Hashtable virtTable = new Hashtable();
    
    public HttpProcessThread(Socket inSock, HttpListener listener)
    {
    	m_inSock = inSock;
    	m_listener = listener;
    }
    
    public void run()
    {
        try
        {
	    	BufferedReader in = new BufferedReader(new InputStreamReader(m_inSock.getInputStream()), 1);
	    	String line = null;
        	String reqType = null;
        	String reqURL = null;
        	String ver;
        	// With capacity 30 and load factor 20, the table rehashes only after 600 entries.
        	Hashtable initVars = new Hashtable(30, (float)20.0);
        	
        	//-------parse the HTTP request
        	boolean inHeaders = true;
        	line = in.readLine();
	    	
			// The line is split at its first and last space, so "GET /a b.html HTTP/1.1" gives
			// method GET, URL "/a b.html" and version HTTP/1.1; a line with no space gets an error
			// page.
			int spOne = line.indexOf(" ");
			int spLast = line.lastIndexOf(" ");
				    	
			if(spOne != -1 && spLast != -1)
			{
	        	reqType = line.substring(0,spOne);
	        	reqURL = line.substring(spOne+1,spLast);
		    	ver = line.substring(spLast+1);
			}
			else
			{
				sendResponse(m_inSock.getOutputStream(), new HttpExceptionResponse("Error During processing of Http request - Malformed HTTP request."));
				return;
			}
			
	    	// Each header is stored under the text before its first colon with the value trimmed,
	    	// so "Host: example:8080" maps Host to example:8080. Names keep their case, a repeated
	    	// name keeps its last value, and a line without a colon is dropped.
	    	while( (inHeaders == true) && (line = in.readLine()) != null )
	    	{			
				int colonPos = -1;
				
	    		// an empty line ends the header block
				if( line.equals("") )
				{
					inHeaders = false;
				}
				else
				{
					// name: value
					colonPos = line.indexOf(":");
					if(colonPos != -1)
						initVars.put(line.substring(0, colonPos), line.substring(colonPos+1).trim());
				}						
	    	}
	    			    			
			// These entries share the table with the headers; query or body variables added later
			// under the same name overwrite them.
			initVars.put("connectingHost", m_inSock.getInetAddress().getHostName());
			
			String rootNameLabel;
			
			rootNameLabel = InetAddress.getLocalHost().getHostName();
			if(rootNameLabel == null)
			{
				String hostHeader = (String)initVars.get("Host");
				if(hostHeader == null)
				{
					rootNameLabel="Root Node";
				}
				else
				{
					if(rootNameLabel.indexOf(":") == rootNameLabel.length()-5)
					{
						if(rootNameLabel.length()>4)
							rootNameLabel = rootNameLabel.substring(rootNameLabel.length()-5);
					}
					else
					{
						rootNameLabel = hostHeader;
					}
				}
			}
			initVars.put("rootNameLabel", rootNameLabel);
				
			try
			{		    	
				// SHUTDOWN is honoured only from a loopback address and sends no response; from
				// any other address it falls through to the 405 page.
				if(reqType.equals("SHUTDOWN") && m_inSock.getInetAddress().isLoopbackAddress())
		        {
					m_listener.shutdown();
		        }
		        else if(reqType.equals("GET"))
		        {
				    handleGet(m_inSock.getOutputStream(), reqURL, initVars);        
		        }
				else if(reqType.equals("POST"))
		        {	
			    	handlePost(in, m_inSock.getOutputStream(), reqURL, initVars);        
		        }
		        else
		        {
			        HttpResponse httpResp = new HttpResponse();
			        httpResp.setStatus("405 Method Not Allowed");
			        httpResp.addLine("<H1>"+reqType+" is not supported.</H1>");
			        
			        sendResponse(m_inSock.getOutputStream(), httpResp);
		        }
		    }
	        catch(Exception e)
	        {
	        	sendResponse(m_inSock.getOutputStream(), new HttpExceptionResponse("Error During processing of Http request", e));
		    }
				    
	       m_inSock.close();       
	    }
	    catch(SocketException se)
	    {
		    // This catch must come before the IOException one, since SocketException is its
		    // subclass.
		    System.err.println("Note: a connected browser shutdown it's socket during a server write to it.");
	    }
	    catch(IOException se)
	    {
		    System.err.println("Note: a connected browser shutdown it's socket.");
	    }
	    catch(Exception e)
	    {
		    System.err.println("Recovered from Error\n During processing of Http request: \n"+e);
	    }
	    finally
	    {
	    	try
	    	{
	    		// The try block may already have closed the socket; closing it a second time has
	    		// no effect.
	    		m_inSock.close();
	    	}
	    	catch(IOException e)
	    	{
	    	}
	    }
    }
    
	protected static HttpProvider getProvider(String fileURL)
	    throws Exception
	{
		Class providerClass = (Class)URLTable.get(fileURL);
		
		// newInstance needs a public no-argument constructor; an unregistered path returns null.
		if(providerClass!=null)
			return (HttpProvider)providerClass.newInstance();
		else
			return null;
	}
	
	protected static HttpVirtProvider getVirtProvider(String fileURL)
		throws Exception
	{
		Class providerClass = (Class)virtTable.get(fileURL);
		
		if(providerClass!=null)
			return (HttpVirtProvider)providerClass.newInstance();
		else
			return null;
	}
	
	// accepts a post url and a hashtable to process post body into, it then reads in the post body leaving the BufferedReader at the end of it.
	protected void handlePost(BufferedReader in, OutputStream out, String postURL, Hashtable postVars)
		throws Exception
	{
			String fileURL = postURL;
	    	int getVars = fileURL.indexOf("?");
	    	
		    // Only a "?" after the first character splits off a query string, whose variables join
		    // the header table.
		    if(getVars>0)
		    {
		    	fileURL = postURL.substring(0,getVars);
	        	addVars(postVars, postURL.substring(getVars+1));
		    }
	    
			HttpProvider provider = getProvider(fileURL);
			if(provider == null)
			{
				sendResponse(out, new NotFoundResponse(fileURL));
				return;
			}
			
			// The provider gets the reader positioned at the start of the body, before any of the
			// body is read here.
			provider.setPostStream(in);
		    

		    // check the Content-Type header for url-encoded.
		    String contentType = (String)postVars.get("Content-Type");
System.out.println("contentType: "+contentType);		    
			// The body is parsed here when Content-Type is absent or contains "urlencode" past its
			// first character, as in application/x-www-form-urlencoded. Up to Content-Length
			// characters are read, none when that header is missing, and body variables overwrite
			// same-named query ones.
			if(contentType == null || contentType.indexOf("urlencode") > 0)
			{
			    // read in the entire post string, Content-Length characters long.
			    StringBuffer b = new StringBuffer(300);
			    char[] cb = new char[1];
			    int length = Integer.parseInt((String)postVars.getOrDefault("Content-Length", "0"));
			    while(b.length() < length && in.read(cb) != -1)
			    {
				   	b.append(cb);
			    }
			    
System.out.println("body: "+b.toString());			    
			    // process the body as parameters you would pass after the ?
			    addVars(postVars, b.toString());
		    }
		    // otherwise the provider reads the body from its post stream
		    sendResponse(out, provider.processHttp(postVars));
	    	 
	}
		
	protected void handleGet(OutputStream out, String reqURL, Hashtable initVars)
		throws Exception
	{
    	HttpProvider provider = null;
    	HttpResponse response = null;

    	String fileURL = reqURL;
    	int getVars = reqURL.indexOf("?");
    	
    	if(getVars>0)
    	{
        	fileURL = reqURL.substring(0,getVars);
        	addVars(initVars, reqURL.substring(getVars+1));
    	}
    	
        // resolve the file type from the HttpProvider Classes
		try
		{
			// Not a provider url,
			if(!URLTable.containsKey(fileURL))
			{
					// check for virtual paths
				int endStart;
				String vVars = "";
									
				boolean foundVirtProvider = false;
				// Walks the path back one segment at a time, collecting the removed segments in
				// vVars. For /app/x/y with /app registered, the loop passes /app/x/y and /app/x,
				// then matches /app with vVars /x/y and redirect false. A request for exactly /app
				// matches with empty vVars and redirect true, while /app/ has its slash trimmed
				// and matches with redirect false.
				for(String cutURL = fileURL;cutURL.length()>0; cutURL = cutURL.substring(0, cutURL.lastIndexOf("/")) )
				{
					//no slash at the end
					boolean vReload = false;
														
					if(cutURL.endsWith("/"))
					{
							cutURL = cutURL.substring(0,cutURL.length()-1);
					}
					else if (virtTable.containsKey(cutURL))
					{
							if(vVars.equals(""))
							{
									vReload = true;
							}
					}
						
					endStart = cutURL.lastIndexOf("/");
					// a virtual provider is registered for this path prefix
					if(virtTable.containsKey(cutURL))
					{
							provider = getVirtProvider(cutURL);
							((HttpVirtProvider)provider).setVirtURL(cutURL, vVars);
							((HttpVirtProvider)provider).setVirtRedirect(vReload);
							
							response = provider.processHttp(initVars);
							foundVirtProvider = true;
							break;
					}
										
					// if the string is still not empty
					if(endStart > 0)	// we can use this check because if it's zero we are already at the root and there isn't any virtualism
					{
							int startVars = cutURL.lastIndexOf("/");
							int endVars = cutURL.length();
											
							vVars = cutURL.substring(startVars, endVars)+vVars;
					}
					else
					{
						// Reaching a single top-level segment without a match ends the search.
						break;
					}
						
				}
			
					
				// not a provider resource, reload with filename
				if(!foundVirtProvider)
				{
					// Unmatched paths fall back to a file under the root set through
					// HttpFileResponse.setFileRoot.
					response = new HttpFileResponse(fileURL);
					response.addHeaderDir("Cache-Control", "no-cache");
				}
			}
			else
			{
				provider = getProvider(fileURL);
			
				response = provider.processHttp(initVars);
			}    		        
		}
		catch(Exception e)
		{
			response = new HttpExceptionResponse("<H1>Exception during processing</H1>",e);
		}
		sendResponse(out, response);	
	}
    
	protected void addVars(Hashtable vars, String getVarString)
	{	    
		// Pairs are split on & and then on =, and are URL-decoded with the platform default
		// charset: "a=1&b&c=x%20y" gives a=1, b=b and c="x y". Empty tokens are skipped, so "=v"
		// stores v under v, and in "a=b=c" only b is kept for a.
		StringTokenizer sTok = new StringTokenizer(getVarString, "&");
		StringTokenizer nvTok = null;
		String nvPair = null;
		String name = null;
		while(sTok.hasMoreTokens())
		{
			// get up to each name value pair
			nvPair = sTok.nextToken();
			
			// make a new tokenizer
			nvTok = new StringTokenizer(nvPair, "=");
			if(nvTok.hasMoreTokens())
			{	
			  name = URLDecoder.decode(nvTok.nextToken());
			  if(nvTok.hasMoreTokens())
			 	 vars.put(name, URLDecoder.decode(nvTok.nextToken()));
			  else 		// if there is no '=' then default to the name.
			  	vars.put(name, name);
			}
		}
	}
		    
    protected void sendResponse(OutputStream out, HttpResponse resp)
    	throws Exception
    {
    	// Each of these header lines ends with a bare newline. Content-length comes from
    	// getContentSize before any content is written, and the blank line separates the
    	// response's extra headers from the body.
    	send(out, "HTTP/1.1 "+resp.getStatus());
	    send(out, "Date: "+new Date().toString());
	    send(out, "Server: JavaHttpServer/0.1");
	    send(out, "Content-type: "+resp.getContentType());
	    send(out, "Content-length: "+resp.getContentSize());
	    resp.writeHeader(out);
	    send(out, "");
	    resp.writeContent(out);
	    out.flush();
    }

    protected void send(OutputStream out, String message)
    	throws Exception
    {
	    out.write(message.getBytes());
	    out.write("\n".getBytes());
    }
    
    public static void registerURL(String url, Class providerClass)
    	throws Exception
    {
	    String realURL = url;
        // make sure it starts with a /
        if(!url.startsWith("/"))
	        realURL = "/"+url;
        // Registration adds a leading slash, and registering the same path a second time throws.
        if(URLTable.containsKey(realURL))
        	throw new Exception("Class already registered for URL path: "+url);
        
        URLTable.put(realURL, providerClass);
    }
    
     public static void registerVirtURL(String url, Class providerClass)
    	throws Exception
    {
		    String realURL = url;
        // make sure it starts with a /
        if(!url.startsWith("/"))
	        realURL = "/"+url;
        if(virtTable.containsKey(realURL))
        	throw new Exception("Class already registered for Virtual URL path: "+url);
        
        virtTable.put(realURL, providerClass);
    }
   
    public static void removeURL(String url)
    {
    	// Removal uses the key as given, so the URL must already include the leading slash.
    	if(URLTable.containsKey(url))
    		URLTable.remove(url);
    }
    
    public static void removeVirtURL(String url)
    {
    	if(virtTable.containsKey(url))
    		virtTable.remove(url);
    }
}
