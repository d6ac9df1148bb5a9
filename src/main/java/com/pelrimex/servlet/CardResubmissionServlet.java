/*
 * Approves a card record on the remote image-information SOAP service, as the card-fix servlet
 * does, but also stores the applicant's email address there before the mobile number, and reports
 * the result as JSON. cardId, email and mobile are all required. The card is looked up first, and
 * nothing is changed remotely when that lookup yields null. The success reply carries the integer
 * results of the approval and email calls.
 */
package com.pelrimex.servlet;

import com.pelrimex.util.Util;
import com.nordania.webservices.pcs._1.ImageInformation3Result;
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

public class CardResubmissionServlet extends ANgenServlet {

	/**
	 * POST is handled exactly like GET.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request,response);
	}

	@SuppressWarnings("unchecked")
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		final String appId = request.getParameter("AppId");
		final String cardId = request.getParameter("cardId");
		final String mobile = request.getParameter("mobile");
		final String email = request.getParameter("email");

		// The boolean result is dropped; only the JSON written to the response reaches the client.
		this.submitApplication(appId,cardId,email,mobile,request,response);
	}

	/**
	 * Returns true when all three remote calls complete without an exception; their integer
	 * results are reported but do not affect the return value.
	 */
	@SuppressWarnings("unchecked")
	protected boolean submitApplication(String appId, String cardId, String email, String mobile, HttpServletRequest request, HttpServletResponse response) {

		response.setContentType("application/json");

		PrintWriter out = null;

		try {
			out = response.getWriter();

			Map<String,String> initParameters = getInitParameters();
			boolean logXML = "True".equals(initParameters.get("logXML"));

			HashMap<String,String> responses = new HashMap<String,String>();

			// Fields are checked in the order cardId, email, mobile and only the first missing one
			// is named; with email and mobile both absent the reason is missing email.
			if (cardId==null || email==null || mobile==null) {
				responses.put("status", "error");
				responses.put("reason", "missing " + (cardId==null ? "cardId" : email==null ? "email" : "mobile"));
				String json = Util.buildJSON(responses);
				out.println(json);
				if (logXML) {
					System.out.println(json);
				}
				return false;
			}

			// The URL and the image-information key come from context parameters; the same key
			// goes to each remote call.
			URL url = new URL(initParameters.get("serverSideURL"));
			Information3Soap ssStub = new Information3SoapStub(url,null);
			ImageInformation3Result iiResult = ssStub.imageInformation(cardId, initParameters.get("serverSideImageInformationKey"));

			if (logXML) {
				System.out.println("iiResult: " + iiResult);
			}

			//** check on iiResult to ensure the cardId is valid
			if (iiResult == null) {
				responses.put("status", "error");
				responses.put("reason", "response from imageInformation lookup is null");
				String json = Util.buildJSON(responses);
				out.println(json);
				if (logXML) {
					System.out.println(json);
				}
				return false;
			}

			// The calls run in this order: approval state 1 with an empty note, then email, then
			// custom data. An exception part way through leaves the earlier updates in place on
			// the remote side.
			int result = ssStub.setTransactionApprovalState(cardId,initParameters.get("serverSideImageInformationKey"),"1","");
			int emailResult = ssStub.setEmailAddress(cardId,initParameters.get("serverSideImageInformationKey"),email);

			// For mobile 0412 the string is mobile=0412; the value is concatenated as received.
			String dataString = "mobile="+mobile;

			//** setting "custom data capture" to be the mobile number provided by the applicant
			int customResult = ssStub.setCustomDataCapture(cardId, initParameters.get("serverSideImageInformationKey"), dataString);

			if (logXML) {
				System.out.println("CardResubmissionServlet::cardId: " + cardId);
				System.out.println("CardResubmissionServlet::appId: " + appId);
				System.out.println("CardResubmissionServlet::iiResult.transactionApprovalState: 1");
				System.out.println("CardResubmissionServlet::iiResult.emailAddress: " + email);
				System.out.println("ServerSide result for setTransactionApprovalState: " + result);
				System.out.println("ServerSide result for setEmailAddress: " + emailResult);
				System.out.println("ServerSide result for setCustomDataCapture: " + customResult);
			}

			responses.put("status", "success");
			// The custom data result is logged above but is not part of this summary.
			responses.put("serverSide", "setTransactionApprovalState => " + result + ", setEmailAddress => " + emailResult);

			out.println(Util.buildJSON(responses));
		} catch (Exception e) {
			e.printStackTrace(System.out);

			// out is null only when getWriter failed, so there is nowhere to write the error JSON.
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
