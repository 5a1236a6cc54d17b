package org.nordato.test;

import org.junit.Assert;
import org.junit.Test;
import org.nordato.JsonArray;
import org.nordato.JsonNumber;
import org.nordato.JsonObject;

public class JsonTreeTest {
	@Test
	public void editsKeepOneParentPerValue() {
		JsonArray a = JsonArray.asArray(1, 1);
		a.remove(a.get(1));
		Assert.assertSame(a, a.get(0).getParent());
		Assert.assertThrows(IllegalArgumentException.class, () -> new JsonArray().add(a.get(0)));

		JsonArray copy = new JsonArray(JsonArray.asArray(JsonArray.asArray(1)));
		Assert.assertSame(copy, copy.get(0).getParent());
		Assert.assertThrows(IllegalArgumentException.class, () -> ((JsonArray) copy.get(0)).add(copy));

		JsonObject objectCopy = new JsonObject(JsonObject.asObject("k", JsonArray.asArray(1)));
		Assert.assertSame(objectCopy, objectCopy.get("k").getParent());
	}

	@Test
	public void objectMapOperationsKeepMapContract() {
		JsonObject o = JsonObject.asObject("a", 1);
		o.clearModified();
		Assert.assertNull(o.remove("missing"));
		Assert.assertFalse(o.isModified());

		Assert.assertFalse(o.replace("missing", new JsonNumber(1.0), new JsonNumber(2.0)));
		Assert.assertFalse(o.containsKey("missing"));

		JsonNumber b = new JsonNumber(2.0);
		Assert.assertSame(b, o.merge("b", b, (x, y) -> y));

		o.replaceAll((k, v) -> v);
		Assert.assertEquals(JsonObject.asObject("a", 1, "b", 2), o);
		Assert.assertSame(o, o.get("a").getParent());
	}
}
