package HttpServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class URLDecoder {
  public static String decode(String sEncodedData) {
    int iStart = 0;
    int iEnd = 0;
    StringBuffer sb = new StringBuffer(sEncodedData.length());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    // '+' is replaced before decoding, so "%2B" still yields a literal '+'. For example, "a+b%41"
    // becomes "a bA".
    String s = sEncodedData.replace('+', ' ');

    iEnd = s.indexOf("%");
    /* While there are more escaped chars */
    while (iEnd >= 0) {
      /* Grab/append unescaped chars, after the UTF-8 text of the escaped bytes before them */
      if (iEnd > iStart) {
        sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        bytes.reset();
        sb.append(s.substring(iStart, iEnd));
      }
      /* Grab recoded, unescape byte */
      iStart = iEnd + 1;
      // Each '%' needs two hex digits after it, or this throws.
      bytes.write(Integer.parseInt(s.substring(iStart, iStart + 2), 16));
      iStart += 2;
      /* Find next escaped char */
      iEnd = s.indexOf("%", iStart);
    }

    sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    sb.append(s.substring(iStart));

    return sb.toString();
  }
}
