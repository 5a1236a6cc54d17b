/*
 * Holds a JSON number as a Double, built from a double, a Number, a string or another JsonNumber,
 * and writes it in the smallest binary form that keeps its value.
 */
package org.nordato;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.nordato.internal.JsonScalarBase;

/**
 * JsonNumber represents a JSON number. It wraps the Java Double class.
 * 
 */
public final class JsonNumber extends JsonScalarBase {
  private static final long serialVersionUID = -5495209618870168242L;
  private Double value;

  public JsonNumber(double v) {
    this.value = v;
  }

  public JsonNumber(Number v) {
    assertNotNull(v);
    this.value = v.doubleValue();
  }

  public JsonNumber(JsonNumber v) {
    this((Number)v.get());
  }

  public JsonNumber(String v) {
    // Any casing of nan yields NaN; other text goes to Double.parseDouble, which throws
    // NumberFormatException when it cannot parse it.
    this(("nan".equalsIgnoreCase(v)) ? Double.NaN : Double.parseDouble(v));
  }

  @Override
  public JsonValue deepCopy() {
    return new JsonNumber(value);
  }

  public static boolean isNumber(String v) {
    // Double.parseDouble accepts NaN only in that exact casing, so this starting flag is what
    // makes forms such as nan count as numbers.
    boolean isNumber = ("nan".equalsIgnoreCase(v));
    try {
      Double.parseDouble(v);
      isNumber = true;
    } catch (NumberFormatException x) {}
    return isNumber;
  }

  @Override
  public Object get() {
    return value;
  }

  @Override
  public JsonValue.Type getType() {
    return JsonValue.Type.NUMBER;
  }

  public double doubleValue() {
    return this.value.doubleValue();
  }

  @Override
  public void toBinary(DataOutputStream dos, Map<String,Integer> keyMap) throws IOException {
    // intValue truncates, so only whole values pass the test; -1, 0 and 1 get single tag bytes,
    // 5.0 the short tag then 5, 40000.0 the integer tag, and 2.5 or NaN the double tag.
    int v = this.value.intValue();
    double intValue = v;
    if (value.doubleValue() == intValue) {
      if ((v >= -32768) && (v <= 32767)) {
        switch (v) {
          case -1: dos.writeByte(JsonValues.SERIALIZED_MONE); break;
          case 0: dos.writeByte(JsonValues.SERIALIZED_ZERO); break;
          case 1: dos.writeByte(JsonValues.SERIALIZED_ONE); break;
          default: dos.writeByte(JsonValues.SERIALIZED_SHORT); dos.writeShort(v);
        }
      } else {
        dos.writeByte(JsonValues.SERIALIZED_INTEGER); dos.writeInt(v);
      }
    } else {
      dos.writeByte(JsonValues.SERIALIZED_DOUBLE); dos.writeDouble(value);
    }
  }
}
