/*
 * Parse failure that can carry a line and column; both start at -1 through the instance
 * initializer, so constructors without a position leave them at -1.
 */
package org.nordato;

import org.nordato.internal.Token;

public final class JsonParseException extends Exception {
  private static final long serialVersionUID = 4530396858158624600L;
  int line, column;

  {
    line = -1;
    column = -1;
  }

  public int getLine() {
    return line;
  }

  public void setLine(int row) {
    this.line = row;
  }

  public int getColumn() {
    return column;
  }

  public void setColumn(int column) {
    this.column = column;
  }

  public JsonParseException(String message, Throwable cause) {
    super(message, cause);
  }

  public JsonParseException(String message) {
    super(message);
  }

  public JsonParseException(String message, Token t) {
    this(message, t.getLine(), t.getColumn());
  }

  public JsonParseException(String message, int line, int col) {
    super(message+((line > 0) ? (" near line "+line+", column "+col) : ""));
    this.line = line;
    this.column = col;
  }

  public JsonParseException (Throwable message) {
    super(message);
  }

  @Override
  public String toString() {
    Throwable cause = getCause();
    String message = getMessage();
    return getClass().getSimpleName()+"[row="+line+", column="+column
        +((message != null) ? ", message="+message : "")
        +((cause != null) ? ", cause="+cause : "")
        +"]";
  }
}
