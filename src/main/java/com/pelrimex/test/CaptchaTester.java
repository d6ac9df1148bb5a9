/*
 * Prints one value from Util.createCaptcha to standard output when run.
 */
package com.pelrimex.test;

import com.pelrimex.util.Util;

public class CaptchaTester {
	
	public static void main(String arg[]){
		System.out.println(Util.createCaptcha());
	}

}
