package com.pelrimex.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrimex.WebApp;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Submit, the confirmation link, personalise, process, lookup and SMS resend, against the decision service's stand-in.
 */
public class ApplicationJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start(new String[] {"stubs/DecisionService.java"});
	}

	@AfterClass
	public static void stop() throws Exception {
		WebApp.stop();
	}

	static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return matcher.find() ? matcher.group(1) : null;
	}

	/** Submits the form, then opens the confirmation link of the email that the stand-in prints; gives that link. */
	static String submitAndEnter(Map<String,String> form) throws Exception {
		String id = field(WebApp.request("/submit", form), "applicationID");
		String link = WebApp.awaitPrinted("(http://\\S*/confirm\\.html\\?AppId=" + id + "&\\S*)");
		String page = WebApp.get(link.substring(link.indexOf("/confirm.html")));
		assertTrue(page, page.contains("<form action=\"process\""));
		return link;
	}

	static String id(String link) {
		return link.replaceAll(".*AppId=(\\d+).*", "$1");
	}

	static String process(String link) throws Exception {
		return WebApp.get("/process?VerificationCd=" + link.replaceAll(".*VerificationCd=", ""));
	}

	@Test
	public void submitCreatesAnApplicationAndSendsTheCode() throws Exception {
		String answer = WebApp.request("/submit", WebApp.form());
		assertEquals(answer, "success", field(answer, "status"));
		assertEquals("1", field(answer, "hasAIP"));
		assertTrue(answer, field(answer, "confirmationLink").startsWith("http://localhost:8080/confirm.html?AppId={ApplicationId}&arn="));
		WebApp.awaitPrinted("(SMS for application " + field(answer, "applicationID") + " to 9876543210: .* \\d{6})");

		Map<String,String> form = WebApp.form();
		form.put("Applicant", "ETB");
		assertEquals("no link of another applicant", "null", field(WebApp.request("/submit", form), "confirmationLink"));
		form.put("FormSubmissionID", "1");
		assertEquals("invalid form submission", field(WebApp.request("/submit", form), "message"));

		form = WebApp.form();
		form.put("FirstName", "");
		answer = WebApp.request("/submit", form);
		assertTrue(answer, answer.startsWith("{ \"status\": \"failed validation\", \"errors\": [ {\"FirstName\": "));
	}

	@Test
	public void theConfirmationLinkOpensASessionToPersonalise() throws Exception {
		submitAndEnter(WebApp.form());
		assertEquals("{ \"status\": \"success\"}", WebApp.get("/personalise?RewardIds=R1,R2&CardImageId=C1").trim());
		assertEquals("{ \"status\": \"missing data\"}", WebApp.get("/personalise?RewardIds=null").trim());
		WebApp.newSession();
		assertEquals("{ \"status\": \"missing appId\"}", WebApp.get("/personalise?RewardIds=R1").trim());
	}

	@Test
	public void processConfirmsTheCodeAndDecidesOnTheIncome() throws Exception {
		String link = submitAndEnter(WebApp.form());
		String answer = WebApp.get("/process?VerificationCd=x");
		assertEquals(answer, "failed on Confirmation Request", field(answer, "reason"));
		assertEquals("wrong verification code for application " + id(link), field(answer, "Message"));
		assertEquals("Approved", field(process(link), "decision"));

		Map<String,String> form = WebApp.form();
		form.put("GrossAnnualIncome", "499999");
		assertEquals("Declined", field(process(submitAndEnter(form)), "decision"));
	}

	@Test
	public void lookupShowsTheRequestTheResponseAndTheDecision() throws Exception {
		Map<String,String> form = WebApp.form();
		form.put("CorpCode", "X1");
		String link = submitAndEnter(form);
		process(link);
		String answer = WebApp.get("/lookup?AppId=" + id(link));
		assertTrue(answer, answer.contains("<ApplicationId>" + id(link) + "</ApplicationId>") && answer.contains("<DCResponse>"));
		assertTrue(answer, answer.contains("<Password>*****</Password>") && answer.contains("<Field key=\"AppSource\">EB-X1</Field>"));
		assertEquals("Approved", field(answer, "decision"));
		assertTrue(WebApp.get("/lookup?AppId=1").endsWith("{ \"status\": \"error\"}\n"));
	}

	@Test
	public void smsResendSendsTheCodeToTheNewNumber() throws Exception {
		String id = id(submitAndEnter(WebApp.form()));
		assertEquals("{\"status\": \"success\"}", WebApp.get("/smsresend?aid=" + id + "&UpdatedMobileNum=9000000001").trim());
		WebApp.awaitPrinted("(SMS for application " + id + " to 9000000001: .* \\d{6})");
		assertEquals("error", field(WebApp.get("/smsresend?aid=1&UpdatedMobileNum=9000000001"), "status"));
	}
}
