/*
 * Builds an application request for the AppId parameter, submits it through the base class, and
 * writes to the response, in turn: the masked request, the masked reply re-serialised with
 * indentation, and a JSON summary. The summary lists the decision and error fields from the
 * reply's context data when the reply's Status is Success. Otherwise it is a bare error status, or
 * an exception status when a step throws.
 */
package com.pelrimex.servlet;

import com.pelrimex.business.NgenXMLBuilder;
import com.pelrimex.business.NgenXMLRequest;
import com.pelrimex.util.Util;
import com.pelrimex.util.XMLHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class LookupServlet extends ANgenServlet {

	protected String constructedEmail;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request,response);
	}

	@SuppressWarnings("unchecked")
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		PrintWriter out = response.getWriter();
		String AppId = request.getParameter("AppId");
		// The message is written before the JSON content type is set.
		if (AppId==null) {
			out.println("missing appId");
			return;
		}

		response.setContentType("application/json");

		try {
			Map<String,String> initParameters = getInitParameters();

			NgenXMLRequest xmlRequest = new NgenXMLBuilder(initParameters).buildApplicationRequest(AppId);
			Document xmlResponse = submitXML(xmlRequest);
			String status = XMLHelper.findDocumentChildValue(xmlResponse,"Status");

			// The request is masked before it is echoed, so credentials placed in it by the
			// builder do not reach the client.
			out.println(withoutCredentials(xmlRequest.toString()));

			//-- print the returned XML, indented
			DOMSource domSource = new DOMSource(xmlResponse);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// The indent-amount property is in the xml.apache.org xslt namespace; together with
			// INDENT yes it indents nested elements by four spaces.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			StreamResult sr = new StreamResult(sw);

			transformer.transform(domSource, sr);
			out.println(withoutCredentials(sw.toString()));

			// Only a Status equal to Success exactly gets the summary; a null status takes the
			// error branch.
			if ("Success".equals(status)) {
				// A field matches when its key attribute contains the name, so a key such as
				// FinalDecision also matches Decision; each entry below is added only when a value
				// was found.
				String decision =		XMLHelper.findSingleValue(xmlResponse, "DCResponse/ContextData/Field[contains(@key, 'Decision')]");
				String errorCode = 		XMLHelper.findSingleValue(xmlResponse, "DCResponse/ContextData/Field[contains(@key, 'ErrorCode')]");
				String errorDescription = XMLHelper.findSingleValue(xmlResponse, "DCResponse/ContextData/Field[contains(@key, 'ErrorDescription')]");

				HashMap<String,String> responses = new HashMap<String,String>();
				responses.put("status", "success");
				if (decision!=null) {
					responses.put("decision", decision);
				}
				if (errorCode!=null) {
					responses.put("errorCode", errorCode);
				}
				if (errorDescription!=null) {
					responses.put("errorDescription", errorDescription);
				}
				out.println(Util.buildJSON(responses));

			} else {
				out.println("{ \"status\": \"error\"}");

			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			out.println("{ \"status\": \"exception\"}");
		}
	}

}
