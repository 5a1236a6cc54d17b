/*
 * Represents JSON null as an object that can hold a parent link like any other element, while get,
 * nullValue and toRawObject all hand back Java null. It carries no data, so every JsonNull equals
 * every other and none ever reports a modification.
 */
package org.nordato;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.nordato.internal.Helpers;

/**
 * JsonNull represents a {@code null} JSON value, which we represent by a Java {@code null}
 * if the caller uses {@link JsonValue#toRawObject()} or {@link #get()}.
 * 
 */
public final class JsonNull implements JsonValue {
  private static final long serialVersionUID = -7821314838955604217L;
  private JsonValue parent;

  public static final JsonNull NULL() {
    // Builds a fresh instance per call, since add and put reject a value that already has a
    // parent.
    return new JsonNull();
  }

  private JsonNull() {}

  @Override
  public Object get() {
    return null;
  }

  @Override
  public JsonValue.Type getType() {
    return JsonValue.Type.NULL;
  }

  @Override
  public String format(String key, boolean pretty, String indent) {
    StringBuilder sb = new StringBuilder();
    if (pretty) sb.append(indent);
    Helpers.formatKey(key, pretty, sb);
    return sb.append("null").toString();
  }
  
  public Object nullValue() {
    return null;
  }

  @Override
  public String toString() {
    // Prints the class name, not the text null; format is what writes null.
    return this.getClass().getSimpleName();
  }

  @Override
  public Object toRawObject() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JsonNull;
  }

  @Override
  public int hashCode() {
    // Constant, matching equals, which treats all instances as equal.
    return 0;
  }

  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public JsonValue deepCopy() {
    return NULL();
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void clearModified() {
    // do nothing
  }

  @Override
  public JsonValue getParent() {
    return parent;
  }

  @Override
  public void setParent(JsonValue parent) {
    this.parent = parent;
  }

  @SuppressWarnings("SuspiciousMethodCalls")
	@Override
  public void toBinary(DataOutputStream dos, Map<String,Integer> keyMap)
      throws IOException {
    dos.writeByte(JsonValues.SERIALIZED_NULL);
  }
}
