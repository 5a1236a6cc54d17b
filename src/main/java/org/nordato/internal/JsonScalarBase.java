/*
 * Provides shared behaviour for scalar JSON values whose subclasses supply get() and getType();
 * formatting, equality, hashing and raw conversion all read from get(). Each instance keeps a
 * parent link, reports itself never modified, and deepCopy returns the same instance.
 */
package org.nordato.internal;

import java.util.Objects;

import org.nordato.JsonValue;

/**
 * Abstract base class for the various scalar {@link JsonValue} implementations.
 * 
 */
public abstract class JsonScalarBase implements JsonValue {

	private static final long serialVersionUID = 7111225637352355569L;
	private JsonValue parent;

	public static void assertNotNull(Object v) {Objects.requireNonNull(v, "value is required");
	}

	@Override
	public String format(final String key, final boolean pretty, final String indent) {
		StringBuilder sb = new StringBuilder();
		Helpers.formatKey(key, pretty, sb);
		// Indent applies only when pretty, and the key prefix only when key is non-null: key "a",
		// pretty, an indent of two spaces and a value whose text is 5 give   "a" : 5.
		return (pretty ? indent : "") + (key != null ? sb : "") + formatValue(get());
	}

	/**
	 * Format the value
	 * @return the output in JSON notation
	 */
	protected String formatValue(Object value) {
		return value != null ? value.toString() : "null";
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + get() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Object toRawObject() {
		return get();
	}

	@Override
	public Object get() {
		return null;
	}

	@Override
	public abstract Type getType();

	@Override
	public boolean equals(Object o) {

		Object ourValue = get();
		Object otherValue = o instanceof JsonValue ? ((JsonValue) o).get() : null;

		// The exact runtime class must match, so different scalar subclasses holding equal values
		// are unequal.
		if (!this.getClass().equals(o != null ? o.getClass() : null)
				|| !ourValue.equals(otherValue)) {
			// can't be equal
			return false;

		}
		return true;
	}

	@Override
	public int hashCode() {
		Object value = get();
		return value.hashCode();
	}

	@Override
	public JsonValue deepCopy() {
		// The copy shares the original's parent field.
		return this; // scalars are returned as-is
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
}
