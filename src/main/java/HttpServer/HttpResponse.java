/*
 * Holds an in-memory HTTP reply: status, content type, extra header lines and body lines, with a
 * running byte count. sendResponse reports that count as the content length, then writes the
 * headers and the body. Subclasses override these methods to stream other content.
 */
package HttpServer;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

public class HttpResponse
{
	protected String m_ContentType = "text/html";
	protected Vector m_lines = new Vector(200,200);
	protected Vector m_headerLines = new Vector(10,10);
	protected int m_size;
	protected String m_status = "200 Document Follows";
	
	public HttpResponse()
	{
	}
	
	public HttpResponse(String contentType)
	{
		m_ContentType = contentType;
	}
	
	public void addHeaderDir(String dirName, String dirValue)
	{
		m_headerLines.addElement(dirName+": "+dirValue);
	}
	
	public void addLine(String line)
	{
		m_lines.addElement(line);
		// Adds two bytes for the CRLF that writeContent appends, so "abc" counts as 5.
		m_size += line.getBytes().length+2;
	}
	
	public String getContentType()
	{
		return m_ContentType;
	}
	
	public int getContentSize()
	{
		return m_size;
	}
	
	public String getStatus()
	{
		return m_status;
	}
	
	public void setStatus(String newStatus)
	{
			m_status = newStatus;
	}

	public void writeContent(OutputStream out)
	{
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));
		
		for(int i=0; i<m_lines.size(); i++)
			writer.print((String)m_lines.elementAt(i)+"\r\n");
		writer.flush();
	}
	
  public void writeHeader(OutputStream out)
  {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));
		
		for(int i=0; i<m_headerLines.size(); i++)
			writer.println((String)m_headerLines.elementAt(i));
		writer.flush();
	}

}
