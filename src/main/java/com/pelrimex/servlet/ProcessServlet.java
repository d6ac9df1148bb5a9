/*
 * Completes an application for the session's AppId in two remote steps: a confirmation request
 * carrying the VerificationCd parameter, then an application request. If either step does not
 * return Success, the flow stops with an error JSON naming the step and any message from the
 * reply. Otherwise it gathers decision, status and SMS fields from the reply's context data. For
 * an Approved or Referred decision with a cardid parameter, it also updates the card record on the
 * image-information SOAP service with approval, email, and mobile plus application id. The JSON
 * reply reports everything gathered.
 */
package com.pelrimex.servlet;

import com.pelrimex.business.NgenXMLBuilder;
import com.pelrimex.business.NgenXMLRequest;
import com.pelrimex.util.Util;
import com.pelrimex.util.XMLHelper;
import com.nordania.webservices.pcs._1.Information3Soap;
import com.nordania.webservices.pcs._1.Information3SoapStub;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class ProcessServlet extends ANgenServlet {

	protected String constructedEmail;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request,response);
	}

	@SuppressWarnings("unchecked")
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		PrintWriter out = response.getWriter();
		// AppId comes from the session attribute stored by the entry servlet; without it a plain
		// text reply is sent before any JSON content type is set.
		String appId = (String)request.getSession().getAttribute("AppId");
		if (appId==null) {
			out.println("missing appId");
			return;
		}

		submitApplication(appId, request,response);
	}

	/**
	 * Returns true whenever the success summary is written, even when no card update happens; it
	 * returns false when either step fails or anything throws.
	 */
	@SuppressWarnings("unchecked")
	protected boolean submitApplication(String appId, HttpServletRequest request, HttpServletResponse response) {

		response.setContentType("application/json");

		PrintWriter out = null;

		try {
			out = response.getWriter();

			Map<String,String> initParameters = getInitParameters();
			String VerificationCd = request.getParameter("VerificationCd");
			// VerificationCd is null when the parameter is absent and is passed to the builder as
			// is.
			NgenXMLRequest confirmationRequest = new NgenXMLBuilder(initParameters).buildConfirmationRequest(appId, VerificationCd);
			Document confirmationResponse = submitXML(confirmationRequest);
			String confirmationStatus = XMLHelper.findDocumentChildValue(confirmationResponse,"Status");

			// The application request is sent only after confirmation returns Success, so an
			// unconfirmed application is never submitted.
			if (!"Success".equals(confirmationStatus)) {
				String errorMessage = XMLHelper.findSingleValue(confirmationResponse, "DCResponse/ErrorInfo/Message");
				HashMap<String,String> responses = new HashMap<String,String>();
				responses.put("status", "error");
				responses.put("reason", "failed on Confirmation Request");
				if (errorMessage!=null) {
					responses.put("Message", errorMessage);
				}
				out.println(Util.buildJSON(responses));
				return false;
			}

			NgenXMLRequest applicationRequest = new NgenXMLBuilder(initParameters).buildApplicationRequest(appId);
			Document applicationResponse = submitXML(applicationRequest);
			String applicationStatus = XMLHelper.findDocumentChildValue(applicationResponse,"Status");
			if (!"Success".equals(applicationStatus)) {
				String errorMessage = XMLHelper.findSingleValue(applicationResponse, "DCResponse/ErrorInfo/Message");
				HashMap<String,String> responses = new HashMap<String,String>();
				responses.put("status", "error");
				responses.put("reason", "failed on Application Request");
				if (errorMessage!=null) {
					responses.put("Message", errorMessage);
				}
				out.println(Util.buildJSON(responses));
				return false;
			}

			String decision =		XMLHelper.findSingleValue(applicationResponse, "DCResponse/ContextData/Field[contains(@key, 'Decision')]");
			// Keys are matched with contains, and a key such as AppStatus also contains Status, so
			// this query can match more than one field.
			String statusField =	XMLHelper.findSingleValue(applicationResponse, "DCResponse/ContextData/Field[contains(@key, 'Status')]");
			String appStatusField = XMLHelper.findSingleValue(applicationResponse, "DCResponse/ContextData/Field[contains(@key, 'AppStatus')]");
			String errorCode = 		XMLHelper.findSingleValue(applicationResponse, "DCResponse/ContextData/Field[contains(@key, 'ErrorCode')]");
			String errorDescription = XMLHelper.findSingleValue(applicationResponse, "DCResponse/ContextData/Field[contains(@key, 'ErrorDescription')]");
			String SMS_AlertMsg = XMLHelper.findSingleValue(applicationResponse, "DCResponse/ContextData/Field[contains(@key, 'SMS_AlertMsg')]");
			String SMS_Status = XMLHelper.findSingleValue(applicationResponse, "DCResponse/ContextData/Field[contains(@key, 'SMS_Status')]");

			HashMap<String,String> responses = new HashMap<String,String>();
			responses.put("status", "success");
			if (SMS_AlertMsg!=null) {
				responses.put("SMS_AlertMsg", SMS_AlertMsg);
			}
			if (SMS_Status!=null) {
				responses.put("SMS_Status", SMS_Status);
			}
			if (decision!=null) {
				responses.put("decision", decision);
			}
			if (statusField!=null) {
				responses.put("statusField", statusField);
			}
			if (appStatusField!=null) {
				responses.put("appStatusField", appStatusField);
			}
			if (errorCode!=null) {
				responses.put("errorCode", errorCode);
			}
			if (errorDescription!=null) {
				responses.put("errorDescription", errorDescription);
			}

			//-- update PCS for approved or referred applications
			if ("Approved".equals(decision) || "Referred".equals(decision)) {

				// The parameter name here is lowercase cardid, unlike cardId in the card servlets.
				String cardId = request.getParameter("cardid");

				if (cardId!=null) {
					URL url = new URL(initParameters.get("serverSideURL"));
					Information3Soap ssStub = new Information3SoapStub(url,null);

					// The approval note carries the application id, for example ApplicationID:
					// 12345, where the card servlets send an empty note.
					int result = ssStub.setTransactionApprovalState(cardId, initParameters.get("serverSideImageInformationKey"), "1", "ApplicationID: " + appId);
					int emailResult = ssStub.setEmailAddress(cardId, initParameters.get("serverSideImageInformationKey"), request.getParameter("email"));

					//** custom data capture holds the mobile number and the application id
					String dataString = "mobile=" + request.getParameter("mobile") + "&transunion=" + appId;
					int customResult = ssStub.setCustomDataCapture(cardId, initParameters.get("serverSideImageInformationKey"), dataString);
					boolean logXML = "True".equals(initParameters.get("logXML"));

					if (logXML) {
						System.out.println("ServerSide dataString: " + dataString);
						System.out.println("ServerSide result for setTransactionApprovalState: " + result);
						System.out.println("ServerSide result for setEmailAddress: " + emailResult);
						System.out.println("ServerSide result for setCustomDataCapture: " + customResult);
					}

					responses.put("serverSide", "setTransactionApprovalState => " + result + ", setEmailAddress => " + emailResult + ", setCustomDataCapture => " + customResult);
				} else {
					// With an approving decision but no cardid, serverSide records that no remote
					// update was made.
					responses.put("serverSide", "N/A (cardImageId is null)");
				}

			}

			out.println(Util.buildJSON(responses));
		} catch (Exception e) {
			e.printStackTrace(System.out);

			// out is null only when getWriter failed, so no error JSON can be written.
			if (out!=null) {
				HashMap<String,String> responses = new HashMap<String,String>();
				responses.put("status", "error");
				responses.put("message", "exception, check logs");
				out.println(Util.buildJSON(responses));
			}
			return false;
		}

		return true;
	}
}
