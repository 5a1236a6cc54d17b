package org.nordato.internal;

import java.io.IOException;
import java.io.Reader;
import java.util.Objects;

import org.nordato.JsonParseException;
import org.nordato.JsonScanner;

/**
 * A default implementation of a streaming JSON scanner.
 * 
 */

public final class DefaultJsonScanner implements JsonScanner {
	private static final char NEW_LINE = '\n';
	private static final char APOS = '\'';
	private static final char QUOTE = '"';
	private static final char BLANK = ' ';
	private static final char EOF_MARKER = '\u0000';
	private Reader source;
	boolean strict;

	public Reader getSource() {
		return source;
	}

	public void setSource(Reader source) {
		this.source = source;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/**
	 * Construct.
	 * 
	 * @param source
	 * @param strict
	 */
	public DefaultJsonScanner(Reader source, boolean strict) {
		this();
		setSource(source);
		setStrict(strict);
	}

	/**
	 * Construct with default strictness.
	 * 
	 * @param source
	 */
	public DefaultJsonScanner(Reader source) {
		this(source, true);
	}

	public DefaultJsonScanner() {
	}

	private Token current;
	private Token next;

	private int column = 0;
	private int lineNumber = 1;

	/**
	 * @return the current token.
	 */
	@Override
	public Token current() {
		return current;
	}

	/**
	 * @return the look-ahead token.
	 */
	@Override
	public Token next() {
		return next;
	}

	/**
	 * Prime the token stream with the first token.
	 * 
	 * @throws JsonParseException
	 */
	@Override
	public void prime() throws JsonParseException {
		advance();
	}

	/**
	 * Read the next token.
	 * 
	 * @return the new current token.
	 * @throws JsonParseException
	 */
	@Override
	public Token advance() throws JsonParseException {
		current = next;
		next = doAdvance();
		return current;
	}

	private Token doAdvance() throws JsonParseException {
		while (true) {
			if (cc == EOF_MARKER) {
				return Token.EOF;
			}

			if (cc == '/') {
				if (nc == '/') {
					// skip to the end
					nextC(); // skip '/'
					nextC(); // skip '/'
					while (cc != NEW_LINE && cc != EOF_MARKER) {
						nextC();
					}
					nextC(); // skip new line
					continue;
				} else if (nc == '*') {
					// multi-line comment
					nextC(); // skip '/'
					nextC(); // skip '*'
					while (!(cc == '*' && nc == '/')) {
						nextC();
						checkOutOfInput();
					}
					nextC(); // skip '*'
					nextC(); // skip '/'
					continue;
				}
			}

			// eat white space
			if (isWhitespace(cc)) {
				nextC();
			} else {
				break;
			}
		}

		// clear the token buffer
		text.setLength(0);
		value.setLength(0);

		if (cc == APOS) {
			if (strict) {
				// strict does not allow single quotes ... fail
				throw new JsonParseException("bad string start", lineNumber, column);
			}
			return scanStringBody(cc);
		} else if (cc == QUOTE) {
			//  scan string
			return scanStringBody(cc);

		} else if (cc == ':') {
			nextC();
			return new Token(Token.COLON, lineNumber, column);

		} else if (cc == ',') {
			nextC();
			return new Token(Token.COMMA, lineNumber, column);

		} else if (cc == '{') {
			nextC();
			return new Token(Token.OBJECT_OPEN, lineNumber, column);

		} else if (cc == '}') {
			nextC();
			return new Token(Token.OBJECT_CLOSE, lineNumber, column);

		} else if (cc == '[') {
			nextC();
			return new Token(Token.ARRAY_OPEN, lineNumber, column);

		} else if (cc == ']') {
			nextC();
			return new Token(Token.ARRAY_CLOSE, lineNumber, column);

		} else if (isNumberChar(cc) && Character.toLowerCase(cc) != 'e') {
			// scan a number; a token that starts with 'e' is an id
			while (isNumberChar(cc)) {
				text.append(cc);
				value.append(cc);
				nextC();
			}
			try {
				String numberValue = value.toString();
				if (numberValue.startsWith("+")) {
					// strip a leading '+' before parsing
					numberValue = numberValue.substring(1);
				}
				double number = Double.parseDouble(numberValue);
				return new Token(Token.Type.NUMBER, text.toString(), number, lineNumber, column);

			} catch (NumberFormatException e) {
				throw new JsonParseException("bad number", lineNumber, column);

			}

		} else if (isIdChar(cc)) {
			// scan an id
			while (isIdChar(cc)) {
				text.append(cc);
				value.append(cc);
				nextC();
			}
			String idText = text.toString();
			if ("null".equals(idText)) {
				return new Token(Token.NULL, lineNumber, column);

			} else if ("true".equals(idText)) {
				return new Token(Token.TRUE, lineNumber, column);

			} else if ("false".equals(idText)) {
				return new Token(Token.FALSE, lineNumber, column);

			} else {
				return new Token(Token.Type.ID, idText, value.toString(),
						lineNumber, column);

			}

		}

		// if we get here, then the token syntax is bad ...

		throw new JsonParseException("bad token syntax", lineNumber, column);
	}

	private boolean isNumberChar(final char c) {
		if ("0123456789+-.e".indexOf(Character.toLowerCase(c)) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isIdChar(final char c) {
		if ("abcdefghijklmnopqrstuvwxyz0123456789_".indexOf(Character
				.toLowerCase(c)) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	private Token scanStringBody(final char end) throws JsonParseException {

		//  scan string body

		nextC(); // skip the opening delimiter

		while (cc != end) {
			if (strict && (cc == NEW_LINE || cc == '\r')) {
				throw new JsonParseException(
						"newlines not allowed in strings", lineNumber,
						column);

			} else if (strict && cc < BLANK) {
				throw new JsonParseException(
						"control characters not allowed in strings", lineNumber,
						column);

			}
			text.append(cc);
			value.append(scanEscape());
			nextC(); // read '\', 'u' or other char
			checkOutOfInput();
		}

		nextC(); // skip the closing delimiter

		// text holds the raw body, value the unescaped one
		return new Token(Token.Type.STRING, text.toString(), value.toString(), lineNumber, column);
	}

	private char scanEscape() throws JsonParseException {
		char c = 0;
		if (cc == '\\') {
			// escape character; the raw text keeps what follows the '\\'
			text.append(nextC());
			switch (cc) {
				case '\\' :
					c = '\\';
					break;

				case '"' :
					c = '"';
					break;

				case '\'' :
					if (strict) {
						throw new JsonParseException(
								"unexpected escape id: " + cc, lineNumber, column);
					}
					c = '\'';
					break;

				case '/' :
					c = '/';
					break;

				case 'b' :
					c = '\b';
					break;

				case 'f' :
					c = '\f';
					break;

				case 'n' :
					c = '\n';
					break;

				case 'r' :
					c = '\r';
					break;

				case 't' :
					c = '\t';
					break;

				case 'u' :
					c = (char) ((fromHex(nextC()) << 12)
							| (fromHex(nextC()) << 8)
							| (fromHex(nextC()) << 4) | fromHex(nextC()));
					break;

				default :
					throw new JsonParseException("unexpected escape id: " + cc,
							lineNumber, column);

			}

		} else {
			c = cc;

		}

		return c;
	}

	private int fromHex(char c) throws JsonParseException {
		int digit = "0123456789abcdef".indexOf(Character.toLowerCase(c));
		if (digit < 0) {
			throw new JsonParseException("bad hex digit: " + c,
					lineNumber, column);

		}
		text.append(c);
		return digit;
	}

	private void checkOutOfInput() throws JsonParseException {
		if (cc == EOF_MARKER) {
			throw new JsonParseException("unexpected end of input", lineNumber,
					column);

		}
	}

	private boolean inString() {
		if (stringDelim != BLANK) {
			return true;
		}
		return false;
	}

	private boolean isWhitespace(final char c) {
		return Character.isWhitespace(c);
	}

	private StringBuilder text = new StringBuilder();
	private StringBuilder value = new StringBuilder();

	private char stringDelim = BLANK;

	private char cc = BLANK;
	private char nc = BLANK;

	private char nextC() throws JsonParseException {
		cc = nc;
		try {
			Objects.requireNonNull(source, "source reader not set");
			final int in = source.read();
			nc = (in < 0) ? EOF_MARKER : (char) in;

		} catch (IOException e) {
			throw new JsonParseException("read error", e);

		}

		if (cc == NEW_LINE) {
			if (strict && inString()) {
				throw new JsonParseException(
						"string cannot cross lines", lineNumber, column);
			}
			lineNumber++;
			column = 0;
		}

		if (cc != EOF_MARKER) {
			column++;
		}

		return cc;
	}
}
