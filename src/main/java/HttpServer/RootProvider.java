/*
 * Supplies the root page. processHttp ignores the request pairs and returns a fixed frameset: an
 * image frame on top, and beneath it two columns loading /test.htm and /guestbook. old_processHttp
 * instead renders every pair as an HTML table row, escaping names and values. setPostStream and
 * clean do nothing.
 */
package HttpServer;

import java.io.BufferedReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class RootProvider implements HttpProvider {
  public HttpResponse processHttp(Hashtable hPairs) throws Exception {
    HttpResponse response = new HttpResponse();

    response.addLine("<HTML><HEAD><TITLE>CompaqAnalyze</TITLE></HEAD>");
    response.addLine("<FRAMESET rows=\"10%,*\">");
    response.addLine("<FRAME src=\"/Cloud.gif\">");
    response.addLine("<FRAMESET cols=\"10%,*\">");
    response.addLine("<FRAME src=\"/test.htm\">");
    response.addLine("<FRAME src=\"/guestbook\">");
    response.addLine("</FRAMESET></FRAMESET>");
    response.addLine("</HTML>");
    return response;
  }

  public HttpResponse old_processHttp(Hashtable hPairs) throws Exception {
    HttpResponse response = new HttpResponse();
    /* Print all name-value pairs */
    Enumeration eNames = hPairs.keys();
    String eName = null;

    response.addLine("<HTML>");
    response.addLine("<HEAD><TITLE>Root Page</TITLE></HEAD>");
    response.addLine("<BODY>");
    response.addLine("<H1>Root Page</H1>");
    response.addLine("<TABLE>");
    // Hashtable key enumeration order is unspecified, so rows need not follow the order the pairs
    // were added; with no pairs, only an empty TABLE element is written.
    while (eNames.hasMoreElements()) {
      eName = (String) eNames.nextElement();
      // Each value must be a String or the cast throws ClassCastException; both cells are escaped,
      // so "a&b" becomes "a&amp;b" in the page source.
      response.addLine("<TR><TD>" + escapeHtml(eName) + "</TD><TD>"
          + escapeHtml((String) hPairs.get(eName)) + "</TD></TR>");
    }
    response.addLine("</TABLE>");

    /* All Done - close BODY & HTML */
    response.addLine("</BODY></HTML>");
    return response;
  }

  public void setPostStream(BufferedReader in) throws Exception {
  }

  public void clean() throws Exception {
  }

  /* Escape HTML special characters so request data cannot inject markup */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
