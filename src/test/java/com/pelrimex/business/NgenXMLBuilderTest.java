package com.pelrimex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelrimex.WebApp;
import com.pelrimex.util.XMLHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class NgenXMLBuilderTest {

	private static Document request(String environment, String... changes) throws Exception {
		Map<String,String> settings = new HashMap<String,String>();
		settings.put("soapUserName", "user");
		settings.put("soapPassword", "secret");
		settings.put("soapEnvironmentType", environment);
		settings.put("soapCIBILMemberCode", "M1");
		Map<String,String> form = WebApp.form();
		for (int i = 0; i < changes.length; i += 2) {
			form.put(changes[i], changes[i + 1]);
		}
		ApplicationBean application = new ApplicationBean(WebApp.parameters(form));
		return new NgenXMLBuilder(settings).buildMandatoryRequest(application, "email", "sms").getDocument();
	}

	private static String field(Document document, String key) {
		return XMLHelper.findSingleValue(document, "DCRequest/Fields/Field[@key='" + key + "']");
	}

	@Test
	public void anNTBCreditCardRequest() throws Exception {
		Document document = request("U");
		String groups = "";
		for (Node group = document.getDocumentElement().getFirstChild(); group != null; group = group.getNextSibling()) {
			groups += group.getNodeName() + " ";
		}
		assertEquals("Authentication RequestInfo UserData Fields ", groups);
		assertEquals("secret", XMLHelper.findSingleValue(document, "DCRequest/Authentication/Password"));
		assertEquals("NewWithContext", XMLHelper.findSingleValue(document, "DCRequest/RequestInfo/ExecutionMode"));
		assertEquals("CC", field(document, "ApplyingFor"));
		assertEquals("Credit Card", field(document, "ProductCode"));
		assertNull(field(document, "Product"));
		assertEquals("true", field(document, "SMS_Active"));
		assertEquals("NTB", field(document, "ApplyingStatus"));
		assertEquals("not-eligible", field(document, "Type"));
		assertEquals("M1", field(document, "CIBILUATMemberCode"));
		assertNull(field(document, "CIBILProdMemberCode"));
	}

	@Test
	public void productSourceAndEnvironmentVariants() throws Exception {
		Document suite = request("P", "Product", "suite", "CorpCode", "X1");
		assertEquals("SA+CC", field(suite, "ApplyingFor"));
		assertEquals("EB-X1", field(suite, "AppSource"));
		assertEquals("EB", field(suite, "Type"));
		assertEquals("M1", field(suite, "CIBILProdMemberCode"));
		assertNull(field(suite, "CIBILUATMemberCode"));
		Document etb = request("U", "Applicant", "ETB", "Product", "savings", "CorpCode", "X1");
		assertEquals("SA", field(etb, "ApplyingFor"));
		assertEquals("BB", field(etb, "Type"));
		assertEquals("Yes", field(etb, "ExistingCustomerOfSCB"));
		assertEquals("1", field(etb, "isCCAcct"));
		assertEquals("false", field(etb, "SMS_Active"));
	}
}
