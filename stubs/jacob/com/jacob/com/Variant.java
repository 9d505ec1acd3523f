/*
 * Stand-in for JACOB + Microsoft Word COM automation (stubs/jacob), working on .docx files through
 * Apache POI. Word is not installed on these machines; this holds only what uWordUtil uses.
 *
 * Variant: a value passed to or returned by an automation call. It holds a Dispatch (a Word object),
 * a String, a Number, a Boolean, or nothing (a call that returns no value).
 */
package com.jacob.com;

public class Variant {

	private final Object value;

	public Variant(boolean value) {
		this.value = Boolean.valueOf(value);
	}

	public Variant(int value) {
		this.value = Integer.valueOf(value);
	}

	Variant(Object value) {
		this.value = value;
	}

	/** The Word object this value holds; fails when it holds none. */
	public Dispatch toDispatch() {
		if (value instanceof Dispatch) {
			return (Dispatch) value;
		}
		throw new IllegalStateException("Variant holds no object but " + describe());
	}

	/** The same as toDispatch. */
	public Dispatch getDispatch() {
		return toDispatch();
	}

	/** The value as text: a number in decimal, a String as it is, nothing as "". */
	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}

	Object value() {
		return value;
	}

	private String describe() {
		return value == null ? "no value" : value.getClass().getSimpleName() + " " + value;
	}
}
