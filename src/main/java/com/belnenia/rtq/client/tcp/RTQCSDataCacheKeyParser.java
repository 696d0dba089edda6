/*
 * Turns a request string, an RTQCSRequest or an RTQCSResponse into the String[] of colon-separated
 * paths RTQCSDataCache walks; null or any other type gives null. Requests yield one path per
 * record, and a response yields exactly one four-segment path.
 */
package com.belnenia.rtq.client.tcp;

public class RTQCSDataCacheKeyParser implements RTQDataCacheKeyParser {

	/**
	 * The cache calls this spelling, which just delegates to convertToCacheKey.
	 */
	public Object converToCacheKey(Object userRequest) {
		return convertToCacheKey(userRequest);
	}

	public Object convertToCacheKey(Object userRequest) {
		if (userRequest == null) {
			return null;
		}
		if (userRequest instanceof String) {
			return handleStringUserReqToCacheReq((String) userRequest);
		}
		if (userRequest instanceof RTQCSRequest) {
			return handleRTQCSRequestToCacheRequest((RTQCSRequest) userRequest);
		}
		if (userRequest instanceof RTQCSResponse) {
			return handleRTQCSResponseToCacheRequest((RTQCSResponse) userRequest);
		}

		return null;
	}

	public Object convertToUserRequest(Object cacheKey) {
		return null;
	}

	private String[] handleStringUserReqToCacheReq(String strReq) {
		RTQCSRequest csReq = null;

		// A string that fails request validation is used unchanged as one path, e.g. "T:A:B" has
		// no trailing ';' and is returned as the path "T:A:B".
		if (!(csReq = new RTQCSRequest()).validate(strReq)) {
			return new String[] { strReq };
		}
		csReq.setRequest(strReq);

		return handleRTQCSRequestToCacheRequest(csReq);
	}

	private String[] handleRTQCSRequestToCacheRequest(RTQCSRequest csReq) {
		RTQRequest[] reqArr = csReq.splitRequest();
		String[] cacheRequest = new String[reqArr.length];
		String strReq = null;
		for (int i = 0; i < reqArr.length; i++) {
			strReq = reqArr[i].getRequest();
			// Drops the trailing ';' and makes each key a path segment, e.g. "T:A@B;" becomes "T:A:B".
			cacheRequest[i] = strReq.substring(0, strReq.length() - 1).replace('@', RTQDataCache.PATH_DELIMITOR);
		}

		return cacheRequest;
	}

	private String[] handleRTQCSResponseToCacheRequest(RTQCSResponse csRes) {
		String[] cacheRequest = new String[1];
		String key = null;

		// Every header field must be present, since a missing one fails on toString or trim; KEY1
		// is trimmed only, while a blank KEY2 or KEY3 becomes " ", e.g. TABLE "5", KEY1 " 7 ",
		// KEY2 "", KEY3 "X" gives "5:7: :X".
		cacheRequest[0] = csRes.getHeaderField("TABLE").toString();
		key = (String) csRes.getHeaderField("KEY1");
		cacheRequest[0] = cacheRequest[0] + ':' + key.trim();
		key = (String) csRes.getHeaderField("KEY2");
		cacheRequest[0] = cacheRequest[0] + ':' + ("".equals(key.trim()) ? " " : key.trim());
		key = (String) csRes.getHeaderField("KEY3");
		cacheRequest[0] = cacheRequest[0] + ':' + ("".equals(key.trim()) ? " " : key.trim());
		return cacheRequest;
	}
}
