/*
 * Stand-in for the outside library com.htisec.rtq.common, which no registry serves: only the
 * members that this project calls, written from its callers. No table of data sources is known,
 * so checkDatasourceCode returns the code as given.
 */
package com.htisec.rtq.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RTQStockUtil {

	/**
	 * The security tables of RTQMessagePackage: SECURITY, SECURITY_CP and US_SECURITY.
	 */
	public static final Set stockTableIds = new HashSet(Arrays.asList(new Integer[] {
		Integer.valueOf(100), Integer.valueOf(1100), Integer.valueOf(1200) }));

	/**
	 * The market identifier for a short market code; any other code is returned as given.
	 */
	public static String checkMicCode(String code) {
		if ("HK".equals(code)) {
			return "XHKG";
		}
		if ("SH".equals(code)) {
			return "XSHG";
		}
		if ("SZ".equals(code)) {
			return "XSHE";
		}
		return code;
	}

	public static String checkDatasourceCode(String micCode, String code) {
		return code;
	}
}
