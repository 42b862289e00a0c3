/*
 * Serves a resource loaded through an anchor class's class loader, named by a class name and a
 * resource path. Any failure while finding the class or opening the resource becomes an
 * HttpExceptionResponse held in m_notFound, which then supplies the type, size and content.
 * Content types come from HttpFileResponse's shared MIME table.
 */
package HttpServer;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class HttpJarResponse extends HttpResponse
{
	HttpFileResponse m_jarFileResponce;
	Class m_anchorClass;
	String m_resourceName;
	InputStream m_jarInStream;
	protected HttpExceptionResponse m_notFound;
	protected static Properties m_mimeTable = null;
	public static String s_mimeFile = "mime.txt";
	

	public HttpJarResponse(String anchorClasName, String jarResourceName)
		throws Exception
	{
		// find class from name
		try
		{
			m_anchorClass = Class.forName(anchorClasName);
			m_resourceName = jarResourceName;
			// Removing a leading slash makes getResourceAsStream resolve the name relative to the
			// anchor class's package.
			if(m_resourceName.startsWith("/"))
			    m_resourceName = m_resourceName.substring(1);
			    
			m_jarInStream = m_anchorClass.getResourceAsStream(m_resourceName);
			// The advertised content length is whatever available() reports for the freshly opened
			// stream. A missing resource gives a null stream here, and the exception that follows
			// is caught below.
			m_size = m_jarInStream.available();
			addHeaderDir("Cache-Control", "no-cache");
			
			if(m_anchorClass==null)
				m_notFound = new HttpExceptionResponse("Could not find anchor class: "+anchorClasName);
				
		}
		catch(Exception e)
		{
			m_notFound = new HttpExceptionResponse("Problem encountered in HttpJarResponse class: "+anchorClasName+"\n"+e);
			m_size = m_notFound.getContentSize();
		}
						
	}
	
	public String getContentType()
	{
		String contentType;
		if(m_notFound != null)
		{
			contentType = m_notFound.getContentType();
		}
		else
		{
			contentType = getContentType(m_resourceName);
		}
		
		return contentType;
	}
	
	
	public static String getContentType(String fname)
	{
		return HttpFileResponse.getContentType(fname);
	}
	
	public void writeNormalContent(OutputStream out)
		throws Exception
	{		
		int blockSize = 1024;
    	FilterInputStream fin = new BufferedInputStream(m_jarInStream);
    	byte[] buffer = new byte[blockSize];
    	int rval = 0;
    	while(rval!=-1)
    	{
	    	rval = fin.read(buffer);
	    	// Full 1024-byte reads are written as they are; shorter positive reads are copied into
	    	// an exact-size array, so a 1500-byte resource may go out as 1024 and then 476 bytes.
	    	if(rval == blockSize)
	    	{
		    	out.write(buffer);
		    	out.flush();
		    }
		    else if(rval < 0)
		    {
			    break;
		    }
		    else	// partial read, write only the bytes that were read
		    {
				byte[] truncBuff = new byte[rval];
				System.arraycopy(buffer, 0, truncBuff, 0, rval); 
				out.write(truncBuff);
		    	out.flush();
			}
    	}
    	fin.close();
	    out.flush();
	}
	 
	public void writeVMSContent(OutputStream out)
		throws Exception
	{
    	BufferedInputStream fin = new BufferedInputStream(m_jarInStream);
    	int rval = 0;
    	
    	while( (rval=fin.read()) != -1)
    	{
	    	out.write(rval);
    	}
    	fin.close();
	    out.flush();

	}

	public void writeContent(OutputStream out)
	{
		if(m_notFound != null)
		{
			m_notFound.writeContent(out);
		}
		else
		{
			try
			{			
				// On VMS the resource is copied one byte at a time.
				if(System.getProperty("os.name").indexOf("VMS") >= 0)
					writeVMSContent(out);					
				else
					writeNormalContent(out);						
			}
			catch(Exception e)
			{
				
				HttpExceptionResponse ehr = new HttpExceptionResponse("Error Occurred during JarResponse send of "+m_resourceName, e);
				ehr.writeContent(out);
			}
		}
				
	}}
