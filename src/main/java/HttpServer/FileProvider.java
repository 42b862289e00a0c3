package HttpServer;

import java.io.BufferedReader;
import java.util.Hashtable;

public class FileProvider implements HttpProvider
{
	protected BufferedReader m_postIn;
	
	// answers the file under the file root named by the "name" variable
	public HttpResponse processHttp(Hashtable vars)
		throws Exception
	{
		String name = (String)vars.get("name");
		if(name == null)
			return new NotFoundResponse("/file");
		
		return new HttpFileResponse(name);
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
