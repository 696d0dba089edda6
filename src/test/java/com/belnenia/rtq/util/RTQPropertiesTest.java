/*
 * Checks the typed getters of RTQProperties. Numbers are parsed, defaults cover missing or
 * non-numeric values, and time strings come back as stored. A missing time property ends the
 * process with status 1.
 */
package com.belnenia.rtq.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.Permission;

import org.junit.Test;

public class RTQPropertiesTest {

	@Test
	public void numbersAndDefaults() {
		RTQProperties props = new RTQProperties();
		props.setProperty("count", "12");
		// 9999999999 is beyond the int range, so the test reads it with getLongProperty.
		props.setProperty("size", "9999999999");
		props.setProperty("text", "twelve");
		props.setProperty("open", "0930");

		assertEquals(12, props.getIntProperty("count", 5));
		assertEquals(9999999999L, props.getLongProperty("size", 0));
		assertEquals(5, props.getIntProperty("missing", 5));
		assertEquals(5, props.getIntProperty("text", 5));
		assertEquals(7L, props.getLongProperty("text", 7));
		// The leading zero of 0930 survives because the time comes back as the stored string.
		assertEquals("0930", props.getTimeProperty("open"));
	}

	@Test
	public void missingTimeEndsWithStatusOne() {
		final int[] status = { -1 };
		// checkExit records the status and throws, which turns System.exit into an exception the
		// test can catch. checkPermission allows everything else, so the finally block can remove
		// the manager again.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int exitStatus) {
				status[0] = exitStatus;
				throw new SecurityException("exit " + exitStatus);
			}
		});
		try {
			new RTQProperties().getTimeProperty("close");
			fail("no exit");
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(1, status[0]);
	}
}
