/*
 * Wraps one boolean as a JSON value; instances come only from the static factories, and toBinary
 * writes a single tag byte with no payload.
 */
package org.nordato;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.nordato.internal.JsonScalarBase;

/**
 * JsonBoolean represents a JSON boolean. It wraps the Java Boolean class.
 * 
 */
public final class JsonBoolean extends JsonScalarBase {
  private static final long serialVersionUID = 2962456242646552453L;
  private Boolean value;

  /**
   * Returns a new instance on each call rather than a shared one, which lets each copy carry its
   * own parent link in a container.
   */
  public static final JsonBoolean TRUE() {
    return new JsonBoolean(true);
  }

  public static final JsonBoolean FALSE() {
    return new JsonBoolean(false);
  }

  private JsonBoolean(boolean v) {
    this.value = v;
  }

  @Override
  public Object get() {
    return value;
  }

  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public JsonValue deepCopy() {
    // Copies through the factories, so the copy is a distinct object.
    return booleanValue() ? TRUE() : FALSE();
  }

  @Override
  public JsonValue.Type getType() {
    return JsonValue.Type.BOOLEAN;
  }

  @SuppressWarnings("UnnecessaryUnboxing")
  public boolean booleanValue() {
    return this.value.booleanValue();
  }

  public static JsonBoolean toJson(boolean b) {
    return b ? TRUE() : FALSE();
  }

  @SuppressWarnings("BooleanEquality")
	@Override
  public void toBinary(DataOutputStream dos, Map<String,Integer> keyMap)
      throws IOException {
    dos.writeByte(value.booleanValue()?JsonValues.SERIALIZED_TRUE:JsonValues.SERIALIZED_FALSE);
  }
}
