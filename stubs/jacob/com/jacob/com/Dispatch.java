/*
 * Stand-in for JACOB + Microsoft Word COM automation (stubs/jacob), working on .docx files through
 * Apache POI. Word is not installed on these machines; this holds only what uWordUtil uses.
 *
 * Dispatch: a reference to a Word object, and the late-bound calls on it. A property read and a
 * method call are the same invocation (as in COM, where "Range" may be read or called); writing a
 * property is a put. The Word objects themselves are in Word.java.
 */
package com.jacob.com;

public class Dispatch {

	private final Word.Obj target;

	Dispatch(Word.Obj target) {
		this.target = target;
	}

	/** Starts the automation server registered as progId; only "Word.Application" is known. */
	protected Dispatch(String progId) {
		this(Word.create(progId));
	}

	/** Calls the method (or reads the property) name with the given arguments. */
	public static Variant call(Dispatch dispatch, String name, Object... args) {
		Object[] plain = new Object[args == null ? 0 : args.length];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = unwrap(args[i]);
		}
		return wrap(of(dispatch, name).invoke(name, plain));
	}

	/** Reads the property name. */
	public static Variant get(Dispatch dispatch, String name) {
		return wrap(of(dispatch, name).invoke(name, new Object[0]));
	}

	/** Writes the property name. */
	public static void put(Dispatch dispatch, String name, Object value) {
		of(dispatch, name).put(name, unwrap(value));
	}

	private static Word.Obj of(Dispatch dispatch, String name) {
		if (dispatch == null) {
			throw new IllegalArgumentException("no object to call " + name + " on");
		}
		return dispatch.target;
	}

	private static Object unwrap(Object arg) {
		if (arg instanceof Variant) {
			arg = ((Variant) arg).value();
		}
		if (arg instanceof Dispatch) {
			return ((Dispatch) arg).target;
		}
		return arg;
	}

	private static Variant wrap(Object result) {
		if (result instanceof Word.Obj) {
			return new Variant(new Dispatch((Word.Obj) result));
		}
		return new Variant(result);
	}
}
