/*
 * Checks the confirm.html link: with an AppId and an acs made from the arn and the seed
 * arn-hash-seed it shows the process form, while a wrong seed or no AppId gives a 302 to the site
 * root.
 */
package com.pelrimex.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrimex.WebApp;
import com.pelrimex.util.Util;

import java.net.HttpURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class EnterServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		WebApp.stop();
	}

	@Test
	public void aGoodLinkKeepsAppIdAndShowsTheProcessPage() throws Exception {
		String arn = Util.createARN();
		String page = WebApp.get("/confirm.html?AppId=7&arn=" + arn + "&acs=" + Util.getACS(arn, "arn-hash-seed"));
		assertTrue(page, page.contains("<form action=\"process\""));
		// Calling /personalise with no parameters gives a missing-data status.
		assertEquals("{ \"status\": \"missing data\"}", WebApp.get("/personalise").trim());
		// no decision service runs here: its failure is reported, not taken for a wrong code
		assertEquals("exception, check logs", ApplicationJobsTest.field(WebApp.get("/process?VerificationCd=1"), "message"));
	}

	@Test
	public void aWrongAcsOrNoAppIdRedirectsToTheSite() throws Exception {
		String arn = Util.createARN();
		// The first query signs the arn with another seed, the second carries the right acs but no
		// AppId.
		for (String query : new String[] {"AppId=7&arn=" + arn + "&acs=" + Util.getACS(arn, "other"),
				"arn=" + arn + "&acs=" + Util.getACS(arn, "arn-hash-seed")}) {
			HttpURLConnection connection = WebApp.open("/confirm.html?" + query, null);
			assertEquals(302, connection.getResponseCode());
			assertEquals("http://localhost:8080/", connection.getHeaderField("Location"));
		}
	}
}
