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
}
