/*
 * Stand-in for the outside library com.htisec.rtq.common, which no registry serves: only the
 * members that this project calls, written from its callers.
 */
package com.htisec.rtq.common.util;

import java.util.Comparator;

/**
 * Orders key arrays key by key, then the shorter array first; 0 only for equal arrays.
 */
public class RTQKeyComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return compare((String[]) o1, (String[]) o2);
	}

	public static int compare(String[] keys1, String[] keys2) {
		int len = Math.min(keys1.length, keys2.length);
		for (int i = 0; i < len; i++) {
			int result = keys1[i].compareTo(keys2[i]);
			if (result != 0) {
				return result;
			}
		}
		return keys1.length - keys2.length;
	}
}
