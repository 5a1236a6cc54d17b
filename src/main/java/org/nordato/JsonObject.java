/*
 * Models a JSON object as an insertion-ordered map from string keys to JsonValue children, keeping
 * the same rules as JsonArray: each value has at most one parent, mutators set or clear that link,
 * and a modified flag records changes to this map. Raw maps are converted entry by entry, copies
 * go through deepCopy, and toBinary writes a size tag followed by each key as a numeric id from
 * the caller's map and then its value.
 */
package org.nordato;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.nordato.internal.Helpers;

@SuppressWarnings({"Convert2MethodRef", "SuspiciousMethodCalls", "StringEquality", "ReplaceNullCheck"})
public final class JsonObject extends LinkedHashMap<String,JsonValue> implements JsonValue {
  private static final long serialVersionUID = -8975955193736329837L;
  // Set by put and by removals that take something out; children report their own changes through
  // isModified.
  private boolean modified;
  private JsonValue parent;

  public JsonObject() {
    super();
  }

  public JsonObject(JsonObject jo) {
    super((JsonObject)jo.deepCopy());
    values().forEach(v -> v.setParent(this));
  }

  public JsonObject(Map<String,Object> map) {
    super();
    loadFromRawMap(map, this);
  }

  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public Object clone() {
		// A shallow clone would share its children with this map, so copies use deepCopy or the
		// copy constructor.
		throw new UnsupportedOperationException("cannot make a clone");
  }

  @SuppressWarnings({"UseBulkOperation", "StringEquality"})
  public static JsonObject fromRawMap(Map m) {
    JsonObject jo = new JsonObject();
    loadFromRawMap(m, jo);
    return jo;
  }

  @SuppressWarnings({"BooleanEquality", "StringEquality", "UnnecessaryUnboxing"})
  public static void loadFromRawMap(Map m, JsonObject jo) {
    Object o;
    for (Object oo : m.keySet()) {
      // Keys are cast to String, so a map with other key types throws ClassCastException; numbers
      // become doubles, and only null, Boolean, Number, String, Map and List values are accepted.
      String k = (String)oo;
      o = m.get(k);
      if (o == null) {
        jo.put(k, JsonNull.NULL());
      } else if (o instanceof Boolean) {
        jo.put(k, ((Boolean)o).booleanValue()?JsonBoolean.TRUE():JsonBoolean.FALSE());
      } else if (o instanceof Number) {
        jo.put(k, new JsonNumber(((Number)o).doubleValue()));
      } else if (o instanceof String) {
        jo.put(k, new JsonString((String)o));
      } else if (o instanceof Map) {
        jo.put(k, JsonObject.fromRawMap((Map)o));
      } else if (o instanceof List) {
        jo.put(k, JsonArray.fromRawList((List)o));
      } else {
        throw new ClassCastException("unsupported type: "+o.getClass().getName());
      }
    }
  }

  public void loadFromRawMap(Map m) {
    loadFromRawMap(m, this);
  }

  @SuppressWarnings("StringEquality")
  public static JsonObject asObject(Object... pairs) {
    // Arguments alternate key and value: asObject("a", 1, "b", true) makes two entries; an odd
    // count throws before anything is built, and a repeated key keeps its last value.
    if (pairs.length % 2 != 0) {
      throw new IllegalArgumentException("must have even number of arguments");
    }
    JsonObject jo = new JsonObject();
    int i = 0, count = pairs.length;
    while (i < count) {
      String k = (String)pairs[i++];
      Object o = pairs[i++];
      jo.put(k, Helpers.convertValue(o));
    }
    return jo;
  }

  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public JsonValue deepCopy() {
    JsonObject jo = new JsonObject();
    for (String k : keySet()) {
      jo.put(k, get(k).deepCopy());
    }
    // Built through put, so clearModified runs last to give an unmodified copy with keys in the
    // same order.
    jo.clearModified();
    return jo;
  }

  @Override
  public String format(String key, boolean pretty, String indent) {
    StringBuilder sb = new StringBuilder();
    if (pretty) sb.append(indent);
    Helpers.formatKey(key, pretty, sb);
    if (size() > 0) {
      sb.append('{');
      // Same layout as JsonArray.format, except each child's format is passed its key.
      String indent2 = indent + (pretty ? "  " : "");
      Helpers.forEachWithIndexAndKey(this, (i,k,v) -> {
        if (i > 0) sb.append(pretty ? ", " : ",");
        if (pretty) sb.append('\n');
        sb.append(v.format(k, pretty, indent2));
      });
      if (pretty) sb.append('\n');
      if (pretty) sb.append(indent);
      sb.append('}');
    } else {
      sb.append(pretty ? "{ }" : "{}");
    }
    return sb.toString();
  }

  @Override
  public Object get() {
    return this;
  }

  @Override
  public JsonValue.Type getType() {
    return JsonValue.Type.OBJECT;
  }

  public Map<String,Object> mapValue() {
    return (Map<String,Object>)toRawObject();
  }

  @Override
  public String toString() {
    return Helpers.toString(this, (sb,t) -> Helpers.forEachWithIndexAndKey(this, (i,k,v) -> {
      if (i > 0) sb.append(",");
      sb.append(k+":"+v);
    }));
  }

  @Override
  public Object toRawObject() {
    // A TreeMap, so the raw map is sorted by key and the insertion order kept by this object is
    // lost.
    Map<String,Object> map = new TreeMap<>();
    Helpers.forEachWithIndexAndKey(this, (i,k,v) ->
      map.put(k, v != null ? v.toRawObject() : null)
    );
    return map;
  }

  private void verifyNotParent(JsonValue e) {
    Helpers.verifySafeToAdd(this, e);
  }

  private void verifyNoParent(JsonValue e) {
    if (e.getParent() != null) {
      throw new IllegalArgumentException("child already has parent");
    }
  }

  @Override
  public JsonValue merge(String key, JsonValue value,
      BiFunction<? super JsonValue, ? super JsonValue, ? extends JsonValue> remappingFunction) {
    JsonValue oldValue = get(key);
    // The remapping function runs only when the key already has a value; a null result removes the
    // entry. The old value is detached first, so the function may return it or place it elsewhere.
    Helpers.clearParent(oldValue);
    JsonValue newValue = (oldValue == null) ? value : remappingFunction.apply(oldValue, value);
    if (newValue == null) {
      remove(key);
    } else {
      put(key, newValue);
    }
    return newValue;
  }

  @Override
  public JsonValue putIfAbsent(String key, JsonValue value) {
    // The parent check comes before the lookup, so a value that already has a parent throws even
    // when the key is present; otherwise returns the existing value, or null after a new put.
    verifyNoParent(value);
    JsonValue v = get(key);
    if (v == null) v = put(key, value);
    return v;
  }

  @Override
  public boolean remove(Object key, Object value) {
    boolean r = false;
    // Matches with Objects.equals and removes through remove(key), so the value is detached and
    // the flag set.
    if (containsKey(key) && Objects.equals(get(key), value)) {
      remove(key);
      r = true;
    }
    return r;
  }

  @Override
  public JsonValue put(String key, JsonValue value) {
    verifyNoParent(value);
    verifyNotParent(value);
    modified = true;
    // Detaches the value being replaced so it can be reused elsewhere, unless it already has
    // another parent.
    JsonValue replaced = get(key);
    if (replaced != null && replaced.getParent() == this) replaced.setParent(null);
    Helpers.setParent(value, this);
    return super.put(key, value);
  }

  @Override
  public void putAll(Map<? extends String,? extends JsonValue> map) {
    JsonValue v;
    for (String k : map.keySet()) {
      v = map.get(k);
      // Stores deep copies, so the values in the source map keep their parents.
      put(k, v.deepCopy());
    }
  }

  @Override
  public JsonValue remove(Object key) {
    JsonValue v = super.remove(key);
    // Marks a change only when the key was present; the removed value is detached.
    modified |= (v != null);
    Helpers.clearParent(v);
    return v;
  }

  @Override
  public boolean replace(String key, JsonValue oldValue, JsonValue newValue) {
    verifyNotParent(newValue);
    boolean mod = false;
    JsonValue v = get(key);
    if (v != null && v.equals(oldValue)) {
      // Detaching first lets put take the old value back; put keeps the key in its place.
      Helpers.clearParent(v);
      put(key, newValue);
      mod = true;
    }
    return mod;
  }

  @Override
  public JsonValue replace(String key, JsonValue value) {
    verifyNotParent(value);
    JsonValue v = get(key);
    if (v != null) {
      Helpers.clearParent(v);
      // Nothing is stored when the key is absent; the result is the previous value, or null.
      put(key, value);
    }
    return v;
  }

  @Override
  public void replaceAll(BiFunction<? super String,? super JsonValue,? extends JsonValue> function) {
    for (String k : keySet()) {
      JsonValue v = get(k);
      // Detached first, so the function may return it or place it elsewhere.
      v.setParent(null);
      v = function.apply(k, v);
      verifyNotParent(v);
      // put on an existing key keeps that key's position in the insertion order.
      put(k, v);
    }
  }

  @Override
  public void clear() {
    // iterate over a copy of the keys, since remove() changes the map
    for (String k : new ArrayList<>(keySet())) {
      remove(k);
    }
  }

  @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
  @Override
  public boolean isModified() {
    // True when the own flag or any value's isModified is set, checked recursively; an empty
    // object falls back to its own flag.
    if (modified || keySet().stream()
        .map(x -> get(x).isModified())
        .reduce((x,y) -> x || y)
        .orElse(false))
      return true;
    return false;
  }

  @Override
  public void clearModified() {
    keySet().forEach(k -> get(k).clearModified());
    modified = false;
  }

  @Override
  public JsonValue getParent() {
    return parent;
  }

  @Override
  public void setParent(JsonValue parent) {
    this.parent = parent;
  }

  @Override
  public void toBinary(DataOutputStream os, Map<String,Integer> idMap)
      throws IOException {
    int size = size();
    if (size < 128) {
      os.writeByte(JsonValues.SERIALIZED_SMALL_OBJECT);
      // Same size tags as arrays: under 128 keys one count byte, under 32768 a short, and larger
      // objects throw.
      os.writeByte(size);
    } else if (size < 32768) {
      os.writeByte(JsonValues.SERIALIZED_MEDIUM_OBJECT);
      os.writeShort(size);
    } else {
      throw new IllegalStateException("too many keys: "+size);
    }
    for (String k : keySet()) {
      // idMap must hold an id for every key written, or intValue() on the missing entry throws
      // NullPointerException; ids go out as shorts, so only their low 16 bits survive.
      os.writeShort(idMap.get(k).intValue());
      get(k).toBinary(os, idMap);
    }
  }

  @Override
  public void countKeys(Map<String,Integer> counts) {
    for (String k : keySet()) {
      // Each key adds one per occurrence across the whole tree: {a: {a: 1}} leaves a at 2.
      if (!counts.containsKey(k)) counts.put(k, new Integer(0));
      counts.put(k, counts.get(k).intValue()+1);
      get(k).countKeys(counts);
    }
  }
}
