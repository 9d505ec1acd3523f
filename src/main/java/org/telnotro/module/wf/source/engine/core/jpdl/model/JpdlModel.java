/*
 * Parses a jPDL XML file into a map of nodes, keyed by name and kept in document order, for
 * drawing. A direct child element of the root becomes a node only if it has a name and a g
 * attribute of at least four comma-separated parts. The tag name becomes the node's type, and its
 * direct transition children give {name, to} pairs.
 */
package org.telnotro.module.wf.source.engine.core.jpdl.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The nodes of a jPDL file with their geometry (attribute g="x,y,width,height") and outgoing
 * transitions, as JpdlModelDrawer draws them. Elements without a name or g (on, description, ...)
 * are not nodes.
 */
public class JpdlModel {

	public static class JpdlNode {
		public String name;
		public String type;
		public int x, y, width, height;
		public List<String[]> transitions = new ArrayList<String[]>(); // {name, to}
	}

	private LinkedHashMap<String, JpdlNode> nodes = new LinkedHashMap<String, JpdlNode>();

	public JpdlModel(String jpdlPath) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// With this feature set, any DOCTYPE in the file makes parsing fail.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = dbf.newDocumentBuilder().parse(new File(jpdlPath)).getDocumentElement();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element)) {
				continue;
			}
			Element e = (Element) children.item(i);
			String[] g = e.getAttribute("g").split(",");
			if ("".equals(e.getAttribute("name")) || g.length < 4) {
				continue;
			}
			JpdlNode node = new JpdlNode();
			node.name = e.getAttribute("name");
			node.type = e.getTagName();
			// A part of g that is not an integer throws NumberFormatException out of the
			// constructor.
			node.x = Integer.parseInt(g[0].trim());
			node.y = Integer.parseInt(g[1].trim());
			node.width = Integer.parseInt(g[2].trim());
			node.height = Integer.parseInt(g[3].trim());
			NodeList ts = e.getElementsByTagName("transition");
			for (int j = 0; j < ts.getLength(); j++) {
				Element t = (Element) ts.item(j);
				// getElementsByTagName searches all descendants, so this test keeps only the
				// transitions placed directly under the node.
				if (t.getParentNode() == e) {
					node.transitions.add(new String[] { t.getAttribute("name"), t.getAttribute("to") });
				}
			}
			// A repeated name replaces the earlier node, but the entry keeps its first position in
			// the LinkedHashMap.
			nodes.put(node.name, node);
		}
	}

	public LinkedHashMap<String, JpdlNode> getNodes() {
		return nodes;
	}
}
