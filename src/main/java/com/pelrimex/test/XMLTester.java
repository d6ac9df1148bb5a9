/*
 * Holds one no-argument instance method, test, whose body is empty.
 */
package com.pelrimex.test;

public class XMLTester {
	
	public void test () {
	}

}
