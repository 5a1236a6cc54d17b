/*
 * Tests the JSON value tree: the parent link each value keeps as it is added, removed, copied,
 * merged or replaced; map operations on objects; conversion to plain Java collections; the binary
 * form with and without a key index; the hex and key-map helpers; and numbers read from text. The
 * binary tests write through DataOutputStream into a byte buffer and read the same bytes back with
 * DataInputStream, so reads must follow the order of the writes.
 */
package org.nordato.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.nordato.JsonArray;
import org.nordato.JsonBoolean;
import org.nordato.JsonNull;
import org.nordato.JsonNumber;
import org.nordato.JsonObject;
import org.nordato.JsonParseException;
import org.nordato.JsonParser;
import org.nordato.JsonString;
import org.nordato.JsonValue;
import org.nordato.JsonValues;

public class JsonTreeTest {
	@Test
	public void editsKeepOneParentPerValue() {
		JsonArray a = JsonArray.asArray(1, 1);
		// Both elements are equal, so whichever one remove takes out, the one left must still have
		// a as its parent: the parent link is cleared only on the element actually removed.
		a.remove(a.get(1));
		Assert.assertSame(a, a.get(0).getParent());
		// A value that already has a parent cannot be added to another container, and add throws
		// instead of moving it.
		Assert.assertThrows(IllegalArgumentException.class, () -> new JsonArray().add(a.get(0)));
		JsonArray repeated = JsonArray.asArray(1, 2, 1);
		// removeAll drops every equal element, here both 1s, and a JsonNumber built from 1.0
		// equals one built from int 1.
		Assert.assertTrue(repeated.removeAll(Collections.singletonList(new JsonNumber(1.0))));
		Assert.assertEquals(JsonArray.asArray(2), repeated);

		JsonArray copy = new JsonArray(JsonArray.asArray(JsonArray.asArray(1)));
		// The child held by the copy reports the copy itself as its parent, not the source array.
		Assert.assertSame(copy, copy.get(0).getParent());
		// The copy has no parent, so this add is refused because it would put the copy inside its
		// own child.
		Assert.assertThrows(IllegalArgumentException.class, () -> ((JsonArray) copy.get(0)).add(copy));

		JsonObject objectCopy = new JsonObject(JsonObject.asObject("k", JsonArray.asArray(1)));
		Assert.assertSame(objectCopy, objectCopy.get("k").getParent());
	}

	@Test
	public void objectMapOperationsKeepMapContract() {
		JsonObject o = JsonObject.asObject("a", 1);
		// The flag is reset first, so the next assert shows that removing an absent key returns
		// null and leaves the object unmodified.
		o.clearModified();
		Assert.assertNull(o.remove("missing"));
		Assert.assertFalse(o.isModified());

		// replace with an expected old value returns false for a missing key and must not create
		// the key.
		Assert.assertFalse(o.replace("missing", new JsonNumber(1.0), new JsonNumber(2.0)));
		Assert.assertFalse(o.containsKey("missing"));

		JsonNumber b = new JsonNumber(2.0);
		// On an absent key, merge stores and returns the given instance itself.
		Assert.assertSame(b, o.merge("b", b, (x, y) -> y));

		o.replaceAll((k, v) -> v);
		Assert.assertEquals(JsonObject.asObject("a", 1, "b", 2), o);
		Assert.assertSame(o, o.get("a").getParent());

		JsonValue a = o.get("a");
		// When the function returns the existing value, merge keeps that same instance and its
		// parent stays o.
		Assert.assertSame(a, o.merge("a", new JsonNumber(5.0), (old, v) -> old));
		Assert.assertSame(o, a.getParent());
		// The function wraps old 2 and new 5 into [2, 5]: the old value's parent becomes that
		// array, and the array's parent becomes o.
		JsonArray both = (JsonArray) o.merge("b", new JsonNumber(5.0), (old, v) -> JsonArray.asArray(old, v));
		Assert.assertEquals(JsonArray.asArray(2, 5), both);
		Assert.assertSame(both, both.get(0).getParent());
		Assert.assertSame(o, both.getParent());
		o.replaceAll((k, v) -> JsonArray.asArray(v));
		// Wrapping each value moves a into a new array, so a's parent is now that array, which is
		// what key a holds.
		Assert.assertSame(o.get("a"), a.getParent());
	}

	@Test
	public void rawValuesArePlainJava() throws JsonParseException {
		JsonObject o = (JsonObject) JsonParser.newDefaultJsonParser(new StringReader(
				"{\"s\": \"x\", \"n\": 2, \"b\": true, \"z\": null, \"a\": [1, {\"k\": []}]}"), true).parse().get();
		Map<String, Object> expected = new HashMap<>();
		expected.put("s", "x");
		expected.put("n", 2.0);
		expected.put("b", true);
		expected.put("z", null);
		expected.put("a", Arrays.asList(1.0, Collections.singletonMap("k", Collections.emptyList())));
		// mapValue converts all the way down: strings stay strings, every number becomes a Double
		// (2 gives 2.0), JSON null becomes null, arrays become Lists and objects become Maps.
		Assert.assertEquals(expected, o.mapValue());

		JsonArray a = (JsonArray) o.get("a");
		// The list from listValue is separate from the array, so clearing it leaves both elements
		// in place.
		a.listValue().clear();
		Assert.assertEquals(2, a.size());
	}

	@Test
	public void binaryScalarsRoundTripInTheirCodes() throws IOException {
		// The numbers hit each width: -1, 0 and 1 are one byte, 300 is over the byte range, 70000
		// is over the short range, and 2.5 is not whole.
		List<JsonValue> scalars = Arrays.asList(new JsonNumber(-1.0), new JsonNumber(0.0), new JsonNumber(1.0),
				new JsonNumber(300.0), new JsonNumber(70000.0), new JsonNumber(2.5), JsonNull.NULL(),
				JsonBoolean.TRUE(), JsonBoolean.FALSE(), new JsonString("s"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (JsonValue v : scalars) {
			// Scalars are written with a null key map, which they do not use here.
			v.toBinary(out, null);
		}
		// one byte each for -1, 0, 1, null, true and false; 3 for a short, 5 an int, 9 a double, 4 "s"
		Assert.assertEquals(6 + 3 + 5 + 9 + 4, bytes.size());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		for (JsonValue v : scalars) {
			// fromBinary reads one value per call, so reading in write order gives back each
			// scalar in turn.
			Assert.assertEquals(v, JsonValue.fromBinary(in));
		}
	}

	@Test
	public void binaryContainersWithTwoByteCountsRoundTrip() throws IOException {
		JsonArray a = new JsonArray();
		for (int i = 0; i < 200; i++) {
			a.add(i);
		}
		JsonObject o = new JsonObject();
		for (int i = 0; i < 150; i++) {
			o.put("k" + i, new JsonString("v" + i));
		}
		// The array ends with an object of 150 keys, so the index holds those 150 keys and the
		// array holds 201 elements.
		a.add(o);
		Map<String, Integer> keyMap = new HashMap<>();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		JsonValues.writeKeyIndex(out, a, keyMap, new HashMap<>());
		a.toBinary(out, keyMap);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Map<Integer, String> indexMap = new HashMap<>();
		// readKeyIndex returns the number of keys it read and fills indexMap, which fromBinary
		// then uses to turn indexes back into keys.
		Assert.assertEquals(150, JsonValues.readKeyIndex(in, indexMap));
		Assert.assertEquals(a, JsonValues.fromBinary(in, indexMap));

		bytes.reset();
		o.toBinary(out, keyMap);
		DataInputStream noKeys = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// After reset, only the object's body is in the buffer, with no index ahead of it; reading
		// it with no index map cannot resolve its keys and throws.
		Assert.assertThrows(IllegalArgumentException.class, () -> JsonValue.fromBinary(noKeys));
	}

	@Test
	public void oneKeyMapServesValuesWrittenInTurn() throws IOException {
		List<JsonObject> values = Arrays.asList(JsonObject.asObject("a", 1, "b", 2), JsonObject.asObject("a", 3, "c", 4));
		Map<String, Integer> keyMap = new HashMap<>();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (JsonObject v : values) {
			// keyMap carries over from the first object to the second, and key a appears in both,
			// while the last map is fresh for each call.
			JsonValues.writeKeyIndex(out, v, keyMap, new HashMap<>());
			v.toBinary(out, keyMap);
		}

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Map<Integer, String> indexMap = new HashMap<>();
		for (JsonObject v : values) {
			// indexMap also carries over, so each readKeyIndex must come right before the
			// fromBinary of the value written after that index.
			JsonValues.readKeyIndex(in, indexMap);
			Assert.assertEquals(v, JsonValues.fromBinary(in, indexMap));
		}
	}

	@Test
	public void binaryHelpersHexAndFlippedKeyMap() {
		// Each byte becomes two hex digits, then its character if printable or a tilde otherwise,
		// then a space: 0x41 gives 41A, while 0x20 and 0x9F give 20~ and 9F~.
		Assert.assertEquals("41A 20~ 9F~ ", JsonValues.toHex(new byte[] {0x41, 0x20, (byte) 0x9F}));

		Map<String, Integer> keys = new HashMap<>();
		keys.put("a", 0);
		keys.put("b", 1);
		Assert.assertEquals("b", JsonValues.flipIdMap(keys).get(1));
		keys.put("c", 1);
		// With c also on 1, index 1 has two keys, so the map cannot be flipped one-to-one and
		// flipIdMap throws.
		Assert.assertThrows(IllegalStateException.class, () -> JsonValues.flipIdMap(keys));
	}

	@Test
	public void numbersFromText() {
		// NaN is read in any letter case; isNumber accepts a signed decimal with exponent but
		// rejects a plain word.
		Assert.assertTrue(Double.isNaN(new JsonNumber("nAn").doubleValue()));
		Assert.assertTrue(JsonNumber.isNumber("nan"));
		Assert.assertTrue(JsonNumber.isNumber("-1.5e3"));
		Assert.assertFalse(JsonNumber.isNumber("abc"));
	}
}
