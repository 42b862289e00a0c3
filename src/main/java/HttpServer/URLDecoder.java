package HttpServer;

public class URLDecoder {
  public static String decode(String sEncodedData) {
    int iStart = 0;
    int iEnd = 0;
    StringBuffer sb = new StringBuffer(sEncodedData.length());

    // '+' is replaced before decoding, so "%2B" still yields a literal '+'. For example, "a+b%41"
    // becomes "a bA".
    String s = sEncodedData.replace('+', ' ');

    iEnd = s.indexOf("%");
    /* While there are more escaped chars */
    while (iEnd >= 0) {
      /* Grab/append unescaped chars */
      sb.append(s.substring(iStart, iEnd));
      /* Grab recoded, unescape char */
      iStart = iEnd + 1;
      // Each '%' needs two hex digits after it, or this throws.
      sb.append((char) Integer.parseInt(s.substring(iStart, iStart + 2), 16));
      iStart += 2;
      /* Find next escaped char */
      iEnd = s.indexOf("%", iStart);
    }

    sb.append(s.substring(iStart));

    return sb.toString();
  }
}
