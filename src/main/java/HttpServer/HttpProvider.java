/*
 * Handler contract: request variables in, HttpResponse out, plus a POST body reader and a cleanup
 * hook.
 */
package HttpServer;

import java.io.BufferedReader;
import java.util.Hashtable;

public interface HttpProvider
{
	public HttpResponse processHttp(Hashtable vars)
		throws Exception;
	
	public void setPostStream(BufferedReader in)
		throws Exception;
	
	public void clean()
		throws Exception;
}
