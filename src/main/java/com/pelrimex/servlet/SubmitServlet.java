/*
 * Receives an application form, validates it, submits it to the remote service through the
 * inherited submitXML, and reports the outcome as JSON. doGet first checks the posted
 * FormSubmissionID against the one in the session, then builds an ApplicationBean and either lists
 * validation errors or calls submitApplication, which fills the email and SMS templates and sends
 * the mandatory request; handleResponse reads the status and application id back into the bean. On
 * success the session id is removed and handleServerSide updates the card on the Information3Soap
 * service unless the application has an AIP. Results pass between these methods through fields of
 * the shared bean.
 */
package com.pelrimex.servlet;

import com.pelrimex.business.ApplicationBean;
import com.pelrimex.business.NgenXMLBuilder;
import com.pelrimex.business.NgenXMLRequest;
import com.pelrimex.util.Util;
import com.pelrimex.util.XMLHelper;
import com.nordania.webservices.pcs._1.Information3Soap;
import com.nordania.webservices.pcs._1.Information3SoapStub;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class SubmitServlet extends ANgenServlet {

	/**
	 * Delegates to doGet and swallows any exception after printing it, so a POST never passes an
	 * error to the container.
	 */
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			doGet(request, response);
		} catch (Exception e) {
			System.out.println("Exception submitting to TransUnion(1)");
			e.printStackTrace(System.out);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		try {
			PrintWriter out = response.getWriter();
			response.setContentType("application/json");

			// read parameters map
			Map<String, String[]> parameters = request.getParameterMap();

			String formSubmissionID = (String) request.getSession()
					.getAttribute("FormSubmissionID");
			// Rejects the request when only one of the posted and session ids exists, or both
			// exist and differ; with neither present the check passes. Only the first posted value
			// is compared.
			if ((parameters.get("FormSubmissionID") != null || formSubmissionID != null)
					&& (parameters.get("FormSubmissionID") == null
					|| !parameters.get("FormSubmissionID")[0]
							.equals(formSubmissionID))) {
				out.println("{ \"status\": \"error\", "
						+ "\"message\": \"invalid form submission\"}");
				return;
			}

			ApplicationBean application = new ApplicationBean(parameters);

			// validate
			Map<String, String> errors = application.validate();
			// Any validation error stops the submission; the errors map is rendered as a JSON
			// array of one-key objects.
			if (errors.size() > 0) {
				StringBuffer sb = new StringBuffer(
						"{ \"status\": \"failed validation\", \"errors\": [ ");

				int i = 0;
				// i counts the entries written so a comma follows every entry but the last; two
				// errors give one separator.
				for (Map.Entry<String, String> entry : errors.entrySet()) {
					sb.append("{\"" + entry.getKey() + "\": \""
							+ entry.getValue() + "\"}");

					i++;
					if (i < errors.size()) {
						sb.append(", ");
					}
				}
				sb.append("] }");

				out.println(sb.toString());
			} else {
				// submitApplication records applicationID and, on failure, errorMessage on the
				// bean; confirmationLink is set there only for AIP applications.
				boolean success = submitApplication(application, out);

				if (success) {
					// remove form submission id
					request.getSession().removeAttribute("FormSubmissionID");

					// The session id is cleared only after a successful submission, so a failed
					// attempt can be resent with the same id.
					String serverSideResult = handleServerSide(application);
					out.println("{ \"status\": \"success\", "
							+ "\"applicationID\": \""
							+ application.applicationID + "\", "
							+ "\"serverSide\": \"" + serverSideResult + "\", "
							+ "\"confirmationLink\" : \"" + application.confirmationLink
							+ "\"," + "\"hasAIP\" : \""
							+ (application.hasAIP() ? "1" : "0") + "\" }");
				} else {
					out.println("{ \"status\": \"error\", "
							+ "\"applicationID\": \""
							+ application.applicationID + "\", "
							+ "\"message\": " + Util.quote(application.errorMessage)
							+ "}");
				}
			}
		} catch (Exception e) {
			System.out.println("Exception submitting to TransUnion(1)");
			e.printStackTrace(System.out);
			response.getWriter().println("{ \"status\": \"error\", "
					+ "\"message\": \"exception, check logs\"}");
		}
	}

	/**
	 * Returns a summary of the three service results for the JSON reply, an N/A text when the card
	 * step is skipped, or an empty string when any exception occurs.
	 */
	protected String handleServerSide(ApplicationBean application)
			throws ServletException, IOException {
		try {
			Map<String, String> values = application.getValues();
			String cardImageId = values.get("CardImageId");

			// AIP applications are skipped here; the returned text says they are handled after
			// AIP.
			if (application.hasAIP()) {
				return "N/A (to be handled after AIP)";
			}

			if (cardImageId == null) {
				return "N/A (cardImageId is null)";
			}

			// An empty id gets the same message as a null one.
			if ("".equals(cardImageId)) {
				return "N/A (cardImageId is null)";
			}

			Map<String, String> initParameters = getInitParameters();
			
			URL url = new URL(initParameters.get("serverSideURL"));
			// get stub instance
			Information3Soap ssStub = new Information3SoapStub(url, null);
			// The three calls run in order with the same card id and key: approval state 1 with an
			// empty comment, then the email address, then the custom data.
			int result = ssStub.setTransactionApprovalState(cardImageId,
					initParameters.get("serverSideImageInformationKey"), "1",
					"");
			int emailResult = ssStub.setEmailAddress(cardImageId,
					initParameters.get("serverSideImageInformationKey"),
					values.get("Email"));

			// Pairs are joined as they stand, so a missing mobile number appears as the text null.
			String dataString = "mobile=" + values.get("MobileNo")
					+ "&transunion=" + application.applicationID;
			int customResult = ssStub.setCustomDataCapture(cardImageId,
					initParameters.get("serverSideImageInformationKey"),
					dataString);

			boolean logXML = "True".equals(initParameters.get("logXML")); 
			if(logXML){
				System.out.println("ServerSide dataString: " + dataString);
				System.out.println("ServerSide result for setTransactionApprovalState: "
						+ result);
				System.out.println("ServerSide result for setEmailAddress: "
						+ emailResult);
				System.out.println("ServerSide result for setCustomDataCapture: "
						+ customResult);
			}

			// If any call throws, the catch below returns an empty string even after earlier calls
			// have run.
			return "setTransactionApprovalState => " + result + ", "
					+ "setEmailAddress => " + emailResult + ", "
					+ "setCustomDataCapture => " + customResult;
		} catch (Exception e) {
			System.out.println("Exception submitting to TransUnion(1)");
			e.printStackTrace(System.out);
			return "";
		}
	}

	/**
	 * Returns whether the service reported Success; exceptions are caught, stored as text in
	 * errorMessage, and give false.
	 */
	protected boolean submitApplication(ApplicationBean application,
			PrintWriter out) throws ServletException, IOException {
		try {
			Map<String, String> initParameters = getInitParameters();

			// arn is created anew for each submission and acs is derived from it with the
			// arnHashSeed init parameter; both go into the confirmation link.
			String arnHashSeed = initParameters.get("arnHashSeed");
			String arn = Util.createARN();
			String acs = Util.getACS(arn, arnHashSeed);
			Map<String, String> values = application.getValues();
			boolean hasAIP = application.hasAIP();
			// AIP applications use email_template.txt with a confirmation link and the SMS
			// template; others use email_template_completed.txt and send an empty SMS template.
			String templateFile = hasAIP ? "email_template.txt"
					: "email_template_completed.txt";
			
			InputStream stream = getServletContext().getResourceAsStream("/WEB-INF/"+templateFile);
			String emailTemplate = Util.getString(stream);
			String smsTemplate = "";
			
			if(hasAIP){
				// {ApplicationId} and {VerificationCode} stay as placeholders in the link; a
				// missing Aid becomes empty while other missing values appear as null.
				String confirmationLink = initParameters.get("siteURL")
						+ "confirm.html?" + "AppId={ApplicationId}" + "&arn="
						+ arn + "&acs=" + acs + "&uid=" + values.get("Uid")
						+ "&product=" + values.get("Product") + "&aid="
						+ (values.get("Aid") == null ? "" : values.get("Aid"))
						+ "&cardid=" + values.get("CardImageId")
						+ "&rewardids=" + values.get("RewardIds") + "&mobile="
						+ values.get("MobileNo") + "&email="
						+ values.get("Email") + "&VerificationCd={VerificationCode}";

				emailTemplate = emailTemplate.replace("{ConfirmationLink}",
						confirmationLink);

				InputStream smsTemplateStream = getServletContext().getResourceAsStream("/WEB-INF/sms_template.txt");
				smsTemplate = Util.getString(smsTemplateStream);

				application.confirmationLink = confirmationLink;
			}
			
			// fill in the personnal information
			emailTemplate = emailTemplate.replace("{Title}",
					values.get("Title"));
			// String.replace throws NullPointerException on a null value, so a missing Title,
			// FirstName, LastName or MiddleName ends in the catch below with false.
			emailTemplate = emailTemplate.replace("{FirstName}",
					values.get("FirstName"));
			emailTemplate = emailTemplate.replace("{LastName}",
					values.get("LastName"));
			emailTemplate = emailTemplate.replace("{MiddleName}",
					values.get("MiddleName"));

			// The bean keeps this filled email; handleResponse later substitutes {ApplicationId}
			// into this copy only, not into the text already sent.
			application.constructedEmail = emailTemplate;

			// submit request
			NgenXMLRequest xmlRequest = (new NgenXMLBuilder(initParameters))
					.buildMandatoryRequest(application, emailTemplate, smsTemplate);
			Document xmlResponse = submitXML(xmlRequest);

			return handleResponse(xmlResponse, application);
		} catch (Exception e) {
			System.out.println("Exception submitting to TransUnion(1)");
			e.printStackTrace(System.out);
			application.errorMessage = e.toString();
			return false;
		}
	}

	/**
	 * Reads Status and ApplicationId from the reply into the bean and returns true only for a
	 * Status of exactly Success; a null reply or any exception gives false without setting
	 * errorMessage.
	 */
	protected boolean handleResponse(Document xmlResponse,
			ApplicationBean application) throws ServletException, IOException {
		try {
			boolean logXML = "True".equals(initParameters.get("logXML"));
			if(logXML){
				System.out.println("start handleReponse...");
			}

			if (xmlResponse == null) {
				return false;
			}

			String status = XMLHelper.findDocumentChildValue(xmlResponse,
					"Status");
			boolean success = "Success".equals(status);

			// The id is stored even on failure so the error JSON in doGet can report it.
			application.applicationID = XMLHelper.findSingleValue(xmlResponse,
					"DCResponse/ResponseInfo/ApplicationId");

			if (success) {
				if (application.constructedEmail != null
						&& application.applicationID != null) {
					application.constructedEmail = application.constructedEmail
							.replace("{ApplicationId}",
									application.applicationID);
				}
			} else {
				// doGet passes this message through Util.quote in its error reply.
				application.errorMessage = XMLHelper.findSingleValue(
						xmlResponse, "DCResponse/ErrorInfo/Message");
			}

			if(logXML){
				System.out.println("Response hanled!");
			}

			System.gc();

			return success;
		} catch (Exception e) {
			System.out.println("Exception submitting to TransUnion(1)");
			e.printStackTrace(System.out);
			return false;
		}
	}
}
