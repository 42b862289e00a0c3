/*
 * Serves a two-field guestbook form on a first request and a thank-you page once the form is
 * posted back, choosing between them by whether the request variables already hold firstname.
 */
package HttpServer;

import java.io.BufferedReader;
import java.util.Hashtable;

public class GuestBookProvider implements HttpProvider
{
	protected BufferedReader m_postIn;
	
	public HttpResponse processHttp(Hashtable vars)
		throws Exception
	{
		HttpResponse response = new HttpResponse();
	
		if(!vars.containsKey("firstname"))
		{
			response.addLine("<HTML><HEAD><TITLE>Guestbook</TITLE></HEAD>");
			response.addLine("<BODY>");
			response.addLine("<H1>Fill in my guestbook!</H1>");
			response.addLine("<FORM METHOD=\"POST\" ACTION=\"/guestbook\">");
			response.addLine("<PRE>");
			response.addLine("First Name:\t<INPUT TYPE=\"TEXT\" NAME=\"firstname\">");
			response.addLine("Last Name:\t<INPUT TYPE=\"TEXT\" NAME=\"lastname\">");
			response.addLine("");
			response.addLine("<INPUT TYPE=\"SUBMIT\"> <INPUT TYPE=\"RESET\">");
			response.addLine("</FORM></BODY></HTML>");
			
		}
		else
		{
			// The thank-you page is built as an exception response with a throwable, so it also
			// shows that throwable's text and stack trace; both names are HTML-escaped before
			// going into the page.
			response = new HttpExceptionResponse("Thank you "+NotFoundResponse.escapeHtml((String)vars.get("firstname"))+" "+NotFoundResponse.escapeHtml((String)vars.get("lastname")), new NullPointerException("Hi Sam."));
			
		}
		
		return response;
	}
	
	public void setPostStream(BufferedReader in)
			throws Exception
	{
		m_postIn = in;
	}

	public void clean()
		throws Exception
	{
	}
}
