/*
 * Answers every request with one file response whose path joins the stored root and source URL;
 * the request pairs are not consulted.
 */
package HttpServer;

import java.io.BufferedReader;
import java.util.Hashtable;

public class HttpVirtProvider implements HttpProvider {
  protected String m_virtRootURL;
  protected String m_virtSourceURL;
  protected boolean m_redirectPage;
  protected BufferedReader m_postIn;

  /**
   * URLs stay null here, so setVirtURL must come before processHttp.
   */
  public HttpVirtProvider() {
    m_redirectPage = false;
  }

  public HttpVirtProvider(String sRootURL, String sSourceURL) {
    m_redirectPage = false;
    setVirtURL(sRootURL, sSourceURL);
  }

  public void setVirtURL(String rootURL, String sourceURL) {
    m_virtRootURL = rootURL;
    m_virtSourceURL = sourceURL;
  }

  public void setVirtRedirect(boolean redirect) {
    m_redirectPage = redirect;
  }

  public HttpResponse processHttp(Hashtable hPairs) throws Exception {
    // Plain concatenation with no separator: root "/docs" and source "a.htm" give "/docsa.htm",
    // and two nulls give "nullnull".
    return new HttpFileResponse(m_virtRootURL + m_virtSourceURL);
  }

  public void setPostStream(BufferedReader in) throws Exception {
    m_postIn = in;
  }

  public void clean() throws Exception {
  }
}
