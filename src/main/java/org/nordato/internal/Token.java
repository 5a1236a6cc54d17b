package org.nordato.internal;

/**
 * One token read by a {@link org.nordato.JsonScanner}, with the position where it was read.
 */
public final class Token {
	public enum Type {
		EOF, COLON, COMMA, OBJECT_OPEN, OBJECT_CLOSE, ARRAY_OPEN, ARRAY_CLOSE, NULL, TRUE, FALSE, NUMBER, STRING, ID
	}

	/**
	 * These aliases let callers write Token.COLON. EOF has no alias because Token.EOF names the
	 * shared token instance below.
	 */
	public static final Type COLON = Type.COLON;
	public static final Type COMMA = Type.COMMA;
	public static final Type OBJECT_OPEN = Type.OBJECT_OPEN;
	public static final Type OBJECT_CLOSE = Type.OBJECT_CLOSE;
	public static final Type ARRAY_OPEN = Type.ARRAY_OPEN;
	public static final Type ARRAY_CLOSE = Type.ARRAY_CLOSE;
	public static final Type NULL = Type.NULL;
	public static final Type TRUE = Type.TRUE;
	public static final Type FALSE = Type.FALSE;

	/**
	 * The one end-of-input token; callers compare it by identity. Its position is unknown.
	 */
	public static final Token EOF = new Token(Type.EOF, -1, -1);

	private final Type type;
	private final String text;
	private final Object value;
	private final int line;
	private final int column;

	/**
	 * Construct a token whose text is fixed by its type.
	 */
	public Token(Type type, int line, int column) {
		// Null text makes toString print the type alone, as for punctuation and literals.
		this(type, null, null, line, column);
	}

	/**
	 * Construct.
	 * 
	 * @param text the raw text
	 * @param value a Double for NUMBER, the unescaped String for STRING and ID
	 */
	public Token(Type type, String text, Object value, int line, int column) {
		this.type = type;
		this.text = text;
		this.value = value;
		this.line = line;
		this.column = column;
	}

	public Type getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public String toString() {
		return type + (text != null ? " '" + text + "'" : "");
	}
}
