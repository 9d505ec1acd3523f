/*
 * Checks uXmlParse's lookups on a small request document. A slash-separated path finds an element,
 * whose attribute and text are then read, and a path that matches nothing gives null.
 */
package org.telnotro.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.w3c.dom.Node;

public class uXmlParseTest {

	@Test
	public void findsRouteAttributeAndData() throws Exception {
		Node doc = uXmlParse.loadxmlString("<wdk><route method=\"srv.m\"/><data>{\"a\":1}</data></wdk>");
		assertEquals("srv.m", uXmlParse.findAttributeValue(uXmlParse.findNode(doc, "/wdk/route"), "method"));
		// The text is returned as it stands, so JSON inside an element comes back unaltered.
		assertEquals("{\"a\":1}", uXmlParse.getTextContents(uXmlParse.findNode(doc, "/wdk/data")));
		assertNull(uXmlParse.findNode(doc, "/wdk/none"));
		// The outer XML of the empty route element comes back in self-closing form.
		assertEquals("<route method=\"srv.m\"/>", uXmlParse.getNodeOuterXml(uXmlParse.findNode(doc, "/wdk/route"), false));
	}
}
