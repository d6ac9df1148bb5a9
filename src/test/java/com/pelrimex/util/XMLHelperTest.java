/*
 * Parses a small DCResponse and checks the two XMLHelper lookups: a direct child of the root
 * element and an XPath expression, each giving null when nothing matches or there is no document.
 */
package com.pelrimex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class XMLHelperTest {

	private static final String RESPONSE = "<DCResponse><Status>Success</Status>"
			+ "<ResponseInfo><ApplicationId>42</ApplicationId></ResponseInfo>"
			+ "<ContextData><Field key=\"SMS_Status\">Sent</Field><Field key=\"Decision\">Approved</Field></ContextData>"
			+ "</DCResponse>";

	@Test
	public void readsTheChildrenAndPathsOfADCResponse() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(RESPONSE.getBytes(StandardCharsets.UTF_8)));
		assertEquals("Success", XMLHelper.findDocumentChildValue(document, "Status"));
		// ApplicationId sits under ResponseInfo, not directly under the root, so the child lookup
		// misses it.
		assertNull(XMLHelper.findDocumentChildValue(document, "ApplicationId"));
		assertEquals("42", XMLHelper.findSingleValue(document, "DCResponse/ResponseInfo/ApplicationId"));
		// The predicate picks the Field whose key contains Decision out of the two ContextData
		// fields.
		assertEquals("Approved", XMLHelper.findSingleValue(document, "DCResponse/ContextData/Field[contains(@key, 'Decision')]"));
		assertNull(XMLHelper.findSingleValue(document, "DCResponse/ErrorInfo/Message"));
	}

	@Test
	public void givesNullForNoDocument() {
		assertNull(XMLHelper.findDocumentChildValue(null, "Status"));
		assertNull(XMLHelper.findSingleValue(null, "DCResponse/ErrorInfo/Message"));
	}
}
