/*
 * Models a subscription string such as "1:A@B,C;2;" as a map from table id to a sorted set of key
 * arrays, plus a small header map. Strings are checked by validate, parsed into the map by the
 * private addRequest and rendered back by getRequest; splitRequest yields one single-record
 * request per key array, which the cache key parser turns into paths. A table mapped to an empty
 * set stands for the whole table. The add, remove and contains methods merge, subtract and test
 * subscriptions against that map.
 */
package com.belnenia.rtq.client.tcp;

import com.htisec.rtq.common.util.RTQKeyComparator;
import com.htisec.rtq.common.util.RTQStockUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTQCSRequest implements RTQRequest {

	public static final String	COMMAND_TYPE	= "COMMAND_TYPE";
	public static final String	SOURCE_TYPE		= "SOURCE_TYPE";
	public static final String	USER_TYPE		= "USER_TYPE";
	public static final String	USERNAME		= "USERNAME";
	public static final String	PASSWORD		= "PASSWORD";
	public static final String	ACTION			= "ACTION";
	public static final String	TIME			= "TIME";
	private static Logger logger = LoggerFactory.getLogger(RTQCSRequest.class);
	
	/**
	 * Table id to TreeSet of String[] ordered by RTQKeyComparator, so arrays the comparator calls
	 * equal collapse into one; an empty set means the whole table.
	 */
	private Map					requestMap		= new ConcurrentHashMap();
	private Map					header			= new HashMap(4);

	public void setHeaderField(Object key, Object value) {
		header.put(key, value);
	}

	public Object getHeaderField(Object key) {
		return header.get(key);
	}

	/**
	 * Renders "table:k1@k2,k1;" for each table and just "table;" for a table-wide entry; table
	 * order follows map iteration, which ConcurrentHashMap leaves unspecified.
	 */
	public String getRequest() {
		Set<String> tableIds = requestMap.keySet();
		StringBuilder sb = new StringBuilder();
		for (String tableId: tableIds) {
			Set list = (Set) requestMap.get(tableId);
			sb.append(tableId);
			if (!list.isEmpty()) {
				sb.append(':');
			}
			int itemIndex = 0;
			for (Object items: list) {
				if (itemIndex > 0) {
					sb.append(',');
				}
				String[] keys = (String[]) items;
				int keyIndex = 0;
				for (String key: keys) {
					if (keyIndex > 0) {
						sb.append('@');
					}
					sb.append(key);
					keyIndex++;
				}
				itemIndex++;
			}
			sb.append(';');
		}
		return sb.toString();
	}

	/**
	 * Invalid input leaves the current content untouched; valid input replaces all of it.
	 */
	public void setRequest(String request) {
		if (!validate(request)) {
			return;
		}
		requestMap.clear();
		addRequest(request, false);
	}

	/**
	 * The request must end with ';' and each segment must be non-empty, free of spaces and hold at
	 * most one ':', not at its end; commas need a ':' before them and no empty item, e.g.
	 * "1:A,B;2;" passes while "1:A,,B;" and "1:A;;2;" fail.
	 */
	public boolean validate(String request) {
		if ((request == null) || (request.lastIndexOf(';')) < (request.length() - 1)) {
			return false;
		}
		String[] requestArr = request.split(";");

		for (int i = 0; i < requestArr.length; i++) {
			if (requestArr[i].length() == 0) {
				return false;
			}
			else if (requestArr[i].indexOf(' ') >= 0) {
				return false;
			}
			else if (requestArr[i].indexOf(':') != requestArr[i].lastIndexOf(':')) {
				return false;
			}
			else if (requestArr[i].indexOf(':') == requestArr[i].length() - 1) {
				return false;
			}
			else if (requestArr[i].indexOf(',') >= 0 && requestArr[i].indexOf(':') < 0) {
				return false;
			}
			else if (requestArr[i].indexOf(",,") >= 0) {
				return false;
			}
			else if (requestArr[i].indexOf(":,") >= 0) {
				return false;
			}
			else if (requestArr[i].indexOf(",:") >= 0) {
				return false;
			}
			else if (requestArr[i].lastIndexOf(',') == requestArr[i].length() - 1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Yields one request per key array, e.g. table "1" holding A@B and C gives "1:A@B;" and
	 * "1:C;"; a table-wide entry yields no request.
	 */
	public RTQRequest[] splitRequest() {
		List<RTQCSRequest> requests = new ArrayList<RTQCSRequest>();
		Set<String> tableIds = requestMap.keySet();
		for (String tableId: tableIds) {
			Set list = (Set) requestMap.get(tableId);
			for (Object items: list) {
				String[] keys = (String[]) items;
				StringBuilder sb = new StringBuilder();
				sb.append(tableId);
				int index = 0;
				for (String key: keys) {
					if (index > 0) {
						sb.append('@');
					}
					else {
						sb.append(':');
					}
					sb.append(key);
					index++;
				}
				sb.append(';');
				RTQCSRequest req = new RTQCSRequest();
				req.setRequest(sb.toString());
				requests.add(req);
			}
		}
		return requests.toArray(new RTQRequest[0]);
	}

	/**
	 * Merges each string into a fresh request through the validating addRequest, so invalid
	 * strings are skipped, then renders the same format getRequest produces; a null array gives
	 * null.
	 */
	public String consolidateRequest(String[] requestArray) {
		if (requestArray == null) {
			return null;
		}

		RTQCSRequest rtqReq = null;
		Iterator keys = null;
		StringBuffer consolidatedResult = new StringBuffer(128);
		Set chainedRecords = null;
		String[] reqKeys = null;
		String tableId = null;

		rtqReq = new RTQCSRequest();
		for (int i = 0; i < requestArray.length; i++) {
			rtqReq.addRequest(requestArray[i]);
		}

		for (keys = rtqReq.requestMap.keySet().iterator(); keys.hasNext();) {
			tableId = (String) keys.next();
			chainedRecords = (Set) rtqReq.requestMap.get(tableId);
			consolidatedResult.append(tableId);
			if (!chainedRecords.isEmpty()) {
				consolidatedResult.append(':');
				int recordIndex = 0;
				for (Iterator it = chainedRecords.iterator(); it.hasNext();) {
					reqKeys = (String[]) it.next();
					if (recordIndex > 0) {
						consolidatedResult.append(',');
					}
					consolidatedResult.append(reqKeys[0]);
					for (int i = 1; i < reqKeys.length; i++) {
						consolidatedResult.append('@').append(reqKeys[i]);
					}
					recordIndex++;
				}
			}
			consolidatedResult.append(';');
		}
		return consolidatedResult.toString();
	}

	public RTQRequest consolidateRequest(RTQRequest[] reqArray) {
		RTQRequest rtqReq = new RTQCSRequest();
		for (int i = 0; i < reqArray.length; i++) {
			rtqReq.addRequest(reqArray[i]);
		}
		return rtqReq;
	}

	public void addRequest(String request) {
		if (!validate(request)) {
			return;
		}
		addRequest(request, true);
	}

	/**
	 * Merge rules per table: an unknown table copies the incoming set, a table-wide entry stays
	 * table-wide, an incoming table-wide entry widens an existing one by clearing it, and
	 * otherwise the sets are united.
	 */
	public void addRequest(RTQRequest request) {
		if (!(request instanceof RTQCSRequest)) {
			return;
		}
		RTQCSRequest castedRequest = (RTQCSRequest) request;
		if (castedRequest.requestMap == null || castedRequest.requestMap.size() == 0) return;
		Set tableIds = castedRequest.requestMap.keySet();
		for (Iterator it = tableIds.iterator(); it.hasNext();) {
			String tableId = (String) it.next();
			Set reqs = (Set) requestMap.get(tableId);
			if (reqs == null) {
				requestMap.put(tableId, new TreeSet(new RTQKeyComparator()));
				((Set) requestMap.get(tableId)).addAll((Set) castedRequest.requestMap.get(tableId));
			}
			else if (!reqs.isEmpty()) {
				Set addReqs = (Set) castedRequest.requestMap.get(tableId);
				if (addReqs.isEmpty()) {
					reqs.clear();
				}
				else {
					reqs.addAll(addReqs);
				}
			}
		}
	}

	/**
	 * The string is parsed with setRequest, so an invalid one produces an empty request and
	 * removes nothing.
	 */
	public void removeRequest(String request) {
		RTQRequest rtqReq = new RTQCSRequest();
		rtqReq.setRequest(request);
		removeRequest(rtqReq);
	}

	public void removeRequest(RTQRequest request) {
		if (!(request instanceof RTQCSRequest)) {
			return;
		}

		Map reqMap = ((RTQCSRequest) request).requestMap;

		Iterator iterKey = reqMap.keySet().iterator();
		while (iterKey.hasNext()) {
			Set removeList = new HashSet();
			String tableId = (String) iterKey.next();
			Set delReqs = (Set) reqMap.get(tableId);
			Set orgReqs = (Set) requestMap.get(tableId);
			boolean removeAllRequetByTable = false;
			String[] orgkeys = null;
			String[] keys = null;

			if (orgReqs == null)
				continue;
			for (Iterator delIt = delReqs.iterator(); delIt.hasNext();) {
				keys = (String[]) delIt.next();
				// A record whose first key is "" or "ALL" drops the whole table from this request.
				if ("".equals(keys[0]) || "ALL".equals(keys[0])) {
					removeAllRequetByTable = true;
					break;
				}
				for (Iterator orgIt = orgReqs.iterator(); orgIt.hasNext();) {
					orgkeys = (String[]) orgIt.next();
					// Matches are collected and removed after the loop so orgReqs is not changed
					// while being iterated.
					if (RTQKeyComparator.compare(orgkeys, keys) == 0) {
						removeList.add(orgkeys);
					}
				}
			}
			if (removeAllRequetByTable) {
				requestMap.remove(tableId);
			}
			else {
				orgReqs.removeAll(removeList);
				// An existing table-wide entry has an empty set, so any removal naming that table
				// removes it entirely.
				if (orgReqs.size() == 0)
					requestMap.remove(tableId);
				else {
					requestMap.put(tableId, orgReqs);
				}
			}
		}
	}

	public String toString() {
		Iterator keyIter = header.keySet().iterator();
		StringBuffer valueBuff = new StringBuffer(128);
		Object key = null;

		while (keyIter.hasNext()) {
			valueBuff.append(key = keyIter.next()).append('=').append(header.get(key)).append(", ");
		}
		valueBuff.append("Request=").append(getRequest());
		return valueBuff.toString();
	}

	/**
	 * A segment without ':' makes its table table-wide, clearing earlier keys; other segments add
	 * one '@'-split array per comma item, so order matters: "1;1:A;" ends with {[A]} but "1:A;1;"
	 * ends table-wide.
	 */
	private void addRequest(String request, boolean needToRefreshRequest) {
		if (!validate(request)) {
			return;
		}

		String[] tableReq = request.split(";");

		String[] recordReq = null;
		String[] keys = null;
		String tableCode = null;
		String recordChain = null;
		int colonIndex = 0;
		for (int i = 0; i < tableReq.length; i++) {
			if ((colonIndex = tableReq[i].indexOf(':')) == -1) {
				tableCode = tableReq[i];
				if (requestMap.get(tableCode) == null) {
					requestMap.put(tableCode, new TreeSet(new RTQKeyComparator()));
				}
				else {
					((Set) requestMap.get(tableCode)).clear();
					System.out.println("Cleared: " + tableCode);
				}
				continue;
			}
			tableCode = tableReq[i].substring(0, colonIndex);
			recordChain = tableReq[i].substring(colonIndex + 1);
			recordReq = recordChain.split(",");

			for (int j = 0; j < recordReq.length; j++) {
				keys = recordReq[j].split("@");
				if (requestMap.get(tableCode) == null) {
					requestMap.put(tableCode, new TreeSet(new RTQKeyComparator()));
				}
				((Set) requestMap.get(tableCode)).add(keys);
			}
		}
	}

	/**
	 * Absent table gives false and a table-wide entry gives true; otherwise a record matches when
	 * its first key equals key1 or is "ALL" and each later key it holds matches, with an empty
	 * second key acting as a wildcard.
	 */
	public boolean contains(String tableId, String key1, String key2, String key3) {
		Set requestList = (Set) requestMap.get(tableId);
		if (requestList == null)
			return false;
		if (requestList.isEmpty())
			return true;

		Iterator it = requestList.iterator();
		String[] keys;
		while (it.hasNext()) {
			keys = (String[]) it.next();
			if (!key1.equals(keys[0]) && !"ALL".equals(keys[0])) {
				continue;
			}

			if (keys.length < 2) {
				return true;
			}

			// The table id is parsed as an integer here, so a non-numeric id throws
			// NumberFormatException; for stock tables key2 and key3 may also match the codes
			// normalised by RTQStockUtil, and an empty third key is a wildcard.
			if (RTQStockUtil.stockTableIds.contains(Integer.valueOf(tableId))) {
				String micCode = RTQStockUtil.checkMicCode(keys[1]);
				if (!(key2.equals(keys[1]) || ("".equals(keys[1])) || key2.equals(micCode)))
					continue;

				if (keys.length < 3) {
					return true;
				}

				String dsCode = RTQStockUtil.checkDatasourceCode(micCode, keys[2]);
				if (!(key3.equals(keys[2]) || ("".equals(keys[2])) || key3.equals(dsCode))) {
					continue;
				}

				return true;
			}

			if (!(key2.equals(keys[1]) || ("".equals(keys[1]))))
				continue;

			if (keys.length < 3) {
				return true;
			}

			// For tables that are not stock tables the third key must match exactly; an empty
			// third key is no wildcard here.
			if (key3.equals(keys[2])) {
				return true;
			}

		}

		return false;
	}
}
