package org.nordato.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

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
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BasicJsonTest {
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void strictTest1() {
		runParser("", true, false, "empty");
	}

	@Test
	public void strictTest2() {
		runParser("true", true, false, JsonBoolean.TRUE());
	}

	@Test
	public void strictTest3() {
		runParser("100.1", true, false, new JsonNumber(100.1));
	}

	@Test
	public void strictTest4() {
		JsonArray v = makeTest4Value();

		runParser("[ true, null, false,\n123, 45.6, \"yyyy\"]", true, false, v);
	}

	@Test
	public void strictTest5() {
		runParser("{\tx: 1234, y: \"x\\t\\u0009x\\u0030\\u01ffx\\\"x\", z: [],\na: {}, b: [1, 2, -1]\t}");
	}

	@Test
	public void strictTest6() {
		runParser("{'bad object'");
	}

	@Test
	public void strictTest7() {
		runParser("['bad array'");
	}

	@Test
	public void strictTest8() {
		runParser("def 123");
	}

	@Test
	public void strictTest9() {
		runParser("123.456.789");
	}

	@Test
	public void strictTest10() {
		runParser("\"abc\nxyz\"");
	}

	@Test
	public void strictTest11() {
		runParser("\"abc\"xyz\"");
	}

	@Test
	public void strictTest12() {
		runParser("[[1, 2, 3]");
	}

	@Test
	public void strictTest13() {
		runParser("{{\"1\":1, \"2\":2, \"3\":3]]");
	}

	@Test
	public void unstrictTest1() {
		runParser("", false, false, "empty");
	}

	@Test
	public void unstrictTest2() {
		runParser("true", false, false, JsonBoolean.TRUE());
	}

	@Test
	public void unstrictTest3() {
		runParser("100.1", false, false, new JsonNumber(100.1));
	}

	@Test
	public void unstrictTest4() {
		runParser("[ true, null, false,\n123, 45.6, \"yyyy\"]", false, false, makeTest4Value());
	}

	protected JsonArray makeTest4Value() {
		JsonArray v = new JsonArray();

		v.add(JsonBoolean.TRUE());
		v.add(JsonNull.NULL());
		v.add(JsonBoolean.FALSE());
		v.add(new JsonNumber(123.0));
		v.add(new JsonNumber(45.6));
		v.add(new JsonString("yyyy"));

		return v;
	}

	@Test
	public void unstrictTest5() {
		runParser("{\tx: 1234, y: \"x\\t\\u0009x\\u0030\\u01ffx\\\"x\", z: [],\na: {}, b: [1, 2, -1]\t}", false, false, makeTest5Value());
	}

	protected JsonObject makeTest5Value() {
		JsonObject v = new JsonObject();
		v.put("x", new JsonNumber(1234.0));
		v.put("y", new JsonString("x\t\tx0\u01ffx\"x"));
		v.put("z", new JsonArray());
		v.put("a", new JsonObject());

		JsonArray vb = new JsonArray();
		v.put("b", vb);

		vb.add(new JsonNumber(1.0));
		vb.add(new JsonNumber(2.0));
		vb.add(new JsonNumber(-1.0));

		return v;
	}

	@Test
	public void unstrictTest6() {
		runParser("{'bad object'", false, true);
	}

	@Test
	public void unstrictTest7() {
		runParser("['bad array'", false, true);
	}

	@Test
	public void unstrictTest8() {
		runParser("def 123", false, true);
	}

	@Test
	public void unstrictTest9() {
		runParser("123.456.789", false, true);
	}

	@Test
	public void unstrictTest10() {
		runParser("\"abc\nxyz\"", false, false, new JsonString("abc\nxyz"));
	}

	@Test
	public void deepCopyTest1() {
		JsonObject v1 = makeTest5Value();
		JsonObject v2 = (JsonObject)v1.deepCopy();

		Assert.assertTrue("not different", v1 != v2);
		Assert.assertTrue("are equal", v1.equals(v2));
		Assert.assertTrue("not different: b", v1.get("b") != v2.get("b"));
		Assert.assertTrue("are equal: b", v1.get("b").equals(v2.get("b")));
	}

	@Test
	public void ctorCopyTest1() {
		JsonObject v1 = makeTest5Value();
		JsonObject v2 = new JsonObject(v1);

		Assert.assertTrue("not different", v1 != v2);
		Assert.assertTrue("are equal", v1.equals(v2));
		Assert.assertTrue("not different: b", v1.get("b") != v2.get("b"));
		Assert.assertTrue("are equal: b", v1.get("b").equals(v2.get("b")));
	}

	@Test
	public void modifiedTest1() {
		JsonObject v1 = makeTest5Value();
		JsonObject v2 = (JsonObject)v1.deepCopy();

		Assert.assertTrue("v1 modified", v1.isModified());
		Assert.assertTrue("v2 not modified", !v2.isModified());

		v2.put("new", new JsonString("new"));
		Assert.assertTrue("v2 modified", v2.isModified());

		v2.clearModified();
		Assert.assertTrue("v2 not modified", !v2.isModified());
		((JsonArray)v2.get("b")).add(new JsonNumber(10.0));
		Assert.assertTrue("v2:b modified", v2.get("b").isModified());
		Assert.assertTrue("v2 modified", v2.isModified());
	}

	@Test
	public void asXxxTest1() {
		JsonObject o1 = JsonObject.asObject("1", 1, "2", 2, "3", 3);
		JsonObject to1 = new JsonObject();
		to1.put("1", new JsonNumber(1.0));
		to1.put("2", new JsonNumber(2.0));
		to1.put("3", new JsonNumber(3.0));
		Assert.assertTrue("equal object", o1.equals(to1));

		JsonArray a1 = JsonArray.asArray("1", 1, "2", 2, "3", 3, JsonArray.asArray(1, 2, 3));
		JsonArray ta1 = new JsonArray();
		ta1.add(new JsonString("1"));
		ta1.add(new JsonNumber(1.0));
		ta1.add(new JsonString("2"));
		ta1.add(new JsonNumber(2.0));
		ta1.add(new JsonString("3"));
		ta1.add(new JsonNumber(3.0));
		JsonArray ta2 = new JsonArray();
		ta1.add(ta2);
		ta2.add(new JsonNumber(1.0));
		ta2.add(new JsonNumber(2.0));
		ta2.add(new JsonNumber(3.0));

		Assert.assertTrue("equal array", a1.equals(ta1));
	}

	@Test
	public void addRemoveTest1() {
		JsonObject o1 = JsonObject.asObject("1", 1, "2", 2, "3", 3);
		o1.clearModified();

		Assert.assertTrue("object size 3", o1.size() == 3);
		o1.remove("2");
		Assert.assertTrue("object size 2", o1.size() == 2);
		Assert.assertTrue("object modified", o1.isModified());

		JsonArray a1 = JsonArray.asArray(1, 2, 3);
		a1.clearModified();

		Assert.assertTrue("array size 3", a1.size() == 3);
		a1.remove(1);
		Assert.assertTrue("array size 2", a1.size() == 2);
		Assert.assertTrue("array modified", a1.isModified());
	}

	@Test(expected = UnsupportedOperationException.class)
	public void cloneTest1() {
		JsonObject o1 = JsonObject.asObject("1", 1, "2", 2, "3", 3);

		o1.clone();
	}

	@Test(expected = UnsupportedOperationException.class)
	public void cloneTest2() {
		JsonArray a1 = JsonArray.asArray(1, 2, 3);

		a1.clone();
	}

	@Test(expected = IllegalArgumentException.class)
	public void addTest1() {
		JsonObject o1 = JsonObject.asObject("1", 1, "2", 2, "3", 3);
		o1.put("4", o1); // put into self
	}

	@Test(expected = IllegalArgumentException.class)
	public void addTest2() {
		JsonObject o1 = JsonObject.asObject("1", 1, "2", 2, "3", 3);
		JsonArray a1 = JsonArray.asArray(1, 2, 3);
		JsonArray a2 = JsonArray.asArray("1", 1, "2", 2, "3", 3, a1);

		o1.put("4", a2);
		a1.add(o1); // create cycle
	}

	@Test
	public void addTest3() {
		JsonArray a1 = JsonArray.asArray(1, 2, 3);
		JsonArray a2 = JsonArray.asArray(-1, -2, -3);

		a1.clearModified();
		Assert.assertTrue("a1 !modified", !a1.isModified());
		a2.clearModified();
		Assert.assertTrue("a2 !modified", !a2.isModified());

		a1.addAll(1, a2);

		// a1 == [1, -1, -2, -3, 2, 3]
		Assert.assertTrue("same", a1.equals(JsonArray.asArray(1, -1, -2, -3, 2, 3)));
		Assert.assertTrue("a1 modified", a1.isModified());
		Assert.assertTrue("a2 !modified", !a2.isModified());

		a1.clearModified();
		a1.removeAll(a2);

		// a1 == [1, 2, 3]
		Assert.assertTrue("same", a1.equals(JsonArray.asArray(1, 2, 3)));
		Assert.assertTrue("a1 modified", a1.isModified());
		Assert.assertTrue("a2 !modified", !a2.isModified());

		a1.add(JsonBoolean.FALSE());

		// a1 == [1, 2, 3, false]
		Assert.assertTrue("same", a1.equals(JsonArray.asArray(1, 2, 3, JsonBoolean.FALSE())));

		a1.removeIf((v) -> (v.equals(JsonBoolean.FALSE())));

		// a1 == [1, 2, 3]
		Assert.assertTrue("same", a1.equals(JsonArray.asArray(1, 2, 3)));

		a1.add(JsonBoolean.FALSE());

		// a1 == [1, 2, 3,  false]
		Assert.assertTrue("same", a1.equals(JsonArray.asArray(1, 2, 3, JsonBoolean.FALSE())));

		a1.removeIf((v) -> (v.equals(JsonBoolean.TRUE())));

		// a1 == [1, 2, 3,  false]
		Assert.assertTrue("same", a1.equals(JsonArray.asArray(1, 2, 3, JsonBoolean.FALSE())));
	}

	@Test
	public void addTest4() {
		JsonObject o1 = JsonObject.asObject("1", 1, "2", 2, "3", 3);
		o1.putIfAbsent("4", new JsonNumber(4.0));
		Assert.assertTrue("same", o1.equals(JsonObject.asObject("1", 1, "2", 2, "3", 3, "4", 4)));

		o1.replace("4", new JsonNumber(4.0), new JsonNumber(5.0));
		Assert.assertTrue("same", o1.equals(JsonObject.asObject("1", 1, "2", 2, "3", 3, "4", 5)));

		o1.putAll(JsonObject.asObject("11", 1, "12", 2, "13", 3, "1", "new"));
		Assert.assertTrue("same", o1.equals(JsonObject.asObject("1", 5, "2", 2, "3", 3, "4", 5, "11", 1, "12", 2, "13", 3, "1", "new")));
	}

	@Test
	public void createTest1() {
		Map<String, Object> inMap1 = new TreeMap<>();
		inMap1.put("1", 1);
		inMap1.put("2", 2);
		inMap1.put("3", 3);
		Map<String, Object> inMap2 = new TreeMap<>();
		inMap2.put("1", "a");
		inMap2.put("2", "b");
		inMap2.put("3", inMap1);

		JsonObject jo = JsonObject.fromRawMap(inMap2);
		JsonObject t = JsonObject.asObject("1", "a", "2", "b", "3", JsonObject.asObject("1", 1, "2", 2, "3", 3));

		Assert.assertTrue("same", jo.equals(t));
	}

	@Test
	public void createTest2() {
		List<Object> inList1 = Arrays.asList(1, 2, 3);
		List<Object> inList2 = Arrays.asList(1, 2, inList1);

		JsonArray ja = JsonArray.fromRawList(inList2);
		JsonArray t = JsonArray.asArray(1, 2, JsonArray.asArray(1, 2, 3));

		Assert.assertTrue("same", ja.equals(t));
	}

	@Test
	public void binSaveObjectTest1() {
		JsonObject o1 = JsonObject.asObject("zero", 0, "one", 1, "two", 2, "three", 3);
		JsonObject o2 = null;

		try {
			Map<String, Integer> keyMap = new HashMap<>();
			Map<Integer, String> indexMap = new HashMap<>();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try (DataOutputStream dos = new DataOutputStream(baos)) {
				JsonValues.writeKeyIndex(dos, o1, keyMap, indexMap);
				o1.toBinary(dos, keyMap);
			}

			System.out.printf("binSaveObjectTest1: %s%n", o1.format(false));
			System.out.printf("binSaveObjectTest1: %s%n", JsonValues.toHex(baos.toByteArray()));

			indexMap.clear();

			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

			try (DataInputStream dis = new DataInputStream(bais)) {
				JsonValues.readKeyIndex(dis, indexMap);
				o2 = (JsonObject)JsonValues.fromBinary(dis, indexMap);
			}
		} catch (IOException e) {
			Assert.fail(e.getMessage());
		}

		Assert.assertTrue("same", o1.equals(o2));
	}

	@Test
	public void binSaveArrayTest1() {
		List<Object> inList1 = Arrays.asList(1, 2, 3);
		List<Object> inList2 = Arrays.asList(1, 2, inList1);
		JsonArray a1 = JsonArray.fromRawList(inList2);
		JsonObject o1 = JsonObject.asObject("one", "a", "two", "bb", "three", "ccc");
		JsonObject o2 = JsonObject.asObject("one", "z", "two", "yy", "three", "www");
		o1.put("array", o2);
		a1.add(o1);

		JsonArray a2 = null;

		try {
			Map<String, Integer> keyMap = new HashMap<>();
			Map<Integer, String> indexMap = new HashMap<>();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try (DataOutputStream dos = new DataOutputStream(baos)) {
				JsonValues.writeKeyIndex(dos, a1, keyMap, indexMap);
				a1.toBinary(dos, keyMap);
			}

			System.out.printf("binSaveArrayTest1: %s%n", JsonValues.toHex(baos.toByteArray()));

			indexMap.clear();

			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

			try (DataInputStream dis = new DataInputStream(bais)) {
				JsonValues.readKeyIndex(dis, indexMap);
				a2 = (JsonArray)JsonValues.fromBinary(dis, indexMap);
			}
		} catch (IOException e) {
			Assert.fail(e.getMessage());
		}

		Assert.assertTrue("same", a1.equals(a2));
	}

	private static void runParser(String json) {
		runParser(json, true);
	}

	private static void runParser(String json, boolean strict) {
		runParser(json, strict, strict, null);
	}

	private static void runParser(String json, boolean strict, boolean expectParseException) {
		runParser(json, strict, expectParseException, null);
	}

	private static void runParser(String json, boolean strict, boolean expectParseException, Object match) {
		Object xv;

		try {
			printJson(getCallerName(), json, strict);

			JsonParser p = JsonParser.newDefaultJsonParser(new StringReader(json), strict);
			Optional<JsonValue> v = p.parse();

			printResult(v);

			xv = v.isPresent() ? v.get() : "empty";

			boolean test = xv.equals(match);

			if (!test) {
				System.out.printf("Fail: %s%n", String.format("Match: %s%nValue: %s", match, xv));
			}

			Assert.assertTrue(String.format("Match: %s%nValue: %s", match, xv), test);
		} catch (JsonParseException e) {
			if (expectParseException) {
				System.out.printf("Exception: %s%n", e.getMessage());
			} else {
				Assert.fail(e.getMessage());
			}
		}
	}

	private static String getCallerName() {
		// first stack frame that is not one of the runParser overloads
		StackTraceElement[] stea = (new RuntimeException()).getStackTrace();

		return Arrays.stream(stea).skip(1).filter((ste) -> !ste.getMethodName().equals("runParser")).findFirst().get().getMethodName();
	}

	private static void printJson(String mname, String json, boolean strict) {
		System.out.printf("%n%nFor %s %s input: >%s<%n", mname, (strict ? "strict" : "unstrict"), json);
	}

	private static void printResult(Optional<JsonValue> v) {
		boolean present = v.isPresent();

		System.out.printf("Result:%n%s%nJSON Pretty:%n%s%nJSON !Pretty:%n%s%nRaw:%n%s%n", v, (present ? v.get().format(true) : "empty"), (present ? v.get().format(false) : "empty"), (present ? v.get().toRawObject() : "null"));
	}
}
