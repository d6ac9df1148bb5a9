/*
 * Stateless static checks for form field strings; each returns false for null and otherwise
 * decides by regex match, integer parsing or a calendar month-length lookup.
 */
package com.pelrimex.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FormValidators {

	public static boolean email(String email) {
		if (email == null)
			return false;
		return email.matches("^([A-Za-z0-9_\\-\\.])+@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,4})$");
	}

	public static boolean address(String address) {
		if (address == null)
			return false;
		return address.matches("^[A-Za-z0-9_\\-\\.,#\\/ ]+$");
	}

	public static boolean pincode(String pincode) {
		if (pincode == null)
			return false;
		try {
			int pin = Integer.parseInt(pincode);
			// Range is 999 to 999999 inclusive, so "0999" parses to 999 and passes while "998"
			// fails.
			return pin >= 999 && pin <= 999999;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	public static boolean income(String income) {
		if (income == null)
			return false;
		try {
			// Spaces are removed first, so "330 000" becomes 330000 and passes; any other
			// separator makes parseInt throw, giving false.
			income = income.replaceAll("[ ]", "");
			int in = Integer.parseInt(income);
			return in >= 330000;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	public static boolean noSpecialChars(String str) {
		if (str == null)
			return false;
		return str.matches("^[a-zA-Z ]+$");
	}

	public static boolean date(String date) {
		if (date == null)
			return false;
		String dates[] = date.split("/");
		if (dates.length != 3)
			return false;
		int day = 0, month = 0, year = 0;
		try {
			day = Integer.parseInt(dates[0]);
			month = Integer.parseInt(dates[1]);
			year = Integer.parseInt(dates[2]);
		} catch (NumberFormatException nfe) {
			return false;
		}
		if (month < 1 || month > 12)
			return false;
		// Input months are 1-based but GregorianCalendar months are 0-based; taking the month's
		// actual maximum for that year lets day 29 of month 2 pass only in leap years.
		GregorianCalendar calendar = new GregorianCalendar(year, month - 1, 1);
		int daysMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (day < 1 || day > daysMonth)
			return false;
		return true;
	}
	
	public static boolean isNaN(String line) {
		if(line == null)
			return false;
		return !line.matches("^[0-9]+$");
	}

}
