/*
 * Builds a 404 response whose one body line quotes the missing path after HTML escaping.
 */
package HttpServer;

public class NotFoundResponse extends HttpResponse {
  public NotFoundResponse(String sContent) {
    StringBuffer sb = new StringBuffer(200);
    setStatus("404 Not Found");
    sb.append("<B>404 Not Found</B><P>Could not find the path '");
    // Escaping keeps the path as text, so "<b>" shows as "&lt;b&gt;"; a null path returns null,
    // which the buffer appends as "null".
    sb.append(escapeHtml(sContent));
    sb.append("'.");
    addLine(sb.toString());
  }

  /* Escape HTML special characters so request data cannot inject markup */
  static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    // Sized to the input length; each entity only makes the output longer.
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
