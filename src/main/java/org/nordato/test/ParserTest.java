package org.nordato.test;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.nordato.JsonParseException;
import org.nordato.JsonParser;
import org.nordato.JsonValue;

@Deprecated
public class ParserTest {
	public static void main(String[] args) {
		try {
			List<String> jsons = Arrays.asList("",
					"true",
					"100.1",
					"[ true, null, false,\n123, 45.6, \"yyyy\"]",
					"{\tx: 1234, y: \"x\\t\\u0009x\\u0030\\u01ffx\\\"x\", z: [],\na: {}, b: [1, 2, -1]\t}",
					"{'bad object'",
					"['bad array'",
					"def 123",
					"123.456.789",
					"\"abc\nxyz\"");

			System.out.printf("Not Strict:%n%n");
			runParser(jsons, false);
			System.out.printf("%n%nStrict:%n%n");
			runParser(jsons, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void runParser(List<String> jsons, boolean strict) {
		for (String json : jsons) {
			try {
				printJson(json);
				JsonParser p = JsonParser.newDefaultJsonParser(new StringReader(json), strict);
				Optional<JsonValue> v = p.parse();
				printResult(v);
			} catch (JsonParseException e) {
				e.printStackTrace(System.out);
			}
		}
	}

	private static void printJson(String json) {
		System.out.printf("%n%nFor input: %s%n", json);
	}

	private static void printResult(Optional<JsonValue> v) {
		boolean present = v.isPresent();

		System.out.printf("Result:%n%s%nFormatted:%n%s%nUnformatted:%n%s%nRaw:%n%s%n", v, (present ? v.get().format(true) : "empty"), (present ? v.get().format(false) : "empty"), (present ? v.get().toRawObject() : "null"));
	}
}
