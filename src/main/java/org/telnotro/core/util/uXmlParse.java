/*
 * Helpers for XML messages through DOM: parse a string into a Document, select nodes by XPath,
 * read attributes and text, and serialize a node back to XML text.
 */
package org.telnotro.core.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * XML 报文解析
 */
public class uXmlParse {

	public static Node loadxmlString(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turning this feature on makes any document that contains a DOCTYPE declaration fail to
		// parse, so no DTD or external entity is loaded.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** 按 XPath 路径（如 /wdk/route）查找节点，找不到为 null */
	public static Node findNode(Node node, String path) throws Exception {
		// An absolute path such as /wdk/route is evaluated from the document root even when node
		// is a descendant, and only the first match in document order is returned.
		return (Node) XPathFactory.newInstance().newXPath().evaluate(path, node, XPathConstants.NODE);
	}

	/** 属性值，节点或属性不存在时为 null */
	public static String findAttributeValue(Node node, String name) {
		// Non-element nodes such as text nodes return null from getAttributes, so they give null
		// here.
		if (node == null || node.getAttributes() == null) {
			return null;
		}
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? null : attr.getNodeValue();
	}

	public static String getTextContents(Node node) {
		// getTextContent joins the text of all descendants; e.g. <a>x<b>y</b></a> gives "xy".
		return node == null ? null : node.getTextContent();
	}

	/** 节点的 XML 文本，withDeclaration 为 true 时带 XML 声明 */
	public static String getNodeOuterXml(Node node, boolean withDeclaration) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The property is inverted, so withDeclaration true sets OMIT_XML_DECLARATION to "no".
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, withDeclaration ? "no" : "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}
}
