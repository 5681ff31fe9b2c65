package com.valriza;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for ItemMapping.
 */
public class XMLParser {

	/**
	 * The text of the node's text and CDATA children, "" when it has none, null for no node.
	 */
	public String getElementValue(Node elem) {
		if (elem == null) {
			return null;
		}
		StringBuilder value = new StringBuilder();
		for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				value.append(child.getNodeValue());
			}
		}
		return value.toString();
	}

	public String getElementAttribute(Element e, String attributeName) {
		return e.getAttribute(attributeName);
	}
}
