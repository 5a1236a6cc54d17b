/*
 * Models a JSON array as an ArrayList of JsonValue elements with a parent link and a modified
 * flag. Raw Java values enter through addByType, which picks a JSON type for each value and
 * recurses into maps, lists and object arrays. The mutators keep one rule: an element sits in at
 * most one container, so adds reject values that already have a parent and removals clear the
 * link. isModified and clearModified walk the tree, and toBinary writes a size tag followed by
 * each element in order.
 */
package org.nordato;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.nordato.internal.Helpers;

public final class JsonArray extends ArrayList<JsonValue> implements JsonValue {
  private static final long serialVersionUID = 2433075179504304717L;
  /**
   * Set by adds, removals and clear on this array; changes further down are found by isModified
   * walking the children, not by this flag.
   */
  private boolean modified;
  private JsonValue parent;

  public JsonArray() {
    super();
  }

  public JsonArray(JsonArray ja) {
    // Copies are deep, so the new array shares no element with ja and no element's parent link is
    // disturbed; the copied elements are then given this array as their parent.
    super((JsonArray)ja.deepCopy());
    forEach(v -> v.setParent(this));
  }

  public JsonArray(List l) {
    super();
    loadFromRawList(l, this);
  }

  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public Object clone() {
  	// A shallow clone would share its children with this array, so copies go through deepCopy or
  	// the copy constructor instead.
  	throw new UnsupportedOperationException("cannot make a clone");
  }

  public static JsonArray fromRawList(List list) {
    JsonArray ja = new JsonArray();
    loadFromRawList(list, ja);
    return ja;
  }

  @SuppressWarnings("StringEquality")
  public static void loadFromRawList(List list, JsonArray ja) {
    for (Object o : list) {
      addByType(ja, o);
    }
  }

  @SuppressWarnings("StringEquality")
  public static void loadFromRawArray(Object[] oa, JsonArray ja) {
    for (Object o : oa) {
      addByType(ja, o);
    }
  }

  public void loadFromRawArray(Object... oa) {
    loadFromRawArray(oa, this);
  }

  @SuppressWarnings({"BooleanEquality", "StringEquality", "UnnecessaryUnboxing"})
  private static void addByType(JsonArray ja, Object o) {
    // A null raw value becomes a JSON null element; any type not matched below throws
    // ClassCastException.
    if (o == null) {
      ja.add(JsonNull.NULL());
    } else if (o instanceof Boolean) {
      ja.add(((Boolean)o).booleanValue()?JsonBoolean.TRUE():JsonBoolean.FALSE());
    } else if (o instanceof Number) {
      // Numbers are widened to double, so a long beyond 2^53 loses precision.
      ja.add(new JsonNumber(((Number)o).doubleValue()));
    } else if (o instanceof String) {
      ja.add(new JsonString((String)o));
    } else if (o instanceof Map) {
      ja.add(JsonObject.fromRawMap((Map)o));
    } else if (o instanceof List) {
      ja.add(fromRawList((List)o));
    } else if (o instanceof Object[]) {
      JsonArray xa = new JsonArray();
      loadFromRawArray((Object[])o, xa);
      ja.add(xa);
    } else {
      throw new ClassCastException("unsupported type: "+o.getClass().getName());
    }
  }

  @SuppressWarnings("StringEquality")
  public static JsonArray asArray(Object... oa) {
    JsonArray ja = new JsonArray();
    // Each argument goes through Helpers.convertValue before add, so the converted value must come
    // back without a parent.
    Helpers.forEachWithIndex(oa, (i,v) -> ja.add(Helpers.convertValue(v)));
    return ja;
  }

  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public JsonValue deepCopy() {
    JsonArray ja = new JsonArray();
    // Children are copied through add, which sets the copy's modified flag; clearModified then
    // resets it so a fresh copy reports unmodified.
    Helpers.forEachWithIndex(this, (i,v) -> ja.add(v.deepCopy()));
    ja.clearModified();
    return ja;
  }

  @Override
  public String format(String key, boolean pretty, String indent) {
    StringBuilder sb = new StringBuilder();
    if (pretty) sb.append(indent);
    Helpers.formatKey(key, pretty, sb);
    if (size() > 0) {
      sb.append('[');
      // In pretty mode each element goes on its own line with the indent grown by two spaces, and
      // the closing bracket returns to the outer indent; compact mode adds no whitespace, and an
      // empty array gives "[ ]" or "[]".
      String indent2 = indent + (pretty ? "  " : "");
      Helpers.forEachWithIndex(this, (i,v) -> {
        if (i > 0) sb.append(pretty ? ", " : ",");
        if (pretty) sb.append('\n');
        sb.append(v.format(pretty, indent2));
      });
      if (pretty) sb.append('\n');
      if (pretty) sb.append(indent);
      sb.append(']');
    } else {
      sb.append(pretty ? "[ ]" : "[]");
    }
    return sb.toString();
  }

  @Override
  public Object get() {
    return this;
  }

  @Override
  public JsonValue.Type getType() {
    return JsonValue.Type.ARRAY;
  }

  public List<Object> listValue() {
    return (List<Object>)toRawObject();
  }

  @Override
  public String toString() {
    return Helpers.toString(this, (sb,t) -> Helpers.forEachWithIndex(this, (i,v) -> {
      if (i > 0) sb.append(",");
      sb.append(v);
    }));
  }

  @SuppressWarnings("StringEquality")
  @Override
  public Object toRawObject() {
    // Sized to the element count; each element is converted recursively, and null entries stay
    // null.
    List<Object> list = new ArrayList<>(this.size());
    Helpers.forEachWithIndex(this, (i,v) ->
      list.add(v != null ? v.toRawObject() : null)
    );
    return list;
  }

  @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
  @Override
  public boolean isModified() {
    // True when this array's own flag is set or any element reports a change, recursively; an
    // empty array falls back to its own flag because the reduce yields an empty Optional.
    if (modified || stream()
        .map(x -> x.isModified())
        .reduce((x,y) -> x || y)
        .orElse(false))
      return true;
    return false;
  }

  @Override
  public void clearModified() {
    forEach(x -> x.clearModified());
    modified = false;
  }

  private void verifyNotParent(JsonValue e) {
    Helpers.verifySafeToAdd(this, e);
  }

  /**
   * Rejects a value that already sits in a container; it must be removed there, or deep-copied,
   * before it is added here.
   */
  private void verifyNoParent(JsonValue e) {
    if (e.getParent() != null) {
      throw new IllegalArgumentException("child already has parent");
    }
  }

  @Override
  public void add(int i, JsonValue e) {
    // Both checks run before any state changes, so a rejected add leaves the array and the value
    // untouched.
    verifyNoParent(e);
    verifyNotParent(e);
    modified = true;
    e.setParent(this);
    super.add(i, e);
  }

  @Override
  public boolean add(JsonValue e) {
    verifyNoParent(e);
    verifyNotParent(e);
    modified = true;
    e.setParent(this);
    return super.add(e);
  }
  
  @SuppressWarnings("BooleanEquality")
  public boolean add(Boolean b) {
    // Unboxes b, so a null Boolean throws NullPointerException.
    return add(b.booleanValue() ? JsonBoolean.TRUE() : JsonBoolean.FALSE());
  }

  public boolean add(Number n) {
    return add(new JsonNumber(n));
  }

  public boolean add(String s) {
    return add(new JsonString(s));
  }

  @Override
  public boolean addAll(Collection<? extends JsonValue> c) {
    boolean mod = false;
    for (JsonValue v : c) {
      // Adds a deep copy of each value, so the elements of the source collection keep their own
      // parents; returns true whenever c is non-empty.
      add(v.deepCopy());
      mod |= true;
    }
    return mod;
  }

  @Override
  public boolean addAll(int i, Collection<? extends JsonValue> c) {
    boolean mod = false;
    for (JsonValue v : c) {
      // Post-incrementing i keeps the inserted copies in order: inserting [x, y] at 1 into [a, b]
      // gives [a, x, y, b].
      add(i++, v.deepCopy());
      mod |= true;
    }
    return mod;
  }

  @Override
  public void clear() {
    for (JsonValue v : this) {
      v.setParent(null);
    }
    // Marks the array modified even when it was already empty.
    modified = true;
    super.clear();
  }

  @Override
  public JsonValue remove(int i) {
    JsonValue v = super.remove(i);
    if (v != null) {
      modified = true;
      v.setParent(null);
    }
    return v;
  }

  @Override
  public boolean remove(Object o) {
    // Removes through remove(int), so the element detached is the one taken out.
    int i = indexOf(o);
    if (i >= 0) {
      remove(i);
    }
    return i >= 0;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    boolean mod = false;
    for (Object v : c) {
      // every occurrence goes, as the Collection contract asks
      while (this.remove(v)) {
        mod = true;
      }
    }
    return mod;
  }

  @Override
  public boolean removeIf(Predicate<? super JsonValue> filter) {
    boolean mod = false;
    Iterator<JsonValue> it = iterator();
    while (it.hasNext()) {
      JsonValue v = it.next();
      if (filter.test(v)) {
        // Detaches each matching element after taking it out through the iterator; returns true if
        // any element matched.
        it.remove();
        v.setParent(null);
        mod |= true;
      }
    }
    return mod;
  }

  @Override
  protected void removeRange(int i, int j) {
    // each removal shifts the rest down, so always remove at the start index
    for (int n = i; n < j; n++) {
      // Example: removeRange(1, 3) on [a, b, c, d] removes at index 1 twice, leaving [a, d].
      this.remove(i);
    }
  }

  @Override
  public void replaceAll(UnaryOperator<JsonValue> operator) {
    int i, count = this.size();
    for (i = 0; i < count; i++) {
      modified = true;
      JsonValue v = this.get(i);
      // The old element is detached before the operator runs, so the operator may return it
      // unchanged; whatever it returns must have no parent, and is then attached and stored at the
      // same index.
      v.setParent(null);
      v = operator.apply(v);
      verifyNoParent(v);
      verifyNotParent(v);
      v.setParent(this);
      this.set(i, v);
    }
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
  public void toBinary(DataOutputStream os, Map<String,Integer> keyMap)
      throws IOException {
    int count = size();
    // Under 128 elements the count fits one byte, under 32768 a two-byte short, so 200 elements
    // give the medium tag plus the short 200; larger arrays throw.
    if (count < 128) {
      os.writeByte(JsonValues.SERIALIZED_SMALL_ARRAY);
      os.writeByte(count & 0x007f);
    } else if (count < 32768) {
      os.writeByte(JsonValues.SERIALIZED_MEDIUM_ARRAY);
      os.writeShort(count & 0x007fff);
    } else {
      throw new IllegalStateException("too many elements: "+count);
    }
    for (JsonValue v : this) {
      v.toBinary(os, keyMap);
    }
  }

  @SuppressWarnings("SuspiciousMethodCalls")
	@Override
  public void countKeys(Map<String,Integer> counts) {
    for (JsonValue v : this) {
      // Arrays hold no keys themselves; they only pass the count map down to each element.
      v.countKeys(counts);
    }
  }
}
