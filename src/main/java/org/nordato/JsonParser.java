/*
 * Single-method parser interface returning an Optional JSON value; the factories build the default
 * parser, from a Reader through a default scanner with the same strict flag.
 */
package org.nordato;

import java.io.Reader;
import java.util.Optional;

import org.nordato.internal.DefaultJsonParser;

@FunctionalInterface
public interface JsonParser {
  public Optional<JsonValue> parse() throws JsonParseException;

  public static JsonParser newDefaultJsonParser(JsonScanner scanner, boolean strict) {
    return new DefaultJsonParser(scanner, strict);
  }

  public static JsonParser newDefaultJsonParser(Reader input, boolean strict) {
    return newDefaultJsonParser(JsonScanner.newDefaultJsonScanner(input, strict), strict);
  }
}
