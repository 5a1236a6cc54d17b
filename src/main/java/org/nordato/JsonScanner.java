/*
 * Token source for the parser with current, next, advance and prime; the factory wraps a Reader in
 * the default scanner.
 */
package org.nordato;

import java.io.Reader;

import org.nordato.internal.DefaultJsonScanner;
import org.nordato.internal.Token;

public interface JsonScanner {
  public Token current();
  public Token next();
  public Token advance() throws JsonParseException;
  public void prime() throws JsonParseException;

  public static JsonScanner newDefaultJsonScanner(Reader input, boolean strict) {
    return new DefaultJsonScanner(input, strict);
  }
}
