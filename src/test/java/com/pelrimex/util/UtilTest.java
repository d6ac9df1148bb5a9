package com.pelrimex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelrimex.test.CaptchaTester;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UtilTest {

	@Test
	public void acsIsTheSameForTheSameArnAndSeedOnly() {
		assertEquals(Util.getACS("123", "seed"), Util.getACS("123", "seed"));
		assertNotEquals(Util.getACS("123", "seed"), Util.getACS("124", "seed"));
		assertNotEquals(Util.getACS("123", "seed"), Util.getACS("123", "other"));
		assertNotEquals(Util.getACS("123", "seed"), Util.getACS(null, "seed"));
	}

	@Test
	public void buildJSONEscapesItsStrings() {
		Map<String,String> values = new LinkedHashMap<String,String>();
		values.put("status", "error");
		values.put("Message", "say \"no\"\\\n");
		assertEquals("{\"status\": \"error\", \"Message\": \"say \\\"no\\\"\\\\\\u000a\"}", Util.buildJSON(values));
	}

	@Test
	public void captchaTesterPrintsAFreshIdEachRun() {
		PrintStream original = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			CaptchaTester.main(new String[0]);
			CaptchaTester.main(new String[0]);
		} finally {
			System.setOut(original);
		}
		String[] ids = printed.toString().trim().split("\\s+");
		assertEquals(2, ids.length);
		assertNotEquals(ids[0], ids[1]);
	}
}
