package HttpServer;

public class HttpServer_2 {
  static Class rootProviderClass;
  static Class guestBookProviderClass;
  static Class fileProviderClass;

  public static void main(String[] args) {
    HttpListener hsListener = new HttpListener();
    try {
      setFileRoot(System.getProperty("HttpServer.root", "c:\\projects\\HttpServer"));
      // Each provider class is loaded once and cached in its static field, so later registrations
      // of the same provider reuse it.
      registerURL("/", rootProviderClass != null ? rootProviderClass
          : (rootProviderClass = classForName("HttpServer.RootProvider")));
      registerURL("jdoe", rootProviderClass != null ? rootProviderClass
          : (rootProviderClass = classForName("HttpServer.RootProvider")));
      registerURL("/guestbook", guestBookProviderClass != null ? guestBookProviderClass
          : (guestBookProviderClass = classForName("HttpServer.GuestBookProvider")));
      registerURL("/file", fileProviderClass != null ? fileProviderClass
          : (fileProviderClass = classForName("HttpServer.FileProvider")));

      // With "-s" as the first argument, the listener is shut down instead of started.
      if (args.length > 0 && (args[0].equals("-s")))
       {
        hsListener.shutdown();
      } else
        hsListener.run();
    } catch (Exception e) {
      // A missing provider class escapes this handler, because classForName raises an Error rather
      // than an Exception.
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

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
   * need no try block.
   */
  static Class classForName(String classname) {
    try {
      return Class.forName(classname);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
