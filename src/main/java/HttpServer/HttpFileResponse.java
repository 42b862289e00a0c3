/*
 * Sends a file from disk as an HTTP response, or hands off to a NotFoundResponse when the file is
 * missing or, for path-based requests, lies outside the configured root. Every status, header,
 * size and content call first checks m_notFound and delegates to it when it is set. The content
 * type comes from an extension-to-MIME table that is loaded lazily and shared by all instances.
 * setFileRoot must run before path-based construction, or every path-based request yields
 * not-found.
 */
package HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Properties;

public class HttpFileResponse extends HttpResponse
{
	protected File m_respFile;
	protected NotFoundResponse m_notFound;
	static protected Properties m_mimeTable = null;
	static protected String m_rootDir = null;
	
	public static String s_mimeFile = "mime.txt";
	
	public HttpFileResponse(File resp)
	{		
		setFile(resp);
	}
	
	public HttpFileResponse(File resp, String contentType)
	{
		super(contentType);
		
		setFile(resp);
	}
	
	public HttpFileResponse(String resp)
	{
		if(m_rootDir != null)
		{
			File file = new File(m_rootDir+File.separator+resp);
			// Canonical paths resolve "..", so a request such as "../x" that lands outside the
			// root yields a not-found response instead of the file.
			if(isInsideRoot(file))
				setFile(file);
			else
				m_notFound = new NotFoundResponse(resp);
		}
		else
		{
			m_notFound = new NotFoundResponse(resp);
		}
	
	}

	private static boolean isInsideRoot(File file)
	{
		try
		{
			String root = new File(m_rootDir+File.separator).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = root.endsWith(File.separator) ? root : root+File.separator;
			return path.equals(root) || path.startsWith(prefix);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	protected void setFile(File file)
	{
		m_respFile = file;
			
		if(!m_respFile.exists())
		{
			String altFile = m_respFile.getAbsolutePath();
			
			// Strips the root and its separator for the not-found message, e.g. root /srv/www and
			// /srv/www/a.html give a.html.
			if(m_rootDir!=null && altFile.startsWith(m_rootDir))
				altFile = altFile.substring(m_rootDir.length()+1);
			
			m_notFound = new NotFoundResponse(altFile);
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
			contentType = getContentType(m_respFile);
		}
		
		return contentType;
	}
	
	public static synchronized String getContentType(File file)
	{
		String contentType;
		
		try
		{
			// Load in the Mime types
			if(m_mimeTable == null)
			{
                // The table is loaded once and shared by all instances; the method is synchronized
                // so two threads cannot load it at the same time.
                m_mimeTable = new Properties();
				FileInputStream mimeIn = new FileInputStream(s_mimeFile);
				m_mimeTable.load(mimeIn);
				mimeIn.close();
			}
			
			String filename = file.getName();
			// Takes the text after the last dot, so index.html gives html; a name with no dot
			// yields the whole name, and an extension absent from the table yields null.
			String fExt = filename.substring(filename.lastIndexOf(".")+1);
			
            contentType = (String)m_mimeTable.get(fExt);
		}
		catch(Exception e)
		{
			// default output as HTML
			contentType = "text/html";
		}
		
		return contentType;
	}

	public static String getContentType(String fname)
	{
		return getContentType(new File(fname));
	}

	public String getStatus()
	{
		if(m_notFound != null)
			return m_notFound.getStatus();
		return super.getStatus();
	}

	public int getContentSize()
	{
		int size = 0;
		
		if((m_respFile!=null) && (m_notFound == null))
		{
			size = (int)m_respFile.length();
		}
		else
			size = m_notFound.getContentSize();

		return size;
	}
	
	public void writeHeader(OutputStream out)
	{
		if(m_notFound == null)
			super.writeHeader(out);
		else
			m_notFound.writeHeader(out);
	}
	
	public void writeNormalContent(OutputStream out)
		throws Exception
	{		
	   	int BUFFER_SIZE = 100;
	    int NUM_BUFFERS = 4;
		RandomAccessFile fin = new RandomAccessFile(m_respFile, "r");
        byte[][] buffer = new byte[NUM_BUFFERS][];
        long offset = 0;
        long endOffset = fin.length();
        int index = 0;
        int count = 0;
        
        for(int i=0; i<NUM_BUFFERS; i++)
            buffer[i] = new byte[BUFFER_SIZE];
          
        try
        {
		    // Reads full 100-byte blocks while more than 100 bytes remain, rotating through four
		    // buffers. A 250-byte file goes out as two blocks and then a 50-byte tail, while a
		    // file of exactly 100 bytes skips the loop and goes out as a single tail.
		    while( (endOffset - offset) > BUFFER_SIZE )
		    {
				offset += fin.read(buffer[index]);
			
				out.write(buffer[index]);
				out.flush();
		    	count++;	    	
		    	index = count % NUM_BUFFERS;
		    }
		    // write the remaining tail of the file
		    if( (endOffset - offset) > 0)
		    {
			    buffer[index] = new byte[(int)(fin.length()-offset)];
				fin.read(buffer[index]);
				out.write(buffer[index]);
		    }
        }
        finally
        {
        	fin.close();
        }
	    out.flush();
	}
	 
	public void writeVMSContent(OutputStream out)
		throws Exception
	{
    	FileInputStream fin = new FileInputStream(m_respFile);
    	int rval = 0;
    	
    	try
    	{
	    	while( (rval=fin.read()) != -1)
	    	{
		    	out.write(rval);
	    	}
    	}
    	finally
    	{
    		fin.close();
    	}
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
				// On VMS the file is copied one byte at a time through a FileInputStream instead.
				if(System.getProperty("os.name").indexOf("VMS") >= 0)
					writeVMSContent(out);					
				else
					writeNormalContent(out);						
			}
			catch(Exception e)
			{
				
				HttpExceptionResponse ehr = new HttpExceptionResponse("Error Occurred during send of "+m_respFile.getAbsolutePath(), e);
				ehr.writeContent(out);
			}
		}
				
	}
	
	public static void setFileRoot(String dir)
	{
		m_rootDir = dir;
		// eliminate the slash at the end.
		if(m_rootDir.endsWith(File.separator))
		   m_rootDir = m_rootDir.substring(0, m_rootDir.length()-1);
		// The MIME table file moves under the root as well, and with the trailing separator gone
		// the String constructor joins root and path with a single separator.
		s_mimeFile = m_rootDir+File.separator+"mime.txt";
	}
}
