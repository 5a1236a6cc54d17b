/*
 * Tests the default scanner and parser: the token stream of a small document, formatted text
 * parsing back equal in both compact and pretty form, lenient keys and quotes, refusal of trailing
 * commas, reuse of a parser after an error, and the line an error reports. The second factory
 * argument is true for the strict runs and false for the lenient one.
 */
package org.nordato.test;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.nordato.JsonArray;
import org.nordato.JsonObject;
import org.nordato.JsonParseException;
import org.nordato.JsonParser;
import org.nordato.JsonScanner;
import org.nordato.internal.DefaultJsonParser;
import org.nordato.internal.Token;

public class ScannerParserTest {
	@Test
	public void scannerReadsTokensToEof() throws JsonParseException {
		JsonScanner s = JsonScanner.newDefaultJsonScanner(new StringReader("{\"k\": [1.5, true]}"), true);
		s.prime();
		List<Object> seen = new ArrayList<>();
		// advance returns tokens until the single EOF token, compared by identity; only the string
		// and number tokens carry values, the unescaped key and the Double 1.5.
		for (Token t = s.advance(); t != Token.EOF; t = s.advance()) {
			seen.add(t.getType());
			if (t.getValue() != null) {
				seen.add(t.getValue());
			}
		}
		Assert.assertEquals(Arrays.asList(Token.Type.OBJECT_OPEN, Token.Type.STRING, "k", Token.Type.COLON,
				Token.Type.ARRAY_OPEN, Token.Type.NUMBER, 1.5, Token.Type.COMMA, Token.Type.TRUE,
				Token.Type.ARRAY_CLOSE, Token.Type.OBJECT_CLOSE), seen);
	}

	@Test
	public void formattedTextParsesBackStrictly() throws JsonParseException {
		// The tree mixes null, a key with a space, an apostrophe, a non-ASCII letter and nesting,
		// each of which the formatted text must carry in a form the strict parser reads back.
		JsonObject tree = JsonObject.asObject("a", null, "b c", JsonArray.asArray(1, "it's", "\u00e9",
				JsonArray.asArray(JsonObject.asObject("k", false, "n", null))));
		for (boolean pretty : new boolean[] {false, true}) {
			String text = tree.format(pretty);
			// The formatted text is the failure message, so a mismatch shows what was produced.
			Assert.assertEquals(text, tree, JsonParser.newDefaultJsonParser(new StringReader(text), true).parse().get());
		}
	}

	@Test
	public void lenientIdentifierKeysMayStartWithE() throws JsonParseException {
		JsonParser p = JsonParser.newDefaultJsonParser(new StringReader("{enabled: true, email: 'x'}"), false);
		Assert.assertEquals(JsonObject.asObject("enabled", true, "email", "x"), p.parse().get());
	}

	@Test
	public void trailingCommasAreRefusedAndLineCommentsMayEndInput() throws JsonParseException {
		// A comma before a closing bracket or brace is refused in strict mode, while empty
		// containers parse and a line comment may run to the end of input.
		for (String text : new String[] {"[1,]", "{\"a\": 1,}"}) {
			Assert.assertThrows(text, JsonParseException.class,
					() -> JsonParser.newDefaultJsonParser(new StringReader(text), true).parse());
		}
		Assert.assertEquals(new JsonArray(), JsonParser.newDefaultJsonParser(new StringReader("[]"), true).parse().get());
		Assert.assertEquals(new JsonObject(), JsonParser.newDefaultJsonParser(new StringReader("{}"), true).parse().get());
		Assert.assertEquals(JsonArray.asArray(1),
				JsonParser.newDefaultJsonParser(new StringReader("[1] // last"), true).parse().get());
	}

	@Test
	public void parserIsReusableAfterAnError() throws JsonParseException {
		DefaultJsonParser p = new DefaultJsonParser(JsonScanner.newDefaultJsonScanner(new StringReader("{\"a\": }"), true));
		Assert.assertThrows(JsonParseException.class, p::parse);
		// Given fresh input through setScanner, the same parser succeeds after the failure, so the
		// failed parse leaves nothing that breaks the next one.
		p.setScanner(JsonScanner.newDefaultJsonScanner(new StringReader("{\"b\": 1}"), true));
		Assert.assertEquals(JsonObject.asObject("b", 1), p.parse().get());
	}

	@Test
	public void parseErrorsCarryTheirLine() {
		JsonParseException e = Assert.assertThrows(JsonParseException.class,
				() -> JsonParser.newDefaultJsonParser(new StringReader("[1,\n2,\n}]"), true).parse());
		Assert.assertEquals(3, e.getLine());
		Assert.assertTrue(e.getMessage(), e.getMessage().contains("near line 3"));
	}
}
