package org.nordato.internal;

import java.util.Map;

import org.nordato.JsonBoolean;
import org.nordato.JsonNull;
import org.nordato.JsonNumber;
import org.nordato.JsonString;
import org.nordato.JsonValue;

/**
 * Helpers used throughout this package
 * 
 */
public class Helpers {

	/**
	 * Convert these objects to JsonValue objects
	 * 
	 * @param object
	 * @return
	 */
	public static final JsonValue convertValue(Object object) {
		JsonValue result = null;

		if (object == null) {
			result = JsonNull.NULL();

		} else if (object instanceof JsonValue) {
			result = (JsonValue) object;

		} else if (object instanceof Number) {
			result = new JsonNumber((Number) object);

		} else if (object instanceof String) {
			result = new JsonString((String) object);

		} else if (object instanceof Boolean) {
			// Booleans map onto the shared TRUE and FALSE values and never get a new instance.
			result = ((Boolean) object).booleanValue() ? JsonBoolean.TRUE()
					: JsonBoolean.FALSE();

		}

		// Reached only when no branch matched; a null input has already become JsonNull, so the
		// "null" text here never shows in practice.
		if (result == null) {
			throw new IllegalArgumentException("unsupported type: " +
					(object != null ? object.getClass().getName() : "null"));
		}

		return result;
	}
	/**
	 * Produce a text of the form {@code SimpleClassName[body]}, where the body
	 * is written by the given formatter.
	 * 
	 * @param target
	 * @param bf
	 * @return
	 */
	public static String toString(final JsonValue target,
			final BodyFormatter bf) {
		final StringBuilder sb = new StringBuilder();
		sb.append(target.getClass().getSimpleName());
		sb.append("["); //$NON-NLS-1$
		final StringBuilder body = new StringBuilder();
		// The body is built in its own buffer, so the formatter only sees the part between the
		// brackets.
		bf.format(body, target);
		sb.append(body);
		sb.append(']');
		return sb.toString();
	}

	/**
	 * See {@link #toString(JsonValue, BodyFormatter) toString()}
	 */
	@FunctionalInterface
	public static interface BodyFormatter {
		public void format(StringBuilder sb, Object target);
	}

	/**
	 * An {@code each()} function used by a couple of implementations
	 */
	@FunctionalInterface
	public static interface EachWithIndex<T> {
		public void next(int index, T item);
	}

	/**
	 * A convenient way to iterate over a collection with an index value. 
	 * @param items
	 * @param each
	 */
	public static <T> void forEachWithIndex(final Iterable<T> items,
			final EachWithIndex<T> each) {
		int index = 0;
		for (T item : items) {
			each.next(index++, item);
		}
	}

	/**
	 * A convenient way to iterate over an array with an index value.
	 * 
	 * @param items
	 * @param each
	 */
	public static <T> void forEachWithIndex(final T[] items, final EachWithIndex<T> each) {
		int index = 0;
		for (T item : items) {
			each.next(index++, item);
		}
	}

	/**
	 * An {@code each()} function
	 */
	@FunctionalInterface
	public static interface EachWithIndexKey<K, T> {
		public void next(int index, K key, T item);
	}

	/**
	 * A convenient way to iterate over a map with index and key
	 * information.
	 * @param items
	 * @param each
	 */
	public static <K, T> void forEachWithIndexAndKey(
			final Map<K, T> items, final EachWithIndexKey<K, T> each) {
		int index = 0;
		for (K key : items.keySet()) {
			// Each key is looked up again with get(), so a key mapped to null passes null as the
			// item.
			each.next(index++, key, items.get(key));
		}
	}

	/**
	 * Raise an illegal argument exception if the element is the target
	 * itself or one of its parents.
	 * 
	 * @param target
	 * @param element
	 */
	public static void verifySafeToAdd(final JsonValue target,
			final JsonValue element) {
		// An element that is the target itself or one of its ancestors would make a cycle in the
		// tree, so it is refused before the add.
		if (element == target || isParent(target, element)) {
			throw new IllegalArgumentException(
					"cannot add self or parent");
		}
	}

	/**
	 * Determine if the specified element is a parent of the target
	 * @param target
	 * @param element
	 * @return
	 */
	public static boolean isParent(final JsonValue target, final JsonValue element) {
		boolean found = false;
		JsonValue parent = target.getParent();
		// The walk climbs from the target's parent to the root, so it costs one step per level,
		// and a target with no parent returns false at once.
		while (!found && parent != null) {
			if (parent == element) {
				found = true;
			}
			parent = parent.getParent();
		}
		return found;
	}

	/**
	 * Set the parent of {@code v} to {@code p}
	 * @param v
	 * @param p
	 */
	public static void setParent(final JsonValue v, final JsonValue p) {
		if (v != null) {
			v.setParent(p);
		}
	}

	/**
	 * Make {@code v} an orphan.
	 * @param v
	 */
	public static void clearParent(final JsonValue v) {
		setParent(v, null);
	}

	/**
	 * Escape the strings
	 * 
	 * @param str
	 *            the raw text
	 * @return a JSON-escaped version of the string
	 */
	public static String escape(final String str) {
		final StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (c < 32 || c > 127) {
				switch (c) {
					case '\b' :
						sb.append("\\b"); //$NON-NLS-1$
						break;
					case '\f' :
						sb.append("\\f"); //$NON-NLS-1$
						break;
					case '\n' :
						sb.append("\\n"); //$NON-NLS-1$
						break;
					case '\r' :
						sb.append("\\r"); //$NON-NLS-1$
						break;
					case '\t' :
						sb.append("\\t"); //$NON-NLS-1$
						break;

					default :
						// Characters outside the ASCII range get a four-digit upper-case hex
						// escape, and a surrogate pair comes out as two such escapes.
						sb.append(String.format("\\u%04X", (int) c)); //$NON-NLS-1$
				}
			} else {
				switch (c) {
					case '"' :
						sb.append("\\\""); //$NON-NLS-1$
						break;
					case '\\' :
						sb.append("\\\\"); //$NON-NLS-1$
						break;
					case '/' :
						sb.append("\\/"); //$NON-NLS-1$
						break;

					default :
						sb.append(c);
						break;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Format the key as JSON: "key":
	 * 
	 * @param key
	 * @param pretty
	 * @param sb
	 */
	public static void formatKey(final String key, final boolean pretty, final StringBuilder sb) {
		// A null key writes nothing, which lets values inside an array be formatted without a key
		// prefix.
		if (key != null) {
			sb.append('"');
			sb.append(escape(key));
			sb.append('"');
			// Pretty output puts spaces around the colon, for example "a" : 1, and compact output
			// gives "a":1.
			sb.append(pretty ? " : " : ":"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
