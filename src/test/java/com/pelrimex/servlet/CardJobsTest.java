/*
 * Drives the card-image servlets and the card-image steps of /submit and /process over HTTP,
 * checking each JSON answer and the line the card-image service prints for every value it sets.
 * Both services start once for the class and the card service keeps values per card, so each test
 * uses its own card id; C9 is never started and gives the not-found answers.
 */
package com.pelrimex.servlet;

import static com.pelrimex.servlet.ApplicationJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrimex.WebApp;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The card-image servlets, and the card-image parts of submit and process, against both stand-ins.
 */
public class CardJobsTest {

	private static final String LOOKUP_IS_NULL = "response from imageInformation lookup is null";

	@BeforeClass
	public static void start() throws Exception {
		// The second array matches CardImageService's command line: port 8082, then the card ids
		// it holds, each stamped with the service's start time.
		WebApp.start(new String[] {"stubs/DecisionService.java"},
				new String[] {"stubs/CardImageService.java", "8082", "C1", "C2", "C3", "C4", "C5"});
	}

	@AfterClass
	public static void stop() throws Exception {
		WebApp.stop();
	}

	@Test
	public void serverSideSetsTheApprovalState() throws Exception {
		assertEquals("response: 1", WebApp.get("/serverside?cardId=C1&status=1&comment=fine").trim());
		// Waits for the card service's printout of the call; .* skips the timestamp entry that
		// comes first in the card's values.
		WebApp.awaitPrinted("(SetTransactionApprovalState card C1: .*state=1, comment=fine)");
		assertEquals("status should be 1 or 2", WebApp.get("/serverside?cardId=C1&status=3").trim());
		assertEquals("missing cardId", WebApp.get("/serverside?status=1").trim());
	}

	@Test
	public void imageInformationGivesTheTimeStampAndEmail() throws Exception {
		String answer = WebApp.get("/serversideimageinformation?cardId=C1");
		assertEquals(answer, "success", field(answer, "status"));
		// The card-image service returns an ISO instant; the servlet must render it as eight
		// digits, the time and a +0000 offset.
		assertTrue(answer, field(answer, "imageCheckingEndTimeStamp").matches("\\d{8} \\d\\d:\\d\\d:\\d\\d \\+0000"));
		assertTrue(answer, field(answer, "minutesDifference").matches("\\d+"));
		assertEquals("null", field(answer, "email"));
		assertEquals("response is null", field(WebApp.get("/serversideimageinformation?cardId=C9"), "reason"));
		assertEquals("missing cardId", field(WebApp.get("/serversideimageinformation"), "reason"));
	}

	@Test
	public void cardFixSetsTheStateAndMobile() throws Exception {
		assertEquals("success", field(WebApp.get("/cardfix?cardId=C2&mobile=9111111111&AppId=5"), "status"));
		WebApp.awaitPrinted("(SetCustomDataCapture card C2: .*state=1.*customDataCapture=mobile=9111111111)");
		assertEquals(LOOKUP_IS_NULL, field(WebApp.get("/cardfix?cardId=C9&mobile=9111111111"), "reason"));
	}

	@Test
	public void cardResubmissionSetsTheStateEmailAndMobile() throws Exception {
		String answer = WebApp.get("/cardresubmission?cardId=C3&email=c3@example.com&mobile=9222222222");
		// Each call made for the card is listed with the number the card-image service returned; 1
		// means the card was known and the key matched.
		assertEquals("setTransactionApprovalState => 1, setEmailAddress => 1", field(answer, "serverSide"));
		WebApp.awaitPrinted("(SetCustomDataCapture card C3: .*state=1.*emailAddress=c3@example.com, customDataCapture=mobile=9222222222)");
		assertEquals(LOOKUP_IS_NULL, field(WebApp.get("/cardresubmission?cardId=C9&email=a@b.in&mobile=1"), "reason"));
	}

	@Test
	public void submitUpdatesTheCardOfAnApplicantWithoutAIP() throws Exception {
		// Only Applicant and CardImageId are set here, so the e-mail and mobile expected below
		// come from WebApp.form().
		Map<String,String> form = WebApp.form();
		form.put("Applicant", "ETB");
		form.put("CardImageId", "C4");
		String answer = WebApp.request("/submit", form);
		assertEquals("0", field(answer, "hasAIP"));
		assertEquals("setTransactionApprovalState => 1, setEmailAddress => 1, setCustomDataCapture => 1", field(answer, "serverSide"));
		WebApp.awaitPrinted("(SetCustomDataCapture card C4: .*emailAddress=john@example.com, customDataCapture=mobile=9876543210&transunion="
				+ field(answer, "applicationID") + ")");
	}

	@Test
	public void processUpdatesTheCardOfAnApprovedApplication() throws Exception {
		String link = ApplicationJobsTest.submitAndEnter(WebApp.form());
		Map<String,String> confirmation = new HashMap<String,String>();
		// Keeps what follows the last VerificationCd= in the link, so ...&VerificationCd=042137
		// gives 042137; the code must be the link's last parameter.
		confirmation.put("VerificationCd", link.replaceAll(".*VerificationCd=", ""));
		confirmation.put("cardid", "C5");
		confirmation.put("email", "c5@example.com");
		confirmation.put("mobile", "9333333333");
		String answer = WebApp.request("/process", confirmation);
		assertEquals(answer, "Approved", field(answer, "decision"));
		assertEquals("setTransactionApprovalState => 1, setEmailAddress => 1, setCustomDataCapture => 1", field(answer, "serverSide"));
		WebApp.awaitPrinted("(SetCustomDataCapture card C5: .*emailAddress=c5@example.com, customDataCapture=mobile=9333333333&transunion="
				+ ApplicationJobsTest.id(link) + ")");
	}
}
