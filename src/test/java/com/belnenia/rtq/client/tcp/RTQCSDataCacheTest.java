/*
 * Checks that RTQCSDataCache merges responses with the same table and keys into one record. It
 * also checks that records can be found both through a response carrying those keys and through a
 * request string.
 */
package com.belnenia.rtq.client.tcp;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class RTQCSDataCacheTest {

	private RTQCSResponse response(String key1, String body) {
		RTQCSResponse response = new RTQCSResponse();
		response.setHeaderField(RTQCSResponse.TABLE, Integer.valueOf(100));
		response.setHeaderField(RTQCSResponse.KEY1, key1);
		response.setHeaderField(RTQCSResponse.KEY2, "XHKG");
		response.setHeaderField(RTQCSResponse.KEY3, "");
		response.setResponse(body);
		return response;
	}

	@Test
	public void responsesMergeAndAreFoundByResponseAndRequest() {
		RTQCSDataCache cache = new RTQCSDataCache();
		cache.cache(response("00005", "3\u001f62.50\u001e71\u001fHSBC\u001e"));
		cache.cache(response("00005", "3\u001f63.00\u001e"));
		cache.cache(response("00700", "3\u001f385.20\u001e"));

		// The second 00005 write replaces field 3 with 63.00 and keeps field 71, which leaves one
		// merged record. The body of the lookup response is empty.
		List byResponse = (List) cache.getCache(response("00005", ""));
		assertEquals(1, byResponse.size());
		RTQResponse merged = (RTQResponse) byResponse.get(0);
		assertEquals("63.00", merged.getResponseValue("3"));
		assertEquals("HSBC", merged.getResponseValue("71"));

		// A request that names only KEY1 matches the 00005 record. A request with a different
		// KEY2, XSHG, matches nothing.
		List byOneKey = (List) cache.getCache("100:00005;");
		assertEquals(1, byOneKey.size());
		assertEquals("00005", ((RTQResponse) byOneKey.get(0)).getHeaderField(RTQCSResponse.KEY1));

		List byTwoKeys = (List) cache.getCache("100:00005@XHKG;");
		assertEquals(1, byTwoKeys.size());
		assertEquals("63.00", ((RTQResponse) byTwoKeys.get(0)).getResponseValue("3"));
		assertEquals(0, ((List) cache.getCache("100:00005@XSHG;")).size());
	}
}
