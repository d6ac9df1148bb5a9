package com.pelrimex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrimex.WebApp;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ApplicationBeanTest {

	private static ApplicationBean application(String... changes) {
		Map<String,String> form = WebApp.form();
		for (int i = 0; i < changes.length; i += 2) {
			form.put(changes[i], changes[i + 1]);
		}
		return new ApplicationBean(WebApp.parameters(form));
	}

	private static Map<String,String> errors(String... pairs) {
		Map<String,String> errors = new HashMap<String,String>();
		for (int i = 0; i < pairs.length; i += 2) {
			errors.put(pairs[i], pairs[i + 1]);
		}
		return errors;
	}

	@Test
	public void aWholeFormPassesWithAnAIP() {
		ApplicationBean application = application("LastName", "  Smith ");
		assertEquals(errors(), application.validate());
		assertEquals("Smith", application.getValues().get("LastName"));
		assertTrue(application.isValidAIP());
		assertTrue(application.hasAIP());
	}

	@Test
	public void requiredFieldsAndNTBFieldsForAnNTBApplicant() {
		assertEquals(errors("Title", "Required", "Gender", "Required", "PanNo", "Required"),
				application("Title", "", "Gender", "-1", "PanNo", "").validate());
		assertEquals(errors(), application("Applicant", "ETB", "PanNo", "").validate());
	}

	@Test
	public void namesEmailMobileAndDateOfBirth() {
		assertEquals(errors("FirstName", "No Special Chars", "LastName", "No Special Chars", "Email", "Invalid Email",
				"MobileNo", "NaN", "DateOfBirth", "Invalid Date"),
				application("FirstName", "J0hn", "LastName", "", "Email", "john@", "MobileNo", "98765 43210",
						"DateOfBirth", "29/2/1981").validate());
	}

	@Test
	public void addressPhoneAndIncomeAreCheckedForNTBOnly() {
		String[] changes = {"AddressLine1", "12 <Main>", "OfficeAddressLine1", "Park;", "OfficePhone", "22-44",
				"GrossAnnualIncome", "6 00 000", "ResidencePhoneNumber", "", "STDCode", ""};
		assertEquals(errors("AddressLine1", "Invalid Address", "OfficeAddressLine1", "Invalid Address",
				"OfficePhone", "NaN", "GrossAnnualIncome", "NaN", "ResidencePhoneNumber", "Invalid ResidencePhoneNumber",
				"STDCode", "Invalid STDCode"), application(changes).validate());
		ApplicationBean etb = application(changes);
		etb.getValues().put("Applicant", "ETB");
		assertEquals(errors(), etb.validate());
		assertEquals(errors("NameWritenOnCard", "Invalid NameWritenOnCard"), application("NameWritenOnCard", "").validate());
	}

	@Test
	public void anAIPNeedsNTBExactlyTrueAPincodeAndIncome() {
		assertFalse(application("isValidAIP", "true").isValidAIP());
		assertFalse(application("Applicant", "ETB").isValidAIP());
		assertFalse(application("Pincode", "99").isValidAIP());
		assertFalse(application("GrossAnnualIncome", "300000").isValidAIP());
		assertTrue(application("Product", "suite").hasAIP());
		assertFalse(application("Product", "savings").hasAIP());
		assertFalse(application("isValidAIP", "False").hasAIP());
	}
}
