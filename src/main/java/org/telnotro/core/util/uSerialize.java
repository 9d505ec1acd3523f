/*
 * Thin wrappers over Spring's SerializationUtils that turn objects into byte arrays and back
 * through Java serialization.
 */
package org.telnotro.core.util;

import org.springframework.util.SerializationUtils;

/**
 * Java 序列化；null 反序列化为 null
 */
public class uSerialize {

	public static byte[] serialize(Object o) {
		return SerializationUtils.serialize(o);
	}

	public static Object unserialize(byte[] bytes) {
		return SerializationUtils.deserialize(bytes);
	}
}
