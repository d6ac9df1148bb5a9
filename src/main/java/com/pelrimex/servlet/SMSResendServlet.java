/*
 * Handles a request to resend the SMS for an existing application, identified by the aid
 * parameter. doGet checks aid, then submitResend loads the SMS template from the web application,
 * fetches the application to read its AnonymousEmailBody context field, and submits a resend
 * request carrying UpdatedMobileNum, both templates and the id. The outcome is written as a JSON
 * object with a status key, plus reason and an optional Message when the reply is not Success.
 */
package com.pelrimex.servlet;

import com.pelrimex.business.NgenXMLBuilder;
import com.pelrimex.business.NgenXMLRequest;
import com.pelrimex.util.Util;
import com.pelrimex.util.XMLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class SMSResendServlet extends ANgenServlet {



	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET, so aid and UpdatedMobileNum may arrive as query or
		// form parameters.
		doGet(request, response);
	}


	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		PrintWriter out = response.getWriter();
		
		//Read appId from query string
		String appId = request.getParameter("aid");
		// Only a missing aid is rejected, and as plain text rather than JSON; an empty aid still
		// goes on to both service calls.
		if(appId == null){
			out.println("missing appId");
			return;
		}

		submitResend(appId, request, response);
	}

	/**
	 * Returns true only when the resend reply's Status is exactly Success; any other status or any
	 * exception gives false after a JSON body has been written.
	 */
	protected boolean submitResend(String appId, HttpServletRequest request, HttpServletResponse response)  {

		response.setContentType("application/json");
		PrintWriter out = null;
        try {
	        out = response.getWriter();
	        HashMap<String, String> responses = new HashMap();
			Map<String, String> initParameters = getInitParameters();
			// May be null; it is passed to buildSMSResendRequest unchanged.
			String UpdatedMobileNum = request.getParameter("UpdatedMobileNum");
			String smsTemplate = "";

			InputStream smsTemplateStream = getServletContext().getResourceAsStream("/WEB-INF/sms_template.txt");
			smsTemplate = Util.getString(smsTemplateStream);
			
			//submit search request
			//get email template
			NgenXMLRequest xmlRequest = (new NgenXMLBuilder(initParameters)).buildApplicationRequest(appId);
			// The lookup must run first because the resend request needs the email body taken from
			// this reply.
			Document xmlResponse = submitXML(xmlRequest);
			String status = XMLHelper.findDocumentChildValue(xmlResponse, "Status");
			// The XPath selects the ContextData Field whose key attribute contains
			// AnonymousEmailBody.
			String emailTemplate = XMLHelper.findSingleValue(xmlResponse,"DCResponse/ContextData/Field[contains(@key, 'AnonymousEmailBody')]");

			//submit resend request
			xmlRequest = (new NgenXMLBuilder(initParameters)).buildSMSResendRequest(appId, UpdatedMobileNum, smsTemplate, emailTemplate);
			xmlResponse = submitXML(xmlRequest);
			status = XMLHelper.findDocumentChildValue(xmlResponse, "Status");

			if(!"Success".equals(status)){
				//failed on resend request
				String errorMessage = XMLHelper.findSingleValue(xmlResponse,"DCResponse/ErrorInfo/Message");
				responses.put("status", "error");
				responses.put("reason", "failed on Resend Request");

				// Message is added only when the reply carries an ErrorInfo message, so the JSON
				// may hold just status and reason.
				if(errorMessage != null){
					responses.put("Message",errorMessage);
				}

				out.println(Util.buildJSON(responses));
				return false;
			}else{
				//success
				responses.put("status", "success");
				out.println(Util.buildJSON(responses));
				return true;
			}

        } catch (Exception e) {
            e.printStackTrace(System.out);
            
            // out is null only if getWriter itself threw; then nothing is written and the method
            // falls through to return false.
            if(out != null){
	    		HashMap<String, String> responses = new HashMap();			    		
		        responses.put("status", "error");
	        	responses.put("message", "exception, check logs");
				
				out.println(Util.buildJSON(responses));
            }
        }
		return false;
	}
}
