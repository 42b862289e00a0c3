/*
 * Integration tests start the real server once in a background thread, register two extra
 * handlers, and poll until it answers. They then send raw HTTP over fresh sockets and check the
 * status line, headers and body of each answer. Every request goes through send, which get and
 * post wrap. The server thread is shared static state, and shutdown stops it, so it must run after
 * every other test. Expected content comes from files under the www directory next to the working
 * directory.
 */
package HttpServer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Hashtable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// Runs the server as HttpServer_2.main starts it, on port 80, and talks to it over loopback.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HttpServerTest
{
	/**
	 * Kept so shutdown can join it and confirm the server exited.
	 */
	static Thread server;
	
	/**
	 * Answers its two inherited URL fields joined by a space, so virtualPath can see how a request
	 * path was split under "/virt".
	 */
	public static class EchoVirtProvider extends HttpVirtProvider
	{
		public HttpResponse processHttp(Hashtable vars)
		{
			HttpResponse response = new HttpResponse("text/plain");
			response.addLine(m_virtRootURL+" "+m_virtSourceURL);
			return response;
		}
	}
	
	public static class JarProvider implements HttpProvider
	{
		public HttpResponse processHttp(Hashtable vars)
			throws Exception
		{
			// The resource named by "res" resolves beside RootProvider, as jarResource checks; a
			// missing resource produces an error page naming that class.
			return new HttpJarResponse("HttpServer.RootProvider", (String)vars.get("res"));
		}
		
		public void setPostStream(BufferedReader in)
		{
		}
		
		public void clean()
		{
		}
	}
	
	@BeforeAll
	static void start()
		throws Exception
	{
		// Set before main runs; staticFiles compares served bytes with www/test.htm, so the root
		// must be this directory.
		System.setProperty("HttpServer.root", new File("www").getAbsolutePath());
		// main keeps serving until told to stop, so it gets its own thread.
		server = new Thread(() -> HttpServer_2.main(new String[0]));
		server.start();
		HttpServer_2.registerVirtURL("/virt", EchoVirtProvider.class);
		HttpServer_2.registerURL("/jar", JarProvider.class);
		// Polls up to 51 times, 100 ms apart (about 5 s), and rethrows the last failure if the
		// server never answers.
		for(int i=0; ; i++)
		{
			try
			{
				get("/");
				return;
			}
			catch(Exception e)
			{
				if(i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}
	
	// sends one raw request, in parts with a pause between them; answers the head and the body of the response
	static String[] send(String... request)
		throws Exception
	{
		// One connection per request; readAllBytes below returns only when the server closes it.
		try(Socket socket = new Socket("localhost", 80))
		{
			for(int i=0; i<request.length; i++)
			{
				// The pause makes the server likely to see each part in a separate read, as in the
				// split POST in guestbook.
				if(i > 0)
					Thread.sleep(300);
				socket.getOutputStream().write(request[i].getBytes());
			}
			// ISO-8859-1 maps each byte to one char, so the body length equals the byte count and
			// binary bodies compare exactly.
			String all = new String(socket.getInputStream().readAllBytes(), "ISO-8859-1");
			int split = all.indexOf("\n\n");
			// Example: for "A\n\nB", split is 1, the head is "A\n" and the body is "B".
			String[] response = { all.substring(0, split+1), all.substring(split+2) };
			// every answer is exactly as long as it announces
			assertTrue(response[0].contains("Content-length: "+response[1].length()+"\n"), response[0]);
			return response;
		}
	}
	
	static String[] get(String path)
		throws Exception
	{
		return send("GET "+path+" HTTP/1.1\r\nHost: localhost\r\n\r\n");
	}
	
	static String[] post(String path, String body)
		throws Exception
	{
		// body.length() equals the byte count only because the test bodies are ASCII.
		return send("POST "+path+" HTTP/1.1\r\nHost: localhost\r\nContent-Type: application/x-www-form-urlencoded\r\n"
			+"Content-Length: "+body.length()+"\r\n\r\n"+body);
	}
	
	@Test
	void rootPage()
		throws Exception
	{
		assertTrue(get("/")[1].contains("<FRAME src=\"/test.htm\">"));
		assertTrue(get("/jdoe")[1].contains("<FRAME src=\"/guestbook\">"));
	}
	
	@Test
	void guestbook()
		throws Exception
	{
		assertTrue(get("/guestbook")[1].contains("<FORM METHOD=\"POST\" ACTION=\"/guestbook\">"));
		// Posted fields arrive decoded; a missing firstname makes the form show again.
		assertTrue(post("/guestbook", "firstname=Ann&lastname=Lee")[1].contains("<H1>Thank you Ann Lee</H1>"));
		assertTrue(post("/guestbook", "lastname=Lee")[1].contains("<FORM METHOD=\"POST\""));
		// an encoded '&' stays in its value, and the page shows the name as text
		assertTrue(post("/guestbook", "firstname=Tom+%26+Jerry&lastname=O%27Neil")[1].contains("<H1>Thank you Tom &amp; Jerry O&#39;Neil</H1>"));
		// head and body arriving in separate packets
		assertTrue(send("POST /guestbook HTTP/1.1\r\nContent-Type: application/x-www-form-urlencoded\r\n",
			"Content-Length: 26\r\n\r\n", "firstname=Ann&lastname=Lee")[1].contains("<H1>Thank you Ann Lee</H1>"));
	}
	
	@Test
	void fileProvider()
		throws Exception
	{
		// A GET query and a POST body both fill the variable table FileProvider reads.
		assertTrue(get("/file?name=test.htm")[1].contains("<H1>Test page</H1>"));
		assertTrue(post("/file", "name=test.htm")[1].contains("<H1>Test page</H1>"));
		assertTrue(get("/file?name=nofile.htm")[1].contains("404 Not Found"));
		// A name that climbs out of the file root is refused like a missing file.
		assertTrue(get("/file?name=../pom.xml")[1].contains("404 Not Found"));
		assertTrue(get("/file")[1].contains("404 Not Found"));
	}
	
	@Test
	void staticFiles()
		throws Exception
	{
		String[] page = get("/test.htm");
		assertTrue(page[0].contains("Content-type: text/html"));
		// The body must match the file byte for byte.
		assertEquals(Files.readString(new File("www/test.htm").toPath()), page[1]);
		assertTrue(get("/Cloud.gif")[0].contains("Content-type: image/gif"));
		String[] missing = get("/nofile.htm");
		assertTrue(missing[0].startsWith("HTTP/1.1 404 Not Found"));
		assertTrue(missing[1].contains("Could not find the path"));
	}
	
	@Test
	void virtualPath()
		throws Exception
	{
		// trim drops whitespace around the echoed line.
		assertEquals("/virt /a/b.htm", get("/virt/a/b.htm")[1].trim());
	}
	
	@Test
	void jarResource()
		throws Exception
	{
		// The expected bytes come straight from the classpath.
		byte[] resource = RootProvider.class.getResourceAsStream("RootProvider.class").readAllBytes();
		assertEquals(new String(resource, "ISO-8859-1"), get("/jar?res=RootProvider.class")[1]);
		assertTrue(get("/jar?res=nope.txt")[1].contains("Problem encountered in HttpJarResponse class: HttpServer.RootProvider"));
	}
	
	@Test
	void unsupportedMethod()
		throws Exception
	{
		assertTrue(send("PUT /x HTTP/1.1\r\n\r\n")[0].startsWith("HTTP/1.1 405 Method Not Allowed"));
	}
	
	@Test
	@Order(Integer.MAX_VALUE)
	void shutdown()
		throws Exception
	{
		String java = System.getProperty("java.home")+"/bin/java";
		Process stop = new ProcessBuilder(java, "-cp", "target/classes", "HttpServer.HttpServer_2", "-s").inheritIO().start();
		assertEquals(0, stop.waitFor());
		server.join(10000);
		assertFalse(server.isAlive());
	}
}
