/*
 * Checks that URLDecoder.decode turns '+' into a space before decoding %XX escapes, and reads
 * escaped bytes as UTF-8.
 */
package HttpServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class URLDecoderTest
{
	@Test
	void plusBecomesSpaceBeforeEscapesAreDecoded()
	{
		assertEquals("a bA+", URLDecoder.decode("a+b%41%2B"));
	}
	
	@Test
	void escapedBytesAreUtf8()
	{
		assertEquals("caf\u00e9 \u20ac", URLDecoder.decode("caf%C3%A9+%E2%82%AC"));
	}
}
