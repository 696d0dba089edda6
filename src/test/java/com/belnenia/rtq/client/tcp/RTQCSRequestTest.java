/*
 * Checks the request-string grammar of RTQCSRequest. Each entry is a table, an optional colon and
 * comma-separated keys with @-joined sub-keys, closed by a semicolon. The tests cover how add,
 * remove, split, consolidate and contains treat that grammar.
 */
package com.belnenia.rtq.client.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RTQCSRequestTest {

	@Test
	public void validate() {
		RTQCSRequest request = new RTQCSRequest();
		assertTrue(request.validate("100:00005@XHKG,00700;200;"));
		// Each malformed case breaks one rule: null input, no closing semicolon, an empty key
		// list, a comma with no colon, an empty key after or between commas, a second colon, a
		// space in the table, and an empty table entry.
		String[] malformed = { null, "100:00005", "100:;", "100,A;", "100:A,;", "100:A,,B;", "100:A:B;", "1 0;", "100;;200;" };
		for (int i = 0; i < malformed.length; i++) {
			assertFalse(malformed[i], request.validate(malformed[i]));
		}
	}

	@Test
	public void addRemoveAndGetRequest() {
		RTQCSRequest request = new RTQCSRequest();
		request.addRequest("100:00700@XHKG;");
		request.addRequest("100:00005@XHKG;");
		// The malformed string is ignored. Keys of the same table merge into one entry in sorted
		// order, so 00005 comes before 00700 even though it was added second.
		request.addRequest("100:bad");
		assertEquals("100:00005@XHKG,00700@XHKG;", request.getRequest());

		// Removing 100:00005; without XHKG leaves 00005@XHKG in place, so removal needs the full
		// key. ALL later removes every key of table 100.
		request.removeRequest("100:00005;");
		request.removeRequest("100:00700@XHKG;");
		assertEquals("100:00005@XHKG;", request.getRequest());

		request.addRequest("200;");
		request.removeRequest("100:ALL;");
		assertEquals("200;", request.getRequest());
	}

	@Test
	public void splitAndConsolidate() {
		RTQCSRequest request = new RTQCSRequest();
		request.setRequest("100:00700,00005@XHKG;");
		// Splitting gives one request per key, in sorted order. A sub-key stays only on the key
		// that carried it: @XHKG belongs to 00005 alone.
		RTQRequest[] parts = request.splitRequest();
		assertEquals(2, parts.length);
		assertEquals("100:00005@XHKG;", parts[0].getRequest());
		assertEquals("100:00700;", parts[1].getRequest());

		// Consolidating strings drops the malformed entry and sorts the keys. Consolidating the
		// split parts rebuilds the sorted original.
		assertEquals("100:00005,00700;", request.consolidateRequest(new String[] { "100:00700;", "bad", "100:00005;" }));
		assertEquals("100:00005@XHKG,00700;", request.consolidateRequest(parts).getRequest());
	}

	@Test
	public void contains() {
		RTQCSRequest request = new RTQCSRequest();
		request.setRequest("100:00005@HK;200;300:ALL;400:A@B@C;");

		// HK in the request matches XHKG, and both a bare table 200 and ALL match any key.
		// Three-level keys must match at every level.
		assertTrue(request.contains("100", "00005", "XHKG", ""));
		assertFalse(request.contains("100", "00005", "XSHG", ""));
		assertFalse(request.contains("100", "00700", "XHKG", ""));
		assertTrue(request.contains("200", "HSI", "", ""));
		assertTrue(request.contains("300", "ANY", "", ""));
		assertTrue(request.contains("400", "A", "B", "C"));
		assertFalse(request.contains("400", "A", "B", "D"));
		assertFalse(request.contains("500", "00005", "XHKG", ""));
	}
}
