package HttpServer;

import java.io.PrintWriter;
import java.io.StringWriter;

public class HttpExceptionResponse extends HttpResponse
{
	Throwable m_e;
		
	public HttpExceptionResponse(String moreInfo, Throwable e)
	{
		addLine("<HTML><HEAD><TITLE>"+moreInfo+"</TITLE></HEAD>");
		addLine("<BODY><H1>"+moreInfo+"</H1>");
        if(e!=null)
        {
			addLine(e.toString());
		}
		
		m_e = e;
		// the stack trace goes into the lines, so that the content size counts it
		StringWriter trace = new StringWriter();
		if(m_e != null)
			m_e.printStackTrace(new PrintWriter(trace));
		addLine("<pre>");
		addLine(trace.toString()+"</pre>");
		addLine("</body></html>");
	}

	public HttpExceptionResponse(String moreInfo)
	{
		this(moreInfo, null);
	}
}
