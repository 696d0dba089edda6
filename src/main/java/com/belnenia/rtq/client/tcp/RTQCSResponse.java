/*
 * Holds one decoded message from the quote server as two maps: header fields set one at a time,
 * and a body map filled by splitting a raw response string on the UP_ARROW and DOWN_ARROW control
 * characters. toString builds a bracketed dump of both maps and caches it in printout. The setters
 * clear that cache, so the next call rebuilds it. RTQMsgPackageInputStream creates one per package
 * and fills the header before the body.
 */
package com.belnenia.rtq.client.tcp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is to wrap the response from the RTQ Quote Server
 */
public class RTQCSResponse implements RTQResponse, Cloneable {

    public static final String COMMAND_TYPE = "COMMAND_TYPE";
    public static final String SOURCE_TYPE = "SOURCE_TYPE";
    public static final String STATE = "STATE";
    public static final String PARAMETERS = "PARAMETERS";

    public static final String SEQUENCE = "SEQUENCE";
    public static final String SIZE = "SIZE";
    public static final String GROUP = "GROUP";
    public static final String TABLE = "TABLE";
    public static final String KEY1 = "KEY1";
    public static final String KEY2 = "KEY2";
    public static final String KEY3 = "KEY3";
    public static final String FLAG1 = "FLAG1";
    public static final String SERVER_TIME = "SERVER_TIME";
    public static final String SEND_TIME = "SEND_TIME";
    public static final String REV_TIME = "REV_TIME";
    /**
     * The field and key separators are the control characters 30 and 31; neither is a regex
     * metacharacter, so String.split treats them literally.
     */
    public static final char UP_ARROW = (char) 30;
    public static final char DOWN_ARROW = (char) 31;
    public static final String UP_ARROW_STRING = new String(new char[]{
	UP_ARROW});
    public static final String DOWN_ARROW_STRING = new String(new char[]{
	DOWN_ARROW});
    private Map header = new HashMap(8);
    private Map bodyHash = new HashMap(128);
    private String response = null;
    /**
     * Cached toString text; null means it must be rebuilt on the next call.
     */
    private String printout = null;

    public void setHeaderField(final Object key, final Object value) {
	header.put(key, value);
	printout = null;
    }

    public Object getHeaderField(final Object key) {
	return header.get(key);
    }

    public Map getHeaderFields() {
	return header;
    }

    public String getResponse() {
	return response;
    }

    /**
     * Splits the body into fields separated by UP_ARROW, each field being a
     * key and a value separated by DOWN_ARROW. Repeated keys collect their
     * values in a list.
     */
    public void setResponse(final String pResponse) {
	response = pResponse;
	printout = null;

	// split drops trailing empty fragments, and a fragment with no DOWN_ARROW is skipped by the
	// check below.
	final String[] responseArr = pResponse.split(UP_ARROW_STRING);

	int posDownArrow = -1;
	String key = null;
	String value = null;
	Object valHash = null;
	List valueHashList = null;
	for (int i = 0; i < responseArr.length; i++) {
	    if ((posDownArrow = responseArr[i].indexOf(DOWN_ARROW)) >= 0) {
		// The key ends at the first DOWN_ARROW; any later DOWN_ARROW stays inside the value.
		key = responseArr[i].substring(0, posDownArrow);
		value = responseArr[i].substring(posDownArrow + 1);

		// Entries merge into whatever bodyHash already holds, and a repeated key turns its String
		// into a list: BID DOWN_ARROW 10 UP_ARROW BID DOWN_ARROW 12 leaves BID mapped to [10, 12].
		if ((valHash = bodyHash.get(key)) != null) {
		    if (valHash instanceof String) {
			valueHashList = new LinkedList();
			valueHashList.add(valHash);
		    } else {
			valueHashList = (List) valHash;
		    }

		    valueHashList.add(value);
		    // Putting the list back is what replaces the first String value when a key repeats for
		    // the first time.
		    bodyHash.put(key, valueHashList);
		} else {
		    bodyHash.put(key, value);
		}

	    }
	}

    }

    public Object getResponseValue(final String key) {
	return bodyHash.get(key);
    }

    public Map getMappedResponse() {
	return bodyHash;
    }

    public void setMappedResponse(final Map mappedResponse) {
	bodyHash = mappedResponse;
	printout = null;
    }

    public String toString() {
	// The cached text is returned until a setter resets printout to null.
	if (printout != null) {
	    return printout;
	}

	// Example: header COMMAND_TYPE=0 and body BID=10 give [COMMAND_TYPE=0, BODY=[BID=10, ]].
	// Entries follow HashMap iteration order.
	Iterator keyIter = header.keySet().iterator();
	final StringBuffer valueBuff = new StringBuffer(128);
	Object key = null;
	valueBuff.append("[");
	while (keyIter.hasNext()) {
	    key = keyIter.next();
	    valueBuff.append(key).append('=').append(header.get(key)).append(
		    ", ");
	}
	valueBuff.append("BODY=[");
	keyIter = bodyHash.keySet().iterator();
	while (keyIter.hasNext()) {
	    key = keyIter.next();
	    valueBuff.append(key).append('=').append(bodyHash.get(key)).append(
		    ", ");
	}
	valueBuff.append("]");
	valueBuff.append("]");
	return printout = valueBuff.toString();
    }

    /**
     * super.clone copies the fields only, so the clone shares the header and body maps with this
     * object.
     */
    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }

}
