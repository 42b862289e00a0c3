package HttpServer;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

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
	}

	public HttpExceptionResponse(String moreInfo)
	{
		this(moreInfo, null);
	}
		
	public void writeContent(OutputStream out)
	{
		super.writeContent(out);
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));
		writer.println("<pre>");
		if(m_e != null)
			m_e.printStackTrace(writer);
		writer.println("</pre>");
		writer.println("</body></html>");
		writer.flush();
	}
}
