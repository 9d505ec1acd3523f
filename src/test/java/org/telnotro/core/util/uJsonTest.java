/*
 * Exercises uJson's conversions between XML, JSON strings, json-lib objects, maps and lists.
 */
package org.telnotro.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;

public class uJsonTest {

	@Test
	public void xmlAndJsonConvertBothWays() {
		// The root element wdk is dropped: its children become top-level keys, and an attribute
		// becomes a key inside its own element's object.
		JSONObject jo = JSONObject.fromObject(uJson.xml2JSON("<wdk><route method=\"a.b\"/><data>x</data></wdk>"));
		assertEquals("a.b", jo.getJSONObject("route").getString("method"));
		assertEquals("x", jo.getString("data"));
		String xml = uJson.json2XML("{\"name\":\"n1\"}");
		// json2XML marks each element with the JSON type of its value.
		assertTrue(xml, xml.contains("<name type=\"string\">n1</name>"));
	}

	@Test
	public void atSignInTextIsKept() {
		// An at-sign inside element text must come through the conversion unchanged.
		JSONObject jo = JSONObject.fromObject(uJson.xml2JSON("<wdk><route method=\"a.b\"/><data>user@example.com</data></wdk>"));
		assertEquals("a.b", jo.getJSONObject("route").getString("method"));
		assertEquals("user@example.com", jo.getString("data"));
	}

	@Test
	public void mapsAndListsConvert() {
		// Values come back as strings: the number 1 becomes "1" and JSON null becomes "".
		HashMap map = uJson.resolveJsonToMap("{\"a\":1,\"b\":null}");
		assertEquals("1", map.get("a"));
		assertEquals("", map.get("b"));
		// Empty input gives an empty map rather than an error.
		assertTrue(uJson.resolveJsonToMap("").isEmpty());
		List<Map> rows = uJson.resolveJsonToList("[{\"a\":\"x\"},{\"a\":\"y\"}]");
		assertEquals("y", rows.get(1).get("a"));
		assertEquals("[\"p\",\"q\"]", uJson.resolveListToJson(uJson.resolveJsonToStringList("[\"p\",\"q\"]")));
		// A missing key reads as "".
		assertEquals("", uJson.getString(JSONObject.fromObject("{}"), "missing"));
		assertEquals(2, uJson.JSON2Map(JSONObject.fromObject("{\"a\":1,\"b\":2}")).size());
	}
}
