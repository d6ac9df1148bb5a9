package com.pelrimex.util;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLHelper {

	/**
	 * The text of the root element's first child of that name, or null where there is none.
	 */
	public static String findDocumentChildValue(Document document, String name) {
		if (document == null) {
			return null;
		}
		for (Node child = document.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
			if (name.equals(child.getNodeName())) {
				return child.getTextContent();
			}
		}
		return null;
	}

	/**
	 * The text of the first node that xpath selects from the document, or null where it selects none.
	 */
	public static String findSingleValue(Document document, String xpath) {
		if (document == null) {
			return null;
		}
		try {
			Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
			return node == null ? null : node.getTextContent();
		} catch (XPathExpressionException xpee) {
			return null;
		}
	}
}
