/*
 * Starts or stops the HTTP listener: main points file serving at a root directory, binds four URL
 * paths to provider classes, then runs or shuts down the listener; the static helpers just
 * forward.
 */
package HttpServer;

public class HttpServer_2 {
  public static void main(String[] args) {
    HttpListener hsListener = new HttpListener();
    try {
      // The root comes from the HttpServer.root system property, falling back to the fixed Windows
      // path.
      setFileRoot(System.getProperty("HttpServer.root", "c:\\projects\\HttpServer"));
      registerURL("/", RootProvider.class);
      registerURL("jdoe", RootProvider.class);
      registerURL("/guestbook", GuestBookProvider.class);
      registerURL("/file", FileProvider.class);

      // A first argument of -s stops the listener; any other argument, or none, runs it.
      if (args.length > 0 && (args[0].equals("-s")))
       {
        hsListener.shutdown();
      } else
        hsListener.run();
    } catch (Exception e) {
      // Any exception from setup, shutdown or run ends main after this message.
      System.err.println("Error: " + e);
    }
  }

  public static void registerURL(String sURLPath, Class sProviderClass) throws Exception {
    HttpProcessThread.registerURL(sURLPath, sProviderClass);
  }

  public static void registerVirtURL(String sURLPath, Class sProviderClass) throws Exception {
    HttpProcessThread.registerVirtURL(sURLPath, sProviderClass);
  }

  public static void removeURL(String sURLPath) throws Exception {
    HttpProcessThread.removeURL(sURLPath);
  }

  public static void setFileRoot(String fileRoot) {
    HttpFileResponse.setFileRoot(fileRoot);
  }
}
