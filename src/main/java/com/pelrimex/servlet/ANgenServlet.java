/*
 * Base servlet that caches the web application's context init parameters in one map and sends an
 * XML request through a SOAP stub, returning the reply parsed as a DOM Document. Subclasses read
 * settings such as soapURL, logXML and serverSideURL from that shared map, which is filled on
 * first use and then reused by every request thread. submitXML picks the stub call from the
 * request type, can log the request and the reply with credentials masked, and turns any failure
 * into a ServletException.
 */
package com.pelrimex.servlet;

import com.pelrimex.business.NgenXMLRequest;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.tempuri.BasicHttpStub;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public abstract class ANgenServlet extends HttpServlet {

	/**
	 * Stays null until the first getInitParameters call, then holds the same map for the servlet's
	 * lifetime.
	 */
	protected Map<String,String> initParameters;

	/**
	 * Synchronized so that concurrent first requests build the map only once; later calls just
	 * return the cached field.
	 */
	protected synchronized Map<String,String> getInitParameters() {
		if (initParameters==null) {
			ServletContext context = getServletContext();
			List<String> initParameterNames = Collections.list(context.getInitParameterNames());
			initParameters = new HashMap<String,String>();
			for (String parameterName : initParameterNames) {
				initParameters.put(parameterName,context.getInitParameter(parameterName));
			}
		}
		return initParameters;
	}

	protected Document submitXML(NgenXMLRequest xmlRequest) throws ServletException, IOException {

		Document xmlResponse = null;
		try {
			Map<String,String> initParameters = getInitParameters();
			URL url = new URL(initParameters.get("soapURL"));
			// Logging is on only for the exact string True; true or TRUE leave it off.
			boolean logXML = "True".equals(initParameters.get("logXML"));

			final String request = xmlRequest.toString();

			if (logXML) {
				System.out.println("request: " + withoutCredentials(request));
			}
			final BasicHttpStub tuStub = new BasicHttpStub(url,null);
			String response = null;
			// Requests of type Application use the view call; every other request type goes
			// through the generic execute call.
			if ("Application".equals(xmlRequest.getRequestType())) {
				response = tuStub.viewApplicationXMLString(request);
			} else {
				response = tuStub.executeXMLString(request);
			}

			// Only an exact double-quoted 1.0 declaration is rewritten; a declaration with single
			// quotes or an encoding attribute is left as it is.
			response = response.replace("<?xml version=\"1.0\"?>", "<?xml version=\"1.1\"?>");
			if (logXML) {
				System.out.println("response: " + withoutCredentials(response));
			}

			//convert string to Document
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs from the response
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			xmlResponse = factory.newDocumentBuilder().parse(is);
			if (logXML) {
				System.out.println("response handled!");
			}

		} catch (Exception e) {
			System.out.println("Exception submitting to TransUnion(2)");
			e.printStackTrace(System.out);
			// A null reply from the stub also ends here, through the replace call, so the caller
			// always gets a ServletException rather than a null Document.
			throw new ServletException(e);
		}

		return xmlResponse;
	}

	/**
	 * The request's or response's text with the service's user id and password, and each field holding a
	 * password, masked.
	 */
	protected static String withoutCredentials(String xml) {
		// For example <Password>abc</Password> becomes <Password>*****</Password>, and <Field
		// key="NewPassword">x</Field> becomes <Field key="NewPassword">*****</Field>, since any
		// key ending in Password matches.
		return xml == null ? null : xml.replaceAll("(<UserId>|<Password>|Password\">)[^<]*", "$1*****");
	}

}
