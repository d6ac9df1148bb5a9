/*
 * Sends optional personalisation choices, reward ids and a card image id, for the AppId held in
 * the session, and answers with a one-field JSON status. At least one choice must be present. The
 * request is built by the shared builder and submitted through the base class, and it counts as
 * success only when the reply's Status is Success.
 */
package com.pelrimex.servlet;

import com.pelrimex.business.NgenXMLBuilder;
import com.pelrimex.business.NgenXMLRequest;
import com.pelrimex.util.XMLHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class PersonaliseServlet extends ANgenServlet {

	protected String constructedEmail;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request,response);
	}

	@SuppressWarnings("unchecked")
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		PrintWriter out = response.getWriter();

		response.setContentType("application/json");

		String appId = (String)request.getSession().getAttribute("AppId");
		if (appId==null) {
			out.println("{ \"status\": \"missing appId\"}");
			return;
		}

		String rewardIds = request.getParameter("RewardIds");
		String cardImageId = request.getParameter("CardImageId");

		// A value counts as present only if it is non-null, not empty and not the literal text
		// null, so RewardIds=null is treated as absent.
		boolean hasRewards = rewardIds!=null && !"null".equals(rewardIds) && !"".equals(rewardIds);
		boolean hasCardImage = cardImageId!=null && !"null".equals(cardImageId) && !"".equals(cardImageId);

		if ((!hasRewards) && (!hasCardImage)) {
			out.println("{ \"status\": \"missing data\"}");
			return;
		}

		// A choice that is absent is passed as null rather than as the text that came in.
		boolean success = submitApplication(appId,hasRewards?rewardIds:null,hasCardImage?cardImageId:null);
		out.println("{ \"status\": \"" + (success?"success":"error") + "\"}");
	}

	protected boolean submitApplication(String appId, String rewardIds, String cardImageId) {

		try {
			Map<String,String> initParameters = getInitParameters();

			NgenXMLRequest xmlRequest = new NgenXMLBuilder(initParameters).buildOptionalRequest(appId, rewardIds, cardImageId);
			// Exceptions, including the ServletException from submitXML, become false, so the
			// client sees status error.
			return handleResponse( submitXML(xmlRequest) );

		} catch (Exception e) {
			e.printStackTrace(System.out);
			return false;
		}

	}

	protected boolean handleResponse(Document xmlResponse) {
		if (xmlResponse==null) {
			return false;
		}
		String status = XMLHelper.findDocumentChildValue(xmlResponse,"Status");
		return "Success".equals(status);
	}

}
