/*
 * Probes the edges of FormValidators: real calendar dates including leap days, the pincode range
 * and the income floor.
 */
package com.pelrimex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormValidatorsTest {

	@Test
	public void dateKnowsMonthLengthsAndLeapYears() {
		assertTrue(FormValidators.date("29/2/2024"));
		assertFalse(FormValidators.date("29/2/2023"));
		assertFalse(FormValidators.date("31/4/2020"));
		assertFalse(FormValidators.date("0/1/2020"));
		assertFalse(FormValidators.date("1/13/2020"));
		assertFalse(FormValidators.date("1/1"));
		assertFalse(FormValidators.date("a/1/2020"));
		assertFalse(FormValidators.date(null));
	}

	@Test
	public void pincodeStaysWithinItsBounds() {
		// 999 and 999999 are the accepted ends; 998 and 1000000 fall just outside.
		assertTrue(FormValidators.pincode("999"));
		assertTrue(FormValidators.pincode("999999"));
		assertFalse(FormValidators.pincode("998"));
		assertFalse(FormValidators.pincode("1000000"));
		assertFalse(FormValidators.pincode("40000A"));
	}

	@Test
	public void incomeIgnoresSpacesAndHasAFloor() {
		// Spaces are dropped, so "3 30 000" reads as 330000, the lowest accepted since 329999 is
		// refused.
		assertTrue(FormValidators.income("3 30 000"));
		assertFalse(FormValidators.income("329999"));
		assertFalse(FormValidators.income("many"));
	}
}
